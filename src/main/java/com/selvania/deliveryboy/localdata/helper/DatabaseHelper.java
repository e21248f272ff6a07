/*
 * Owns the local SQLite database "monitor", which stores status snapshots in a status table and
 * also creates a location table. createStatus writes one StatusTable as a row after cleaning up
 * its comma-separated order ids. getAllStatus and getTop10Status read rows back into StatusTable
 * objects, and deleteStatus removes rows by s_id, so a caller can read a batch and later delete
 * exactly those rows. Schema changes depend on the version number, and any upgrade drops both
 * tables and rebuilds them empty.
 */
package com.selvania.deliveryboy.localdata.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.repackaged.com.google.common.base.Joiner;
import com.google.api.client.repackaged.com.google.common.base.Splitter;
import com.google.gson.Gson;
import com.selvania.deliveryboy.localdata.entities.StatusTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG = "DatabaseHelper";

    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "monitor";

    // Table Names
    private static final String TABLE_STATUS = "status";

    /**
     * Created in onCreate and dropped in onUpgrade together with the status table.
     */
    private static final String TABLE_LOCATION = "location";


    // Common column names
    private static final String KEY_ID = "s_id";
    private static final String KEY_RIDER_ID = "rider_id";
    private static final String KEY_UPDATED = "updated";
    private static final String KEY_STATUS = "status";
    private static final String KEY_WIFI = "wifi";
    private static final String KEY_TIME_STAMP = "timestamp";
    private static final String KEY_GPS_STATUS = "gps_status";
    private static final String KEY_NETWORK_CALL = "network_call";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_MOBILE_DATA = "mobile_data";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    /**
     * Column names differ from the StatusTable fields: for example, network_status is stored in
     * column status and created_at in column timestamp.
     */
    private static final String KEY_ORDER_IDS = "orderIds";
    // Table Create Statements
    // status table create statement
    private static final String CREATE_TABLE_STATUS = "CREATE TABLE "
            + TABLE_STATUS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_STATUS + " TEXT,"
            + KEY_TIME_STAMP + " TEXT,"
            + KEY_GPS_STATUS + " TEXT,"
            + KEY_NETWORK_CALL + " TEXT,"
            + KEY_MOBILE_DATA+ " TEXT,"
            + KEY_LAT+ " TEXT,"
            + KEY_LNG+ " TEXT,"
            + KEY_ORDER_IDS+ " TEXT,"
            + KEY_DEVICE_ID + " TEXT"
            + ")";

    // location table create statement
    private static final String CREATE_TABLE_LOCATION = "CREATE TABLE "
            + TABLE_LOCATION + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_LAT + " TEXT,"
            + KEY_LNG + " TEXT,"
            + KEY_TIME_STAMP + " TEXT,"
            + KEY_UPDATED + " TEXT"
            + ")";


    /**
     * The database opens lazily, so onCreate or onUpgrade runs only when getWritableDatabase or
     * getReadableDatabase is first called.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("Database Helper", "on Create called");
        // creating required tables
        db.execSQL(CREATE_TABLE_STATUS);
        db.execSQL(CREATE_TABLE_LOCATION);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        Log.d("Database Helper", "On Upgrade called");
        // Dropping both tables before onCreate throws away every stored row on a version change;
        // without the drops, CREATE TABLE would fail because the tables already exist.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATUS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);

        // create new tables
        onCreate(db);
    }

    // ------------------------ status table methods ----------------//

    /*
     * Create Status
     * */

    public long createStatus(StatusTable status) {
        Log.d("insert", "" + new Gson().toJson(status));
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // s_id is not written, so SQLite AUTOINCREMENT assigns it; the returned id is that new row
        // id, or -1 if the insert failed.
        values.put(KEY_STATUS, status.getStatus());
        values.put(KEY_TIME_STAMP, status.getTimestamp());
        values.put(KEY_GPS_STATUS, status.getGps_status());
        values.put(KEY_MOBILE_DATA, status.getMobile_data());
        values.put(KEY_NETWORK_CALL, status.getNetwork_call());
        // Appending an empty string stores a null device id as the text "null" rather than as SQL
        // NULL.
        values.put(KEY_DEVICE_ID, status.getDevice_id() + "");
        values.put(KEY_LAT, status.getLat());
        values.put(KEY_LNG, status.getLng());
        // Order ids are cleaned before storage, so " 12,,34 , " becomes "12,34"; Guava's Splitter
        // rejects null, so order ids must be non-null here.
        values.put(KEY_ORDER_IDS, new CommaCleaner().cleanUpCommas(status.getOrderIds()));

        long id = db.insert(TABLE_STATUS, null, values);
        Log.d("Vale add", id + " row changed");
        Log.d("Status Table455", new CommaCleaner().cleanUpCommas(status.getOrderIds()) + "");
        Log.e("Inst\t","S-id: "+id + "\t created At "+status.getTimestamp());
        return id;
    }

    /*
     * get the 10 oldest Statuses
     * */

    public List<StatusTable> getAllStatus() {
        List<StatusTable> statuses = new ArrayList<StatusTable>();
        // timestamp is a TEXT column, so ASC compares strings and matches time order only when
        // timestamps are written in a sortable fixed-width form; at most 10 rows come back.
        String selectQuery = "SELECT * FROM " + TABLE_STATUS +" ORDER BY timestamp ASC LIMIT 10";
        Log.d("Select query", selectQuery );

        SQLiteDatabase db = this.getReadableDatabase();
        // On an empty table moveToFirst returns false and the method returns an empty list.
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                StatusTable status = new StatusTable();
                // s_id is read as a string, so the caller can pass these ids straight to
                // deleteStatus.
                status.setS_id(c.getString(c.getColumnIndex(KEY_ID)));
                status.setStatus(c.getString(c.getColumnIndex(KEY_STATUS)));
                status.setTimestamp(c.getString(c.getColumnIndex(KEY_TIME_STAMP)));
                status.setGps_status(c.getString(c.getColumnIndex(KEY_GPS_STATUS)));
                status.setMobile_data(c.getString(c.getColumnIndex(KEY_MOBILE_DATA)));
                status.setNetwork_call(c.getString(c.getColumnIndex(KEY_NETWORK_CALL)));
                status.setDevice_id(c.getString(c.getColumnIndex(KEY_DEVICE_ID)));
                status.setLat(c.getString(c.getColumnIndex(KEY_LAT)));
                status.setLng(c.getString(c.getColumnIndex(KEY_LNG)));
                status.setOrderIds(c.getString(c.getColumnIndex(KEY_ORDER_IDS)));
                statuses.add(status);
                Log.e("S_id", status.getS_id()+"");
                Log.d("Status Table", KEY_ORDER_IDS);

            } while (c.moveToNext());
        }
        c.close();
        Log.d("Status Table", "" + new Gson().toJson(statuses));
        return statuses;

    }

    /*
     * delete Statuses by ids
     * */

    public void deleteStatus(String[] ids) {
        SQLiteDatabase db = this.getWritableDatabase();
        //Delete Rows where ID IN (ID_Array)
        String[] placeholders = new String[ids.length];
        // One "?" per id keeps the values as bound arguments; for ids {"3","7"} the clause becomes
        // s_id IN (?,?).
        Arrays.fill(placeholders, "?");
        db.delete(TABLE_STATUS, KEY_ID + " IN (" + TextUtils.join(",", placeholders) + ")", ids);
    }

    /**
     * Returns up to limit rows in no declared order and fills only id, status, timestamp, GPS,
     * mobile data, network call and device id, leaving lat, lng and order ids null.
     */
    public List<StatusTable> getTop10Status(int limit) {
        List<StatusTable> statuses = new ArrayList<StatusTable>();
        // limit is an int placed straight into the SQL, and SQLite treats a negative LIMIT as
        // having no upper bound.
        String selectQuery = "SELECT * FROM " + TABLE_STATUS +" LIMIT " +limit;
        Log.d("Select query", selectQuery );

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                StatusTable status = new StatusTable();
                status.setS_id(c.getString(c.getColumnIndex(KEY_ID)));
                status.setStatus(c.getString(c.getColumnIndex(KEY_STATUS)));
                status.setTimestamp(c.getString(c.getColumnIndex(KEY_TIME_STAMP)));
                status.setGps_status(c.getString(c.getColumnIndex(KEY_GPS_STATUS)));
                status.setMobile_data(c.getString(c.getColumnIndex(KEY_MOBILE_DATA)));
                status.setNetwork_call(c.getString(c.getColumnIndex(KEY_NETWORK_CALL)));
                status.setDevice_id(c.getString(c.getColumnIndex(KEY_DEVICE_ID)));
                statuses.add(status);
            } while (c.moveToNext());
        }
        c.close();
        Log.d("Number of Rows", statuses.size() + "");
        return statuses;

    }


    /**
     * Holds one reusable Guava splitter and joiner; createStatus creates a new instance for each
     * call.
     */
    public static class CommaCleaner{
        /**
         * Splits on commas, trims each piece and drops empty ones, so the blanks left by repeated
         * or edge commas vanish.
         */
        Splitter splitter = Splitter.on(',').omitEmptyStrings().trimResults();
        Joiner joiner = Joiner.on(',').skipNulls();

        //removes leading, trailing and repeated commas and trims each entry
        public String cleanUpCommas(String  input){
            // For example, ",a, ,b,," splits to [a, b] and joins to "a,b", and an input made only
            // of commas gives the empty string.
            return joiner.join(splitter.split(input));
        }
    }
}
