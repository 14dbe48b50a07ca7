/*
 * The contract each white label implements, so the main menu can size its icons, fill in tiles and
 * shortcuts, update badges and get the Intent for a tapped tile or a filtered timeline without
 * knowing which label is active.
 */
package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.content.Intent;

import com.zalrato.parents.models.DEMenuUpdates;

public interface DEWhiteLabelInterface {

    public double getMainMenuCenterImageSizePercentage(Activity activity);

    public double getMainMenuTopLeftImageSizePercentage(Activity activity);

    public double getMainMenuTopRightImageSizePercentage(Activity activity);

    public double getMainMenuBottomLeftImageSizePercentage(Activity activity);

    public double getMainMenuBottomRightImageSizePercentage(Activity activity);

    /**
     * Two overloads filter the timeline by one module or by an array of modules.
     * DEWhiteLabelFlorestaEncantada's meal tile passes DEPost.POST_TYPE_MEAL to the single-value
     * form.
     */
    public Intent getFilteredTimeline(Activity activity, DEMenuUpdates menuUpdates, int module);

    public Intent getFilteredTimeline(Activity activity, DEMenuUpdates menuUpdates, int[] module);

    public void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates);

    public void setupShortcutMenu(Activity activity, DEMenuUpdates menuUpdates);

    public boolean showCustomPopups(Activity activity, DEMenuUpdates menuUpdates);

    public void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates);

    public Intent handleMainMenuClick(Activity activity, int id, DEMenuUpdates menuUpdates);

    public Intent getDocumentsIntent(Activity activity);

    public String getDefaultSchoolName();
}
