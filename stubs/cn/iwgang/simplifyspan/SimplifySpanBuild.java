package cn.iwgang.simplifyspan;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import cn.iwgang.simplifyspan.b.c;

/**
 * Stand-in for SimplifySpan's SimplifySpanBuild (not served by any registry): builds a text from
 * plain pieces and pictures.
 */
public class SimplifySpanBuild {
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    public SimplifySpanBuild append(String piece) {
        text.append(piece);
        return this;
    }

    /** A picture, standing in the text for one character. */
    public SimplifySpanBuild append(c picture) {
        int start = text.length();
        text.append('\uFFFC');
        text.setSpan(picture, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder build() {
        return text;
    }
}
