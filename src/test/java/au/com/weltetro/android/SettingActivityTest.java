/*
 * Checks under Robolectric, with the backend rule's server running, that the settings screen keeps
 * its switch states when it is rebuilt, and that starting MainActivity moves notification settings
 * from the old app's SQLite table into default shared preferences. The migration test seeds rows
 * through OldSavedPreferences, launches MainActivity only to trigger the migration, and then reads
 * the result from both the preference store and a fresh settings screen.
 */
package au.com.weltetro.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.SwitchCompat;
import androidx.test.core.app.ApplicationProvider;

import au.com.weltetro.android.android.saved_preferences.OldSavedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule public StubBackendRule backend = new StubBackendRule();

    @Test
    public void settingsSurviveARestartOfTheScreen() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SwitchCompat notifications = controller.get().findViewById(R.id.settings_notifications_switch);
        assertTrue(notifications.isChecked());
        // The click toggles the switch from its default of on, as a user tap would.
        notifications.performClick();

        // recreate() destroys and rebuilds the activity, so the checks below read a new view
        // hierarchy; a state held only in the old views would fail them.
        controller.recreate();
        assertFalse(((SwitchCompat) controller.get().findViewById(R.id.settings_notifications_switch)).isChecked());
        SwitchCompat vibrate = controller.get().findViewById(R.id.settings_vibrate_switch);
        assertTrue(vibrate.isChecked());
        // With notifications off, vibrate keeps its checked value but is disabled.
        assertFalse(vibrate.isEnabled());
    }

    @Test
    public void theOldAppsNotificationSettingsMigrateAtStart() {
        Context context = ApplicationProvider.getApplicationContext();
        SQLiteDatabase db = new OldSavedPreferences(context).getWritableDatabase();
        // Rows are built by row() with id, key and value columns, and the boolean is stored as the
        // text "true" or "false".
        db.insert("booleantable", null, row(0, "push_notifications", "true"));
        db.insert("booleantable", null, row(2, "push_notifications_vibrate", "false"));

        // Launching alone is enough, because the migration is expected to run at start.
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SettingActivity.NOTIFICATIONS_ENABLE, false));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The vibrate row was stored as "false", so the migrated switch must be off.
        assertFalse(((SwitchCompat) settings.findViewById(R.id.settings_vibrate_switch)).isChecked());
        // Migrated once: the old rows are gone.
        assertNull(new OldSavedPreferences(context).getPushNotificationsState());
    }

    private static ContentValues row(int id, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("key", key);
        values.put("value", value);
        return values;
    }
}
