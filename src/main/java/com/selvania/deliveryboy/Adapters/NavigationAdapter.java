/*
 * Supplies the fixed navigation menu of twelve entries, in which each key in menu_name lines up by
 * index with a drawable in menuIcon. getView inflates navigation_items when no view is recycled,
 * looks up the label in the AppController language map by the entry's key, and sets the matching
 * icon tinted grey.
 */
package com.selvania.deliveryboy.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.R;

public class NavigationAdapter extends BaseAdapter {

    /**
     * These are keys into the language map, not display text. getCount follows this array, so
     * menuIcon needs an entry at every index.
     */
    private String[] menu_name = {"Dashboard","Bag_Level_View", "Invite_Friends", "Payout_Plan", "History", "Roster", "Notification", "Payment History","Daily Summary" ,"Assets","Settings", "Training Videos"};
    private int[] menuIcon = {R.drawable.dashboarrd, R.drawable.ic_bag, R.drawable.ic_group_add_black_36dp, R.drawable.paymenthistory, R.drawable.history, R.drawable.roster, R.drawable.notification, R.drawable.paymenthistory,R.drawable.paymenthistory,R.drawable.assets, R.drawable.ic_settings_grey600_36dp, R.drawable.ic_video_library_black_24dp};
    Context context;
    LayoutInflater inflater;

    public NavigationAdapter(Context context) {
        this.context = context;
        SessionManager sessionManager=new SessionManager(context);
    }

    @Override
    public int getCount() {
        return menu_name.length;
    }

    @Override
    public Object getItem(int i) {
        return menu_name[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with a null parent, so the root layout attributes of navigation_items are
            // not applied.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_items, null);
        }

        TextView menuText = view.findViewById(R.id.menu_text);
        menuText.setText(AppController.getLanguageHashMap().get(menu_name[i]));
        ImageView menuIconView = view.findViewById(R.id.menu_icon);
        menuIconView.setImageResource(menuIcon[i]);
        // The tint is applied again on every bind, so all icons show the same grey whatever their
        // drawable colors.
        menuIconView.setColorFilter(Color.parseColor("#989898"));

        return view;
    }
}
