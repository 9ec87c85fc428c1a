/*
 * A plain holder that get_list_camera_for_manage fills; the adapter flips run_background when its
 * box is ticked and saves the change at once.
 */
package talbevan.com.Object;

/**
 * A row of the camera list as the background-mode page shows it.
 */
public class Item_Camera {

    public int id;
    public String name;
    public boolean run_background;

    public Item_Camera(int id, String name, boolean run_background) {
        this.id = id;
        this.name = name;
        this.run_background = run_background;
    }
}
