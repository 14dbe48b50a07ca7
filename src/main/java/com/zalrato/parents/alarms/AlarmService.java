/*
 * Builds and posts a local notification for one stored calendar alarm. showNotification rereads
 * the alarm list saved as JSON under the "CalendarAlarms" preference, picks the entry at the
 * intent's alarmIndex extra, turns its minutes into an alert text and posts it under the activity
 * name. Tapping the notification opens DECalendarViewNew with the same index. onHandleIntent runs
 * this on the IntentService worker thread with the application context.
 */
package com.zalrato.parents.alarms;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrato.common.notificationDisplay.notificationDisplay;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DECalendarEventAlarm;
import com.zalrato.parents.models.DEMenuUpdates;
import com.zalrato.parents.views.DECalendarViewNew;

import org.json.JSONArray;

public class AlarmService extends IntentService 
{
    public AlarmService() 
    {
      super("AlarmService");
    }
      
    public static void showNotification(Context context, Intent intent)
    {
        // Any exception ends the call without posting anything, such as an alarmIndex past the end
        // of the stored list or an intent with no extras.
        try
        {
        	JSONArray    dataAlarms = new JSONArray(DEUserPreferences.getString(context, "CalendarAlarms"));
        	DEMenuUpdates menuUpdates = new DEMenuUpdates();
        	// Bundle.getInt yields 0 when the key is absent, so a missing extra selects the first
        	// alarm.
        	int          alarmIndex = intent.getExtras().getInt("alarmIndex");

        	menuUpdates.loadAlarms(dataAlarms);
        	
            DECalendarEventAlarm alarm     = menuUpdates.getAlarms().get(alarmIndex);
            String 				 timeAlert = "";
            DEDate               todayDate = new DEDate();
            
            if  (alarm.getMinutes() > 0)
            { 
            	// Only the listed minute counts set a text, so any other positive value, such as
            	// 45, leaves timeAlert empty. The 60 and 1440 cases also append the time and, on a
            	// new line, the student name.
            	switch(alarm.getMinutes())
        		{
	            	case 15:
	            		timeAlert = context.getResources().getString(R.string.calendar_alert_15_min);
	            		break;
	            	case 30:
	            		timeAlert = context.getResources().getString(R.string.calendar_alert_30_min);
	            		break;
	            	case 60:
	            		timeAlert = context.getResources().getString(R.string.calendar_alert_today) + " " + alarm.getTime().getStringFormat() + "\n" + alarm.getStudentName();
	            		break;
	            	case 120:
	            		timeAlert = context.getResources().getString(R.string.calendar_alert_2_hour);
	            		break;
	            	case 240:
	            		timeAlert = context.getResources().getString(R.string.calendar_alert_4_hour);
	            		break;
	            	case 480:
	            		timeAlert = context.getResources().getString(R.string.calendar_alert_8_hour);
	               		break;
	            	case 1440:
	            		timeAlert = context.getResources().getString(R.string.calendar_alert_tomorrow) + " " + alarm.getTime().getStringFormat() + "\n" + alarm.getStudentName();
	                	break;
	            	case 10080:
	            		timeAlert = context.getResources().getString(R.string.calendar_alert_1_week);
	            		break;
        		}
            }
            else
        	{
            	// Dates are compared by their string forms, so any alarm date other than today,
            	// whether past or later, gets the tomorrow prefix.
            	timeAlert = (todayDate.toString().equals(alarm.getDate().toString())? context.getResources().getString(R.string.calendar_alert_today): context.getResources().getString(R.string.calendar_alert_tomorrow)) +
            			    " " + alarm.getTime().getStringFormat() +
            			    "\n" + alarm.getStudentName();
        	}
            
            String      title        = alarm.getActivityName();
            Intent      notification = new Intent(context, DECalendarViewNew.class);
	        PendingIntent pendingIntent = null;
	        
	        notification.putExtra("alarmIndex", alarmIndex);
	        // SINGLE_TOP with CLEAR_TOP brings an existing DECalendarViewNew in the task to the
	        // top instead of stacking another copy.
	        notification.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | 
	  		   	               Intent.FLAG_ACTIVITY_CLEAR_TOP);

	    	// The request code alarmIndex * 10 + 1 differs for each alarm (index 3 gives 31), so
	    	// FLAG_UPDATE_CURRENT refreshes only that alarm's PendingIntent.
	    	pendingIntent = PendingIntent.getActivity (context, alarmIndex * 10 + 1, notification , PendingIntent.FLAG_UPDATE_CURRENT | 
	                                                                                                PendingIntent.FLAG_IMMUTABLE);
            notificationDisplay.showNotification(context, title,  timeAlert, R.drawable.ic_push, R.drawable.ic_launcher, R.color.system_font_dark, alarmIndex * 10 + 1, pendingIntent, null);
	        
        }
    	catch (Exception ex)
    	{
    		
    	}
    	
    }
      	
    @Override
    public void onHandleIntent(Intent intent) 
    {
    	AlarmService.showNotification(this.getApplicationContext(), intent);
    }

}
