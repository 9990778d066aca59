/*
 * The API server stand-in's endpoints: each answers from the server's state and the request.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers a handler for each API path on the given ApiServer; each handler reads and changes the
 * server's shared JSON state in place, so a change made by one call shows in later calls. Drivers,
 * orders, errands, notices, records and pick-ups are found by a linear scan of the named array. A
 * missing entry, or an order whose driverId differs from the caller's, ends the call with an
 * ApiError carrying a negative code. Replies are deep copies: driver copies drop the password, and
 * order copies also carry the company and every price-rule field.
 */
final class Endpoints {
    private Endpoints() {
    }

    static void register(ApiServer s) {
        JsonObject st = s.state;

        // log-in, the driver and the home page
        s.on("v1/login", (p, t) -> {
            JsonObject d = first(st, "drivers", o -> str(o, "username").equals(p.get("username")));
            if (d == null || !str(d, "password").equals(p.get("password"))) {
                throw new ApiServer.ApiError(-3, "工号或密码错误");
            }
            JsonObject whole = s.envelope(0, "ok", driverJson(d));
            whole.add("settings", st.get("setting"));
            return new ApiServer.Whole(whole);
        });
        s.on("v1/onlined", (p, t) -> driverJson(driver(st, p.get("id"))));
        s.on("v1/getDriver", (p, t) -> driverJson(driver(st, p.get("driverId"))));
        s.on("v1/changeStatus", (p, t) -> {
            driver(st, p.get("driverID")).addProperty("status", Integer.parseInt(p.get("status")));
            return null;
        });
        s.on("v1/home", (p, t) -> {
            JsonObject d = driver(st, p.get("driverID"));
            long id = num(d, "id");
            JsonObject home = new JsonObject();
            home.add("driver", driverJson(d));
            home.add("newTasks", orders(st, o -> num(o, "driverId") == id && num(o, "status") == 1));
            home.add("excuteTasks", orders(st, o -> num(o, "driverId") == id && num(o, "status") == 2));
            JsonArray finished = orders(st, o -> num(o, "driverId") == id && (num(o, "status") == 3 || num(o, "status") == 6));
            home.add("finishTasks", finished);
            home.add("setting", st.get("setting"));
            JsonObject statistics = new JsonObject();
            double total = 0;
            for (JsonElement e : finished) {
                total += e.getAsJsonObject().get("realCash").getAsDouble();
            }
            statistics.addProperty("finishCount", finished.size());
            statistics.addProperty("totalCash", total);
            home.add("statistics", statistics);
            return home;
        });

        // a driving order's life
        s.on("v1/getOrderInfo", (p, t) -> orderJson(st, order(st, p.get("orderId"))));
        s.on("v1/acceptOrder", (p, t) -> {
            JsonObject o = mine(st, p.get("orderID"), p.get("driverID"));
            o.addProperty("status", 2);
            return orderJson(st, o);
        });
        s.on("v1/refuseOrder", (p, t) -> {
            JsonObject o = mine(st, p.get("orderID"), p.get("driverID"));
            o.addProperty("driverId", 0);
            o.addProperty("status", 0);
            return null;
        });
        s.on("v1/rushOrder", (p, t) -> {
            driver(st, p.get("driverId"));
            double lat = Double.parseDouble(p.get("latitude"));
            double lng = Double.parseDouble(p.get("longitude"));
            List<JsonObject> open = all(st, "orders", o -> o.has("rush") && num(o, "driverId") == 0);
            open.sort(Comparator.comparingDouble(o -> km(lat, lng, o)));
            JsonArray list = new JsonArray();
            open.forEach(o -> list.add(orderJson(st, o)));
            return list;
        });
        s.on("v1/getRushOrder", (p, t) -> {
            driver(st, p.get("driverId"));
            JsonObject o = order(st, p.get("orderId"));
            if (num(o, "driverId") != 0) {
                throw new ApiServer.ApiError(-10, "订单已被抢");
            }
            o.addProperty("driverId", Long.parseLong(p.get("driverId")));
            o.addProperty("status", 2);
            return orderJson(st, o);
        });
        s.on("v2/fillOrder", (p, t) -> {
            driver(st, p.get("driverID"));
            JsonObject o = new JsonObject();
            o.addProperty("id", 1000 + st.getAsJsonArray("orders").size());
            o.addProperty("orderNumber", "B" + o.get("id").getAsLong());
            o.addProperty("clientName", p.get("clientName"));
            o.addProperty("clientPhone", p.get("clientPhone"));
            o.addProperty("fromPlace", p.get("fromPlace"));
            o.addProperty("memo", p.get("fromSource"));
            o.addProperty("orderType", "1".equals(p.get("type")) ? "专车" : "代驾");
            o.addProperty("serverTime", Long.parseLong(p.get("serverTimeStamp")));
            o.addProperty("companyID", 1);
            o.addProperty("status", 2);
            o.addProperty("subStatus", 0);
            o.addProperty("driverId", Long.parseLong(p.get("driverID")));
            o.addProperty("latitude", Double.parseDouble(p.get("clientLatitude")));
            o.addProperty("longitude", Double.parseDouble(p.get("clientLongitude")));
            st.getAsJsonArray("orders").add(o);
            return orderJson(st, o);
        });
        s.on("v1/getMemberInfo", (p, t) -> member(st, p.get("phone")));
        s.on("v1/getMemberAccountInfo", (p, t) -> member(st, p.get("phone")));
        s.on("v1/arrivePlace", (p, t) -> {
            JsonObject o = mine(st, p.get("orderID"), p.get("driverID"));
            o.addProperty("subStatus", 2);
            o.addProperty("arriveTime", Long.parseLong(p.get("arriveTime")));
            return null;
        });
        s.on("v1/startDrive", (p, t) -> {
            JsonObject o = mine(st, p.get("orderID"), p.get("driverID"));
            o.addProperty("subStatus", 3);
            if (!p.get("toPlace").isEmpty()) {
                o.addProperty("toPlace", p.get("toPlace"));
                o.addProperty("toPlaceLatitude", Double.parseDouble(p.get("toPlaceLatitude")));
            }
            return null;
        });
        s.on("v1/completeTask", (p, t) -> {
            JsonObject o = mine(st, p.get("orderID"), p.get("driverID"));
            if (num(o, "status") >= 3) {
                JsonObject whole = s.envelope(-11, "订单已结算", orderJson(st, o));
                return new ApiServer.Whole(whole);
            }
            for (String k : new String[]{"shouldCash", "realCash", "mileage"}) {
                o.addProperty(k, Double.parseDouble(p.get(k)));
            }
            o.addProperty("payType", p.get("payType"));
            o.addProperty("status", 3);
            return null;
        });
        s.on("v1/reportTask", new String[]{"appKey", "timestamp", "driverID", "xml"}, (p, t) -> {
            Matcher m = Pattern.compile("<id>(\\d+)</id>.*<cost>([^<]*)</cost>.*<desc>([^<]*)</desc>", Pattern.DOTALL).matcher(p.get("xml"));
            if (!m.find()) {
                throw new ApiServer.ApiError(-1, "参数错误");
            }
            JsonObject o = mine(st, m.group(1), p.get("driverID"));
            if (num(o, "status") != 3) {
                throw new ApiServer.ApiError(-12, "订单未结算");
            }
            o.addProperty("status", 6);
            o.addProperty("reportCost", Double.parseDouble(m.group(2)));
            o.addProperty("reportDesc", m.group(3));
            return null;
        });
        s.on("v1/cancelOrder", (p, t) -> {
            JsonObject o = mine(st, p.get("orderID"), p.get("driverID"));
            o.addProperty("status", 5);
            o.addProperty("cause", p.get("cause"));
            return null;
        });
        s.on("v1/queryTurnDrivers", (p, t) -> {
            JsonObject me = driver(st, p.get("driverID"));
            JsonObject o = mine(st, p.get("orderID"), p.get("driverID"));
            List<JsonObject> others = all(st, "drivers", d -> d != me && num(d, "status") != 0);
            others.sort(Comparator.comparingDouble(d -> km(o, d)));
            JsonArray list = new JsonArray();
            for (JsonObject d : others) {
                JsonObject j = driverJson(d);
                j.addProperty("distance", String.format("%.1f", km(o, d)));
                list.add(j);
            }
            return list;
        });
        s.on("v1/turnOrder", (p, t) -> {
            JsonObject o = mine(st, p.get("orderID"), p.get("driverID"));
            JsonObject to = driver(st, p.get("toDriverID"));
            o.addProperty("driverId", num(to, "id"));
            o.addProperty("status", 1);
            return null;
        });

        // errands
        s.on("v1/acceptErrand", (p, t) -> {
            JsonObject e = errand(st, p.get("orderID"));
            long driverId = num(driver(st, p.get("driverID")), "id");
            if (num(e, "employId") != 0 && num(e, "employId") != driverId) {
                throw new ApiServer.ApiError(-10, "订单已被接");
            }
            e.addProperty("employId", driverId);
            e.addProperty("status", 1);
            return e;
        });
        s.on("v1/refuseErrand", (p, t) -> {
            errand(st, p.get("orderID"));
            return null;
        });
        s.on("v1/finishErrand", (p, t) -> {
            JsonObject e = errand(st, p.get("orderId"));
            if (num(e, "employId") != Long.parseLong(p.get("driverId"))) {
                throw new ApiServer.ApiError(-10, "订单不存在");
            }
            e.addProperty("status", 4);
            e.addProperty("realCash", Double.parseDouble(p.get("realCash")));
            e.addProperty("mileage", Double.parseDouble(p.get("mileage")));
            return null;
        });

        // push, devices and locations
        s.on("v1/bindDevice", (p, t) -> {
            driver(st, p.get("driverID")).addProperty("clientId", p.get("userID"));
            return null;
        });
        s.open("v1/getDeviceInfo", (p, t) -> {
            JsonObject device = new JsonObject();
            p.forEach(device::addProperty);
            driver(st, p.get("driverId")).add("device", device);
            return null;
        });
        s.on("v1/uploadPosition", (p, t) -> {
            JsonObject d = driver(st, p.get("driverID"));
            d.addProperty("latitude", Double.parseDouble(p.get("latitude")));
            d.addProperty("longitude", Double.parseDouble(p.get("longitude")));
            return null;
        });
        s.on("v1/uploadDriverStatus", (p, t) -> {
            JsonObject d = driver(st, p.get("driverID"));
            JsonArray locations = s.gson.fromJson(p.get("locations"), JsonArray.class);
            d.addProperty("uploadedLocations", (d.has("uploadedLocations") ? num(d, "uploadedLocations") : 0) + locations.size());
            return null;
        });

        // notices
        s.on("v1/queryNotice", (p, t) -> {
            long driverId = num(driver(st, p.get("driverID")), "id");
            List<JsonObject> notices = all(st, "notices", n -> true);
            notices.sort(Comparator.comparingLong(n -> -num(n, "created")));
            JsonArray list = new JsonArray();
            for (JsonObject n : notices) {
                JsonObject c = n.deepCopy();
                c.addProperty("driverId", driverId);
                list.add(c);
            }
            return page(list, p);
        });
        s.open("v1/viewNotice", (p, t) -> {
            JsonObject n = first(st, "notices", o -> String.valueOf(num(o, "id")).equals(t));
            if (n == null) {
                throw new ApiServer.ApiError(-10, "公告不存在");
            }
            return new ApiServer.Html("<html><body><h3>" + str(n, "title") + "</h3><p>" + str(n, "content") + "</p></body></html>");
        });

        // nearby drivers
        s.on("v3/queryNearDrivers", (p, t) -> {
            JsonObject me = driver(st, p.get("driverId"));
            double lat = Double.parseDouble(p.get("latitude"));
            double lng = Double.parseDouble(p.get("longitude"));
            List<JsonObject> others = all(st, "drivers", d -> d != me && d.has("latitude"));
            others.sort(Comparator.comparingDouble(d -> km(lat, lng, d)));
            JsonArray list = new JsonArray();
            for (JsonObject d : others) {
                JsonObject r = new JsonObject();
                r.addProperty("driverId", num(d, "id"));
                r.addProperty("driverName", str(d, "realname"));
                r.addProperty("driverUserName", str(d, "username"));
                r.addProperty("driverLat", d.get("latitude").getAsDouble());
                r.addProperty("driverLng", d.get("longitude").getAsDouble());
                r.addProperty("driverStatus", num(d, "status") == 0 ? 1 : 0);
                r.addProperty("driverDistance", String.format("%.1f公里", km(lat, lng, d)));
                list.add(r);
            }
            return list;
        });

        // the More tab
        s.on("v1/rechargeRecord", (p, t) -> {
            JsonArray paid = records(st, "recharges", p.get("driverId"));
            paid.asList().removeIf(r -> r.getAsJsonObject().has("paid") && !r.getAsJsonObject().get("paid").getAsBoolean());
            return page(paid, p);
        });
        s.on("v1/consumedRecord", (p, t) -> page(records(st, "consumptions", p.get("driverId")), p));
        s.on("v1/createRecharge", (p, t) -> {
            driver(st, p.get("driverId"));
            JsonObject r = new JsonObject();
            r.addProperty("driverId", Long.parseLong(p.get("driverId")));
            r.addProperty("rechargeType", 1);
            r.addProperty("money", Double.parseDouble(p.get("money")));
            r.addProperty("orderId", "R" + System.nanoTime());
            r.addProperty("created", System.currentTimeMillis());
            r.addProperty("paid", false);
            st.getAsJsonArray("recharges").add(r);
            return r;
        });
        s.on("v1/changePassword", (p, t) -> {
            JsonObject d = driver(st, p.get("driverId"));
            if (!str(d, "password").equals(p.get("oldPassword"))) {
                throw new ApiServer.ApiError(-3, "原密码错误");
            }
            d.addProperty("password", p.get("newPassword"));
            return null;
        });
        s.on("v1/checkVersion", (p, t) -> {
            JsonObject v = st.getAsJsonObject("version");
            JsonObject info = new JsonObject();
            boolean newest = Integer.parseInt(p.get("buildversion")) >= num(v, "buildversion");
            info.addProperty("newest", newest);
            info.addProperty("introduce", str(v, "notes"));
            if (!newest) {
                info.add("appVersion", v);
            }
            return info;
        });
        s.open("v1/areaDetail", (p, t) -> {
            JsonObject r = st.getAsJsonObject("priceRule");
            return new ApiServer.Html("<html><body><h3>收费标准</h3><p>起步价" + num(r, "qbPrice") + "元（含" + num(r, "qbDistance")
                    + "公里），超出后每公里" + num(r, "kmPrice") + "元；免费等候" + num(r, "freeWaitTime") + "分钟，超出后每分钟"
                    + num(r, "waitPrice") + "元。</p></body></html>");
        });
        s.on("v3/getQrCode", (p, t) -> {
            JsonObject d = driver(st, p.get("id"));
            JsonObject q = new JsonObject();
            q.addProperty("picture", ApiServer.URL + "/upload/qr/" + num(d, "id") + ".png");
            q.addProperty("showContent", "扫码关注，司机" + str(d, "realname") + "为您服务");
            q.addProperty("shareContent", "找代驾，就找工号" + str(d, "username"));
            q.addProperty("shareTitle", "代驾司机" + str(d, "realname"));
            return q;
        });
        s.on("v3/queryRebate", (p, t) -> {
            JsonArray list = records(st, "rebates", p.get("driverId"));
            double total = 0;
            for (JsonElement e : list) {
                total += e.getAsJsonObject().get("money").getAsDouble();
            }
            JsonObject r = new JsonObject();
            r.addProperty("totalMoney", total);
            r.add("page", page(list, p));
            return r;
        });
        s.on("v3/queryReferrer", (p, t) -> records(st, "referrers", p.get("driverId")));

        // work-car pick-ups
        s.on("v1/queryWorkCar", (p, t) -> {
            long carId = num(driver(st, p.get("driverID")), "id");
            JsonArray list = new JsonArray();
            all(st, "pickups", u -> num(u, "workCarId") == carId && num(u, "state") < 3).forEach(list::add);
            return list;
        });
        s.on("v1/goPickup", (p, t) -> pickup(st, p, 0));
        s.on("v1/driverGetOn", (p, t) -> pickup(st, p, 1));
        s.on("v1/completePickup", (p, t) -> pickup(st, p, 2));
    }

