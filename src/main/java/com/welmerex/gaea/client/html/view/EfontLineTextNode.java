package com.welmerex.gaea.client.html.view;

/** A line break (br) of an efont. */
class EfontLineTextNode extends EfontNode {
	public EfontLineTextNode(final EfontView view) {
		super(view);
	}
}
