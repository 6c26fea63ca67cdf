package com.meldalia.android.beans;

/**
 * A row of the index: a widget or placeholder, its page and its category.
 */
public class WidgetCategoryDetail {
	private String id;
	private String pageId;
	private String name;
	private String category;

	public WidgetCategoryDetail(String id, String pageId, String name, String category) {
		this.id = id;
		this.pageId = pageId;
		this.name = name;
		this.category = category;
	}

	public String getId() { return id; }

	public String getPageId() { return pageId; }

	public String getName() { return name; }

	public String getCategory() { return category; }
}