    /** Moves a pick-up of this work car from the given state to the next. */
    private static Object pickup(JsonObject st, Map<String, String> p, int from) throws ApiServer.ApiError {
        long carId = num(driver(st, p.get("driverId")), "id");
        JsonObject u = first(st, "pickups", o -> String.valueOf(num(o, "id")).equals(p.get("pickupId")) && num(o, "workCarId") == carId);
        if (u == null) {
            throw new ApiServer.ApiError(-10, "接送不存在");
        }
        if (num(u, "state") != from) {
            throw new ApiServer.ApiError(-20, "接送状态已变化");
        }
        u.addProperty("state", from + 1);
        return null;
    }

    private static JsonObject driver(JsonObject st, String id) throws ApiServer.ApiError {
        JsonObject d = first(st, "drivers", o -> String.valueOf(num(o, "id")).equals(id));
        if (d == null) {
            throw new ApiServer.ApiError(-14, "司机不存在");
        }
        return d;
    }

    private static JsonObject driverJson(JsonObject d) {
        JsonObject j = d.deepCopy();
        j.remove("password");
        return j;
    }

    private static JsonObject order(JsonObject st, String id) throws ApiServer.ApiError {
        JsonObject o = first(st, "orders", x -> String.valueOf(num(x, "id")).equals(id));
        if (o == null) {
            throw new ApiServer.ApiError(-10, "订单不存在");
        }
        return o;
    }

