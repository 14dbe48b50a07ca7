package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.models.DECalendarEvent2;
import com.zalrato.parents.models.DECalendarHolder;
import com.zalrato.parents.models.DECalendarWeek;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Load all student's calendar events for the specified date range
 *
 */
public class DECalendarLoaderNew extends DEServiceCaller
{
	
	/**
	 * Decides how the loaded weeks are merged into the holder. SEARCH and FILTER build a separate
	 * flat list.
	 */
	public enum LoadMode
	{
		PUSH,
		RESET,
		PREVIOUS,
		NEXT,
		SEARCH,
		FILTER
	}
	
	private final DECalendarHolder calendarHolder;
	private DEDate                 fromDate;
	private DEDate                 toDate;
	private DEDate                 referenceDate;
	private String                 searchTerm = null;
	private LoadMode               mode;

    public DECalendarLoaderNew(Activity activity, DECalendarHolder calendarHolder)
    {
    	super(activity, "calendarService", "getEventsForResponsible");
    	
    	this.calendarHolder = calendarHolder;
    }
    
    public LoadMode getMode() 
    {
		return mode;
	}
    
    public DECalendarHolder getCalendarHolder() 
    {
		return calendarHolder;
	}
    
    /**
     * Load data around a reference date, from the first day of the month two months before
     * to the last day of the month four months after
     */
    public void loadReferenceDate(DEDate referenceDate)
    {
    	DEDate startDate;
    	DEDate endDate;
    	
    	this.referenceDate = referenceDate;
    	
    	Calendar calendar = this.referenceDate.toCalendar();
    	// Step back two months, then move to day 1 of that month. Adding six months and taking the
    	// last day gives the month four months after the reference. For example, a reference in
    	// May gives 1 March to 30 September.
    	calendar.add(Calendar.MONTH,        -2);
    	calendar.set(Calendar.DAY_OF_MONTH, 1);
    	startDate = new DEDate(calendar);
    	
    	calendar.add(Calendar.MONTH,        6);
    	calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    	endDate = new DEDate(calendar);
    	
    	this.fromDate = startDate;
    	this.toDate = endDate;
    	
    	this.mode = LoadMode.RESET;
    	this.doExecute();
    }
    
    /**
     * Load data for new notifications. Only the loaded dates will be lodaded again
     */
    public void loadForPush()
    {
    	DECalendarWeek firstWeek;
    	DECalendarWeek lastWeek;
    	
    	// Does nothing if no weeks are loaded yet. An empty search term is sent, which unlike null
    	// includes the key.
    	if (calendarHolder.getCalendarWeeks().size() > 0)
    	{
    		firstWeek = calendarHolder.getCalendarWeeks().get(0);
    		lastWeek = calendarHolder.getCalendarWeeks().get(calendarHolder.getCalendarWeeks().size() - 1);
    		this.searchTerm = "";
    		this.fromDate = firstWeek.getFromDate();
    		this.toDate = lastWeek.getToDate();
    		this.mode = LoadMode.PUSH;
    		this.doExecute();
    	}
    }
    
    /**
     * Search events matching a term within a date range
     */
    public void search(String searchTerm, DEDate startDate, DEDate endDate)
    {
    	this.searchTerm = searchTerm;
    	this.fromDate = startDate;
    	this.toDate = endDate;
    	this.mode = LoadMode.SEARCH;
    	this.doExecute();
    }
    
    /**
	 * Load the current year's events, also fetching those pending confirmation
	 */
	public void filter()
	{
		DEDate startDate;
		DEDate endDate;
		
		this.referenceDate = new DEDate();
		
		Calendar calendar = this.referenceDate.toCalendar();

		// January 1 to December 31 of the current year.
		calendar.set(Calendar.MONTH,        Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);		
		startDate = new DEDate(calendar);
		
		calendar.set(Calendar.MONTH,        Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 31);
		endDate = new DEDate(calendar);

		this.fromDate = startDate;
		this.toDate   = endDate;
		
		this.mode     = LoadMode.FILTER;
			
		this.doExecute();
	}
    
    /**
     * Load the dates following the last loaded week
     */
    public void loadNextDates()
    {
    	DEDate              lastToDate;
    	Calendar            calendar;
    	int                 offset = this.getWeeksOffset();

    	// Get latest load date
    	DECalendarWeek lastWeek = calendarHolder.getCalendarWeeks().get(calendarHolder.getCalendarWeeks().size() - 1);
    	this.referenceDate = lastWeek.getFromDate(); 
    	
    	// Set from date as if it was the following day from last loaded date
    	lastToDate = lastWeek.getToDate();
    	calendar     = lastToDate.toCalendar();
    	calendar.add(Calendar.DAY_OF_MONTH, 1);
    	// Starts the day after the last loaded week and spans 98 more days.
    	this.referenceDate = this.fromDate = new DEDate(calendar);
    	
    	// Update to date for the same interval
    	calendar.add(Calendar.DAY_OF_MONTH, offset);
    	this.toDate = new DEDate(calendar);

    	this.mode = LoadMode.NEXT;
    	this.doExecute();
    }
    
    /**
     * Check for the previous date and add data to the beggining of the list
     */
    public void loadPreviousDates()
    {
    	DECalendarWeek referenceWeek;
    	Calendar       calendar;
    	int            offset = this.getWeeksOffset();

    	referenceWeek = calendarHolder.getCalendarWeeks().get(0);
    	calendar = referenceWeek.getFromDate().toCalendar();
    	// The new range is the 98 days ending the day before the first loaded week.
    	calendar.add(Calendar.DAY_OF_MONTH, -offset);
    	this.fromDate = new DEDate(calendar);
    	calendar.add(Calendar.DAY_OF_MONTH, offset - 1);
    	this.toDate = new DEDate(calendar);
    	this.mode = LoadMode.PREVIOUS;
    	this.doExecute();
    	// Runs after doExecute, so any reference date that the execution sets is overwritten here.
    	// The result is two days before the first loaded week.
    	calendar = referenceWeek.getFromDate().toCalendar();
    	calendar.add(Calendar.DAY_OF_MONTH, -2);
    	this.referenceDate = new DEDate(calendar);
    }
    
