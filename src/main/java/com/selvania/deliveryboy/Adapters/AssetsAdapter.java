/*
 * Feeds a list of AssetsModel entries to an AdapterView, one row per entry, and each row shows the
 * image at the entry's URL, loaded with Picasso. Rows are recycled: a ViewHolder is created once
 * for each inflated view and stored as its tag, so later binds reuse the ImageView that was
 * already looked up.
 */
package com.selvania.deliveryboy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.AssetsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AssetsAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list is kept by reference, so getCount and getItem read it live.
     */
    ArrayList<AssetsModel> assetsModelArrayList;

    public AssetsAdapter(Context context, ArrayList<AssetsModel> assetsModelArrayList) {
        this.context = context;
        this.assetsModelArrayList = assetsModelArrayList;
    }

    @Override
    public int getCount() {
        return assetsModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return assetsModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if(view==null){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sinle_row_assets,parent,false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Runs for both fresh and recycled rows, so a recycled ImageView receives the image for
        // the new position.
        Picasso.with(context).load(assetsModelArrayList.get(position).getUrl()).into(holder.assetsImage);
        return view;
    }

    class ViewHolder{
        ImageView assetsImage;

        public ViewHolder(View view) {
            assetsImage = view.findViewById(R.id.assets_image);

        }
    }
}
