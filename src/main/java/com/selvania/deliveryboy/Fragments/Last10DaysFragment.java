/*
 * Shows a payout summary for one date range fetched from the server, in either a salary form or a
 * fuel form chosen by PaymentHistory.isFuel. onCreateView inflates the matching layout, binds only
 * that layout's views and fills its labels from the language map; onViewCreated then requests the
 * first period by sending an empty date. Each response's meta supplies the period's from and to
 * dates, which are kept in fields and shown, and the payout object's fields are formatted, summed
 * into a total and displayed, or a no-data view is shown when payout is absent. The previous and
 * next buttons reuse the stored dates to ask for a neighbouring period, so navigation needs one
 * parsed response first. isFuel has to keep the same value across these calls, because each loader
 * writes only to views bound for its own layout.
 */
package com.selvania.deliveryboy.Fragments;

import android.app.ProgressDialog;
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
 * Acts as the click listener for both the previous and next buttons; onClick tells them apart by
 * view id.
 */
public class Last10DaysFragment extends Fragment implements View.OnClickListener{

    /**
     * Which of these are bound depends on the layout chosen in onCreateView; the others stay null,
     * e.g. in fuel mode salary, fine and totalHours are never looked up.
     */
    private TextView totalHours,salary,fuelAmount,fine,deliveredOrder,deduction,adjustment,incentive,totalPayout,commission,nextReleasedDate;
    private LinearLayout salaryLayout,fuelLayout;
    private RelativeLayout noData,nextReleasedLayout;
    private ImageView infoButton,deductionIcon,incentive_icon;
    private TextView previous,next,dateView;
    private int previousCount = 0;
    /**
     * Inline loading indicator, shown together with the progress dialog while a request runs.
     */
    TextView loader;
    private TextView totalKm;
    /**
     * Start and end of the shown period as year-month-day strings from the response meta; null
     * until the first response is parsed, which onClick checks.
     */
    String fromDate,toDate;
    private SessionManager sessionManager;
    /**
     * Label views whose text comes from the language map in the setStaticText methods.
     */
    TextView totalHoursTv,deliveredOrderTv,salaryTv,fineTv,totalPayoutTv,commissionTv,deductionTv,adjustmentTv;
    TextView totalKmTv,fuelAmountTv,incentiveTv;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The flag is read once here to pick the layout; onViewCreated, onClick and the fuel
        // loader branch on it again.
        if (PaymentHistory.isFuel) {
            view = inflater.inflate(R.layout.fuel_fragment, container, false);
            totalKm = view.findViewById(R.id.total_km);
            fuelAmount = view.findViewById(R.id.fuel_amount);
            deliveredOrder = view.findViewById(R.id.delivered_order);
            nextReleasedDate = view.findViewById(R.id.next_released);
            totalPayout = view.findViewById(R.id.total_payout);
            fuelLayout = view.findViewById(R.id.fuel_layout);
            noData = view.findViewById(R.id.no_data);
            previous = view.findViewById(R.id.previous);
            dateView = view.findViewById(R.id.date);
            next = view.findViewById(R.id.next);
            loader = view.findViewById(R.id.loader);
            loader.setVisibility(View.GONE);
            adjustment = view.findViewById(R.id.adjustment);
            deduction = view.findViewById(R.id.deduction);
            incentive = view.findViewById(R.id.incentive);
            commission = view.findViewById(R.id.commission);
            incentive_icon = view.findViewById(R.id.incentive_info_icon);
            totalKmTv = view.findViewById(R.id.total_km_tv);
            deliveredOrderTv = view.findViewById(R.id.delivered_order_tv);
            fuelAmountTv = view.findViewById(R.id.fuel_amount_tv);
            incentiveTv = view.findViewById(R.id.incentive_tv);
            adjustmentTv = view.findViewById(R.id.adjustment_tv);
            deductionTv = view.findViewById(R.id.deduction_tv);
            totalPayoutTv = view.findViewById(R.id.total_payout_tv);
            commissionTv = view.findViewById(R.id.commission_tv);
            incentive_icon.setVisibility(View.GONE);
            // Called only after every label view above is bound, since setStaticTextForFuel
            // dereferences them all.
            setStaticTextForFuel();
            previous.setOnClickListener(this);
            next.setOnClickListener(this);
        } else {
            view = inflater.inflate(R.layout.salary_fragment, container, false);
            totalHours = view.findViewById(R.id.total_hours);
            salary = view.findViewById(R.id.salary);
            fine = view.findViewById(R.id.fine);
            deliveredOrder = view.findViewById(R.id.delivered_order);
            deduction = view.findViewById(R.id.deduction);
            deductionIcon = view.findViewById(R.id.deduction_info_icon);
            adjustment = view.findViewById(R.id.adjustment);
            nextReleasedDate = view.findViewById(R.id.next_released);
            nextReleasedLayout = view.findViewById(R.id.next_released_layout);
            totalPayout = view.findViewById(R.id.total_payout);
            infoButton = view.findViewById(R.id.info_icon);
            salaryLayout = view.findViewById(R.id.salary_layout);
            incentive = view.findViewById(R.id.incentive);
            commission = view.findViewById(R.id.commission);
            totalHoursTv = view.findViewById(R.id.total_hours_tv);
            deliveredOrderTv = view.findViewById(R.id.delivered_order_tv);
            salaryTv = view.findViewById(R.id.salary_tv);
            fineTv = view.findViewById(R.id.fine_tv);
            commissionTv = view.findViewById(R.id.commission_tv);
            adjustmentTv = view.findViewById(R.id.adjustment_tv);
            deductionTv = view.findViewById(R.id.deduction_tv);
            totalPayoutTv = view.findViewById(R.id.total_payout_tv);
            noData = view.findViewById(R.id.no_data);
            // The info icon is hidden and gets no listener.
            infoButton.setVisibility(View.GONE);
            previous = view.findViewById(R.id.previous);
            dateView = view.findViewById(R.id.date);
            next = view.findViewById(R.id.next);
            loader = view.findViewById(R.id.loader);
            loader.setVisibility(View.GONE);
            previous.setOnClickListener(this);
            next.setOnClickListener(this);
            deductionIcon.setVisibility(View.GONE);
            // Same ordering rule as the fuel branch: labels are filled after their views are
            // bound.
            setStaticTextForSalary();
        }

