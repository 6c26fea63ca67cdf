package com.meldalia.android.beans;

import org.w3c.dom.Element;

/**
 * A tappable area of a page, with a name and a text.
 */
public class Placeholder {
	private Integer placeholderId;
	private String name;
	private String category;
	private String text;
	private int[] frame;

	public Placeholder(Element e) {
		placeholderId = Integer.valueOf(e.getAttribute("id"));
		name = e.getAttribute("name");
		category = e.getAttribute("category");
		text = e.getAttribute("text");
		frame = Widgets.frame(e);
	}

	public Integer getPlaceholderId() { return placeholderId; }

	public String getName() { return name; }

	public String getCategory() { return category; }

	public String getText() { return text; }

	/** x, y, w, h */
	public int[] getFrame() { return frame; }
}
