/*
 * Reads one widget element into typed fields. Its frame helper is shared with Placeholder, so both
 * read position and size the same way.
 */
package com.meldalia.android.beans;

import org.w3c.dom.Element;

/**
 * A widget of a page, such as a video.
 */
public class Widgets {
	private Integer widgetId;
	private String type;
	private String name;
	private String category;
	private String url;
	private String start;
	private int[] frame;

	public Widgets(Element e) {
		// A missing or non-numeric id throws NumberFormatException, because getAttribute then
		// returns an empty string that Integer.valueOf rejects.
		widgetId = Integer.valueOf(e.getAttribute("id"));
		type = e.getAttribute("type");
		name = e.getAttribute("name");
		category = e.getAttribute("category");
		url = e.getAttribute("url");
		start = e.getAttribute("start");
		frame = frame(e);
	}

	/**
	 * Each of x, y, w and h must be present and an integer, or parseInt throws and the whole
	 * element fails to load.
	 */
	static int[] frame(Element e) {
		return new int[] { Integer.parseInt(e.getAttribute("x")), Integer.parseInt(e.getAttribute("y")),
				Integer.parseInt(e.getAttribute("w")), Integer.parseInt(e.getAttribute("h")) };
	}

	public Integer getWidgetId() { return widgetId; }

	public String getType() { return type; }

	public String getName() { return name; }

	public String getCategory() { return category; }

	public String getUrl() { return url; }

	public String getStart() { return start; }

	/** x, y, w, h */
	public int[] getFrame() { return frame; }
}
