package com.ralsarex.lejia.biz.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static com.ralsarex.lejia.biz.stub.StubServer.API;
import static com.ralsarex.lejia.biz.stub.StubServer.Req;
import static com.ralsarex.lejia.biz.stub.StubServer.Resp;
import static com.ralsarex.lejia.biz.stub.StubUtil.Part;
import static com.ralsarex.lejia.biz.stub.StubUtil.bool;
import static com.ralsarex.lejia.biz.stub.StubUtil.num;
import static com.ralsarex.lejia.biz.stub.StubUtil.objects;
import static com.ralsarex.lejia.biz.stub.StubUtil.page;
import static com.ralsarex.lejia.biz.stub.StubUtil.pick;
import static com.ralsarex.lejia.biz.stub.StubUtil.refuse;
import static com.ralsarex.lejia.biz.stub.StubUtil.status;
import static com.ralsarex.lejia.biz.stub.StubUtil.str;

/**
 * The shop app REST API (paths under /v1/shopapp/rest) over the server's state. Replies use the
 * app's bean field names; amounts are in fen unless said otherwise.
 */
class ShopApi {

    private static final String[] ORDER_FIELDS = {"lineitemId", "commodityName", "commodityIcon",
            "commodityCategoryCode", "commodityCategoryName", "contactsName", "contactsPhone",
            "carNumber", "vehicle", "orderTime", "appointmentTime", "saleVolume", "clientRemark",
            "payAmount", "payStatus", "totalStatus", "fileUrls"};
    private static final String[] NODE_FIELDS = {"maintainName", "maintainMemo", "createdTime",
            "pictureUrl"};
    private static final String[] COUPON_FIELDS = {"couponId", "couponName", "customerId",
            "customerName", "phone", "amount", "settlementPrice", "effectTime", "deadTime", "useTime"};
    private static final String[] MESSAGE_FIELDS = {"msgId", "messageTitle", "messageContent",
            "createTime", "messageStatus", "operateType", "url", "appPage", "openAppArgs"};
    /** Single withdrawal limit, in fen. */
    private static final int DRAW_LIMIT = 500000;

    private final StubServer server;
    private final JsonObject state;
    private int drawSeq;

