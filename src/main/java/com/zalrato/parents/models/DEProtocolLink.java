/*
 * Holds only a public, mutable url string.
 */
package com.zalrato.parents.models;

public class DEProtocolLink {
	
	public String url;
}
