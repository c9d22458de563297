/*
 * Replacement for the hospital server, which can't be had here: a plain HTTP server on this
 * machine that answers the app's calls from hospital.json beside it, computing each answer from
 * the request and that data. Start it with
 *   mvn -q compile exec:java -Dexec.mainClass=server.HospitalServer
 * It listens at the app's api_url setting, http://127.0.0.1:8089/, unless a port is given.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class HospitalServer {
    public static final int DEFAULT_PORT = 8089;

    private final File root;
    private final JSONObject data;
    private final HttpServer http;
    /** Machine number to the id card it is bound to. */
    private final Map<String, String> bindings = new HashMap<>();

    private HospitalServer(int port, File root) throws IOException {
        this.root = root;
        data = JSON.parseObject(new String(Files.readAllBytes(new File(root, "hospital.json").toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Serves the data in folder root (stubs/server) on this machine's port. */
    public static HospitalServer start(int port, File root) throws IOException {
        return new HospitalServer(port, root);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, new File("stubs/server"));
        System.out.println("hospital server on port " + (args.length > 0 ? args[0] : DEFAULT_PORT));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        int status = 200;
        File picture = new File(root, path);
        if (path.startsWith("picture/") && !path.contains("..") && picture.isFile()) {
            body = Files.readAllBytes(picture.toPath());
        } else {
            JSONObject answer = answer(path, readForm(exchange));
            if (answer == null) {
                status = 404;
                answer = error("no such call: " + path);
            }
            body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(readAll(exchange), StandardCharsets.UTF_8);
        for (String field : text.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The answer to one call, or null when there is no such call. */
    private synchronized JSONObject answer(String api, Map<String, String> form) {
        if ("hiss/ser".equals(api)) {
            String method = String.valueOf(form.get("method"));
            switch (method) {
                case "uf_fpbd":
                    return bindMachine(form);
                default:
                    return error("unknown method " + method);
            }
        }
        return null;
    }

    private JSONObject bindMachine(Map<String, String> form) {
        JSONObject patient = patientBy("idcard", form.get("as_sfzh"));
        if (patient == null) {
            return error("未找到该身份证号的病人");
        }
        bindings.put(form.get("as_sbbh"), patient.getString("idcard"));
        JSONObject message = new JSONObject();
        message.put("message", "设备" + form.get("as_sbbh") + "（" + form.get("as_lx") + "）已绑定到" + patient.getString("realname"));
        return ok(message);
    }

    private JSONObject patientBy(String field, String value) {
        for (Object each : data.getJSONArray("patients")) {
            JSONObject patient = (JSONObject) each;
            if (value != null && !value.isEmpty() && value.equals(patient.getString(field))) {
                return patient;
            }
        }
        return null;
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", 1);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject error(String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("msg", msg);
        return answer;
    }
}
