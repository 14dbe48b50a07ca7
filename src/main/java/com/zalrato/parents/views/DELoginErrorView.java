/*
 * Shows the parents app's connection-error screen. It stores the "parents" request type in user
 * preferences and offers a Try again button that opens DEInitialView. Setup exceptions are
 * reported and shown as an error dialog.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;

public class DELoginErrorView extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            DEUserPreferences.setRequestType(this, "parents");

            setContentView(R.layout.view_login_error_connect);

            RelativeLayout btnTryAgain = (RelativeLayout) findViewById(R.id.de_try_again_button);
            // Starts DEInitialView without finishing this activity, so this screen stays on the
            // back stack.
            btnTryAgain.setOnClickListener((view) -> {
                startActivity(new Intent(this, DEInitialView.class));
            });

        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onCreate", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }
}
