package com.welmerex.gaea.client.html.view;

/**
 * height is parsed from the size attribute, 0 when the attribute is absent.
 */
class EfontImageNode extends EfontNode {
	final EfontView view;
	public int height;
	
	public EfontImageNode(final EfontView view) {
		super(view);
		this.view = view;
		height = 0;
	}
}
