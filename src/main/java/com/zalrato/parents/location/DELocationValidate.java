/*
 * Answers true as soon as any one permission in DELocationConstants.PERMISSIONS_LOCATION is
 * granted, so holding one of several is enough; with none granted, or an empty list, it answers
 * false.
 */
package com.zalrato.parents.location;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the app may read the device's location.
 */
public abstract class DELocationValidate
{
	//---------------------------------------------------------------------------------------------
	public static boolean isAuthorized(Context context)
	{
		for (String permission : DELocationConstants.PERMISSIONS_LOCATION)
		{
			if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
			{
				return true;
			}
		}
		return false;
	}
}
