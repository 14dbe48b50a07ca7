/*
 * Fills and reacts to the five main-menu tiles and the shortcut menu, reading flags from
 * DEMenuUpdates and from the stored login. The report-card setting is checked in several methods:
 * "MAIN_BUTTON" puts the report card on the bottom-right tile and its count on that badge, while
 * "MAIN_LEFT" puts it in the shortcut menu with its highlight. The center tile follows
 * DELogin.isTimelineEnabled in its title, its badge and its click, so all three stay in step.
 * handleMainMenuClick returns the Intent to open, and the caller starts it.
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
import com.zalrato.parents.views.DECalendarViewNew;
import com.zalrato.parents.views.DEDiaryViewList;
import com.zalrato.parents.views.DEEmbedUI5;
import com.zalrato.parents.views.DEHealthMenuView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DENotificationContactListView;
import com.zalrato.parents.views.DETimelineView;

/**
 * The default main menu: messages top left, calendar top right, timeline or diary in the center,
 * documents bottom left, and the report card (when it is the main button) or health bottom right.
 */
public class DEWhiteLabelDefault extends DEWhiteLabelBase implements DEWhiteLabelInterface {

    public DEWhiteLabelDefault() {
        super();
    }

    @Override
    public double getMainMenuCenterImageSizePercentage(Activity activity) {
        // The center image is sized at 0.4; the three other corners reuse the top-left value of
        // 0.2.
        return 0.4;
    }

    @Override
    public double getMainMenuTopLeftImageSizePercentage(Activity activity) {
        return 0.2;
    }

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

