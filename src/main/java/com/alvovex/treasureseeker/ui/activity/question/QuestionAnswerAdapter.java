/*
 * Shows a question's options in a list and tracks which ones the user picked. Each row gets a
 * letter icon from its position, a selected state from choiceStates and the option text. The
 * listener from getChoiceListener changes choiceStates on a tap and redraws every row.
 * getChoiceAnswerIds and getChoiceData read the picks back, and getRightAnswerIds gives the ids
 * flagged correct so the two sets can be compared. Changing the mode wipes the picks.
 */
package com.alvovex.treasureseeker.ui.activity.question;

import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.alvovex.treasureseeker.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuestionAnswerAdapter extends BaseQuickAdapter<QuestionAnswerBean, BaseViewHolder> {
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTI = 2;

    @IntDef(value = {CHOICE_MODE_MULTI, CHOICE_MODE_SINGLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChoiceMode {
    }

    /**
     * Overwritten by the constructor. Only the two declared modes change choiceStates on a tap;
     * any other value leaves a tap with nothing but a redraw.
     */
    private int choiceMode = CHOICE_MODE_SINGLE;
    /**
     * Keyed by row position, not answer id. A false entry can remain after a multi-mode tap
     * toggles a row off, so readers check valueAt rather than trusting keyAt alone.
     */
    private SparseBooleanArray choiceStates = new SparseBooleanArray();

    public QuestionAnswerAdapter(@ChoiceMode int mode, @Nullable List<QuestionAnswerBean> data) {
        super(R.layout.item_question_answer, data);
        this.choiceMode = mode;
    }

    /**
     * Maps positions 0 to 4 to their letter drawables and any other position to -1, which convert
     * turns into resource 0; e.g. a sixth option at position 5 shows no letter.
     */
    private int getOptionIcon(int position) {
        @DrawableRes
        int id = -1;
        switch (position) {
            case 0:
                id = R.drawable.icon_a;
                break;
            case 1:
                id = R.drawable.icon_b;
                break;
            case 2:
                id = R.drawable.icon_c;
                break;
            case 3:
                id = R.drawable.icon_d;
                break;
            case 4:
                id = R.drawable.icon_e;
                break;
            default:
                break;
        }
        return id;
    }

    @Override
    protected void convert(BaseViewHolder helper, QuestionAnswerBean item) {
        // The adapter position picks the icon and is the key into choiceStates; a position never
        // tapped reads false and shows unselected.
        int pos = helper.getAdapterPosition();
        int iconId = getOptionIcon(pos);
        ((ImageView) helper.getView(R.id.iv_question_answer_choice)).setSelected(choiceStates.get(pos));
        helper.setImageResource(R.id.iv_question_answer_num, iconId != -1 ? iconId : 0);
        helper.setText(R.id.tv_question_answer_content, item.getAnswer());
    }

    /**
     * Keeps only positions whose value is true and stringifies each option's long answerId; the
     * set is empty when nothing is picked. Each key indexes getData, so the recorded positions
     * must still match the current list.
     */
    public Set<String> getChoiceAnswerIds() {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < choiceStates.size(); i++) {
            if (choiceStates.valueAt(i)) {
                int index = choiceStates.keyAt(i);
                String answerId = String.valueOf(getData().get(index).getAnswerId());
                ids.add(answerId);
            }
        }
        return ids;
    }

    /**
     * Unlike getChoiceAnswerIds, returns null rather than an empty list when nothing is selected,
     * because the list is created only on the first true entry. Order follows the sparse array's
     * ascending keys.
     */
    public List<QuestionAnswerBean> getChoiceData() {
        List<QuestionAnswerBean> answerData = null;
        for (int i = 0; i < choiceStates.size(); i++) {
            if (choiceStates.valueAt(i)) {
                if (answerData == null) answerData = new ArrayList<>();
                int index = choiceStates.keyAt(i);
                answerData.add(getData().get(index));
            }
        }
        return answerData;
    }

    /**
     * Each call builds a new listener sharing this adapter's choiceStates. In multi mode a tap
     * toggles the row, e.g. tapping position 1 twice leaves 1 mapped to false. In single mode the
     * array is cleared first, so picking 0 and then 2 leaves only 2 selected.
     */
    public OnItemClickListener getChoiceListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (choiceMode == CHOICE_MODE_MULTI) {
                    choiceStates.put(position, !choiceStates.get(position));
                } else if (choiceMode == CHOICE_MODE_SINGLE) {
                    choiceStates.clear();
                    choiceStates.put(position, true);
                }
                notifyDataSetChanged();
            }
        };
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    /**
     * Ignores selections and checks every option's isRight flag. Ids are stringified as in
     * getChoiceAnswerIds, so the two sets hold comparable values.
     */
    public Set<String> getRightAnswerIds() {
        Set<String> ids = new HashSet<>();
        for (QuestionAnswerBean answerBean : getData()) {
            if (answerBean.getIsRight() == QuestionAnswerBean.ANSWER_RIGHT) {
                String answerId = String.valueOf(answerBean.getAnswerId());
                ids.add(answerId);
            }
        }
        return ids;
    }

    /**
     * Clears all picks, since picks made in one mode need not fit the other; e.g. several
     * multi-mode picks would otherwise carry into single mode.
     */
    public void setChoiceMode(@ChoiceMode int choiceMode) {
        this.choiceMode = choiceMode;
        choiceStates.clear();
        this.notifyDataSetChanged();
    }
}
