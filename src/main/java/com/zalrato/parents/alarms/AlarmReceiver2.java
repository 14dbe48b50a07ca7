package com.zalrato.parents.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a calendar alarm from API 26 on, where a background service may not be started, and
 * shows its notification right away.
 */
public class AlarmReceiver2 extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmService.showNotification(context, intent);
    }
}
