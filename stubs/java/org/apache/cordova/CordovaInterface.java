/*
 * Stand-in for Apache Cordova Android's org.apache.cordova.CordovaInterface (Cordova's Android framework
 * comes only as the cordova-android platform package of the Cordova tools, not as a library this
 * build takes): what a plugin gets of its host, with only the member the app uses.
 */
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {

    Activity getActivity();
}
