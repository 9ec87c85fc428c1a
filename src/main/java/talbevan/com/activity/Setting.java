/*
 * Wires one button and two check boxes to shared state. The button leaves for BackgroundMode. Each
 * box is loaded from a static field of Utils and writes that field back when the user changes it.
 * Running camera views read these fields on every frame, so no other step is needed to apply a
 * change.
 */
package talbevan.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import talbevan.com.util.Utils;

import libs.ipcam.cameraapp.R;

/**
 * Opens the background mode and sets what the background cameras do on motion.
 */
public class Setting extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        findViewById(R.id.btn_background_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Setting.this, BackgroundMode.class));
                // Setting is finished, so Back from the background mode page does not return to
                // this page.
                finish();
            }
        });

        CheckBox alert = findViewById(R.id.check_alert_when_motion_detect);
        // The box starts from the shared field, so reopening the page shows the current choice;
        // setChecked runs before the listener is set, so loading does not write the field back.
        alert.setChecked(Utils.alert_when_motion_detect);
        alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // CameraImageView.on_frame reads this field on every frame, so alerts start or
                // stop from the next frame of each running camera.
                Utils.alert_when_motion_detect = checked;
            }
        });

        CheckBox record = findViewById(R.id.check_record_when_motion_detect);
        record.setChecked(Utils.record_when_motion_detect);
        record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Only decides whether motion opens a new file; a recording that is already
                // running goes on when this is cleared.
                Utils.record_when_motion_detect = checked;
            }
        });
    }
}
