/*
 * Shows a delivery summary for one order's SKUs, takes payment either as cash or through a
 * separate payment app reached over a bound service, and then reports the delivery to the server.
 * onCreate totals delivered units, remaining units and amount due from the SKU list passed in the
 * Intent, and an adapter lists each SKU under a header row. A card or wallet payment runs as two
 * Messenger round trips: the reply handler for the sale request unbinds, then binds again to send
 * a status request, and that reply sets the shared payment code. The confirm button posts the
 * delivery only once that code is 0, and the cash button sets 0 directly. Going back rebuilds the
 * SKU edit screen with the same extras.
 */
package com.selvania.deliveryboy.Activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.SkusModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuOrderSummaryActivity extends BaseActivity {
    /**
     * The totals are summed once in onCreate and never recomputed, so they reflect the list as it
     * was passed in; orderId stays -1 when no SKU list arrives.
     */
    private int deliveredItem = 0;
    private int remainingItem = 0;
    private Long totalCollectedAmount = 0L;
    private Long orderId = -1L;
    private String customerName = "";
    private String customerPhone = "";
    private String customerAddress = "";
    private String customerPicUrl = "";
    /**
     * Only read from the Intent and passed back unchanged in onBackPressed.
     */
    private boolean isUpdating = false;
    /**
     * The same list object is shown by the adapter, serialized into the deliver request and handed
     * back to the edit screen, so the remaining counts written in onCreate travel with it.
     */
    private ArrayList<SkusModel> skuOrderList;

    private SessionManager sessionManager;

    private Button edit;
    private Button confirm;
    private TextView totalDeliveredItemTV;
    private TextView totalRemainingItemTV;
    private TextView totalAmountCollectedTV;




    /******** EPOS INTEGRATION **********/
    private Messenger mServerMessenger;
    public Boolean isBound;
    private String EPOS_PACKAGE = "com.pinelabs.epos";
    private String EPOS_ACTION = "com.pinelabs.masterapp.SERVER";

    /**
     * Sent as the what value of both the sale request message and the status request message.
     */
    private int MESSAGE_CODE = 1001;

    /**
     * Each request's JSON goes into the message Bundle under the request key, and each reply
     * handler reads the service's JSON from the response key.
     */
    private String BILLING_REQUEST_TAG = "MASTERAPPREQUEST";
    private String BILLING_RESPONSE_TAG = "MASTERAPPRESPONSE";
    /**
     * Payment gate read by the confirm button. It starts at 100, meaning no payment yet. It
     * becomes 0 on cash or on an approved status reply, and otherwise takes the service's
     * ResponseCode.
     */
    private int responceCode=100;
    private Message message;
    private Bundle data;
    private TextView tvPaymentSuccess;
    /**
     * Values from the sale reply that the status request echoes back; if that reply fails to
     * parse, they keep their earlier values, which are null at first.
     */
    private String batchNo, invoice, billingrefNo, methodId, AmountProcessed;
    /** The connection of the payment step in flight, unbound when that step's reply arrives. */
    private ServiceConnection mServerConn;




    /**
     * Reads the extras before init and setupSkuRecyclerView, because both use the totals and the
     * list set here; the customer extras are only stored so they can be passed back to the edit
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_orders_summary);

        sessionManager = new SessionManager(this);
        setupToolbar();

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("skuOrder")) {
                skuOrderList = (ArrayList<SkusModel>) intent.getSerializableExtra("skuOrder");
                // Each SKU adds its delivered units, its units left (total minus delivered) and
                // delivered times unit cost. For example, 5 units with 3 delivered at Rs.40, plus
                // 2 units with 2 delivered at Rs.100, give delivered 5, remaining 2 and amount
                // 320. The remaining count is also written into the SKU so it goes out with the
                // deliver request, and orderId ends as the last SKU's id.
                for (int i = 0; i < skuOrderList.size(); i++) {
                    SkusModel skusModel = skuOrderList.get(i);
                    orderId = skusModel.getOrderId();
                    deliveredItem = deliveredItem + skusModel.getSkuUnitDelivered();
                    remainingItem = remainingItem + (skusModel.getSkuUnits() - skusModel.getSkuUnitDelivered());
                    skuOrderList.get(i).setSkuUnitRemaining(skusModel.getSkuUnits() - skusModel.getSkuUnitDelivered());
                    totalCollectedAmount = totalCollectedAmount + skusModel.getSkuUnitDelivered() * skusModel.getSkuUnitCost();
                }
            }
            if (intent.hasExtra("customerName")) {
                customerName = intent.getStringExtra("customerName");
            }

            if (intent.hasExtra("customerAddress")) {
                customerAddress = intent.getStringExtra("customerAddress");
            }

            if (intent.hasExtra("customerPhone")) {
                customerPhone = intent.getStringExtra("customerPhone");
            }
            if (intent.hasExtra("customerPicUrl")) {
                customerPicUrl = intent.getStringExtra("customerPicUrl");
            }
            if (intent.hasExtra("isUpdating")) {
                isUpdating = intent.getBooleanExtra("isUpdating",false);
            }
        }
        init();
        setupSkuRecyclerView();

    }

    private void init() {
        totalDeliveredItemTV = (TextView) findViewById(R.id.total_delivered_quantity);
        totalRemainingItemTV = (TextView) findViewById(R.id.total_remaining_quantity);
        totalAmountCollectedTV = (TextView) findViewById(R.id.total_amount_collected);
        tvPaymentSuccess = (TextView)findViewById(R.id.tvPaymentSuccess);
        // The labels are set only here, so they show the totals computed in onCreate and do not
        // follow later changes.
        totalDeliveredItemTV.setText("Total Delivered Quantity : " + deliveredItem);
        totalRemainingItemTV.setText("Total Remaining Quantity : " + remainingItem);
        totalAmountCollectedTV.setText("Total Amount to be collected : Rs." + totalCollectedAmount);

        edit = (Button) findViewById(R.id.edit_order);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit goes through onBackPressed, which reopens the SKU edit screen with the
                // current data.
                onBackPressed();
            }
        });
        confirm = (Button) findViewById(R.id.confirm);
        Button btnCash = (Button)findViewById(R.id.btn_cash);
        Button upiWallet = (Button)findViewById(R.id.btn_upi_wallet);
        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cash needs no exchange with the payment app, so it shows the success label and
                // opens the confirm gate at once.
                tvPaymentSuccess.setVisibility(View.VISIBLE);
                responceCode=0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    confirm.setBackgroundColor(getResources().getColor(R.color.buttonPrimary));
                } else {
                    confirm.setBackgroundColor(getResources().getColor(R.color.buttonPrimary));
                }
            }
        });
        upiWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sale request for the payment app. The billing reference, amount and user id come
                // from SessionManager, and the amount is multiplied by 100, so a session amount of
                // 320 is sent as 32000. Transaction type 5120 marks this first step.
                String PAYMENT_JSON = "{\"Detail\":{\"BillingRefNo\":" + sessionManager.getOrderidSku() + ",\"PaymentAmount\":" + sessionManager.getAmount() * 100 + ",\"TransactionType\":5120}, \"Header\":{\"ApplicationId\":\"YOUR_EPOS_APPLICATION_ID\",\t\"UserId\":" + sessionManager.getPhone() + ",\t\"MethodId\":\"1001\",\t\"VersionNo\":\"1.0\"}}";
                // Each tap creates a new connection, and mServerConn keeps it so that
                // IncomingHandler can unbind it when the sale reply arrives.
                mServerConn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // Once bound, the request goes out with replyTo set to an IncomingHandler,
                        // where the flow continues. If send throws, the trace is printed, no reply
                        // comes and the gate keeps its current value.
                        data = new Bundle();
                        message = Message.obtain(null, MESSAGE_CODE);
                        mServerMessenger = new Messenger(service);
                        isBound = true;
                        data.putString(BILLING_REQUEST_TAG, PAYMENT_JSON);
                        message.setData(data);
                        try {
                            message.replyTo = new Messenger(new IncomingHandler());
                            mServerMessenger.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Only clears the messenger and flag; the payment gate is left as it is.
                        mServerMessenger = null;
                        isBound = false;

                    }
                };


                // An explicit intent by action plus package, so only the payment app's service
                // matches; BIND_AUTO_CREATE starts that service if it is not running.
                Intent mServiceIntent = new Intent();
                mServiceIntent.setAction(EPOS_ACTION);
                mServiceIntent.setPackage(EPOS_PACKAGE);
                context.bindService(mServiceIntent, mServerConn, Context.BIND_AUTO_CREATE);

            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a cash choice or an approved payment (code 0) lets the delivery through.
                if (responceCode != 0){
                    tvPaymentSuccess.setVisibility(View.GONE);
                    Toast.makeText(SkuOrderSummaryActivity.this, "Please select Payment option first then you can choose confirm button", Toast.LENGTH_SHORT).show();
                }else {

                    // The body holds the session token, the last coordinates kept statically in
                    // BaseActivity, force set to true, and the SKU list converted to JSON by Gson
                    // and then to a JSONArray.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("session_token", sessionManager.getSessionId());
                        JSONObject location_obj = new JSONObject();
                        location_obj.put("lat", BaseActivity.lat);
                        location_obj.put("lng", BaseActivity.lng);
                        object.put("location", location_obj);
                        object.put("force", true);
                        object.put("sku_details", new JSONArray(new Gson().toJson(skuOrderList)));
                        // The URL is DELIVER_SKU followed by the order id and /deliver; for
                        // example, id 57 gives DELIVER_SKU + "57/deliver".
                        String url = Urls.DELIVER_SKU.concat(String.valueOf(orderId)).concat("/deliver");
                        JsonObjectRequest deliverRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        if (response.toString() != null) {
                                            try {
                                                // Only a status of success, in any letter case,
                                                // closes the screen. Any other reply shows its
                                                // reason, and a reply that lacks the key being read
                                                // lands in the catch and shows nothing.
                                                if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                                                    Toast.makeText(SkuOrderSummaryActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                                    finish();
                                                } else {
                                                    Toast.makeText(SkuOrderSummaryActivity.this, response.getString("reason"), Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }

                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and HTTP errors are only printed; the screen stays open,
                                // so confirm can be pressed again.
                                error.printStackTrace();
                            }
                        });
                        // A 30-second timeout with no retries and no backoff, so each tap sends
                        // the deliver POST exactly once.
                        deliverRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0f));
                        AppController.getInstance().addToRequestQueue(deliverRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void setupSkuRecyclerView() {
        RecyclerView skuList = (RecyclerView) findViewById(R.id.sku_list);
        skuList.setLayoutManager(new LinearLayoutManager(this));
        skuList.addItemDecoration(new DividerItemDecoration(skuList.getContext(), DividerItemDecoration.VERTICAL));
        // The adapter shares skuOrderList, so the list must already have been set in onCreate.
        skuList.setAdapter(new SkuListAdapter(skuOrderList));
    }

    /**
     * Shows the up arrow, which onOptionsItemSelected handles.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back, and true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Instead of popping the back stack, this starts the SKU edit screen anew with the same
        // extras, including the list with its remaining counts, and then closes this screen.
        Intent intent = new Intent(context, SkuOrdersActivity.class);
        intent.putExtra("skuOrder",skuOrderList);
        intent.putExtra("customerName", customerName);
        intent.putExtra("customerAddress", customerAddress);
        intent.putExtra("customerPhone", customerPhone);
        intent.putExtra("customerPicUrl", customerPicUrl);
        intent.putExtra("isUpdating", isUpdating);
        context.startActivity(intent);
        finish();
    }

    /**
     * Row 0 is a header, so every SKU row is shifted by one: getItemCount is list size + 1 and
     * position p shows element p - 1. Two SKUs therefore give three rows.
     */
    public class SkuListAdapter extends RecyclerView.Adapter<SkuListAdapter.SkuListHolder> {
        ArrayList<SkusModel> skuOrderList;

        SkuListAdapter(ArrayList<SkusModel> skuOrderList) {
            this.skuOrderList = skuOrderList;
        }

        @Override
        public SkuListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_sku_detail, parent, false);
            return new SkuListHolder(view);
        }

        @Override
        public void onBindViewHolder(SkuListHolder holder, int position) {
            // The header hides the quantity views and pads both top and bottom. The data branch
            // must make those views visible again and reset the padding, because recycled holders
            // may still carry the header's state.
            if (position == 0) {
                holder.skuName.setText("SKU NAME");
                holder.skuName.setTextColor(getResources().getColor(R.color.textColorPrimary));
                holder.deliveredItem.setText("");
                holder.remainingItem.setText("");
                holder.totalItem.setText("");
                holder.deliveredItem.setVisibility(View.GONE);
                holder.remainingItem.setVisibility(View.GONE);
                holder.totalItem.setVisibility(View.GONE);
                holder.unitPrice.setText("Unit Price");
                holder.totalPrice.setText("Total Price");
                holder.skuName.setPadding(0, 16, 0, 16);
                holder.unitPrice.setPadding(0, 16, 0, 16);
                holder.totalPrice.setPadding(0, 16, 0, 16);
            } else {
                holder.skuName.setPadding(0, 16, 0, 0);
                holder.unitPrice.setPadding(0, 16, 0, 0);
                holder.totalPrice.setPadding(0, 16, 0, 0);
                holder.skuName.setText(skuOrderList.get(position - 1).getSkuDescription());
                holder.skuName.setTextColor(getResources().getColor(R.color.buttonPrimary));
                holder.deliveredItem.setText("Delivered : " + skuOrderList.get(position - 1).getSkuUnitDelivered());
                holder.remainingItem.setText("Remaining : " + (skuOrderList.get(position - 1).getSkuUnits() - skuOrderList.get(position - 1).getSkuUnitDelivered()));
                holder.totalItem.setText("Total item : " + skuOrderList.get(position - 1).getSkuUnits());
                holder.deliveredItem.setVisibility(View.VISIBLE);
                holder.remainingItem.setVisibility(View.VISIBLE);
                holder.totalItem.setVisibility(View.VISIBLE);
                holder.unitPrice.setText("Rs. " + skuOrderList.get(position - 1).getSkuUnitCost());
                // The row total is delivered units times unit cost, the same product summed in
                // onCreate; for example, 3 × 40 gives Rs. 120.
                holder.totalPrice.setText("Rs. " + ((skuOrderList.get(position - 1).getSkuUnitDelivered()) * (skuOrderList.get(position - 1).getSkuUnitCost())));

            }
        }

        @Override
        public int getItemCount() {
            return skuOrderList.size() + 1;
        }

        class SkuListHolder extends RecyclerView.ViewHolder {

            private TextView skuName;
            private TextView deliveredItem;
            private TextView remainingItem;
            private TextView totalItem;
            private TextView unitPrice;
            private TextView totalPrice;

            SkuListHolder(View itemView) {
                super(itemView);
                skuName = (TextView) itemView.findViewById(R.id.sku_name);
                deliveredItem = (TextView) itemView.findViewById(R.id.delivered_item);
                remainingItem = (TextView) itemView.findViewById(R.id.remaining_item);
                totalItem = (TextView) itemView.findViewById(R.id.total_item);
                unitPrice = (TextView) itemView.findViewById(R.id.unit_price);
                totalPrice = (TextView) itemView.findViewById(R.id.total_price);
            }
        }
    }



    /**
     * Handles the sale reply, the first of two round trips. It unbinds the sale connection, reads
     * the billing details, then binds a fresh connection to send the status request, whose reply
     * goes to IncomingHandlerStatus.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Unbinding must come first, because mServerConn still holds the sale connection here
            // and is overwritten below.
            context.unbindService(mServerConn);
            String result = msg.getData().getString(BILLING_RESPONSE_TAG);

            try {
                JSONObject billingResponceData = new JSONObject(result);
                JSONObject jsonObjectHeader = billingResponceData.getJSONObject("Header");
                JSONObject jsonObjectDetail = billingResponceData.getJSONObject("Detail");
                // This call makes a Response object required: without one the parse stops here and
                // the fields below keep their earlier values.
                billingResponceData.getJSONObject("Response");

                methodId = jsonObjectHeader.getString("MethodId");
                batchNo = jsonObjectDetail.getString("BatchNumber");
                invoice = jsonObjectDetail.getString("InvoiceNumber");
                billingrefNo = jsonObjectDetail.getString("BillingRefNo");
                AmountProcessed =  jsonObjectDetail.getString("AmountProcessed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The status request, type 5122, echoes the billing reference, processed amount, batch
            // number and invoice number (sent as Roc) from the sale reply; it is built and sent
            // even when that reply failed to parse.
            String setStatusValue = "{\"Detail\":{\"BillingRefNo\":"+billingrefNo+",\"PaymentAmount\":"+AmountProcessed+",\"TransactionType\":5122,\"BatchNo\":"+batchNo+",\"Roc\":"+invoice+"}, \"Header\":{\"ApplicationId\":\"YOUR_EPOS_APPLICATION_ID\",\"UserId\":"+sessionManager.getPhone()+",\t\"MethodId\":\"1001\",\t\"VersionNo\":\"1.0\"}}";
            mServerConn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    data = new Bundle();
                    message = Message.obtain(null, MESSAGE_CODE);
                    mServerMessenger = new Messenger(service);
                    isBound = true;
                    data.putString(BILLING_REQUEST_TAG, setStatusValue);
                    message.setData(data);
                    try {
                        // Replies to this second request go to IncomingHandlerStatus.
                        message.replyTo = new Messenger(new IncomingHandlerStatus());
                        mServerMessenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mServerMessenger = null;
                    isBound = false;

                }
            };


            Intent mServiceIntent = new Intent();
            mServiceIntent.setAction(EPOS_ACTION);
            mServiceIntent.setPackage(EPOS_PACKAGE);
            context.bindService(mServiceIntent, mServerConn, Context.BIND_AUTO_CREATE);
        }
    }





    /**
     * Handles the status reply, the last step; the code it stores is the one the confirm button
     * checks.
     */
    private  class IncomingHandlerStatus extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Unbinds the status connection that IncomingHandler created.
            context.unbindService(mServerConn);
            String result = msg.getData().getString(BILLING_RESPONSE_TAG);

            try {
                JSONObject jsonObjectResponceStatus = new JSONObject(result);
                JSONObject jsonObjectResponce = jsonObjectResponceStatus.getJSONObject("Response");
                responceCode = jsonObjectResponce.getInt("ResponseCode");
            } catch (JSONException e) {
                e.printStackTrace();
                // A status reply that cannot be read counts as no payment, not as an earlier code.
                responceCode = 100;
            }
            // Code 0 means approved: the success label shows and confirm is recolored. Any other
            // code hides the label, and confirm stays blocked because the gate is not 0.
            if (responceCode == 0) {

                tvPaymentSuccess.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    confirm.setBackgroundColor(getResources().getColor(R.color.buttonPrimary));
                } else {
                    confirm.setBackgroundColor(getResources().getColor(R.color.buttonPrimary));
                }
                Toast.makeText(context, "Approved", Toast.LENGTH_SHORT).show();
            } else {

                tvPaymentSuccess.setVisibility(View.GONE);


                Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
