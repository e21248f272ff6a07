/*
 * Shows a delivery rider's payout for one day at a time, either fuel figures or salary figures
 * depending on the static PaymentHistory.isFuel flag. onCreateView picks and binds the matching
 * layout, and onViewCreated then loads the day before today. getPaymentData fetches that day's
 * payout from the server and fills the bound views. The previous and next buttons move a day
 * offset held in previousCount and reload. Each response callback reads the same flag again, so
 * the views it writes to are always the ones bound for that mode.
 */
package com.selvania.deliveryboy.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvania.deliveryboy.Activities.PaymentHistory;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.Show;
import com.selvania.deliveryboy.Utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared click listener for the date buttons and the info icons. In fuel mode, infoButton,
 * deductionIcon, nextReleasedLayout and the salary-only text views stay unbound. In salary mode,
 * the fuel-only ones stay unbound.
 */
public class YesterdayFragment extends Fragment implements View.OnClickListener {
    SessionManager sessionManager;
    TextView totalHours, salary, fine, deliveredOrder, deduction, adjustment, totalPayout;
    TextView nextReleasedDate;
    private RelativeLayout nextReleasedLayout;
    TextView totalKm, fuelAmount, commission;
    ImageView infoButton;
    TextView next, previous, dateView,loader;
    ImageView incentive_icon;
    LinearLayout salaryLayout;
    RelativeLayout noDataLayout;
    // Day offset from today of the date currently shown
    public int previousCount = 0;
    private ImageView deductionIcon;
    View view;
    TextView totalHoursTv, salaryTv, fineTv, deliveredOrderTv, deductionTv, adjustmentTv, totalPayoutTv, totalKmTv, fuelAmountTv, incentive, incentiveTv, commissionTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The flag is read once here to choose the layout. The response handler in getPaymentData
        // reads it again, so it has to hold the same value while this view exists.
        if (PaymentHistory.isFuel) {
            view = inflater.inflate(R.layout.fuel_fragment, container,
                    false);
            totalKm = (TextView) view.findViewById(R.id.total_km);
            fuelAmount = (TextView) view.findViewById(R.id.fuel_amount);
            nextReleasedDate = (TextView) view.findViewById(R.id.next_released);
            totalPayout = (TextView) view.findViewById(R.id.total_payout);
            deliveredOrder = (TextView) view.findViewById(R.id.delivered_order);
            previous = (TextView) view.findViewById(R.id.previous);
            dateView = (TextView) view.findViewById(R.id.date);
            next = (TextView) view.findViewById(R.id.next);
            salaryLayout = (LinearLayout) view.findViewById(R.id.fuel_layout);
            noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data);
            adjustment = (TextView) view.findViewById(R.id.adjustment);
            deduction = (TextView) view.findViewById(R.id.deduction);
            incentive = (TextView) view.findViewById(R.id.incentive);
            incentive_icon = (ImageView) view.findViewById(R.id.incentive_info_icon);
            totalKmTv = view.findViewById(R.id.total_km_tv);
            deliveredOrderTv = view.findViewById(R.id.delivered_order_tv);
            fuelAmountTv = view.findViewById(R.id.fuel_amount_tv);
            adjustmentTv = view.findViewById(R.id.adjustment_tv);
            deductionTv = view.findViewById(R.id.deduction_tv);
            totalPayoutTv = view.findViewById(R.id.total_payout_tv);
            incentiveTv = view.findViewById(R.id.incentive_tv);
            commissionTv = view.findViewById(R.id.commission_tv);
            commission = view.findViewById(R.id.commission);
            // Runs only after every label view above is bound, because it writes into all of them.
            setStaticTextForFuel();
            loader=(TextView)view.findViewById(R.id.loader);
            previous.setOnClickListener(this);
            next.setOnClickListener(this);
            incentive_icon.setOnClickListener(this);

        } else {
            view = inflater.inflate(R.layout.salary_fragment, container,
                    false);
            totalHours = (TextView) view.findViewById(R.id.total_hours);
            salary = (TextView) view.findViewById(R.id.salary);
            fine = (TextView) view.findViewById(R.id.fine);
            deliveredOrder = (TextView) view.findViewById(R.id.delivered_order);
            deduction = (TextView) view.findViewById(R.id.deduction);
            deductionIcon = (ImageView) view.findViewById(R.id.deduction_info_icon);
            adjustment = (TextView) view.findViewById(R.id.adjustment);
            nextReleasedDate = (TextView) view.findViewById(R.id.next_released);
            nextReleasedLayout = (RelativeLayout) view.findViewById(R.id.next_released_layout);
            totalPayout = (TextView) view.findViewById(R.id.total_payout);
            infoButton = (ImageView) view.findViewById(R.id.info_icon);
            previous = (TextView) view.findViewById(R.id.previous);
            dateView = (TextView) view.findViewById(R.id.date);
            next = (TextView) view.findViewById(R.id.next);
            commissionTv = (TextView) view.findViewById(R.id.commission_tv);
            commission = (TextView) view.findViewById(R.id.commission);
            salaryLayout = (LinearLayout) view.findViewById(R.id.salary_layout);
            noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data);
            totalHoursTv = view.findViewById(R.id.total_hours_tv);
            deliveredOrderTv = view.findViewById(R.id.delivered_order_tv);
            salaryTv = view.findViewById(R.id.salary_tv);
            fineTv = view.findViewById(R.id.fine_tv);
            adjustmentTv = view.findViewById(R.id.adjustment_tv);
            deductionTv = view.findViewById(R.id.deduction_tv);
            totalPayoutTv = view.findViewById(R.id.total_payout_tv);
            // Called only after the label fields and next and previous are found, since it sets
            // text on each of them.
            setStaticTextForSalary();
            loader=(TextView)view.findViewById(R.id.loader);
            loader.setVisibility(View.VISIBLE);
            previous.setOnClickListener(this);
            next.setOnClickListener(this);
            infoButton.setOnClickListener(this);
            deductionIcon.setOnClickListener(this);
            // The next-release row is hidden in salary mode. In fuel mode nextReleasedDate is
            // bound but never hidden or filled here.
            nextReleasedLayout.setVisibility(View.GONE);
        }
        // Must be created before onViewCreated runs, because getPaymentData reads the session id
        // from it at once.
        sessionManager = new SessionManager(getActivity());

        return view;
    }

    /**
     * Fills the salary layout's fixed captions from the app's language map, which is keyed by
     * English phrases. A key missing from the map gives null text on that view.
     */
    private void setStaticTextForSalary() {
        totalHoursTv.setText(AppController.getLanguageHashMap().get("Total Hours"));
        deliveredOrderTv.setText(AppController.getLanguageHashMap().get("Delivered Order"));
        salaryTv.setText(AppController.getLanguageHashMap().get("Salary"));
        fineTv.setText(AppController.getLanguageHashMap().get("Fine"));
        commissionTv.setText(AppController.getLanguageHashMap().get("Commission"));
        deductionTv.setText(AppController.getLanguageHashMap().get("Deduction"));
        adjustmentTv.setText(AppController.getLanguageHashMap().get("Adjustment"));
        totalPayoutTv.setText(AppController.getLanguageHashMap().get("Total Payout"));
        next.setText(AppController.getLanguageHashMap().get("Next"));
        previous.setText(AppController.getLanguageHashMap().get("previous"));

    }

    /**
     * Same as the salary version, but for the fuel layout's captions. The payout caption here uses
     * the "Final Fuel Amount" key instead of "Total Payout".
     */
    private void setStaticTextForFuel() {
        totalKmTv.setText(AppController.getLanguageHashMap().get("Total KM"));
        deliveredOrderTv.setText(AppController.getLanguageHashMap().get("Delivered Order"));
        fuelAmountTv.setText(AppController.getLanguageHashMap().get("Fuel Amount"));
        adjustmentTv.setText(AppController.getLanguageHashMap().get("Adjustment"));
        deductionTv.setText(AppController.getLanguageHashMap().get("Deduction"));
        totalPayoutTv.setText(AppController.getLanguageHashMap().get("Final Fuel Amount"));
        incentiveTv.setText(AppController.getLanguageHashMap().get("Incentive"));
        commissionTv.setText(AppController.getLanguageHashMap().get("Commission"));
        next.setText(AppController.getLanguageHashMap().get("Next"));
        previous.setText(AppController.getLanguageHashMap().get("previous"));

    }


    /**
     * Opens on yesterday. The offset is set to -1 so the next button can still step one day
     * forward to today.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        previousCount = -1;
        String date = Utils.convertLongTimeToStringDates(calendar.getTimeInMillis());
        dateView.setText(date);
        getPaymentData(date);
    }

    /**
     * Shows the inline loader and a progress dialog that cannot be cancelled, then asks the server
     * for the given date's payout, tied to the session id. The result arrives asynchronously on
     * the Retrofit callback.
     */
    private void getPaymentData(String date) {
        loader.setVisibility(View.VISIBLE);
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.show();

        Urls urls = new Urls();
        urls.service.getPayment(sessionManager.getSessionId(), date).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Show.showLog("Payout Data", response.toString());
                // Retrofit leaves the body null for a non-success HTTP status. In that case the
                // figures are hidden and the no-data panel is shown.
                if (response.body() != null) {
                    try {
                        // Every field is read from the nested "payout" object. If that object is
                        // missing, a JSONException jumps to the catch, which shows the no-data
                        // panel as an empty body does.
                        JSONObject jsonObject = new JSONObject(response.body()).getJSONObject("payout");
                        if (PaymentHistory.isFuel) {
                            // org.json's isNull is true both for an absent key and for a JSON
                            // null, so each missing figure counts as 0 in both the display and the
                            // total.
                            double fuel = jsonObject.isNull("fuel") ? 0 : jsonObject.getDouble("fuel");
                            double totalKM = jsonObject.isNull("total_km") ? 0 : jsonObject.getDouble("total_km");
                            double incentive = jsonObject.isNull("incentive") ? 0 : jsonObject.getDouble("incentive");
                            double commission = jsonObject.isNull("comission") ? 0 : jsonObject.getDouble("comission");
                            int deliveredOrder = jsonObject.isNull("delivered_orders") ? 0 : jsonObject.getInt("delivered_orders");
                            // The adjustment and deduction fields are read with getInt, so any
                            // fraction the server sends is truncated before display and before the
                            // total.
                            double adjustment = jsonObject.isNull("fuel_adjustment") ? 0 : jsonObject.getInt("fuel_adjustment");
                            double deduction = jsonObject.isNull("fuel_deduction") ? 0 : jsonObject.getInt("fuel_deduction");
                            totalKm.setText(RoundTo2Decimals(totalKM) + " KM");
                            YesterdayFragment.this.deliveredOrder.setText(deliveredOrder + "");
                            fuelAmount.setText("\u20B9 " + RoundTo2Decimals(fuel));
                            YesterdayFragment.this.adjustment.setText("\u20B9 " + RoundTo2Decimals(adjustment));
                            YesterdayFragment.this.deduction.setText("\u20B9 " + RoundTo2Decimals(deduction));
                            YesterdayFragment.this.incentive.setText("\u20B9 " + RoundTo2Decimals(incentive));
                            YesterdayFragment.this.commission.setText("\u20B9 " + RoundTo2Decimals(commission));
                            // The fuel total is fuel + adjustment + commission + incentive -
                            // deduction, using the unrounded values. For example, 100 + 10 + 5 +
                            // 20 - 15 gives 120.0.
                            totalPayout.setText("\u20B9 " + RoundTo2Decimals(fuel + adjustment + commission + incentive - deduction));
                        } else {
                            // Writes the raw salary value first. The formatted amount set a few
                            // lines below replaces it when the JSON parses.
                            salary.setText(jsonObject.opt("salary") + "");
                            double fine = jsonObject.isNull("fine") ? 0 : jsonObject.getDouble("fine");
                            double hoursMentioned = jsonObject.isNull("hours_mentioned") ? 0 : jsonObject.getDouble("hours_mentioned");
                            double commission = jsonObject.isNull("comission") ? 0 : jsonObject.getDouble("comission");
                            double adjustment = jsonObject.isNull("adjustment") ? 0 : jsonObject.getDouble("adjustment");
                            double salary = jsonObject.isNull("salary") ? 0 : jsonObject.getDouble("salary");
                            int deliveredOrders = jsonObject.isNull("delivered_orders") ? 0 : jsonObject.getInt("delivered_orders");
                            double deduction = jsonObject.isNull("deduction") ? 0 : jsonObject.getInt("deduction");
                            YesterdayFragment.this.fine.setText("\u20B9 " + RoundTo2Decimals(fine));
                            YesterdayFragment.this.adjustment.setText("\u20B9 " + RoundTo2Decimals(adjustment));
                            deliveredOrder.setText(deliveredOrders + "");
                            YesterdayFragment.this.deduction.setText("\u20B9 " + RoundTo2Decimals(deduction));
                            // hours_mentioned is a decimal number of hours and is shown as whole
                            // hours plus minutes.
                            totalHours.setText(calculateHours(hoursMentioned));
                            YesterdayFragment.this.salary.setText("\u20B9 " + RoundTo2Decimals(salary));
                            YesterdayFragment.this.commission.setText("\u20B9 " + RoundTo2Decimals(commission));
                            // The salary total is salary + commission - fine + adjustment -
                            // deduction, using the unrounded values. For example, 500 + 50 - 20 +
                            // 10 - 40 gives 500.0.
                            totalPayout.setText("\u20B9 " + RoundTo2Decimals(salary + commission - fine + adjustment - deduction));
                        }
                        // Reached only after every field has parsed, so the figures panel is shown
                        // only when the whole payout was read.
                        salaryLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        salaryLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    salaryLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                // Runs on every response path, including after a parse failure. A dialog that was
                // already dismissed in the catch gets dismissed again here.
                progressDialog.dismiss();
                //refreshLoader
                loader.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                salaryLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                loader.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Splits decimal hours into whole hours and whole minutes, dropping any leftover seconds. For
     * example, 7.75 gives a fraction of 0.75, which is 45 minutes, so the result is "7 Hrs 45
     * min". An input of 2.999 gives 59.94 minutes, shown as "2 Hrs 59 min".
     */
    private String calculateHours(double hoursMentioned) {
        double min = hoursMentioned - Math.floor(hoursMentioned);
        min = min * 60;
        int finalMin = (int) Math.floor(min);
        return (int) Math.floor(hoursMentioned) + " Hrs " + finalMin + " min";
    }

    /**
     * Rounds for display by formatting with at most two fraction digits and parsing the text back
     * into a double. For example, 12.3456 becomes "12.35" and then 12.35. A whole value like 5.0
     * comes back as 5.0 and prints as "5.0".
     */
    double RoundTo2Decimals(double val) {
        // English symbols keep "." as the decimal separator, so the text parses back in any locale.
        DecimalFormat df2 = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return Double.valueOf(df2.format(val));
    }

    /**
     * Simple message dialog used by the info icons. It can be closed with its button, the back
     * key, or a touch outside it.
     */
    public void showInfoDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setMessage(message);
        builder.setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        // A fresh Calendar is taken on each click, and the whole offset is added to the current
        // time. The offset is therefore absolute from today, not a step from the date already
        // shown.
        Calendar calendar = Calendar.getInstance();
        if (view.getId() == R.id.previous) {
            // There is no lower bound, so the user can keep going back. From -1, one click gives
            // -2, which is two days before today.
            --previousCount;
            calendar.add(Calendar.DATE, previousCount);
            String date = Utils.convertLongTimeToStringDates(calendar.getTimeInMillis());
            dateView.setText(date);
            getPaymentData(date);
        } else if (view.getId() == R.id.next) {
            // The next button stops at offset 0, so today is the latest date that can be
            // requested. From -1, one click gives today. Further clicks do nothing.
            if (previousCount < 0) {
                ++previousCount;
                calendar.add(Calendar.DATE, previousCount);
                String date = Utils.convertLongTimeToStringDates(calendar.getTimeInMillis());
                dateView.setText(date);
                getPaymentData(date);
            }
        } else if (view.getId() == R.id.info_icon) {
            // Only the salary layout binds info_icon, deduction_info_icon and their listeners, and
            // only the fuel layout binds incentive_info_icon. Each branch is reached only from the
            // layout that is showing.
            showInfoDialog(getResources().getString(R.string.adjustment_info));
        } else if (view.getId() == R.id.incentive_info_icon) {
            showInfoDialog(getResources().getString(R.string.incentive_info));
        } else if (view.getId() == R.id.deduction_info_icon) {
            showInfoDialog(getResources().getString(R.string.deduction_info));
        }

    }

}
