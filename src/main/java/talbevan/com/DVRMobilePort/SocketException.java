/*
 * A checked exception that carries only a message; CameraFactory throws it for a stream address
 * whose scheme it has no viewer for.
 */
package talbevan.com.DVRMobilePort;

/**
 * A camera that cannot be reached by any of the app's ways of connecting. Not an IOException.
 */
public class SocketException extends Exception {

    public SocketException(String message) {
        super(message);
    }
}
