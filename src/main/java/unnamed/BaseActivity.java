package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's base activity; every screen extends it.
 */
public class BaseActivity extends AppCompatActivity {
}
