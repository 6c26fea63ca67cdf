/*
 * Reads a catalogue from its root XML element: the id, title and skin attributes, then one Page
 * for each page element in document order.
 */
package com.meldalia.android.beans;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue as its catalog.xml describes it.
 */
public class Catalog {
	private String catalogId;
	private String title;
	private String urlSkin;
	private List<Page> pages = new ArrayList<Page>();

	public Catalog(Element e) {
		catalogId = e.getAttribute("id");
		title = e.getAttribute("title");
		urlSkin = e.getAttribute("skin");
		// getElementsByTagName searches all descendants, not only direct children, so every nested
		// page element becomes a Page.
		NodeList list = e.getElementsByTagName("page");
		for (int i = 0; i < list.getLength(); i++)
			pages.add(new Page((Element) list.item(i)));
	}

	public String getCatalogId() { return catalogId; }

	public String getTitle() { return title; }

	public String getUrlSkin() { return urlSkin; }

	public List<Page> getPages() { return pages; }

	public int getPagesCount() { return pages.size(); }
}
