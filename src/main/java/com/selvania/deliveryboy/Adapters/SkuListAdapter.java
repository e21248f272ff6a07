/*
 * Lists the SKUs of an order. When built with isUpdating true, the user can step each SKU's
 * delivered quantity between 0 and its ordered units with plus and minus buttons. Each step writes
 * the new delivered count and the collected amount (count times unit cost) back into the shared
 * SkusModel list, then calls the UpdateAmount listener. setUpdateAmountListener must be called
 * before the first bind, because onBindViewHolder calls the listener without a null check.
 */
package com.selvania.deliveryboy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.SkusModel;

import java.util.ArrayList;

public class SkuListAdapter extends RecyclerView.Adapter<SkuListAdapter.SkuListHolder> {
    private ArrayList<SkusModel> skuOrderList;
    private Context context;
    /**
     * Fixed at construction. It only decides whether the step buttons are visible; their click
     * listeners are attached either way.
     */
    private boolean isUpdating = false;
    private UpdateAmount updateAmountListener;

    public SkuListAdapter(ArrayList<SkusModel> skuOrderList, boolean isUpdating) {
        this.skuOrderList = skuOrderList;
        this.isUpdating = isUpdating;

    }

    public void setUpdateAmountListener(UpdateAmount updateAmountListener) {
        this.updateAmountListener = updateAmountListener;
    }

    @Override
    public SkuListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_sku_list, viewGroup, false);
        return new SkuListHolder(view);
    }

    @Override
    public void onBindViewHolder(SkuListHolder holder, int position) {
        // The ordered units cap how far the plus button can raise the quantity.
        int maxUnit = skuOrderList.get(position).getSkuUnits();
        int costPerUnit = skuOrderList.get(position).getSkuUnitCost();
        holder.skuName.setText(skuOrderList.get(position).getSkuDescription());
        // For example, 3 units at 20 each show "Qty. 3 Price Rs.20/unit".
        holder.skuQuantityPrice.setText("Qty. " + maxUnit + " Price Rs." + costPerUnit + "/unit");
        // A bind shows the item's current quantity, so a row scrolled out and back keeps any
        // quantity the user lowered.
        int delivered = skuOrderList.get(position).getSkuUnitDelivered();
        holder.quantity.setText(delivered + "");
        // For example, 2 delivered at 20 each show "Amount : 40".
        holder.amount.setText("Amount : " + (delivered * costPerUnit));
        // Runs on every bind as well as on each click, so the owner recomputes each time a row is
        // shown.
        updateAmountListener.updateAmount();
        if (isUpdating) {
            holder.addQuantity.setVisibility(View.VISIBLE);
            holder.removeQuantity.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the buttons but keeps their space, so the row layout is the same in
            // both modes.
            holder.addQuantity.setVisibility(View.INVISIBLE);
            holder.removeQuantity.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on each bind and replaces the one left from the row's previous
        // item. It captures this bind's maxUnit, costPerUnit and position.
        holder.addQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current count is read back from the quantity text, which the bind and each
                // click always set to a plain integer.
                int unit = Integer.parseInt(holder.quantity.getText().toString());
                // With maxUnit 3, a tap at 3 does nothing; at 2 it raises the count to 3 and the
                // amount to 3 times the cost.
                if (unit < maxUnit) {
                    unit += 1;
                    holder.quantity.setText(unit + "");
                    holder.amount.setText("Amount : " + (unit * costPerUnit));
                    // Writing to the model, not only to the views, lets a later rebind and the
                    // listener see the new count.
                    skuOrderList.get(position).setSkuUnitDelivered(unit);
                    skuOrderList.get(position).setSkuAmountCollected(unit * costPerUnit);
                    updateAmountListener.updateAmount();
                }
            }
        });

        holder.removeQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int unit = Integer.parseInt(holder.quantity.getText().toString());
                // The count stops at 0, so a tap at 0 changes nothing and does not call the
                // listener.
                if (unit > 0) {
                    unit -= 1;
                    holder.quantity.setText(unit + "");
                    holder.amount.setText("Amount : " + (unit * costPerUnit));
                    skuOrderList.get(position).setSkuUnitDelivered(unit);
                    skuOrderList.get(position).setSkuAmountCollected(unit * costPerUnit);
                    updateAmountListener.updateAmount();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return skuOrderList.size();
    }

    public class SkuListHolder extends RecyclerView.ViewHolder {
        private TextView skuName;
        private TextView skuQuantityPrice;
        private TextView amount;
        private TextView quantity;
        private Button addQuantity;
        private Button removeQuantity;

        public SkuListHolder(View itemView) {
            super(itemView);
            skuName = itemView.findViewById(R.id.sku_name);
            skuQuantityPrice = itemView.findViewById(R.id.sku_quantity_price);
            amount = itemView.findViewById(R.id.sku_amount);
            quantity = itemView.findViewById(R.id.quantity);
            addQuantity = itemView.findViewById(R.id.add_quantity);
            removeQuantity = itemView.findViewById(R.id.remove_quantity);
        }
    }

    /**
     * Implemented by the owner to recompute totals from the SKU list after a bind or a quantity
     * change.
     */
    public interface UpdateAmount {
        void updateAmount();
    }
}
