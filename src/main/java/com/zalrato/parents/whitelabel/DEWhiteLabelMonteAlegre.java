/*
 * Customizes the parents app home screen for a second school brand on top of DEWhiteLabelDefault.
 * It turns the bottom-right tile into a financial entry, routes taps on that tile to a
 * finance-filtered timeline, fills tile badges, and controls shortcut visibility with medicines
 * always hidden. All work is done by looking up views by id in the passed Activity and reading
 * DEMenuUpdates and DELogin. Every other tap goes to the object returned by
 * DEWhiteLabelFactory.getWhiteLabelDefault().
 */
package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.models.DEMenuUpdates;
import com.zalrato.parents.models.DEPost;

public class DEWhiteLabelMonteAlegre extends DEWhiteLabelDefault {

    @Override
    public void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates) {
        super.setupMainMenu(activity, menuUpdates);
        // The bottom-right relabel below runs after both default setups, so its title and icon are
        // the ones left on screen.
        DEWhiteLabelFactory.getWhiteLabelDefault().setupMainMenu(activity, menuUpdates);
        // Only the bottom-right tile changes here: it gets the financial title and icon, and every
        // other tile keeps the default setup.
        DETextView btnSchedule = (DETextView) activity.findViewById(R.id.titleBottomRight);
        btnSchedule.setText(R.string.menu_finacial);
        ImageView iconCenterMenu = (ImageView) activity.findViewById(R.id.imageBottomRight);
        iconCenterMenu.setImageResource(R.drawable.ic_main_financial);
    }

    @Override
    public Intent handleMainMenuClick(Activity activity, int pButtonClick, DEMenuUpdates menuUpdate) {
        // Only the bottom-right tile has brand-specific routing, and every other id falls through
        // to the default white label.
        switch (pButtonClick) {
            case R.id.menuBottomRight:
                // The finance-filtered timeline is built by whatever white label the factory
                // currently returns.
                return DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(activity, menuUpdate, DEPost.POST_TYPE_FINANCE);
            default:
                return DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuClick(activity, pButtonClick, menuUpdate);
        }
    }

    /**
     * Sets tile badges and highlight markers from the latest menu counters, using the same rules
     * as the other brand's home screen.
     */
    @Override
    public void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates) {
        DETextView btnTimeline = (DETextView) activity.findViewById(R.id.notificationTopLeft);
        setNotificationUpdate(btnTimeline, menuUpdates.getNotificationCount());

        DETextView btnCalendar = (DETextView) activity.findViewById(R.id.notificationTopRight);
        setNotificationUpdate(btnCalendar, menuUpdates.getCalendarCount());

        DETextView btnDocumentation = (DETextView) activity.findViewById(R.id.notificationBottomLeft);
        // The bottom-left badge is always zeroed here.
        setNotificationUpdate(btnDocumentation, 0);

        // The report card count shows on the bottom-right badge only when the setting is exactly
        // "MAIN_BUTTON", and any other value zeroes it.
        if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_BUTTON")) {
            DETextView btnSchedule = (DETextView) activity.findViewById(R.id.notificationBottomRight);
            setNotificationUpdate(btnSchedule, menuUpdates.getReportCardCount());
        } else {
            DETextView btnSchedule = (DETextView) activity.findViewById(R.id.notificationBottomRight);
            setNotificationUpdate(btnSchedule, 0);
        }

        // When the timeline is disabled for this login, the center badge counts diary entries
        // instead of timeline items.
        if (DELogin.isTimelineEnabled(activity)) {
            DETextView btnTimelineCenter = (DETextView) activity.findViewById(R.id.notificationCenter);
            setNotificationUpdate(btnTimelineCenter, menuUpdates.getTimelineCount());
        } else {
            DETextView btnTimelineCenter = (DETextView) activity.findViewById(R.id.notificationCenter);
            setNotificationUpdate(btnTimelineCenter, menuUpdates.getDiaryCount());
        }

        // Example: 3 unread documents make the extras marker visible under any setting. With 0
        // documents, it shows only if the setting is "MAIN_LEFT" and at least one report card is
        // pending.
        if (menuUpdates.getUnreadDocuments() > 0 || (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT") && menuUpdates.getReportCardCount() > 0)) {
            activity.findViewById(R.id.notificationExtras).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.notificationExtras).setVisibility(View.GONE);
        }

        // The bottom-left subtitle is always cleared.
        TextView documentCount = (TextView) activity.findViewById(R.id.subTitleBottomLeft);
        documentCount.setText("");

        activity.findViewById(R.id.highlight_documents).setVisibility(menuUpdates.getUnreadDocuments() > 0 ? View.VISIBLE : View.GONE);

        // With any setting other than "MAIN_LEFT", this highlight keeps its previous visibility.
        if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT")) {
            activity.findViewById(R.id.highlight_report_card).setVisibility(menuUpdates.getReportCardCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The three login flags are read once before any view is changed.
     */
    @Override
    public void setupShortcutMenu(Activity activity, DEMenuUpdates menuUpdates) {

        boolean isArrivingEnabled = DELogin.isArrivingEnabled(activity);
        boolean isFinancialMuralFeedEnabled = DELogin.isFinancialMuralFeedEnabled(activity);
        boolean isMultipleLogins = DELogin.isMultipleLogin(activity);

        // Medicines is hidden first, and neither branch below shows it again, so it stays hidden
        // for students and parents.
        activity.findViewById(R.id.shortcut_medicines).setVisibility(View.GONE);
        activity.findViewById(R.id.shortcut_medicines_separator).setVisibility(View.GONE);

        // A student login hides arrivals, cars, report card, financial and profile regardless of
        // the feature flags.
        if (menuUpdates.isStudentLogin()) {
            activity.findViewById(R.id.cars_shortcut_seprator).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_arriving).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_arriving_separator).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_reportcard).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_financial).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_financial_separator).setVisibility(View.GONE);
            activity.findViewById(R.id.profile).setVisibility(View.GONE);
            activity.findViewById(R.id.line_shortcut_cars).setVisibility(View.GONE);
            activity.findViewById(R.id.cars_shortcut).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.cars_shortcut_seprator).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.cars_shortcut).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.line_shortcut_cars).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_financial).setVisibility(isFinancialMuralFeedEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_financial_separator).setVisibility(isFinancialMuralFeedEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_arriving).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_arriving_separator).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.profile).setVisibility(View.VISIBLE);
            if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT")) {
                activity.findViewById(R.id.shortcut_reportcard).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(R.id.shortcut_reportcard).setVisibility(View.GONE);
                activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(View.GONE);
            }
        }

        // The four change-login rows and their title share one flag for every login type.
        if (isMultipleLogins) {
            activity.findViewById(R.id.shortcut_change_login_1).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_change_login_2).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_change_login_3).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_change_login_4).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_title_login).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.shortcut_change_login_1).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_change_login_2).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_change_login_3).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_change_login_4).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_title_login).setVisibility(View.GONE);
        }

        // The test results and test contents entries are hidden in every case.
        activity.findViewById(R.id.shortcut_test_results).setVisibility(View.GONE);
        activity.findViewById(R.id.shortcut_test_results_separator).setVisibility(View.GONE);
        activity.findViewById(R.id.shortcut_test_contents).setVisibility(View.GONE);
        activity.findViewById(R.id.shortcut_test_contents_separator).setVisibility(View.GONE);

        // The class entry follows the arriving flag even for student logins.
        if (isArrivingEnabled) {
            activity.findViewById(R.id.shortcut_class).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_class_separator).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.shortcut_class).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_class_separator).setVisibility(View.GONE);
        }

        // Access control visibility comes from the menu updates rather than from the DELogin flags
        // read above.
        activity.findViewById(R.id.shortcut_access).setVisibility(menuUpdates.isAccessControlEnabled() ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.shortcut_access_separator).setVisibility(menuUpdates.isAccessControlEnabled() ? View.VISIBLE : View.GONE);
    }

}
