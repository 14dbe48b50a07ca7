/*
 * Sets up the main menu and shortcut menu for one white label. It returns fixed icon size
 * fractions, fills in tile titles and images, shows or hides shortcuts from login flags and
 * DEMenuUpdates, updates the notification badges and builds the Intent that each tile opens. The
 * methods read flags from DELogin and counts and settings from DEMenuUpdates. They change only
 * view visibility, text and images on the given Activity, so its layout must contain every
 * referenced id. Three methods read DELogin.isTimelineEnabled on their own to pick the center
 * tile's title, badge count and target screen, so these agree only while that flag gives the same
 * answer to each.
 */
package com.zalrato.parents.whitelabel;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.models.DEMenuUpdates;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.views.DECalendarViewNew;
import com.zalrato.parents.views.DEDiaryViewList;
import com.zalrato.parents.views.DEHealthMenuView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DENotificationContactListView;
import com.zalrato.parents.views.DETimelineView;

/**
 * Overrides the base label's main-menu hooks. This class is concrete, so the interface methods it
 * does not declare, such as getFilteredTimeline, are inherited from the DEWhiteLabelBase chain.
 */
public class DEWhiteLabelFlorestaEncantada extends DEWhiteLabelBase implements DEWhiteLabelInterface {

    public DEWhiteLabelFlorestaEncantada() {
        super();
    }

    /**
     * The center icon gets 0.4 of whatever reference size the caller applies it to, and each
     * corner icon gets 0.2.
     */
    @Override
    public double getMainMenuCenterImageSizePercentage(Activity activity) {
        return 0.4;
    }

    @Override
    public double getMainMenuTopLeftImageSizePercentage(Activity activity) {
        return 0.2;
    }

    /**
     * Top right, bottom left and bottom right all return the top-left value, so a subclass that
     * overrides only the top-left method changes all four corners together.
     */
    @Override
    public double getMainMenuTopRightImageSizePercentage(Activity activity) {
        return getMainMenuTopLeftImageSizePercentage(activity);
    }

    @Override
    public double getMainMenuBottomLeftImageSizePercentage(Activity activity) {
        return getMainMenuTopLeftImageSizePercentage(activity);
    }

    @Override
    public double getMainMenuBottomRightImageSizePercentage(Activity activity) {
        return getMainMenuTopLeftImageSizePercentage(activity);
    }

