package com.welmerex.gaea.client.html.view;

/** A font element of an efont: its class, style and link pass down to its text. */
class EfontLibraryNode extends EfontTextNode {
	public EfontLibraryNode(final EfontView view) {
		super(view);
	}
}
