/*
 * Shows the signed-in user's referral details and lets them share an invitation message. onCreate
 * loads the language strings, builds the toolbar and navigation drawer, wires the two share
 * buttons, and then fetches referral data from the server asynchronously. The response fills in
 * the code, the description, the joined-friends count and the summed earnings. Both share methods
 * read the referral code back out of its TextView, so sharing before the response arrives sends
 * whatever that view holds at that moment. The connectivity helper is driven from onResume,
 * onPause and onDestroy.
 */
package com.selvania.deliveryboy.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvania.deliveryboy.Controller.AppController;
import com.selvania.deliveryboy.Controller.SessionManager;
import com.selvania.deliveryboy.Controller.Urls;
import com.selvania.deliveryboy.Fragments.Navigation;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.Utils.NoConnectionInternet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteFriends extends AppCompatActivity implements View.OnClickListener {
    SessionManager sessionManager;
    Toolbar toolbar;

    private TextView moreOptions;
    private TextView inviteViaWhatsapp;
    private TextView referralCode;
    private TextView friendsCount;
    private TextView referralText;
    private TextView amountEarned;

    private Navigation fragmentNavigation;
    private DrawerLayout drawerLayout;
    private NoConnectionInternet noConnectionInternet;
    private int referralAmount = 1;
    private String TAG = InviteFriends.class.getSimpleName();
    /**
     * Store link placed in both invitation messages.
     */
    private String APP_URL = "http://play.google.com/store/apps/details?id=com.nowbiketaxi.delivery";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        noConnectionInternet = new NoConnectionInternet(this);
        sessionManager = new SessionManager(this);
        // The language content must be loaded before any getLanguageHashMap lookup, such as the
        // toolbar title on the next lines.
        AppController.getInstance().setLanguageContent(sessionManager.getLanguageContent());

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(AppController.getLanguageHashMap().get("Invite_Friends"));
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        referralCode = findViewById(R.id.referral_code);
        friendsCount = findViewById(R.id.friends_count);
        referralText = findViewById(R.id.referral_text);
        amountEarned = findViewById(R.id.amount_earned);

        drawerLayout = findViewById(R.id.drawer);
        // The navigation fragment is looked up from the layout rather than created, and setUp
        // hands it the drawer and toolbar it works with.
        fragmentNavigation = (Navigation) getSupportFragmentManager().findFragmentById(R.id.navFragment);
        fragmentNavigation.setUp(R.id.navFragment, drawerLayout, toolbar);


        ActionBarDrawerToggle drawerToggle;

        // The toggle ties the toolbar's home icon to opening and closing the drawer; both
        // overridden callbacks only defer to the base class.
        drawerToggle = new ActionBarDrawerToggle(InviteFriends.this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState makes the toggle icon match the drawer's current open or closed state.
        drawerToggle.syncState();

        inviteViaWhatsapp = findViewById(R.id.invite_via_whatsapp);
        moreOptions = findViewById(R.id.more_options);
        inviteViaWhatsapp.setOnClickListener(this);
        moreOptions.setOnClickListener(this);
        // Called last so that every TextView the callback writes to is already bound.
        getInvitedFriends();
    }

    /**
     * Requests the referral record for the current session id, and Retrofit's callback fills the
     * views. The expected body has the keys code and text and an array referals whose entries each
     * carry an integer referal_amount.
     */
    private void getInvitedFriends() {
        Urls urls = new Urls();
        Call<String> referralFriendsRequest = urls.service.getInviteFriends(sessionManager.getSessionId());
        referralFriendsRequest.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An unsuccessful HTTP status gives no body, and the views keep their text as on a
                // network failure.
                if (response.body() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    referralCode.setText(jsonObject.getString("code"));
                    referralText.setText(jsonObject.getString("text"));
                    JSONArray referralFriends = jsonObject.getJSONArray("referals");
                    // This local total shadows the field of the same name, which is why the field
                    // is written through InviteFriends.this. Example: entries with amounts 50 and
                    // 20 give 70 earned and "2 Friends joined!".
                    int amountEarned = 0;
                    for (int i = 0; i < referralFriends.length(); i++) {
                        amountEarned = amountEarned + referralFriends.getJSONObject(i).getInt("referal_amount");
                    }
                    friendsCount.setText(referralFriends.length() + " Friends joined!");
                    InviteFriends.this.amountEarned.setText(amountEarned + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // A network failure is only logged, and every view keeps its previous text.
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Builds a plain-text send intent pinned by setPackage to a single messaging app, then opens
     * it through a chooser whose title is the message itself.
     */
    public void sendWhatsAppMsg() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String msg = "Hey! Download the app : " + APP_URL + " " + "and signup using the referral code " + referralCode.getText().toString() + " to join NOW DELIVERY";
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(Intent.createChooser(sendIntent, msg));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; only the two share buttons are registered with this listener.
        switch (v.getId()) {
            case R.id.invite_via_whatsapp:
                sendWhatsAppMsg();
                break;

            case R.id.more_options:
                inviteFriends();
                break;
        }
    }

    /**
     * Sends the same message as sendWhatsAppMsg but with no target package, so the chooser lists
     * every app that accepts plain-text sends, and it adds a subject line for apps that use one.
     */
    private void inviteFriends() {
        String msg = "Hey! Download the app : " + APP_URL + " " + "and signup using the referral code " + referralCode.getText().toString() + " to join NOW DELIVERY";
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "Invite Friends");
        i.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(Intent.createChooser(i, "Invite Friends"));
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu item is reported as handled, but only home acts, by going back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the connectivity helper to hide its dialog as the activity is torn down.
        noConnectionInternet.hideDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded to the helper in pairs, so it follows the activity's
        // visible periods.
        noConnectionInternet.callOnPause();
        Log.d("Check Connection", "Removed");
    }

    @Override
    public void onResume() {
        super.onResume();
        noConnectionInternet.callOnResume();
    }
}
