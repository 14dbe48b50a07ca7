package com.zalrato.parents.controlers;

/**
 * A callback to notify that the calendar was updated
 *
 */
public interface DECalendarInboxCallback
{
	/**
	 * Called after the calendar data has changed.
	 */
	public void onDataUpdated();
}
