package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.welmerex.gaea.client.graphics.FontSpec;

/** Draws page content on an Android canvas and measures text. */
public class Painter {
    public Canvas canvas;
    public int width;
    public int height;
    final Context context;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Painter(Context context, int width, int height, Canvas canvas) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.canvas = canvas;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    /** The current clip of the canvas, or the whole painter when there is no canvas. */
    public BoxRect getClip() {
        if (canvas == null) {
            return new BoxRect(0, 0, width, height);
        }
        Rect r = canvas.getClipBounds();
        return new BoxRect(r.left, r.top, r.width(), r.height());
    }

    /** Sets the paint up for text in the given font. */
    public Paint applyFont(FontSpec font) {
        paint.reset();
        paint.setAntiAlias(true);
        if (font != null) {
            paint.setTextSize(font.size);
            int style = ((font.flags & 1) != 0 ? Typeface.BOLD : 0) | ((font.flags & 2) != 0 ? Typeface.ITALIC : 0);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
            paint.setUnderlineText(font.underline != 0);
            paint.setStrikeThruText(font.strike);
        }
        return paint;
    }

    public int stringWidth(FontSpec font, String text) {
        return text == null ? 0 : (int) Math.ceil(applyFont(font).measureText(text));
    }

    public int measureWidth(FontSpec font, String text) {
        return stringWidth(font, text);
    }

    /** Draws text in the font and colour with its top at y. */
    public void drawString(String text, FontSpec font, int color, int x, int y) {
        if (canvas == null || text == null) {
            return;
        }
        Paint p = applyFont(font);
        p.setColor(color);
        canvas.drawText(text, x, y - p.getFontMetrics().top, p);
    }

    public void fillRect(BoxRect r, int color) {
        if (canvas != null && r != null) {
            paint.reset();
            paint.setColor(color);
            canvas.drawRect(r.x, r.y, r.right(), r.bottom(), paint);
        }
    }

    public void drawImage(Bitmap bitmap, BoxRect r) {
        if (canvas != null && bitmap != null && r != null) {
            canvas.drawBitmap(bitmap, null, new Rect(r.x, r.y, r.right(), r.bottom()), null);
        }
    }

    public void drawBitmap(Bitmap bitmap, BoxRect r) {
        drawImage(bitmap, r);
    }
}
