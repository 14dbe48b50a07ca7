/*
 * Empty class with no fields or methods.
 */
package com.zalrato.parents.models;

public class DELoading {
}
