/*
 * Builds HttpURLConnections with timeouts and basic auth, and runs GET commands on them, returning
 * the body as UTF-8 text or only waiting for the status line. The connection is always
 * disconnected when done. CameraImageView uses open directly for its long-lived stream.
 */
package talbevan.com.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP GET commands to a camera. A user given is sent with its password as basic auth.
 */
public class NetworkUtils {

    public static String get_string_from_conection(String url, String user, String pass) throws IOException {
        // A 10 s timeout, and the reply is read.
        return send_getCommandHttpURL(url, user, pass, 10000, true);
    }

    /**
     * Sends the command with the timeout in ms; the reply's body is returned only when read_reply.
     */
    public static String send_getCommandHttpURL(String url, String user, String pass, int timeout, boolean read_reply) throws IOException {
        // open only prepares the connection; read sends the request.
        return read(open(url, user, pass, timeout), read_reply);
    }

    public static String send_getCommandHttpsURL(String url, String user, String pass, int timeout, boolean read_reply) throws IOException {
        return read((HttpsURLConnection) open(url, user, pass, timeout), read_reply);
    }

    /**
     * Opens an HTTP connection to the URL with basic auth when a user is given.
     */
    public static HttpURLConnection open(String url, String user, String pass, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are set, so neither connecting nor a stalled reply can block longer than
        // timeout ms at a time.
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        if (user != null && user.length() > 0) {
            // A null password is sent as empty, giving "user:".
            String credentials = user + ":" + (pass == null ? "" : pass);
            // NO_WRAP keeps line breaks out of the header value.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        }
        return connection;
    }

    private static String read(HttpURLConnection connection, boolean read_reply) throws IOException {
        try {
            if (!read_reply) {
                // Sends the request and waits for the status; an error status is not turned into
                // an exception here.
                connection.getResponseCode();
                return null;
            }
            // getInputStream throws an IOException for an error status, so callers that read the
            // reply see one.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                body.write(buf, 0, len);
            }
            return body.toString("UTF-8");
        } finally {
            // Always closes the connection, even after an exception.
            connection.disconnect();
        }
    }
}
