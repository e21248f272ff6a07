/*
 * Shows the rider's payout plan: one network call fetches the plan name and type plus up to four
 * lists of slab rows, which fill four list views inside four cards. onCreate sets up the toolbar,
 * navigation drawer and views first, then calls getPayoutPlans, whose response callback writes
 * straight into those view fields. Each JSON array becomes PayoutsPlan objects stamped with a type
 * code (0 for payout_plans, 1 for fuel_plans, 2 for incentive_plans, 4 for comission_plans). Each
 * list is then handed to its own PayoutPlanAdapter. A card is shown only when its list ends up
 * non-empty.
 */
package com.selvania.deliveryboy.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvania.deliveryboy.Adapters.PayoutPlanAdapter;
import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.Customview.NonScrollListView;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.PayoutsPlan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayoutPlanActivity extends AppCompatActivity {

    private CardView orderCard,fuelCard;
    private CardView incentiveCard,commissionCard;
    private NonScrollListView payoutList,fuelList,incentiveList;
    private NonScrollListView commissionList;
    /**
     * Holds one list per section; getPayoutPlans clears and refills each one, and the matching
     * adapter is built over it.
     */
    private ArrayList<PayoutsPlan> payoutsPlansList= new ArrayList<>();
    private ArrayList<PayoutsPlan> fuelPlanList = new ArrayList<>();
    private ArrayList<PayoutsPlan> incentivePlansList = new ArrayList<>();
    private ArrayList<PayoutsPlan> commissionPlanList = new ArrayList<>();
    private TextView planName,planType;
    private SessionManager sessionManager;
    private Toolbar toolbar;
    private Navigation fragmentNavigation;
    private DrawerLayout drawerLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_plan);
        sessionManager=new SessionManager(PayoutPlanActivity.this);
        setupToolbar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);
        // The navigation fragment is set up after setupToolbar because setUp receives the toolbar
        // field that setupToolbar assigns; before that call the field is still null.
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);
        orderCard = findViewById(R.id.order_card);
        fuelCard = findViewById(R.id.fuel_card);
        incentiveCard = findViewById(R.id.incentive_card);
        commissionCard = findViewById(R.id.commission_card);
        planName = findViewById(R.id.plan_name);
        planType = findViewById(R.id.plan_type);
        payoutList = findViewById(R.id.payout_plan_list);
        fuelList = findViewById(R.id.fuel_plan_list);
        incentiveList=findViewById(R.id.incentive_plan_list);
        commissionList=findViewById(R.id.commission_list);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // Loading starts once every view field the callback writes to has been looked up.
        getPayoutPlans();

    }

    private void setupToolbar(){
        toolbar=findViewById(R.id.toolbar);
        // The title comes from the app's language map under the key Payout_Plan rather than from a
        // string resource.
        toolbar.setTitle(AppController.getLanguageHashMap().get("Payout_Plan"));
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
    }

    /**
     * Fetches the plan for the current session and rebuilds every section from the reply in the
     * order the JSON keys are read; a JSONException at any step stops the rest, so later sections
     * stay empty and their cards keep their earlier visibility.
     */
    private void getPayoutPlans(){
        // Clearing first keeps a repeated call from appending duplicate rows to lists already on
        // screen.
        payoutsPlansList.clear();
        fuelPlanList.clear();
        incentivePlansList.clear();
        commissionPlanList.clear();
        // The request is sent asynchronously with the session id from SessionManager; nothing on
        // screen changes until one of the callbacks runs.
        new Urls().service.getPayoutPlan(sessionManager.getSessionId()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply without a body, as Retrofit gives for an error status, updates nothing,
                // so the cards and labels keep their earlier state.
                if(response.body()!=null){
                    try {
                        JSONObject object = new JSONObject(response.body());
                        // getString throws if plan_name or plan_type is missing, which skips all
                        // four sections below.
                        planName.setText(object.getString("plan_name"));
                        planType.setText(object.getString("plan_type"));
                        // getJSONArray needs payout_plans to be present; a missing key ends
                        // parsing here, before any card's visibility is set.
                        JSONArray array = object.getJSONArray("payout_plans");
                        for (int i = 0; i < array.length(); i++) {
                            PayoutsPlan payoutsPlan = new PayoutsPlan();
                            JSONObject inner = array.getJSONObject(i);
                            // isNull is true both for a missing id and for a JSON null, so in
                            // either case the id setter is skipped and the model keeps its
                            // default.
                            if (!inner.isNull("id"))
                                payoutsPlan.setId(inner.getLong("id"));
                            // getInt accepts numbers and numeric strings and truncates decimals,
                            // so a slab_price of 12.5 is stored as 12; a missing slab field throws
                            // and aborts parsing.
                            payoutsPlan.setSlabStart(inner.getInt("slab_start"));
                            payoutsPlan.setSlabEnd(inner.getInt("slab_end"));
                            payoutsPlan.setSlabPrice(inner.getInt("slab_price"));
                            payoutsPlan.setUnitPrice(inner.getInt("unit_price"));
                            payoutsPlan.setIsUnit(inner.getInt("is_unit"));
                            // Each section stamps its own type code on its rows (0 here, then 1, 2
                            // and 4 below) before handing them to the same adapter class.
                            payoutsPlan.setPlanType(0);
                            payoutsPlansList.add(payoutsPlan);
                            // A new adapter over the whole list is set on every pass, so after the
                            // last row the list view shows all rows; with an empty array no
                            // adapter is set and the list view keeps any it had.
                            PayoutPlanAdapter payoutAdapter = new PayoutPlanAdapter(PayoutPlanActivity.this, payoutsPlansList);
                            payoutList.setAdapter(payoutAdapter);
                        }
                        // Example: two entries in payout_plans give two rows and a visible order
                        // card; an empty array leaves the list empty after the clear above, so the
                        // card is hidden.
                        if (payoutsPlansList.size() > 0) {
                            orderCard.setVisibility(View.VISIBLE);
                        } else {
                            orderCard.setVisibility(View.GONE);
                        }
                        // Fuel rows use the same keys as payout rows and get type 1; this key is
                        // also required, and its absence throws.
                        JSONArray jsonArray = object.getJSONArray("fuel_plans");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PayoutsPlan payoutsFuelPlan = new PayoutsPlan();
                            JSONObject inner = jsonArray.getJSONObject(i);
                            if (!inner.isNull("id"))
                                payoutsFuelPlan.setId(inner.getLong("id"));
                            payoutsFuelPlan.setSlabStart(inner.getInt("slab_start"));
                            payoutsFuelPlan.setSlabEnd(inner.getInt("slab_end"));
                            payoutsFuelPlan.setSlabPrice(inner.getInt("slab_price"));
                            payoutsFuelPlan.setUnitPrice(inner.getInt("unit_price"));
                            payoutsFuelPlan.setIsUnit(inner.getInt("is_unit"));
                            payoutsFuelPlan.setPlanType(1);
                            fuelPlanList.add(payoutsFuelPlan);
                            PayoutPlanAdapter fuelAdapter = new PayoutPlanAdapter(PayoutPlanActivity.this, fuelPlanList);
                            fuelList.setAdapter(fuelAdapter);
                        }
                        if (fuelPlanList.size() > 0) {
                            fuelCard.setVisibility(View.VISIBLE);
                        } else {
                            fuelCard.setVisibility(View.GONE);
                        }
                        JSONArray incentiveJsonArray = object.getJSONArray("incentive_plans");
                        for (int i = 0; i < incentiveJsonArray.length(); i++) {
                            PayoutsPlan incentivePlan = new PayoutsPlan();
                            JSONObject inner = incentiveJsonArray.getJSONObject(i);
                            if (!inner.isNull("id")) {
                                incentivePlan.setId(inner.getLong("id"));
                            }
                            incentivePlan.setSlabStart(inner.getInt("slab_start"));
                            incentivePlan.setSlabEnd(inner.getInt("slab_end"));
                            incentivePlan.setSlabPrice(inner.getInt("slab_price"));
                            incentivePlan.setUnitPrice(inner.getInt("unit_price"));
                            incentivePlan.setIsUnit(inner.getInt("is_unit"));
                            incentivePlan.setPlanType(2);
                            incentivePlansList.add(incentivePlan);
                            PayoutPlanAdapter incentiveAdapter = new PayoutPlanAdapter(PayoutPlanActivity.this, incentivePlansList);
                            incentiveList.setAdapter(incentiveAdapter);
                        }

                        if (incentivePlansList.size() > 0) {
                            incentiveCard.setVisibility(View.VISIBLE);
                        } else {
                            incentiveCard.setVisibility(View.GONE);
                        }

                        // Unlike the other three sections, the commission array is optional and
                        // checked with has before it is read.
                        if (object.has("comission_plans")) {
                            JSONArray commissionJsonArray = object.getJSONArray("comission_plans");
                            for (int i = 0; i < commissionJsonArray.length(); i++) {
                                PayoutsPlan payoutsCommissionPlan = new PayoutsPlan();
                                JSONObject inner = commissionJsonArray.getJSONObject(i);
                                if (inner.has("id") && !inner.isNull("id")) {
                                    payoutsCommissionPlan.setId(inner.getLong("id"));
                                }
                                // Commission rows read start_slab, end_slab and value instead of
                                // the slab_ names, and value is stored as the slab price; unit
                                // price and the is-unit flag are not set, so they keep the model
                                // defaults.
                                payoutsCommissionPlan.setSlabStart(inner.getInt("start_slab"));
                                payoutsCommissionPlan.setSlabEnd(inner.getInt("end_slab"));
                                payoutsCommissionPlan.setSlabPrice(inner.getInt("value"));
                                // Type 4 marks commission rows; no section in this method uses 3.
                                payoutsCommissionPlan.setPlanType(4);
                                commissionPlanList.add(payoutsCommissionPlan);
                                PayoutPlanAdapter payoutCommissionAdapter = new PayoutPlanAdapter(PayoutPlanActivity.this, commissionPlanList);
                                commissionList.setAdapter(payoutCommissionAdapter);
                            }
                        }

                        // This check sits outside the has block, so when comission_plans is absent
                        // the list stays empty from the clear and the card is hidden.
                        if (commissionPlanList.size() > 0) {
                            commissionCard.setVisibility(View.VISIBLE);
                        } else {
                            commissionCard.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        // A malformed or incomplete reply only logs the stack trace; sections
                        // parsed before the failure stay filled.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure is only logged, with no retry; the views keep whatever they
                // held before the call.
                t.printStackTrace();
            }
        });
    }
}
