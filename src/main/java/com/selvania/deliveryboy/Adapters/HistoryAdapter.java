/*
 * Renders a list of Order records as history rows in an AdapterView, and changeData swaps in a new
 * list and asks the view to redraw. Each getView call reuses the passed view or inflates
 * history_items, builds a fresh ViewHolder on it and fills the text fields from the Order. The two
 * branches differ only in the row background: the Offline color when the returned flag reads
 * "true", and the primary background otherwise. In both branches the status icon is the cancelled
 * drawable for status "cancelled", ignoring case, and the delivered drawable for any other status.
 */
package com.selvania.deliveryboy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.Order;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

    Context mcontext;
    ArrayList<Order> data;


    public HistoryAdapter(Context mcontext, ArrayList<Order> data) {
        this.mcontext = mcontext;
        this.data = data;
    }


    /**
     * Replaces the list reference rather than editing the list. notifyDataSetChanged then makes
     * the AdapterView call getCount and getView again against the new list.
     */
    public void changeData(ArrayList<Order> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused as is, but no holder is stored in its tag, so the lookups
        // below are repeated.
        if (view == null) {

            view = inflater.inflate(R.layout.history_items, viewGroup, false);

        }


        Order orderData = data.get(i);


        // A holder is created on every call, so every findViewById and the label lookup in its
        // constructor run for each row bound.
        final ViewHolder viewHolder = new ViewHolder(view);


        // getReturned is compared as text, ignoring case: "true" or "TRUE" selects the returned
        // styling, and any other value selects the normal styling; a null value throws here.
        if (data.get(i).getReturned().equalsIgnoreCase("true")) {

            viewHolder.linearlayout.setBackgroundColor(mcontext.getResources().getColor(R.color.Offline));

            // Prefixing with an empty string turns the amount and id into text, so the
            // CharSequence overload of setText is used.
            viewHolder.cost.setText("" + orderData.getAmount());
            viewHolder.orderNo.setText("" + orderData.getId());
            viewHolder.payment_type.setText("(" + orderData.getPaymentType() + ")");
            viewHolder.to_address.setText(orderData.getCustomerAddress());
            viewHolder.dispatched_time.setText(orderData.getDispatchedTime());
            viewHolder.delivered_time.setText(orderData.getDeliveredTime());
            viewHolder.from_address.setText(orderData.getVendorAddress());
            viewHolder.time.setText(orderData.getOrderTime());
            viewHolder.date.setText(orderData.getDateOrderTime());

            // Writes the id and status to standard output for every row bound.
            System.out.println("Orders " + orderData.getId() + " :: " + orderData.getStatus());

            if (orderData.getStatus().equalsIgnoreCase("cancelled")) {

                viewHolder.status_icon.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.cancelled));

            } else {

                viewHolder.status_icon.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.delivered));
            }

        } else {

            // The background is set in this branch too, because a recycled row may still carry the
            // Offline color from a returned order.
            viewHolder.linearlayout.setBackgroundColor(mcontext.getResources().getColor(R.color.backgroundColorPrimary));

            viewHolder.cost.setText("" + orderData.getAmount());
            viewHolder.orderNo.setText("" + orderData.getId());
            viewHolder.payment_type.setText("(" + orderData.getPaymentType() + ")");
            viewHolder.to_address.setText(orderData.getCustomerAddress());
            viewHolder.dispatched_time.setText(orderData.getDispatchedTime());
            viewHolder.delivered_time.setText(orderData.getDeliveredTime());
            viewHolder.from_address.setText(orderData.getVendorAddress());
            viewHolder.time.setText(orderData.getOrderTime());
            viewHolder.date.setText(orderData.getDateOrderTime());

            System.out.println("Orders " + orderData.getId() + " :: " + orderData.getStatus());

            if (orderData.getStatus().equalsIgnoreCase("cancelled")) {

                viewHolder.status_icon.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.cancelled));

            } else {

                viewHolder.status_icon.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.delivered));
            }

        }


        return view;
    }

    public class ViewHolder {
        LinearLayout linearlayout;
        ImageView from_to_icon, rupee_icon, status_icon;
        TextView orderNo, date, time, cost, payment_type, delivered_time, dispatched_time, to_address, from_address;
        TextView orderNumberLabel;

        ViewHolder(View view) {
            linearlayout = view.findViewById(R.id.linearlayout);
            from_to_icon = view.findViewById(R.id.fromToIcon);
            rupee_icon = view.findViewById(R.id.rupeeIcon);
            status_icon = view.findViewById(R.id.statusIcon);
            orderNo = view.findViewById(R.id.orderNoText);
            date = view.findViewById(R.id.dateText);
            time = view.findViewById(R.id.timeText);
            cost = view.findViewById(R.id.costText);
            payment_type = view.findViewById(R.id.paymentTypeText);
            dispatched_time = view.findViewById(R.id.dispatchtimeText);
            delivered_time = view.findViewById(R.id.deliveredtimeText);
            from_address = view.findViewById(R.id.fromAddressText);
            to_address = view.findViewById(R.id.toAddressText);
            orderNumberLabel = view.findViewById(R.id.orderLabel);
            // The label comes from the AppController language map under "Order_No" and is set
            // again whenever a holder is built.
            orderNumberLabel.setText(AppController.getLanguageHashMap().get("Order_No"));
        }
    }
}
