package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalrato.common.views.DETextView;
import com.zalrato.parents.models.DEMenuUpdates;
import com.zalrato.parents.views.DEDocumentListView;
import com.zalrato.parents.views.DETimelineView;

/**
 * What every white label shares: the badges, the filtered timeline, the documents screen and no
 * custom popups.
 */
public class DEWhiteLabelBase {

    /**
     * Shows the count on the badge ("+9" above 9), or hides the badge when there is nothing new.
     */
    protected void setNotificationUpdate(DETextView badge, int count) {
        if (count > 0) {
            badge.setText(count > 9 ? "+9" : Integer.toString(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setText("");
            badge.setVisibility(View.GONE);
        }
    }

    public Intent getFilteredTimeline(Activity activity, DEMenuUpdates menuUpdates, int module) {
        return getFilteredTimeline(activity, menuUpdates, new int[]{module});
    }

    /**
     * The timeline opens with only the given post types selected in its filter.
     */
    public Intent getFilteredTimeline(Activity activity, DEMenuUpdates menuUpdates, int[] module) {
        Intent intent = new Intent(activity, DETimelineView.class);
        intent.putExtra("enable.publish", menuUpdates.isEnablePublishTimeline());
        intent.putExtra("filter.postTypes", module);
        return intent;
    }

    public boolean showCustomPopups(Activity activity, DEMenuUpdates menuUpdates) {
        return false;
    }

    public Intent getDocumentsIntent(Activity activity) {
        return new Intent(activity, DEDocumentListView.class);
    }
}