    @Override
    public void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates) {
        DETextView title = (DETextView) activity.findViewById(R.id.titleCenter);
        // The title follows DELogin.isTimelineEnabled, the same flag handleMainMenuClick and
        // handleMainMenuNotificationUpdate check for the center tile, so the label, badge and
        // target screen describe the same feature.
        title.setText(activity.getResources().getString(DELogin.isTimelineEnabled(activity) ? R.string.timeline_title : R.string.menu_diary));

        ((DETextView) activity.findViewById(R.id.titleBottomLeft)).setText(R.string.meal);
        ((ImageView) activity.findViewById(R.id.imageBottomLeft)).setImageResource(R.drawable.ic_meal_white);

        ((DETextView) activity.findViewById(R.id.titleBottomRight)).setText(R.string.title_health);
    }

    /**
     * Every view the student branch hides is also set in the other branch, so those twelve views
     * end up set by the current flags alone, whatever an earlier call left on them.
     */
    @Override
    public void setupShortcutMenu(Activity activity, DEMenuUpdates menuUpdates) {

        // The arriving flag drives three groups: the cars shortcut, the arriving shortcut and,
        // further down, the class shortcut.
        boolean carsEnabled = DELogin.isArrivingEnabled(activity);
        boolean financialEnabled = DELogin.isFinancialMuralFeedEnabled(activity);
        boolean multiLoginEnabled = DELogin.isMultipleLogin(activity);

        // Student logins hide every shortcut in this group regardless of the flags read above.
        if (menuUpdates.isStudentLogin()) {
            activity.findViewById(R.id.cars_shortcut_seprator).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_arriving).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_arriving_separator).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_reportcard).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_medicines).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_medicines_separator).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_financial).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_financial_separator).setVisibility(GONE);
            activity.findViewById(R.id.profile).setVisibility(GONE);
            activity.findViewById(R.id.line_shortcut_cars).setVisibility(GONE);
            activity.findViewById(R.id.cars_shortcut).setVisibility(GONE);
        } else {

            // For example, a non-student login with arriving on, financial off and setting
            // "MAIN_LEFT" ends with cars, arriving, medicines, profile and report card visible and
            // financial hidden.
            activity.findViewById(R.id.cars_shortcut_seprator).setVisibility(carsEnabled ? VISIBLE : GONE);
            activity.findViewById(R.id.cars_shortcut).setVisibility(carsEnabled ? VISIBLE : GONE);
            activity.findViewById(R.id.line_shortcut_cars).setVisibility(carsEnabled ? VISIBLE : GONE);

            activity.findViewById(R.id.shortcut_financial).setVisibility(financialEnabled ? VISIBLE : GONE);
            activity.findViewById(R.id.shortcut_financial_separator).setVisibility(financialEnabled ? VISIBLE : GONE);

            activity.findViewById(R.id.shortcut_arriving).setVisibility(carsEnabled ? VISIBLE : GONE);
            activity.findViewById(R.id.shortcut_arriving_separator).setVisibility(carsEnabled ? VISIBLE : GONE);

            activity.findViewById(R.id.shortcut_medicines).setVisibility(VISIBLE);
            activity.findViewById(R.id.shortcut_medicines_separator).setVisibility(VISIBLE);
            activity.findViewById(R.id.profile).setVisibility(VISIBLE);

            // The report card shortcut appears only for the exact setting "MAIN_LEFT". Any other
            // value hides it and its separator.
            if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT")) {
                activity.findViewById(R.id.shortcut_reportcard).setVisibility(VISIBLE);
                activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(VISIBLE);
            } else {
                activity.findViewById(R.id.shortcut_reportcard).setVisibility(GONE);
                activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(GONE);
            }
        }

        // If Multilogin is Enabled Show the Shortcut Menu
        if (multiLoginEnabled) {
            // This block sits outside the student check, so it runs for student and parent logins
            // alike, and all five login-switch views follow the one flag.
            activity.findViewById(R.id.shortcut_change_login_1).setVisibility(VISIBLE);
            activity.findViewById(R.id.shortcut_change_login_2).setVisibility(VISIBLE);
            activity.findViewById(R.id.shortcut_change_login_3).setVisibility(VISIBLE);
            activity.findViewById(R.id.shortcut_change_login_4).setVisibility(VISIBLE);
            activity.findViewById(R.id.shortcut_title_login).setVisibility(VISIBLE);
        } else {
            activity.findViewById(R.id.shortcut_change_login_1).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_change_login_2).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_change_login_3).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_change_login_4).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_title_login).setVisibility(GONE);
        }

        // The test results and test contents shortcuts are hidden on every call, whatever the
        // login type or flags.
        activity.findViewById(R.id.shortcut_test_results).setVisibility(GONE);
        activity.findViewById(R.id.shortcut_test_results_separator).setVisibility(GONE);
        activity.findViewById(R.id.shortcut_test_contents).setVisibility(GONE);
        activity.findViewById(R.id.shortcut_test_contents_separator).setVisibility(GONE);

        // Show only if Car is Enable
        if (carsEnabled) {
            // The class shortcut uses the same arriving flag as the cars shortcut. It follows that
            // flag for students too, because this check comes after the student branch.
            activity.findViewById(R.id.shortcut_class).setVisibility(VISIBLE);
            activity.findViewById(R.id.shortcut_class_separator).setVisibility(VISIBLE);
        } else {
            activity.findViewById(R.id.shortcut_class).setVisibility(GONE);
            activity.findViewById(R.id.shortcut_class_separator).setVisibility(GONE);
        }

        // The access-control shortcut is set for every login type, and its flag comes from
        // menuUpdates rather than DELogin.
        activity.findViewById(R.id.shortcut_access).setVisibility(menuUpdates.isAccessControlEnabled() ? VISIBLE : GONE);
        activity.findViewById(R.id.shortcut_access_separator).setVisibility(menuUpdates.isAccessControlEnabled() ? VISIBLE : GONE);
    }

    /**
     * Badge numbers go through setNotificationUpdate from the base class. The bottom-right badge
     * is always passed 0 here.
     */
    @Override
    public void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates) {

        // Handle topLeft Notification
        setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationTopLeft), menuUpdates.getNotificationCount());

        // Handle topRight Notification
        setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationTopRight), menuUpdates.getCalendarCount());

        // Handle bottomRight Notification
        setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationBottomRight), 0);

        // Handle Center Notification
        if (DELogin.isTimelineEnabled(activity)) {
            setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationCenter), menuUpdates.getTimelineCount());
        } else {
            setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationCenter), menuUpdates.getDiaryCount());
        }

        // The extras marker shows when there are unread documents, or when the report card setting
        // is "MAIN_LEFT" and its count is positive. For example, 0 unread documents with
        // "MAIN_LEFT" and 2 report cards shows it, while the same counts with any other setting
        // hide it.
        if (menuUpdates.getUnreadDocuments() > 0 || ((menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT")) && (menuUpdates.getReportCardCount() > 0))) {
            activity.findViewById(R.id.notificationExtras).setVisibility(VISIBLE);
        } else {
            activity.findViewById(R.id.notificationExtras).setVisibility(GONE);
        }

        activity.findViewById(R.id.highlight_documents).setVisibility(menuUpdates.getUnreadDocuments() > 0 ? VISIBLE : GONE);

        // When the setting is not "MAIN_LEFT", the report-card highlight is not touched here and
        // keeps its previous visibility.
        if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT")) {
            activity.findViewById(R.id.highlight_report_card).setVisibility(menuUpdates.getReportCardCount() > 0 ? VISIBLE : GONE);
        }

        // With arriving enabled, the classroom count drives highlight_classroom and the
        // bottom-left badge gets 0. Otherwise the count goes to that badge and highlight_classroom
        // is left unchanged. The subtitle is hidden in both branches.
        if (DELogin.isArrivingEnabled(activity)) {
            activity.findViewById(R.id.highlight_classroom).setVisibility(menuUpdates.getClassRoomCount() > 0 ? VISIBLE : GONE);
            activity.findViewById(R.id.subTitleBottomLeft).setVisibility(GONE);
            setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationBottomLeft), 0);
        } else {
            activity.findViewById(R.id.subTitleBottomLeft).setVisibility(GONE);
            setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationBottomLeft), menuUpdates.getClassRoomCount());
        }
    }

    /**
     * Maps the view id of a tapped tile to the screen to open. Extras use plain string keys, so
     * renaming a key here changes what the receiving screen gets under it.
     */
    @Override
    public Intent handleMainMenuClick(final Activity activity, int id, DEMenuUpdates menuUpdates) {
        Intent intent;
        // Any id not listed falls to default and gets a DEMainMenu intent. The meal tile asks
        // DEWhiteLabelFactory.getWhiteLabel() for its intent rather than this object, so its
        // filtered timeline comes from whichever label the factory returns.
        switch (id) {

            // Top Left Action = NOTIFICATIONS
            case R.id.menuTopLeft:
                intent = new Intent(activity, DENotificationContactListView.class);
                intent.putExtra("isStudentLogin", menuUpdates.isStudentLogin());
                intent.putExtra("enable.send", menuUpdates.isEnableSendNotification());
                intent.putExtra("enable.send.audio", menuUpdates.isEnableSendAudio());
                intent.putExtra("notification.send.student", menuUpdates.isEnableNotificationSendStudent());
                break;

            // Top Right Action = CALENDAR
            case R.id.menuTopRight:
                intent = new Intent(activity, DECalendarViewNew.class);
                break;

            // Main Center Action = TIMELINE / DIARY
            case R.id.menuCenter:
                // This is the same flag that chose the center title. Only the timeline screen gets
                // the publish permission extra, and the diary screen gets no extras.
                if (DELogin.isTimelineEnabled(activity)) {
                    intent = new Intent(activity, DETimelineView.class);
                    intent.putExtra("enable.publish", menuUpdates.isEnablePublishTimeline());
                } else {
                    intent = new Intent(activity, DEDiaryViewList.class);
                }
                break;

            // Bottom Left Action = MEAL
            case R.id.menuBottomLeft:
                // Start with the Meal Filter Selected
                intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(activity, menuUpdates, DEPost.POST_TYPE_MEAL);
                break;

            // Bottom Right Action = HEALTH
            case R.id.menuBottomRight:
                intent = new Intent(activity, DEHealthMenuView.class);
                intent.putExtra("enable.checkin", menuUpdates.isCheckinEnabled());
                intent.putExtra("enable.maintain", menuUpdates.isEnableMaintainMedicines());
                intent.putExtra("guidelines.enable", menuUpdates.isEnableMedicineGuidelines());
                intent.putExtra("guidelines.title", menuUpdates.getMedicineguidelinesTitle());
                intent.putExtra("guidelines.mediaUrl", menuUpdates.getMedicineGuidelinesUrl());
                intent.putExtra("guidelines.fileName", menuUpdates.getMedicineGuidelinesFileName());
                break;

            // Default Action = Main Menu
            default:
                intent = new Intent(activity, DEMainMenu.class);
                break;

        }

        // Every case, including default, assigns intent before break, so it is always set by the
        // time it is returned here.
        return intent;
    }

    // White labels
    @Override
    public String getDefaultSchoolName() {
        // A fixed literal that depends on neither login nor preferences.
        return "Agenda Exemplo";
    }
}
