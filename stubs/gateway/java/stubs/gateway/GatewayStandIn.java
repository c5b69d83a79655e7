/*
 * Stand-in for the home-control gateway unit (a device that cannot be had here). It serves the
 * gateway's HTTP JSON API, its WebSocket notifications and its UDP discovery reply on this machine,
 * from an in-memory home loaded from stubs/gateway/home.json, and really changes that home: PUT sets
 * device state, POST creates or replaces, DELETE removes, and each change is announced over the
 * WebSocket as the changed URL. It also serves the firmware catalogue, the push-token server and an
 * MJPEG camera that the app otherwise reaches at outside addresses.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=stubs.gateway.GatewayStandIn -Dexec.args="80 stubs/gateway/home.json"
 */
package stubs.gateway;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one accepting thread that starts a daemon thread per connection, where each connection
 * carries exactly one HTTP request, except that a WebSocket upgrade stays open and a camera
 * request streams frames. Every request is routed under this object's lock against the in-memory
 * home. A reply marked as a change is written and flushed before its URL goes out as a text frame
 * to every open WebSocket, so a client sees its own reply before the notification.
 */
public class GatewayStandIn {

    /** UDP port the app's discovery broadcast goes to. */
    public static final int DISCOVERY_PORT = 61696;

    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final int port;
    private final JSONObject home;
    private final String host;
    /** Every request received, as "METHOD path body", for whoever drives the stand-in. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Push tokens registered through /notify/api/add_token. */
    public final List<String> pushTokens = Collections.synchronizedList(new ArrayList<String>());
    private final List<OutputStream> sockets = new CopyOnWriteArrayList<>();
    /** The time last set by a PUT {"time": ...} to /api/configuration, or null. */
    public volatile String time;
    private byte[] backup;
    private int counter;
    private int nextId = 1000;
    private int nextIrCode = 5000;
    private ServerSocket server;
    private DatagramSocket discovery;
    private Thread accepting;

