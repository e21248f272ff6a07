/*
 * Wraps one SharedPreferences file named "deliveryBoy" that holds the rider's login session,
 * online state, stored order ids, location, language choice and assorted counters. Every setter
 * writes through the single Editor created in the constructor and calls commit(), so each value is
 * saved synchronously before the setter returns. Getters read straight from the preferences, so
 * every SessionManager opened on this file sees the same values. logoutUser wipes the whole file
 * and then opens the login screen.
 */
package com.selvania.deliveryboy.Controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvania.deliveryboy.Activities.LoginScreen;
import com.selvania.deliveryboy.models.RosterModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SessionManager {

    /**
     * 0 equals Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    int PRIVATE_MODE = 0;
    public static final int TimerValue = 0;
    public static final int AMOUNT = 0;
    public String serverTime ="";
    private static final String PREF_NAME = "deliveryBoy";
    public static final String NEW_ORDER = "NewOrder";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String IS_ONLINE = "IsOnline";
    public static final String USER_ID = "userId";
    public static final String SESSION_ID = "sessionId";
    public static final String ORDERID = "OrderId";
    public static final String LAT = "Lat";
    public static final String LNG = "Lng";
    public static final String DEVICE_ID = "DeviceId";
    public static final String USER_NAME = "userName";
    public static final String GCM_ID = "gcmId";
    public static final String FCM_ID = "fcm_id";
    public static final String PHONE = "userPhone";
    /**
     * Same text as ORDERID, so both constants name one key.
     */
    public static final String ORDERIDS = "OrderId";
    public static final String monitoringEnable = "monitoringEnabled";
    Context _context;
    private boolean monitoringEnabled;
    static ArrayList<RosterModel> rosterArrayList;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Opens the preferences once and keeps one Editor for the object's lifetime; the context is
     * also kept so logout can start the login screen.
     */
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public String getServerTime(){
        return pref.getString("serverTime", "");
    }

    public void setServerTime(String serverTime){
        editor.putString("serverTime", serverTime);
        editor.commit();
    }

    /**
     * Appends to the comma list built by getOrderids. With nothing stored, getOrderids gives ","
     * and storing id "7" saves ",7"; adding "9" next saves ",7,9".
     */
    public void setOrderid(String id) {
        editor.putString(ORDERID, getOrderids() + id);
        editor.commit();
    }

    /**
     * Always adds a trailing comma to the stored text, which lets setOrderid append without a
     * separator of its own.
     */
    public String getOrderids() {
        return pref.getString(ORDERID, "") + ",";
    }

    /**
     * Writes the same key as setOrderid, replacing the whole comma list with this single value.
     */
    public void setOrderidSku(String id) {
        editor.putString(ORDERID, id.toString());
        editor.commit();
    }

    public String getOrderidSku() {
        return pref.getString(ORDERID, "");

    }

    public void setTimercheck(int time) {
        editor.putInt("TimerValue", time);
        editor.commit();
    }

    public int getTimercheck() {
        return pref.getInt("TimerValue", TimerValue);
    }

    public void setSelectPostion(int val) {
        editor.putInt("SELECTPOSITION", val);
        editor.commit();
    }

    public int getSelectPostion() {
        return pref.getInt("SELECTPOSITION", 0);
    }

    public void setPostion(int val) {
        editor.putInt("POSITION", val);
        editor.commit();
    }

    public int getPostion() {
        return pref.getInt("POSITION", 0);
    }

    public void setAmount(int val) {
        editor.putInt("AMOUNT", val);
        editor.commit();
    }

    public int getAmount() {
        return pref.getInt("AMOUNT", 0);
    }

    public void setStatusPayment(String val) {
        editor.putString("STATUSPAYMENT", val);
        editor.commit();
    }

    public String getStatusPayment() {
        // Returns null, not an empty string, when no status has been saved.
        return pref.getString("STATUSPAYMENT", null);
    }

    public void clearOrderList(){
        editor.putString(ORDERID, "");
        editor.commit();
    }

    /**
     * Splits the stored list on commas, removes only the first entry equal to id, then rebuilds it
     * with a comma after each entry. For example, ",7,9" splits into "", "7", "9", and removing
     * "7" saves ",9,". An id not in the list leaves the entries unchanged, but the string is still
     * rewritten with a trailing comma.
     */
    public void removeOrderId(String id){
        String temp = "";
        String arrorders[] = pref.getString(ORDERID, "").split(",");
        Log.d("remove order id", "-------------------------");
        List<String> list = new ArrayList<String>(Arrays.asList(arrorders));
        list.remove(id);
        for (int k=0; k<list.size();k++){
            temp += list.get(k);
                temp += ",";
        }
        editor.putString(ORDERID, temp);
        editor.commit();
    }

    /**
     * Writes the login flag, session id, user id and phone in one commit. The result depends only
     * on editor being non-null, not on whether the commit succeeded.
     */
    public boolean createLoginSession(String sessionId, String userId, String phone){
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(SESSION_ID, sessionId);
        editor.putString(USER_ID, userId);
        editor.putString(PHONE, phone);
        editor.commit();
        return (editor == null)?false:true;
    }

    /**
     * Replaces the session id without touching the login flag.
     */
    public void changeSessionId(String sessionId){
        editor.putString(SESSION_ID, sessionId);
        editor.commit();
    }

    public void setGcmId(String gcmId){
        editor.putString(GCM_ID, gcmId);
        editor.commit();
    }

    public void setUserName(String userName){
        editor.putString(USER_NAME, userName);
        editor.commit();
    }

    public String getUserName(){
        return pref.getString(USER_NAME, null);
    }

    public String getGcmId(){
        return pref.getString(GCM_ID, null);
    }

    public void setDeviceId(String deviceId){
        editor.putString(DEVICE_ID, deviceId);
        editor.commit();
    }

    public String getDeviceId(){
        return pref.getString(DEVICE_ID, null);
    }

    public void setUserId(String userId){
        editor.putString(USER_ID, userId);
        editor.commit();
    }

    public String getUserId(){
        return pref.getString(USER_ID, null);
    }

    /**
     * Returns null when no session has been stored.
     */
    public String getSessionId(){
        return pref.getString(SESSION_ID, null);
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void userLogedIn(){
        editor.putBoolean(IS_LOGIN, true);
        editor.commit();
    }

    public boolean isOnline(){
        return pref.getBoolean(IS_ONLINE, false);
    }

    public void goOnline() {
        editor.putBoolean(IS_ONLINE, true);
        editor.commit();
    }

    public void goOffline(){
        editor.putBoolean(IS_ONLINE, false);
        editor.commit();
    }

    /**
     * clear() removes every key in the file, including language, FCM id and location, not just the
     * session fields; only then does control move to LoginScreen.
     */
    public void logoutUser(){
        editor.clear();
        editor.commit();
        goLoginScreen();
    }

    private void goLoginScreen(){
        Intent intent = new Intent(_context, LoginScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed when _context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }

    public void setLat(String lat){
        editor.putString(LAT, lat);
        editor.commit();
    }

    /**
     * With no stored latitude, returns a fixed default string instead of null; getLng does the
     * same with its own default.
     */
    public String getLat(){
        return pref.getString(LAT, "28.5707");
    }

    public void setLng(String lng){
        editor.putString(LNG, lng);
        editor.commit();
    }

    public String getLng(){
        return pref.getString(LNG, "77.3261");
    }

    public void setMonitoringEnabled(boolean flag)
    {
        editor.putBoolean(monitoringEnable,flag);
        editor.commit();
    }
    public boolean isMonitoringEnabled()
    {
        return pref.getBoolean(monitoringEnable,false);
    }

    /**
     * Parses the JSON saved by setRosterArrayList back into a list. With nothing stored the input
     * is the empty string, for which Gson returns null, so callers get null rather than an empty
     * list.
     */
    public ArrayList<RosterModel> getRosterArrayList(){
        String json = pref.getString(Constants.ROSTER_TIME_ARRAY, "");
        ArrayList<RosterModel> result = new Gson().fromJson(json, new TypeToken<List<RosterModel>>(){}.getType());
        return result;
    }
    /**
     * Serializes the whole list with Gson, replacing any previously stored roster.
     */
    public void setRosterArrayList(ArrayList<RosterModel> rosterArrayList){
        String json = new Gson().toJson(rosterArrayList);
        editor.putString(Constants.ROSTER_TIME_ARRAY, json);
        editor.commit();
    }

    public void setTimeDiff(long time){
        editor.putLong(Constants.TimeDiffernce, time);
        editor.commit();
    }

    /**
     * Defaults to 0 when no difference has been stored.
     */
    public  long  getTimeDiff(){
        return pref.getLong(Constants.TimeDiffernce,0);
    }

    /**
     * Write-only here: this class has no getter for the IS_UPDATING key.
     */
    public void setIsLocationUpdating(boolean flag){
        editor.putBoolean(Constants.IS_UPDATING,flag);
        editor.commit();
    }

    public void setSelectedLAnguage(String language){
        editor.putString(Constants.LANGUAGE_SELECTED,language);
        editor.commit();
    }
    public void setLanguageContent(String content){
        editor.putString(Constants.LANGUAGE_CONTENT,content);
        editor.commit();
    }

    public String getSelectedLanguage(){
        return pref.getString(Constants.LANGUAGE_SELECTED,Constants.ENGLISH);
    }

    public String getLanguageContent(){
        // The default is the language name plus ".txt", giving "english.txt".
        return pref.getString(Constants.LANGUAGE_CONTENT,Constants.ENGLISH+".txt");
    }
    public void setFcmId(String FcmId) {
        editor.putString(FCM_ID,FcmId);
        editor.commit();
    }

    /**
     * Uses the literal "userPhone", the same key as PHONE, so createLoginSession and this setter
     * overwrite each other.
     */
    public void setPhone(String phone) {
        editor.putString("userPhone", phone);
        editor.commit();
    }

    public String getPhone() {
        return pref.getString("userPhone", "");
    }

    public String getFcmId() {
        return pref.getString(FCM_ID,"");
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(IS_LOGIN, isLoggedIn);
        editor.commit();
    }
}
