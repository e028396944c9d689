package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/** A line of efont runs; its height is -1 until finish() measures it. */
class EfontLine {
	final EfontView owner;
	public final ArrayList<EfontRun> runs = new ArrayList<EfontRun>();
	private int height = -1;

	public EfontLine(final EfontView view) {
		owner = view;
	}

	public void add(EfontRun run) {
		runs.add(run);
	}

	/** The line is as high as its highest run. */
	public void finish() {
		height = 0;
		for (EfontRun r : runs) {
			height = Math.max(height, r.size.height);
		}
	}

	public int getHeight() {
		return height;
	}

	/** The runs' widths; a line break (141) takes none. */
	public int getWidth() {
		int w = 0;
		for (EfontRun r : runs) {
			w += r.tagType == 141 ? 0 : r.size.width;
		}
		return w;
	}

	/** Puts each run on the line's bottom. */
	public void layout() {
		if (runs.isEmpty()) {
			return;
		}
		int top = runs.get(0).bounds.y;
		for (EfontRun r : runs) {
			top = Math.min(top, r.bounds.y);
		}
		for (EfontRun r : runs) {
			r.bounds.y = top + height - r.size.height;
		}
	}
}
