/*
 * Three operation states a post can carry; DEPost starts at OPERATION_NONE.
 */
package com.zalrato.parents.models;

public enum DEPostOperation {
	
	OPERATION_NONE,
	OPERATION_CREATE,
	OPERATION_REMOVE;
}
