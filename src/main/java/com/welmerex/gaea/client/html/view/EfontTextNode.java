package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.graphics.FontSpec;

/** Text of an efont, with the font, colours and link it takes from its font element. */
class EfontTextNode extends EfontNode {
	public String text = "";
	public FontSpec font;
	public int color;
	public int clickColor;
	public String href = "";
	public String linkTarget = "";
	public String linkMode = "";
	public String linkParams = "";
	public int align;
	public int lineHeight;
	public String key = "";
	public String cssClass = "";

	public EfontTextNode(final EfontView view) {
		super(view);
	}
}
