/*
 * Shows nothing itself: on creation it starts Setting and finishes at once.
 */
package talbevan.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher, also opened by the motion alert: it leads to the Setting page.
 */
public class Hint_at_Start extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Setting.class));
        // Finishing here takes this page off the back stack, so Back from Setting does not land on
        // an empty screen.
        finish();
    }
}
