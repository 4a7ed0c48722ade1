/*
 * Reads settings and a login row kept in a SQLite database named savedPreferences, so they can be
 * carried over into the default SharedPreferences. The helper creates two tables: a boolean table
 * whose rows are looked up by fixed integer ids, and a login table that holds one row at id 4. Any
 * version change drops and recreates both tables, which discards their rows.
 * migrateNotificationSettings copies the two notification flags into SharedPreferences and then
 * empties the boolean table. The getters return null when a row is missing, when its key text or
 * value text does not match, or when any exception is thrown.
 */
package au.com.weltetro.android.android.saved_preferences;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

/**
 * The database is opened lazily by the first getReadableDatabase or getWritableDatabase call,
 * which is also when onCreate or onUpgrade runs.
 */
public class OldSavedPreferences extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "savedPreferences";

    private static final int DATABASE_VERSION = 3;

    private static final String BOOLEAN_TABLE_NAME = "booleantable";

    private static final String BOOLEAN_TABLE_KEY_ID = "id";
    /**
     * Row ids in the boolean table; each getter selects by one of these ids and then also checks
     * the row's key text.
     */
    private static final int PUSH_NOTIFICATIONS_KEY_ID = 0;
    private static final int SHAKE_TO_SEND_FEEDBACK_KEY_ID = 1;
    private static final int PUSH_NOTIFICATIONS_VIBRATE_KEY_ID = 2;
    private static final int ABANDONED_CART_KEY_ID = 3;


    private static final String BOOLEAN_TABLE_KEY_FIELD = "key";
    private static final String BOOLEAN_TABLE_KEY_VALUE = "value";

    /* Login Details */
    private static final String LOGIN_DETAILS_TABLE_NAME = "logindetails";
    private static final String LOGIN_DETAILS_KEY_ID = "id";
    private static final String LOGIN_DETAILS_CUST_ID = "customer_id";
    private static final String LOGIN_DETAILS_USERNAME = "username";
    private static final String LOGIN_DETAILS_PASSWORD = "password";
    private static final String LOGIN_DETAILS_CUST_DISP_NAME = "customer_dp_name";
    private static final String LOGIN_DETAILS_CUST_EMAIL_HASH = "customer_email_hash";
    /**
     * Primary key of the single login row; writing again with this id overwrites that row.
     */
    private static final int LOGIN_DETAILS_KEY_ID_VALUE = 4;


    /* Onboarding Screen */

    private static final int ONBOARDING_KEY_ID_VALUE = 5;

    /* Video Banner  */

    private static final int VIDEO_BANNER_KEY_ID_VALUE = 6;


    public OldSavedPreferences(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        // The id is INTEGER PRIMARY KEY, so replace with the same id swaps the row instead of
        // adding a second one.
        String CREATE_LOGIN_TABLE = "CREATE TABLE " + LOGIN_DETAILS_TABLE_NAME + "("
                + LOGIN_DETAILS_KEY_ID + " INTEGER PRIMARY KEY,"
                + LOGIN_DETAILS_USERNAME + " TEXT,"
                + LOGIN_DETAILS_PASSWORD + " TEXT,"
                + LOGIN_DETAILS_CUST_ID + " TEXT,"
                + LOGIN_DETAILS_CUST_DISP_NAME + " TEXT,"
                + LOGIN_DETAILS_CUST_EMAIL_HASH + " TEXT)";
        // The value column holds the text "true" or "false", which the getters parse
        // case-sensitively.
        String CREATE_BOOLEAN_TABLE = "CREATE TABLE " + BOOLEAN_TABLE_NAME + "("
                + BOOLEAN_TABLE_KEY_ID + " INTEGER PRIMARY KEY,"
                + BOOLEAN_TABLE_KEY_FIELD + " TEXT,"
                + BOOLEAN_TABLE_KEY_VALUE + " TEXT)";

        db.execSQL(CREATE_LOGIN_TABLE);
        db.execSQL(CREATE_BOOLEAN_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped whatever oldVersion is, so any upgrade to version 3 starts from
        // empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + LOGIN_DETAILS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + BOOLEAN_TABLE_NAME);
        onCreate(db);
    }

    public void migrateNotificationSettings(Context context) {
        SQLiteDatabase db = getWritableDatabase();
        String[] COLUMNS = {BOOLEAN_TABLE_KEY_FIELD, BOOLEAN_TABLE_KEY_VALUE};
        // Reads every row only to learn whether there is anything to migrate.
        Cursor cursor = db.query(BOOLEAN_TABLE_NAME, COLUMNS, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // Closed before the getters run, because each getter opens and closes its own cursor.
            cursor.close();
            SharedPreferences defaultPreferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = defaultPreferenceManager.edit();
            // Each getter runs twice, once for the check and once for the value, and each run is a
            // separate query; a null result leaves the existing preference untouched.
            if (this.getPushNotificationsState() != null) {
                editor.putBoolean("notifications_enable", this.getPushNotificationsState());
            }
            if (this.getPushNotificationVibrationSoundState() != null) {
                editor.putBoolean("notifications_vibrate", this.getPushNotificationVibrationSoundState());
            }
            // apply writes the preferences in the background and does not report failure.
            editor.apply();
            // Deletes every row, including the abandoned-cart one, so a later call sees a count of
            // 0 and does nothing.
            db.delete(BOOLEAN_TABLE_NAME, null, null);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    // get push notifications state
    public Boolean getPushNotificationsState() {
        Boolean value = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String[] COLUMNS = {BOOLEAN_TABLE_KEY_FIELD, BOOLEAN_TABLE_KEY_VALUE};
            // Selects the row with id 0 through a bound argument.
            cursor = db.query(BOOLEAN_TABLE_NAME, COLUMNS, BOOLEAN_TABLE_KEY_ID + "=?",
                    new String[]{String.valueOf(PUSH_NOTIFICATIONS_KEY_ID)}, null, null, null, null);
            if (cursor != null)
                cursor.moveToFirst();
            // A missing row gives null, not false.
            if (cursor != null && cursor.getCount() == 0)
                return null;
            // The key must be exactly "push_notifications"; for example, a value of "TRUE" matches
            // neither branch and null is returned.
            if (cursor != null && (cursor.getString(0).compareTo("push_notifications") == 0))
                if (cursor.getString(1).compareTo("true") == 0)
                    value = true;
                else if (cursor.getString(1).compareTo("false") == 0)
                    value = false;
            return value;
        } catch (Exception ex) {
            // A null key or value makes compareTo throw, which ends here as null.
            return null;
        } finally {
            // Runs on the early returns as well, so the cursor is always closed.
            if (cursor != null)
                cursor.close();
        }
    }

    // get push notifications vibration/sound
    public Boolean getPushNotificationVibrationSoundState() {
        Boolean value = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String[] COLUMNS = {BOOLEAN_TABLE_KEY_FIELD, BOOLEAN_TABLE_KEY_VALUE};
            // Works the same way as getPushNotificationsState, but for id 2 and the key
            // "push_notifications_vibrate".
            cursor = db.query(BOOLEAN_TABLE_NAME, COLUMNS, BOOLEAN_TABLE_KEY_ID + "=?",
                    new String[]{String.valueOf(PUSH_NOTIFICATIONS_VIBRATE_KEY_ID)}, null, null, null, null);
            if (cursor != null)
                cursor.moveToFirst();
            if (cursor != null && cursor.getCount() == 0)
                return null;
            if (cursor != null && (cursor.getString(0).compareTo("push_notifications_vibrate") == 0))
                if (cursor.getString(1).compareTo("true") == 0)
                    value = true;
                else if (cursor.getString(1).compareTo("false") == 0)
                    value = false;
            return value;
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Works the same way as the other getters, but for id 3 and the key "abandoned_cart".
     */
    public Boolean getAbandonedCartState() {
        Boolean value = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String[] COLUMNS = {BOOLEAN_TABLE_KEY_FIELD, BOOLEAN_TABLE_KEY_VALUE};
            cursor = db.query(BOOLEAN_TABLE_NAME, COLUMNS, BOOLEAN_TABLE_KEY_ID + "=?",
                    new String[]{String.valueOf(ABANDONED_CART_KEY_ID)}, null, null, null, null);
            if (cursor != null)
                cursor.moveToFirst();
            if (cursor != null && cursor.getCount() == 0)
                return null;
            if (cursor != null && (cursor.getString(0).compareTo("abandoned_cart") == 0))
                if (cursor.getString(1).compareTo("true") == 0)
                    value = true;
                else if (cursor.getString(1).compareTo("false") == 0)
                    value = false;
            return value;
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public String[] getCustomerSessionInfo() {
        String[] value = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // The order of this array, not the table's column order, sets the order of the
            // returned array: username, password, customer id, display name, email hash.
            String[] COLUMNS = {LOGIN_DETAILS_USERNAME, LOGIN_DETAILS_PASSWORD, LOGIN_DETAILS_CUST_ID, LOGIN_DETAILS_CUST_DISP_NAME, LOGIN_DETAILS_CUST_EMAIL_HASH};
            cursor = db.query(LOGIN_DETAILS_TABLE_NAME, COLUMNS, LOGIN_DETAILS_KEY_ID + "=?",
                    new String[]{String.valueOf(LOGIN_DETAILS_KEY_ID_VALUE)}, null, null, null, null);
            if (cursor != null)
                cursor.moveToFirst();
            // Returns null when there is no login row or when reading it throws.
            if (cursor != null && cursor.getCount() > 0) {
                value = new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)};
                cursor.close();
            }
            return value;
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * The password is not stored: only a login row of the old app holds one, read once to migrate
     * it.
     */
    public void setCustomerSessionInfo(String username, String password, String custID, String customerDisplayName, String customerEmailHash) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Writing the fixed id makes replace delete any existing login row before inserting,
            // so at most one login row remains.
            values.put(LOGIN_DETAILS_KEY_ID, LOGIN_DETAILS_KEY_ID_VALUE);
            values.put(LOGIN_DETAILS_USERNAME, username);
            values.putNull(LOGIN_DETAILS_PASSWORD);
            values.put(LOGIN_DETAILS_CUST_ID, custID);
            values.put(LOGIN_DETAILS_CUST_DISP_NAME, customerDisplayName);
            values.put(LOGIN_DETAILS_CUST_EMAIL_HASH, customerEmailHash);
            db.replace(LOGIN_DETAILS_TABLE_NAME, null, values);

            // Closes the shared connection; a later getter reopens it through the helper. Errors
            // from this method are swallowed.
            db.close();
        } catch (Exception ex) {

        }
    }

    public void deleteCustomerSessionInfo() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Deletes every row in the login table, not only the row at id 4.
            db.delete(LOGIN_DETAILS_TABLE_NAME, null, null);
        } catch (Exception ignored) {
        }
    }

}