    ShopApi(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    private JsonObject shop() {
        return state.getAsJsonObject("shop");
    }

    private List<JsonObject> list(String key) {
        return objects(state.getAsJsonArray(key));
    }

    private void get(String path, StubServer.Route r) {
        server.route("GET", API + path, r);
    }

    private void post(String path, StubServer.Route r) {
        server.route("POST", API + path, r);
    }

    private static Resp done(String message) {
        return Resp.ok(status("0000", message));
    }

    void register() {
        // Pictures the data file names are drawn once, so their URLs load.
        for (JsonObject o : list("orders")) {
            server.seedFile(str(o, "commodityIcon"));
            if (o.has("fileUrls")) {
                for (JsonElement e : o.getAsJsonArray("fileUrls")) {
                    server.seedFile(e.getAsString());
                }
            }
            for (JsonObject n : nodes(o)) {
                for (String p : pictures(n)) {
                    server.seedFile(p);
                }
            }
        }
        shopRoutes();
        couponRoutes();
        orderRoutes();
        messageRoutes();
        moneyRoutes();
    }

    // ------------------------------ shop ------------------------------

    private void shopRoutes() {
        get("/shop/info", r -> Resp.ok(pick(shop(), "name", "menu", "accountBalance", "bankName",
                "bankNo", "bankPic")));

        // Counts of coupons; face value and balance in whole yuan, as the screen shows them.
        get("/shop/statistics", r -> {
            List<JsonObject> coupons = list("coupons");
            int price = 0;
            int used = 0;
            for (JsonObject c : coupons) {
                price += num(c, "amount");
                used += bool(c, "used") ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("favouriteCommodityCount", num(shop(), "favouriteCommodityCount"));
            o.addProperty("favouriteShopCount", num(shop(), "favouriteShopCount"));
            o.addProperty("ticketSaleAmount", coupons.size());
            o.addProperty("ticketUsedAmount", used);
            o.addProperty("ticketPrice", price / 100);
            o.addProperty("accountBalance", num(shop(), "accountBalance") / 100);
            return Resp.ok(o);
        });

        // Sold and used coupons per coupon product of the type (a coupon belongs to the kind of
        // its name).
        get("/commodity/statistics", r -> {
            String type = r.param("typeCode");
            JsonArray a = new JsonArray();
            for (JsonObject kind : list("couponKinds")) {
                if (type != null && !type.equals(str(kind, "typeCode"))) {
                    continue;
                }
                int sold = 0;
                int used = 0;
                for (JsonObject c : list("coupons")) {
                    if (str(kind, "name").equals(str(c, "couponName"))) {
                        sold++;
                        used += bool(c, "used") ? 1 : 0;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("name", str(kind, "name"));
                o.addProperty("saleAmount", sold);
                o.addProperty("usedAmount", used);
                a.add(o);
            }
            return Resp.ok(a);
        });
    }

    // ------------------------------ coupons ------------------------------

    private JsonObject coupon(String id) {
        for (JsonObject c : list("coupons")) {
            if (c.get("couponId").getAsString().equals(id)) {
                return c;
            }
        }
        throw refuse("券不存在");
    }

    private void couponRoutes() {
        get("/coupon/info", r -> Resp.ok(pick(coupon(r.required("couponId")), COUPON_FIELDS)));

        // userName is the customer id that the lookup returned.
        post("/coupon/use", r -> {
            JsonObject c = coupon(r.required("couponId"));
            if (bool(c, "used")) {
                throw refuse("该券已使用");
            }
            LocalDateTime now = StubUtil.now();
            if (str(c, "deadTime") != null && StubUtil.parse(str(c, "deadTime")).isBefore(now)) {
                throw refuse("该券已过期");
            }
            if (str(c, "effectTime") != null && StubUtil.parse(str(c, "effectTime")).isAfter(now)) {
                throw refuse("该券尚未生效");
            }
            String user = r.param("userName");
            if (user == null || !user.equals(str(c, "customerId"))) {
                throw refuse("券与用户不匹配");
            }
            c.addProperty("used", true);
            c.addProperty("useTime", StubUtil.format(now));
            c.addProperty("usedBy", user);
            return done("用券成功");
        });

        // Used coupons of a period by use time: timeType 1..4 = 本日, 本月, 三月内, 本年,
        // newest first, page from 0.
        get("/coupon/used", r -> {
            int type = r.intParam("timeType", 1);
            if (type < 1 || type > 4) {
                throw refuse("时间类型错误");
            }
            LocalDate today = LocalDate.now();
            LocalDate from = type == 1 ? today : type == 2 ? today.withDayOfMonth(1)
                    : type == 3 ? today.minusMonths(3) : today.withDayOfYear(1);
            List<JsonObject> used = new ArrayList<JsonObject>();
            for (JsonObject c : list("coupons")) {
                if (bool(c, "used") && !StubUtil.parse(str(c, "useTime")).toLocalDate().isBefore(from)) {
                    used.add(c);
                }
            }
            used.sort(newestFirst("useTime"));
            return Resp.ok(page(copies(used, COUPON_FIELDS), pageNo(r), pageSize(r)));
        });
    }

    // ------------------------------ orders ------------------------------

    private JsonObject order(String id) {
        for (JsonObject o : list("orders")) {
            if (o.get("lineitemId").getAsString().equals(id)) {
                return o;
            }
        }
        throw refuse("订单不存在");
    }

    private static String statusOf(JsonObject o) {
        return str(o, "totalStatus");
    }

    private static void require(JsonObject o, String... statuses) {
        if (!Arrays.asList(statuses).contains(statusOf(o))) {
            throw refuse("订单当前状态不能进行此操作");
        }
    }

    private static List<JsonObject> nodes(JsonObject o) {
        if (!o.has("maintainDetails")) {
            o.add("maintainDetails", new JsonArray());
        }
        return objects(o.getAsJsonArray("maintainDetails"));
    }

    private static List<String> pictures(JsonObject node) {
        String p = str(node, "pictureUrl");
        List<String> list = new ArrayList<String>();
        if (p != null && !p.isEmpty()) {
            list.addAll(Arrays.asList(p.split(",")));
        }
        return list;
    }

    private static void addNode(JsonObject o, boolean first, String name, String memo,
                                List<String> pics) {
        JsonObject n = new JsonObject();
        n.addProperty("maintainName", name);
        n.addProperty("maintainMemo", memo);
        n.addProperty("createdTime", StubUtil.format(StubUtil.now()));
        n.addProperty("pictureUrl", String.join(",", pics));
        JsonArray a = o.getAsJsonArray("maintainDetails");
        if (a == null) {
            a = new JsonArray();
            o.add("maintainDetails", a);
        }
        if (first) {
            JsonArray b = new JsonArray();
            b.add(n);
            b.addAll(a);
            o.add("maintainDetails", b);
        } else {
            a.add(n);
        }
    }

    /** An order as OrderBean, pictures as absolute URLs. */
    private JsonObject orderBean(JsonObject o) {
        JsonObject b = pick(o, ORDER_FIELDS);
        if (b.has("commodityIcon") && !b.get("commodityIcon").isJsonNull()) {
            b.addProperty("commodityIcon", server.abs(str(b, "commodityIcon")));
        }
        if (o.has("fileUrls")) {
            JsonArray urls = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("fileUrls")) {
                urls.add(new JsonPrimitive(server.abs(e.getAsString())));
            }
            b.add("fileUrls", urls);
        }
        return b;
    }

    private List<JsonObject> orderBeans(List<JsonObject> orders) {
        orders.sort(newestFirst("orderTime"));
        List<JsonObject> beans = new ArrayList<JsonObject>();
        for (JsonObject o : orders) {
            beans.add(orderBean(o));
        }
        return beans;
    }

    private List<JsonObject> orders(Predicate<JsonObject> p) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject o : list("orders")) {
            if (p.test(o)) {
                found.add(o);
            }
        }
        return found;
    }

    private int count(String... statuses) {
        return orders(o -> Arrays.asList(statuses).contains(statusOf(o))).size();
    }

    /** Settled orders (with a settle time) of a bill period: 1 today, 2 this week, 3 this month. */
    private List<JsonObject> bill(int type) {
        if (type < 1 || type > 3) {
            throw refuse("时间类型错误");
        }
        LocalDate today = LocalDate.now();
        LocalDate from = type == 1 ? today : type == 2 ? today.with(DayOfWeek.MONDAY)
                : today.withDayOfMonth(1);
        return orders(o -> str(o, "settleTime") != null
                && !StubUtil.parse(str(o, "settleTime")).toLocalDate().isBefore(from));
    }

    private void orderRoutes() {
        get("/order/num", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("needFeedBack", count("30"));
            o.addProperty("inService", count("40", "42"));
            o.addProperty("settleMent", count("45"));
            return Resp.ok(o);
        });

        // type 1 awaiting feedback (30), 2 in service (40, 42), 3 to settle (45), 4 all,
        // 5 finished (65); newest first, page from 0.
        get("/order/list", r -> {
            int type = r.intParam("type", 4);
            Predicate<JsonObject> p;
            switch (type) {
                case 1: p = o -> "30".equals(statusOf(o)); break;
                case 2: p = o -> "40".equals(statusOf(o)) || "42".equals(statusOf(o)); break;
                case 3: p = o -> "45".equals(statusOf(o)); break;
                case 4: p = o -> true; break;
                case 5: p = o -> "65".equals(statusOf(o)); break;
                default: throw refuse("订单类型错误");
            }
            return Resp.ok(page(orderBeans(orders(p)), pageNo(r), pageSize(r)));
        });

        // Order number, name, phone, car number or service name containing the text; no content
        // when nothing matches.
        get("/order/search", r -> {
            String text = r.required("condition").toLowerCase();
            List<JsonObject> found = orders(o -> {
                for (String k : new String[] {"lineitemId", "contactsName", "contactsPhone",
                        "carNumber", "commodityName"}) {
                    String v = str(o, k);
                    if (v != null && v.toLowerCase().contains(text)) {
                        return true;
                    }
                }
                return false;
            });
            JsonObject page = page(orderBeans(found), 0, Math.max(found.size(), 1));
            if (found.isEmpty()) {
                page.remove("content");
            }
            return Resp.ok(page);
        });

        get("/order/bill", r -> {
            List<JsonObject> found = bill(r.intParam("timeType", 1));
            return Resp.ok(page(orderBeans(found), pageNo(r), pageSize(r)));
        });

        get("/order/bill/total", r -> {
            int amount = 0;
            List<JsonObject> found = bill(r.intParam("timeType", 1));
            for (JsonObject o : found) {
                amount += Integer.parseInt(str(o, "payAmount"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("number", found.size());
            o.addProperty("amount", amount);
            return Resp.ok(o);
        });

        get("/order/detail", r -> {
            JsonObject o = order(r.required("lineitemId"));
            JsonObject b = orderBean(o);
            JsonArray details = new JsonArray();
            for (JsonObject n : nodes(o)) {
                JsonObject d = pick(n, NODE_FIELDS);
                List<String> urls = new ArrayList<String>();
                for (String p : pictures(n)) {
                    urls.add(server.abs(p));
                }
                d.addProperty("pictureUrl", String.join(",", urls));
                details.add(d);
            }
            b.add("maintainDetails", details);
            return Resp.ok(b);
        });

        // Accept (30 -> 40) or refuse with a reason (30 -> 62).
        post("/order/status", r -> {
            JsonObject o = order(r.required("lineitemId"));
            require(o, "30");
            String now = StubUtil.format(StubUtil.now());
            if ("true".equals(r.param("accept"))) {
                o.addProperty("totalStatus", "40");
                o.addProperty("acceptTime", now);
                return done("已接单");
            }
            String reason = r.param("cancelReason");
            if (reason == null || reason.trim().isEmpty()) {
                throw refuse("请选择拒绝原因");
            }
            o.addProperty("totalStatus", "62");
            o.addProperty("cancelReason", reason.trim());
            o.addProperty("cancelTime", now);
            return done("已拒单");
        });

        post("/order/service/start", r -> {
            JsonObject o = order(r.required("lineitemId"));
            require(o, "40");
            o.addProperty("totalStatus", "42");
            addNode(o, false, "开始服务", "开始服务", new ArrayList<String>());
            return done("已开始服务");
        });

        // serviceHours = day * 24 + hour from now (0..128): recorded, and the service starts.
        post("/order/appointment", r -> {
            JsonObject o = order(r.required("lineitemId"));
            int hours = r.intParam("serviceHours", -1);
            if (hours < 0 || hours > 128) {
                throw refuse("预约时间错误");
            }
            require(o, "40");
            String time = StubUtil.format(StubUtil.now().plusHours(hours));
            o.addProperty("serviceHours", hours);
            o.addProperty("serviceTime", time);
            o.addProperty("totalStatus", "42");
            addNode(o, false, "开始服务", "开始服务，预约服务时间" + time, new ArrayList<String>());
            return done("预约成功");
        });

        // Settlement amount in fen (42 -> 45).
        post("/order/payamount", r -> {
            JsonObject o = order(r.required("lineitemId"));
            int amount = r.intParam("payAmount", 0);
            if (amount <= 0) {
                throw refuse("结算金额必须大于0");
            }
            require(o, "42");
            o.addProperty("payAmount", String.valueOf(amount));
            o.addProperty("totalStatus", "45");
            o.addProperty("settleTime", StubUtil.format(StubUtil.now()));
            return done("结算请求已提交");
        });

        // A progress node: ordersState 1 service form (put first), 2 repair, 4 settlement form;
        // text comCause; up to three pictures kept and served under /files/.
        post("/order/upload", r -> {
            JsonObject o = order(r.required("lineitemId"));
            String stage = r.required("ordersState");
            String label = "1".equals(stage) ? "服务单" : "2".equals(stage) ? "维修过程"
                    : "4".equals(stage) ? "结算单" : null;
            if (label == null) {
                throw refuse("上传类型错误");
            }
            require(o, "40", "42");
            List<Part> files = new ArrayList<Part>();
            for (List<Part> ps : r.parts.values()) {
                for (Part p : ps) {
                    if (p.filename != null) {
                        files.add(p);
                    }
                }
            }
            String text = r.param("comCause") == null ? "" : r.param("comCause").trim();
            if (files.isEmpty() && text.isEmpty()) {
                throw refuse("请填写描述信息或上传图片");
            }
            if (files.size() > 3) {
                throw refuse("最多上传三张图片");
            }
            List<String> pics = new ArrayList<String>();
            for (Part p : files) {
                String type = p.contentType == null ? "image/jpeg" : p.contentType;
                String ext = p.filename.matches(".*\\.[A-Za-z0-9]{1,5}")
                        ? p.filename.substring(p.filename.lastIndexOf('.')).toLowerCase()
                        : type.contains("png") ? ".png" : ".jpg";
                pics.add(server.storeFile(ext, type, p.data));
            }
            addNode(o, "1".equals(stage), label, text, pics);
            return done("上传成功");
        });
    }

    // ------------------------------ messages ------------------------------

    private void messageRoutes() {
        get("/message/unread", r -> {
            boolean unread = false;
            for (JsonObject m : list("messages")) {
                unread |= "2002".equals(str(m, "messageStatus"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("flag", unread);
            return Resp.ok(o);
        });

        // Messages of the type, newest first, page from 0.
        get("/message/list", r -> {
            String type = r.param("messageType");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject m : list("messages")) {
                if (type == null || type.equals(str(m, "messageType"))) {
                    found.add(m);
                }
            }
            found.sort(newestFirst("createTime"));
            return Resp.ok(page(copies(found, MESSAGE_FIELDS), pageNo(r), pageSize(r)));
        });

        // Status of the listed messages, e.g. "2001" read, "2002" unread.
        post("/message/status", r -> {
            String status = r.param("status");
            if (!"2001".equals(status) && !"2002".equals(status)) {
                throw refuse("消息状态错误");
            }
            List<String> ids = r.params.get("ids");
            if (ids == null || ids.isEmpty()) {
                throw refuse("缺少参数ids");
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (String id : ids) {
                found.add(message(id));
            }
            for (JsonObject m : found) {
                m.addProperty("messageStatus", status);
            }
            return done("已更新");
        });

        post("/message/delete", r -> {
            JsonObject m = message(r.required("messageId"));
            JsonArray a = state.getAsJsonArray("messages");
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i) == m) {
                    a.remove(i);
                    break;
                }
            }
            return done("已删除");
        });

        post("/message/delete/all", r -> {
            state.add("messages", new JsonArray());
            return done("已清空");
        });
    }

    private JsonObject message(String id) {
        for (JsonObject m : list("messages")) {
            if (m.get("msgId").getAsString().equals(id.trim())) {
                return m;
            }
        }
        throw refuse("消息不存在");
    }

    // ------------------------------ money ------------------------------

    private void moneyRoutes() {
        // Takes the amount off the balance and records a pending withdrawal, expected in a day.
        post("/account/drawmoney", r -> {
            JsonObject req = r.json();
            int amount = num(req, "amount");
            JsonObject shop = shop();
            int balance = num(shop, "accountBalance");
            if (amount <= 0) {
                throw refuse("提现金额必须大于0");
            }
            if (amount > balance) {
                throw refuse("提现金额不能超过账户余额");
            }
            if (amount > DRAW_LIMIT) {
                throw refuse("单笔金额不能超过5000元");
            }
            if (!str(shop, "bankNo").equals(str(req, "bankNo"))) {
                throw refuse("银行卡信息有误");
            }
            LocalDateTime now = StubUtil.now();
            String orderNo = "TX" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(now)
                    + String.format("%02d", ++drawSeq % 100);
            shop.addProperty("accountBalance", balance - amount);
            JsonObject w = new JsonObject();
            w.addProperty("orderNo", orderNo);
            w.addProperty("bankName", str(shop, "bankName"));
            w.addProperty("bankNo", str(shop, "bankNo"));
            w.addProperty("money", amount);
            w.addProperty("status", "1");
            w.addProperty("submitTime", StubUtil.format(now));
            w.addProperty("expectedTime", StubUtil.format(now.plusDays(1)));
            state.getAsJsonArray("withdrawals").add(w);
            JsonObject o = pick(w, "bankName", "bankNo", "orderNo");
            o.addProperty("amount", amount);
            return Resp.ok(o);
        });

        // Withdrawals, newest first. stateList: pending [expected time]; done [submit, arrival].
        get("/account/drawmoney/records", r -> {
            List<JsonObject> all = list("withdrawals");
            all.sort(newestFirst("submitTime"));
            List<JsonObject> records = new ArrayList<JsonObject>();
            for (JsonObject w : all) {
                JsonObject o = new JsonObject();
                boolean done = "2".equals(str(w, "status"));
                o.addProperty("drawMoneyStatus", done ? "2" : "1");
                o.addProperty("time", str(w, "submitTime"));
                o.addProperty("money", String.valueOf(num(w, "money")));
                JsonArray nodes = new JsonArray();
                for (String k : done ? new String[] {"submitTime", "arrivalTime"}
                        : new String[] {"expectedTime"}) {
                    JsonObject n = new JsonObject();
                    n.addProperty("time", str(w, k));
                    nodes.add(n);
                }
                o.add("stateList", nodes);
                records.add(o);
            }
            return Resp.ok(page(records, pageNo(r), pageSize(r)));
        });

        get("/account/income/records", r -> {
            List<JsonObject> all = list("incomes");
            all.sort(newestFirst("time"));
            List<JsonObject> records = new ArrayList<JsonObject>();
            for (JsonObject i : all) {
                JsonObject o = pick(i, "orderNo", "operateType", "time");
                o.addProperty("money", String.valueOf(num(i, "money")));
                records.add(o);
            }
            return Resp.ok(page(records, pageNo(r), pageSize(r)));
        });
    }

    // ------------------------------ helpers ------------------------------

    private static int pageNo(Req r) {
        return r.intParam("page", 0);
    }

    private static int pageSize(Req r) {
        return r.intParam("size", 10);
    }

    private static Comparator<JsonObject> newestFirst(String key) {
        return Comparator.comparing((JsonObject o) -> str(o, key),
                Comparator.nullsLast(Comparator.reverseOrder()));
    }

    private static List<JsonObject> copies(List<JsonObject> list, String... keys) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : list) {
            out.add(pick(o, keys));
        }
        return out;
    }
}
