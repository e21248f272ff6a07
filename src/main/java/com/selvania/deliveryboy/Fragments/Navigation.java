package com.selvania.deliveryboy.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.selvania.deliveryboy.Activities.Assets;
import com.selvania.deliveryboy.Activities.BagLevelView;
import com.selvania.deliveryboy.Activities.DailySummary;
import com.selvania.deliveryboy.Activities.History;
import com.selvania.deliveryboy.Activities.HomeScreen;
import com.selvania.deliveryboy.Activities.InviteFriends;
import com.selvania.deliveryboy.Activities.Notification;
import com.selvania.deliveryboy.Activities.PaymentHistory;
import com.selvania.deliveryboy.Activities.PayoutPlanActivity;
import com.selvania.deliveryboy.Activities.ProfileScreen;
import com.selvania.deliveryboy.Activities.Roster;
import com.selvania.deliveryboy.Activities.SettingsActivity;
import com.selvania.deliveryboy.Activities.TrainingVideos;
import com.selvania.deliveryboy.Adapters.NavigationAdapter;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.R;

/**
 * The side drawer of every drawer screen, declared in their layouts as navFragment. Its header
 * shows the rider's name and opens ProfileScreen; its list shows NavigationAdapter's rows and opens
 * the screen of the row tapped.
 */
public class Navigation extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Screens in the order of NavigationAdapter's rows: row i opens screens[i], so the two must
     * stay the same length and order.
     */
    private Class<?>[] screens = {HomeScreen.class, BagLevelView.class, InviteFriends.class, PayoutPlanActivity.class, History.class, Roster.class, Notification.class, PaymentHistory.class, DailySummary.class, Assets.class, SettingsActivity.class, TrainingVideos.class};
    private DrawerLayout drawerLayout;
    private TextView driverName;
    private SessionManager sessionManager;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_navigation, container, false);
        sessionManager = new SessionManager(getActivity());

        driverName = view.findViewById(R.id.nav_driver_name);
        LinearLayout header = view.findViewById(R.id.nav_header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(ProfileScreen.class);
            }
        });

        ListView menuList = view.findViewById(R.id.navigation_list);
        menuList.setAdapter(new NavigationAdapter(getActivity()));
        menuList.setOnItemClickListener(this);
        return view;
    }

    /**
     * Called by each host from onCreate once its layout is set. The toolbar's menu icon opens and
     * closes the drawer through the toggle built here; a host may replace it with its own toggle
     * afterwards. fragmentId is the id of this fragment in the host layout. It may be called more
     * than once (SettingsActivity does so after a language change).
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        driverName.setText(sessionManager.getUserName());

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openScreen(screens[position]);
    }

    /**
     * Closes the drawer and opens the screen, unless it is the one showing. Dashboard returns to
     * the HomeScreen already on the back stack; any other screen than HomeScreen is finished, so
     * Back from a drawer screen leads to the Dashboard.
     */
    private void openScreen(Class<?> screen) {
        drawerLayout.closeDrawers();
        if (getActivity().getClass() == screen) {
            return;
        }
        Intent intent = new Intent(getActivity(), screen);
        if (screen == HomeScreen.class) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
        if (!(getActivity() instanceof HomeScreen)) {
            getActivity().finish();
        }
    }
}
