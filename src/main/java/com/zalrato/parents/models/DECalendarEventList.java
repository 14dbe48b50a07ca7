package com.zalrato.parents.models;

import java.util.ArrayList;

/**
 * The collection that owns calendar events (see DECalendarEvent2.getOwner).
 */
public class DECalendarEventList extends ArrayList<DECalendarEvent2> {
}
