/*
 * Binds BagDataModel entries to a RecyclerView, one row per order. Each row shows the order
 * number, the collected and returned amounts as rupee strings, and the collected, returned and
 * dispatched SKU counts. onCreateViewHolder inflates the row, and BagHolder looks up its six
 * TextViews once, so onBindViewHolder only fills in text for the given position.
 */
package com.selvania.deliveryboy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.BagDataModel;

import java.util.ArrayList;

public class BagDataAdapter extends RecyclerView.Adapter<BagDataAdapter.BagHolder> {


    /**
     * Taken from the parent in onCreateViewHolder; it stays null until the first row is created.
     */
    private Context context;

    ArrayList<BagDataModel> bagDataList;
    public BagDataAdapter(ArrayList<BagDataModel> bagDataList) {
        this.bagDataList = bagDataList;
    }

    @NonNull
    @Override
    public BagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_bag_level_view,parent,false);
        return new BagHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BagHolder holder, int position) {


        BagDataModel bagDataModel = bagDataList.get(position);
        // Example: order id 42 with 150 collected gives "ORDER No. 42" and "Rs. 150/-".
        holder.orderId.setText("ORDER No. "+bagDataModel.getOrderId());

        holder.amountCollected.setText("Rs. "+bagDataModel.getAmountCollected()+"/-");
        holder.amountReturned.setText("Rs. "+bagDataModel.getAmountReturned()+"/-");

        // Concatenating with an empty string picks the CharSequence overload of setText rather
        // than the int resource-id overload.
        holder.skuCollected.setText(bagDataModel.getSkuCollected()+"");
        holder.skuReturned.setText(bagDataModel.getSkuReturned()+"");
        holder.skuDispatched.setText(bagDataModel.getSkuDispatched()+"");
    }

    @Override
    public int getItemCount() {
        return bagDataList.size();
    }

    class BagHolder extends RecyclerView.ViewHolder{

        private TextView orderId,amountCollected,amountReturned,skuCollected,skuReturned,skuDispatched;
        public BagHolder(@NonNull View itemView) {
            super(itemView);
            orderId = itemView.findViewById(R.id.order_id);
            skuCollected = itemView.findViewById(R.id.sku_collected);
            skuReturned = itemView.findViewById(R.id.sku_returned);
            skuDispatched = itemView.findViewById(R.id.sku_dispatched);
            amountCollected = itemView.findViewById(R.id.amount_collected);
            amountReturned = itemView.findViewById(R.id.amount_returned);
        }
    }

}
