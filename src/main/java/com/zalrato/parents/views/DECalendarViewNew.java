/*
 * Shows a calendar screen: a month grid on top and, below it, a scrolling list of weeks, days and
 * events, both fed from one shared DECalendarHolder. Each load or search runs through a new
 * DECalendarLoaderNew built with this activity and the holder, and its result comes back through
 * onServiceFinish or onServiceError. On success the activity takes the loader's holder, refreshes
 * the list and may scroll, depending on the load mode. viewType and pauseLoad decide whether
 * reaching either end of the list loads more dates. onCreate must run initCalendarList,
 * initCalendarBar and initSearchBar in that order, because later steps read fields the earlier
 * ones set.
 */
package com.zalrato.parents.views;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DECalendarAdapterNew;
import com.zalrato.parents.adapters.DECalendarEventsAdapterNew;
import com.zalrato.parents.controlers.DECalendarLoaderNew;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.messaging.DEPushCallback;
import com.zalrato.parents.models.DECalendarDay;
import com.zalrato.parents.models.DECalendarDestination;
import com.zalrato.parents.models.DECalendarHolder;
import com.zalrato.parents.models.DECalendarMonth;
import com.zalrato.parents.models.DECalendarWeek;
import com.google.firebase.messaging.RemoteMessage;

public class DECalendarViewNew extends Activity
	implements DEServiceCaller.ServiceCallback, DEPushCallback
{
	@Override
	public void onPushNotification(RemoteMessage data){
		// Only the calendar command reloads data. Other pushes, with another command or none, are
		// passed over.
		if(String.valueOf(DEMessagingService.COMMAND_CALENDAR).equals(data.getData().get("command"))){
			// Loads with the current holder; the result is applied in onServiceFinish like any
			// other loader result.
			new DECalendarLoaderNew(this, calendarHolder).loadForPush();
		}
	}

	/**
	 * Tells what the events list is showing; only CALENDAR lets scrolling to an end of the list
	 * load more dates.
	 */
	public enum ViewType{
		CALENDAR,
		SEARCH_RESULTS,
		FILTER
	}

	/**
	 * Shared model passed to every loader, and replaced by the loader's holder after each
	 * successful load.
	 */
	private DECalendarHolder calendarHolder = new DECalendarHolder();
	DECalendarEventsAdapterNew eventsAdapter = new DECalendarEventsAdapterNew();
	/**
	 * Stays null until initCalendarList runs; initCalendarBar reads the adapter's current date, so
	 * it must run after.
	 */
	DECalendarAdapterNew calendarAdapter = null;

	/**
	 * Pattern for the header: the full month name followed by a four-digit year.
	 */
	private static final String dateTemplate = "MMMM yyyy";
	private TextView currentMonth = null;

	/**
	 * Set in onCreate from the screen width in dp.
	 */
	boolean autoRefreshFilters = false;
	/**
	 * True while a jump set by eventsListScrollToIndex is pending, so the scroll handler does not
	 * load more dates because of that jump.
	 */
	boolean pauseLoad = false;	
	ViewType viewType = ViewType.CALENDAR;
	
	ListView eventsList;
	
	DESearchButton searchButton;
	RelativeLayout searchCancelBar;
	DETextView searchTermDisplay;	
	DEDateSelectButton dateFromButton;
	DEDateSelectButton dateToButton;
	LinearLayout calendarBar;
	LinearLayout searchBar;
	
	/**
	 * Screen size in density-independent pixels, filled by getScreenSize.
	 */
	int measuredWidth;
	int measuredHeight;
	
	/**
	 * Resets the list around today. The weeks are cleared before buildCalendarList so that old
	 * weeks are not carried into the rebuilt list; the loaded data is applied again in
	 * onServiceFinish.
	 */
	private void doCallLoader(){
		
		//limpa a lista de eventos
		calendarHolder.getCalendarWeeks().clear();
		//carrega semanas vazias com feriados e mensagens e prepara datas na lista
		calendarHolder.buildCalendarList();
		
		//carrega a partir da data atual e notifica o adapter
		new DECalendarLoaderNew(this, calendarHolder).loadReferenceDate(new DEDate());
		eventsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Looks the bar up by id itself instead of using the searchBar field.
	 */
	private void hideSearchBar(){
		LinearLayout searchBar = (LinearLayout) findViewById(R.id.search_bar);
		searchBar.setVisibility(View.GONE);		
	}
	
	/**
	 * Entering FILTER stops scroll loads; leaving it rebuilds the list around today through
	 * doCallLoader.
	 */
	private void toggleCalendarInbox(){
		if(viewType != ViewType.FILTER)
		{
			new DECalendarLoaderNew(this, calendarHolder).filter();
			viewType = ViewType.FILTER;
			hideSearchBar();
		}
		else{
			viewType = ViewType.CALENDAR;
			doCallLoader();
		}
	}
	
	/**
	 * Opening the search bar hides the calendar bar, so only one of the two bars shows at a time.
	 */
	private void toggleSearchBar(){
		if(searchBar.getVisibility() == View.GONE)
		{
			calendarBar.setVisibility(View.GONE);
			searchBar.setVisibility(View.VISIBLE);
			searchButton.activateSearch();
		}
		else{
			searchButton.cancelSearch();
			searchBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opening the calendar bar cancels any search input first, for the same reason.
	 */
	private void toggleCalendarBar(){
		if(calendarBar.getVisibility() == View.GONE)
		{
			searchButton.cancelSearch();
			searchBar.setVisibility(View.GONE);
			calendarBar.setVisibility(View.VISIBLE);
		}
		else{
			calendarBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Any exception is reported and shown in a dialog. The method returns true even for ids it
	 * does not handle.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		try{
			switch (item.getItemId()) {
				case android.R.id.home:
					onBackPressed();
					break;
				case R.id.event_search:
					toggleSearchBar();
					break;
				case R.id.menu_change_date:
					toggleCalendarBar();
					break;
				case R.id.menu_calendar_inbox:
					toggleCalendarInbox();
					break;
			}
		}
		catch(Exception e){
			new DEBug(this.getClass().getSimpleName(), "onOptionsItemSelected", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	    return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		try{
	        MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.menu_calendar_new, menu);
		}
		catch(Exception e){
			new DEBug(this.getClass().getSimpleName(), "onCreateOptionsMenu", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	

	/**
	 * Wires the events list and the month grid. A date picked in the grid either scrolls the list
	 * to a loaded row or rebuilds the list around that date.
	 */
	private void initCalendarList(){
		calendarHolder.buildCalendarList();
		eventsAdapter.setCalendarHolder(calendarHolder);

		final Activity activity = this;
		
		eventsList = (ListView) findViewById(R.id.calendar_events_list);
		
		eventsList.setOnScrollListener(
			new DEProgressiveLoadScrollHandler() {
				@Override
				protected void onReachBottom(){
					// Skipped outside the calendar view and while a programmatic jump is pending.
					if(viewType == ViewType.CALENDAR && !pauseLoad){
						new DECalendarLoaderNew(activity, calendarHolder).loadNextDates();
					}
				}
				@Override
				protected void onReachTop(){
					if(viewType == ViewType.CALENDAR && !pauseLoad){
						new DECalendarLoaderNew(activity, calendarHolder).loadPreviousDates();
					}
				}
			}
		);
		
		eventsList.setAdapter(eventsAdapter);
		
		GridView grid = (GridView) findViewById(R.id.gridViewCalendar);
        calendarAdapter = new DECalendarAdapterNew(this);
        grid.setAdapter(calendarAdapter);
        
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Day selection is left to the adapter.
				calendarAdapter.selectDayByPosition(position);
			}
		});
        
        calendarAdapter.setDateChangeListener(
    		new DECalendarAdapterNew.DEDateChangeListener()
    		{	
    			@Override
    			public void onCurrentDateChanged(DEDate currentDate){

    				// A negative index means the date's day or week is not in the list, so the
    				// list is rebuilt around that date.
    				int listIndex = getListIndexForDate(currentDate);
    				if(listIndex >= 0){
    					eventsList.smoothScrollToPositionFromTop(listIndex, 0, 100);
    				}
    				else{	
    					
    					//limpa a lista de eventos e recarrega
    					calendarHolder.getCalendarWeeks().clear();
    					//carrega semanas vazias com feriados e mensagens e prepara datas na lista
    					calendarHolder.buildCalendarList();
    					new DECalendarLoaderNew(activity, calendarHolder).loadReferenceDate(currentDate);
    					
    					eventsAdapter.notifyDataSetChanged();
    				}
    				
    				// The date bar closes after a day is picked, in either branch.
    				calendarBar.setVisibility(View.GONE);
    			}
    			
    			@Override
    			public void onDisplayDateChanged(DEDate displayDate){
    				// The header is updated before the lookup, so it changes even when the list
    				// has to be rebuilt.
    				currentMonth.setText(DateFormat.format(dateTemplate, displayDate.toCalendar().getTime()));
    				// Looks for the month row, not the day or week, because only the displayed
    				// month changed.
    				int listIndex = getMonthIndexForDate(displayDate);
    				
    				if(listIndex >= 0){
    					eventsList.smoothScrollToPositionFromTop(listIndex, 0, 100);
    				}
    				else{

    					//limpa a lista de eventos e recarrega
    					calendarHolder.getCalendarWeeks().clear();
    					//carrega semanas vazias com feriados e mensagens e prepara datas na lista
    					calendarHolder.buildCalendarList();    					
    					new DECalendarLoaderNew(activity, calendarHolder).loadReferenceDate(displayDate);
    					
    					eventsAdapter.notifyDataSetChanged();
    				}
    			}
    		}
    	);
	}
	
	private void initCalendarBar(){
				
		// The font's asset path comes from a string resource.
		String fontLocation = getString(R.string.font_book);
		Typeface bookFont = Typeface.createFromAsset(getAssets(), fontLocation);
		
		Button prevButton = (Button) findViewById(R.id.prevMonth);
		prevButton.setTypeface(bookFont);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarAdapter.prevMonth();
            }
        });

        Button nextButton = (Button) findViewById(R.id.nextMonth);
        nextButton.setTypeface(bookFont);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	calendarAdapter.nextMonth();
            }
        });
        
		currentMonth = (TextView) findViewById(R.id.currentMonth);
        currentMonth.setTypeface(bookFont);
        // Needs calendarAdapter, which initCalendarList creates.
        currentMonth.setText(DateFormat.format(dateTemplate, calendarAdapter.getCurrentDate().toCalendar().getTime()));
	}
	
	/**
	 * Also assigns calendarBar and searchBar, which the toggle methods use.
	 */
	private void initSearchBar(){
		final Activity activity = this;
		
		searchButton = (DESearchButton) findViewById(R.id.de_search_button);
		searchTermDisplay = (DETextView) findViewById(R.id.search_term_display);
		searchCancelBar = (RelativeLayout) findViewById(R.id.cancel_search_bar);
		searchButton.setSearchListener(
			new DESearchButton.SearchListener(){
				public void onSearch(String searchTerm){
					// The search is limited to the range held by the two date buttons.
					new DECalendarLoaderNew(activity, calendarHolder).search(searchTerm, dateFromButton.getDate(), dateToButton.getDate());
					searchTermDisplay.setText(searchTerm);
					searchCancelBar.setVisibility(View.VISIBLE);
					// SEARCH_RESULTS stops scroll loads while results are shown.
					viewType = ViewType.SEARCH_RESULTS;
					hideSearchBar();
				}
				public void onCancelSearch(){
					hideSearchBar();
				}
			}
		);
		
		dateFromButton = (DEDateSelectButton) findViewById(R.id.date_from);
		// The default range runs from month 0, day 1 of this year to month 11, day 31 of next
		// year.
		DEDate from = new DEDate();
		from.setMonth(0);
		from.setDay(1);
		dateFromButton.setDate(from);
		
		dateToButton = (DEDateSelectButton) findViewById(R.id.date_to);
		DEDate to = new DEDate();
		to.setMonth(11);
		to.setDay(31);
		// The year is moved only after month and day are set on the same date.
		to.setYear(to.getYear() + 1);
		dateToButton.setDate(to);

		calendarBar = (LinearLayout) findViewById(R.id.calendar_bar);
		searchBar = (LinearLayout) findViewById(R.id.search_bar);
		
		searchCancelBar.setOnClickListener(
			new View.OnClickListener(){
				public void onClick(View v){
					// Reopens the search bar for a new term; the results stay until the cancel
					// image is tapped.
					searchCancelBar.setVisibility(View.GONE);
					searchBar.setVisibility(View.VISIBLE);
				}
			}
		);
		
		ImageView cancelSearchImage = (ImageView) findViewById(R.id.search_cancel_image);
		cancelSearchImage.setOnClickListener(
			new View.OnClickListener(){
				public void onClick(View v){
					// Returns to the calendar view and reloads around today; doCallLoader clears
					// and rebuilds the list again before loading.
					viewType = ViewType.CALENDAR;
					searchButton.hideSearchField();
					searchCancelBar.setVisibility(View.GONE);
					//limpa a lista de eventos
					calendarHolder.getCalendarWeeks().clear();
					//carrega semanas vazias com feriados e mensagens e prepara datas na lista
					calendarHolder.buildCalendarList();
					
					eventsAdapter.notifyDataSetChanged();
					doCallLoader();
				}
			}
		);
	
		searchBar.setVisibility(View.GONE);
	}
	
	/**
	 * Converts pixels to dp: for example, 1080 px wide at density 3.0 gives 360.
	 */
	private void getScreenSize(){
		
		WindowManager wm = getWindowManager();
		
		float density = getResources().getDisplayMetrics().density;
		
		Point size = new Point();
		
		wm.getDefaultDisplay().getSize(size);
		
		this.measuredWidth = Math.round(size.x / density);
		this.measuredHeight = Math.round(size.y / density);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		DEFileManager.setContext(this);
		setContentView(R.layout.view_calendar_new);
		
		getScreenSize();
		
		// Threshold in dp: a 360 dp wide screen gives false, a 800 dp wide one gives true.
		autoRefreshFilters = this.measuredWidth >= 700;
		
        ActionBar actionBar = getActionBar();
        
        if (actionBar != null) {
        	actionBar.setDisplayHomeAsUpEnabled(true);
        }
		
        // Order matters: the list creates calendarAdapter, the bar reads it, and the search bar
        // sets the bar fields before the first load.
        initCalendarList();
        initCalendarBar();
        initSearchBar();
        
		doCallLoader();
        // Registers this screen to receive pushes; onDestroy clears the field only if it still
        // points here, so a later instance that registered itself is kept.
        DEMessagingService.currentReceiver = this;
	}

	@Override
	protected void onDestroy() {
		// A destroyed calendar no longer takes push messages.
		if(DEMessagingService.currentReceiver == this){
			DEMessagingService.currentReceiver = null;
		}
		super.onDestroy();
	}

	
	/**
	 * A cancelled service is treated as a failure, so a cancelled loader also brings up the retry
	 * dialog.
	 */
	@Override
	public void onServiceCancel(DEServiceCaller service) {

		onServiceError(service);
	}
	
	/**
	 * Returns the index of the first month row matching the date, or -1 if none does; indexOf
	 * walks the list a second time to find it.
	 */
	private int getMonthIndexForDate(DEDate date)
	{
		//procura na lista o evento correspondente ao mesmo mês da data passada
		for(Object obj : calendarHolder.getCalendarList()){
			if(obj instanceof DECalendarMonth){
				DECalendarMonth month = (DECalendarMonth) obj;

				if(month.isMonthOfDate(date)){
					return calendarHolder.getCalendarList().indexOf(obj);
				}
			}
		}		
		return -1;
	}
	
	/**
	 * The selection is posted so that it runs after the list has taken the adapter change.
	 * pauseLoad stays true until then, so the jump cannot trigger edge loads.
	 */
	private void eventsListScrollToIndex(final int listIndex){
		pauseLoad = true;
		eventsList.clearFocus();
		eventsList.post(new Runnable(){
			public void run(){
				eventsList.setSelection(listIndex);
				pauseLoad = false;
			}
		});
	}
	
	/**
	 * An exact day row wins over the week that contains the date. Later matches overwrite earlier
	 * ones, and days are compared by their toString form. Returns -1 when neither is found.
	 */
	private int getListIndexForDate(DEDate date)
	{
		int resultWeek = -1;
		int resultDay = -1;
		
		for(Object obj : calendarHolder.getCalendarList()){
			if(obj instanceof DECalendarWeek){
				DECalendarWeek week = (DECalendarWeek) obj;

				if(week.contains(date)){
					resultWeek = calendarHolder.getCalendarList().indexOf(obj);
				}
			}
			else if(obj instanceof DECalendarDay){
				DECalendarDay day = (DECalendarDay) obj;

				if(day.getDate().toString().equals(date.toString())){
					resultDay = calendarHolder.getCalendarList().indexOf(obj);
				}
			}
		}
		
		if(resultDay >= 0){
			return resultDay;
		}
		else if(resultWeek >= 0){
			return resultWeek;
		}
		return -1;
	}
	
	/**
	 * Try again runs the same service once more; the other button leaves the screen through
	 * onBackPressed.
	 */
	private void showTryAgain(int message, final DEServiceCaller service){
		DEWindowHelper.showDialogConfirm(this, getResources().getString(message),
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
		    		service.doExecute();
		        }
			},			
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					onBackPressed();
		        }
	    	}
		);
	}
	
	/**
	 * Only loader failures show the dialog; other failed services, such as image downloads, are
	 * passed over here.
	 */
	private void onServiceError(DEServiceCaller service){
		
		boolean isLoader = service instanceof DECalendarLoaderNew;
		if(isLoader){
			// A failed reset or push load still rebuilt the list, with empty weeks
			eventsAdapter.notifyDataSetChanged();
			showTryAgain(R.string.calendar_load_error, service);
		}
	}
	
	@Override
	public void onServiceFinish(DEServiceCaller service) {

		// A response that is not OK takes the same path as a failure.
		if (service.getServiceResponse().isResponseOk()) {
			
			final boolean isLoader = service instanceof DECalendarLoaderNew;
			
			if(isLoader){
				final DECalendarLoaderNew loader = (DECalendarLoaderNew) service;
				calendarHolder = loader.getCalendarHolder();
				eventsAdapter.notifyDataSetChanged();

				// After a reset or an earlier-dates load, the row for the loader's reference date
				// is looked up again and the list jumps to it; other modes keep the current
				// position.
				if(loader.getMode() == DECalendarLoaderNew.LoadMode.RESET || loader.getMode() == DECalendarLoaderNew.LoadMode.PREVIOUS){
					int listIndex = getListIndexForDate(loader.getReferenceDate());
					eventsListScrollToIndex(listIndex);
				}
				else if(loader.getMode() == DECalendarLoaderNew.LoadMode.SEARCH){
					// Search results are shown from the top.
					eventsListScrollToIndex(0);
				}
			}
			else if(service instanceof DEServiceCallerURLImageGet){
				DEServiceCallerURLImageGet imageCaller = (DEServiceCallerURLImageGet) service;
				DEImage image = imageCaller.getImage();
				
				// Only images tagged with a destination get a saved thumbnail; the list is
				// refreshed for every image.
				if(imageCaller.getTag() instanceof DECalendarDestination){
					image.saveImageThumbnail();
				}
				//carregou imagem
				eventsAdapter.notifyDataSetChanged();
			}
		}
		else{
			onServiceError(service);
		}
	}
	
	/**
	 * Nothing happens when a service starts.
	 */
	@Override
	public void onServiceStart(DEServiceCaller service) {
	}	
}
