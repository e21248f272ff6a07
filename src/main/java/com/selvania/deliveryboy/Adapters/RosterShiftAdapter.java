/*
 * Shows a roster with two shifts a day by pairing consecutive list entries into one row: entry 2i
 * is the morning shift and entry 2i+1 the evening shift of row i. The caller must therefore order
 * the list as morning, evening for each day. The row's date and today highlight come from the
 * morning entry, checked against the today date on entry 0. Each half is filled by the same rules
 * as the single-shift roster. Rows are recycled through a ViewHolder in the view tag, and every
 * branch resets text, colour and label visibility.
 */
package com.selvania.deliveryboy.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.RosterModel;

import java.util.ArrayList;

public class RosterShiftAdapter extends BaseAdapter {
    ArrayList<RosterModel> rosterList;

    public RosterShiftAdapter(ArrayList<RosterModel> rosterList) {
        this.rosterList = rosterList;
    }


    @Override
    public int getCount() {
        // Integer division means 7 entries give 3 rows, and the seventh entry is never shown.
        return rosterList.size() / 2;
    }

    @Override
    public Object getItem(int i) {
        // No item object is exposed; getView reads the two entries for a row by index.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_breakshift, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Row i reads two entries, so row 2 uses entries 4 and 5.
        RosterModel morningRoster = rosterList.get(2 * i);
        RosterModel eveningRoster = rosterList.get(2 * i + 1);
        // Only the morning entry's date is shown and compared; the evening entry's date is not
        // read.
        viewHolder.date.setText(morningRoster.getDate());

        // As in the single-shift list, a null today date on the first entry leaves every row
        // unhighlighted.
        if (rosterList.get(0).getTodayDate() != null && rosterList.get(0).getTodayDate().equalsIgnoreCase(morningRoster.getDate())) {
            viewHolder.date.setBackgroundResource(R.color.greenColor);
        } else {
            viewHolder.date.setBackgroundResource(R.color.colorBorder);
        }

        // A non-null morning in-time shows the time range and the morning shift label; otherwise
        // the status text is shown.
        if (morningRoster.getInTime() != null) {
            viewHolder.morningTime.setText(morningRoster.getInTime() + "-" + morningRoster.getOutTime());
            viewHolder.morningShift.setVisibility(View.VISIBLE);
            viewHolder.morningTime.setTextColor(parent.getResources().getColor(R.color.buttonTextColor));

        } else {
            // The status must be non-null here. Underscores become spaces and the text is
            // upper-cased, so "leave_with_approval" shows as "LEAVE WITH APPROVAL".
            viewHolder.morningTime.setText(morningRoster.getStatus().replace('_', ' ').toUpperCase());
            // Every status hides the shift label; these two also turn the text green.
            if (morningRoster.getStatus().equalsIgnoreCase("leave_with_approval")) {
                viewHolder.morningShift.setVisibility(View.GONE);
                viewHolder.morningTime.setTextColor(parent.getResources().getColor(R.color.greenColor));
            } else if (morningRoster.getStatus().equalsIgnoreCase("weekly_off")) {
                viewHolder.morningTime.setTextColor(parent.getResources().getColor(R.color.greenColor));
                viewHolder.morningShift.setVisibility(View.GONE);
            } else {
                viewHolder.morningTime.setTextColor(parent.getResources().getColor(R.color.textColorPrimary));
                viewHolder.morningShift.setVisibility(View.GONE);
            }
        }

        // The evening half writes only its own views, so one half can show a shift while the other
        // shows a status.
        if (eveningRoster.getInTime() != null) {
            viewHolder.eveningTime.setText(eveningRoster.getInTime() + "-" + eveningRoster.getOutTime());
            viewHolder.eveningShift.setVisibility(View.VISIBLE);
            viewHolder.eveningTime.setTextColor(parent.getResources().getColor(R.color.buttonTextColor));

        } else {
            viewHolder.eveningTime.setText(eveningRoster.getStatus().replace('_', ' ').toUpperCase());
            if (eveningRoster.getStatus().equalsIgnoreCase("leave_with_approval")) {
                viewHolder.eveningShift.setVisibility(View.GONE);
                viewHolder.eveningTime.setTextColor(parent.getResources().getColor(R.color.greenColor));
            } else if (eveningRoster.getStatus().equalsIgnoreCase("weekly_off")) {
                viewHolder.eveningTime.setTextColor(parent.getResources().getColor(R.color.greenColor));
                viewHolder.eveningShift.setVisibility(View.GONE);
            } else {
                viewHolder.eveningTime.setTextColor(parent.getResources().getColor(R.color.textColorPrimary));
                viewHolder.eveningShift.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Caches the date view and the time and shift-label views for both halves of the row.
     */
    class ViewHolder {
        TextView date;
        TextView morningTime, eveningTime, morningShift, eveningShift;

        public ViewHolder(View view) {
            date = view.findViewById(R.id.date);
            morningTime = view.findViewById(R.id.morningTime);
            eveningTime = view.findViewById(R.id.eveningTime);
            morningShift = view.findViewById(R.id.morningShift);
            eveningShift = view.findViewById(R.id.eveningShift);

        }

    }


}
