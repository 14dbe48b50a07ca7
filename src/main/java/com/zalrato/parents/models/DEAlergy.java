package com.zalrato.parents.models;

/**
 * One allergy of a student, kept as its name.
 */
public class DEAlergy {

	private String name;

	public DEAlergy(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}
}
