package cn.iwgang.simplifyspan.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Stand-in for SimplifySpan's picture unit, by its short name c (not served by any registry): a
 * bitmap drawn in a line of text, placed by a(gravity): 2 in the middle of the line, otherwise on
 * its bottom.
 */
public class c extends ReplacementSpan {
    private final Drawable drawable;
    private int gravity;

    public c(Context context, Bitmap bitmap) {
        drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public c a(int gravity) {
        this.gravity = gravity;
        return this;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // A picture taller than the text makes the line taller, evenly above and below.
            Paint.FontMetricsInt font = paint.getFontMetricsInt();
            int extra = Math.max(0, drawable.getBounds().height() - (font.descent - font.ascent));
            fm.ascent = fm.top = font.ascent - extra / 2;
            fm.descent = fm.bottom = font.descent + extra - extra / 2;
        }
        return drawable.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        int height = drawable.getBounds().height();
        int dy = gravity == 2 ? top + (bottom - top - height) / 2 : bottom - height;
        canvas.save();
        canvas.translate(x, dy);
        drawable.draw(canvas);
        canvas.restore();
    }
}
