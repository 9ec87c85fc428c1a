package talbevan.com.Object;

/**
 * A camera in the short list of a page; MyService only declares a list of them.
 */
public class Camera_for_list {
}
