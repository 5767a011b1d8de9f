package yo.host.ui.alarm;

import android.app.Activity;

/**
 * The alarm clock list, opened from the landscape; the list itself is not part of this code, the
 * screen shows its title.
 */
public class AlarmListActivity extends Activity {
}
