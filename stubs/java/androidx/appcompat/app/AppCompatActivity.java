/*
 * Stand-in for AppCompat's AppCompatActivity, whose library resources this build does not link:
 * a plain Activity whose support action bar is the window's own action bar (a theme with an
 * action bar, e.g. Theme.AppCompat from res/values/appcompat.xml, gives one).
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null && getActionBar() != null) {
            supportActionBar = new ActionBar(getActionBar());
        }
        return supportActionBar;
    }
}
