package com.selvania.deliveryboy.Adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selvania.deliveryboy.Activities.BaseActivity;
import com.selvania.deliveryboy.Activities.SkuOrdersActivity;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.Constants;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.CustomDialog;
import com.selvania.deliveryboy.Utils.ErrorLog;
import com.selvania.deliveryboy.models.Order;
import com.selvania.deliveryboy.models.UpipaymentModel;
import com.selvania.deliveryboy.models.UpipaymentModelOutPut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.selvania.deliveryboy.Activities.HomeScreen.mediaPlayer;

/**
 * The context field is static, so every instance, whichever constructor built it, uses the Context
 * passed to the most recent construction; this annotation silences lint's warning about that
 * static reference. Dialogs, toasts, permission requests and startActivity calls all go through
 * it, and several paths cast it to Activity or AppCompatActivity, so it must be an activity
 * context.
 */
@SuppressLint("StaticFieldLeak")
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.RouteViewHolder> {
    /**
     * Static, so it counts two-argument constructions across all instances in the process; the
     * one-argument constructor does not change it.
     */
    static int count = 0;
    Button holderPayment;
    private static Context context;
    /**
     * Sent as Message.what on the message that IncomingHandler's service connection sends to the
     * bound payment service.
     */
    private int MESSAGE_CODE = 1001;
    /**
     * Filled by IncomingHandler from the Header and Detail of a service response and then spliced
     * into the status request it sends; they keep their previous values if that parsing fails part
     * way through.
     */
    private String batchNo, invoice, billingrefNo, methodId, AmountProcessed;
    /**
     * Messenger for the bound payment service, set in onServiceConnected and cleared to null in
     * onServiceDisconnected together with isBound.
     */
    private Messenger mServerMessenger;
    int amount2;
    /**
     * Set to false in onBindViewHolder when a row matches an APPROVED payment stored in the
     * session, and back to true when orderStatusChangeDeliver completes a delivery and clears that
     * stored payment state.
     */
    Boolean checkperviousOrderPending = true;
    /**
     * Index into orderDatas whose order id IncomingHandlerStatus sends with the payment; it starts
     * at 0, the first row.
     */
    private int value_payment_position = 0;
    /**
     * Status endpoint stored by performOrderAction's confirm handler; the Returned listeners pass
     * the last value stored here, which is null until an action has been confirmed at least once.
     */
    private String orderstatusurl;

    /**
     * True between onServiceConnected and onServiceDisconnected of the payment service binding; it
     * is a boxed Boolean with no initializer, so it is null before the first connection.
     */
    public Boolean isBound;
    private ClickListener clickListener;
    private List<Order> orderDatas;
    private SessionManager sessionManager;
    /**
     * Mutable copy of the session's comma-separated order ids, taken once at construction; changes
     * the status callbacks later make through the session are not reflected in this list.
     */
    private List<String> orderlist;
    /**
     * Created only by the two-argument constructor, like orderDatas and orderlist; the network
     * callbacks report failures through it, so an adapter that binds rows must be built with a
     * list.
     */
    private ErrorLog el;
    private String[] orderIdS;
    /**
     * Reused by each onServiceConnected callback: a fresh Bundle and Message replace the previous
     * ones before each send.
     */
    private Message message;
    private Bundle data;
    /**
     * responceCode holds the Response.ResponseCode of the last payment JSON parsed by
     * recivedPayment or IncomingHandlerStatus; 0 is the only value treated as success.
     */
    private int responceCode, orderIdNumber;
    /**
     * Explicit package and action used to bind the payment service; the two tags are the Bundle
     * keys for the request JSON sent out and the response JSON read back.
     */
    private String EPOS_PACKAGE = "com.pinelabs.epos";
    private String EPOS_ACTION = "com.pinelabs.masterapp.SERVER";
    private String BILLING_REQUEST_TAG = "MASTERAPPREQUEST";
    private String BILLING_RESPONSE_TAG = "MASTERAPPRESPONSE";
    private int amount;

    /**
     * Keeps only the context and a SessionManager; orderDatas stays null, so getItemCount and
     * onBindViewHolder throw NullPointerException on an adapter built this way.
     */
    public OrderAdapter(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context);
    }
/**
 * Cleared by each Volley error listener in this class.
 */
