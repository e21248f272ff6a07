/*
 * Lists StatusTable records, one row per record. Each row shows the record's s_id prefixed with
 * "#", its timestamp, device id and status, plus tick or cross icons for GPS and mobile data and a
 * colored network-call field. A ViewHolder is attached as the tag of each newly inflated row and
 * read back for recycled rows. Each flag is compared to "on" ignoring case, and any other value
 * counts as off.
 */
package com.selvania.deliveryboy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.localdata.entities.StatusTable;

import java.util.ArrayList;

public class MonitoringAdapter extends BaseAdapter {


    Context context;
    ArrayList<StatusTable> statusTableArrayList;

    public MonitoringAdapter(Context context, ArrayList<StatusTable> statusTableArrayList) {
        this.context = context;
        this.statusTableArrayList = statusTableArrayList;
    }

    @Override
    public int getCount() {
        return statusTableArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return statusTableArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView==null){
            // Inflated with a null parent, so the layout attributes on the root of
            // single_row_monitoring are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.single_row_monitoring,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example: s_id 7 shows as "#7".
        holder.sId.setText("#"+statusTableArrayList.get(position).getS_id());
        holder.timeStamp.setText(statusTableArrayList.get(position).getTimestamp());
        holder.deviceId.setText(statusTableArrayList.get(position).getDevice_id());
        holder.reason.setText(statusTableArrayList.get(position).getStatus());
        // The status text fills both the reason field and the network-call field; only the
        // network-call background depends on the network_call flag.
        holder.networkCalls.setText(statusTableArrayList.get(position).getStatus());

        // Both branches set an image, so a recycled row never keeps the previous record's icon.
        if (statusTableArrayList.get(position).getGps_status().equalsIgnoreCase("on")){
            holder.gpsStatus.setImageResource(R.drawable.tick);
        }else{
            holder.gpsStatus.setImageResource(R.drawable.cross);
        }

        if (statusTableArrayList.get(position).getMobile_data().equalsIgnoreCase("on")){
            holder.mobile.setImageResource(R.drawable.tick);
        }else{
            holder.mobile.setImageResource(R.drawable.cross);
        }

        // network_call "on" gives the green background, and any other value gives the
        // deliveredColor background.
        if (statusTableArrayList.get(position).getNetwork_call().equalsIgnoreCase("on")){
            holder.networkCalls.setBackgroundResource(R.color.greenColor);
        }else{
            holder.networkCalls.setBackgroundResource(R.color.deliveredColor);
        }

        return convertView;
    }
    class ViewHolder{

        TextView sId,timeStamp,reason,networkCalls,deviceId;

        ImageView gpsStatus, mobile,wifi;

        public ViewHolder(View view) {
            sId = view.findViewById(R.id.s_id);
            timeStamp = view.findViewById(R.id.time_stamp);
            gpsStatus = view.findViewById(R.id.location_tick);
            reason = view.findViewById(R.id.reason);
            mobile = view.findViewById(R.id.mobile_data_tick);
            wifi = view.findViewById(R.id.wifi_tick);
            networkCalls = view.findViewById(R.id.network_call);
            deviceId = view.findViewById(R.id.device_id);

        }
    }
}
