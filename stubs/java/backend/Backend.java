package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the shop's backend, a server that commands the display phones and can't be had
 * here. It runs an MQTT broker (Moquette) on 127.0.0.1:1883 and answers what the app's MqttManager
 * asks on topic "t2" on the phone's own topic "wxf_<sn>": getStoreList, getTableList,
 * getLatestVersion and requestParam, from stubs/backend.json. It prints every report it gets, and
 * sends each line typed on standard input ("<command> [sn]": stopAlarm, keepSilence, release,
 * call, receiveParam) to that phone, or to every phone heard from. On 127.0.0.1:80 it serves the
 * phone list (/prod-api/get_all_phone) and the firmware files of stubs/files (/firmware/...).
 */
public class Backend {

    private final JSONObject data;
    private final Path files;
    private final Server broker = new Server();
    private final HttpServer http;
    private final MqttClient client;
    private final Set<String> phones = Collections.synchronizedSet(new LinkedHashSet<>());
    private final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public Backend(Path stubs, int mqttPort, int httpPort) throws IOException, JSONException, MqttException {
        data = new JSONObject(new String(Files.readAllBytes(stubs.resolve("backend.json")), StandardCharsets.UTF_8));
        files = stubs.resolve("files");
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(mqttPort));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(config);
        broker.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "backend";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                topics.add(message.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        byte[] phoneList = new JSONObject().put("code", 200).put("data", data.getJSONArray("phones"))
                .toString().getBytes(StandardCharsets.UTF_8);
        http.createContext("/prod-api/get_all_phone", exchange -> reply(exchange, phoneList));
        http.createContext("/firmware/", exchange -> {
            Path file = files.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) {
                reply(exchange, Files.readAllBytes(file));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        http.start();
        client = new MqttClient("tcp://127.0.0.1:" + mqttPort, "backend", new MemoryPersistence());
        client.connect();
        client.subscribe("t2", 2, (topic, message) -> onReport(new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8))));
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void onReport(JSONObject report) throws JSONException, MqttException {
        String sn = report.optString("sn");
        phones.add(sn);
        reports.add(report);
        System.out.println("backend: from " + sn + ": " + report);
        switch (report.optString("action")) {
            case "getStoreList":
                send(sn, new JSONObject().put("action", "getStoreList").put("list", stores()));
                break;
            case "getTableList":
                send(sn, new JSONObject().put("action", "getDeskList").put("list", tables(report.optLong("storeId"))));
                break;
            case "getLatestVersion":
                JSONObject firmware = data.getJSONObject("firmware");
                JSONObject version = new JSONObject().put("versionCode", firmware.getInt("versionCode"))
                        .put("downloadUrl", "http://api.vendor.example/firmware/" + firmware.getString("file"));
                send(sn, new JSONObject().put("action", "getLatestVersion").put("version", version.toString()));
                break;
            case "requestParam":
                command(sn, "receiveParam");
                break;
            default:
                break;
        }
    }

    private JSONArray stores() throws JSONException {
        JSONArray stores = new JSONArray();
        JSONArray all = data.getJSONArray("stores");
        for (int i = 0; i < all.length(); i++) {
            stores.put(new JSONObject().put("id", all.getJSONObject(i).getLong("id")).put("name", all.getJSONObject(i).getString("name")));
        }
        return stores;
    }

    private JSONArray tables(long storeId) throws JSONException {
        JSONArray all = data.getJSONArray("stores");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("id") == storeId) {
                return all.getJSONObject(i).getJSONArray("tables");
            }
        }
        return new JSONArray();
    }

    /**
     * Sends a command to one phone; receiveParam carries the data file's parameters.
     */
    public void command(String sn, String action) throws JSONException, MqttException {
        JSONObject message = new JSONObject().put("action", action);
        if ("receiveParam".equals(action)) {
            message.put("data", data.getJSONObject("params"));
        }
        send(sn, message);
    }

    private void send(String sn, JSONObject message) throws MqttException {
        System.out.println("backend: to " + sn + ": " + message);
        client.publish("wxf_" + sn, new MqttMessage(message.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Whether a phone has subscribed to its topic, so that commands reach it.
     */
    public boolean listening(String sn) {
        return topics.contains("wxf_" + sn);
    }

    /**
     * The reports received so far, oldest first.
     */
    public List<JSONObject> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public void stop() {
        try {
            client.disconnect();
            client.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        http.stop(0);
        broker.stopServer();
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(Paths.get(args.length > 0 ? args[0] : "stubs"), 1883, 80);
        System.out.println("backend: MQTT on 127.0.0.1:1883, HTTP on 127.0.0.1:80; type \"<command> [sn]\"");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            List<String> targets = words.length > 1 ? Collections.singletonList(words[1]) : new ArrayList<>(backend.phones);
            for (String sn : targets) {
                backend.command(sn, words[0]);
            }
        }
        backend.stop();
    }
}
