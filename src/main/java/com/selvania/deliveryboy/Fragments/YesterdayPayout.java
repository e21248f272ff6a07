/*
 * Shows one day's payout, starting with yesterday, and lets the user step back a day at a time
 * with previous and forward with next, but never past yesterday. onCreateView inflates the layout
 * and init binds the views and sets translated labels; onViewCreated then sets the date and makes
 * the first request. getPaymentData sends the session id and a date string to a Retrofit service,
 * parses the JSON reply, treats null or absent fields as zero, and fills the value views with
 * rupee amounts and a computed total. previousCount is state shared by onViewCreated and onClick,
 * which both rebuild the date from today plus that offset.
 */
package com.selvania.deliveryboy.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.R;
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

public class YesterdayPayout extends Fragment implements View.OnClickListener {


    /**
     * Created in onCreateView; its session id goes with every payout request.
     */
    SessionManager sessionManager;
    /**
     * Views ending in Tv hold labels, set once in setStaticTextForSalary; the others, including
     * commission, hold values that getPaymentData clears and refills on every request.
     */
    private TextView totalHoursText;
    private TextView deliveredOrderText;
    private TextView totalHoursTv, deliveredOrderTv;
    private TextView salaryText;
    private TextView salaryTv;
    private TextView commission, commissionTv;
    private TextView incentiveTv;
    private TextView fineTv;
    private TextView fuelTv;
    private TextView deductionTv;
    private TextView adjustmentTv;
    private TextView totalPayoutTv;
    private TextView incentiveText;
    private TextView fineText;
    private TextView fuelText;
    private TextView deductionText;
    private TextView adjustmentText;
    private TextView totalPayoutText;
    private TextView previous;
    private TextView next;
    private TextView dateView;
    /**
     * Root of the inflated layout; init finds every child view in it, so init can only run after
     * inflation.
     */
    View view;
    /**
     * Day offset from today of the date on screen. It is -1 once the view is created and stays at
     * or below -1, because next only moves it while it is below -1.
     */
    public int previousCount = 0;

