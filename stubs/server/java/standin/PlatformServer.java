/*
 * Stand-in for the health platform server, for tests and local runs: the real one can't be had.
 * HTTP on 127.0.0.1, answering JSON computed from its data file (stubs/server/data/platform.json)
 * and the request, nothing canned:
 *   8802  login, signing, registered, unregistered, abnormal, unread, userabnormal, setread,
 *         getcardno, doubtersListByAccount, specialListByAccount, bindinfo, binduser, unbinduser
 *   19017 BAction/UserInfoLevelDListTest (login + user list), BAction/PushMessageToUser,
 *         BAction/UserBloodPressureList
 *   9006  device_query/<imei>, device_allowable/<imei> (enable flag: 0 normal, 1 disabled)
 * Parameters come from the query string or a form body (UTF-8). Read marks, bindings, notices and
 * enable flags change in memory for the server's life. Grading follows the app's own limits: a
 * pressure reading is abnormal (and makes an abnormal-reading message) from 140/90 up; sugar is
 * high from 6.1 before a meal (餐前) and 11.1 after one (餐后). Day windows count "days ago" below
 * lastday (1 = today only); a month window is 30 days a month.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Collator;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the data file into Data, then opens one HttpServer per port, and closes those already open
 * if a later bind fails. Each request's query string and form body are decoded into one parameter
 * map, where a body value replaces a query value of the same name. route then picks a handler from
 * the port plus the path while holding the instance lock, which notices also takes. Readings store
 * days ago and a clock time, turned into a date against today on every request. Replies are
 * ordered maps serialised by Gson, and an unknown path gets a 404.
 */
public class PlatformServer {

    /** platform.json */
    static class Data {
        Unit unit;
        List<Doctor> doctors;
        List<Device> devices;
        List<Person> people;
    }

    static class Unit {
        String userID;
        String password;
    }

    static class Doctor {
        String loginname;
        String password;
        String username;
    }

    static class Device {
        String imei;
        int value;
    }

    static class Person {
        int id;
        String cardNo, idCard, name, phone, address, city, serialTag, remark, doctor, imei;
        List<Pressure> pressure;
        List<Sugar> sugar;
        List<Map<String, Object>> notices = new ArrayList<>();
    }

    static class Reading {
        int days;
        String at;

        String time() {
            return LocalDate.now().minusDays(days) + " " + at + ":00";
        }
    }

    static class Pressure extends Reading {
        long id;
        int high, low, heart;
        String read;

        boolean abnormal() {
            return high >= 140 || low >= 90;
        }
    }

    static class Sugar extends Reading {
        int id;
        double value;
        String state, type;

        boolean high() {
            return "餐前".equals(state) ? value >= 6.1 : "餐后".equals(state) && value >= 11.1;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Comparator<Reading> NEWEST = new Comparator<Reading>() {
        @Override
        public int compare(Reading a, Reading b) {
            return b.time().compareTo(a.time());
        }
    };

    private final Data data;
    private final List<HttpServer> servers = new ArrayList<>();

    private PlatformServer(Data data) {
        this.data = data;
    }

    public static PlatformServer start(File dataFile) throws IOException {
        PlatformServer platform;
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            platform = new PlatformServer(GSON.fromJson(reader, Data.class));
        }
        try {
            for (int port : new int[]{8802, 19017, 9006}) {
                platform.listen(port);
            }
        } catch (IOException e) {
            platform.stop();
            throw e;
        }
        return platform;
    }

    public static PlatformServer start() throws IOException {
        return start(new File("stubs/server/data/platform.json"));
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    /** The notices sent to a card (time, sender, content), oldest first: the platform has no call that reads them. */
    public synchronized List<Map<String, Object>> notices(String cardNo) {
        Person person = person(cardNo);
        return person == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(person.notices);
    }

    private void listen(final int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("healthmate.host", "127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(port, exchange);
            }
        });
        server.start();
        servers.add(server);
    }

