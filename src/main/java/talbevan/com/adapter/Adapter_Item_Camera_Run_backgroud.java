/*
 * Binds each Item_Camera to a row that shows its name and a check box. A tick updates the item in
 * memory and writes run_background to the camera list through Utils.dbHelperCameraList. The enable
 * flag, set at construction or by setEnable, decides whether the boxes can be used, and it is
 * applied each time a row is bound.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import talbevan.com.Object.Item_Camera;
import talbevan.com.util.Utils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

/**
 * Rows of cameras with a box that marks the camera to run in the background; a tick is saved at
 * once. The boxes take ticks only while enabled.
 */
public class Adapter_Item_Camera_Run_backgroud extends ArrayAdapter<Item_Camera> {

    private final int resource;
    /**
     * Read in getView, so a change shows only in rows bound after it.
     */
    private boolean enable;

    public Adapter_Item_Camera_Run_backgroud(Context context, int resource, ArrayList<Item_Camera> cameras, boolean enable) {
        super(context, resource, cameras);
        this.resource = resource;
        this.enable = enable;
    }

    /**
     * Rows already on screen keep their old state until the list binds them again, for example
     * after notifyDataSetChanged.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous camera's box state and listener; both are reset
        // below.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final Item_Camera camera = getItem(position);
        ((TextView) row.findViewById(R.id.name_camera)).setText(camera.name);
        CheckBox check = row.findViewById(R.id.check_run_background);
        // Without this, setChecked on a recycled row would fire the old listener and save this
        // camera's state under the id of the camera that last used the row.
        check.setOnCheckedChangeListener(null);
        check.setChecked(camera.run_background);
        check.setEnabled(enable);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                camera.run_background = checked;
                // Runs on the main thread, one database update per tick.
                Utils.dbHelperCameraList.set_run_background(camera.id, checked);
            }
        });
        return row;
    }
}