    public GatewayStandIn(int port, File homeFile) throws IOException, JSONException {
        this.port = port;
        this.home = new JSONObject(new String(Files.readAllBytes(homeFile.toPath()), StandardCharsets.UTF_8));
        this.host = port == 80 ? "127.0.0.1" : "127.0.0.1:" + port;
        this.counter = home.getInt("configuration changes counter");
        this.backup = home.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File file = new File(args.length > 1 ? args[1] : "stubs/gateway/home.json");
        GatewayStandIn gateway = new GatewayStandIn(port, file);
        gateway.start(true);
        System.out.println("gateway stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Starts the HTTP/WebSocket server and, if asked, the discovery responder. */
    public synchronized void start(boolean withDiscovery) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        accepting = thread("gateway-http", () -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    thread("gateway-connection", () -> serve(socket));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        if (withDiscovery) {
            discovery = new DatagramSocket(null);
            discovery.setReuseAddress(true);
            discovery.bind(new InetSocketAddress(DISCOVERY_PORT));
            thread("gateway-discovery", this::answerDiscovery);
        }
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
            // the port is free only once the accepting thread has left accept()
            if (accepting != null) accepting.join(2000);
        } catch (IOException | InterruptedException ignored) {
        }
        if (discovery != null) discovery.close();
        for (OutputStream out : sockets) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
        sockets.clear();
    }

    /** The state object of one device, as the gateway holds it now. */
    public synchronized JSONObject state(String deviceId) throws JSONException {
        return section("devices").getJSONObject(deviceId).getJSONObject("state");
    }

    /** Changes a device state at the gateway, as a wall switch would, and announces it. */
    public void changeState(String deviceId, String name, Object value) throws JSONException {
        synchronized (this) {
            state(deviceId).put(name, value);
        }
        notifyChange("http://" + host + "/api/devices/" + deviceId);
    }

    /** Sets a "max count" of the limits the gateway serves, e.g. ("heatcoolarea", "heating devices", 0). */
    public synchronized void setMaxCount(String group, String item, int maxCount) throws JSONException {
        section("limits").getJSONObject(group).getJSONObject(item).put("max count", maxCount);
    }

    private static Thread thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String requestLine = line(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            // The body is read only by Content-Length. A body sent with HTTP/1.1 chunked transfer
            // coding is not read here, unlike a conforming HTTP/1.1 server, so such a request is
            // routed with an empty body, which route treats as an empty JSON object.
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            for (int read = 0; read < body.length; ) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) break;
                read += n;
            }
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            String text = new String(body, StandardCharsets.UTF_8);
            requests.add(method + " " + target + (text.isEmpty() ? "" : " " + text));
            if (path.equals("/api/ws") && headers.containsKey("sec-websocket-key")) {
                upgrade(in, out, headers.get("sec-websocket-key"));
                return;
            }
            if (path.equals("/mjpg/video.mjpg")) {
                streamMjpeg(out);
                return;
            }
            Object reply;
            String changed = null;
            int status = 200;
            synchronized (this) {
                try {
                    reply = route(method, path, body);
                } catch (JSONException e) {
                    reply = null;
                    status = 400;
                }
                if (reply instanceof Changed) {
                    changed = ((Changed) reply).url;
                    reply = ((Changed) reply).body;
                }
            }
            if (reply == null && status == 200) status = 404;
            byte[] bytes = reply instanceof byte[] ? (byte[]) reply
                    : reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
            String type = reply instanceof byte[] ? "application/octet-stream" : "application/json";
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
            if (changed != null) notifyChange(changed);
        } catch (IOException ignored) {
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c >= 0; c = in.read()) {
            if (c == '\n') return sb.toString();
            if (c != '\r') sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** A reply whose request changed the home: the URL goes out over the WebSocket after it. */
    private static final class Changed {
        final Object body;
        final String url;

        Changed(Object body, String url) {
            this.body = body;
            this.url = url;
        }
    }

    private Object route(String method, String path, byte[] raw) throws JSONException {
        String api = "http://" + host + "/api";
        String[] seg = path.replaceAll("^/+|/+$", "").split("/");
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
        String first = seg.length > 1 ? seg[1] : "";
        if (seg[0].equals("fw")) return firmware(path);
        if (seg[0].equals("notify")) return pushToken(method, body);
        if (seg[0].equals("axis-cgi")) return new JSONObject();
        if (!seg[0].equals("api")) return null;
        switch (first) {
            case "":
                JSONObject links = new JSONObject().put("info", home.getJSONObject("info"))
                        .put("notifications", "ws://" + host + "/api/ws");
                for (String link : new String[]{"configuration", "devices", "rooms", "floorplans", "scenes",
                        "temperature", "automat", "energy", "ir"}) {
                    links.put(link, api + "/" + link);
                }
                return links;
            case "configuration":
                if (method.equals("PUT") && seg.length == 2 && body.has("time")) time = body.getString("time");
                return configuration(method, seg, raw, api);
            case "devices":
                return devices(method, seg, body, api);
            case "rooms":
                return collection("rooms", method, seg, body, api + "/rooms", false);
            case "scenes":
                if (method.equals("PUT") && seg.length == 3) return runScene(seg[2], api);
                return collection("scenes", method, seg, body, api + "/scenes", true);
            case "floorplans":
                if (seg.length == 3) return png(new Color(200, 200, 170));
                JSONObject plans = new JSONObject();
                for (Iterator<String> it = section("floorplans").keys(); it.hasNext(); ) {
                    String title = it.next();
                    plans.put(title, api + "/floorplans/" + title);
                }
                return plans;
            case "temperature":
                if (seg.length == 2) {
                    return new JSONObject().put("sources", api + "/temperature/sources")
                            .put("schedules", api + "/temperature/schedules");
                }
                Object reply = collection(seg[2].equals("sources") ? "temperature sources" : "temperature schedules",
                        method, shift(seg), body, api + "/temperature/" + seg[2], true);
                // a heat-source change goes out as .../api/sources, which the app reloads from /api/temperature/sources
                if (reply instanceof Changed && seg[2].equals("sources")) return new Changed(((Changed) reply).body, api + "/sources");
                return reply;
            case "automat":
                if (seg.length == 2) return new JSONObject().put("schedules", api + "/automat/schedules");
                return collection("automat schedules", method, shift(seg), body, api + "/automat/schedules", false);
            case "weather":
                return weather(method, body, api);
            case "energy":
                return home.getJSONObject("energy");
            case "ir":
                if (method.equals("POST")) return new JSONObject().put("ir code", nextIrCode++);
                return new JSONObject();
            default:
                return null;
        }
    }

    private static String[] shift(String[] seg) {
        String[] out = new String[seg.length - 1];
        System.arraycopy(seg, 1, out, 0, out.length);
        return out;
    }

    private JSONObject section(String name) throws JSONException {
        return home.getJSONObject(name);
    }

    private Object configuration(String method, String[] seg, byte[] raw, String api) throws JSONException {
        if (seg.length == 2) {
            return new JSONObject().put("configuration changes counter", counter)
                    .put("device types", api + "/configuration/device-types")
                    .put("product types", api + "/configuration/product-types")
                    .put("room types", api + "/configuration/room-types")
                    .put("limits", api + "/configuration/limits")
                    .put("firmware", api + "/configuration/firmware");
        }
        switch (seg[2]) {
            case "device-types":
            case "room-types":
                JSONObject types = new JSONObject();
                JSONArray names = home.getJSONArray(seg[2]);
                for (int i = 0; i < names.length(); i++) types.put(names.getString(i), new JSONObject());
                return types;
            case "product-types":
                return home.getJSONArray("product-types");
            case "limits":
                return home.getJSONObject("limits");
            case "firmware":
                return home.getJSONObject("info");
            case "data":
                if (method.equals("POST")) {
                    backup = raw;
                    return new JSONObject();
                }
                return backup;
            default:
                return null;
        }
    }

    private Object devices(String method, String[] seg, JSONObject body, String api) throws JSONException {
        JSONObject devices = section("devices");
        if (seg.length >= 3 && !devices.has(seg[2])) return null;
        if (seg.length == 4 && seg[3].equals("state")) return devices.getJSONObject(seg[2]).getJSONObject("state");
        if (method.equals("PUT") && seg.length == 3) {
            apply(devices.getJSONObject(seg[2]).getJSONObject("state"), body);
            return new Changed(new JSONObject(), api + "/devices/" + seg[2]);
        }
        if (method.equals("POST") && seg.length == 2) {
            String id = body.optString("id", "");
            if (id.isEmpty()) id = String.valueOf(nextId++);
            body.put("id", id);
            JSONObject state = devices.has(id) ? devices.getJSONObject(id).getJSONObject("state") : initialState(body);
            devices.put(id, new JSONObject().put("device", body).put("state", state));
            counter++;
            return new Changed(new JSONObject().put("id", id), api + "/devices");
        }
        if (method.equals("DELETE") && seg.length == 3) {
            devices.remove(seg[2]);
            counter++;
            return new Changed(new JSONObject(), api + "/devices");
        }
        if (seg.length == 3) return devices.getJSONObject(seg[2]).getJSONObject("device");
        JSONObject list = new JSONObject();
        for (Iterator<String> it = devices.keys(); it.hasNext(); ) {
            String id = it.next();
            list.put(id, new JSONObject().put("url", api + "/devices/" + id));
        }
        return list;
    }

    /** A new device starts with each action's lowest value: off, closed, minimum. */
    private static JSONObject initialState(JSONObject device) throws JSONException {
        JSONObject state = new JSONObject();
        JSONObject actions = device.optJSONObject("actions info");
        if (actions == null) return state;
        for (Iterator<String> it = actions.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONObject spec = actions.optJSONObject(name);
            String type = spec == null ? "" : spec.optString("type", "");
            if (type.equals("bool")) state.put(name, false);
            else if (type.equals("int") || type.equals("real")) state.put(name, spec.opt("min"));
        }
        return state;
    }

    /** Sets the states named in a command; roll up, roll down and stop move the shutter flags. */
    private static void apply(JSONObject state, JSONObject command) throws JSONException {
        for (Iterator<String> it = command.keys(); it.hasNext(); ) {
            String name = it.next();
            Object value = command.get(name);
            if (name.equals("roll up") || name.equals("roll down") || name.equals("stop")) {
                state.put("roll up", name.equals("roll up"));
                state.put("roll down", name.equals("roll down"));
            } else if (state.has(name)) {
                state.put(name, value == JSONObject.NULL ? !state.optBoolean(name) : value);
            }
        }
    }

    /**
     * GET list, GET one, POST create or replace, DELETE one. Lists map ids to {"url": ...} or, for
     * scenes and temperature, straight to the URL string.
     */
    private Object collection(String name, String method, String[] seg, JSONObject body, String url, boolean plainLinks)
            throws JSONException {
        JSONObject items = section(name);
        if (method.equals("POST") && seg.length == 2) {
            String id = body.optString("id", "");
            if (id.isEmpty()) id = String.valueOf(nextId++);
            body.put("id", id);
            items.put(id, body);
            counter++;
            return new Changed(new JSONObject().put("id", id), url);
        }
        if (seg.length == 3 && !items.has(seg[2])) return null;
        if (method.equals("DELETE") && seg.length == 3) {
            items.remove(seg[2]);
            counter++;
            return new Changed(new JSONObject(), url);
        }
        if (seg.length == 3) return items.getJSONObject(seg[2]);
        JSONObject list = new JSONObject();
        for (Iterator<String> it = items.keys(); it.hasNext(); ) {
            String id = it.next();
            list.put(id, plainLinks ? url + "/" + id : new JSONObject().put("url", url + "/" + id));
        }
        return list;
    }

    /** Running a scene sends each of its device actions, as a PUT to each device would. */
    private Object runScene(String id, String api) throws JSONException {
        JSONObject scene = section("scenes").optJSONObject(id);
        if (scene == null) return null;
        JSONArray actions = scene.optJSONArray("actions");
        String changed = api + "/devices";
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject step = actions.getJSONObject(i);
            for (Iterator<String> it = step.keys(); it.hasNext(); ) {
                String device = it.next();
                JSONObject entry = section("devices").optJSONObject(device);
                if (entry != null && step.optJSONObject(device) != null) {
                    apply(entry.getJSONObject("state"), step.getJSONObject(device));
                }
            }
        }
        return new Changed(new JSONObject(), changed);
    }

    private Object weather(String method, JSONObject body, String api) throws JSONException {
        if (method.equals("DELETE")) {
            home.put("weather", new JSONObject());
            return new JSONObject();
        }
        if (method.equals("POST")) {
            JSONObject weather;
            if (body.has("coordinates")) {
                JSONObject at = body.getJSONObject("coordinates");
                weather = new JSONObject(home.getJSONObject("openweather").toString())
                        .put("coord", at.toString());
            } else {
                weather = new JSONObject(home.getJSONObject("giom").toString())
                        .put("IP address", body.optString("IP address")).put("port", body.optInt("port"));
            }
            home.put("weather", weather);
            return new Changed(new JSONObject(), api + "/weather");
        }
        return home.getJSONObject("weather");
    }

    // ---------------------------------------------------------------- outside servers

    /** The firmware catalogue and its files: each file's MD5 is computed from its bytes. */
    private Object firmware(String path) throws JSONException {
        JSONObject files = home.getJSONObject("firmware files");
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("fw.info.json")) {
            JSONObject catalogue = new JSONObject();
            for (Iterator<String> it = files.keys(); it.hasNext(); ) {
                String component = it.next();
                JSONObject file = files.getJSONObject(component);
                catalogue.put(component, new JSONObject().put("version", file.getString("version"))
                        .put("hash", md5(firmwareBytes(file)))
                        .put("file", "http://" + host + "/fw/files/" + file.getString("file")));
            }
            return catalogue;
        }
        for (Iterator<String> it = files.keys(); it.hasNext(); ) {
            JSONObject file = files.getJSONObject(it.next());
            if (file.getString("file").equals(name)) return firmwareBytes(file);
        }
        return null;
    }

    private static byte[] firmwareBytes(JSONObject file) throws JSONException {
        return (file.getString("file") + " " + file.getString("version")).getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object pushToken(String method, JSONObject body) throws JSONException {
        String token = body.optString("token", "");
        if (method.equals("POST")) pushTokens.add(token);
        else pushTokens.remove(token);
        return new JSONObject().put("result", "ok");
    }

    private static byte[] png(Color colour) {
        return image(colour, "png", 0);
    }

    private static byte[] image(Color colour, String format, int frame) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillRect(frame * 8 % 160, 50, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** An MJPEG camera: twenty frames of a moving square, then the stream ends. */
    private static void streamMjpeg(OutputStream out) throws IOException {
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < 20; i++) {
            byte[] jpeg = image(new Color(60, 90, 140), "jpg", i);
            out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ---------------------------------------------------------------- WebSocket

    private void upgrade(InputStream in, OutputStream out, String key) throws IOException {
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        sockets.add(out);
        try {
            // The app sends nothing but a close frame, which is answered; other frames are skipped.
            for (int b0 = in.read(); b0 >= 0; b0 = in.read()) {
                long length = in.read() & 0x7f;
                if (length >= 126) {
                    int bytes = length == 126 ? 2 : 8;
                    length = 0;
                    for (int i = 0; i < bytes; i++) length = length << 8 | in.read();
                }
                in.skip(4 + length);
                if ((b0 & 0x0f) == 8) {
                    synchronized (out) {
                        out.write(new byte[]{(byte) 0x88, 0});
                        out.flush();
                    }
                    return;
                }
            }
        } finally {
            sockets.remove(out);
        }
    }

    /** Sends one URL as a text frame to every connected app. */
    public void notifyChange(String url) {
        byte[] text = url.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x81);
        if (text.length < 126) {
            frame.write(text.length);
        } else {
            frame.write(126);
            frame.write(text.length >> 8);
            frame.write(text.length & 0xff);
        }
        frame.write(text, 0, text.length);
        for (OutputStream out : sockets) {
            try {
                synchronized (out) {
                    out.write(frame.toByteArray());
                    out.flush();
                }
            } catch (IOException gone) {
                sockets.remove(out);
            }
        }
    }

    // ---------------------------------------------------------------- discovery

    /**
     * Answers the app's discovery request (FF FA FA FF ...) with a 25-byte reply: magic, unit kind
     * at 9-10 (1 = RF), MAC at 11-16, IPv4 at 17-20, HTTP port at 21-22, key offset 0 at 23-24.
     */
    private void answerDiscovery() {
        byte[] buffer = new byte[64];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                discovery.receive(request);
                if (request.getLength() < 4 || (buffer[0] & 0xff) != 0xFF || (buffer[1] & 0xff) != 0xFA) continue;
                requests.add("UDP discovery");
                byte[] reply = new byte[25];
                reply[0] = (byte) 0xFF;
                reply[1] = (byte) 0xFA;
                reply[2] = (byte) 0xFA;
                reply[3] = (byte) 0xFF;
                reply[10] = 1;
                String[] mac = home.getJSONObject("info").getString("MAC address").split(":");
                for (int i = 0; i < 6; i++) reply[11 + i] = (byte) Integer.parseInt(mac[i], 16);
                System.arraycopy(InetAddress.getLoopbackAddress().getAddress(), 0, reply, 17, 4);
                reply[21] = (byte) (port >> 8);
                reply[22] = (byte) port;
                discovery.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException | JSONException e) {
                if (discovery.isClosed()) return;
            }
        }
    }
}