private boolean flag = false;
    /**
     * Blocks a second action-button tap while a confirmation is pending: set once the confirmation
     * dialog is shown, cleared on Cancel, on exceptions and right after orderStatusChange is
     * queued. The SKU-screen branch of performOrderAction leaves it set.
     */
    private boolean isClicked = false;
    /**
     * Sent as "force" in every status request. Each action-button tap resets it to false; it
     * becomes true when the rider presses Proceed on a soft refusal or on the return-reason
     * dialog, and stays true until the next action-button tap, so a Returned tap in between sends
     * true.
     */
    private boolean forceProceed = false;
    /**
     * Sent as "returned" only by orderStatusChangeDeliverReturn. Proceed on the reason dialog sets
     * it true just before that call; replies to the deliver and deliver-return requests, a refused
     * orderStatusChange and Cancel reset it, while the first-step return error listener sets it
     * true.
     */
    private Boolean returned = false;
    /**
     * Server-facing English text of the last ticked return reason. Unticking a box does not clear
     * it, but Proceed only sends it while some box is ticked, and ticking any box always
     * overwrites it.
     */
    private String reason = null;

    /**
     * Requires a non-null list. Increments the static count and reads the session's order ids as a
     * comma-separated string, e.g. "12,15" becomes ["12","15"] in orderlist.
     */
    public OrderAdapter(Context context, List<Order> orderDatas) {
        count ++;
        this.context = context;
        this.orderDatas = orderDatas;
        sessionManager = new SessionManager(this.context);
        orderlist = new ArrayList<>();
        orderIdS = sessionManager.getOrderids().split(",");
        orderlist = new ArrayList<>(Arrays.asList(orderIdS));
        el = new ErrorLog(context);
    }

    /**
     * Parses one payment JSON with Header, Detail and Response objects; only ResponseCode 0 is
     * forwarded to the server. The position argument is sent unchanged as the order id, so 57 is
     * posted as "57".
     */
    public void recivedPayment(String json, int position) {

        final ProgressDialog progressDialog = new ProgressDialog(context);

        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);

        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown through runOnUiThread so a caller on another thread can use this method;
                // the cast means context must be an AppCompatActivity, or a ClassCastException
                // escapes before parsing starts.
                progressDialog.show();
            }
        });
        try {
            JSONObject jsonObject = new JSONObject(json);

            // A missing Response, Detail or Header object, or any missing or mistyped field read
            // below, throws JSONException; the final catch only prints it, so the progress dialog
            // stays on screen on that path.
            JSONObject res = jsonObject.getJSONObject("Response");
            responceCode = (res.getInt("ResponseCode"));
            if (responceCode == 0) {
                JSONObject detail = jsonObject.getJSONObject("Detail");
                JSONObject header = jsonObject.getJSONObject("Header");

                // Every Detail, Header and Response field is copied one-to-one into the request
                // model; getInt is used for the numeric fields, so a non-numeric BatchNumber or
                // InvoiceNumber also ends in the catch below.
                UpipaymentModel upipaymentModel = new UpipaymentModel();
                UpipaymentModel.UpipaymentModelDetail upipaymentModelDetail = new UpipaymentModel.UpipaymentModelDetail();
                // The rider id and vendor phone come from the logged-in session, not from the
                // payment JSON.
                upipaymentModelDetail.setOrderId(String.valueOf(position));
                upipaymentModelDetail.setVendorPhone(sessionManager.getPhone());
                upipaymentModelDetail.setRiderId(sessionManager.getUserId());
                upipaymentModelDetail.setAcquirerName(detail.getString("AcquirerName"));
                upipaymentModelDetail.setAcquiringBankCode(detail.getString("AcquiringBankCode"));
                upipaymentModelDetail.setAmountProcessed(detail.getString("AmountProcessed"));
                upipaymentModelDetail.setApprovalCode(detail.getString("ApprovalCode"));
                upipaymentModelDetail.setAuthAmoutPaise(detail.getString("AuthAmoutPaise"));
                upipaymentModelDetail.setBatchNumber(detail.getInt("BatchNumber"));
                upipaymentModelDetail.setBillingRefNo(detail.getString("BillingRefNo"));
                upipaymentModelDetail.setCardNumber(detail.getString("CardNumber"));
                upipaymentModelDetail.setCardType(detail.getString("CardType"));
                upipaymentModelDetail.setHostResponse(detail.getString("HostResponse"));
                upipaymentModelDetail.setInvoiceNumber(detail.getInt("InvoiceNumber"));
                upipaymentModelDetail.setLoyaltyPointsAwarded(detail.getInt("LoyaltyPointsAwarded"));
                upipaymentModelDetail.setMerchantAddress(detail.getString("MerchantAddress"));
                upipaymentModelDetail.setMerchantId(detail.getString("MerchantId"));
                upipaymentModelDetail.setPlutusTransactionLogID(detail.getString("PlutusTransactionLogID"));
                upipaymentModelDetail.setMerchantName(detail.getString("MerchantName"));
                upipaymentModelDetail.setMerchantCity(detail.getString("MerchantCity"));
                upipaymentModelDetail.setPlutusVersion(detail.getString("PlutusVersion"));
                upipaymentModelDetail.setPrintCardholderName(detail.getInt("PrintCardholderName"));
                upipaymentModelDetail.setRemark(detail.getString("Remark"));
                upipaymentModelDetail.setRetrievalReferenceNumber(detail.getString("RetrievalReferenceNumber"));
                upipaymentModelDetail.setTerminalId(detail.getString("TerminalId"));
                upipaymentModelDetail.setTransactionDate(detail.getString("TransactionDate"));
                upipaymentModelDetail.setTransactionTime(detail.getString("TransactionTime"));
                upipaymentModelDetail.setTransactionType(detail.getInt("TransactionType"));

                UpipaymentModel.UpipaymentModelHeader upipaymentModelHeader = new UpipaymentModel.UpipaymentModelHeader();
                upipaymentModelHeader.setApplicationId(header.getString("ApplicationId"));
                upipaymentModelHeader.setVersionNo(header.getString("VersionNo"));
                upipaymentModelHeader.setUserId(header.getString("UserId"));
                upipaymentModelHeader.setMethodId(header.getString("MethodId"));

                UpipaymentModel.UpipaymentModelResponse upipaymentModelResponse = new UpipaymentModel.UpipaymentModelResponse();
                upipaymentModelResponse.setAppVersion(res.getString("AppVersion"));
                upipaymentModelResponse.setResponseMsg(res.getString("ResponseMsg"));
                upipaymentModelResponse.setResponseCode(res.getInt("ResponseCode"));
                upipaymentModelResponse.setParameterJson(res.getString("ParameterJson"));

                upipaymentModel.setResponse(upipaymentModelResponse);
                upipaymentModel.setDetail(upipaymentModelDetail);
                upipaymentModel.setHeader(upipaymentModelHeader);

                // Retrofit's enqueue sends the request on its own executor and, on Android,
                // delivers onResponse and onFailure on the main thread, so the toasts and dialog
                // dismissal there run on the main thread.
                Urls urls = new Urls();
                Call<UpipaymentModelOutPut> call = urls.upiService.postUpiPayment(upipaymentModel);
                call.enqueue(new Callback<UpipaymentModelOutPut>() {
                    @Override
                    public void onResponse(Call<UpipaymentModelOutPut> call, Response<UpipaymentModelOutPut> response) {
                        // Only a non-null body whose status equals APPROVED, ignoring case, counts
                        // as paid; a missing body, as on an HTTP error, or any other status shows
                        // the generic retry toast.
                        if (response.body() != null && response.body().getStatus().equalsIgnoreCase("APPROVED")) {
                            try {

                                // AmountProcessed is divided by 100 with integer division for the
                                // rupee toast, so "15050" shows Rs.150 and the remainder is
                                // dropped; a non-numeric string throws NumberFormatException,
                                // which this JSONException catch does not handle.
                                int amount = Integer.parseInt(detail.getString("AmountProcessed")) / 100;
                                Toast.makeText(context, "Rs." + amount + " recived by UPi", Toast.LENGTH_SHORT).show();

                                // Stores the approved status and the order id echoed by the
                                // server; onBindViewHolder compares that id with each row's id to
                                // grey out and disable its Returned control. Nothing here
                                // refreshes the list, so the change shows on the next bind.
                                sessionManager.setStatusPayment(response.body().getStatus());
                                sessionManager.setPostion(Integer.parseInt(response.body().getOrderId()));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                        } else {

                            progressDialog.dismiss();
                            Toast.makeText(context, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onFailure(Call<UpipaymentModelOutPut> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {

                // A non-zero ResponseCode is not sent to the server; the payment app's ResponseMsg
                // is shown instead.
                progressDialog.dismiss();
                Toast.makeText(context, "" + res.getString("ResponseMsg"), Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflating with a null parent means the row root's own layout_width and layout_height are not
     * applied; the RecyclerView's layout manager gives the row its default layout params instead.
     */
    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order, null);
        return new RouteViewHolder(view);
    }

    /**
     * Fills every view of a possibly recycled holder and wires its listeners. The listeners
     * capture this bind's position, which stays correct because every status callback calls
     * notifyDataSetChanged, rebinding all rows after a removal. For the five known statuses each
     * branch below sets all four circles and times, so nothing from a previously bound order shows
     * through.
     */
    @Override
    public void onBindViewHolder(final RouteViewHolder holder, final int position) {
        // The Integer id and the amount are turned into text with + "" so the CharSequence
        // overload of setText is used; an int passed alone would be read as a string resource id.
        holder.orderNo.setText(orderDatas.get(position).getId() + "");
        holder.orderArrivalTime.setText(orderDatas.get(position).getOrderTime());
        holder.vendorAddress.setText(orderDatas.get(position).getVendorAddress());
        holder.orderCharge.setText(orderDatas.get(position).getAmount() + "");
        holder.orderStatus = orderDatas.get(position).getStatus();
        // The payment type string is used as a key into the language map, so a type with no entry
        // displays as " (null)".
        holder.paymentType.setText(" (" + AppController.getLanguageHashMap().get(orderDatas.get(position).getPaymentType()) + ")");

        // Picks the heading from whichever of customer name and vendor order id are non-empty:
        // both give "Name (V12)", name only gives "Name", id only gives "#V12", and neither gives
        // the localized Customer_Details label.
        if ((orderDatas.get(position).getVendorOrderId() != null && orderDatas.get(position).getVendorOrderId().length() > 0) &&
                (orderDatas.get(position).getCustomerName() != null && orderDatas.get(position).getCustomerName().length() > 0)) {
            holder.customerName.setText(orderDatas.get(position).getCustomerName() + " (" + orderDatas.get(position).getVendorOrderId() + ")");
        } else if (orderDatas.get(position).getCustomerName() != null && orderDatas.get(position).getCustomerName().length() > 0) {
            holder.customerName.setText(orderDatas.get(position).getCustomerName());
        } else if (orderDatas.get(position).getVendorOrderId() != null && orderDatas.get(position).getVendorOrderId().length() > 0) {
            holder.customerName.setText("#" + orderDatas.get(position).getVendorOrderId());
        } else {
            holder.customerName.setText(AppController.getLanguageHashMap().get("Customer_Details"));
        }

        // SKU orders get a tappable label with an icon that opens SkuOrdersActivity with
        // isUpdating false; other orders get the plain label, and the else branch clears the icon
        // and the clickability that a recycled SKU row may have left.
        if (orderDatas.get(position).isHasSkus()) {
            holder.orderDetailsLabel.setText(AppController.getLanguageHashMap().get("Sku_Order_Details"));
            holder.orderDetailsLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_sku_order), null);
            holder.orderDetailsLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SkuOrdersActivity.class);
                    intent.putExtra("skuOrder", orderDatas.get(position).getSkusList());
                    intent.putExtra("customerName", orderDatas.get(position).getCustomerName());
                    intent.putExtra("customerAddress", orderDatas.get(position).getCustomerAddress());
                    intent.putExtra("customerPhone", orderDatas.get(position).getCustomerPhoneNumber());
                    intent.putExtra("customerPicUrl", orderDatas.get(position).getCustomerUrl());

                    intent.putExtra("isUpdating", false);

                    context.startActivity(intent);
                }
            });
        } else {
            holder.orderDetailsLabel.setText(AppController.getLanguageHashMap().get("Order_Details"));
            holder.orderDetailsLabel.setCompoundDrawables(null, null, null, null);
            holder.orderDetailsLabel.setClickable(false);
        }


        //Calling customer
        holder.callCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without CALL_PHONE the tap only asks for the permission under
                // Constants.CALL_REQUEST_CODE and places no call, so the rider must tap again once
                // it is granted. The cast requires context to be an Activity.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // ACTION_CALL dials at once rather than opening the dialer, which is why
                        // the permission is needed; a missing handler is reported to ErrorLog and
                        // shown as Call_Failed.
                        callIntent.setData(Uri.parse("tel:" + orderDatas.get(position).getCustomerPhoneNumber()));
                        context.startActivity(callIntent);
                    } catch (ActivityNotFoundException activityException) {
                        new ErrorLog(context).send(activityException.getMessage(), "Phone Call issue");
                        Toast.makeText(context, AppController.getLanguageHashMap().get("Call_Failed"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, Constants.CALL_REQUEST_CODE);
                }
            }
        });

        //Calling vender
        holder.callVender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the customer call, but with the vendor's phone number.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + orderDatas.get(position).getVendorPhoneNumber()));
                        context.startActivity(callIntent);
                    } catch (ActivityNotFoundException activityException) {
                        new ErrorLog(context).send(activityException.getMessage(), "Phone Call issue");
                        Toast.makeText(context, AppController.getLanguageHashMap().get("Call_Failed"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, Constants.CALL_REQUEST_CODE);
                }
            }
        });
        // The label key comes from getButtonText, e.g. status "accepted" gives the Arrived key;
        // the action listener below compares this displayed text with the localized Arrived and
        // Delivered strings to decide whether a PIN is needed.
        holder.orderAction.setText(AppController.getLanguageHashMap().get(getButtonText(position)));

        // For SKU orders the Returned control is always hidden. A status outside the five handled
        // values leaves the recycled holder's circles, times and button colour as they were.
        if (orderDatas.get(position).isHasSkus()) {
            holder.relativeLayoutReturned.setVisibility(View.GONE);
            // Circles fill left to right up to the current stage, each stage shows its time only
            // once reached, and the button colour reflects the next action: assigned gets
            // acceptedColor, accepted gets arrivedColor, and so on.
            if (orderDatas.get(position).getStatus().equalsIgnoreCase("assigned")) {
                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                holder.acceptedCircle.setImageResource(R.drawable.circle);
                holder.arrivedCircle.setImageResource(R.drawable.circle);
                holder.dispatchedCircle.setImageResource(R.drawable.circle);
                holder.deliveredCircle.setImageResource(R.drawable.circle);
                holder.acceptedTime.setText("");
                holder.arrivedTime.setText("");
                holder.dispatchedTime.setText("");
                holder.deliveredTime.setText("");
                holder.orderAction.setBackgroundResource(R.color.acceptedColor);
            } else if (orderDatas.get(position).getStatus().equalsIgnoreCase("accepted")) {
                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                holder.acceptedCircle.setImageResource(R.drawable.accepted_circle);
                holder.arrivedCircle.setImageResource(R.drawable.circle);
                holder.dispatchedCircle.setImageResource(R.drawable.circle);
                holder.deliveredCircle.setImageResource(R.drawable.circle);
                holder.acceptedTime.setText(orderDatas.get(position).getAcceptedTime());
                holder.arrivedTime.setText("");
                holder.dispatchedTime.setText("");
                holder.deliveredTime.setText("");
                holder.orderAction.setBackgroundResource(R.color.arrivedColor);
            } else if (orderDatas.get(position).getStatus().equalsIgnoreCase("arrived")) {
                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                holder.acceptedCircle.setImageResource(R.drawable.accepted_circle);
                holder.arrivedCircle.setImageResource(R.drawable.arrived_circle);
                holder.dispatchedCircle.setImageResource(R.drawable.circle);
                holder.deliveredCircle.setImageResource(R.drawable.circle);
                holder.acceptedTime.setText(orderDatas.get(position).getAcceptedTime());
                holder.arrivedTime.setText(orderDatas.get(position).getArrivedTime());
                holder.dispatchedTime.setText("");
                holder.deliveredTime.setText("");
                holder.orderAction.setBackgroundResource(R.color.dispatched_color);
            } else if (orderDatas.get(position).getStatus().equalsIgnoreCase("dispatched")) {
                // The customer address replaces the placeholder only from dispatched onward, and
                // tapping it then starts navigation to the order's destination coordinates.
                holder.deliveryAddress.setText(orderDatas.get(position).getCustomerAddress());
                holder.deliveryAddress.setBackgroundResource(android.R.color.transparent);
                holder.acceptedCircle.setImageResource(R.drawable.accepted_circle);
                holder.arrivedCircle.setImageResource(R.drawable.arrived_circle);
                holder.dispatchedCircle.setImageResource(R.drawable.dispatched_circle);
                holder.deliveredCircle.setImageResource(R.drawable.circle);
                holder.acceptedTime.setText(orderDatas.get(position).getAcceptedTime());
                holder.arrivedTime.setText(orderDatas.get(position).getArrivedTime());
                holder.dispatchedTime.setText(orderDatas.get(position).getDispatchedTime());
                holder.deliveredTime.setText("");
                holder.orderAction.setBackgroundResource(R.color.deliveredColor);


                // Only a dispatched row attaches this navigation listener to the address.
                holder.deliveryAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("Customer Addess ", " Clicked");
                        navigateOnMap(orderDatas.get(position).getToLat(), orderDatas.get(position).getToLng());
                    }
                });


            } else if (orderDatas.get(position).getStatus().equalsIgnoreCase("delivered")) {
                // Three background calls in a row; the last one wins, so a delivered row's address
                // sits on white.
                holder.deliveryAddress.setBackgroundResource(android.R.color.transparent);
                holder.deliveryAddress.setBackgroundResource(R.color.white);
                holder.deliveryAddress.setBackgroundResource(R.color.white);
                holder.acceptedCircle.setImageResource(R.drawable.accepted_circle);
                holder.arrivedCircle.setImageResource(R.drawable.arrived_circle);
                holder.dispatchedCircle.setImageResource(R.drawable.dispatched_circle);
                holder.deliveredCircle.setImageResource(R.drawable.delivered_circle);
                holder.acceptedTime.setText(orderDatas.get(position).getAcceptedTime());
                holder.arrivedTime.setText(orderDatas.get(position).getArrivedTime());
                holder.dispatchedTime.setText(orderDatas.get(position).getDispatchedTime());
                holder.deliveredTime.setText(orderDatas.get(position).getDeliveredTime());
            }

        } else {
            // Non-SKU orders use the same stage display and also set the Returned control's
            // visibility, hidden until the order is dispatched.
            if (orderDatas.get(position).getStatus().equalsIgnoreCase("assigned")) {
                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                holder.acceptedCircle.setImageResource(R.drawable.circle);
                holder.arrivedCircle.setImageResource(R.drawable.circle);
                holder.dispatchedCircle.setImageResource(R.drawable.circle);
                holder.deliveredCircle.setImageResource(R.drawable.circle);
                holder.acceptedTime.setText("");
                holder.arrivedTime.setText("");
                holder.dispatchedTime.setText("");
                holder.deliveredTime.setText("");
                holder.orderAction.setBackgroundResource(R.color.acceptedColor);
                holder.relativeLayoutReturned.setVisibility(View.GONE);
            } else if (orderDatas.get(position).getStatus().equalsIgnoreCase("accepted")) {
                holder.relativeLayoutReturned.setVisibility(View.GONE);
                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                holder.acceptedCircle.setImageResource(R.drawable.accepted_circle);
                holder.arrivedCircle.setImageResource(R.drawable.circle);
                holder.dispatchedCircle.setImageResource(R.drawable.circle);
                holder.deliveredCircle.setImageResource(R.drawable.circle);
                holder.acceptedTime.setText(orderDatas.get(position).getAcceptedTime());
                holder.arrivedTime.setText("");
                holder.dispatchedTime.setText("");
                holder.deliveredTime.setText("");
                holder.orderAction.setBackgroundResource(R.color.arrivedColor);
            } else if (orderDatas.get(position).getStatus().equalsIgnoreCase("arrived")) {
                holder.relativeLayoutReturned.setVisibility(View.GONE);
                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                holder.acceptedCircle.setImageResource(R.drawable.accepted_circle);
                holder.arrivedCircle.setImageResource(R.drawable.arrived_circle);
                holder.dispatchedCircle.setImageResource(R.drawable.circle);
                holder.deliveredCircle.setImageResource(R.drawable.circle);
                holder.acceptedTime.setText(orderDatas.get(position).getAcceptedTime());
                holder.arrivedTime.setText(orderDatas.get(position).getArrivedTime());
                holder.dispatchedTime.setText("");
                holder.deliveredTime.setText("");

            } else if (orderDatas.get(position).getStatus().equalsIgnoreCase("dispatched")) {
                // Returned becomes visible once a non-SKU order is dispatched and stays visible
                // when it is delivered.
                holder.relativeLayoutReturned.setVisibility(View.VISIBLE);
                holder.deliveryAddress.setText(orderDatas.get(position).getCustomerAddress());
                holder.deliveryAddress.setBackgroundResource(android.R.color.transparent);
                holder.acceptedCircle.setImageResource(R.drawable.accepted_circle);
                holder.arrivedCircle.setImageResource(R.drawable.arrived_circle);
                holder.dispatchedCircle.setImageResource(R.drawable.dispatched_circle);
                holder.deliveredCircle.setImageResource(R.drawable.circle);
                holder.acceptedTime.setText(orderDatas.get(position).getAcceptedTime());
                holder.arrivedTime.setText(orderDatas.get(position).getArrivedTime());
                holder.dispatchedTime.setText(orderDatas.get(position).getDispatchedTime());
                holder.deliveredTime.setText("");
                holder.orderAction.setBackgroundResource(R.color.deliveredColor);

                holder.deliveryAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("Customer Addess ", " Clicked");
                        navigateOnMap(orderDatas.get(position).getToLat(), orderDatas.get(position).getToLng());
                    }
                });


            } else if (orderDatas.get(position).getStatus().equalsIgnoreCase("delivered")) {
                holder.relativeLayoutReturned.setVisibility(View.VISIBLE);
                holder.deliveryAddress.setBackgroundResource(android.R.color.transparent);
                holder.deliveryAddress.setBackgroundResource(R.color.white);
                holder.deliveryAddress.setBackgroundResource(R.color.white);
                holder.acceptedCircle.setImageResource(R.drawable.accepted_circle);
                holder.arrivedCircle.setImageResource(R.drawable.arrived_circle);
                holder.dispatchedCircle.setImageResource(R.drawable.dispatched_circle);
                holder.deliveredCircle.setImageResource(R.drawable.delivered_circle);
                holder.acceptedTime.setText(orderDatas.get(position).getAcceptedTime());
                holder.arrivedTime.setText(orderDatas.get(position).getArrivedTime());
                holder.dispatchedTime.setText(orderDatas.get(position).getDispatchedTime());
                holder.deliveredTime.setText(orderDatas.get(position).getDeliveredTime());

            }

        }

        // The container and the button inside it both start the same two-step return flow; a
        // JSONException while building the request body is only printed.
        holder.relativeLayoutReturned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    orderStatusChangeReturn(holder, position, orderDatas.get(position).getId(), orderstatusurl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        holder.buttonReturned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    orderStatusChangeReturn(holder, position, orderDatas.get(position).getId(), orderstatusurl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        //Order action
        holder.orderAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isClicked ignores taps while a confirmation is pending. A vendor PIN is asked
                // for only when the button reads the localized Arrived label, and a customer PIN
                // only when it reads Delivered; a null PIN goes straight to the confirmation
                // dialog. forceProceed is reset first so every new action starts unforced.
                if (!isClicked) {
                    forceProceed = false;
                    if (orderDatas.get(position).getVendorPin() != null && holder.orderAction.getText().toString().equalsIgnoreCase(AppController.getLanguageHashMap().get("Arrived"))) {
                        verifyPin(holder, position, orderDatas.get(position).getVendorPin());
                    } else if (orderDatas.get(position).getCustomerPin() != null && holder.orderAction.getText().toString().equalsIgnoreCase(AppController.getLanguageHashMap().get("Delivered"))) {
                        verifyPin(holder, position, orderDatas.get(position).getCustomerPin());
                    } else {
                        performOrderAction(holder, position);
                        // Set after performOrderAction because that call only shows the dialog;
                        // the dialog's buttons clear it again.
                        isClicked = true;
                    }
                }
            }
        });
        // Checks whether the session's stored payment belongs to this row: same id with APPROVED
        // greys out Returned and disables both of its click targets, while a different id or no
        // stored status restores the normal colour and clickability. Same id with another status
        // changes nothing here. E.g. stored id 57 with APPROVED greys out only the row whose order
        // id is 57.
        if (sessionManager.getStatusPayment() != null) {
            if (sessionManager.getPostion() == orderDatas.get(position).getId()) {
                if (sessionManager.getStatusPayment().equalsIgnoreCase("APPROVED")) {
                    holder.relativeLayoutReturned.setBackgroundColor(context.getResources().getColor(R.color.colorBorder));
                    holder.relativeLayoutReturned.setClickable(false);
                    holder.buttonReturned.setClickable(false);
                    checkperviousOrderPending = false;
                }
            } else {
                holder.relativeLayoutReturned.setBackgroundColor(context.getResources().getColor(R.color.acceptedColor));
                holder.relativeLayoutReturned.setClickable(true);
                holder.buttonReturned.setClickable(true);
            }

        } else {
            holder.relativeLayoutReturned.setBackgroundColor(context.getResources().getColor(R.color.acceptedColor));
            holder.relativeLayoutReturned.setClickable(true);
            holder.buttonReturned.setClickable(true);
        }


    }


    /**
     * First step of marking a return: POSTs to the endpoint for the row's current status, e.g. a
     * dispatched row with id 57 posts to ORDER_STATUS followed by "57/deliver", with the current
     * forceProceed but no returned flag. A success is applied like a normal status change; any
     * other status opens the reason dialog, whose Proceed sends the second step.
     */
    private void orderStatusChangeReturn(RouteViewHolder holder, int position, final Integer id, final String url) throws JSONException {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Records the row's id and amount in the session before the request is sent, as
        // performOrderAction's confirm handler also does.
        sessionManager.setOrderidSku(orderDatas.get(position).getId().toString());
        sessionManager.setAmount(orderDatas.get(position).getAmount());
        String url1 = getOrderstatusurl(position);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session_token", sessionManager.getSessionId().toString());
        JSONObject locationJsonObject = new JSONObject();
        // BaseActivity.lat and lng are static fields read at send time, so the reported location
        // is whatever was last stored there.
        locationJsonObject.put("lat", BaseActivity.lat);
        locationJsonObject.put("lng", BaseActivity.lng);
        jsonObject.put("location", locationJsonObject);
        jsonObject.put("force", forceProceed);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url1, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.toString() != null) {
                    try {

                        // Only the exact string success counts; any other status, including a
                        // differently cased one, takes the reason-dialog branch.
                        if (response.getString("status").toString().equals("success")) {

                            // HomeScreen's shared mediaPlayer loops while meta.assigned_count is
                            // above 0 and is paused once it reaches 0, so the alert sound follows
                            // the server's count after every status change.
                            if (response.getJSONObject("meta").getInt("assigned_count") > 0) {
                                if (!mediaPlayer.isPlaying()) {
                                    mediaPlayer.start();
                                    mediaPlayer.setLooping(true);
                                }
                            } else {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                            }


                            // The raw server state shows on the button only until
                            // notifyDataSetChanged below rebinds the row with the localized
                            // next-action label from getButtonText.
                            holder.orderAction.setText(response.getString("state"));
                            // Updating the model's status is what advances getOrderstatusurl and
                            // getButtonText for the next tap on this row.
                            orderDatas.get(position).setStatus(response.getString("state"));
                            // accepted and arrived are matched ignoring case, dispatched and
                            // delivered exactly; each branch copies the matching *_time field into
                            // the model and shows it on the holder.
                            if (response.getString("state").equalsIgnoreCase("accepted")) {
                                orderDatas.get(position).setAcceptedTime(response.getString("accepted_time"));
                                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                                holder.acceptedTime.setText(orderDatas.get(position).getAcceptedTime());
                            } else if (response.getString("state").equalsIgnoreCase("arrived")) {
                                orderDatas.get(position).setArrivedTime(response.getString("arrived_time"));
                                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                                holder.arrivedTime.setText(orderDatas.get(position).getArrivedTime());
                            } else if (response.getString("state").equals("dispatched")) {
                                // Hands this id to the session with setOrderid; the delivered
                                // branch takes it out again with removeOrderId.
                                sessionManager.setOrderid(orderDatas.get(position).getId().toString());
                                orderDatas.get(position).setDispatchedTime(response.getString("dispatched_time"));
                                holder.deliveryAddress.setText(orderDatas.get(position).getCustomerAddress());
                                Log.d("orderlist", "" + sessionManager.getOrderids());
                                holder.dispatchedTime.setText(orderDatas.get(position).getDispatchedTime());
                                } else if (response.getString("state").equals("delivered")) {
                                sessionManager.removeOrderId(orderDatas.get(position).getId().toString());
                                orderDatas.get(position).setDeliveredTime(response.getString("delivered_time"));

                                Log.d("orderlist", "" + sessionManager.getOrderids());

                                holder.deliveredTime.setText(orderDatas.get(position).getDeliveredTime());
                                // The delivered order leaves the list. notifyDataSetChanged then
                                // rebinds every row, so a row that moved from index 3 to 2 gets
                                // listeners capturing 2; without that rebind its old listeners
                                // would read the wrong order.
                                orderDatas.remove(position);
                                notifyItemRemoved(position);

                            }

                            notifyDataSetChanged();
                            progressDialog.dismiss();
                            Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
                        } else {

                            progressDialog.dismiss();

                            // Non-cancelable, so the rider must choose Proceed with a reason or
                            // Cancel. If the reply lacks a reason key, getString throws before
                            // show and the catch below only logs it.
                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(R.layout.dialog_reason);
                            dialog.setCancelable(false);

                            TextView textViewReason = dialog.findViewById(R.id.tvReason);
                            TextView textViewReturnMarks = dialog.findViewById(R.id.tvReturnMarks);
                            TextView buttonCancel = dialog.findViewById(R.id.buttonCancel);
                            final TextView buttonProceed = dialog.findViewById(R.id.buttonProceed);

                            final CheckBox checkBox1 = dialog.findViewById(R.id.checkBox1);
                            final CheckBox checkBox2 = dialog.findViewById(R.id.checkBox2);
                            final CheckBox checkBox3 = dialog.findViewById(R.id.checkBox3);
                            final CheckBox checkBox4 = dialog.findViewById(R.id.checkBox4);

                            TextView textViewReason1 = dialog.findViewById(R.id.tvReason1);
                            TextView textViewReason2 = dialog.findViewById(R.id.tvReason2);
                            TextView textViewReason3 = dialog.findViewById(R.id.tvReason3);
                            TextView textViewReason4 = dialog.findViewById(R.id.tvReason4);



                            textViewReason.setText(response.getString("reason"));

                            // The reason labels on screen are localized, while the text sent to
                            // the server is the fixed English string set in each checkbox's
                            // listener.
                            textViewReturnMarks.setText(AppController.getLanguageHashMap().get("Return_marked"));

                            textViewReason1.setText(AppController.getLanguageHashMap().get("customer_unavaiable"));
                            textViewReason2.setText(AppController.getLanguageHashMap().get("delivery_rejected"));
                            textViewReason3.setText(AppController.getLanguageHashMap().get("no_reason_rejected"));
                            textViewReason4.setText(AppController.getLanguageHashMap().get("asked_reschedule"));

                            // The four boxes behave as a single choice: ticking one unticks the
                            // others and stores its reason, e.g. ticking box 2 then box 4 leaves
                            // only box 4 ticked and reason set to the reschedule text. Unticking a
                            // box leaves reason unchanged.
                            checkBox1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkBox1.isChecked()) {

                                        checkBox2.setChecked(false);
                                        checkBox3.setChecked(false);
                                        checkBox4.setChecked(false);

                                        reason = "Customer Unavailable";

                                    }
                                }
                            });

                            checkBox2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkBox2.isChecked()) {

                                        checkBox1.setChecked(false);
                                        checkBox3.setChecked(false);
                                        checkBox4.setChecked(false);

                                        reason = "Delivery Rejected - Incorrect Product";

                                    }
                                }
                            });

                            checkBox3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkBox3.isChecked()) {

                                        checkBox2.setChecked(false);
                                        checkBox1.setChecked(false);
                                        checkBox4.setChecked(false);

                                        reason = "Delivery Rejected - No Reason was given";

                                    }
                                }
                            });

                            checkBox4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkBox4.isChecked()) {

                                        checkBox1.setChecked(false);
                                        checkBox3.setChecked(false);
                                        checkBox2.setChecked(false);

                                        reason = "Customer Asked to Reschedule";

                                    }
                                }
                            });

                            // Proceed needs a ticked box; it then sets returned and forceProceed
                            // true and sends the second step to url1 with the stored reason. With
                            // no box ticked the dialog stays open and shows please_reason.
                            buttonProceed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    if (checkBox1.isChecked() || checkBox2.isChecked() || checkBox3.isChecked() || checkBox4.isChecked()) {
                                        dialog.dismiss();
                                        returned = true;
                                        forceProceed = true;
                                        try {
                                            orderStatusChangeDeliverReturn(holder, position, id, url1, reason);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Toast.makeText(context, AppController.getLanguageHashMap().get("please_reason"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            // Cancel only clears returned; forceProceed and reason keep their
                            // values.
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    returned = false;
                                }
                            });
                            dialog.show();

                        }

                    } catch (Exception e) {
                        el.send(e.getMessage(), "Order status change issue");
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the success path, a failed first step sets returned to true; a later
                // deliver, deliver-return or refused status reply resets it.
                flag = false;
                returned = true;

                el.send(error.getMessage(), "Order status change issue");
                progressDialog.dismiss();
                try {
                    // Volley's NoConnectionError is a subclass of NetworkError, so this first test
                    // covers every timeout and network-level failure and broadcasts
                    // noInternetConnection locally; server, auth and parse errors are only logged.
                    if (error instanceof TimeoutError || error instanceof NetworkError || error instanceof NoConnectionError) {
                        Log.e("Time Out/Network Error", "Error");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("noInternetConnection"));
                    } else if (error instanceof AuthFailureError) {
                        Log.d("AuthFailure", "Error");
                    } else if (error instanceof ServerError) {
                        Log.d("Server Error", "Error");
                    } else if (error instanceof NetworkError) {
                        Log.e("Network Error", "Error");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("noInternetConnection"));
                    } else if (error instanceof ParseError) {
                        Log.d("Parse Error", "Error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }) {

            // Raw Map to match Volley's getHeaders signature; the JSON content-type and Accept
            // headers are added to the JSON body JsonObjectRequest sends.
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("content-type", "application/json");
                headers.put("Accept", "application/json");

                return headers;
            }
        };
        // A 30-second timeout with zero retries and no backoff: each status change is attempted
        // once, so a slow reply ends in the error listener rather than a repeated POST.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        // Queued on the app-wide Volley queue; Volley runs the listeners on the main thread, which
        // the dialog and view updates in them rely on.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);


    }


    /**
     * Second step of a return, called only from the reason dialog's Proceed: the same request body
     * plus returned and returned_reason. A success updates the row exactly as the first step does;
     * any other status just closes the progress dialog without a message.
     */
    private void orderStatusChangeDeliverReturn(final RouteViewHolder holder, final int position, Integer id, final String url, String reason) throws JSONException {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session_token", sessionManager.getSessionId().toString());
        JSONObject locationJsonObject = new JSONObject();
        locationJsonObject.put("lat", BaseActivity.lat);
        locationJsonObject.put("lng", BaseActivity.lng);
        jsonObject.put("location", locationJsonObject);
        jsonObject.put("force", forceProceed);
        jsonObject.put("returned", returned);
        jsonObject.put("returned_reason", reason);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Cleared on any reply, success or not, before the status is checked.
                returned = false;
                if (response.toString() != null) {
                    try {

                        if (response.getString("status").toString().equals("success")) {

                            if (response.getJSONObject("meta").getInt("assigned_count") > 0) {
                                if (!mediaPlayer.isPlaying()) {
                                    mediaPlayer.start();
                                    mediaPlayer.setLooping(true);
                                }
                            } else {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                            }


                            holder.orderAction.setText(response.getString("state"));
                            orderDatas.get(position).setStatus(response.getString("state"));
                            if (response.getString("state").equalsIgnoreCase("accepted")) {
                                orderDatas.get(position).setAcceptedTime(response.getString("accepted_time"));
                                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                                holder.acceptedTime.setText(orderDatas.get(position).getAcceptedTime());
                            } else if (response.getString("state").equalsIgnoreCase("arrived")) {
                                orderDatas.get(position).setArrivedTime(response.getString("arrived_time"));
                                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                                holder.arrivedTime.setText(orderDatas.get(position).getArrivedTime());
                            } else if (response.getString("state").equals("dispatched")) {
                                sessionManager.setOrderid(orderDatas.get(position).getId().toString());
                                orderDatas.get(position).setDispatchedTime(response.getString("dispatched_time"));
                                holder.deliveryAddress.setText(orderDatas.get(position).getCustomerAddress());
                                Log.d("orderlist", "" + sessionManager.getOrderids());
                                holder.dispatchedTime.setText(orderDatas.get(position).getDispatchedTime());
                             } else if (response.getString("state").equals("delivered")) {
                                sessionManager.removeOrderId(orderDatas.get(position).getId().toString());
                                orderDatas.get(position).setDeliveredTime(response.getString("delivered_time"));

                                Log.d("orderlist", "" + sessionManager.getOrderids());

                                holder.deliveredTime.setText(orderDatas.get(position).getDeliveredTime());
                                orderDatas.remove(position);
                                notifyItemRemoved(position);

                            }

                            notifyDataSetChanged();
                            progressDialog.dismiss();
                            Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
                        } else {

                            // A refused second step shows nothing to the rider beyond closing the
                            // progress dialog.
                            progressDialog.dismiss();
                            returned = false;

                        }

                    } catch (Exception e) {
                        el.send(e.getMessage(), "Order status change issue");
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the first step's error listener, this one leaves returned as it was,
                // which is true after Proceed.
                flag = false;

                el.send(error.getMessage(), "Order status change issue");
                progressDialog.dismiss();
                try {
                    if (error instanceof TimeoutError || error instanceof NetworkError || error instanceof NoConnectionError) {
                        Log.e("Time Out/Network Error", "Error");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("noInternetConnection"));
                    } else if (error instanceof AuthFailureError) {
                        Log.d("AuthFailure", "Error");
                    } else if (error instanceof ServerError) {
                        Log.d("Server Error", "Error");
                    } else if (error instanceof NetworkError) {
                        Log.e("Network Error", "Error");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("noInternetConnection"));
                    } else if (error instanceof ParseError) {
                        Log.d("Parse Error", "Error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }) {

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("content-type", "application/json");
                headers.put("Accept", "application/json");

                return headers;
            }
        };
        // Same single-attempt policy as every other status request here.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }


    //Uses google map to navigate
    private void navigateOnMap(double toLan, double toLng) {
        // Builds a turn-by-turn navigation URI from the destination coordinates, e.g. 12.97 and
        // 77.59 give google.navigation:q=12.97,77.59.
        String navigationUri = "google.navigation:q=" + toLan + "," + toLng;
        // The Maps app's launch intent is used as the base so the URI opens in that app;
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity, and then only a toast is shown.
        Intent mapIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
        if (mapIntent == null) {
            Toast.makeText(context, "Google Maps is not available on this phone", Toast.LENGTH_SHORT).show();
            return;
        }
        // Replacing the launcher action and data keeps the explicit component, so no app chooser
        // appears.
        mapIntent.setAction(Intent.ACTION_VIEW);
        mapIntent.setData(Uri.parse(navigationUri));
        context.startActivity(mapIntent);
    }

    //Dialog to verify pin....
    private void verifyPin(final RouteViewHolder holder,
                           final int position, final String pin) {
        // PIN dialog shown before Arrived or Delivered. It can be closed by tapping outside or
        // Back, and since isClicked is not set on this path, the rider can tap the action again to
        // reopen it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pin_layout, null);
        final Dialog dialog = CustomDialog.showDialog(context, view);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        TextView enterPinLabel = dialog.findViewById(R.id.enter_pin_label);
        final EditText pinBox = dialog.findViewById(R.id.pinBox);
        TextView submitPin = dialog.findViewById(R.id.submitPin);
        TextView cancelAction = dialog.findViewById(R.id.cancel_action);

        enterPinLabel.setText(AppController.getLanguageHashMap().get("Enter_Pin"));
        pinBox.setHint(AppController.getLanguageHashMap().get("Enter_Pin_Hint"));
        submitPin.setText(AppController.getLanguageHashMap().get("Ok"));
        cancelAction.setText(AppController.getLanguageHashMap().get("Cancel"));

        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        submitPin.setOnClickListener(new View.OnClickListener() {
            // pinBox.length() is the entered text length; an empty box gets the same Invalid_Pin
            // toast as a wrong PIN and the dialog stays open for another try.
            @Override
            public void onClick(View v) {
                //Check if pinbox is empty.
                if (pinBox.length() > 0) {
                    // Compared ignoring case, so letters in a PIN match in either case, e.g. ab12
                    // matches AB12; digits compare exactly.
                    if (pinBox.getText().toString().equalsIgnoreCase(pin)) {
                        dialog.dismiss();
                        // On a match the PIN dialog closes, the confirmation dialog opens, and
                        // isClicked blocks further taps until that dialog is resolved.
                        performOrderAction(holder, position);
                        isClicked = true;
                    } else {
                        Toast.makeText(context, AppController.getLanguageHashMap().get("Invalid_Pin"), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, AppController.getLanguageHashMap().get("Invalid_Pin"), Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    //Function to confrom order action
    private void performOrderAction(final RouteViewHolder holder, final int position) {
        // Confirmation text joins the localized prefix, the action label currently on the button
        // and the localized mark suffix; the positive button carries the same label.
        // Non-cancelable, so only its two buttons close it.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(AppController.getLanguageHashMap().get("Are you sure you want to") + " " + holder.orderAction.getText() + AppController.getLanguageHashMap().get("mark"));
            builder.setCancelable(false);

            builder.setPositiveButton(holder.orderAction.getText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // On confirm, the row's id and amount go to the session and the endpoint is
                    // picked from the current status, e.g. arrived gives the /dispatch URL;
                    // orderstatusurl keeps it for the Returned listeners.
                    sessionManager.setOrderidSku(orderDatas.get(position).getId().toString());
                    sessionManager.setAmount(orderDatas.get(position).getAmount());
                    orderstatusurl = getOrderstatusurl(position);
                    try {
                        // A dispatched SKU order is not posted from here: SkuOrdersActivity opens
                        // with isUpdating true and the row's items and customer details instead,
                        // and isClicked stays set.
                        if (orderDatas.get(position).isHasSkus() && orderDatas.get(position).getStatus().equals("dispatched")) {
                            Intent intent = new Intent(context, SkuOrdersActivity.class);
                            intent.putExtra("skuOrder", orderDatas.get(position).getSkusList());
                            intent.putExtra("customerName", orderDatas.get(position).getCustomerName());
                            intent.putExtra("customerAddress", orderDatas.get(position).getCustomerAddress());
                            intent.putExtra("customerPhone", orderDatas.get(position).getCustomerPhoneNumber());
                            intent.putExtra("customerPicUrl", orderDatas.get(position).getCustomerUrl());

                            intent.putExtra("isUpdating", true);

                            context.startActivity(intent);
                        } else {
                            try {
                                orderStatusChange(holder, position, orderDatas.get(position).getId(), orderstatusurl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Cleared as soon as the request is queued, not on its reply.
                            isClicked = false;
                        }
                    } catch (NullPointerException e) {
                        // A null value along the way, such as a missing status or id, is logged
                        // and clears isClicked so the button works again.
                        e.printStackTrace();
                        new ErrorLog(context).send(e.getMessage(), "Order status change issue");
                        isClicked = false;
                    }
                }
            });
            builder.setNegativeButton(AppController.getLanguageHashMap().get("Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    isClicked = false;
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();

        } catch (Exception e) {
            // A failure while building or showing the dialog is logged and releases the tap guard.
            e.printStackTrace();
            new ErrorLog(context).send(e.getMessage(), "Order status change issue");
            isClicked = false;
        }
    }


    /**
     * Main status request sent after confirmation. A success updates the model, the holder and the
     * alert sound and removes a delivered order; a refusal shows the server's reason, with a
     * Proceed option only when hard_bound is false, which resends the same URL with force true
     * through orderStatusChangeDeliver.
     */
    private void orderStatusChange(final RouteViewHolder holder, final int position, final int id, final String orderstatusurl) throws JSONException {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);

        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted through runOnUiThread; the confirm handler already runs on the main
                // thread, so the dialog appears at once.
                progressDialog.show();
            }
        });
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session_token", sessionManager.getSessionId().toString());
        JSONObject locationJsonObject = new JSONObject();
        locationJsonObject.put("lat", BaseActivity.lat);
        locationJsonObject.put("lng", BaseActivity.lng);
        jsonObject.put("location", locationJsonObject);
        jsonObject.put("force", forceProceed);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, orderstatusurl, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.toString() != null) {
                    try {
                        if (response.getString("status").toString().equals("success")) {

                            if (response.getJSONObject("meta").getInt("assigned_count") > 0) {
                                if (!mediaPlayer.isPlaying()) {
                                    mediaPlayer.start();
                                    mediaPlayer.setLooping(true);
                                }
                            } else {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                            }


                            holder.orderAction.setText(response.getString("state"));
                            orderDatas.get(position).setStatus(response.getString("state"));
                            if (response.getString("state").equalsIgnoreCase("accepted")) {
                                orderDatas.get(position).setAcceptedTime(response.getString("accepted_time"));
                                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                                holder.acceptedTime.setText(orderDatas.get(position).getAcceptedTime());
                            } else if (response.getString("state").equalsIgnoreCase("arrived")) {
                                orderDatas.get(position).setArrivedTime(response.getString("arrived_time"));
                                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                                holder.arrivedTime.setText(orderDatas.get(position).getArrivedTime());
                            } else if (response.getString("state").equals("dispatched")) {
                                sessionManager.setOrderid(orderDatas.get(position).getId().toString());
                                orderDatas.get(position).setDispatchedTime(response.getString("dispatched_time"));
                                holder.deliveryAddress.setText(orderDatas.get(position).getCustomerAddress());
                                Log.d("orderlist", "" + sessionManager.getOrderids());
                                holder.dispatchedTime.setText(orderDatas.get(position).getDispatchedTime());
                            } else if (response.getString("state").equals("delivered")) {
                                sessionManager.removeOrderId(orderDatas.get(position).getId().toString());
                                orderDatas.get(position).setDeliveredTime(response.getString("delivered_time"));

                                Log.d("orderlist", "" + sessionManager.getOrderids());

                                holder.deliveredTime.setText(orderDatas.get(position).getDeliveredTime());
                                orderDatas.remove(position);
                                notifyItemRemoved(position);

                            }

                            notifyDataSetChanged();
                            progressDialog.dismiss();
                            Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
                        } else {
                            // A refusal clears returned and shows an alert that tapping outside or
                            // Back cannot dismiss.
                            returned = false;
                            progressDialog.dismiss();

                            AlertDialog.Builder alert_bulider = new AlertDialog.Builder(context, R.style.AlertDialogRed);
                            alert_bulider.setTitle("Alert");
                            alert_bulider.setMessage(response.getString("reason"));
                            alert_bulider.setCancelable(false);
                            // hard_bound true leaves only Ok, so the change cannot be forced;
                            // false offers Proceed and Cancel. A missing hard_bound key throws
                            // JSONException, which the catch below logs, and no alert appears.
                            if (response.getBoolean("hard_bound")) {
                                alert_bulider.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                alert_bulider.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // forceProceed stays true after this until the next
                                        // action-button tap resets it.
                                        forceProceed = true;
                                        try {
                                            // Resent to the same endpoint, now with force true.
                                            orderStatusChangeDeliver(holder, position, id, orderstatusurl ,"");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        dialog.dismiss();
                                    }
                                });
                                alert_bulider.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dia, int which) {
                                        dia.dismiss();
                                    }
                                });
                            }
                            alert_bulider.create().show();

                        }
                    } catch (Exception e) {
                        el.send(e.getMessage(), "Order status change issue");
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                flag = false;
                el.send(error.getMessage(), "Order status change issue");
                progressDialog.dismiss();
                try {
                    if (error instanceof TimeoutError || error instanceof NetworkError || error instanceof NoConnectionError) {
                        Log.e("Time Out/Network Error", "Error");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("noInternetConnection"));
                    } else if (error instanceof AuthFailureError) {
                        Log.d("AuthFailure", "Error");
                    } else if (error instanceof ServerError) {
                        Log.d("Server Error", "Error");
                    } else if (error instanceof NetworkError) {
                        Log.e("Network Error", "Error");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("noInternetConnection"));
                    } else if (error instanceof ParseError) {
                        Log.d("Parse Error", "Error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("content-type", "application/json");
                headers.put("Accept", "application/json");

                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Forced retry sent after Proceed on a soft refusal. Its delivered branch is the one path that
     * also clears the stored payment status and position and sets checkperviousOrderPending back
     * to true; a non-success reply just closes the progress dialog.
     */
    private void orderStatusChangeDeliver(final RouteViewHolder holder, final int position, int id, final String url, String reason) throws JSONException {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session_token", sessionManager.getSessionId().toString());
        JSONObject locationJsonObject = new JSONObject();
        locationJsonObject.put("lat", BaseActivity.lat);
        locationJsonObject.put("lng", BaseActivity.lng);
        jsonObject.put("location", locationJsonObject);
        jsonObject.put("force", forceProceed);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // returned is cleared on any reply before the status is checked.
                returned = false;
                if (response.toString() != null) {
                    try {

                        if (response.getString("status").toString().equals("success")) {

                            if (response.getJSONObject("meta").getInt("assigned_count") > 0) {
                                if (!mediaPlayer.isPlaying()) {
                                    mediaPlayer.start();
                                    mediaPlayer.setLooping(true);
                                }
                            } else {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                            }


                            holder.orderAction.setText(response.getString("state"));
                            orderDatas.get(position).setStatus(response.getString("state"));
                            if (response.getString("state").equalsIgnoreCase("accepted")) {
                                orderDatas.get(position).setAcceptedTime(response.getString("accepted_time"));
                                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                                holder.acceptedTime.setText(orderDatas.get(position).getAcceptedTime());
                            } else if (response.getString("state").equalsIgnoreCase("arrived")) {
                                orderDatas.get(position).setArrivedTime(response.getString("arrived_time"));
                                holder.deliveryAddress.setText(AppController.getLanguageHashMap().get("Mark_Dispatch_To_see_the_address"));
                                holder.arrivedTime.setText(orderDatas.get(position).getArrivedTime());
                            } else if (response.getString("state").equals("dispatched")) {
                                sessionManager.setOrderid(orderDatas.get(position).getId().toString());
                                orderDatas.get(position).setDispatchedTime(response.getString("dispatched_time"));
                                holder.deliveryAddress.setText(orderDatas.get(position).getCustomerAddress());
                                Log.d("orderlist", "" + sessionManager.getOrderids());
                                holder.dispatchedTime.setText(orderDatas.get(position).getDispatchedTime());
                              } else if (response.getString("state").equals("delivered")) {
                                sessionManager.removeOrderId(orderDatas.get(position).getId().toString());
                                orderDatas.get(position).setDeliveredTime(response.getString("delivered_time"));

                                holder.deliveredTime.setText(orderDatas.get(position).getDeliveredTime());
                                orderDatas.remove(position);
                                notifyItemRemoved(position);
                                // Clearing the stored payment means the next bind restores every
                                // row's Returned control to its normal colour and clickability; 0
                                // is stored as the position.
                                sessionManager.setStatusPayment(null);
                                sessionManager.setPostion(0);
                                checkperviousOrderPending = true;

                            }

                            notifyDataSetChanged();
                            progressDialog.dismiss();
                            Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
                        } else {

                            progressDialog.dismiss();


                        }
                    } catch (Exception e) {
                        el.send(e.getMessage(), "Order status change issue");
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                flag = false;

                el.send(error.getMessage(), "Order status change issue");
                progressDialog.dismiss();
                try {
                    if (error instanceof TimeoutError || error instanceof NetworkError || error instanceof NoConnectionError) {
                        Log.e("Time Out/Network Error", "Error");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("noInternetConnection"));
                    } else if (error instanceof AuthFailureError) {
                        Log.d("AuthFailure", "Error");
                    } else if (error instanceof ServerError) {
                        Log.d("Server Error", "Error");
                    } else if (error instanceof NetworkError) {
                        Log.e("Network Error", "Error");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("noInternetConnection"));
                    } else if (error instanceof ParseError) {
                        Log.d("Parse Error", "Error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }) {

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("content-type", "application/json");
                headers.put("Accept", "application/json");

                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);


    }


    /**
     * Maps the current status to the next endpoint with exact, case-sensitive matches: assigned to
     * /accept, accepted to /arrived, arrived to /dispatch, and anything else, dispatched included,
     * to /deliver. E.g. id 57 with status accepted gives ORDER_STATUS followed by "57/arrived".
     * Must stay aligned with getButtonText.
     */
    public String getOrderstatusurl(int position) {
        String statusUrl;
        if (orderDatas.get(position).getStatus().equals("assigned")) {
            statusUrl = Urls.ORDER_STATUS + orderDatas.get(position).getId() + "/accept";
        } else if (orderDatas.get(position).getStatus().equals("accepted")) {
            statusUrl = Urls.ORDER_STATUS + orderDatas.get(position).getId() + "/arrived";
        } else if (orderDatas.get(position).getStatus().equals("arrived")) {
            statusUrl = Urls.ORDER_STATUS + orderDatas.get(position).getId() + "/dispatch";
        } else {
            statusUrl = Urls.ORDER_STATUS + orderDatas.get(position).getId() + "/deliver";
        }
        return statusUrl;
    }

    /**
     * Label key for the next action, using the same status mapping as getOrderstatusurl: assigned
     * gives Accept, accepted gives Arrived, arrived gives Dispatched, anything else Delivered.
     * onBindViewHolder translates the key through the language map, and the PIN checks compare
     * against the translated Arrived and Delivered.
     */
    public String getButtonText(int position) {
        String orderstatusbuttontext = null;
        if (orderDatas.get(position).getStatus().equals("assigned")) {
            orderstatusbuttontext = "Accept";
        } else if (orderDatas.get(position).getStatus().equals("accepted")) {
            orderstatusbuttontext = "Arrived";
        } else if (orderDatas.get(position).getStatus().equals("arrived")) {
            orderstatusbuttontext = "Dispatched";
        } else {
            orderstatusbuttontext = "Delivered";
        }
        return orderstatusbuttontext;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Row-click callback shape: the clicked view, its position and the Order at that position.
     */
    public interface ClickListener {
        void itemClicked(View view, int position, Order ord);
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the two-argument constructor; it shrinks as the status
        // callbacks remove delivered orders.
        return orderDatas.size();
    }

    /**
     * Looks up every row view once per inflated layout and sets the labels that never change
     * between orders; onBindViewHolder overwrites orderDetailsLabel each time because it depends
     * on whether the order has SKUs.
     */
    class RouteViewHolder extends RecyclerView.ViewHolder {
        TextView orderNo, orderArrivalTime,customerName, vendorAddress, deliveryAddress, orderCharge, paymentType,orderDetailsLabel,orderNumberLabel,orderTimeLabel,callVendorLabel,callCustomerLabel;
        LinearLayout callCustomer, callVender;
        Button orderAction,buttonReturned;
        RelativeLayout relativeLayoutReturned;
        String orderStatus;
        ImageView acceptedCircle, arrivedCircle, dispatchedCircle, deliveredCircle;
        TextView acceptedTime, arrivedTime, dispatchedTime, deliveredTime;


        RouteViewHolder(View itemView) {
            super(itemView);

            buttonReturned = itemView.findViewById(R.id.buttonReturned);
            relativeLayoutReturned = itemView.findViewById(R.id.relativeLayoutReturned);
            orderNo = itemView.findViewById(R.id.orderNoText);
            orderArrivalTime = itemView.findViewById(R.id.orderTimeText);
            vendorAddress = itemView.findViewById(R.id.vendorAddress);
            deliveryAddress = itemView.findViewById(R.id.customerAddress);
            orderCharge = itemView.findViewById(R.id.costText);
            paymentType = itemView.findViewById(R.id.paymentTypeText);
            callCustomer = itemView.findViewById(R.id.callCustomer);
            callVender = itemView.findViewById(R.id.callVendor);
            orderAction = itemView.findViewById(R.id.orderAction);

            acceptedCircle = itemView.findViewById(R.id.accepted_circle);
            arrivedCircle = itemView.findViewById(R.id.arrived_circle);
            dispatchedCircle = itemView.findViewById(R.id.dispatched_circle);
            deliveredCircle = itemView.findViewById(R.id.delivered_circle);

            acceptedTime = itemView.findViewById(R.id.accepted_time);
            arrivedTime = itemView.findViewById(R.id.arrived_time);
            dispatchedTime = itemView.findViewById(R.id.dispatched_time);
            deliveredTime = itemView.findViewById(R.id.delivered_time);

            customerName = itemView.findViewById(R.id.customerDetailLabel);
            orderDetailsLabel = itemView.findViewById(R.id.orderDetailLabel);

            orderNumberLabel= itemView.findViewById(R.id.order_number_label);
            orderTimeLabel= itemView.findViewById(R.id.order_time_label);
            callVendorLabel= itemView.findViewById(R.id.call_vendor_label);
            callCustomerLabel= itemView.findViewById(R.id.call_customer_label);

            // Fixed labels come from the language map at creation; a missing key leaves a view's
            // text empty, since TextView shows setText(null) as empty text.
            orderDetailsLabel.setText(AppController.getLanguageHashMap().get("Order_Details"));
            orderNumberLabel.setText(AppController.getLanguageHashMap().get("Order_No"));
            orderTimeLabel.setText(AppController.getLanguageHashMap().get("Order_time"));
            callVendorLabel.setText(AppController.getLanguageHashMap().get("Call_vendor"));
            callCustomerLabel.setText(AppController.getLanguageHashMap().get("Call_Customer"));
            buttonReturned.setText(AppController.getLanguageHashMap().get("Returned"));

        }
    }





    /**
     * Handles the reply to a payment request: reads the JSON under BILLING_RESPONSE_TAG, keeps the
     * method id and the Detail's batch, invoice, billing reference and amount, builds a
     * status-request JSON from them and binds to the payment service to send it, with the answer
     * going to IncomingHandlerStatus.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String json = msg.getData().getString(BILLING_RESPONSE_TAG);

            try {
                JSONObject json_data = new JSONObject(json);
                JSONObject header = json_data.getJSONObject("Header");
                JSONObject detail = json_data.getJSONObject("Detail");
                // The result is discarded; the call only checks that a Response object exists,
                // throwing JSONException and skipping the assignments below when it does not.
                json_data.getJSONObject("Response");
                methodId = header.getString("MethodId");
                batchNo = detail.getString("BatchNumber");
                invoice = detail.getString("InvoiceNumber");
                billingrefNo = detail.getString("BillingRefNo");
                AmountProcessed = detail.getString("AmountProcessed");
            } catch (JSONException e) {
                // The catch lets execution continue, so the request below is built from whatever
                // these fields held before, null on the first message.
                e.printStackTrace();
            }
            // The fields are spliced in unquoted, so each must be a bare JSON number or literal,
            // e.g. batchNo "3" gives "BatchNo":3; UserId is the session phone, also unquoted. The
            // tab characters are plain whitespace to a JSON parser.
            final String value_status = "{\"Detail\":{\"BillingRefNo\":" + billingrefNo + ",\"PaymentAmount\":" + AmountProcessed + ",\"TransactionType\":5122,\"BatchNo\":" + batchNo + ",\"Roc\":" + invoice + "}, \"Header\":{\"ApplicationId\":\"YOUR_APPLICATION_ID\",\"UserId\":" + sessionManager.getPhone() + ",\t\"MethodId\":\"1001\",\t\"VersionNo\":\"1.0\"}}";

            // A new connection is made for each handled message. When the service connects, it
            // keeps the Messenger, marks isBound and sends value_status under BILLING_REQUEST_TAG
            // with what set to MESSAGE_CODE.
            ServiceConnection mServerConnStatus = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                    data = new Bundle();
                    message = Message.obtain(null, MESSAGE_CODE);
                    mServerMessenger = new Messenger(service);
                    isBound = true;
                    data.putString(BILLING_REQUEST_TAG, value_status);
                    message.setData(data);
                    try {
                        // replyTo routes the service's answer to a fresh IncomingHandlerStatus,
                        // whose handleMessage then posts the payment.
                        message.replyTo = new Messenger(new IncomingHandlerStatus());
                        mServerMessenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                // Android calls this only when the service's process is lost, not after a normal
                // unbind, so it just drops the Messenger and the bound flag.
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mServerMessenger = null;
                    isBound = false;
                }
            };


            // An explicit package is needed because bindService rejects implicit service intents;
            // BIND_AUTO_CREATE starts the service if it is not running.
            Intent intent = new Intent();
            intent.setAction(EPOS_ACTION);
            intent.setPackage(EPOS_PACKAGE);
            context.bindService(intent, mServerConnStatus, Context.BIND_AUTO_CREATE);

        }
    }

    /**
     * Posts the result of the status request with the same parsing and Retrofit call as
     * recivedPayment, but the JSON comes from the message data under BILLING_RESPONSE_TAG and the
     * order id from the row at value_payment_position. It is created in onServiceConnected, which
     * runs on the main thread, so its no-argument Handler uses the main looper and handles
     * messages there.
     */
    public class IncomingHandlerStatus extends Handler {
        @Override
        public void handleMessage(Message msg) {

            final ProgressDialog progressDialog = new ProgressDialog(context);

            progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
            progressDialog.setCanceledOnTouchOutside(false);

            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Already on the main thread here, so runOnUiThread shows the dialog at once.
                    progressDialog.show();
                }
            });
            try {
                String json = msg.getData().getString(BILLING_RESPONSE_TAG);
                JSONObject jsonObject = new JSONObject(json);

                JSONObject res = jsonObject.getJSONObject("Response");
                responceCode = (res.getInt("ResponseCode"));
                if (responceCode == 0) {
                    JSONObject detail = jsonObject.getJSONObject("Detail");
                    JSONObject header = jsonObject.getJSONObject("Header");

                    UpipaymentModel upipaymentModel = new UpipaymentModel();
                    UpipaymentModel.UpipaymentModelDetail upipaymentModelDetail = new UpipaymentModel.UpipaymentModelDetail();
                    // The order id comes from orderDatas at value_payment_position, e.g. position
                    // 0 holding order 57 sends "57"; an empty list throws
                    // IndexOutOfBoundsException, which the JSONException catch does not cover.
                    upipaymentModelDetail.setOrderId(orderDatas.get(value_payment_position).getId().toString());
                    upipaymentModelDetail.setVendorPhone(sessionManager.getPhone());
                    upipaymentModelDetail.setRiderId(sessionManager.getUserId());
                    upipaymentModelDetail.setAcquirerName(detail.getString("AcquirerName"));
                    upipaymentModelDetail.setAcquiringBankCode(detail.getString("AcquiringBankCode"));
                    upipaymentModelDetail.setAmountProcessed(detail.getString("AmountProcessed"));
                    upipaymentModelDetail.setApprovalCode(detail.getString("ApprovalCode"));
                    upipaymentModelDetail.setAuthAmoutPaise(detail.getString("AuthAmoutPaise"));
                    upipaymentModelDetail.setBatchNumber(detail.getInt("BatchNumber"));
                    upipaymentModelDetail.setBillingRefNo(detail.getString("BillingRefNo"));
                    upipaymentModelDetail.setCardNumber(detail.getString("CardNumber"));
                    upipaymentModelDetail.setCardType(detail.getString("CardType"));
                    upipaymentModelDetail.setHostResponse(detail.getString("HostResponse"));
                    upipaymentModelDetail.setInvoiceNumber(detail.getInt("InvoiceNumber"));
                    upipaymentModelDetail.setLoyaltyPointsAwarded(detail.getInt("LoyaltyPointsAwarded"));
                    upipaymentModelDetail.setMerchantAddress(detail.getString("MerchantAddress"));
                    upipaymentModelDetail.setMerchantId(detail.getString("MerchantId"));
                    upipaymentModelDetail.setPlutusTransactionLogID(detail.getString("PlutusTransactionLogID"));
                    upipaymentModelDetail.setMerchantName(detail.getString("MerchantName"));
                    upipaymentModelDetail.setMerchantCity(detail.getString("MerchantCity"));
                    upipaymentModelDetail.setPlutusVersion(detail.getString("PlutusVersion"));
                    upipaymentModelDetail.setPrintCardholderName(detail.getInt("PrintCardholderName"));
                    upipaymentModelDetail.setRemark(detail.getString("Remark"));
                    upipaymentModelDetail.setRetrievalReferenceNumber(detail.getString("RetrievalReferenceNumber"));
                    upipaymentModelDetail.setTerminalId(detail.getString("TerminalId"));
                    upipaymentModelDetail.setTransactionDate(detail.getString("TransactionDate"));
                    upipaymentModelDetail.setTransactionTime(detail.getString("TransactionTime"));
                    upipaymentModelDetail.setTransactionType(detail.getInt("TransactionType"));

                    UpipaymentModel.UpipaymentModelHeader upipaymentModelHeader = new UpipaymentModel.UpipaymentModelHeader();
                    upipaymentModelHeader.setApplicationId(header.getString("ApplicationId"));
                    upipaymentModelHeader.setVersionNo(header.getString("VersionNo"));
                    upipaymentModelHeader.setUserId(header.getString("UserId"));
                    upipaymentModelHeader.setMethodId(header.getString("MethodId"));

                    UpipaymentModel.UpipaymentModelResponse upipaymentModelResponse = new UpipaymentModel.UpipaymentModelResponse();
                    upipaymentModelResponse.setAppVersion(res.getString("AppVersion"));
                    upipaymentModelResponse.setResponseMsg(res.getString("ResponseMsg"));
                    upipaymentModelResponse.setResponseCode(res.getInt("ResponseCode"));
                    upipaymentModelResponse.setParameterJson(res.getString("ParameterJson"));

                    upipaymentModel.setResponse(upipaymentModelResponse);
                    upipaymentModel.setDetail(upipaymentModelDetail);
                    upipaymentModel.setHeader(upipaymentModelHeader);

                    Urls urls = new Urls();
                    Call<UpipaymentModelOutPut> call = urls.upiService.postUpiPayment(upipaymentModel);
                    call.enqueue(new retrofit2.Callback<UpipaymentModelOutPut>() {
                        @Override
                        public void onResponse(Call<UpipaymentModelOutPut> call, Response<UpipaymentModelOutPut> response) {
                            // APPROVED, ignoring case, is the only paid outcome, as in
                            // recivedPayment.
                            if (response.body() != null && response.body().getStatus().equalsIgnoreCase("APPROVED")) {
                                try {
                                    // Divided by 100 with integer division for the rupee toast,
                                    // e.g. "9999" shows Rs.99.
                                    int amount = Integer.parseInt(detail.getString("AmountProcessed")) / 100;
                                    Toast.makeText(context, "Rs." + amount + " recived by UPi", Toast.LENGTH_SHORT).show();

                                    sessionManager.setStatusPayment(response.body().getStatus());
                                    // The echoed order id is what onBindViewHolder matches against
                                    // row ids; nothing refreshes the list here, so the Returned
                                    // control greys out on the next bind.
                                    sessionManager.setPostion(Integer.parseInt(response.body().getOrderId()));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                progressDialog.dismiss();
                            } else {

                                progressDialog.dismiss();
                                Toast.makeText(context, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();

                            }

                        }

                        @Override
                        public void onFailure(Call<UpipaymentModelOutPut> call, Throwable t) {
                            progressDialog.dismiss();
                            Toast.makeText(context, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {

                    // Non-zero ResponseCode: nothing is posted and the payment service's message
                    // is shown.
                    progressDialog.dismiss();
                    Toast.makeText(context, "" + res.getString("ResponseMsg"), Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
