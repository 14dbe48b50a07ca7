package com.zalrato.parents.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a calendar alarm (before API 26) and has AlarmService show its notification.
 */
public class AlarmReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, AlarmService.class);
        service.putExtras(intent);
        context.startService(service);
    }
}
