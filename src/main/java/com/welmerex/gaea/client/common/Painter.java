package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.graphics.FontSpec;
import com.welmerex.gaea.client.graphics.TextSize;

import java.util.ArrayList;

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
        drawRect(r, color, 0, -1.0, Paint.Style.FILL);
    }

    public void drawImage(Bitmap bitmap, BoxRect r) {
        if (canvas != null && bitmap != null && r != null) {
            canvas.drawBitmap(bitmap, null, new Rect(r.x, r.y, r.right(), r.bottom()), null);
        }
    }

    public void drawBitmap(Bitmap bitmap, BoxRect r) {
        drawImage(bitmap, r);
    }

    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst) {
        if (canvas != null && bitmap != null) {
            canvas.drawBitmap(bitmap, src, dst, null);
        }
    }

    /** Draws the drawable in r on canvas c; owner is the view it belongs to. */
    public void drawDrawable(Drawable d, Canvas c, BoxRect r, Object owner) {
        if (c != null && d != null) {
            d.setBounds(r.x, r.y, r.right(), r.bottom());
            d.draw(c);
        }
    }

    /** Fills or strokes (strokeWidth pixels) r in color; alpha 0..1 scales the colour's alpha, below 0 keeps it. */
    public void drawRect(BoxRect r, int color, int strokeWidth, double alpha, Paint.Style style) {
        if (canvas != null && r != null) {
            paint.reset();
            paint.setColor(color);
            if (alpha >= 0) {
                paint.setAlpha((int) (Color.alpha(color) * Math.min(alpha, 1.0)));
            }
            paint.setStyle(style);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRect(r.x, r.y, r.right(), r.bottom(), paint);
        }
    }

    public void drawLine(int x1, int y1, int x2, int y2, int color, float width) {
        if (canvas != null) {
            paint.reset();
            paint.setColor(color);
            paint.setStrokeWidth(width);
            canvas.drawLine(x1, y1, x2, y2, paint);
        }
    }

    /** The lines of text wrapped to width: at line breaks, else at the last space that fits, else at a character. */
    private ArrayList<String> wrap(FontSpec font, String text, int width) {
        Paint p = applyFont(font);
        ArrayList<String> lines = new ArrayList<String>();
        for (String part : (text == null ? "" : text).split("\n", -1)) {
            do {
                int n = Math.max(1, p.breakText(part, true, Math.max(width, 1), null));
                int space = part.lastIndexOf(' ', n);
                n = n < part.length() && space > 0 ? space + 1 : Math.min(n, part.length());
                lines.add(part.substring(0, n).trim());
                part = part.substring(n);
            } while (part.length() > 0);
        }
        return lines;
    }

    private int lineHeight(FontSpec font, int lineHeight) {
        Paint.FontMetricsInt m = applyFont(font).getFontMetricsInt();
        return lineHeight > 0 ? lineHeight : m.descent - m.ascent;
    }

    /** The height of text wrapped to width; size, when given, gets the wrapped width and height. */
    public int measureHeight(FontSpec font, String text, int width, int lineHeight, TextSize size) {
        ArrayList<String> lines = wrap(font, text, width);
        int h = lines.size() * lineHeight(font, lineHeight);
        if (size != null) {
            size.height = h;
            size.width = 0;
            for (String l : lines) {
                size.width = Math.max(size.width, stringWidth(font, l));
            }
        }
        return h;
    }

    /**
     * Draws text wrapped to r's width, each line placed hAlign percent and the block vAlign
     * percent into the room left (0 left / top, 50 centred); lineHeight -1 is the font's.
     */
    public void drawText(String text, int color, BoxRect r, int hAlign, int vAlign, FontSpec font, int lineHeight, TextSize size) {
        ArrayList<String> lines = wrap(font, text, r.width);
        int lh = lineHeight(font, lineHeight);
        int y = r.y + (r.height - lines.size() * lh) * vAlign / 100;
        for (String l : lines) {
            drawString(l, font, color, r.x + (r.width - stringWidth(font, l)) * hAlign / 100, y);
            y += lh;
        }
        if (size != null) {
            measureHeight(font, text, r.width, lineHeight, size);
        }
    }

    /** Draws text on one line, placed like drawText. */
    public void drawTextLine(String text, int color, BoxRect r, int hAlign, int vAlign, FontSpec font, int lineHeight) {
        int y = r.y + (r.height - lineHeight(font, lineHeight)) * vAlign / 100;
        drawString(text, font, color, r.x + (r.width - stringWidth(font, text)) * hAlign / 100, y);
    }
}
