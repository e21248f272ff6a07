/*
 * Shows one row per roster day with its date and either the in-out shift time or the day's status
 * in words. The green background that marks today is chosen by comparing each row's date with the
 * today date held on the first list entry only. Rows are recycled through a ViewHolder kept in the
 * view's tag. Each branch sets the text, its colour and the visibility of the shift label, so a
 * reused row carries nothing over from its last day.
 */
package com.selvania.deliveryboy.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.RosterModel;

import java.util.ArrayList;

public class RosterAdapter extends BaseAdapter {
    ArrayList<RosterModel> rosterList;

    public RosterAdapter(ArrayList<RosterModel> rosterList) {
        this.rosterList = rosterList;
    }

    @Override
    public int getCount() {
        return rosterList.size();
    }

    @Override
    public Object getItem(int i) {
        return rosterList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row and holder are created only when no recycled view is passed in.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_fulltime, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        RosterModel rosterModel = rosterList.get(i);
        viewHolder.date.setText(rosterModel.getDate());

        // The today date comes from entry 0 for every row, so the caller has to set it there. The
        // match ignores case and must be against the row's date string as written.
        if (rosterList.get(0).getTodayDate() != null && rosterList.get(0).getTodayDate().equalsIgnoreCase(rosterModel.getDate())) {
            viewHolder.date.setBackgroundResource(R.color.greenColor);
        } else {
            viewHolder.date.setBackgroundResource(R.color.colorBorder);
        }

        // A non-null in-time means a shift is rostered. Only then is the shift label shown, in the
        // button text colour.
        if (rosterModel.getInTime() != null) {
            viewHolder.time.setText(rosterModel.getInTime() + "-" + rosterModel.getOutTime());
            viewHolder.shift.setVisibility(View.VISIBLE);
            viewHolder.time.setTextColor(parent.getResources().getColor(R.color.buttonTextColor));
            // The label text is looked up in AppController's language map under the key "Your
            // shift".
            viewHolder.shift.setText(AppController.getLanguageHashMap().get("Your shift"));

        } else {
            // With no in-time, the status has to be non-null. Underscores become spaces and the
            // text is upper-cased, so "weekly_off" shows as "WEEKLY OFF".
            viewHolder.time.setText(rosterModel.getStatus().replace('_', ' ').toUpperCase());
            // Every status hides the shift label; these two also turn the text green.
            if (rosterModel.getStatus().equalsIgnoreCase("leave_with_approval")) {
                viewHolder.shift.setVisibility(View.GONE);
                viewHolder.time.setTextColor(parent.getResources().getColor(R.color.greenColor));
            } else if (rosterModel.getStatus().equalsIgnoreCase("weekly_off")) {
                viewHolder.shift.setVisibility(View.GONE);
                viewHolder.time.setTextColor(parent.getResources().getColor(R.color.greenColor));
            } else {
                viewHolder.shift.setVisibility(View.GONE);
                viewHolder.time.setTextColor(parent.getResources().getColor(R.color.textColorPrimary));
            }
        }
        return view;
    }


    class ViewHolder {
        TextView date;
        TextView time, shift;

        public ViewHolder(View view) {
            date = view.findViewById(R.id.date);
            time = view.findViewById(R.id.time);
            shift = view.findViewById(R.id.shift);
        }
    }
}
