/*
 * Lists NotificationModel entries with title, description and date, and styles each row by its
 * seen flag and its type. Seen rows get a light grey background, pale text and the "_dis" icon
 * variants. Unseen rows get theme text colors, a white background and the full-color icons. Type
 * is matched ignoring case: "adjustment", "incentive" and "fine" each have their own icon,
 * "deduction" reuses the fine icon, and any other type falls back to the command icon. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.selvania.deliveryboy.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.NotificationModel;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

    Context context;
    ArrayList<NotificationModel> notificationList;
    public NotificationAdapter(Context context, ArrayList<NotificationModel> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder ;

        if(view==null){
            // Inflated against the parent with attachToRoot false, so the row's layout parameters
            // apply without the row being added to the list directly.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_notification,parent,false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        NotificationModel model = notificationList.get(position);
        holder.title.setText(model.getTitle());
        holder.description.setText(model.getDescription());
        holder.date.setText(model.getDate());

        // Every style property is set in both branches, so a recycled row never keeps colors or
        // icons from the notification bound to it before.
        if (model.isSeen()){
            holder.rowLayout.setBackgroundColor(Color.parseColor("#F6F6F6"));
            holder.title.setTextColor(Color.parseColor("#D2D3D5"));
            holder.description.setTextColor(Color.parseColor("#D2D3D5"));
            holder.date.setTextColor(Color.parseColor("#D2D3D5"));

            if (model.getType().equalsIgnoreCase("adjustment")){
                holder.notificationIcon.setImageResource(R.drawable.adjustment_dis);
            }else if (model.getType().equalsIgnoreCase("incentive")){
                holder.notificationIcon.setImageResource(R.drawable.incentive_dis);
            }else if (model.getType().equalsIgnoreCase("fine")){
                holder.notificationIcon.setImageResource(R.drawable.fine_dis);
            }else if (model.getType().equalsIgnoreCase("deduction")){
                 holder.notificationIcon.setImageResource(R.drawable.fine_dis);
             }else {
                holder.notificationIcon.setImageResource(R.drawable.command_dis);
            }

        }else{
            // Unseen text colors come from resources read through the parent view, unlike the
            // fixed hex colors of the seen branch.
            holder.title.setTextColor(parent.getResources().getColor(R.color.textColorPrimary));
            holder.description.setTextColor(parent.getResources().getColor(R.color.textColorSecondary));
            holder.date.setTextColor(parent.getResources().getColor(R.color.colorBorder));
            // Setting a color resource replaces the hex background that a seen notification may
            // have left on a recycled row.
            holder.rowLayout.setBackgroundResource(R.color.white);

            if (model.getType().equalsIgnoreCase("adjustment")){
                holder.notificationIcon.setImageResource(R.drawable.adjustment);
            }else if (model.getType().equalsIgnoreCase("incentive")){
                holder.notificationIcon.setImageResource(R.drawable.incentive);
            }else if (model.getType().equalsIgnoreCase("fine")){
                holder.notificationIcon.setImageResource(R.drawable.fine);
            } else if (model.getType().equalsIgnoreCase("deduction")){
                holder.notificationIcon.setImageResource(R.drawable.fine);
            }else {
                holder.notificationIcon.setImageResource(R.drawable.command);
            }
        }


        return view;
    }
    class ViewHolder{
        TextView title,description,date;

        ImageView notificationIcon;
        RelativeLayout rowLayout;
        public ViewHolder(View view) {
            notificationIcon = view.findViewById(R.id.notification_icon);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            date = view.findViewById(R.id.date);
            rowLayout = view.findViewById(R.id.row_layout);
        }
    }
}
