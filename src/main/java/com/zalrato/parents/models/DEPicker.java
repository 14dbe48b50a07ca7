package com.zalrato.parents.models;

/**
 * A person allowed to pick the student up, as the plain name of the "pickers" list.
 */
public class DEPicker {

	private String name;

	public DEPicker(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