    /**
     * The center image is left as the layout draws it, so a white label can set its own.
     */
    @Override
    public void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates) {
        ((DETextView) activity.findViewById(R.id.titleCenter)).setText(DELogin.isTimelineEnabled(activity) ? R.string.timeline_title : R.string.menu_diary);
        ((DETextView) activity.findViewById(R.id.titleTopLeft)).setText(R.string.menu_notification);

        ((DETextView) activity.findViewById(R.id.titleBottomLeft)).setText(R.string.menu_documents);
        ((ImageView) activity.findViewById(R.id.imageBottomLeft)).setImageResource(R.drawable.ic_main_documents);

        // Any setting other than "MAIN_BUTTON" gives the bottom-right tile to health, and the
        // click handler below follows the same rule.
        if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_BUTTON")) {
            ((DETextView) activity.findViewById(R.id.titleBottomRight)).setText(R.string.menu_report_card);
            ((ImageView) activity.findViewById(R.id.imageBottomRight)).setImageResource(R.drawable.ic_main_report_card);
        } else {
            ((DETextView) activity.findViewById(R.id.titleBottomRight)).setText(R.string.title_health);
            ((ImageView) activity.findViewById(R.id.imageBottomRight)).setImageResource(R.drawable.ic_main_health);
        }
    }

    /**
     * Every shortcut is set both ways, VISIBLE or GONE, so no stale visibility is left.
     */
    @Override
    public void setupShortcutMenu(Activity activity, DEMenuUpdates menuUpdates) {

        // The three login flags are read once for the whole method.
        boolean isArrivingEnabled = DELogin.isArrivingEnabled(activity);
        boolean isFinancialMuralFeedEnabled = DELogin.isFinancialMuralFeedEnabled(activity);
        boolean isMultipleLogins = DELogin.isMultipleLogin(activity);

        // A student login hides the parent-only shortcuts whatever the flags say.
        if (menuUpdates.isStudentLogin()) {
            activity.findViewById(R.id.cars_shortcut_seprator).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_arriving).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_arriving_separator).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_reportcard).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_medicines).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_medicines_separator).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_financial).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_financial_separator).setVisibility(View.GONE);
            activity.findViewById(R.id.profile).setVisibility(View.GONE);
            activity.findViewById(R.id.line_shortcut_cars).setVisibility(View.GONE);
            activity.findViewById(R.id.cars_shortcut).setVisibility(View.GONE);
        } else {
            // The arriving flag also drives the cars shortcut, its line and its separator.
            activity.findViewById(R.id.cars_shortcut_seprator).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.cars_shortcut).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.line_shortcut_cars).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_arriving).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_arriving_separator).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_financial).setVisibility(isFinancialMuralFeedEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_financial_separator).setVisibility(isFinancialMuralFeedEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_medicines).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_medicines_separator).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.profile).setVisibility(View.VISIBLE);

            // The report card sits in the shortcut menu only with "MAIN_LEFT".
            if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT")) {
                activity.findViewById(R.id.shortcut_reportcard).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(R.id.shortcut_reportcard).setVisibility(View.GONE);
                activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(View.GONE);
            }
        }

        // The change-login entries and their title show only when several logins exist.
        if (isMultipleLogins) {
            // The four change-login entries and their title are switched together.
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

        // These shortcuts show for every login, student or not.
        activity.findViewById(R.id.shortcut_test_results).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.shortcut_test_results_separator).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.shortcut_test_contents).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.shortcut_test_contents_separator).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.shortcut_class).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.shortcut_class_separator).setVisibility(View.VISIBLE);

        // Access control shows for every login, student or not, when menuUpdates enables it.
        activity.findViewById(R.id.shortcut_access).setVisibility(menuUpdates.isAccessControlEnabled() ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.shortcut_access_separator).setVisibility(menuUpdates.isAccessControlEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates) {
        // Each badge goes through setNotificationUpdate, so a count of 12 reads "+9" and 0 hides
        // the badge.
        setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationTopLeft), menuUpdates.getNotificationCount());
        setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationTopRight), menuUpdates.getCalendarCount());
        setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationBottomLeft), menuUpdates.getUnreadDocuments());

        // The bottom-right badge counts the report card only when it is the main button.
        if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_BUTTON")) {
            setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationBottomRight), menuUpdates.getReportCardCount());
        } else {
            setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationBottomRight), 0);
        }

        // The center badge counts whatever the center tile opens, timeline or diary.
        if (DELogin.isTimelineEnabled(activity)) {
            setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationCenter), menuUpdates.getTimelineCount());
        } else {
            setNotificationUpdate((DETextView) activity.findViewById(R.id.notificationCenter), menuUpdates.getDiaryCount());
        }

        // The extras marker shows when documents are unread, or when the report card sits in the
        // shortcut menu with something new.
        if (menuUpdates.getUnreadDocuments() > 0 || (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT") && menuUpdates.getReportCardCount() > 0)) {
            activity.findViewById(R.id.notificationExtras).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.notificationExtras).setVisibility(View.GONE);
        }

        // The subtitle under the documents tile tells how many documents are unread.
        TextView documentCount = (TextView) activity.findViewById(R.id.subTitleBottomLeft);
        // With 3 unread documents the subtitle is menu_documents_unread formatted with 3; with
        // none it is empty.
        documentCount.setText(menuUpdates.getUnreadDocuments() > 0 ? activity.getString(R.string.menu_documents_unread, menuUpdates.getUnreadDocuments()) : "");

        activity.findViewById(R.id.highlight_documents).setVisibility(menuUpdates.getUnreadDocuments() > 0 ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.highlight_classroom).setVisibility(menuUpdates.getClassRoomCount() > 0 ? View.VISIBLE : View.GONE);
        // The report-card highlight follows the same "MAIN_LEFT" rule as the shortcut, so it
        // appears only where that shortcut is shown.
        activity.findViewById(R.id.highlight_report_card).setVisibility(menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT") && menuUpdates.getReportCardCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps a main-menu tile id to the screen it opens; unknown ids fall back to the main menu
     * itself.
     */
    @Override
    public Intent handleMainMenuClick(Activity activity, int id, DEMenuUpdates menuUpdates) {
        Intent intent;
        switch (id) {
            case R.id.menuTopLeft:
                intent = new Intent(activity, DENotificationContactListView.class);
                // The notification screen receives the student-login flag and the three send
                // permissions as extras.
                intent.putExtra("isStudentLogin", menuUpdates.isStudentLogin());
                intent.putExtra("enable.send", menuUpdates.isEnableSendNotification());
                intent.putExtra("enable.send.audio", menuUpdates.isEnableSendAudio());
                intent.putExtra("notification.send.student", menuUpdates.isEnableNotificationSendStudent());
                break;

            case R.id.menuTopRight:
                intent = new Intent(activity, DECalendarViewNew.class);
                break;

            case R.id.menuCenter:
                if (DELogin.isTimelineEnabled(activity)) {
                    intent = new Intent(activity, DETimelineView.class);
                    intent.putExtra("enable.publish", menuUpdates.isEnablePublishTimeline());
                } else {
                    intent = new Intent(activity, DEDiaryViewList.class);
                }
                break;

            case R.id.menuBottomLeft:
                intent = getDocumentsIntent(activity);
                break;

            case R.id.menuBottomRight:
                // The same "MAIN_BUTTON" test as setupMainMenu, so the tile opens what its title
                // says: the embedded report card or the health menu with its medicine and
                // guideline extras.
                if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_BUTTON")) {
                    intent = new Intent(activity, DEEmbedUI5.class);
                    intent.putExtra("initialView", "reportCard");
                } else {
                    intent = new Intent(activity, DEHealthMenuView.class);
                    intent.putExtra("enable.checkin", menuUpdates.isCheckinEnabled());
                    intent.putExtra("enable.maintain", menuUpdates.isEnableMaintainMedicines());
                    intent.putExtra("guidelines.enable", menuUpdates.isEnableMedicineGuidelines());
                    intent.putExtra("guidelines.title", menuUpdates.getMedicineguidelinesTitle());
                    intent.putExtra("guidelines.mediaUrl", menuUpdates.getMedicineGuidelinesUrl());
                    intent.putExtra("guidelines.fileName", menuUpdates.getMedicineGuidelinesFileName());
                }
                break;

            default:
                // Any id not listed above returns an Intent for the main menu itself.
                intent = new Intent(activity, DEMainMenu.class);
                break;
        }

        return intent;
    }

    @Override
    public String getDefaultSchoolName() {
        return "Agenda Escolar";
    }
}
