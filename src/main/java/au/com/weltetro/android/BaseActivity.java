package au.com.weltetro.android;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's screens. It adds no behaviour of its own: the screens rely on
 * AppCompatActivity's support action bar and fragment manager.
 */
public abstract class BaseActivity extends AppCompatActivity {

}
