/*
 * A text view that puts a question icon in front of its text. setText routes every text through
 * withIcon, which builds a span sequence of the icon image, two spaces and the text as a plain
 * string.
 */
package com.alvovex.treasureseeker.ui.activity.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.b.c;

import com.alvovex.treasureseeker.R;

public class QuestionTextView extends AppCompatTextView {
    public QuestionTextView(Context context) {
        super(context);
        init(context);
    }

    public QuestionTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuestionTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // Prefixes the text with the question icon
    private CharSequence withIcon(CharSequence text) {
        // Null or empty text becomes an empty string and other text is flattened to a plain
        // String, so any spans passed in are dropped.
        text = TextUtils.isEmpty(text) ? "" : text.toString();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_question);
        c iconSpan = new c(getContext(), bitmap);
        iconSpan.a(2);
        return new SimplifySpanBuild().append(iconSpan).append("  ").append(text.toString()).build();
    }

    private void init(Context context) {
        // Passes null through the override so a freshly built view shows the icon alone before any
        // text is set.
        this.setText(null);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        CharSequence sequence = withIcon(text);
        super.setText(sequence, type);
    }
}
