/*
 * Shows a delivery person's payout for one date range. It fetches the range from a web service
 * using the session id, fills label and value text views, and lets the previous and next buttons
 * step to neighbouring ranges. onCreateView binds views and sets translated labels, and
 * onViewCreated makes the first request. Each response stores the range bounds in fromDate and
 * toDate, which the click handler reads to build the next request. Amounts are shown rounded with
 * a rupee sign, and the total payout is computed here from the returned parts.
 */
package com.selvania.deliveryboy.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class WeeklyPayout extends Fragment implements View.OnClickListener {

  /**
   * Each ...Tv view holds a translated label and the matching ...Text view holds its value;
   * commissionTv and commission pair the same way.
   */
  private TextView totalHoursTv, deliveredOrderTv, salaryTv, incentiveTv, fineTv, deductionTv, adjustmentTv, fuelTv, totalPayoutTv, totalHoursText, deliveredOrderText, salaryText, incentiveText, fineText, deductionText, adjustmentText, fuelText, totalPayoutText, nextReleasedDateText, commissionTv, commission;
  private RelativeLayout nextReleasedDateLayout;
  private TextView previous, next;
  public int previousCount = 0;

  private TextView dateView;
  View view;
  SessionManager sessionManager;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.per_packet_payout, container, false);
    // The session manager must exist before any request, since getWeeklyData reads the session id
    // from it.
    sessionManager = new SessionManager(getActivity());
    init();
    return view;
  }

  /**
   * Binds the views of the inflated layout, so it must run after view is assigned in onCreateView,
   * because every lookup goes through that field.
   */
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
    nextReleasedDateText = view.findViewById(R.id.next_released);
    nextReleasedDateLayout = view.findViewById(R.id.next_released_layout);
    commissionTv = view.findViewById(R.id.commission_tv);
    commission = view.findViewById(R.id.commission);

    totalHoursText = view.findViewById(R.id.total_hours);
    deliveredOrderText = view.findViewById(R.id.delivered_order);
    salaryText = view.findViewById(R.id.salary);
    incentiveText = view.findViewById(R.id.incentive);
    fineText = view.findViewById(R.id.fine);
    deductionText = view.findViewById(R.id.deduction);
    adjustmentText = view.findViewById(R.id.adjustment);
    fuelText = view.findViewById(R.id.fuel_amount);
    totalPayoutText = view.findViewById(R.id.total_payout);
    previous = view.findViewById(R.id.previous);
    dateView = view.findViewById(R.id.date);
    next = view.findViewById(R.id.next);

    previous.setOnClickListener(this);
    next.setOnClickListener(this);
    setStaticTextForSalary();
  }

  private void setStaticTextForSalary() {
    // Labels are looked up in the app's language map using their English text as the key.
    totalHoursTv.setText(AppController.getLanguageHashMap().get("Total Hours"));
    deliveredOrderTv.setText(AppController.getLanguageHashMap().get("Delivered Order"));
    salaryTv.setText(AppController.getLanguageHashMap().get("Salary"));
    incentiveTv.setText(AppController.getLanguageHashMap().get("Incentive"));
    fineTv.setText(AppController.getLanguageHashMap().get("Fine"));
    commissionTv.setText(AppController.getLanguageHashMap().get("Commission"));
    fuelTv.setText(AppController.getLanguageHashMap().get("Fuel Amount"));
    deductionTv.setText(AppController.getLanguageHashMap().get("Deduction"));
    adjustmentTv.setText(AppController.getLanguageHashMap().get("Adjustment"));
    totalPayoutTv.setText(AppController.getLanguageHashMap().get("Total Payout"));
    next.setText(AppController.getLanguageHashMap().get("Next"));
    previous.setText(AppController.getLanguageHashMap().get("previous"));

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    previousCount = 0;
    // The first request passes an empty date, and the range shown and later used for stepping is
    // whatever the response meta returns.
    getWeeklyData("");
  }

  @Override
  public void onClick(View view) {
    // The range bounds come from the last response, so stepping only works once a response has
    // set fromDate and toDate; until then the buttons do nothing.
    if (fromDate == null) {
      return;
    }
    if (view.getId() == R.id.previous) {
      // Previous asks for the day before the current start, and next for the day after the
      // current end.
      getWeeklyData(getDate(fromDate, -1));
    } else if (view.getId() == R.id.next) {
      getWeeklyData(getDate(toDate, 1));

    }
  }

  /**
   * Parses a yyyy-mm-dd string and moves it by the given number of days through Calendar, so month
   * and year boundaries roll over. It returns the result as d-m-yyyy without zero padding; for
   * example, the first of March stepped by -1 yields the last day of February in that form.
   */
  private String getDate(String date, int days) {
    Calendar c = Calendar.getInstance();
    // Clearing drops the current time of day, so the result depends only on the parsed fields.
    c.clear();
    String[] s = date.split("-");
    int year;
    int month, dayOfMonth;
    year = Integer.parseInt(s[0]);
    month = Integer.parseInt(s[1]) - 1;
    dayOfMonth = Integer.parseInt(s[2]);

    c.set(year, month, dayOfMonth);
    c.add(Calendar.DATE, days);
    return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
  }

  /**
   * Bounds of the range last shown, taken from the response meta; both stay null until the first
   * successful response and are replaced on each later one.
   */
  String fromDate, toDate;

  private void getWeeklyData(String date) {
    // A new non-cancelable dialog is shown for each request and dismissed in both callbacks.
    ProgressDialog progressDialog = new ProgressDialog(getActivity());
    progressDialog.setMessage(AppController.getLanguageHashMap().get("Loading"));
    progressDialog.setCancelable(false);
    progressDialog.show();

    // The date is sent as given: empty on the first load and d-m-yyyy when stepping.
    Call<String> call = new Urls().service.getPaymentWeekly(sessionManager.getSessionId(), date);
    call.enqueue(new Callback<String>() {
      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        progressDialog.dismiss();
        // A missing body, as Retrofit gives for an error status, only shows a toast and leaves the
        // previous range and values on screen.
        if (response.body() != null) {

          try {
            JSONObject json = new JSONObject(response.body());
            JSONObject meta = json.getJSONObject("meta");
            fromDate = meta.getString("from");
            toDate = meta.getString("to");
            dateView.setText(showData(fromDate, toDate));

            // The release message is optional; when present its trailing date is reformatted,
            // otherwise the whole row is hidden.
            if (meta.has("message") && !meta.isNull("message")) {
              String message = meta.getString("message");
              nextReleasedDateText.setText(getMessageDate(message));
              nextReleasedDateLayout.setVisibility(View.VISIBLE);
            } else {
              nextReleasedDateLayout.setVisibility(View.GONE);
            }

            if (json.has("payout") && !json.isNull("payout")) {

              JSONObject data = json.getJSONObject("payout");
              // Every amount starts at zero, so a null field in the payout counts as nothing in
              // the total.
              double fuel = 0, incentive = 0, fuelAdjustment = 0, fuelDeduction = 0;
              double fine = 0, total_hours = 0, additional = 0, salary = 0, commissionValue = 0;
              int orders = 0;
              double deductionval = 0;

              if (!data.isNull("fuel")) {
                fuel = data.getDouble("fuel");
              }
              if (!data.isNull("incentive")) {
                incentive = data.getDouble("incentive");
              }
              if (!data.isNull("fuel_adjustment")) {
                // getInt drops any fractional part of the fuel adjustment, fuel deduction and
                // deduction values before they are stored in doubles.
                fuelAdjustment = data.getInt("fuel_adjustment");
              }
              if (!data.isNull("fuel_deduction")) {
                fuelDeduction = data.getInt("fuel_deduction");
              }
              if (!data.isNull("fine")) {
                fine = data.getDouble("fine");
              }
              if (!data.isNull("hours_mentioned")) {
                total_hours = data.getDouble("hours_mentioned");
              }
              if (!data.isNull("adjustment")) {
                additional = data.getDouble("adjustment");
              }
              if (!data.isNull("salary")) {
                salary = data.getDouble("salary");
              }
              if (!data.isNull("delivered_orders")) {
                orders = data.getInt("delivered_orders");
              }
              if (!data.isNull("deduction")) {
                deductionval = data.getInt("deduction");
              }
              if (!data.isNull("comission")) {
                commissionValue = data.getDouble("comission");
              }

              // Fuel deduction is shown inside Deduction and fuel adjustment inside Adjustment, so
              // neither has its own row, and both also flow into the total.
              deductionval += fuelDeduction;
              additional += fuelAdjustment;

              deliveredOrderText.setText("" + orders);

              totalHoursText.setText(calculateHours(total_hours));
              // RoundTo2Decimals returns a double, so a whole amount such as 250 shows as 250.0.
              salaryText.setText("\u20B9 " + RoundTo2Decimals(salary));
              incentiveText.setText("\u20B9 " + RoundTo2Decimals(incentive));
              fineText.setText("\u20B9 " + RoundTo2Decimals(fine));
              deductionText.setText("\u20B9 " + RoundTo2Decimals(deductionval));
              commission.setText("\u20B9 " + RoundTo2Decimals(commissionValue));
              adjustmentText.setText("\u20B9 " + RoundTo2Decimals(additional));
              fuelText.setText("\u20B9 " + RoundTo2Decimals(fuel));

              // The total uses the unrounded values and is rounded once. For example, salary 500,
              // commission 50, incentive 30, fine 10, adjustment 20, deduction 15 and fuel 40 give
              // 500-50+30-10+20-15+40 = 515.
              double payot = salary - commissionValue +incentive -fine +additional -deductionval +fuel;
              totalPayoutText.setText("\u20B9 " + RoundTo2Decimals((payot)));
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

          } catch (JSONException e1) {
            e1.printStackTrace();
            progressDialog.dismiss();
          }
        } else {
          Toast.makeText(getContext(), "Please try again", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
          // A network failure only logs and closes the dialog; the screen keeps whatever range and
          // values it had.
          t.printStackTrace();
          progressDialog.dismiss();
      }
    });
  }

  /**
   * Turns yyyy-mm-dd bounds into dd-mm to dd-mm-yyyy, keeping the year only on the end bound. It
   * indexes the split parts directly, so each bound needs three dash-separated parts.
   */
  private String showData(String from, String to) {
    String s[] = from.split("-");
    String s2[] = to.split("-");
    return s[2] + "-" + s[1] + " to " + s2[2] + "-" + s2[1] + "-" + s2[0];
  }

  /**
   * The "###.##" pattern keeps at most two decimals and no trailing zeros, so 3.14159 gives 3.14
   * and 12.5 stays 12.5.
   */
  double RoundTo2Decimals(double val) {
    // English symbols write "." as the decimal separator, which Double.valueOf parses back
    // whatever the default locale.
    DecimalFormat df2 = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    return Double.valueOf(df2.format(val));
  }

  /**
   * Splits decimal hours into whole hours and whole minutes, truncating any remainder; 7.75 gives
   * 7 Hrs 45 min.
   */
  private String calculateHours(double hours) {
    double part = hours - Math.floor(hours);
    int min = (int) Math.floor(part * 60);
    int hr = (int) Math.floor(hours);
    return hr + " Hrs " + min + " min";
  }

  // The message ends with a yyyy-mm-dd date, which is rewritten in a readable form.
  private String getMessageDate(String message) {
    // The message must be at least ten characters long, or substring throws; everything before the
    // last ten characters is kept unchanged.
    String pastDate = message.substring(message.length() - 10, message.length());
    String futureDate = getDate(pastDate);
    return message.substring(0, message.length() - 10) + futureDate;
  }

  /**
   * Uses the same parsing as the stepping overload but with no offset, and formats the date as the
   * day, the English month name and the year.
   */
  private String getDate(String date) {
    Calendar c = Calendar.getInstance();
    c.clear();
    String[] s = date.split("-");
    int year;
    int month, dayOfMonth;
    year = Integer.parseInt(s[0]);
    month = Integer.parseInt(s[1]) - 1;
    dayOfMonth = Integer.parseInt(s[2]);

    c.set(year, month, dayOfMonth);
    return c.get(Calendar.DAY_OF_MONTH) + " " + theMonth(c.get(Calendar.MONTH)) + " " + c.get(Calendar.YEAR);

  }

  /**
   * Takes Calendar's zero-based month, 0 for January through 11 for December; any other value
   * falls outside the array.
   */
  public static String theMonth(int month) {
    String[] monthNames = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
    };
    return monthNames[month];
  }
}