    public YesterdayPayout() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.per_packet_payout, container, false);
        sessionManager = new SessionManager(getActivity());
        // init must finish before onViewCreated runs, since that method writes to dateView and
        // starts a request that fills the value views.
        init();
        return view;
    }

    private void init() {
        totalHoursTv = view.findViewById(R.id.total_hours_tv);
        deliveredOrderTv = view.findViewById(R.id.delivered_order_tv);
        salaryTv = view.findViewById(R.id.salary_tv);
        fineTv = view.findViewById(R.id.fine_tv);
        deductionTv = view.findViewById(R.id.deduction_tv);
        adjustmentTv = view.findViewById(R.id.adjustment_tv);
        fuelTv = view.findViewById(R.id.fuel_amount_tv);
        incentiveTv = view.findViewById(R.id.incentive_tv);
        totalPayoutTv = view.findViewById(R.id.total_payout_tv);
        commissionTv = view.findViewById(R.id.commission_tv);
        totalHoursText = view.findViewById(R.id.total_hours);
        deliveredOrderText = view.findViewById(R.id.delivered_order);
        salaryText = view.findViewById(R.id.salary);
        commission = view.findViewById(R.id.commission);
        incentiveText = view.findViewById(R.id.incentive);
        fineText = view.findViewById(R.id.fine);
        deductionText = view.findViewById(R.id.deduction);
        adjustmentText = view.findViewById(R.id.adjustment);
        fuelText = view.findViewById(R.id.fuel_amount);
        totalPayoutText = view.findViewById(R.id.total_payout);
        previous = view.findViewById(R.id.previous);
        dateView = view.findViewById(R.id.date);
        next = view.findViewById(R.id.next);
        // Both buttons share this fragment as listener, and onClick tells them apart by view id.
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        setStaticTextForSalary();
    }

    private void setStaticTextForSalary() {
        // Each label comes from the language map by key; only these labels are set here, and the
        // value views are filled later from the server reply.
        totalHoursTv.setText(AppController.getLanguageHashMap().get("Total Hours"));
        deliveredOrderTv.setText(AppController.getLanguageHashMap().get("Delivered Order"));

        salaryTv.setText(AppController.getLanguageHashMap().get("Salary"));
        incentiveTv.setText(AppController.getLanguageHashMap().get("Incentive"));
        fineTv.setText(AppController.getLanguageHashMap().get("Fine"));
        fuelTv.setText(AppController.getLanguageHashMap().get("Fuel Amount"));
        commissionTv.setText(AppController.getLanguageHashMap().get("Commission"));

        deductionTv.setText(AppController.getLanguageHashMap().get("Deduction"));
        adjustmentTv.setText(AppController.getLanguageHashMap().get("Adjustment"));
        totalPayoutTv.setText(AppController.getLanguageHashMap().get("Total Payout"));
        next.setText(AppController.getLanguageHashMap().get("Next"));
        previous.setText(AppController.getLanguageHashMap().get("previous"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Calendar calendar = Calendar.getInstance();
        // Moving the calendar back one day and setting previousCount to -1 keep the first date
        // shown in step with the offset that onClick later adds to a fresh calendar.
        calendar.add(Calendar.DATE, -1);
        previousCount = -1;
        String date;

        // The same string is both shown and sent as the request date, so the server receives
        // exactly the date the user sees.
        date = Utils.convertLongTimeToStringDates(calendar.getTimeInMillis());
        dateView.setText(date);
        getPaymentData(date);
    }

    /**
     * Fetches and shows the payout for the given date string. Each call opens its own
     * non-cancelable dialog, and every exit dismisses it. The value views are cleared first, so a
     * date whose request gets no payout (no body, a failure or an unreadable reply) shows none
     * rather than the last date's figures.
     */
    private void getPaymentData(String previousDate) {
        deliveredOrderText.setText("");
        totalHoursText.setText("");
        salaryText.setText("");
        incentiveText.setText("");
        fineText.setText("");
        deductionText.setText("");
        adjustmentText.setText("");
        fuelText.setText("");
        totalPayoutText.setText("");
        commission.setText("");
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // Being non-cancelable, the dialog stays on screen until one of the callbacks dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.show();
        // enqueue runs the call in the background; on Android, Retrofit delivers both callbacks on
        // the main thread, so they can update the views directly.
        new Urls().service.getPayment(sessionManager.getSessionId(), previousDate).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissing first means every path through onResponse closes the dialog,
                // including a null body.
                progressDialog.dismiss();
                // Retrofit gives a null body for a non-2xx response; in that case nothing is shown
                // and the views stay cleared.
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(response.body());

                        // A reply with no payout key, or with payout set to JSON null, goes to the
                        // else branch and leaves the value views empty.
                        if (jsonObject1.has("payout") && !jsonObject1.isNull("payout")) {
                            JSONObject jsonObject = jsonObject1.getJSONObject("payout");
                            double fuelAmount;
                            double incentive;
                            double totalAdjustment, fine;
                            double totalDeduction;
                            double totalHours;
                            double adjustment;
                            int deliveredOrders;
                            double salary;
                            double deduction, fuel_deduction;
                            double commission_amt;

                            // isNull is also true when the key is absent, so a missing field
                            // counts as 0 just like an explicit null; the same holds for each
                            // field below.
                            if (jsonObject.isNull("fuel")) {
                                fuelAmount = 0;
                            } else {
                                fuelAmount = jsonObject.getDouble("fuel");
                            }

                            if (jsonObject.isNull("incentive")) {
                                incentive = 0;
                            } else {
                                incentive = jsonObject.getDouble("incentive");
                            }

                            int adjustmentFuel;
                            if (jsonObject.isNull("fuel_adjustment")) {
                                adjustmentFuel = 0;
                            } else {
                                // getInt drops any fraction, so a fuel_adjustment of 12.7 counts
                                // as 12; fuel_deduction and deduction below are read the same way
                                // before being stored as doubles.
                                adjustmentFuel = jsonObject.getInt("fuel_adjustment");
                            }

                            if (jsonObject.isNull("fuel_deduction")) {
                                fuel_deduction = 0;
                            } else {
                                fuel_deduction = jsonObject.getInt("fuel_deduction");
                            }

                            if (jsonObject.isNull("fine")) {
                                fine = 0;
                            } else {
                                fine = jsonObject.getDouble("fine");
                            }

                            if (jsonObject.isNull("hours_mentioned")) {
                                totalHours = 0;
                            } else {
                                totalHours = jsonObject.getDouble("hours_mentioned");
                            }

                            if (jsonObject.isNull("adjustment")) {
                                adjustment = 0;
                            } else {
                                adjustment = jsonObject.getDouble("adjustment");
                            }

                            if (jsonObject.isNull("salary")) {
                                salary = 0;
                            } else {
                                salary = jsonObject.getDouble("salary");
                            }

                            if (jsonObject.isNull("delivered_orders")) {
                                deliveredOrders = 0;
                            } else {
                                deliveredOrders = jsonObject.getInt("delivered_orders");
                            }

                            if (jsonObject.isNull("deduction")) {
                                deduction = 0;
                            } else {
                                deduction = jsonObject.getInt("deduction");
                            }

                            if (jsonObject.isNull("comission")) {
                                commission_amt = 0;
                            } else {
                                commission_amt = jsonObject.getDouble("comission");
                            }


                            // Both deduction kinds are combined into one shown figure, and the two
                            // adjustment kinds likewise: for example, deduction 30 and
                            // fuel_deduction 10 show as 40.
                            totalDeduction = deduction + fuel_deduction;
                            totalAdjustment = adjustment + adjustmentFuel;
                            // Concatenating with an empty string turns the int count into its
                            // decimal text, so 0 shows as "0" rather than staying blank.
                            deliveredOrderText.setText("" + deliveredOrders);
                            totalHoursText.setText(calculateHours(totalHours));
                            // RoundTo2Decimals returns a double, so the text is Double.toString of
                            // the rounded value: 12.5 shows as "12.5" and a whole 12 shows as
                            // "12.0".
                            salaryText.setText("₹ " + RoundTo2Decimals(salary));
                            incentiveText.setText("₹ " + RoundTo2Decimals(incentive));
                            fineText.setText("₹ " + RoundTo2Decimals(fine));
                            commission.setText("₹ " + RoundTo2Decimals(commission_amt));

                            deductionText.setText("₹ " + RoundTo2Decimals(totalDeduction));
                            adjustmentText.setText("₹ " + RoundTo2Decimals(totalAdjustment));
                            fuelText.setText("₹ " + RoundTo2Decimals(fuelAmount));

                            // The total is computed from the unrounded values and rounded once.
                            // For example, salary 500, commission 50, incentive 100, fine 20,
                            // adjustment 10 plus fuel adjustment 5, deduction 30 plus fuel
                            // deduction 10, and fuel 60 give 500 - 50 + 100 - 20 + 15 - 40 + 60 =
                            // 565.
                            totalPayoutText.setText("₹ " + RoundTo2Decimals(salary - commission_amt + incentive - fine + totalAdjustment - totalDeduction + fuelAmount));
                        } else {
                            deliveredOrderText.setText("");
                            totalHoursText.setText("");
                            salaryText.setText("");
                            incentiveText.setText("");
                            fineText.setText("");
                            deductionText.setText("");
                            adjustmentText.setText("");
                            fuelText.setText("");
                            totalPayoutText.setText("");
                            commission.setText("");
                        }
                    } catch (JSONException e) {
                        // On a parse error the value views stay cleared.
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network or conversion failure, only the dialog is closed and the value
                // views stay cleared.
                t.printStackTrace();
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A fresh calendar set to now is used on each click, and previousCount is an absolute
        // offset from today rather than a step from the last shown date.
        Calendar calendar = Calendar.getInstance();
        if (view.getId() == R.id.previous) {
            // previous has no lower bound: from -1 it moves to -2, two days before today, and so
            // on for each press.
            --previousCount;
            calendar.add(Calendar.DATE, previousCount);
            String date = Utils.convertLongTimeToStringDates(calendar.getTimeInMillis());
            dateView.setText(date);
            getPaymentData(date);
        } else if (view.getId() == R.id.next) {
            // Next does nothing at the newest allowed day, yesterday (offset -1), so the view
            // cannot move to today or into the future.
            if (previousCount < -1) {
                ++previousCount;
                calendar.add(Calendar.DATE, previousCount);
                String date = Utils.convertLongTimeToStringDates(calendar.getTimeInMillis());
                dateView.setText(date);
                getPaymentData(date);
            }
        }
    }

    /**
     * Rounds through a DecimalFormat string and parses it back. The format uses English symbols,
     * so the text has the "." decimal separator that Double.valueOf reads in any locale.
     */
    double RoundTo2Decimals(double val) {
        // The pattern has no grouping and at most two fraction digits, and DecimalFormat rounds
        // half-even by default, so 1234.5678 becomes "1234.57" and 0.125 becomes "0.12".
        DecimalFormat df2 = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return Double.valueOf(df2.format(val));

    }

    private String calculateHours(double totalHours) {
        // Splits decimal hours into whole hours and the fractional part; the fraction is turned
        // into minutes by truncation, so 7.75 gives "7 Hrs 45 min" and 1.999 gives 59.94 minutes,
        // shown as 59.
        double hours = Math.floor(totalHours);
        double minutes = totalHours - Math.floor(totalHours);

        int i = (int) (minutes * 60);
        return (int) hours + " Hrs " + i + " min";
    }


}
