/*
 * A single process-wide Observable that hands each Intent passed to setIntent to every registered
 * observer, on the calling thread.
 */
package com.zalrato.common.util;

import android.content.Intent;

import java.util.Observable;

/**
 * Hands broadcast Intents on to the screens observing it.
 */
public class DEObservableIntent extends Observable {

    private static DEObservableIntent instance = null;

    public static synchronized DEObservableIntent getInstance() {
        if (instance == null) instance = new DEObservableIntent();
        return instance;
    }

    public void setIntent(Intent intent) {
        // Without this call, Observable's notifyObservers skips the observers.
        setChanged();
        notifyObservers(intent);
    }
}
