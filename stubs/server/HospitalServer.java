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
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class HospitalServer {
    public static final int DEFAULT_PORT = 8089;

    private final File root;
    private final JSONObject data;
    private final HttpServer http;
    /** Machine number to the id card it is bound to. */
    private final Map<String, String> bindings = new HashMap<>();
    /** Invoice number to the fees it pays, until it is settled. */
    private final Map<String, List<JSONObject>> invoices = new HashMap<>();
    /** Invoice number to the appointment it pays, until it is settled. */
    private final Map<String, JSONObject> appointInvoices = new HashMap<>();
    /** Message flow number to the SMS code sent under it. */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int serial;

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
                case "setclinicpaystate":
                    return settleClinic(form.get("as_fphm"));
                case "uf_ghyjs":
                    return appointBudget(form.get("al_yyid"));
                case "uf_ghjs":
                    return settleAppoint(form.get("al_yyid"), form.get("as_fphm"));
                default:
                    return error("unknown method " + method);
            }
        }
        switch (api) {
            case "PayRelatedService/clinicPay/getUnpaidFees":
                return unpaidFees(patientBy("id", form.get("id")));
            case "auth/appoint/list":
                JSONObject patient = patientBy("id", form.get("id"));
                return patient == null ? error("未找到该病人") : okList(patient.getJSONArray("appoints"));
            case "PayRelatedService/clinicPay/getClinicPayBudget":
                return clinicBudget(form.get("sbxhs"));
            case "auth/pay/getPayAccountByOrgId":
                return payAccount(form);
            case "hiss/szsb/sendcode":
                return sendCode(form);
            case "hiss/szsb/checkcode":
                return checkCode(form);
            default:
                return null;
        }
    }

    private JSONObject unpaidFees(JSONObject patient) {
        if (patient == null) {
            return error("未找到该病人");
        }
        return okList(patient.getJSONArray("fees"));
    }

    /** sbxhs holds brid|sbxh|cfyj| for each fee to pay. */
    private JSONObject clinicBudget(String sbxhs) {
        String[] parts = String.valueOf(sbxhs).split("\\|");
        List<JSONObject> fees = new ArrayList<>();
        JSONObject patient = null;
        for (int i = 0; i + 1 < parts.length; i += 3) {
            patient = patientBy("id", parts[i]);
            JSONObject fee = patient == null ? null : find(patient.getJSONArray("fees"), "sbxh", parts[i + 1]);
            if (fee == null) {
                return error("未找到待缴费用 " + parts[i + 1]);
            }
            fees.add(fee);
        }
        if (patient == null) {
            return error("没有待缴费用");
        }
        BigDecimal total = BigDecimal.ZERO;
        StringBuilder notes = new StringBuilder();
        for (JSONObject fee : fees) {
            total = total.add(new BigDecimal(fee.getString("je")));
            if (fee.containsKey("xmmc")) {
                notes.append(",").append(fee.getString("xmmc")).append(" ").append(fee.getString("je")).append("元");
            }
        }
        String fphm = "FP" + (++serial);
        invoices.put(fphm, fees);
        JSONObject budget = budget(patient, total, fphm, notes.length() == 0 ? "" : "应付金额：" + money(total) + "元" + notes);
        return okList(Collections.singletonList(budget));
    }

    /** The budget of an invoice, with the patient's insurance share when the patient has insurance. */
    private static JSONObject budget(JSONObject patient, BigDecimal total, String fphm, String jssm) {
        JSONObject budget = new JSONObject();
        budget.put("xjje", money(total));
        budget.put("fphm", fphm);
        budget.put("jssm", jssm);
        JSONObject yqyb = patient.getJSONObject("yqyb");
        if (yqyb != null) {
            BigDecimal insured = total.multiply(new BigDecimal(yqyb.getString("ratio")));
            JSONObject share = new JSONObject();
            share.put("hospId", yqyb.getString("hospId"));
            share.put("membIdSocial", yqyb.getString("membIdSocial"));
            share.put("hic_sn", yqyb.getString("hic_sn"));
            share.put("invoiceMoney", money(total));
            share.put("zfuMoney", money(insured));
            share.put("cashMoney", money(total.subtract(insured)));
            share.put("selfMoney", money(total.subtract(insured)));
            for (String none : new String[]{"zlMoney", "A1Money", "A4Money", "A6Money", "missMoney", "clinicSpecMoney", "medicalSpecMoney"}) {
                share.put(none, "0.00");
            }
            share.put("interfaceType", "1");
            budget.put("yqyb", share);
        }
        JSONObject szyb = patient.getJSONObject("szyb");
        if (szyb != null) {
            JSONObject verify = (JSONObject) szyb.clone();
            verify.put("personName", patient.getString("realname"));
            verify.put("hospitalNum", "9859");
            verify.put("lshNum", fphm);
            verify.put("totalMoney", money(total));
            budget.put("szyb", verify);
        }
        return budget;
    }

    /** The pre-settlement of an appointment's fee. */
    private JSONObject appointBudget(String yyid) {
        for (Object each : data.getJSONArray("patients")) {
            JSONObject patient = (JSONObject) each;
            JSONObject appoint = patient.containsKey("appoints") ? find(patient.getJSONArray("appoints"), "id", yyid) : null;
            if (appoint != null) {
                String fphm = "GH" + (++serial);
                appointInvoices.put(fphm, appoint);
                BigDecimal fee = new BigDecimal(appoint.getString("je"));
                String jssm = "挂号费：" + money(fee) + "元,科室：" + appoint.getString("ksmc") + ",医生：" + appoint.getString("ysxm");
                return okList(Collections.singletonList(budget(patient, fee, fphm, jssm)));
            }
        }
        return error("未找到预约 " + yyid);
    }

    /** Settles the appointment's invoice: the patient is signed in and the appointment is done. */
    private JSONObject settleAppoint(String yyid, String fphm) {
        JSONObject appoint = appointInvoices.get(fphm);
        if (appoint == null || !appoint.getString("id").equals(yyid)) {
            return error("预约 " + yyid + " 没有待结算的发票 " + fphm);
        }
        appointInvoices.remove(fphm);
        for (Object patient : data.getJSONArray("patients")) {
            if (((JSONObject) patient).containsKey("appoints")) {
                ((JSONObject) patient).getJSONArray("appoints").remove(appoint);
            }
        }
        return ok(null);
    }

    private JSONObject settleClinic(String fphm) {
        List<JSONObject> fees = invoices.remove(fphm);
        if (fees == null) {
            return error("发票号 " + fphm + " 不存在或已结算");
        }
        for (JSONObject fee : fees) {
            patientBy("id", fee.getString("brid")).getJSONArray("fees").remove(fee);
        }
        return ok(null);
    }

    private JSONObject payAccount(Map<String, String> form) {
        JSONObject org = data.getJSONObject("orgs").getJSONObject(form.get("orgid"));
        if (org == null || patientBy("id", form.get("id")) == null) {
            return error("未找到支付账户");
        }
        JSONObject account = new JSONObject();
        account.put("orgid", form.get("orgid"));
        for (String field : new String[]{"orgname", "partner", "seller", "notifyurl"}) {
            account.put(field, org.getString(field));
        }
        if ("2".equals(form.get("type"))) {
            // A WeChat prepaid order for totalFee, signed as WeChat signs the app's pay request.
            Map<String, String> request = new TreeMap<>();
            request.put("appid", org.getString("wxappid"));
            request.put("partnerid", org.getString("wxpartnerid"));
            // WeChat Pay issues a prepay id only from its own order call, while this server makes
            // one up from the clock and the serial, so the request it signs names an order that
            // WeChat never created.
            request.put("prepayid", "wx" + System.currentTimeMillis() + (++serial));
            request.put("noncestr", Long.toHexString(random.nextLong()));
            request.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            request.put("package", "Sign=WXPay");
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> entry : request.entrySet()) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            account.putAll(request);
            account.put("packagevalue", request.get("package"));
            account.put("sign", md5(text + "key=" + org.getString("wxkey")));
        }
        return ok(account);
    }

    private JSONObject sendCode(Map<String, String> form) {
        String code = String.format("%06d", random.nextInt(1000000));
        String flow = "MF" + (++serial);
        codes.put(flow, code);
        // The console stands in for the SMS.
        System.out.println("SMS to " + form.get("username") + ": " + code);
        JSONObject answer = new JSONObject();
        answer.put("errorcode", "00");
        answer.put("userno", form.get("idcode"));
        answer.put("messageflown", flow);
        return answer;
    }

    private JSONObject checkCode(Map<String, String> form) {
        JSONObject answer = new JSONObject();
        String code = codes.get(form.get("messageflowno"));
        if (code != null && code.equals(form.get("valicode"))) {
            codes.remove(form.get("messageflowno"));
            answer.put("errorcode", "00");
        } else {
            answer.put("errorcode", "01");
            answer.put("errormsg", "验证码错误");
        }
        return answer;
    }

    private static JSONObject find(List<Object> items, String field, String value) {
        for (Object item : items) {
            if (value != null && value.equals(((JSONObject) item).getString(field))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
        return value == null || value.isEmpty() ? null : find(data.getJSONArray("patients"), field, value);
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", 1);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject okList(Object list) {
        JSONObject answer = new JSONObject();
        answer.put("code", 1);
        answer.put("list", list);
        return answer;
    }

    private static JSONObject error(String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("msg", msg);
        return answer;
    }
}
