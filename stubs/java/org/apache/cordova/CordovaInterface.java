/*
 * Stand-in for Apache Cordova Android's org.apache.cordova.CordovaInterface (no registry here serves
 * Cordova): what a plugin gets of its host, with only the member the app uses.
 */
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {

    Activity getActivity();
}
