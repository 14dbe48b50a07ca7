/*
 * Feeds a ListView from the calendar holder's flat list, which mixes week headers, day rows, month
 * headers, loading blocks and no-result rows, and picks a layout from each entry's runtime class.
 * Day rows are rebuilt on every bind. The events container is emptied, then one child view is
 * inflated per event, and under each event one row per destination with accept and decline
 * toggles. A tap marks the destination pending and starts a DECalendarConfirmer, and when the
 * service finishes the adapter calls notifyDataSetChanged so every row rebinds from the model.
 * Binding a day also starts a read confirmation for each event still flagged new.
 */
package com.zalrato.parents.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.views.DECustomToggleButton;
import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DECalendarConfirmRead;
import com.zalrato.parents.controlers.DECalendarConfirmer;
import com.zalrato.parents.models.DECalendarDay;
import com.zalrato.parents.models.DECalendarDestination;
import com.zalrato.parents.models.DECalendarEvent2;
import com.zalrato.parents.models.DECalendarHolder;
import com.zalrato.parents.models.DECalendarMonth;
import com.zalrato.parents.models.DECalendarWeek;
import com.zalrato.parents.models.DELoadingBlock;
import com.zalrato.parents.models.DENoSearchResult;
import com.zalrato.parents.views.DEAttachmentDownloadAndView;

import java.util.Locale;

public class DECalendarEventsAdapterNew extends BaseAdapter {

    /**
     * Source of every row. getCount and getItem dereference it without a null check, so it must be
     * set before the adapter is attached to a list.
     */
    private DECalendarHolder calendarHolder;

    public DECalendarHolder getCalendarHolder() {
        return calendarHolder;
    }

    /**
     * Replacing the holder does not notify the list; the caller has to call notifyDataSetChanged
     * afterwards.
     */
    public void setCalendarHolder(DECalendarHolder calendarHolder) {
        this.calendarHolder = calendarHolder;
    }

    public DECalendarEventsAdapterNew() {
    }

    @Override
    public int getCount() {
        return calendarHolder.getCalendarList().size();
    }

