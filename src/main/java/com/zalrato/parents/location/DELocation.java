/*
 * Bridges screens and DELocationService. start asks for the location permission when it is
 * missing, then launches the service with the trip id, the register code, and the default car and
 * gate as saved JSON text in its extras; end stops it. notifyIsArriving posts a fixed notification
 * on its own channel and needs only a Context.
 */
package com.zalrato.parents.location;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DELogin;

/**
 * Starts and ends the trip's location tracking (DELocationService) with the stored trip, register
 * code, default car and default gate, and shows the arrival notice.
 */
public class DELocation
{
	private static final String CHANNEL_ID = "arriving";
	private static final int NOTIFICATION_ID = 53100;

	private final Context mContext;
	private final Activity mActivity;

	//---------------------------------------------------------------------------------------------
	public DELocation(Context context, Activity activity)
	{
		mContext = context;
		mActivity = activity;
	}

	//---------------------------------------------------------------------------------------------
	public void start() throws Exception
	{
		// Without the permission it is asked for; the service still starts and reports
		// STATUS_NOT_AUTHORIZED.
		if (DELocationValidate.isAuthorized(mContext) == false)
		{
			// The answer comes back to the activity later under this request code; this method
			// does not wait for it.
			mActivity.requestPermissions(DELocationConstants.PERMISSIONS_LOCATION, DELocationConstants.REQUEST_CODE_FOR_GPS_AUTHORIZATION_ACTIVATION);
		}
		Intent intent = new Intent(mContext, DELocationService.class);
		intent.putExtra(DELogin.TRIP_ID, DELogin.getTripId(mContext));
		intent.putExtra(DEUserPreferences.PREF_REGISTER_CODE, DEUserPreferences.getRegisterCode(mContext));
		// The DELogin values are read at start time, so later changes to the defaults reach the
		// service only on a new start.
		intent.putExtra(DELogin.DEFAULT_CAR, DELogin.getDefaultCar(mContext).save().toString());
		intent.putExtra(DELogin.DEFAULT_GATE, DELogin.getDefaultGate(mContext).save().toString());
		mContext.startService(intent);
	}

	//---------------------------------------------------------------------------------------------
	public void end()
	{
		// The service is stopped by its class, so no reference to the intent that started it is
		// needed.
		mContext.stopService(new Intent(mContext, DELocationService.class));
	}

	//---------------------------------------------------------------------------------------------
	public static void notifyIsArriving(Context context)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Channels exist only from API 26; creating one whose id already exists does not make
			// a second channel, so this can run on every notice.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.menu_arriving_main), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new android.app.Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			builder = new android.app.Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.menu_arriving_main))
				.setContentText(context.getString(R.string.msg_arriving_at_school_announce_description))
				.setAutoCancel(true);
		// The fixed id makes each new arrival notice replace the previous one instead of stacking.
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
