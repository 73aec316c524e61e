/*
 * Builds a reusable row view with a left and a right label and a left and a right icon, configured
 * from XML attributes when it is constructed. The constructor inflates the row layout into this
 * view, finds the child views, then copies the styled attribute values into fields and onto the
 * views. That order is required because applyAttributes writes into the found views and recycles
 * the TypedArray. Any label or icon not given in XML is hidden; the public setters change text or
 * icon afterwards.
 */
package com.alvovex.treasureseeker.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;

public class CommonItem extends LinearLayout {
    private View rootView;
    private LinearLayout contentLayout;
    /**
     * Held only from the constructor until applyAttributes recycles it, so it must not be read
     * after that call.
     */
    private TypedArray attributes;
    private Context context;
    private TextView leftText, rightText;
    private ImageView leftIcon, rightIcon;

    private int leftTextColor = -1, rightTextColor = -1;
    private int leftIconRes, rightIconRes;
    private boolean showDivider;
    private String leftLabel, rightLabel;

    public CommonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_common_item, this, true);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.CommonItem);
        this.context = context;

        initViews();
        applyAttributes();
        afterInit();
    }

    /**
     * defStyleAttr is ignored; construction is identical to the two-argument form.
     */
    public CommonItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_common_item);
        leftText = (TextView) rootView.findViewById(R.id.tv_left_text);
        rightText = (TextView) rootView.findViewById(R.id.tv_right_text);
        leftIcon = (ImageView) rootView.findViewById(R.id.iv_left_icon);
        rightIcon = (ImageView) rootView.findViewById(R.id.iv_right_icon);
    }

    private void applyAttributes() {
        // indices into R.styleable.CommonItem
        leftIconRes = attributes.getResourceId(2, 0);
        rightIconRes = attributes.getResourceId(3, 0);

        leftLabel = attributes.getString(0);
        rightLabel = attributes.getString(1);

        leftTextColor = attributes.getColor(5, -1);
        rightTextColor = attributes.getColor(6, -1);

        showDivider = attributes.getBoolean(4, false);

        // Recycled only after every value is copied into fields; the view updates below read those
        // fields, not the array.
        attributes.recycle();

        // A null or empty label hides its TextView (GONE) instead of showing blank text.
        if (TextUtils.isEmpty(leftLabel)) leftText.setVisibility(GONE);
        else leftText.setText(leftLabel);
        if (TextUtils.isEmpty(rightLabel)) rightText.setVisibility(GONE);
        else rightText.setText(rightLabel);
        // A resource id of 0 means no icon was set, so the ImageView is hidden.
        if (0 != leftIconRes) leftIcon.setImageResource(leftIconRes);
        else leftIcon.setVisibility(GONE);
        if (0 != rightIconRes) rightIcon.setImageResource(rightIconRes);
        else rightIcon.setVisibility(GONE);

        // -1 is the default meaning no color was given
        if (-1 != leftTextColor) leftText.setTextColor(leftTextColor);
        if (-1 != rightTextColor) rightText.setTextColor(rightTextColor);
    }

    private void afterInit() {
    	
    }

    /**
     * Only changes the text; a label hidden at construction because no XML value was given stays
     * GONE.
     */
    public void setLeftText(CharSequence txt) {
        leftText.setText(txt);
    }

    /**
     * Only changes the image; an icon hidden at construction because no XML icon was given stays
     * GONE.
     */
    public void setRightIcon(int i) {
        rightIcon.setImageResource(i);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }
}
