package com.selvania.deliveryboy.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.RosterModel;

import java.util.ArrayList;

/**
 * Shows two roster entries per row: the even index is the morning shift and the following odd
 * index is the evening shift of the same day.
 */
public class RosterShiftAdapter extends BaseAdapter {
    ArrayList<RosterModel> rosterList;

    public RosterShiftAdapter(ArrayList<RosterModel> rosterList) {
        this.rosterList = rosterList;
    }


    @Override
    public int getCount() {
        // Integer division drops a trailing unpaired entry, for example 7 entries give 3 rows and
        // the seventh is never shown.
        return rosterList.size() / 2;
    }

    @Override
    public Object getItem(int i) {
        // Rows do not map to a single model, so no item is returned.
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

        // Row i reads entries 2i and 2i+1, for example row 2 uses entries 4 and 5.
        RosterModel rosterModel = rosterList.get(2 * i);
        RosterModel rosterModel1 = rosterList.get(2 * i + 1);
        viewHolder.date.setText(rosterModel.getDate());

        // As in the single-shift list, a null today date on the first entry leaves every row
        // unhighlighted.
        if (rosterList.get(0).getTodayDate() != null && rosterList.get(0).getTodayDate().equalsIgnoreCase(rosterModel.getDate())) {
            viewHolder.date.setBackgroundResource(R.color.greenColor);
        } else {
            viewHolder.date.setBackgroundResource(R.color.colorBorder);
        }

        if (rosterModel.getInTime() != null) {
            viewHolder.morningTime.setText(rosterModel.getInTime() + "-" + rosterModel.getOutTime());
            viewHolder.morningShift.setVisibility(View.VISIBLE);
            viewHolder.morningTime.setTextColor(parent.getResources().getColor(R.color.buttonTextColor));

        } else {
            viewHolder.morningTime.setText(rosterModel.getStatus().replace('_', ' ').toUpperCase());
            // Every status hides the shift label; these two also turn the text green.
            if (rosterModel.getStatus().equalsIgnoreCase("leave_with_approval")) {
                viewHolder.morningShift.setVisibility(View.GONE);
                viewHolder.morningTime.setTextColor(parent.getResources().getColor(R.color.greenColor));
            } else if (rosterModel.getStatus().equalsIgnoreCase("weekly_off")) {
                viewHolder.morningTime.setTextColor(parent.getResources().getColor(R.color.greenColor));
                viewHolder.morningShift.setVisibility(View.GONE);
            } else {
                viewHolder.morningTime.setTextColor(parent.getResources().getColor(R.color.textColorPrimary));
                viewHolder.morningShift.setVisibility(View.GONE);
            }
        }

        if (rosterModel1.getInTime() != null) {
            viewHolder.eveningTime.setText(rosterModel1.getInTime() + "-" + rosterModel1.getOutTime());
            viewHolder.eveningShift.setVisibility(View.VISIBLE);
            viewHolder.eveningTime.setTextColor(parent.getResources().getColor(R.color.buttonTextColor));

        } else {
            viewHolder.eveningTime.setText(rosterModel1.getStatus().replace('_', ' ').toUpperCase());
            if (rosterModel1.getStatus().equalsIgnoreCase("leave_with_approval")) {
                viewHolder.eveningShift.setVisibility(View.GONE);
                viewHolder.eveningTime.setTextColor(parent.getResources().getColor(R.color.greenColor));
            } else if (rosterModel1.getStatus().equalsIgnoreCase("weekly_off")) {
                viewHolder.eveningTime.setTextColor(parent.getResources().getColor(R.color.greenColor));
                viewHolder.eveningShift.setVisibility(View.GONE);
            } else {
                viewHolder.eveningTime.setTextColor(parent.getResources().getColor(R.color.textColorPrimary));
                viewHolder.eveningShift.setVisibility(View.GONE);
            }
        }
        return view;
    }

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