	@Override
	public JSONObject getInputServiceParameter() throws Exception
	{
		JSONObject inputData = new JSONObject();

		inputData.put("registerCode", this.getRegisterCode());
		// A null term omits the key. A term set by search or loadForPush stays for later loads in
		// the other modes.
		if (searchTerm != null)
			 inputData.put("searchTerm", searchTerm);
		inputData.put("startDate", this.fromDate.toString());
		inputData.put("endDate"  , this.toDate.toString());
		
		if (this.mode == LoadMode.FILTER)
		{
			inputData.put("fetchConfirmationStatusPending", true);
		}
		
		return inputData;
	}

	private DECalendarEvent2 getEventById(ArrayList<DECalendarEvent2> eventList, int idEvent)
	{
		for (DECalendarEvent2 event: eventList)
		{
			if (event.getIdEvent() == idEvent)
		    {
				return event;
		    }
		}
		
		return null;
	}
	
	private ArrayList<DECalendarEvent2> loadEvents(JSONArray data) throws Exception
	{
		JSONObject                jsonEvent;
		DECalendarEvent2          event;
		DECalendarEvent2          otherEvent;
		ArrayList<DECalendarEvent2> eventList = new ArrayList<DECalendarEvent2>();
		
		int length = data.length();
		
		for (int i = 0; i < length; i++)
        {
			jsonEvent  = data.getJSONObject(i);
			
			event = new DECalendarEvent2();
			event.load2(jsonEvent);

			// Rows sharing an event id are merged into the first occurrence, which keeps the order
			// of first appearance.
			otherEvent = this.getEventById(eventList, event.getIdEvent());
			
			if (otherEvent != null)
			{
				otherEvent.mergeEvent(event);
			}
			else
			{
				eventList.add(event);
			}
        }
		
		return eventList;
	}
	
	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception
	{
		ArrayList<DECalendarEvent2>   events   = new ArrayList<DECalendarEvent2>();
		
		if (response.isResponseOk())
		{
			JSONObject jsonData = fullResponse.getJSONObject("data");
			events = this.loadEvents(jsonData.getJSONArray("events"));
		}

		// Runs even after a failure, with an empty list, so RESET and PUSH still clear the weeks. A
		// failed NEXT or PREVIOUS load adds no empty weeks, so its range is loaded again later.
		if (response.isResponseOk() || (this.mode != LoadMode.NEXT && this.mode != LoadMode.PREVIOUS))
			this.buildCalendarWeeks(events);
	}
	
	private void buildCalendarWeeks(ArrayList<DECalendarEvent2> allEvents)
	{
		DECalendarWeek   week;
		DEDate           weekStart;
        DEDate           weekEnd;
        boolean          needScroll = true;
        Calendar         calendarEnd;
        Calendar         calendar = fromDate.toCalendar();
        
        if (this.mode == LoadMode.SEARCH || this.mode == LoadMode.FILTER)
    	{
    		calendarHolder.buildSearchList(allEvents);
    	}
    	else
    	{
    		// Special cases set initial date to the first day of the week
    		if (this.mode == LoadMode.RESET ||
    			this.mode == LoadMode.PUSH)
    		{
    			calendarHolder.getCalendarWeeks().clear();
    			// Moves back to the Sunday of the start date's week, whatever day the locale starts
    			// its weeks on, so weeks line up on Sunday.
    			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
    			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    		}

            calendarEnd = toDate.toCalendar();
    		
            int index = 0;
	        // Builds 7-day weeks until the cursor reaches toDate. The last week may run past
	        // toDate.
	        while (calendar.compareTo(calendarEnd) < 0)
	        {
	        	weekStart = new DEDate(calendar);
	        	calendar.add(Calendar.DAY_OF_MONTH, 6);
	        	weekEnd = new DEDate(calendar);
	            calendar.add(Calendar.DAY_OF_MONTH, 1);
	            
	            week = new DECalendarWeek(weekStart, weekEnd);

	            for (DECalendarEvent2 event: allEvents)
	            {
	            	if (week.checkAndAddEvent(event))
	            	{
	            		// The first new or unanswered event becomes the scroll target, only when
	            		// resetting.
	            		if (needScroll && 
	            		    this.mode == LoadMode.RESET &&
	            			(event.isNew() || event.userShouldAnswer()))
	            		{
	            			this.referenceDate = event.getStartDate();
	            			needScroll  = false;
	            		}
	            	}
	    	    }
	            
	            switch (this.mode)
	            {
	            	case PUSH:
	            	case RESET:
	            	case NEXT:
	            		calendarHolder.getCalendarWeeks().add(week);
	            		break;
	            	case PREVIOUS:
	            		// Insertion at a growing index keeps the earlier weeks in date order ahead
	            		// of the existing ones.
	            		calendarHolder.getCalendarWeeks().add(index, week);
	            		index++;
	            		break;
	            }
	        }
	            
	        calendarHolder.buildCalendarList();
    	}
	}
	
    public DEDate getReferenceDate()
    {
		return referenceDate;
	}

    private int getWeeksOffset()
    {
    	// 14 weeks, that is 98 days.
    	return 14 * 7;
    }    
    
	@Override
	protected String getServiceAddress()
	{
		return "https://school-backend.example/services/calendar/calendarService.php";
	}
}