        // Created before returning, since onViewCreated runs after this and needs the session id
        // for the first request.
        sessionManager = new SessionManager(getActivity());
        return view;
    }

    /**
     * Labels come from the language map keyed by their English text; needs the views bound by the
     * salary branch.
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
     * Fuel counterpart; here the total payout label uses the "Final Fuel Amount" key.
     */
    private void setStaticTextForFuel() {
        totalKmTv.setText(AppController.getLanguageHashMap().get("Total KM"));
        deliveredOrderTv.setText(AppController.getLanguageHashMap().get("Delivered Order"));
        fuelAmountTv.setText(AppController.getLanguageHashMap().get("Fuel Amount"));
        incentiveTv.setText(AppController.getLanguageHashMap().get("Incentive"));
        commissionTv.setText(AppController.getLanguageHashMap().get("Commission"));
        adjustmentTv.setText(AppController.getLanguageHashMap().get("Adjustment"));
        deductionTv.setText(AppController.getLanguageHashMap().get("Deduction"));
        totalPayoutTv.setText(AppController.getLanguageHashMap().get("Final Fuel Amount"));
        next.setText(AppController.getLanguageHashMap().get("Next"));
        previous.setText(AppController.getLanguageHashMap().get("previous"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previousCount = 0;
        if (PaymentHistory.isFuel) {
            // An empty date is sent on first load; whatever period the server returns in meta
            // becomes the current one for navigation.
            get10DaysFuelData("");
        } else {
            getMonthlyData("");
        }
    }

    /**
     * Requests the salary payout for the given date and fills the salary layout from the response.
     */
    private void getMonthlyData(String date) {
        loader.setVisibility(View.VISIBLE);
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        // Not cancelable, so the back button cannot close it; each callback path below dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        Call<String> call = new Urls().service.getPayoutMonthly(sessionManager.getSessionId(), date);
        // enqueue runs the request in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, so views are updated directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, which are shown as
                // no data.
                if (response.body() == null) {
                    salaryLayout.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    loader.setVisibility(View.GONE);
                } else {
                    try {
                        // getJSONObject and getString throw JSONException when meta, from or to is
                        // absent, jumping to the catch before any payout is shown.
                        JSONObject object = new JSONObject(response.body());
                        JSONObject meta = object.getJSONObject("meta");
                        fromDate = meta.getString("from");
                        toDate = meta.getString("to");
                        dateView.setText(showData(fromDate, toDate));

                        // The message is optional; when absent the text is cleared so a previous
                        // period's date does not linger.
                        if(meta.has("message") && !meta.isNull("message")) {
                            nextReleasedDate.setText(getMessageDate(meta.getString("message")));
                        } else {
                            nextReleasedDate.setText("");
                        }

                        // A response without payout means there is nothing to show for this
                        // period.
                        if (object.has("payout")) {
                            JSONObject payout = object.getJSONObject("payout");
                            salary.setText("" + payout.opt("salary"));

                            // isNull is true for an absent key as well as for JSON null, so each
                            // missing field counts as 0.
                            double fineAmount = payout.isNull("fine") ? 0 : payout.getDouble("fine");
                            double hoursMentioned = payout.isNull("hours_mentioned") ? 0 : payout.getDouble("hours_mentioned");
                            double commissionAmount = payout.isNull("comission") ? 0 : payout.getDouble("comission");
                            double adjustmentAmount = payout.isNull("adjustment") ? 0 : payout.getDouble("adjustment");
                            double salaryAmount = payout.isNull("salary") ? 0 : payout.getDouble("salary");
                            int deliveredOrders = payout.isNull("delivered_orders") ? 0 : payout.getInt("delivered_orders");
                            double deductionAmount = payout.isNull("deduction") ? 0 : payout.getInt("deduction");

                            fine.setText("\u20B9 " + RoundTo2Decimals(fineAmount));
                            deliveredOrder.setText("" + deliveredOrders);

                            deduction.setText("\u20B9 " + RoundTo2Decimals(deductionAmount));
                            adjustment.setText("\u20B9 " + RoundTo2Decimals(adjustmentAmount));
                            // Fractional hours become hours and minutes, e.g. 7.75 shows as 7 Hrs
                            // 45 min.
                            totalHours.setText(calculateHours(hoursMentioned));
                            salary.setText("\u20B9 " + RoundTo2Decimals(salaryAmount));
                            commission.setText("\u20B9 " + RoundTo2Decimals(commissionAmount));
                            // Total is salary + commission − fine + adjustment − deduction, e.g.
                            // 1000 + 200 − 50 + 30 − 20 = 1160; it is rounded once after summing
                            // the unrounded amounts.
                            totalPayout.setText("\u20B9 " + RoundTo2Decimals((salaryAmount + commissionAmount) - fineAmount + adjustmentAmount - deductionAmount));
                            salaryLayout.setVisibility(View.VISIBLE);
                            noData.setVisibility(View.GONE);
                        } else {
                            salaryLayout.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                        }

                        // Reached on both the payout and no-payout paths.
                        progressDialog.dismiss();
                        loader.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                loader.setVisibility(View.GONE);
            }
        });

    }

    // The message ends with a yyyy-MM-dd date, which is rewritten in readable form
    private String getMessageDate(String message) {
        // Ten is the length of a year-month-day string; a message shorter than ten characters
        // makes substring throw StringIndexOutOfBoundsException.
        String date = message.substring(message.length() - 10, message.length());
        String result = message.substring(0, message.length() - 10);
        // The text before the date is kept as is, including any space before the date.
        return result + getDate(date);
    }

    /**
     * Parses year-month-day and returns "day MonthName year"; parseInt drops leading zeros, so
     * parts Y, 03, 07 give "7 March Y".
     */
    private String getDate(String date) {
        Calendar cal = Calendar.getInstance();
        // Clearing removes the current time so only the parsed parts decide the result.
        cal.clear();
        String[] dates = date.split("-");
        int year = Integer.parseInt(dates[0]);
        int month = Integer.parseInt(dates[1]);
        int dayOfMonth = Integer.parseInt(dates[2]);
        // Calendar months run from 0, hence the −1; the default lenient Calendar normalises
        // out-of-range values, e.g. day 32 rolls into the next month.
        cal.set(year, month - 1, dayOfMonth);

        String day = cal.get(Calendar.DAY_OF_MONTH) + " " + theMonth(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR);
        return day;

    }

    /**
     * The index must be 0 to 11 as Calendar.MONTH returns; other values throw
     * ArrayIndexOutOfBoundsException. Names are fixed English, not taken from the language map.
     */
    public static String theMonth(int month) {
        String[] monthNames = {
                "January", "February",
                "March", "April", "May",
                "June", "July", "August",
                "September", "October", "November",
                "December"
        };
        return monthNames[month];
    }

    /**
     * Fuel counterpart of getMonthlyData: calls getPaymentDays and fills the fuel layout, with the
     * same dialog and loader handling.
     */
    private void get10DaysFuelData(String date) {
        loader.setVisibility(View.VISIBLE);
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
        progressDialog.setCancelable(false);
        progressDialog.show();
        Call<String> call = new Urls().service.getPaymentDays(sessionManager.getSessionId(), date);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() == null) {
                    fuelLayout.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    loader.setVisibility(View.GONE);
                } else {
                    try {
                        JSONObject object = new JSONObject(response.body());
                        JSONObject meta = object.getJSONObject("meta");
                        fromDate = meta.getString("from");
                        toDate = meta.getString("to");
                        dateView.setText(showData(fromDate, toDate));
                        if (object.has("payout")) {
                            JSONObject payout = object.getJSONObject("payout");
                            // Checked again at response time; if the flag is false now, the payout
                            // is ignored and visibility is left unchanged.
                            if (PaymentHistory.isFuel) {

                                double fuel = payout.isNull("fuel") ? 0 : payout.getDouble("fuel");
                                double totalKmValue = payout.isNull("total_km") ? 0 : payout.getDouble("total_km");
                                double incentiveAmount = payout.isNull("incentive") ? 0 : payout.getDouble("incentive");
                                double commissionAmount = payout.isNull("comission") ? 0 : payout.getDouble("comission");
                                int deliveredOrdersCount = payout.isNull("delivered_orders") ? 0 : payout.getInt("delivered_orders");
                                // Adjustment and deduction come from the fuel-specific keys, not
                                // the ones the salary view reads.
                                double adjustmentCount = payout.isNull("fuel_adjustment") ? 0 : payout.getInt("fuel_adjustment");
                                double deductionCount = payout.isNull("fuel_deduction") ? 0 : payout.getInt("fuel_deduction");

                                // Distance is rounded like the amounts and suffixed with " KM"
                                // instead of a currency sign.
                                totalKm.setText(RoundTo2Decimals(totalKmValue) + " KM");
                                fuelAmount.setText("\u20B9 " + RoundTo2Decimals(fuel));
                                incentive.setText("\u20B9 " + RoundTo2Decimals(incentiveAmount));
                                deliveredOrder.setText("" + deliveredOrdersCount);
                                adjustment.setText("\u20B9 " + RoundTo2Decimals(adjustmentCount));
                                deduction.setText("\u20B9 " + RoundTo2Decimals(deductionCount));
                                commission.setText("\u20B9 " + RoundTo2Decimals(commissionAmount));
                                // Fuel total is fuel + commission + adjustment + incentive −
                                // deduction, e.g. 500 + 100 + 20 + 50 − 30 = 640.
                                totalPayout.setText("\u20B9 " + RoundTo2Decimals((fuel + commissionAmount + adjustmentCount + incentiveAmount) - deductionCount));
                                fuelLayout.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                            }
                        } else {
                            fuelLayout.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                        }

                        progressDialog.dismiss();
                        loader.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                loader.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rewrites "a-b-c" and "d-e-f" into "c-b to f-e-d", day first, leaving out the start year;
     * either input with fewer than three dash-separated parts throws
     * ArrayIndexOutOfBoundsException.
     */
    private String showData(String fromDate, String toDate) {
        String[] StartdateSplit = fromDate.split("-");
        String[] EnddateSplit = toDate.split("-");
        fromDate = StartdateSplit[2] + "-" + StartdateSplit[1] + " to " + EnddateSplit[2] + "-" + EnddateSplit[1] + "-" + EnddateSplit[0];
        return fromDate;
    }

    /**
     * Formats with at most two fraction digits and no grouping, then parses back; DecimalFormat
     * rounds HALF_EVEN by default.
     */
    double RoundTo2Decimals(double val) {
        // English symbols write "." as the decimal separator, which Double.valueOf parses back
        // whatever the default locale.
        DecimalFormat df2 = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        // E.g. 7.006 formats as "7.01" and returns 7.01, while 4.0 formats as "4" and returns 4.0,
        // so the label shows "4.0".
        double dd = Double.valueOf(df2.format(val));
        return dd;
    }

    /**
     * The whole part gives the hours and the fraction times 60, floored, gives the minutes, e.g.
     * 2.999 gives 2 Hrs 59 min since 0.999 × 60 = 59.94.
     */
    private String calculateHours(double hours) {
        double decimal = hours - Math.floor(hours);
        String time = (int) Math.floor(hours) + " Hrs " + (int) Math.floor(decimal * 60) + " min";
        return time;
    }

    @Override
    public void onClick(View v) {
        // Previous asks for the day before the current start date, and next asks for the day after
        // the current end date. Both rely on fromDate and toDate, which are only set once a
        // response has been parsed; until then the buttons do nothing.
        if (fromDate == null) {
            return;
        }
        if (v.getId() == R.id.previous) {
            // isFuel is read at click time and picks the same loader as onViewCreated; the new
            // response overwrites fromDate and toDate, so later clicks move on from the latest
            // shown period.
            if (PaymentHistory.isFuel) {
                get10DaysFuelData(getDate(fromDate, -1));
            } else {
                getMonthlyData(getDate(fromDate, -1));
            }

        } else if (v.getId() == R.id.next) {
            if (PaymentHistory.isFuel) {
                get10DaysFuelData(getDate(toDate, 1));
            } else {
                getMonthlyData(getDate(toDate, 1));
            }
        }
    }

    /**
     * Parses year-month-day, shifts by plus days, and returns day-month-year without zero padding,
     * e.g. parts Y, 03, 01 with −1 give "28-2-Y", or "29-2-Y" in a leap year.
     */
    private String getDate(String date, int plus) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        String[] dates = date.split("-");
        int year = Integer.parseInt(dates[0]);
        int month = Integer.parseInt(dates[1]);
        int dayOfMonth = Integer.parseInt(dates[2]);
        cal.set(year, month - 1, dayOfMonth);

        // Calendar.add carries across month and year boundaries, unlike setting the day field
        // directly.
        cal.add(cal.DATE, plus);
        // The +1 turns the zero-based month back to 1–12; note the output puts the day first, the
        // reverse of the input order.
        String day = cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR);
        return day;
    }
}
