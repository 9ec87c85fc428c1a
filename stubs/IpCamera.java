/*
 * Loopback HTTP server: the command handler URL-decodes the query and changes the public volatile
 * fields that tests read, while each stream request holds a worker of a cached thread pool for as
 * long as it sends frames. stop() clears running before closing the server, so stream loops end at
 * their next frame. Port 0 gives a free port, read back through port().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for an IP camera, a device that can't be had here: an HTTP server on loopback.
 * Any path streams MJPEG frames made here, a still picture or one that changes every ten frames,
 * and can end after a number of frames; /cgi-bin/CGIProxy.fcgi answers the getSubVideoStreamType,
 * setSubStreamFormat and setSnapConfig commands from the state they set. Streams want HTTP basic
 * auth and commands usr/pwd, with the camera's credentials.
 * Run alone: java stubs/IpCamera.java PORT [USER PASS [FRAMES [still]]] (FRAMES 0: endless).
 */
public class IpCamera {

    private static final String BOUNDARY = "frame";

    private final HttpServer server;
    private final String user;
    private final String pass;
    private final int frames;
    private final boolean moving;
    private volatile boolean running = true;
    public volatile int subStreamFormat = 0;
    public volatile int snapPicQuality = 0;

    public IpCamera(int port, String user, String pass, int frames, boolean moving) throws IOException {
        this.user = user;
        this.pass = pass;
        this.frames = frames;
        this.moving = moving;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/cgi-bin/CGIProxy.fcgi", this::command);
        server.createContext("/", this::stream);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        running = false;
        server.stop(0);
    }

    private void command(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String reply;
        if (!user.equals(query.get("usr")) || !pass.equals(query.get("pwd"))) {
            reply = "<result>-2</result>";
        } else if ("getSubVideoStreamType".equals(query.get("cmd"))) {
            reply = "<result>0</result><streamType>" + subStreamFormat + "</streamType>";
        } else if ("setSubStreamFormat".equals(query.get("cmd")) && query.containsKey("format")) {
            subStreamFormat = Integer.parseInt(query.get("format"));
            reply = "<result>0</result>";
        } else if ("setSnapConfig".equals(query.get("cmd")) && query.containsKey("snapPicQuality")) {
            snapPicQuality = Integer.parseInt(query.get("snapPicQuality"));
            reply = "<result>0</result>";
        } else {
            reply = "<result>-1</result>";
        }
        byte[] body = ("<CGI_Result>" + reply + "</CGI_Result>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private void stream(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=" + BOUNDARY);
        exchange.sendResponseHeaders(200, 0);
        byte[][] pictures = {picture(Color.DARK_GRAY), picture(Color.WHITE)};
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; running && (frames == 0 || i < frames); i++) {
                byte[] jpeg = pictures[moving ? (i / 10) % 2 : 0];
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(40);
            }
        } catch (IOException | InterruptedException e) {
            // the viewer went away
        }
    }

    private static byte[] picture(Color color) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.RED);
        g.fillOval(60, 40, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        IpCamera camera = new IpCamera(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "admin",
                args.length > 2 ? args[2] : "", args.length > 3 ? Integer.parseInt(args[3]) : 0,
                !(args.length > 4 && args[4].equals("still")));
        System.out.println("IP camera stand-in on http://localhost:" + camera.port() + "/videostream.cgi");
    }
}
