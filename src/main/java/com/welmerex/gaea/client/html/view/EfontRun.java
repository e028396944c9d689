package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.common.Painter;
import com.welmerex.gaea.client.graphics.FontSpec;
import com.welmerex.gaea.client.graphics.TextSize;

import java.util.ArrayList;

/**
 * One laid-out piece of an efont: a character of text, a line break, an image gap or the start
 * of a font element (whose children are the characters it styles).
 */
class EfontRun {
	final EfontView owner;
	public int tagType;
	public String text = "";
	public FontSpec font;
	public int color;
	public int clickColor;
	public TextSize size = new TextSize();
	public BoxRect bounds = new BoxRect();
	public String href = "";
	public String linkTarget = "";
	public String linkMode = "";
	public String linkParams = "";
	public int align;
	public String key = "";
	public String cssClass = "";
	public EfontRun parent;
	public ArrayList<EfontRun> children = new ArrayList<EfontRun>();
	public boolean pressed;

	public EfontRun(final EfontView view) {
		owner = view;
	}

	/**
	 * Draws the text in its font, or the base format, with the base format's strike; a pressed
	 * run takes its click colour, else pressedColor; a run without a colour takes the view's (else black).
	 */
	public void draw(Painter p, BoxRect rc, FontSpec baseFormat, int size, int pressedColor) {
		if (tagType != 45) {
			return;
		}
		FontSpec f = font != null ? font : baseFormat;
		FontSpec drawn = new FontSpec(f.flags, f.size, f.sizeLevel);
		drawn.underline = f.underline;
		drawn.strike = baseFormat.strike;
		int c = pressed ? (clickColor != 0 ? clickColor : pressedColor) : (color != 0 ? color : owner.cssStyle.getColor(0xFF000000, false));
		p.drawString(text, drawn, c, rc.x, rc.y);
	}
}
