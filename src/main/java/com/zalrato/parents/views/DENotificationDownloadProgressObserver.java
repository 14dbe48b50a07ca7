/*
 * Shows a message's download progress in its file-name label. Each callback posts to the UI thread
 * of the activity that owns the message's view; below 100 the label shows the percentage, and at
 * 100 or more it gets back the original file name and is hidden. Upload progress is ignored.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalrato.common.services.DEConnectionProgressObserver;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DENotificationMessage;

public class DENotificationDownloadProgressObserver extends DEConnectionProgressObserver
{
    DENotificationMessage message;

    public DENotificationDownloadProgressObserver(DENotificationMessage message)
    {
        this.message = message;
    }

    @Override
    public void onDownloadProgress(final int percent)
    {
        // The outer check needs the view to reach its activity; inside the runnable the view is
        // read again instead of captured, so the update goes to whatever view the message holds
        // when it runs.
        if (message != null && message.getView() != null)
        {
            ((Activity) message.getView().getContext()).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (message != null)
                    {
                        View view = message.getView();

                        if (view != null)
                        {
                            TextView textFileName = (TextView) view.findViewById(R.id.textOriginalFileName);

                            if (textFileName != null)
                            {
                                // For example, 42 shows "42%" and makes the label visible, while
                                // 100 puts back the file name and hides the label.
                                if (percent < 100)
                                {
                                    textFileName.setText(percent + "%");
                                    textFileName.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    textFileName.setText(message.getOriginalFileName());
                                    textFileName.setVisibility(View.GONE);
                                }

                                textFileName.invalidate();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onUploadProgress(int percent)
    {
    }
}
