package com.meldalia.android.beans;

/**
 * A catalogue as the server's list gives it.
 */
public class CatalogPlaceholder {
	private String id;
	private String title;
	private String zip;

	public CatalogPlaceholder(String id, String title, String zip) {
		this.id = id;
		this.title = title;
		this.zip = zip;
	}

	public String getId() { return id; }

	public String getTitle() { return title; }

	public String getZip() { return zip; }
}
