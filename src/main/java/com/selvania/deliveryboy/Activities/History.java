/*
 * Shows the rider's past orders in a paged list, inside a layout with a navigation drawer.
 * onCreate sets up the drawer fragment, the toolbar and a HistoryAdapter bound to the orders list,
 * then loads page 1 through getOrderHistory. Each reply is parsed into Order objects that are
 * appended to that list, and onScroll requests the next page when the last row comes into view, as
 * long as getData is still true and no page is loading. getData becomes false once the server
 * reports fewer than perPage orders, or none, which ends paging.
 */
package com.selvania.deliveryboy.Activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selvania.deliveryboy.Adapters.HistoryAdapter;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.Constants;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.ErrorLog;
import com.selvania.deliveryboy.Utils.NoConnectionInternet;
import com.selvania.deliveryboy.models.NavigationDrawerItem;
import com.selvania.deliveryboy.models.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class History extends AppCompatActivity implements AbsListView.OnScrollListener {

    ListView orderListView;
    /**
     * The adapter reads from this list, so rows appended here appear after notifyDataSetChanged.
     */
    ArrayList<Order> orders = new ArrayList<Order>();
    RequestQueue queue;


    HistoryAdapter adapter;

    ErrorLog el;
    NoConnectionInternet noConnectionInternet;
    SessionManager sessionManager;
    /**
     * The page number sent to the server starts at 1; onScroll increments it before each further
     * request.
     */
    Integer pageNo = 1;
    Boolean getData = true;
    /**
     * Not sent to the server; it is only compared with meta's count. A count of 7 is below 10, so
     * that page is treated as the last.
     */
    Integer perPage = Constants.LIMIT;
    /**
     * True while a page request is unanswered; onScroll asks for no further page until then.
     */
    Boolean loading = false;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private Navigation fragmentNavigation;

    /**
     * Must run after setContentView, since it looks up the drawer and the navigation fragment from
     * the inflated layout before handing them to the fragment's setUp.
     */
    public void init() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);

        sessionManager = new SessionManager(this);
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());

        noConnectionInternet = new NoConnectionInternet(this);
        init();
        setupToolbar();
        el = new ErrorLog(getApplicationContext());
        queue = Volley.newRequestQueue(this);
        orderListView = (ListView) findViewById(R.id.user_list);

        adapter = new HistoryAdapter(History.this, orders);
        orderListView.setAdapter(adapter);
        orderListView.setOnScrollListener(this);

        // Requests the first page; later pages are fetched only from onScroll.
        getOrderHistory();

        pageNo = 1;


        ArrayList<NavigationDrawerItem> leftData = new ArrayList<NavigationDrawerItem>();
        String[] leftSliderData = getResources().getStringArray(R.array.leftMenu);


        for (int i1 = 0; i1 < leftSliderData.length; i1++) {
            NavigationDrawerItem navItem = new NavigationDrawerItem(leftSliderData[i1]);
            leftData.add(navItem);
        }
        // The toggle ties the drawer to the toolbar's menu icon, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(History.this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View view) {

                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button acts as back; every item is reported as handled.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    private void setupToolbar() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                // The built-in title is cleared, and the localized heading goes into the custom
                // toolbar_title view instead.
                toolbar.setTitle("");
                toolbar.setTitleTextColor(Color.BLACK);
                TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
                toolbarTitle.setText(AppController.getLanguageHashMap().get("YOUR ORDERS"));
                setSupportActionBar(toolbar);
            }
            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            el.send(e.getMessage(), "Setting Toolbar Issue");
        }
    }


    /**
     * Fetches one page of order history, using the stored session id and the current pageNo,
     * behind a dialog that outside touches cannot dismiss.
     */
    private void getOrderHistory() {

        final ProgressDialog progressDialog = new ProgressDialog(History.this);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        loading = true;

        Call<String> call = new Urls().service.getOrderHistroy(sessionManager.getSessionId(), pageNo);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loading = false;
                // When the body is null, a retry toast is shown and pageNo steps back, so the next
                // scroll asks for the same page again; getData is left unchanged.
                if (response.body() != null) {
                    JSONObject responseJson = null;
                    try {
                        responseJson = new JSONObject(response.body());
                        JSONObject meta = responseJson.getJSONObject("meta");
                        System.out.print(meta.getInt("count"));
                        System.out.print(responseJson);
                        System.out.print(pageNo);
                        // With a positive count, every order is appended. A count below perPage
                        // marks this as the last page: a count of 10 keeps paging, and the next
                        // scroll to the end asks for pageNo + 1.
                        if (responseJson.has("orders") && meta.getInt("count") > 0) {
                            JSONArray orderArray = responseJson.getJSONArray("orders");

                            if (meta.getInt("count") < perPage) {
                                getData = false;
                            }
                            // Every key read here is required: a missing one throws JSONException,
                            // which ends the loop, keeps the orders added so far and skips
                            // notifyDataSetChanged.
                            for (int i = 0; i < orderArray.length(); i++) {
                                JSONObject orderJson = orderArray.getJSONObject(i);
                                Order order = new Order();
                                order.setId(orderJson.getInt("id"));
                                order.setStatus(orderJson.getString("status"));
                                order.setOrderTime(orderJson.getString("order_time"));
                                order.setDispatchedTime(orderJson.getString("dispatched_time"));
                                order.setAcceptedTime(orderJson.getString("accepted_time"));
                                order.setDeliveredTime(orderJson.getString("delivered_time"));
                                order.setCancelledTime(orderJson.getString("cancelled_time"));
                                order.setAmount(orderJson.getInt("amount"));
                                order.setVendorName(orderJson.getString("vendor_name"));
                                order.setVendorAddress(orderJson.getString("vendor_address"));
                                // The raw payment_type value is used as a key into the language
                                // map, so the row shows its localized label.
                                order.setPaymentType(AppController.getLanguageHashMap().get(orderJson.getString("payment_type")));
                                order.setCustomerAddress(orderJson.getString("customer_address"));
                                order.setVendorPhoneNumber(orderJson.getString("vendor_contact_number"));
                                order.setCustomerPhoneNumber(orderJson.getString("customer_contact_number"));
                                order.setReturned(orderJson.getString("returned"));
                                orders.add(order);
                            }
                            adapter.notifyDataSetChanged();
                        } else if (responseJson.has("orders") && meta.getInt("count") == 0) {
                            getData = false;
                        }

                        progressDialog.dismiss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        el.send(e.getMessage(), "Order History Fetch Issue");
                        progressDialog.dismiss();
                    }
                } else {
                    pageNo = pageNo - 1;
                    progressDialog.dismiss();
                    Toast.makeText(History.this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loading = false;
                // The page is asked for again at the next scroll.
                pageNo = pageNo - 1;
                progressDialog.dismiss();


            }
        });


    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is the position one past the last visible row; with first 5, visible 5 and total 10
        // it equals 10, which matches the total and triggers a load. The check for a value above 0
        // skips the state in which nothing is laid out yet.
        int lastVisibleItem = firstVisibleItem + visibleItemCount;
        // load the next page once the end of the list is reached
        if ((lastVisibleItem > 0) && (lastVisibleItem == totalItemCount) && getData && !loading) {

            pageNo = pageNo + 1;
            getOrderHistory();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connectivity dialog helper is driven by the resume, pause and destroy callbacks.
        noConnectionInternet.callOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        noConnectionInternet.hideDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        noConnectionInternet.callOnPause();
    }

}
