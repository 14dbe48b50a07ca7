/*
 * Customizes the parents app home screen for one school brand on top of DEWhiteLabelDefault: it
 * relabels and re-icons main menu tiles, routes tile taps, fills tile badges and shows or hides
 * shortcut menu entries. Every method acts only on views looked up by id in the passed Activity,
 * using counts and settings from DEMenuUpdates and DELogin, so the current layout must contain
 * those ids. isFundamental picks the center tile icon from the subsidiary names. Cases this class
 * leaves unchanged are passed to the object returned by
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
import com.zalrato.parents.views.DEEmbedUI5;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEWhiteLabelMiguelCervantes extends DEWhiteLabelDefault {

    @Override
    public void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates) {
        super.setupMainMenu(activity, menuUpdates);

        ImageView iconCenter = (ImageView) activity.findViewById(R.id.imageCenter);
        // A subsidiary whose name contains "fundamental" in any letter case, e.g. "Ensino
        // Fundamental II", selects the fundamental diary icon. Otherwise, or on any read error,
        // the infantil icon is used.
        if (isFundamental(menuUpdates)) {
            iconCenter.setImageResource(R.drawable.ic_main_diary_fundamental);
        } else {
            iconCenter.setImageResource(R.drawable.ic_main_diary_infantil);
        }

        // The title and image changes below run after this default setup, so they replace whatever
        // it wrote into the same views.
        DEWhiteLabelFactory.getWhiteLabelDefault().setupMainMenu(activity, menuUpdates);

        // Top-left is titled as notifications, bottom-left as presence justification and
        // bottom-right as financial, matching the routing in handleMainMenuClick.
        DETextView btnTimeline = (DETextView) activity.findViewById(R.id.titleTopLeft);
        btnTimeline.setText(R.string.menu_notification);

        DETextView btnCalendar = (DETextView) activity.findViewById(R.id.titleBottomLeft);
        btnCalendar.setText(R.string.title_pesence_justification);

        DETextView btnSchedule = (DETextView) activity.findViewById(R.id.titleBottomRight);
        btnSchedule.setText(R.string.menu_finacial);

        ImageView imgPresence = (ImageView) activity.findViewById(R.id.imageBottomLeft);
        imgPresence.setImageResource(R.drawable.add_activity_2_dark);

        ImageView imgDocument = (ImageView) activity.findViewById(R.id.imageBottomRight);
        imgDocument.setImageResource(R.drawable.ic_main_financial);
    }

    /**
     * Maps the id of the tapped tile to the Intent that should be started.
     */
    @Override
    public Intent handleMainMenuClick(Activity activity, int pButtonClick, DEMenuUpdates menuUpdate) {
        Intent newIntent;

        switch (pButtonClick) {
            // Bottom-right opens the timeline filtered to finance posts. That timeline is built by
            // the white label the factory currently returns, not by this class directly.
            case R.id.menuBottomRight:
                // chama a tela de mural financeiro
                newIntent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(activity, menuUpdate, DEPost.POST_TYPE_FINANCE);
                break;
            // Bottom-left opens the embedded UI screen, and the "initialView" extra makes it start
            // on the presence justification view.
            case R.id.menuBottomLeft:
                newIntent = new Intent(activity, DEEmbedUI5.class);
                newIntent.putExtra("initialView", "presenceJustification");
                break;
            // Any other tile, including the top tiles and the center tile, uses the default white
            // label's routing.
            default:
                newIntent = DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuClick(activity, pButtonClick, menuUpdate);
        }

        return newIntent;
    }

    /**
     * Returns true as soon as one subsidiary name, lowercased, contains "fundamental". A null or
     * empty list, a subsidiary without a "name" string, or any other exception while reading
     * yields false, because the catch gives every failure the same answer as finding no match.
     */
    public boolean isFundamental(DEMenuUpdates menuUpdates) {
        try {
            JSONArray subsidiaryList = menuUpdates.getSubsidiaries();

            if (subsidiaryList != null & subsidiaryList.length() > 0) {
                for (int i = 0; i < subsidiaryList.length(); i++) {
                    JSONObject schoolObj = subsidiaryList.getJSONObject(i);
                    if (schoolObj.getString("name").toLowerCase().contains("fundamental")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Sets the badge counts and highlight markers on the main menu tiles from the latest menu
     * counters.
     */
    @Override
    public void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates) {
        DETextView btnTimeline = (DETextView) activity.findViewById(R.id.notificationTopLeft);
        setNotificationUpdate(btnTimeline, menuUpdates.getNotificationCount());

        DETextView btnCalendar = (DETextView) activity.findViewById(R.id.notificationTopRight);
        setNotificationUpdate(btnCalendar, menuUpdates.getCalendarCount());

        // The bottom-left tile is relabeled as presence justification and never shows a count.
        DETextView btnDocumentation = (DETextView) activity.findViewById(R.id.notificationBottomLeft);
        setNotificationUpdate(btnDocumentation, 0);

        // The bottom-right badge shows the report card count only when the setting is exactly
        // "MAIN_BUTTON". Any other value sets that badge to zero.
        if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_BUTTON")) {
            DETextView btnSchedule = (DETextView) activity.findViewById(R.id.notificationBottomRight);
            setNotificationUpdate(btnSchedule, menuUpdates.getReportCardCount());
        } else {
            DETextView btnSchedule = (DETextView) activity.findViewById(R.id.notificationBottomRight);
            setNotificationUpdate(btnSchedule, 0);
        }

        // The center badge shows the timeline count when the timeline is enabled for this login,
        // and the diary count otherwise.
        if (DELogin.isTimelineEnabled(activity)) {
            DETextView btnTimelineCenter = (DETextView) activity.findViewById(R.id.notificationCenter);
            setNotificationUpdate(btnTimelineCenter, menuUpdates.getTimelineCount());
        } else {
            DETextView btnTimelineCenter = (DETextView) activity.findViewById(R.id.notificationCenter);
            setNotificationUpdate(btnTimelineCenter, menuUpdates.getDiaryCount());
        }

        // Example: with 0 unread documents, setting "MAIN_LEFT" and 2 report cards, the extras
        // marker is visible. The same counts with "MAIN_BUTTON" hide it.
        if (menuUpdates.getUnreadDocuments() > 0 || (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT") && menuUpdates.getReportCardCount() > 0)) {
            activity.findViewById(R.id.notificationExtras).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.notificationExtras).setVisibility(View.GONE);
        }

        // The bottom-left subtitle is always cleared, so no document count appears under that
        // tile.
        TextView documentCount = (TextView) activity.findViewById(R.id.subTitleBottomLeft);
        documentCount.setText("");

        activity.findViewById(R.id.highlight_documents).setVisibility(menuUpdates.getUnreadDocuments() > 0 ? View.VISIBLE : View.GONE);

        // Under any setting other than "MAIN_LEFT", this highlight is not touched and keeps its
        // previous visibility.
        if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT")) {
            activity.findViewById(R.id.highlight_report_card).setVisibility(menuUpdates.getReportCardCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every view this method touches gets an explicit state on both branches, so calling it again
     * after a flag changes leaves no stale entries. The three login flags are read once, up front.
     */
    @Override
    public void setupShortcutMenu(Activity activity, DEMenuUpdates menuUpdates) {

        boolean isArrivingEnabled = DELogin.isArrivingEnabled(activity);
        boolean isFinancialMuralFeedEnabled = DELogin.isFinancialMuralFeedEnabled(activity);
        boolean isMultipleLogins = DELogin.isMultipleLogin(activity);

        // A student login hides every parent-only entry (arrivals, cars, report card, medicines,
        // financial, profile) regardless of the feature flags.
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
            activity.findViewById(R.id.cars_shortcut_seprator).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.cars_shortcut).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.line_shortcut_cars).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_financial).setVisibility(isFinancialMuralFeedEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_financial_separator).setVisibility(isFinancialMuralFeedEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_arriving).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_arriving_separator).setVisibility(isArrivingEnabled ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_medicines).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_medicines_separator).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.profile).setVisibility(View.VISIBLE);
            if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT")) {
                activity.findViewById(R.id.shortcut_reportcard).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(R.id.shortcut_reportcard).setVisibility(View.GONE);
                activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(View.GONE);
            }
        }

        // The four change-login rows and their title share the multiple-login flag, for student
        // and parent logins alike.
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

        // The class entry follows the arriving flag even for student logins, which hide the other
        // arrival entries.
        if (isArrivingEnabled) {
            activity.findViewById(R.id.shortcut_class).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_class_separator).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.shortcut_class).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_class_separator).setVisibility(View.GONE);
        }

        activity.findViewById(R.id.shortcut_access).setVisibility(menuUpdates.isAccessControlEnabled() ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.shortcut_access_separator).setVisibility(menuUpdates.isAccessControlEnabled() ? View.VISIBLE : View.GONE);
    }
}
