/*
 * Android broadcast receiver whose onReceive returns at once without reading its context or
 * intent.
 */
package com.zalrato.parents.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmDismissedReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) {
    }
};
