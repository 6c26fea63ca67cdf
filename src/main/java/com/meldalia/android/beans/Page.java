/*
 * Reads one page element: its id and image attributes, then its placeholder and widget descendants
 * into two separate lists.
 */
package com.meldalia.android.beans;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue page: its image and what lies over it.
 */
public class Page {
	private String pageId;
	private String image;
	private List<Placeholder> placeholders = new ArrayList<Placeholder>();
	private List<Widgets> widgets = new ArrayList<Widgets>();

	public Page(Element e) {
		pageId = e.getAttribute("id");
		image = e.getAttribute("image");
		// A missing attribute yields an empty string rather than null under the DOM getAttribute
		// contract, and descendants are found at any depth.
		NodeList list = e.getElementsByTagName("placeholder");
		for (int i = 0; i < list.getLength(); i++)
			placeholders.add(new Placeholder((Element) list.item(i)));
		list = e.getElementsByTagName("widget");
		for (int i = 0; i < list.getLength(); i++)
			widgets.add(new Widgets((Element) list.item(i)));
	}

	public String getPageId() { return pageId; }

	public String getImage() { return image; }

	public List<Placeholder> getPlaceholders() { return placeholders; }

	public List<Widgets> getWidgets() { return widgets; }
}