    /** An order of this driver's. */
    private static JsonObject mine(JsonObject st, String orderId, String driverId) throws ApiServer.ApiError {
        JsonObject o = order(st, orderId);
        if (!String.valueOf(num(o, "driverId")).equals(driverId)) {
            throw new ApiServer.ApiError(-10, "订单不存在");
        }
        return o;
    }

    /** An order as the app reads it: with its company and the price rule. */
    private static JsonObject orderJson(JsonObject st, JsonObject o) {
        JsonObject j = o.deepCopy();
        j.add("company", st.get("company"));
        st.getAsJsonObject("priceRule").entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        if (!j.has("realCash")) {
            j.addProperty("realCash", 0);
        }
        return j;
    }

    private static JsonArray orders(JsonObject st, Predicate<JsonObject> which) {
        JsonArray list = new JsonArray();
        all(st, "orders", which).forEach(o -> list.add(orderJson(st, o)));
        return list;
    }

    private static JsonObject errand(JsonObject st, String id) throws ApiServer.ApiError {
        JsonObject e = first(st, "errands", o -> String.valueOf(num(o, "orderId")).equals(id));
        if (e == null) {
            throw new ApiServer.ApiError(-10, "订单不存在");
        }
        return e;
    }

    private static JsonObject member(JsonObject st, String phone) throws ApiServer.ApiError {
        if (phone == null || phone.isEmpty()) {
            throw new ApiServer.ApiError(-1, "参数错误");
        }
        JsonObject m = first(st, "members", o -> str(o, "phone").equals(phone));
        if (m != null) {
            return m;
        }
        JsonObject none = new JsonObject();
        none.addProperty("phone", phone);
        none.add("type", null);
        none.addProperty("virtual", 0);
        none.add("carNumber", null);
        none.add("address", null);
        none.add("addressLat", null);
        none.add("addressLng", null);
        return none;
    }

