package com.zalrato.parents.models;

/**
 * One email address of a responsible.
 */
public class DEEmail {

	private String emailAddress = "";

	public DEEmail() {
	}

	public DEEmail(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public final String getEmailAddress() {
		return emailAddress;
	}
}
