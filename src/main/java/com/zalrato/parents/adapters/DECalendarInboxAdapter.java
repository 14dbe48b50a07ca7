/*
 * Lists event confirmations, each with an accept toggle and a decline toggle, and forwards user
 * choices to a listener. Both toggles are off while a confirmation is new. Accept is on when it is
 * confirmed, and decline is on otherwise. Toggles are disabled for events dated before today. The
 * adapter itself handles the clicks and finds the row from the position stored in each button's
 * tag.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DECalendarEvent;
import com.zalrato.parents.models.DECalendarEventConfirmation;

import java.util.ArrayList;

public class DECalendarInboxAdapter extends ArrayAdapter<DECalendarEventConfirmation> implements View.OnClickListener {

    /**
     * Receives the confirmation a user chose to accept or decline. Both methods are called from
     * onClick only.
     */
    public interface DECalendarInboxAdapterListener {
        void onAcceptEvent(DECalendarEventConfirmation eventConfirmation);
        void onDeclineEvent(DECalendarEventConfirmation eventConfirmation);
    }
    private DECalendarInboxAdapterListener callback;

    public DECalendarInboxAdapter(DECalendarInboxAdapterListener listener, Context context) {
        // Starts empty; rows come from ArrayAdapter's add methods.
        super(context, R.layout.row_calendar_event, new ArrayList<>());
        this.callback = listener;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        DECalendarEventConfirmation ec;
        DECalendarEvent e;
        v = convertView;
        if (v == null) {
            Context context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_calendar_event, parent, false);
        }
        ec = getItem(position);
        e = ec.getEvent();
        TextView tvDay = v.findViewById(R.id.textViewEventDay);
        tvDay.setText(e.getDate().getDateFormatShort());
        TextView tvStart = v.findViewById(R.id.textViewEventTimeStart);
        tvStart.setText(e.getStartTime().getStringFormat());
        TextView tvFinish = v.findViewById(R.id.textViewEventTimeFinish);
        tvFinish.setText(e.getFinishTime().getStringFormat());
        TextView name = v.findViewById(R.id.textViewStudentName);
        name.setText(ec.getConfirmation().getName());
        TextView eventName = v.findViewById(R.id.textViewEventName);
        eventName.setText(e.getName());
        ToggleButton accept = v.findViewById(R.id.toggleButtonAccept);
        boolean check = false;
        // New means both toggles are off. Otherwise exactly one of the two is checked, depending
        // on isConfirmed.
        if (!getItem(position).getConfirmation().isNew()) {
            if (getItem(position).getConfirmation().isConfirmed()) {
                check = true;
            }
        }
        accept.setChecked(check);
        accept.setOnClickListener(this);
        // The position tag is written on every bind because recycled rows would otherwise carry an
        // old position.
        accept.setTag(position);
        ToggleButton decline = v.findViewById(R.id.toggleButtonDecline);
        check = false;
        if (!getItem(position).getConfirmation().isNew()) {
            if (!getItem(position).getConfirmation().isConfirmed()) {
                check = true;
            }
        }
        decline.setChecked(check);
        decline.setOnClickListener(this);
        decline.setTag(position);

        // Depends on both DEDate strings parsing as integers whose numeric order matches date
        // order. A non-numeric string throws NumberFormatException.
        String eventDate = getItem(position).getEvent().getDate().toString();
        String today = new DEDate().toString();
        Integer eventDateNumber = Integer.valueOf(eventDate);
        Integer todayNumber = Integer.valueOf(today);
        if (eventDateNumber < todayNumber) {
            accept.setEnabled(false);
            decline.setEnabled(false);
        } else {
            accept.setEnabled(true);
            decline.setEnabled(true);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        ToggleButton b;
        int p;
        // A tap that would turn a toggle off is undone, so the user cannot clear a choice. A tap
        // that turns one on calls the listener. The other toggle is not changed here; it updates
        // only when the list rebinds.
        if (v instanceof ToggleButton) {
            b = (ToggleButton) v;
            if (!b.isChecked()) {
                b.setChecked(true);
            } else {
                p = (Integer) v.getTag();
                // Any toggle other than accept is treated as decline.
                if (v.getId() == R.id.toggleButtonAccept) {
                    if (null != callback) {
                        this.callback.onAcceptEvent(getItem(p));
                    }
                } else {
                    if (null != callback) {
                        this.callback.onDeclineEvent(getItem(p));
                    }
                }
            }
        }

    }
}