    /** The records of one driver, newest first. */
    private static JsonArray records(JsonObject st, String name, String driverId) throws ApiServer.ApiError {
        driver(st, driverId);
        List<JsonObject> list = all(st, name, r -> String.valueOf(num(r, "driverId")).equals(driverId));
        list.sort(Comparator.comparingLong(r -> -num(r, r.has("created") ? "created" : "date")));
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** One page of a list: page (from 0) and limit as the request asks. */
    private static JsonObject page(JsonArray list, Map<String, String> p) {
        int page = Integer.parseInt(p.getOrDefault("page", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
        JsonArray content = new JsonArray();
        for (int i = page * limit; i < Math.min(list.size(), (page + 1) * limit); i++) {
            content.add(list.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.addProperty("first", page == 0);
        o.addProperty("last", (page + 1) * limit >= list.size());
        return o;
    }

    private static List<JsonObject> all(JsonObject st, String name, Predicate<JsonObject> which) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.getAsJsonArray(name)) {
            if (which.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject first(JsonObject st, String name, Predicate<JsonObject> which) {
        List<JsonObject> list = all(st, name, which);
        return list.isEmpty() ? null : list.get(0);
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double km(JsonObject a, JsonObject b) {
        return km(a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble(), b);
    }

    /** Great-circle distance in kilometres. */
    private static double km(double lat, double lng, JsonObject b) {
        double lat2 = b.get("latitude").getAsDouble();
        double lng2 = b.get("longitude").getAsDouble();
        double dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(lng2 - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
