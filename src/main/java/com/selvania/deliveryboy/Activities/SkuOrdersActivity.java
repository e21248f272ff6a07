/*
 * Shows the SKU lines of one customer's order in a list and keeps a running total under it.
 * onCreate reads the SKU list, customer details and an isUpdating flag from the launching intent.
 * It then fills the header and builds the list, and the adapter calls back into updateAmount so
 * the total can be recomputed. Only in updating mode does a submit button appear. A right swipe on
 * it hands the same list object and the same extras to SkuOrderSummaryActivity and closes this
 * screen.
 */
package com.selvania.deliveryboy.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvania.deliveryboy.Adapters.SkuListAdapter;
import com.selvania.deliveryboy.Listerners.OnSwipeTouchListener;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.SkusModel;

import java.util.ArrayList;

public class SkuOrdersActivity extends AppCompatActivity implements SkuListAdapter.UpdateAmount {
    private ArrayList<SkusModel> skuOrderList;

    /**
     * Starts at zero and is shown as "Rs. 0" until the adapter first calls updateAmount.
     */
    private int totalAmount = 0;
    private TextView totalAmountsTv;
    /**
     * These empty defaults stay for any extra the intent lacks, and the values are forwarded
     * unchanged to the summary screen.
     */
    private String customerName = "", customerPhone = "", customerAddress = "", customerPicUrl = "";

    /**
     * Decides whether the swipe button is set up, and is also passed to the adapter and to the
     * summary screen.
     */
    private boolean isUpdating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_orders);

        totalAmountsTv =findViewById(R.id.total_amount);
        totalAmountsTv.setText("Rs. " + totalAmount);
        setupToolbar();

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("skuOrder")) {
                // The cast is unchecked, so the extra must hold an ArrayList of SkusModel; this
                // same list is shown by the adapter and summed by updateAmount.
                skuOrderList = (ArrayList<SkusModel>) getIntent().getSerializableExtra("skuOrder");
            }
            if (intent.hasExtra("customerName")) {
                customerName = getIntent().getStringExtra("customerName");
            }
            if (intent.hasExtra("customerAddress")) {
                customerAddress = getIntent().getStringExtra("customerAddress");
            }
            if (intent.hasExtra("customerPhone")) {
                customerPhone = getIntent().getStringExtra("customerPhone");
            }
            if (intent.hasExtra("customerPicUrl")) {
                customerPicUrl = getIntent().getStringExtra("customerPicUrl");
            }
            if (intent.hasExtra("isUpdating")) {
                isUpdating = getIntent().getBooleanExtra("isUpdating", false);
            }
        }
        // Order matters: init needs the customer fields read above, and the list setup needs
        // skuOrderList and isUpdating.
        init();
        setupSkuRecyclerView();
        if (isUpdating)
            setupScrollButton();
    }

    private void init() {
        TextView customerNameTv = findViewById(R.id.customer_name);
        TextView customerAddressTv = findViewById(R.id.customer_address);
        LinearLayout callCustomer = (LinearLayout) findViewById(R.id.call_customer);
        ImageView imageView = findViewById(R.id.customer_image);
        customerNameTv.setText(customerName);
        customerAddressTv.setText(customerAddress);
    }



    private void setupScrollButton() {
        Button button = findViewById(R.id.submit);
        // The button is made visible only here, and brought to the front so it draws above the
        // views it overlaps.
        button.bringToFront();
        button.setVisibility(View.VISIBLE);
        // A swipe listener is used instead of a click listener, so only the right-swipe gesture
        // moves on.
        button.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                Intent myIntent = new Intent(SkuOrdersActivity.this, SkuOrderSummaryActivity.class);
                myIntent.putExtra("skuOrder", skuOrderList);
                myIntent.putExtra("customerName", customerName);
                myIntent.putExtra("customerAddress", customerAddress);
                myIntent.putExtra("customerPhone", customerPhone);
                myIntent.putExtra("customerPicUrl", customerPicUrl);
                myIntent.putExtra("isUpdating", isUpdating);
                startActivity(myIntent);
                // Finishing removes this screen, so going back from the summary does not return
                // here.
                finish();
            }
        });
    }

    private void setupSkuRecyclerView() {
        RecyclerView skuListView = findViewById(R.id.sku_list);

        skuListView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(skuListView.getContext(),
                DividerItemDecoration.VERTICAL);
        skuListView.addItemDecoration(dividerItemDecoration);

        // The adapter gets the same list instance, so changes it makes to the items are what
        // updateAmount later reads.
        SkuListAdapter skuListAdapter = new SkuListAdapter(skuOrderList, isUpdating);
        skuListAdapter.setUpdateAmountListener(this);
        skuListView.setAdapter(skuListAdapter);


    }


    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void updateAmount() {
        // Reset first so each call recomputes the sum from scratch instead of adding to the old
        // total; e.g. lines of 3×50 and 2×20 give 150 + 40 = 190, shown as "Rs. 190".
        totalAmount = 0;
        for (int i = 0; i < skuOrderList.size(); i++) {
            SkusModel skusModel = skuOrderList.get(i);
            totalAmount = totalAmount + (skusModel.getSkuUnitDelivered() * skusModel.getSkuUnitCost());
            // The text is rewritten on each pass and ends on the full sum; with an empty list the
            // loop never runs and the old text stays.
            totalAmountsTv.setText("Rs. " + totalAmount);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so any menu selection is reported as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
