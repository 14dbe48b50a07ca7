/*
 * Reuses the default label for everything except the center icon size. Every other override
 * fetches DEWhiteLabelFactory.getWhiteLabelDefault() on each call and passes the same arguments to
 * it, so any change in the default label's behaviour shows up here unchanged. Only the center size
 * depends on the layout theme stored for the login.
 */
package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.content.Intent;

import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.models.DEMenuUpdates;

/**
 * The class is final, so no subclass can change this forwarding. Interface methods not declared
 * here come from the DEWhiteLabelBase chain.
 */
public final class DEWhiteLabelFundamental extends DEWhiteLabelBase implements DEWhiteLabelInterface {

    public DEWhiteLabelFundamental() {
        super();
    }

    @Override
    public double getMainMenuCenterImageSizePercentage(Activity activity) {

        // The theme match is exact and case-sensitive. "clean" gives 0.4, and any other theme
        // string, including "Clean", gives 0.45.
        String theme = DELogin.getLayoutTheme(activity);
        if (theme.equals("clean")) {
            return 0.4;
        } else {
            return 0.45;
        }
    }

    @Override
    public double getMainMenuTopLeftImageSizePercentage(Activity activity) {
        // Corner sizes are forwarded, so each value is whatever the default label works out for
        // this activity.
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuTopLeftImageSizePercentage(activity);
    }

    @Override
    public double getMainMenuTopRightImageSizePercentage(Activity activity) {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuTopRightImageSizePercentage(activity);
    }

    @Override
    public double getMainMenuBottomLeftImageSizePercentage(Activity activity) {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuBottomLeftImageSizePercentage(activity);
    }

    @Override
    public double getMainMenuBottomRightImageSizePercentage(Activity activity) {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuBottomRightImageSizePercentage(activity);
    }

    @Override
    public void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates) {
        // Setup, shortcuts, badges, click targets and the school name all come from the default
        // label object the factory returns at call time.
        DEWhiteLabelFactory.getWhiteLabelDefault().setupMainMenu(activity, menuUpdates);
    }

    @Override
    public void setupShortcutMenu(Activity activity, DEMenuUpdates menuUpdates) {
        DEWhiteLabelFactory.getWhiteLabelDefault().setupShortcutMenu(activity, menuUpdates);
    }

    @Override
    public void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates) {
        DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuNotificationUpdate(activity, menuUpdates);
    }

    @Override
    public Intent handleMainMenuClick(final Activity activity, int id, DEMenuUpdates menuUpdates) {
        return DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuClick(activity, id, menuUpdates);
    }

    // White labels
    @Override
    public String getDefaultSchoolName() {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getDefaultSchoolName();
    }
}
