package com.meldalia.android.beans;

/**
 * A category of the server's catalogue list.
 */
public class Category {
	private String name;

	public Category(String name) {
		this.name = name;
	}

	public String getName() { return name; }
}