    private void answer(int port, HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        String path = exchange.getRequestURI().getPath();
        Object reply;
        synchronized (this) {
            reply = route(port + path, params);
        }
        int code = 200;
        if (reply == null) {
            code = 404;
            reply = result("error", "没有这个接口：" + path);
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println("platform: " + port + " " + exchange.getRequestMethod() + " "
                + exchange.getRequestURI() + " -> " + code);
    }

    private Object route(String where, Map<String, String> p) {
        if (where.startsWith("9006/device_query/") || where.startsWith("9006/device_allowable/")) {
            Device device = device(where.substring(where.lastIndexOf('/') + 1));
            if (device == null) {
                return result("error", "设备不存在");
            }
            if (where.startsWith("9006/device_allowable/")) {
                device.value = 1 - device.value;
            }
            return obj("imei", device.imei, "value", device.value);
        }
        switch (where) {
            case "8802/login":
                Doctor doctor = doctor(p.get("loginname"));
                if (doctor == null || !doctor.password.equals(p.get("loginpass"))) {
                    return result("error", "用户名或密码错误");
                }
                return obj("Type", "ok", "UserName", doctor.username, "Msg", "");
            case "8802/signing":
            case "8802/registered":
            case "8802/unregistered":
            case "8802/abnormal":
                return signList(where.substring(5), p);
            case "8802/unread":
                return unread(p.get("loginname"));
            case "8802/userabnormal":
                return messages(person(p.get("cardNo")));
            case "8802/setread":
                return setRead(p.get("loginname"), value(p, "cardNo"), value(p, "id"));
            case "8802/getcardno":
                for (Person person : data.people) {
                    if (person.idCard.equals(p.get("sfzh"))) {
                        return obj("Type", "ok", "cardno", person.cardNo, "name", person.name, "jd", built(person));
                    }
                }
                return result("error", "未找到该身份证号");
            case "8802/doubtersListByAccount":
                return byType("d", p);
            case "8802/specialListByAccount":
                return byType("i", p);
            case "8802/bindinfo":
            case "8802/binduser":
            case "8802/unbinduser":
                return binding(where.substring(5), person(p.get("cardno")), value(p, "imei"));
            case "19017/BAction/UserInfoLevelDListTest":
                return userList(p);
            case "19017/BAction/PushMessageToUser":
                return notice(p);
            case "19017/BAction/UserBloodPressureList":
                return records(p);
            default:
                return null;
        }
    }

    /** signing: all the doctor's people; registered / unregistered / abnormal: split by the window. */
    private Object signList(String kind, Map<String, String> p) {
        final String login = p.get("loginname");
        if (doctor(login) == null) {
            return result("error", "用户不存在");
        }
        int days = Integer.MAX_VALUE;
        if (!kind.equals("signing")) {
            days = number(p.get("lastday"), -1);
            if (days < 0) {
                return result("error", "天数不正确");
            }
        }
        final Map<Person, Pressure> shown = new HashMap<>();
        final Map<Person, Integer> counts = new HashMap<>();
        List<Person> rows = new ArrayList<>();
        for (Person person : peopleOf(login)) {
            List<Pressure> in = within(person.pressure, days);
            List<Pressure> list = kind.equals("registered") ? in : kind.equals("abnormal") ? abnormal(in) : person.pressure;
            if (kind.equals("unregistered") ? !in.isEmpty() : list.isEmpty() && !kind.equals("signing")) {
                continue;
            }
            rows.add(person);
            shown.put(person, list.isEmpty() ? null : Collections.min(list, NEWEST));
            counts.put(person, list.size());
        }
        final String order = value(p, "orderby");
        final Collator names = Collator.getInstance(Locale.CHINA);
        Collections.sort(rows, new Comparator<Person>() {
            @Override
            public int compare(Person a, Person b) {
                if (order.equals("2") && !counts.get(a).equals(counts.get(b))) {
                    return counts.get(b) - counts.get(a);
                }
                if (order.equals("3")) {
                    String ta = shown.get(a) == null ? "" : shown.get(a).time();
                    String tb = shown.get(b) == null ? "" : shown.get(b).time();
                    if (!ta.equals(tb)) {
                        return tb.compareTo(ta);
                    }
                }
                return names.compare(a.name, b.name);
            }
        });
        List<Object> list = new ArrayList<>();
        for (Person person : rows) {
            Pressure r = shown.get(person);
            list.add(obj("name", person.name, "cardNo", person.cardNo, "phone", person.phone,
                    "address", person.address, "city", person.city, "serialTag", person.serialTag,
                    "remark", person.remark, "time", r == null ? "" : r.time(),
                    "highLevel", r == null ? "" : "" + r.high, "lowLevel", r == null ? "" : "" + r.low,
                    "heartRate", r == null ? "" : "" + r.heart, "dateDiff", r == null ? "" : "" + r.days));
        }
        return obj("Type", "ok", "count", "" + list.size(), "listdata", list);
    }

    private Object unread(String login) {
        if (doctor(login) == null) {
            return result("error", "用户不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Person person : peopleOf(login)) {
            int count = unreadCount(person, Integer.MAX_VALUE);
            if (count > 0) {
                list.add(obj("cardNo", person.cardNo, "name", person.name, "count", "" + count));
            }
        }
        return obj("Type", "ok", "listdata", list);
    }

    /** A card's abnormal-reading messages, newest first; read is the reader's login name or "". */
    private Object messages(Person person) {
        if (person == null) {
            return result("error", "卡号不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Pressure r : sorted(abnormal(person.pressure))) {
            list.add(obj("id", "" + r.id, "time", r.time(), "name", person.name, "highLevel", "" + r.high,
                    "lowLevel", "" + r.low, "heartRate", "" + r.heart, "read", r.read == null ? "" : r.read));
        }
        return obj("Type", "ok", "listdata", list);
    }

    /** Marks the ids (joined by ";") or, with none, all of the card's messages as read by the doctor. */
    private Object setRead(String login, String cardNo, String ids) {
        List<String> idList = new ArrayList<>();
        for (String id : ids.split(";")) {
            if (!id.trim().isEmpty()) {
                idList.add(id.trim());
            }
        }
        if (doctor(login) == null || (idList.isEmpty() && cardNo.isEmpty())) {
            return result("error", "参数不正确");
        }
        boolean found = cardNo.isEmpty();
        for (Person person : peopleOf(login)) {
            if (!cardNo.isEmpty() && !person.cardNo.equals(cardNo)) {
                continue;
            }
            found = true;
            for (Pressure r : abnormal(person.pressure)) {
                if ((idList.isEmpty() || idList.contains("" + r.id)) && (r.read == null || r.read.isEmpty())) {
                    r.read = login;
                }
            }
        }
        return found ? result("ok", "") : result("error", "卡号不存在");
    }

    /**
     * Suspect ("d") and important ("i") people of the account within month * 30 days, type 1-5:
     * d1 pressure over 140/90; d2 pressure 120-139/80-89 and never over; d3 sugar high;
     * d4 pressure over and sugar high; d5 pressure over with no file (empty remark);
     * i1 pressure from 180/110 up; i2 pressure over twice or more; i3 filed and pressure over;
     * i4 unread abnormal messages; i5 no reading at all.
     */
    private Object byType(String list, Map<String, String> p) {
        if (!data.unit.userID.equals(p.get("userid")) || !data.unit.password.equals(p.get("password"))) {
            return result("error", "单位账号或密码错误");
        }
        String account = p.get("account");
        int month = number(p.get("month"), 0);
        String type = value(p, "type");
        if (doctor(account) == null || month <= 0 || !Arrays.asList("1", "2", "3", "4", "5").contains(type)) {
            return result("error", "参数不正确");
        }
        int days = month * 30;
        List<Object> rows = new ArrayList<>();
        for (Person person : peopleOf(account)) {
            List<Pressure> in = within(person.pressure, days);
            int over = abnormal(in).size();
            boolean highNormal = false, severe = false, sugarHigh = false;
            for (Pressure r : in) {
                highNormal |= r.high >= 120 || r.low >= 80;
                severe |= r.high >= 180 || r.low >= 110;
            }
            List<Sugar> sugar = within(person.sugar, days);
            for (Sugar s : sugar) {
                sugarHigh |= s.high();
            }
            boolean match;
            switch (list + type) {
                case "d1": match = over > 0; break;
                case "d2": match = over == 0 && highNormal; break;
                case "d3": match = sugarHigh; break;
                case "d4": match = over > 0 && sugarHigh; break;
                case "d5": match = over > 0 && built(person).equals("0"); break;
                case "i1": match = severe; break;
                case "i2": match = over >= 2; break;
                case "i3": match = over > 0 && built(person).equals("1"); break;
                case "i4": match = unreadCount(person, days) > 0; break;
                default: match = in.isEmpty() && sugar.isEmpty(); break;
            }
            if (match) {
                rows.add(obj("sfzh", person.idCard, "name", person.name, "lxfs", person.phone,
                        "jd", built(person), "cardno", person.cardNo, "address", person.address));
            }
        }
        return obj("Type", "ok", "Msg", "", "recordcount", rows.size(), "PageData", obj("listdata", rows));
    }

    private Object binding(String action, Person person, String imei) {
        if (person == null) {
            return result("error", "卡号不存在");
        }
        if (action.equals("bindinfo")) {
            return obj("Type", person.imei.isEmpty() ? "none" : "ok", "deviceno", person.imei);
        }
        if (action.equals("unbinduser")) {
            if (imei.isEmpty() || !imei.equals(person.imei)) {
                return result("error", "该用户未绑定此设备");
            }
            person.imei = "";
            return obj("Type", "ok", "deviceno", imei);
        }
        if (device(imei) == null) {
            return result("error", "设备不存在");
        }
        for (Person other : data.people) {
            if (other != person && imei.equals(other.imei)) {
                return result("error", "设备已绑定其他用户");
            }
        }
        if (!person.imei.isEmpty() && !person.imei.equals(imei)) {
            return result("error", "该用户已绑定设备");
        }
        person.imei = imei;
        return obj("Type", "ok", "deviceno", imei);
    }

    /** The login of EagleHealthService: the doctor's name and one page of the users it signed. */
    private Object userList(Map<String, String> p) {
        Doctor doctor = doctor(p.get("loginname"));
        if (doctor == null || !doctor.password.equals(p.get("loginpass"))) {
            return result("error", "用户名或密码错误");
        }
        List<Object> rows = new ArrayList<>();
        for (Person person : peopleOf(doctor.loginname)) {
            rows.add(obj("ID", person.id, "SerialTag", person.serialTag, "CardNo", person.cardNo,
                    "Name", person.name, "IDCard", person.idCard, "Sex", built(person), "Phone", person.phone,
                    "Address", person.address, "CorpName", person.city, "binddevice", person.imei));
        }
        return obj("Type", "ok", "Msg", "", "UserName", doctor.username, "PageData", page(rows, p));
    }

    private Object notice(Map<String, String> p) {
        Doctor sender = doctor(p.get("loginname"));
        Person person = person(p.get("cardNo"));
        String content = value(p, "content").trim();
        if (sender == null || person == null || content.isEmpty()) {
            return result("error", sender == null ? "发送人不存在" : person == null ? "卡号不存在" : "通知内容为空");
        }
        person.notices.add(obj("time", LocalDate.now().toString(), "sender", sender.loginname, "content", content));
        return result("ok", "");
    }

    /** Type 1 pressure, 2 sugar records of a card, newest first, one page. */
    private Object records(Map<String, String> p) {
        Person person = person(p.get("UserId"));
        String type = value(p, "Type");
        if (person == null || !(type.equals("1") || type.equals("2"))) {
            return result("error", person == null ? "卡号不存在" : "类型不正确");
        }
        List<Object> rows = new ArrayList<>();
        if (type.equals("1")) {
            for (Pressure r : sorted(person.pressure)) {
                rows.add(obj("ID", r.id, "CardNo", person.cardNo, "HighLevel", "" + r.high, "LowLevel", "" + r.low,
                        "HeartRate", "" + r.heart, "RptTime", r.time()));
            }
        } else {
            for (Sugar s : sorted(person.sugar)) {
                rows.add(obj("ID", s.id, "CardNo", person.cardNo, "Bloodsugar", "" + s.value, "RptTime", s.time(),
                        "BloodState", s.state, "Type", s.type));
            }
        }
        return obj("Type", "ok", "Msg", "", "PageData", page(rows, p));
    }

    private static Map<String, Object> page(List<Object> rows, Map<String, String> p) {
        int page = Math.max(1, number(p.get("page"), 1));
        int size = Math.max(1, number(p.get("pagesize"), 50));
        int from = Math.min(rows.size(), (page - 1) * size);
        return obj("recordcount", rows.size(), "pagesize", size, "page", page,
                "ListData", rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private int unreadCount(Person person, int days) {
        int count = 0;
        for (Pressure r : abnormal(within(person.pressure, days))) {
            if (r.read == null || r.read.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /** The app reads "1" as filed (建档): here a person with a remark. */
    private static String built(Person person) {
        return person.remark.isEmpty() ? "0" : "1";
    }

    private static <T extends Reading> List<T> within(List<T> readings, int days) {
        List<T> in = new ArrayList<>();
        for (T r : readings) {
            if (r.days < days) {
                in.add(r);
            }
        }
        return in;
    }

    private static List<Pressure> abnormal(List<Pressure> readings) {
        List<Pressure> list = new ArrayList<>();
        for (Pressure r : readings) {
            if (r.abnormal()) {
                list.add(r);
            }
        }
        return list;
    }

    private static <T extends Reading> List<T> sorted(List<T> readings) {
        List<T> list = new ArrayList<>(readings);
        Collections.sort(list, NEWEST);
        return list;
    }

    private Doctor doctor(String login) {
        for (Doctor doctor : data.doctors) {
            if (doctor.loginname.equals(login)) {
                return doctor;
            }
        }
        return null;
    }

    private List<Person> peopleOf(String login) {
        List<Person> list = new ArrayList<>();
        for (Person person : data.people) {
            if (person.doctor.equals(login)) {
                list.add(person);
            }
        }
        return list;
    }

    private Person person(String cardNo) {
        for (Person person : data.people) {
            if (person.cardNo.equals(cardNo)) {
                return person;
            }
        }
        return null;
    }

    private Device device(String imei) {
        for (Device device : data.devices) {
            if (device.imei.equals(imei)) {
                return device;
            }
        }
        return null;
    }

    private static Map<String, Object> result(String type, String msg) {
        return obj("Type", type, "Msg", msg);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String value(Map<String, String> p, String name) {
        return p.containsKey(name) ? p.get(name) : "";
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static void decode(String raw, Map<String, String> params) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