    @Override
    public Object getItem(int position) {
        return calendarHolder.getCalendarList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move whenever entries are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires this count to be larger than every value getItemViewType returns; the
        // five known item classes use 0 through 4.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        Object item;

        item = getItem(position);
        // Kept for an item of any class not tested below.
        int viewType = 55;

        if (item instanceof DECalendarWeek) {
            viewType = 0;
        } else if (item instanceof DECalendarDay) {
            viewType = 1;
        } else if (item instanceof DECalendarMonth) {
            viewType = 2;
        } else if (item instanceof DELoadingBlock) {
            viewType = 3;
        } else if (item instanceof DENoSearchResult) {
            viewType = 4;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int resId = 0;
        View v = null;
        Object item;
        Context context = parent.getContext();
        Resources resources = context.getResources();
        Locale locale = resources.getConfiguration().locale;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        item = getItem(position);

        // ListView only hands back a recycled view of the same view type, which is why this layout
        // choice must stay in step with getItemViewType.
        if (convertView == null) {
            if (item instanceof DECalendarWeek) {
                resId = R.layout.row_calendar_week;
                convertView = inflater.inflate(resId, parent, false);
            } else if (item instanceof DECalendarDay) {
                resId = R.layout.row_calendar_day_new;
                convertView = inflater.inflate(resId, parent, false);
            } else if (item instanceof DECalendarMonth) {
                resId = R.layout.row_calendar_month;
                convertView = inflater.inflate(resId, parent, false);
            } else if (item instanceof DELoadingBlock) {
                resId = R.layout.row_loading_posts;
                convertView = inflater.inflate(resId, parent, false);
            } else if (item instanceof DENoSearchResult) {
                resId = R.layout.row_no_search_result;
                convertView = inflater.inflate(resId, parent, false);
            }
        }

        // Loading blocks and no-result rows need no data, so their layouts are shown exactly as
        // inflated.
        v = convertView;
        if (v != null) {
            if (item instanceof DECalendarWeek) {
                DECalendarWeek cw = (DECalendarWeek) item;
                DETextView tvWeek = v.findViewById(R.id.calendar_week);

                tvWeek.setText(cw.getFormatedText(locale));
            } else if (item instanceof DECalendarDay) {
                DECalendarDay cd = (DECalendarDay) item;
                // Day rows take the inflater and context because their event children are inflated
                // again on each bind.
                fillCalendarDay(context, locale, inflater, v, cd);
            } else if (item instanceof DECalendarMonth) {
                DECalendarMonth cm = (DECalendarMonth) item;
                fillCalendarMonth(locale, cm, v);
            }
        }
        return v;
    }

    private void fillCalendarMonth(Locale locale, DECalendarMonth cm, View v) {
        DETextView tvMonth = v.findViewById(R.id.calendar_month);
        ImageView ivMonth = v.findViewById(R.id.calendar_month_image);

        tvMonth.setText(cm.getMonthName(locale));
        ivMonth.setImageResource(cm.getMonthResourceId());
    }

    /**
     * Removes children from the last index down to zero so earlier indexes never shift. A null
     * group is ignored.
     */
    private void clearViewChildren(ViewGroup v) {
        if (null != v) {
            for (int i = v.getChildCount() - 1; i >= 0; i--) {
                v.removeViewAt(i);
            }
        }
    }

    /**
     * Sets the destination to a pending status before the call, so any rebind that happens while
     * the call runs shows the progress bar instead of the buttons. The row's context is cast to
     * Activity, so the list must have been inflated with an Activity context.
     */
    private void confirmEvent(final DECalendarDestination d, final View view, boolean confirmed) {
        DECustomToggleButton declineButton = view.findViewById(R.id.decline_button);
        DECustomToggleButton acceptButton = view.findViewById(R.id.accept_button);
        ProgressBar progressBar = view.findViewById(R.id.confirm_progress);

        if (confirmed) {
            d.setConfirmStatus(DECalendarDestination.ConfirmStatus.PENDING_CONFIRM);
        } else {
            d.setConfirmStatus(DECalendarDestination.ConfirmStatus.PENDING_DECLINE);
        }
        DECalendarConfirmer confirmer = new DECalendarConfirmer(new DEServiceCaller
                .ServiceCallback() {
            @Override
            public void onServiceStart(DEServiceCaller serviceCaller) {
            }

            @Override
            public void onServiceCancel(DEServiceCaller serviceCaller) {
            }

            @Override
            public void onServiceFinish(DEServiceCaller serviceCaller) {
                // Rebinds every row so each destination row is redrawn from its current status.
                DECalendarEventsAdapterNew.this.notifyDataSetChanged();
            }
        }, (Activity) view.getContext(), d);
        confirmer.doExecute();
        // Switches this row to the progress state right away, because the full rebind only happens
        // once the service finishes.
        progressBar.setVisibility(View.VISIBLE);
        acceptButton.setVisibility(View.GONE);
        declineButton.setVisibility(View.GONE);
    }

    /**
     * Appends one row per destination to the given group and never clears it first. The caller
     * passes a freshly inflated, empty container.
     */
    private void fillEventConfirmation(LayoutInflater inflater, ViewGroup ll, final DECalendarEvent2 event) {
        for (final DECalendarDestination d : event.getDestinations()) {
            final ImageView ivStudentAvatar;
            DECustomToggleButton declineButton;
            ImageView ivConfirmStatus;
            DETextView tvStudentName;
            DECustomToggleButton acceptButton;
            ProgressBar progressBar;

            final View v = inflater.inflate(R.layout.row_calendar_event_accept, ll, false);
            v.setTag(d);
            progressBar = v.findViewById(R.id.confirm_progress);

            ivStudentAvatar = v.findViewById(R.id.destination_avatar);
            d.putInView(ivStudentAvatar);

            ivConfirmStatus = v.findViewById(R.id.confirm_status);
            // Shows a tick for CONFIRMED and a cross for DECLINED. NEW and both pending states
            // hide the icon.
            if (d.getConfirmStatus() == DECalendarDestination.ConfirmStatus.CONFIRMED) {
                ivConfirmStatus.setVisibility(View.VISIBLE);
                ivConfirmStatus.setImageResource(R.drawable.ic_done);
            } else if (d.getConfirmStatus() == DECalendarDestination.ConfirmStatus.DECLINED) {
                ivConfirmStatus.setVisibility(View.VISIBLE);
                ivConfirmStatus.setImageResource(R.drawable.ic_not_done);
            } else {
                ivConfirmStatus.setVisibility(View.GONE);
            }

            tvStudentName = v.findViewById(R.id.destination_name);
            tvStudentName.setText(d.getName());

            declineButton = v.findViewById(R.id.decline_button);
            acceptButton = v.findViewById(R.id.accept_button);

            acceptButton.setTag(d);
            declineButton.setTag(d);

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listeners capture the destination and its row view directly rather than
                    // reading them back from the tags.
                    confirmEvent(d, v, true);
                }
            });
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmEvent(d, v, false);
                }
            });
            LinearLayout frame = v.findViewById(R.id.confirm_frame);
            // The frame follows the event-level flag, while the button states below follow the
            // destination-level flag. When the destination flag is false, the toggles keep
            // whatever state the layout gives them.
            if (event.isConfirmationOpened()) {
                frame.setVisibility(View.VISIBLE);
            } else {
                frame.setVisibility(View.GONE);
            }
            if (d.isConfirmationOpened()) {
                // For example, right after an accept tap the status is PENDING_CONFIRM, so only
                // the progress bar shows until the finish callback triggers a rebind.
                switch (d.getConfirmStatus()) {
                    case NEW:
                        acceptButton.setChecked(false);
                        declineButton.setChecked(false);
                        acceptButton.setVisibility(View.VISIBLE);
                        declineButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    case PENDING_CONFIRM:
                    case PENDING_DECLINE:
                        acceptButton.setVisibility(View.GONE);
                        declineButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case CONFIRMED:
                        acceptButton.setChecked(true);
                        declineButton.setChecked(false);
                        acceptButton.setVisibility(View.VISIBLE);
                        declineButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    case DECLINED:
                        acceptButton.setChecked(false);
                        declineButton.setChecked(true);
                        acceptButton.setVisibility(View.VISIBLE);
                        declineButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
            ll.addView(v);
        }
    }

    /**
     * The row view may be recycled from another day, so the events container is cleared before
     * children are added. Otherwise the previous day's events would remain.
     */
    private void fillCalendarDay(final Context context, Locale locale, LayoutInflater inflater, View v, final
    DECalendarDay cd) {
        DETextView tvMonth = v.findViewById(R.id.day_month);
        DETextView tvDayNumber = v.findViewById(R.id.day_number);
        DETextView tvDay = v.findViewById(R.id.day_text);

        tvMonth.setText(cd.getShortMonth(locale));
        tvDayNumber.setText(cd.getDayNum(locale));
        tvDay.setText(cd.getShortDay(locale));

        LinearLayout ll = v.findViewById(R.id.day_events);
        clearViewChildren(ll);

        for (final DECalendarEvent2 event : cd.getEvents()) {
            DETextView tvAnswerTill;
            DETextView tvHour;
            DETextView tvEventLocation;
            DETextView tvEventDescription;
            ImageView ivAttachment;
            View ivNewEvent;

            final View childView;

            childView = inflater.inflate(R.layout.row_calendar_event_new,
                    ll, false);

            childView.setTag(event);

            RelativeLayout btnGoogleMeet = childView.findViewById(R.id.google_meet_button);
            btnGoogleMeet.setTag(event);
            // Shown only when the calendar status equals "READY" and the conference link is
            // non-empty. Both getters are dereferenced here, so neither may return null.
            btnGoogleMeet.setVisibility(event.getGoogleCalendarStatus().equals("READY") && !event.getConferenceLink().isEmpty() ? View.VISIBLE : View.GONE);

            btnGoogleMeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the event from the button's tag and opens its link with an ACTION_VIEW
                    // intent.
                    DECalendarEvent2 e = (DECalendarEvent2) v.getTag();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(e.getConferenceLink()));
                    ((Activity) context).startActivity(browserIntent);
                }
            });


            ivAttachment = childView.findViewById(R.id.calendar_attachment);
            ProgressBar progressBar = childView.findViewById(R.id.attachment_progress);

            ivNewEvent = childView.findViewById(R.id.new_event_flag);
            // The marker shows both for unread events and for events still waiting on the user's
            // answer.
            if (event.isNew() || event.userShouldAnswer()) {
                ivNewEvent.setVisibility(View.VISIBLE);
            } else {
                ivNewEvent.setVisibility(View.GONE);
            }
            // This runs on every bind in which the event still reports new, not just the first
            // time it is shown.
            if (event.isNew()) {
                DECalendarConfirmRead confirmer = new DECalendarConfirmRead((Activity) context,
                        event);
                confirmer.doExecute();
            }

            event.iconToView((ImageView) childView.findViewById(R.id.event_type_icon));
            DETextView tvName = childView.findViewById(R.id.event_name);
            tvName.setText(event.getName());
            tvAnswerTill = childView.findViewById(R.id.event_answer_till);
            // Needs both flags. The text comes out as the localized label, a colon and space, then
            // the due date formatted for the context's locale.
            if ((event.isConfirmationRequired()) && (event.isConfirmationOpened())) {
                tvAnswerTill.setVisibility(View.VISIBLE);
                String format = context.getResources().getString(R.string.answerTill);
                tvAnswerTill.setText(String.format("%s: %s", format, event.getConfirmDueDate().getDateFormatLocale
                        (context)));
            } else {
                tvAnswerTill.setVisibility(View.GONE);
            }
            ivAttachment.setVisibility(event.hasAttachment() ? View.VISIBLE : View.GONE);
            event.putInImageView(ivAttachment);
            ivAttachment.setTag(event);
            // Downloads and opens the attachment. The listener hides the icon and shows this row's
            // progress bar while the download runs, then swaps them back.
            ivAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DECalendarEvent2 event;

                    event = (DECalendarEvent2) v.getTag();
                    DEAttachmentDownloadAndView av = new DEAttachmentDownloadAndView((Activity)
                            context, event.getMimeType(), event.getMediaURL(), event
                            .getIdMedia(), "EventImage");
                    av.setListener(new DEAttachmentDownloadAndView.Listener() {

                        @Override
                        public void onStartDownload() {
                            ivAttachment.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFinishDownload() {
                            progressBar.setVisibility(View.GONE);
                            ivAttachment.setVisibility(View.VISIBLE);
                        }
                    });
                    av.doExecute();
                }
            });
            tvEventDescription = childView.findViewById(R.id.event_description);
            String s = event.getDescription();
            // A null value, an empty string or the literal text "null" all count as missing, and
            // the view is hidden.
            if (null == s || s.isEmpty() || s.equals("null")) {
                tvEventDescription.setVisibility(View.GONE);
            } else {
                tvEventDescription.setVisibility(View.VISIBLE);
                tvEventDescription.setText(s);
            }

            tvEventLocation = childView.findViewById(R.id.event_location);
            s = event.getLocation();
            if (null == s || s.isEmpty() || s.equals("null")) {
                tvEventLocation.setVisibility(View.GONE);
            } else {
                tvEventLocation.setVisibility(View.VISIBLE);
                tvEventLocation.setText(s);
            }

            tvHour = childView.findViewById(R.id.event_hour);
            // All-day events hide the time. Otherwise the text is the from-label, the start time,
            // the till-label and the finish time, joined by single spaces.
            if (event.isAllDay()) {
                tvHour.setVisibility(View.GONE);
            } else {
                tvHour.setVisibility(View.VISIBLE);
                String strTimeFrom = context.getString(R.string.time_from);
                String strTimeTill = context.getString(R.string.time_till);
                String strHour = String.format("%s %s %s %s", strTimeFrom, event.getStartTime()
                        .toString(), strTimeTill, event.getFinishTime().toString());
                tvHour.setText(strHour);
            }
            LinearLayout confirmList = childView.findViewById(R.id.confirm_list);
            fillEventConfirmation(inflater, confirmList, event);
            ll.addView(childView);
        }
    }

}
