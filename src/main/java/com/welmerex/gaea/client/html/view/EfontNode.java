/*
 * Tree node holding a tag type and ordered children, tied to its owning EfontView.
 */
package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

class EfontNode {
	final EfontView owner;
	public int tagType;
	public ArrayList<EfontNode> children;
	
	public EfontNode(final EfontView view) {
		owner = view;
		children = new ArrayList<EfontNode>();
	}
}
