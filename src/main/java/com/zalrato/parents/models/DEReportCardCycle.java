package com.zalrato.parents.models;

import java.util.ArrayList;

/**
 * A report card cycle (term) with the students graded in it.
 */
public class DEReportCardCycle {

	String name;
	ArrayList<DEStudent> students = new ArrayList<DEStudent>();

	public String getName()
	{
		return name;
	}

	public ArrayList<DEStudent> getStudents()
	{
		return students;
	}
}
