/*
 * Empty class with no fields or methods; it carries no data at all.
 */
package com.zalrato.parents.models;

public class DEReportCardLoading {
}
