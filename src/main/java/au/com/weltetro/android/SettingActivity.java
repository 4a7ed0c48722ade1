package au.com.weltetro.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Notification settings, kept in the default SharedPreferences under the keys that
 * OldSavedPreferences migrates the old app's settings to. Both are on until the user turns them
 * off; vibrate can be changed only while notifications are on.
 */
public class SettingActivity extends BaseActivity {

    public static final String NOTIFICATIONS_ENABLE = "notifications_enable";
    public static final String NOTIFICATIONS_VIBRATE = "notifications_vibrate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.settings_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SwitchCompat notificationsSwitch = findViewById(R.id.settings_notifications_switch);
        final SwitchCompat vibrateSwitch = findViewById(R.id.settings_vibrate_switch);

        notificationsSwitch.setChecked(preferences.getBoolean(NOTIFICATIONS_ENABLE, true));
        vibrateSwitch.setChecked(preferences.getBoolean(NOTIFICATIONS_VIBRATE, true));
        vibrateSwitch.setEnabled(notificationsSwitch.isChecked());

        notificationsSwitch.setOnCheckedChangeListener((button, checked) -> {
            preferences.edit().putBoolean(NOTIFICATIONS_ENABLE, checked).apply();
            vibrateSwitch.setEnabled(checked);
        });
        vibrateSwitch.setOnCheckedChangeListener((button, checked) ->
                preferences.edit().putBoolean(NOTIFICATIONS_VIBRATE, checked).apply());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
