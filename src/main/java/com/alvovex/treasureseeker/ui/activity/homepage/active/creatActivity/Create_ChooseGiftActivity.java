/*
 * Shows the gift catalogue in a grid and, when started with IS_SELECT true, lets the user pick one
 * gift and return it to the caller. onCreate runs the steps in a fixed order: initViews finds the
 * grid, bindListeners attaches clicks to it, and initData reads the mode and may undo the item
 * listener. loadGifts then fetches the list asynchronously and swaps in a real adapter on the UI
 * thread, marking any gift whose id came in through GIFT_ID_SELECTED. Tapping a gift toggles
 * mSelectIndex on the shared adapter, and OK returns the selected gift's id and name through
 * setResult.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.gift.GiftBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.gift.RsltGetGiftListParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.gift.GetGiftListParams;
import com.alvovex.treasureseeker.model.item.Gift;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.GiftAdapter;

import java.util.ArrayList;

public class Create_ChooseGiftActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView gridView;
    private GiftAdapter adapter;
    protected ArrayList<Gift> mList;
    public static final String GIFT_ID_SELECTED = "gift_id_selected";
    /**是否是选择 奖品 成为－ true */
    public static final String IS_SELECT = "is_select";
    /**
     * Read from the IS_SELECT extra; false hides OK and disables picking.
     */
    private boolean selectMode = false;
    /**
     * -1 means nothing is preselected; it is read only in select mode.
     */
    private int selectedGiftId = -1;
    /**
     * Kept in a field so the UI-thread Runnable can read the parsed response.
     */
    private RsltGetGiftListParams result;


    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.gift_title);
        gridView = (GridView) findViewById(R.id.gridview);
    }


    private void bindListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

        gridView.setOnItemClickListener(this);
    }


    private void initData() {
        // A placeholder so adapter is non-null if OK is pressed before the list arrives; it is
        // never attached to the grid.
        adapter = new GiftAdapter(this, new ArrayList<Gift>(),false);
        selectMode = getIntent().getBooleanExtra(IS_SELECT,false);
        // This must run after bindListeners, because clearing the item listener here overrides the
        // one set there.
        if(!selectMode){
            findViewById(R.id.ok).setVisibility(View.GONE);
            gridView.setOnItemClickListener(null);
        } else {
            selectedGiftId = getIntent().getIntExtra(GIFT_ID_SELECTED,-1);
        }
    }

    private void loadGifts(){
        GetGiftListParams getGiftListParams = new GetGiftListParams();
        getGiftListParams.token = SPreference.getInstance().getValue("token", "");
        GiftBizManager.getInstance().getCommon(getGiftListParams, new IResultCallBack() {


            @Override
            public void onResultBack(BaseResultParams response) {
                 // A null response or null data leaves the grid empty with no message.
                 if(response!=null){
                    result = (RsltGetGiftListParams) response;
                    if(result.data!=null){
                        // The callback may run off the main thread, so the adapter swap is posted
                        // to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter = new GiftAdapter(Create_ChooseGiftActivity.this,result.data,selectMode);
                                // Finds the position of the preselected gift id; if it is absent,
                                // the index stays -1 and nothing is marked. For example, id 7
                                // found at position 2 gives mSelectIndex 2.
                                if(selectedGiftId>=0){
                                    int index = -1;
                                    for(int i =0;i<result.data.size();i++){
                                        if(result.data.get(i).giftId == selectedGiftId){
                                            index = i;
                                            break;
                                        }
                                    }
                                    adapter.mSelectIndex = index;
                                }
                                gridView.setAdapter(adapter);
                            }
                        });
                    }
                }
            }
      }, RsltGetGiftListParams.class);
    }

    /**
     * Warns that the chosen gift is only granted once at least price seekers have been invited to
     * finish the activity; it does not block the choice.
     */
    protected void dialog(String price) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您所选择的礼品需要邀请至少" + price + "个寻宝人完成活动才能获取");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });
        builder.show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tittle_back:
                finish();
                break;
            case R.id.ok:
                // OK does nothing while no gift is selected; the gift id is passed back as a
                // String.
                if(adapter.mSelectIndex>=0){
                    Gift gift = (Gift) adapter.getItem(adapter.mSelectIndex);
                    Intent data = new Intent();
                    data.putExtra("gift_id", "" + gift.giftId);
                    data.putExtra("gift_name", gift.name);
                    setResult(RESULT_OK, data);
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gift);
        initViews();
        bindListeners();
        initData();
        loadGifts();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // Tapping the selected gift clears the choice; tapping another selects it and shows its
        // price notice, and the redraw updates the highlight.
        if(position==adapter.mSelectIndex){
            adapter.mSelectIndex = -1;
        }else {
            adapter.mSelectIndex = position;
            dialog(((Gift) adapter.getItem(adapter.mSelectIndex)).price);
        }
        adapter.notifyDataSetChanged();
    }



}
