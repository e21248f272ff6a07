/*
 * Renders payout plan slabs as list rows. Each PayoutsPlan's plan type and isUnit flag pick which
 * price field to show and which unit suffix to use. getView reuses a recycled row through the
 * ViewHolder stored in its tag, and inflates a new row and holder only when none is passed in.
 * Every branch of the type check writes both text views, so a recycled row never keeps text from
 * the plan it showed before.
 */
package com.selvania.deliveryboy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.PayoutsPlan;

import java.util.ArrayList;

public class PayoutPlanAdapter extends BaseAdapter {
    private ArrayList<PayoutsPlan> payoutsPlansList;
    private Context context;

    public PayoutPlanAdapter(Context context, ArrayList<PayoutsPlan> payoutsPlansList) {
        this.context = context;
        this.payoutsPlansList = payoutsPlansList;
    }

    @Override
    public int getCount() {
        return payoutsPlansList.size();
    }

    @Override
    public Object getItem(int i) {
        return payoutsPlansList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position; no field of the plan is used.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        PayoutsPlan payoutsPlan = payoutsPlansList.get(i);
        // A null view means there is no row to recycle, so a row is inflated and its holder is
        // kept in the tag for later calls.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_row_payout_plan, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Plan type 0 counts orders: an isUnit of 0 shows the per-order unit price, and any other
        // value shows the slab price with an MG suffix.
        if (payoutsPlan.getPlanType() == 0) {
            if (payoutsPlan.getIsUnit() == 0) {

                viewHolder.slabPrice.setText("Rs." + payoutsPlan.getUnitPrice() + "/ Order");
                viewHolder.slabRange.setText(payoutsPlan.getSlabStart() + " - " + payoutsPlan.getSlabEnd() + " Orders");

            } else {
                viewHolder.slabRange.setText(payoutsPlan.getSlabStart() + " - " + payoutsPlan.getSlabEnd() + " Orders");
                viewHolder.slabPrice.setText("Rs." + payoutsPlan.getSlabPrice() + " MG");
            }

        } else if (payoutsPlan.getPlanType() == 1) {
            // Plan type 1 is per kilometre, and the price fields swap compared with type 0: isUnit
            // 0 shows the slab price and other values show the unit price. For example, slab 0 to
            // 10 with slab price 5 shows "Rs.5/ KM" and "0 - 10 KM".
            if (payoutsPlan.getIsUnit() == 0) {
                viewHolder.slabPrice.setText("Rs." + payoutsPlan.getSlabPrice() + "/ KM");
                viewHolder.slabRange.setText(payoutsPlan.getSlabStart() + " - " + payoutsPlan.getSlabEnd() + " KM");

            } else {
                viewHolder.slabPrice.setText("Rs." + payoutsPlan.getUnitPrice() + "/ KM");
                viewHolder.slabRange.setText(payoutsPlan.getSlabStart() + " - " + payoutsPlan.getSlabEnd() + " KM");
            }


        } else if (payoutsPlan.getPlanType() == 4) {
            viewHolder.slabRange.setText("Rs." + payoutsPlan.getSlabStart() + " - " + payoutsPlan.getSlabEnd());
            viewHolder.slabPrice.setText(payoutsPlan.getSlabPrice() + "%");
        } else {
            viewHolder.slabPrice.setText("Rs." + payoutsPlan.getSlabPrice());
            viewHolder.slabRange.setText(payoutsPlan.getSlabStart() + " - " + payoutsPlan.getSlabEnd() + " Orders");
        }
        return view;
    }

    /**
     * Holds the two text views found once per inflated row, so binding needs no further lookups.
     */
    public class ViewHolder {
        private TextView slabPrice;
        private TextView slabRange;

        public ViewHolder(View view) {
            slabPrice = view.findViewById(R.id.slab_price);
            slabRange = view.findViewById(R.id.slab_range);
        }
    }


}
