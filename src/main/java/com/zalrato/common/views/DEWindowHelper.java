/*
 * Builds and shows the app's standard AlertDialogs from string resources: an unexpected-error
 * notice, an alert, a yes/no confirmation, and two retry/cancel prompts titled for time-out and no
 * internet. Each method shows its dialog and returns at once; the user's choice reaches the caller
 * only through the listeners it passes.
 */
package com.zalrato.common.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalrato.common.R;

/**
 * The app's standard dialogs.
 */
public final class DEWindowHelper {

    /**
     * The message is the fixed unexpected-error text, and OK has a null listener, so it only
     * dismisses the dialog.
     */
    public static void showDialogUnexpectedError(Context context, Exception exception) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.window_helper_title_error)
                .setMessage(R.string.msg_err_internal_unexpected)
                .setPositiveButton(R.string.window_helper_button_ok, null)
                .show();
    }

    /**
     * With a null okListener, OK only dismisses. The dialog stays cancelable, so Back or a touch
     * outside can close it without calling okListener.
     */
    public static void showDialogAlert(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.window_helper_title_alert)
                .setMessage(message)
                .setPositiveButton(R.string.window_helper_button_ok, okListener)
                .show();
    }

    /**
     * This dialog stays cancelable, so it can close with neither listener called, and callers
     * cannot count on getting an answer.
     */
    public static void showDialogConfirm(Context context, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.window_helper_title_confirm)
                .setMessage(message)
                .setPositiveButton(R.string.window_helper_button_yes, yesListener)
                .setNegativeButton(R.string.window_helper_button_no, noListener)
                .show();
    }

    /**
     * Not cancelable, so one of the two buttons always runs.
     */
    public static void showDialogTimeout(Context context, DialogInterface.OnClickListener retryListener, DialogInterface.OnClickListener cancelListener) {
        // Retrying or giving up is left entirely to the two listeners; this method only shows the
        // choice.
        new AlertDialog.Builder(context)
                .setTitle(R.string.window_helper_title_timeout)
                .setMessage(R.string.window_helper_msg_timeout)
                .setCancelable(false)
                .setPositiveButton(R.string.window_helper_button_retry, retryListener)
                .setNegativeButton(R.string.window_helper_button_cancel, cancelListener)
                .show();
    }

    /**
     * Not cancelable, so one of the two buttons always runs.
     */
    public static void showDialogNoInternet(Context context, DialogInterface.OnClickListener retryListener, DialogInterface.OnClickListener cancelListener) {
        // Same layout as the time-out dialog, but with the no-internet title and message.
        new AlertDialog.Builder(context)
                .setTitle(R.string.window_helper_title_no_internet)
                .setMessage(R.string.msg_err_internal_no_internet)
                .setCancelable(false)
                .setPositiveButton(R.string.window_helper_button_retry, retryListener)
                .setNegativeButton(R.string.window_helper_button_cancel, cancelListener)
                .show();
    }
}
