package com.welmerex.gaea.client.html.view;

/**
 * content holds the height parsed from the size attribute, 0 when the attribute is absent.
 */
class EfontImageNode extends EfontNode {
	final EfontView view;
	public int content;
	
	public EfontImageNode(final EfontView fevnode) {
		super(fevnode);
		view = fevnode;
		content = 0;
	}
}
