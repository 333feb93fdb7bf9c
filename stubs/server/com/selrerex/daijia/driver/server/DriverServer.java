/*
 * Stand-in: the replacement for the driver web service the app talks to (an ASMX service at
 * ChauffeurBaseRequest's address). POST <base>/Drivers.asmx/<function> with a form body of the
 * request's parameters; the reply is the JSON text the client's results() parses (envelope
 * version, charset, respCode, respMessage, sign, then the function's fields). It does the work on
 * its in-memory DriverState. Also: POST <base>/trace/addpoint (the trace service YingyanSDK posts
 * track points to) and GET <base>/download/driver.apk (the update the version check offers).
 * Payment is a billing service: it answers unpaid until a test calls markPaid.
 * Alone: java -cp <test classes>:<gson> com.selrerex.daijia.driver.server.DriverServer [port] [data.json]
 */
package com.selrerex.daijia.driver.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selrerex.daijia.driver.server.DriverState.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DriverServer {
	public static final String DATA = "com/selrerex/daijia/driver/server/driver-data.json";
	static final String BALANCE_LOW = "余额不足，请充值";
	static final String UP_TO_DATE = "最新客户端版本,不需升级";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final DriverState st;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Fn> functions = new HashMap<>();
	private byte[] download = "replacement update file, not an APK\n".repeat(64).getBytes(StandardCharsets.UTF_8);

	interface Fn { void run(P p, JsonObject out) throws Refused; }

	/** a refusal: respCode + respMessage */
	static final class Refused extends Exception {
		final String code;
		Refused(String code, String message) { super(message); this.code = code; }
	}

	/** request parameters; an absent one reads as "" */
	static final class P {
		final Map<String, String> m;
		P(Map<String, String> m) { this.m = m; }
		String s(String k) { String v = m.get(k); return v == null ? "" : v.trim(); }
		int i(String k, int def) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; } }
	}

	// ------------------------------------------------------------------ start / stop

	public static DriverServer start(int port) throws IOException { return start(port, (File) null); }

	/** port 0 = a free port; data null = the driver-data.json beside this class */
	public static DriverServer start(int port, File data) throws IOException {
		String json = data != null ? Files.readString(data.toPath()) : defaultData();
		return startWithJson(port, json);
	}

	public static DriverServer startWithJson(int port, String json) throws IOException {
		DriverState st = GSON.fromJson(json, DriverState.class);
		return new DriverServer(port, st);
	}

	static String defaultData() throws IOException {
		try (InputStream in = DriverServer.class.getClassLoader().getResourceAsStream(DATA)) {
			if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		File f = new File("stubs/server/" + DATA);
		if (!f.exists()) f = new File(System.getProperty("driver.server.data", f.getPath()));
		return Files.readString(f.toPath());
	}

	private DriverServer(int port, DriverState st) throws IOException {
		this.st = st;
		for (Driver d : st.drivers)
			if (d.latitude != null && d.longitude != null) keepPosition(d.id, d.latitude, d.longitude, "", "");
		for (Order o : st.orders) if (o.city.isEmpty()) o.city = cityOf(o.companyId);
		for (ServiceOrder o : st.serviceOrders) if (o.city.isEmpty()) o.city = cityOf(o.companyId);
		table();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "driver-server"); t.setDaemon(true); return t; });
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() { http.stop(0); pool.shutdownNow(); }

	public int port() { return http.getAddress().getPort(); }
	public String base() { return "http://127.0.0.1:" + port(); }
	/** what driver.service.url should be set to */
	public String url() { return base() + "/Drivers.asmx"; }
	/** where the trace points go: POST form entity_name, latitude, longitude, loc_time, coord_type, dispatch_state, seq */
	public String traceUrl() { return base() + "/trace/addpoint"; }
	public String downloadUrl() { return base() + "/download/driver.apk"; }

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		DriverServer s = start(port, args.length > 1 ? new File(args[1]) : null);
		System.out.println("driver service at " + s.url() + " (trace " + s.traceUrl() + ")");
	}

	// ------------------------------------------------------------------ test-facing methods

	public DriverState state() { return st; }
	public synchronized Driver driver(String idOrLogin) { return st.driver(idOrLogin); }
	public synchronized Order order(String number) { return st.order(number); }
	public synchronized ServiceOrder serviceOrder(String number) { return st.serviceOrder(number); }
	public synchronized Customer customer(String phone) { return st.customer(phone); }
	public synchronized List<Report> reports() { return new ArrayList<>(st.reports); }
	public synchronized List<Upload> uploads() { return new ArrayList<>(st.uploads); }
	public synchronized List<Invoice> invoices() { return new ArrayList<>(st.invoices); }
	public synchronized List<Settlement> settlements(String driverId) { return filter(st.settlements, s -> s.driverId.equals(driverId)); }
	public synchronized List<Entry> entries(String driverId) { return filter(st.entries, e -> e.driverId.equals(driverId)); }
	public synchronized Position position(String driverId) { return st.positions.get(driverId); }
	public synchronized List<TracePoint> tracePoints(String orderNumber) { return new ArrayList<>(st.traceOf(orderNumber)); }
	public synchronized Payment payment(String number) { return findPayment(number, number); }

	/** the billing service's answer turns to paid: the customer's payment reaches the driver's account */
	public synchronized void markPaid(String number) {
		Payment p = findPayment(number, number);
		if (p == null || "2".equals(p.status)) return;
		p.status = "2";
		Driver d = st.driver(p.driverId);
		if (d != null) move(d, money(p.money), BigDecimal.ZERO, "在线支付 " + p.orderNumber, "订单收入");
	}

	/** the customer cancels an order on the server side */
	public synchronized void cancelOrder(String number) {
		Order o = st.order(number);
		if (o != null && !"5".equals(o.status)) o.status = "6";
	}

	/** a new system message for every driver */
	public synchronized Message addMessage(String title, String content) {
		Message m = new Message();
		m.id = String.valueOf(1000 + (++st.sequence));
		m.title = title; m.content = content; m.date = now();
		st.messages.add(m);
		return m;
	}

	public synchronized void setVersion(int newest, int forcedMin, String note) {
		st.version.versionCode = newest; st.version.forcedMin = forcedMin; st.version.note = note;
	}

	public synchronized void setDownload(byte[] bytes) { download = bytes; }

	/** runs a function as the app would (e.g. another driver taking an order) and returns the reply */
	public JsonObject call(String function, Map<String, String> params) {
		return run(function, new P(new LinkedHashMap<>(params)));
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new LinkedHashMap<>();
			form(ex.getRequestURI().getRawQuery(), params);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			if (path.startsWith("/Drivers.asmx/")) {
				String fn = path.substring("/Drivers.asmx/".length());
				JsonObject out = run(fn, new P(params));
				// The reply goes out as bare JSON, unlike an ASMX web method called with a form
				// POST, which wraps its string result in an XML string element; Sender.unwrap
				// accepts both forms.
				send(ex, out == null ? 404 : 200, "application/json; charset=utf-8",
						GSON.toJson(out == null ? envelope("404", "未知接口: " + fn) : out).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/trace/addpoint")) {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(addPoint(new P(params))).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/download/")) {
				byte[] b;
				synchronized (this) { b = download; }
				send(ex, 200, "application/vnd.android.package-archive", b);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void form(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			into.put(k, v);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(body); }
	}

	private JsonObject run(String name, P p) {
		Fn fn = functions.get(name);
		if (fn == null)
			for (Map.Entry<String, Fn> e : functions.entrySet()) if (e.getKey().equalsIgnoreCase(name)) fn = e.getValue();
		if (fn == null) return null;
		JsonObject out = envelope("000", "成功");
		synchronized (this) {
			try {
				fn.run(p, out);
			} catch (Refused r) {
				out = envelope(r.code, r.getMessage());
				// fields some parsers read before or beside respMessage
				out.addProperty("curCount", "0");
				out.addProperty("sumCount", "0");
				out.addProperty("AppCoupon", "0");
				out.add("respResult", new JsonArray());
			}
		}
		out.addProperty("sign", sign(out));
		return out;
	}

	static JsonObject envelope(String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("version", "1.0");
		o.addProperty("charset", "UTF-8");
		o.addProperty("respCode", code);
		o.addProperty("respMessage", message);
		o.addProperty("sign", "");
		return o;
	}

	static String sign(JsonObject o) {
		if (o.has("sign") && !o.get("sign").getAsString().isEmpty()) return o.get("sign").getAsString();
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((o.get("respCode").getAsString() + o.get("respMessage").getAsString()).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) { return ""; }
	}

	// ------------------------------------------------------------------ the functions

	private void table() {
		functions.put("phoneVersionDriver", this::phoneVersion);
		functions.put("driverLoginAndCheckVersion", this::login);
		functions.put("updatePassWord", this::updatePassword);
		functions.put("checkPunchCard", (p, o) -> o.addProperty("Isonline", driverOf(p.s("driverID")).workStatus));
		functions.put("punchCardUp", this::punchUp);
		functions.put("punchCardDown", this::punchDown);
		functions.put("getNotice", this::notice);
		functions.put("getSystemMsg", this::systemMsg);
		functions.put("getwaitOrder", this::waitOrders);
		functions.put("getwaitServiceOrder", this::waitServiceOrders);
		functions.put("RobOrder2", this::robOrder);
		functions.put("RobOrder", this::robServiceOrder);
		functions.put("getNotfinshOrder", this::notFinished);
		functions.put("getDoingOrder", this::notFinished);
		functions.put("cancelOrder", this::cancel);
		functions.put("driverReach", this::reach);
		functions.put("startOrder", this::startOrder);
		functions.put("finshOrderTo", this::finish);
		functions.put("appPayOrder", this::appPay);
		functions.put("selectPayOrderStatus", this::payStatus);
		functions.put("finshServiceOrder", this::finishService);
		functions.put("getOrder", this::history);
		functions.put("saveInvoice", this::invoice);
		functions.put("createOrder", this::createOrder);
		functions.put("createOrderTo", this::createOrder);
		functions.put("getWaitCustomer", this::nearby);
		functions.put("getRevenue", this::revenue);
		functions.put("DriverSettle", this::settle);
		functions.put("DriverSettleHistory", this::settleHistory);
		functions.put("updateDriverInfo", this::accountUpdate);
		functions.put("DriverSoft", (p, o) -> {
			Report r = new Report();
			r.driverId = p.s("driverID"); r.content = p.m.getOrDefault("Content", ""); r.date = now();
			st.reports.add(r);
		});
		functions.put("UploadOrderPosition", (p, o) -> upload("UploadOrderPosition", p.s("bytes"), p.s("FileName"), p.s("orderNumber"), ""));
		functions.put("UploadFile", (p, o) -> upload("UploadFile", p.s("bytes"), p.s("FileName"), p.s("orderNumber"), p.s("driverName")));
		functions.put("uploadDriverPosition", this::driverPosition);
	}

	private void phoneVersion(P p, JsonObject o) throws Refused {
		Version v = st.version;
		int code = p.i("versionCode", 0);
		if (code >= v.versionCode) throw new Refused("200", UP_TO_DATE);
		JsonObject row = new JsonObject();
		row.addProperty("versionCode", String.valueOf(v.versionCode));
		row.addProperty("versionName", v.versionName);
		row.addProperty("upgrade", code < v.forcedMin ? "1" : "0"); // 1 = forced, 0 = optional
		row.addProperty("clientUrl", downloadUrl());
		row.addProperty("clientVersion", p.s("clientVersion").isEmpty() ? "android" : p.s("clientVersion"));
		row.addProperty("note", v.note);
		o.addProperty("respMessage", "发现新版本");
		rows(o, List.of(row), 1);
	}

	private void login(P p, JsonObject o) throws Refused {
		if (p.i("versionCode", 0) < st.version.forcedMin) {
			JsonObject row = new JsonObject();
			row.addProperty("clientUrl", downloadUrl());
			o.addProperty("respCode", "998");
			o.addProperty("respMessage", "司机端已升级，请下载新版本");
			JsonArray a = new JsonArray();
			a.add(row);
			o.add("respResult", a);
			return;
		}
		Driver d = st.driver(p.s("loginName"));
		if (p.s("loginName").isEmpty() || d == null || !d.loginName.equals(p.s("loginName")) || !d.password.equals(p.m.getOrDefault("passWord", "")))
			throw new Refused("001", "用户名或密码错误");
		if (!"1".equals(d.status)) throw new Refused("002", "账号已停用");
		JsonObject row = driverRow(d);
		row.addProperty("CountyTo", d.county);
		o.addProperty("workStatus", d.workStatus);
		rows(o, List.of(row), 1);
	}

	private void updatePassword(P p, JsonObject o) throws Refused {
		Driver d = st.driver(p.s("loginName"));
		if (d == null || !d.loginName.equals(p.s("loginName"))) throw new Refused("002", "司机不存在");
		if (!d.password.equals(p.m.getOrDefault("passWord", ""))) throw new Refused("001", "原密码错误");
		String n = p.m.getOrDefault("newPassword", "");
		if (n.isEmpty()) throw new Refused("003", "新密码不能为空");
		d.password = n;
		JsonObject row = driverRow(d);
		for (String[] kv : new String[][] { { "PassWord", d.password }, { "Longitude", str(d.longitude) },
				{ "IsOnline", d.workStatus }, { "Email", d.email }, { "QQ", d.qq }, { "Photos", "" },
				{ "Province", d.province }, { "YaMoney", plain(d.deposit) }, { "CreateDate", d.createDate },
				{ "Latitude", str(d.latitude) }, { "CreateUser", "" }, { "Star", d.star } })
			row.addProperty(kv[0], kv[1]);
		o.addProperty("respMessage", "密码修改成功");
		rows(o, List.of(row), 1);
	}

	private void punchUp(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("driverID"));
		if (d.balance.compareTo(st.settings.minBalance) < 0) throw new Refused("003", BALANCE_LOW);
		if (!"0".equals(d.workStatus)) { d.workStatus = "0"; d.startWorkTime = now(); d.endWorkTime = ""; }
		o.addProperty("respMessage", "上班打卡成功");
		o.addProperty("StartWorkTime", d.startWorkTime);
		o.addProperty("EndWorkTime", d.endWorkTime);
	}

	private void punchDown(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("driverID"));
		if (!"1".equals(d.workStatus)) { d.workStatus = "1"; d.endWorkTime = now(); }
		o.addProperty("respMessage", "下班打卡成功");
		o.addProperty("StartWorkTime", d.startWorkTime);
		o.addProperty("EndWorkTime", d.endWorkTime);
	}

	private void notice(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("driverID"));
		o.addProperty("RobOrderCount", String.valueOf(mayTake(d) ? waiting(d).size() : 0));
		o.addProperty("HistoryOrderCount", String.valueOf(history(d).size()));
		o.addProperty("NotFinishOrderCount", String.valueOf(unfinished(d).size()));
		// like RobOrderCount, none while an order is in hand: the order tab then leads to that order
		o.addProperty("CompanyServiceOrderCount", String.valueOf(mayTake(d) ? serviceList(d, "1").size() : 0));
		o.addProperty("workStatus", d.workStatus);
		JsonArray a = new JsonArray();
		Set<String> seen = st.deliveredTo(d.id);
		for (Message m : st.messages) {
			if (seen.contains(m.id)) continue;
			JsonObject r = new JsonObject();
			r.addProperty("Title", m.title);
			r.addProperty("Content", m.content);
			a.add(r);
		}
		o.add("respResult", a);
	}

	/**
	 * each message goes to a driver once, newest first: every page is the next pageSize of the messages he has not
	 * had yet (pageIndex only counts the app's pulls, whose page sizes differ: 5 on the main screen, 10 in the list)
	 */
	private void systemMsg(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("driverID"));
		List<Message> fresh = new ArrayList<>();
		for (Message m : st.messages) if (!st.deliveredTo(d.id).contains(m.id)) fresh.add(m);
		fresh.sort(Comparator.comparing((Message m) -> m.date).reversed());
		List<Message> page = page(fresh, 0, p.i("pageSize", 0));
		List<JsonObject> rows = new ArrayList<>();
		for (Message m : page) {
			st.deliveredTo(d.id).add(m.id);
			JsonObject r = new JsonObject();
			r.addProperty("SystemMsgID", m.id);
			r.addProperty("Title", m.title);
			r.addProperty("Content", m.content);
			r.addProperty("Ispush", m.push);
			r.addProperty("Date", m.date);
			r.addProperty("IsRead", "0");
			rows.add(r);
		}
		o.addProperty("RobOrderCount", String.valueOf(mayTake(d) ? waiting(d).size() : 0));
		rows(o, rows, fresh.size());
	}

	private void waitOrders(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("driverID"));
		List<Order> all = waiting(d);
		List<JsonObject> rows = new ArrayList<>();
		for (Order x : page(all, p.i("pageIndex", 0), p.i("pageSize", 0))) rows.add(orderRow(x));
		rows(o, rows, all.size());
	}

	/** orderStatus 1: the driver's service order in service first, then the waiting ones; 3: the driver's in service */
	private void waitServiceOrders(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("driverID"));
		List<ServiceOrder> all = serviceList(d, p.s("orderStatus").isEmpty() ? "1" : p.s("orderStatus"));
		List<JsonObject> rows = new ArrayList<>();
		for (ServiceOrder x : page(all, p.i("pageIndex", 0), p.i("pageSize", 0))) rows.add(serviceRow(x));
		rows(o, rows, all.size());
	}

	private void robOrder(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("DriverID"));
		Order x = orderOf(p.s("OrderNumber"));
		if (!(d.id.equals(x.driverId) && isUnfinished(x))) {
			if ("6".equals(x.status)) throw new Refused("005", "订单已取消");
			if (!"1".equals(x.status)) throw new Refused("005", "该订单已被其他司机抢走");
			if (!"0".equals(d.workStatus)) throw new Refused("006", "请先上班打卡");
			if (!unfinished(d).isEmpty()) throw new Refused("006", "您还有未完成订单，请先完成订单");
			if (!x.city.isEmpty() && !d.city.isEmpty() && !x.city.equals(d.city)) throw new Refused("006", "该订单不在您的服务区域");
			x.driverId = d.id;
			x.status = "3";
		}
		o.addProperty("respMessage", "抢单成功");
		o.addProperty("uploadPicture", String.valueOf(x.uploadPicture));
		rows(o, List.of(orderRow(x)), 1);
	}

	private void robServiceOrder(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("DriverID"));
		ServiceOrder x = st.serviceOrder(p.s("OrderNumber"));
		if (x == null) throw new Refused("004", "订单不存在");
		if (!(d.id.equals(x.driverId) && "3".equals(x.status))) {
			if (!"1".equals(x.status)) throw new Refused("005", "该订单已被其他司机抢走");
			if (!serviceList(d, "3").isEmpty()) throw new Refused("006", "您还有未完成的跟单服务");
			x.driverId = d.id;
			x.status = "3";
		}
		o.addProperty("respMessage", "抢单成功");
		rows(o, List.of(serviceRow(x)), 1);
	}

	private void notFinished(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("driverID"));
		List<Order> all = unfinished(d);
		List<JsonObject> rows = new ArrayList<>();
		for (Order x : page(all, p.i("pageIndex", 0), p.i("pageSize", 0))) rows.add(orderRow(x));
		if (!all.isEmpty()) o.addProperty("uploadPicture", String.valueOf(all.get(0).uploadPicture));
		rows(o, rows, all.size());
	}

	private void cancel(P p, JsonObject o) throws Refused {
		Order x = orderOf(p.s("OrderNumber"));
		if ("5".equals(x.status)) throw new Refused("007", "订单已完成，不能取消");
		if ("6".equals(x.status)) throw new Refused("007", "订单已取消");
		x.status = "6";
		x.endDate = now();
		o.addProperty("respMessage", "订单已取消");
	}

	private void reach(P p, JsonObject o) throws Refused {
		Order x = orderOf(p.s("OrderNumber"));
		if ("6".equals(x.status)) throw new Refused("007", "订单已取消");
		if ("5".equals(x.status)) throw new Refused("007", "订单已完成");
		if ("1".equals(x.status)) throw new Refused("007", "订单未被接单");
		if ("3".equals(x.status)) { x.status = "4"; x.reachedAt = now(); }
		x.phoneKey = p.s("DriverPhoneKey");
		x.deviceNumber = p.s("DeviceNumber");
		Customer c = st.customer(x.customerPhone);
		Company co = st.company(x.companyId);
		JsonArray prices = new JsonArray(), waits = new JsonArray(), coupons = new JsonArray();
		if (co != null) {
			for (PriceRow r : co.prices) {
				JsonObject j = new JsonObject();
				j.addProperty("StartTime", r.startTime);
				j.addProperty("EndTime", r.endTime);
				j.addProperty("Mileage", r.mileage);
				j.addProperty("AddPrice", r.addPrice);
				j.addProperty("Price", r.price);
				j.addProperty("AddMileage", r.addMileage);
				j.addProperty("CompanyId", co.id);
				prices.add(j);
			}
			for (WaitPrice w : co.waitPrices) {
				JsonObject j = new JsonObject();
				j.addProperty("WaitPriceID", w.id);
				j.addProperty("Time", w.time);
				j.addProperty("Price", w.price);
				j.addProperty("AddPrice", w.addPrice);
				j.addProperty("AddTime", w.addTime);
				j.addProperty("CompanyId", co.id);
				waits.add(j);
			}
		}
		if (c != null)
			for (Coupon k : c.coupons) {
				if (k.used) continue;
				JsonObject j = new JsonObject();
				j.addProperty("CouponNumber", k.number);
				j.addProperty("SourceName", k.source);
				j.addProperty("CouponFee", plain(k.fee));
				coupons.add(j);
			}
		o.addProperty("respMessage", "已到达");
		o.addProperty("AppCoupon", x.appCoupon);
		o.addProperty("blance", plain(c == null ? BigDecimal.ZERO : c.balance));
		o.add("respResult", prices);
		o.add("WaitPrice", waits);
		o.add("UserConpon", coupons);
	}

	private void startOrder(P p, JsonObject o) throws Refused {
		Order x = orderOf(p.s("OrderNumber"));
		if ("6".equals(x.status)) throw new Refused("007", "订单已取消");
		if ("5".equals(x.status)) throw new Refused("007", "订单已完成");
		if ("1".equals(x.status)) throw new Refused("007", "订单未被接单");
		if (!"8".equals(x.status)) { x.status = "8"; x.startedAt = now(); }
		o.addProperty("respMessage", "开始代驾");
	}

	/** stores the fare the meter sends (or computes it from the price table when none), settles customer and driver */
	private void finish(P p, JsonObject o) throws Refused {
		Order x = orderOf(p.s("OrderNumber"));
		if ("6".equals(x.status)) throw new Refused("007", "订单已取消");
		if ("1".equals(x.status)) throw new Refused("007", "订单未被接单");
		if (!"5".equals(x.status)) {
			Driver d = st.driver(x.driverId);
			Customer c = st.customer(x.customerPhone);
			double km = num(p.s("Mileage"), 0);
			BigDecimal waitMoney = money(p.s("Waitpice"));
			x.computedFare = plain(fare(x, km).add(waitMoney));
			BigDecimal total = p.s("Money").isEmpty() || num(p.s("Money"), -1) < 0 ? new BigDecimal(x.computedFare) : money(p.s("Money"));
			BigDecimal couponFee = BigDecimal.ZERO;
			if (c != null)
				for (Coupon k : c.coupons)
					if (!k.used && k.number.equals(p.s("CouponNumber"))) { k.used = true; couponFee = k.fee; }
			BigDecimal used = money(p.s("UserBalance"));
			if (c != null) { used = used.min(c.balance).max(BigDecimal.ZERO); c.balance = c.balance.subtract(used); }
			else used = BigDecimal.ZERO;
			String payType = p.s("PayTypeID").isEmpty() ? x.payType : p.s("PayTypeID");
			BigDecimal appCoupon = money(x.appCoupon);
			BigDecimal due = p.s("Orderprice").isEmpty() ? total.subtract(couponFee).subtract(used).subtract(appCoupon).max(BigDecimal.ZERO) : money(p.s("Orderprice"));
			if ("记账".equals(payType)) due = BigDecimal.ZERO;
			x.money = plain(total); x.orderPrice = plain(due); x.mileage = p.s("Mileage").isEmpty() ? "0" : p.s("Mileage");
			x.waitTime = p.s("WaitTime").isEmpty() ? "0" : p.s("WaitTime"); x.waitPrice = plain(waitMoney);
			x.couponNumber = couponFee.signum() > 0 ? p.s("CouponNumber") : ""; x.couponPrice = plain(couponFee);
			x.userBalance = plain(used); x.payType = payType;
			x.startWaitTime = p.s("startWaitTime"); x.pauseWaitTime = p.s("pauseWaitTime");
			if (!p.s("StartDate").isEmpty()) x.startDate = p.s("StartDate");
			else if (!x.startedAt.isEmpty()) x.startDate = x.startedAt;
			x.endDate = p.s("EndDate").isEmpty() ? now() : p.s("EndDate");
			x.endLat = num(p.s("EndLatitude"), x.endLat); x.endLon = num(p.s("EndLongitude"), x.endLon);
			x.phoneKey = p.s("DriverPhoneKey").isEmpty() ? x.phoneKey : p.s("DriverPhoneKey");
			x.usedTime = String.valueOf(Math.max(0, (date(x.endDate) - date(x.startDate)) / 60000));
			x.status = "5";
			if (d != null) {
				// the platform pays the driver what the customer paid through it; it keeps its commission
				BigDecimal credit = "记账".equals(payType) ? total : used.add(couponFee).add(appCoupon);
				BigDecimal commission = total.multiply(st.settings.commissionRate).setScale(2, RoundingMode.HALF_UP);
				move(d, credit, commission, "订单 " + x.number, "订单结算");
				d.driverCount++;
			}
		}
		o.addProperty("respMessage", "订单已完成");
		rows(o, List.of(historyRow(x)), 1);
	}

	private void appPay(P p, JsonObject o) throws Refused {
		Order x = orderOf(p.s("OrderNumber"));
		if (num(p.s("payMoney"), -1) <= 0) throw new Refused("008", "支付金额有误");
		Payment pay = new Payment();
		pay.number = "P" + x.number; pay.orderNumber = x.number; pay.driverId = x.driverId;
		pay.money = plain(money(p.s("payMoney"))); pay.date = now();
		st.payments.put(pay.number, pay);
		o.addProperty("respMessage", "已向客户发起支付，等待客户付款");
		o.addProperty("payOrderNumber", pay.number);
	}

	private void payStatus(P p, JsonObject o) {
		Payment pay = findPayment(p.s("payOrderNumber"), p.s("orderNumber"));
		o.addProperty("respMessage", pay != null && "2".equals(pay.status) ? "已支付" : "未支付");
		o.addProperty("payStatus", pay == null ? "1" : pay.status);
		o.addProperty("payMoney", pay != null && "2".equals(pay.status) ? pay.money : "0");
	}

	private void finishService(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("driverID"));
		ServiceOrder x = st.serviceOrder(p.s("orderNumber"));
		if (x == null) throw new Refused("004", "订单不存在");
		if (!d.id.equals(x.driverId) || !"3".equals(x.status)) throw new Refused("007", "该订单不在服务中");
		double price = num(p.s("orderPrice"), -1);
		if (price <= 0) throw new Refused("008", "服务价格有误"); // the app sends an empty price as "0"
		x.price = plain(money(p.s("orderPrice")));
		x.status = "5";
		x.endDate = now();
		BigDecimal total = money(x.price);
		move(d, total, total.multiply(st.settings.commissionRate).setScale(2, RoundingMode.HALF_UP), "跟单服务 " + x.number, "服务结算");
		o.addProperty("respMessage", "服务已完成");
	}

	private void history(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("driverID"));
		List<Order> all = history(d);
		List<JsonObject> rows = new ArrayList<>();
		for (Order x : page(all, p.i("pageIndex", 0), p.i("pageSize", 0))) rows.add(historyRow(x));
		rows(o, rows, all.size());
	}

	private void invoice(P p, JsonObject o) throws Refused {
		Order x = orderOf(p.s("OrderNumber"));
		for (String k : new String[] { "title", "address", "userName", "phoneNumber" })
			if (p.s(k).isEmpty()) throw new Refused("009", "发票信息不完整");
		if (!"5".equals(x.status)) throw new Refused("009", "订单未完成，不能开发票");
		for (Invoice i : st.invoices) if (i.orderNumber.equals(x.number)) throw new Refused("009", "该订单已申请发票");
		Invoice i = new Invoice();
		i.orderNumber = x.number; i.userId = p.s("userId"); i.phoneNumber = p.s("phoneNumber"); i.title = p.s("title");
		i.address = p.s("address"); i.userName = p.s("userName"); i.date = now();
		st.invoices.add(i);
		o.addProperty("respMessage", "发票申请已提交");
	}

	/** the driver calls an order for a customer: it is his current order at once */
	private void createOrder(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("driverID"));
		String phone = p.s("phoneNumber");
		if (phone.isEmpty()) throw new Refused("009", "客户电话不能为空");
		if (p.s("address").isEmpty()) throw new Refused("009", "出发地不能为空");
		if (!unfinished(d).isEmpty()) throw new Refused("006", "您还有未完成订单，请先完成订单");
		Customer c = st.customer(phone);
		if (c == null) {
			c = new Customer();
			c.id = "U" + (++st.sequence); c.phone = phone; c.name = p.s("UserName");
			st.customers.add(c);
		}
		Order x = new Order();
		x.number = stamp() + String.format("%02d", (++st.sequence) % 100);
		x.id = String.valueOf(st.orders.size() + 1);
		x.customerPhone = phone;
		x.userName = p.s("UserName").isEmpty() ? c.name : p.s("UserName");
		x.startAddress = p.s("address");
		x.startDate = p.s("userDate").isEmpty() ? now() : p.s("userDate");
		x.companyId = d.companyId;
		x.city = p.s("AddressID").isEmpty() ? d.city : p.s("AddressID");
		Position pos = st.positions.get(d.id);
		if (pos != null) { x.startLat = pos.latitude; x.startLon = pos.longitude; }
		x.driverId = d.id;
		x.status = "3";
		st.orders.add(x);
		o.addProperty("respMessage", "下单成功");
		o.addProperty("OrderNumber", x.number);
	}

	private void nearby(P p, JsonObject o) throws Refused {
		Driver me = driverOf(p.s("driverID"));
		double lat = num(p.s("latitude"), 0), lon = num(p.s("longitude"), 0);
		double radius = st.settings.nearbyKm * 1000;
		List<JsonObject> customers = new ArrayList<>(), drivers = new ArrayList<>();
		for (Order x : st.orders) {
			double m = metres(lat, lon, x.startLat, x.startLon);
			if (!"1".equals(x.status) || m > radius) continue;
			JsonObject j = new JsonObject();
			j.addProperty("UserName", x.userName);
			j.addProperty("PhoneNumber", x.customerPhone);
			j.addProperty("Longitude", String.valueOf(x.startLon));
			j.addProperty("Latitude", String.valueOf(x.startLat));
			j.addProperty("Distance", km(m));
			customers.add(j);
		}
		for (Driver d : st.drivers) {
			Position pos = st.positions.get(d.id);
			if (d == me || pos == null || !"0".equals(d.workStatus)) continue;
			double m = metres(lat, lon, pos.latitude, pos.longitude);
			if (m > radius) continue;
			JsonObject j = new JsonObject();
			j.addProperty("DriverNumber", d.driverNumber);
			j.addProperty("Status", unfinished(d).isEmpty() ? "1" : "2");
			j.addProperty("Longitude", String.valueOf(pos.longitude));
			j.addProperty("Latitude", String.valueOf(pos.latitude));
			j.addProperty("IsCrown", d.isCrown);
			j.addProperty("Star", d.star);
			j.addProperty("Distance", km(m));
			drivers.add(j);
		}
		Comparator<JsonObject> near = Comparator.comparingDouble(j -> Double.parseDouble(j.get("Distance").getAsString()));
		customers.sort(near);
		drivers.sort(near);
		JsonArray a = new JsonArray(), b = new JsonArray();
		customers.forEach(a::add);
		drivers.forEach(b::add);
		o.add("respResult", a);
		o.add("driverList", b);
	}

	/** the markers show the distance in km */
	static String km(double metres) { return BigDecimal.valueOf(metres / 1000).setScale(1, RoundingMode.HALF_UP).toPlainString(); }

	private void revenue(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("driverID"));
		List<Entry> all = entries(d.id);
		Collections.reverse(all);
		List<JsonObject> rows = new ArrayList<>();
		for (Entry e : page(all, p.i("pageIndex", 0), p.i("pageSize", 0))) {
			JsonObject j = new JsonObject();
			j.addProperty("RevenueID", e.id);
			j.addProperty("DriverID", e.driverId);
			j.addProperty("RevenuePrice", e.income);
			j.addProperty("PayPrice", e.pay);
			j.addProperty("CreateDate", e.date);
			j.addProperty("Name", e.name);
			j.addProperty("Balance", e.balance);
			j.addProperty("Type", e.type);
			j.addProperty("isCheck", e.isCheck);
			rows.add(j);
		}
		o.addProperty("Blance", plain(d.balance));
		o.addProperty("YaMoney", plain(d.deposit));
		rows(o, rows, all.size());
	}

	private void settle(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("DriverID"));
		double m = num(p.s("money"), -1);
		if (m <= 0) throw new Refused("008", "结算金额有误");
		BigDecimal amount = money(p.s("money"));
		if (amount.compareTo(d.balance) > 0) throw new Refused("008", "结算金额不能大于账户余额");
		Settlement s = new Settlement();
		s.id = String.valueOf(st.settlements.size() + 1);
		s.driverId = d.id; s.money = plain(amount); s.accountNumber = d.accountNumber; s.payTypeName = d.payTypeName;
		Company c = st.company(d.companyId);
		s.companyName = c == null ? "" : c.name;
		s.driverName = d.name; s.date = now();
		st.settlements.add(s);
		move(d, BigDecimal.ZERO, amount, "结算申请 " + s.id, "结算");
		o.addProperty("respMessage", "结算申请已提交");
	}

	private void settleHistory(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("DriverID"));
		List<Settlement> all = settlements(d.id);
		Collections.reverse(all);
		List<JsonObject> rows = new ArrayList<>();
		for (Settlement s : page(all, p.i("pageIndex", 0), p.i("pageSize", 0))) {
			JsonObject j = new JsonObject();
			j.addProperty("AccountNumber", s.accountNumber);
			j.addProperty("BranchCompanyName", s.companyName);
			j.addProperty("IsCheck", s.isCheck);
			j.addProperty("CreateDate", s.date);
			j.addProperty("DriverName", s.driverName);
			j.addProperty("ID", s.id);
			j.addProperty("PayTypeName", s.payTypeName);
			j.addProperty("Money", s.money);
			j.addProperty("Source", s.source);
			rows.add(j);
		}
		rows(o, rows, all.size());
	}

	private void accountUpdate(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("DriverID"));
		String[] names = { "支付宝", "银行卡", "其他" };
		int t = p.i("PayType", 0);
		if (t < 1 || t > 3) throw new Refused("008", "结算方式有误");
		if (p.s("AccountNumber").isEmpty()) throw new Refused("008", "账号不能为空");
		d.payTypeName = names[t - 1];
		d.accountNumber = p.s("AccountNumber");
		o.addProperty("respMessage", "账户已更新");
	}

	private void driverPosition(P p, JsonObject o) throws Refused {
		Driver d = driverOf(p.s("driverID"));
		double lat = num(p.s("latitude"), Double.NaN), lon = num(p.s("longitude"), Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lon)) throw new Refused("008", "位置有误");
		keepPosition(d.id, lat, lon, p.s("OrderNumber"), p.s("Distance"));
		o.addProperty("declatitude", String.valueOf(lat));
		o.addProperty("declongitude", String.valueOf(lon));
	}

	private void upload(String fn, String b64, String fileName, String orderNumber, String driverName) throws Refused {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(b64);
		} catch (IllegalArgumentException e) {
			throw new Refused("010", "文件内容有误");
		}
		if (bytes.length == 0) throw new Refused("010", "文件内容为空");
		Upload u = new Upload();
		u.function = fn; u.fileName = fileName; u.orderNumber = orderNumber; u.driverName = driverName; u.bytes = bytes; u.date = now();
		st.uploads.add(u);
	}

	/** the trace service: one point of an order's track */
	private JsonObject addPoint(P p) {
		JsonObject out = new JsonObject();
		String order = first(p, "entity_name", "orderNumber");
		double lat = num(p.s("latitude"), Double.NaN), lon = num(p.s("longitude"), Double.NaN);
		if (order.isEmpty() || Double.isNaN(lat) || Double.isNaN(lon)) {
			out.addProperty("status", 2);
			out.addProperty("message", "参数错误");
			return out;
		}
		TracePoint t = new TracePoint();
		t.orderNumber = order; t.latitude = lat; t.longitude = lon; t.locTime = p.s("loc_time");
		t.coordType = p.s("coord_type"); t.dispatchState = p.s("dispatch_state"); t.seq = p.s("seq");
		synchronized (this) { st.traceOf(order).add(t); }
		out.addProperty("status", 0);
		out.addProperty("message", "成功");
		return out;
	}

	// ------------------------------------------------------------------ rules and rows

	private Driver driverOf(String id) throws Refused {
		Driver d = id.isEmpty() ? null : st.driver(id);
		if (d == null) throw new Refused("002", "司机不存在");
		return d;
	}

	private Order orderOf(String number) throws Refused {
		Order o = number.isEmpty() ? null : st.order(number);
		if (o == null) throw new Refused("004", "订单不存在");
		return o;
	}

	static boolean isUnfinished(Order o) { return "3".equals(o.status) || "4".equals(o.status) || "8".equals(o.status) || "7".equals(o.status); }

	List<Order> unfinished(Driver d) { return filter(st.orders, o -> d.id.equals(o.driverId) && isUnfinished(o)); }

	List<Order> waiting(Driver d) {
		return filter(st.orders, o -> "1".equals(o.status) && (o.city.isEmpty() || d.city.isEmpty() || o.city.equals(d.city)));
	}

	/** the driver may take an order: on duty, none in hand */
	boolean mayTake(Driver d) { return "0".equals(d.workStatus) && unfinished(d).isEmpty(); }

	List<Order> history(Driver d) {
		List<Order> l = filter(st.orders, o -> d.id.equals(o.driverId) && ("5".equals(o.status) || "6".equals(o.status)));
		l.sort(Comparator.comparing((Order o) -> o.endDate).reversed());
		return l;
	}

	List<ServiceOrder> serviceList(Driver d, String status) {
		List<ServiceOrder> l = filter(st.serviceOrders, o -> d.id.equals(o.driverId) && "3".equals(o.status));
		if ("1".equals(status))
			l.addAll(filter(st.serviceOrders, o -> "1".equals(o.status) && (o.city.isEmpty() || d.city.isEmpty() || o.city.equals(d.city))));
		return l;
	}

	/** money moves on a driver's account, with its entry */
	private void move(Driver d, BigDecimal income, BigDecimal pay, String name, String type) {
		d.balance = d.balance.add(income).subtract(pay);
		Entry e = new Entry();
		e.id = String.valueOf(st.entries.size() + 1);
		e.driverId = d.id; e.income = plain(income); e.pay = plain(pay); e.date = now();
		e.name = name; e.balance = plain(d.balance); e.type = type; e.isCheck = "0";
		st.entries.add(e);
	}

	/** Price for the first Mileage km of the start hour's row, AddPrice per AddMileage km (a part counts whole) */
	BigDecimal fare(Order x, double km) {
		Company co = st.company(x.companyId);
		if (co == null) return BigDecimal.ZERO;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date(x.startDate));
		int h = cal.get(Calendar.HOUR_OF_DAY);
		for (PriceRow r : co.prices) {
			if (h < num(r.startTime, 0) || h >= num(r.endTime, 24)) continue;
			double base = num(r.mileage, 0), step = Math.max(1, num(r.addMileage, 1));
			double units = km > base ? Math.ceil((km - base) / step) : 0;
			return money(r.price).add(money(r.addPrice).multiply(BigDecimal.valueOf(units)));
		}
		return BigDecimal.ZERO;
	}

	private JsonObject driverRow(Driver d) {
		JsonObject j = new JsonObject();
		j.addProperty("DriverID", d.id);
		j.addProperty("LoginName", d.loginName);
		j.addProperty("Name", d.name);
		j.addProperty("Status", d.status);
		j.addProperty("DriverCount", String.valueOf(d.driverCount));
		j.addProperty("DriverNumber", d.driverNumber);
		j.addProperty("DriverType", d.driverType);
		j.addProperty("Driving", d.driving);
		j.addProperty("NativePlace", d.nativePlace);
		j.addProperty("PhoneNumber", d.phone);
		j.addProperty("City", d.city);
		j.addProperty("Blance", plain(d.balance));
		j.addProperty("IDCard", d.idCard);
		j.addProperty("AccountNumber", d.accountNumber);
		j.addProperty("PayTypeName", d.payTypeName);
		return j;
	}

	static final Map<String, String> STATUS = Map.of("1", "等待接单", "3", "已接单", "4", "已到达", "8", "代驾中",
			"5", "已完成", "6", "已取消", "7", "取消申请中");

	/** the union of the order keys the order parsers read */
	private JsonObject orderRow(Order x) {
		Driver d = st.driver(x.driverId);
		Company co = st.company(x.companyId);
		Customer c = st.customer(x.customerPhone);
		JsonObject j = new JsonObject();
		String[][] kv = { { "OrderID", x.id }, { "DriverID", x.driverId }, { "DriverPhoneNumber", d == null ? "" : d.phone },
				{ "UserPhoneNumber", x.customerPhone }, { "UserName", x.userName }, { "OrderNumber", x.number },
				{ "StartLongitude", String.valueOf(x.startLon) }, { "StartLatitude", String.valueOf(x.startLat) },
				{ "StartAddress", x.startAddress }, { "EndLongitude", String.valueOf(x.endLon) },
				{ "EndLatitude", String.valueOf(x.endLat) }, { "EndAddress", x.endAddress }, { "StartDate", x.startDate },
				{ "EndDate", x.endDate }, { "Orderstatus", x.status }, { "statusName", STATUS.getOrDefault(x.status, "") },
				{ "PayType", x.payType }, { "Discount", x.discount }, { "Orderprice", x.orderPrice }, { "Mileage", x.mileage },
				{ "UsedTime", x.usedTime }, { "KilometreTime", x.usedTime }, { "LoginName", d == null ? "" : d.loginName },
				{ "CompanyName", co == null ? "" : co.name }, { "CompanyId", x.companyId }, { "OrderReward", x.reward },
				{ "FreeMileage", x.freeMileage }, { "StartMileage", x.startMileage }, { "AppCoupon", x.appCoupon },
				{ "PromotionMoney", x.promotionMoney }, { "Note", x.note }, { "ReachAddress", x.reachAddress },
				{ "PlateNumber", x.plateNumber }, { "Waitpice", x.waitPrice }, { "WaitTime", x.waitTime },
				{ "CouponNumber", x.couponNumber }, { "CouponPrice", x.couponPrice }, { "Money", x.money },
				{ "UserBalance", x.userBalance }, { "UserID", c == null ? "" : c.id } };
		for (String[] p : kv) j.addProperty(p[0], p[1] == null ? "" : p[1]);
		return j;
	}

	/** history and the finished order: their readers know Orderstatus 1 in progress, 2 finished, other cancelled */
	private JsonObject historyRow(Order x) {
		JsonObject j = orderRow(x);
		j.addProperty("Orderstatus", "5".equals(x.status) ? "2" : "6".equals(x.status) ? "3" : "1");
		return j;
	}

	/** the union of what the two getwaitServiceOrder parsers read */
	private JsonObject serviceRow(ServiceOrder x) {
		Driver d = st.driver(x.driverId);
		Company co = st.company(x.companyId);
		JsonObject j = new JsonObject();
		String[][] kv = { { "DriverID", x.driverId }, { "PhoneNumber", d == null ? "" : d.phone },
				{ "UserPhoneNumber", x.customerPhone }, { "UserName", x.userName }, { "OrderNumber", x.number },
				{ "StartAddress", x.startAddress }, { "StartDate", x.startDate }, { "EndDate", x.endDate },
				{ "OrderStatus", x.status }, { "statusName", "1".equals(x.status) ? "等待服务" : "3".equals(x.status) ? "服务中" : "已完成" },
				{ "OrderPrice", x.price }, { "TypeName", x.typeName }, { "PlateNumber", x.plateNumber },
				{ "Remark", x.remark }, { "CompanyName", co == null ? "" : co.name }, { "ServiceContent", x.serviceContent } };
		for (String[] p : kv) j.addProperty(p[0], p[1] == null ? "" : p[1]);
		return j;
	}

	private static void rows(JsonObject o, List<JsonObject> rows, int total) {
		o.addProperty("curCount", String.valueOf(rows.size()));
		o.addProperty("sumCount", String.valueOf(total));
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		o.add("respResult", a);
	}

	/** pageIndex from 0; pageSize 0 = all */
	static <T> List<T> page(List<T> all, int index, int size) {
		if (size <= 0) return new ArrayList<>(all);
		int from = Math.max(0, index) * size;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static <T> List<T> filter(List<T> l, java.util.function.Predicate<T> f) {
		List<T> r = new ArrayList<>();
		for (T t : l) if (f.test(t)) r.add(t);
		return r;
	}

	private Payment findPayment(String number, String orderNumber) {
		if (!number.isEmpty() && st.payments.containsKey(number)) return st.payments.get(number);
		Payment last = null;
		for (Payment p : st.payments.values()) if (!orderNumber.isEmpty() && orderNumber.equals(p.orderNumber)) last = p;
		return last;
	}

	private void keepPosition(String driverId, double lat, double lon, String order, String distance) {
		Position p = new Position();
		p.driverId = driverId; p.latitude = lat; p.longitude = lon; p.orderNumber = order; p.distance = distance; p.time = now();
		st.positions.put(driverId, p);
	}

	private String cityOf(String companyId) {
		Company c = st.company(companyId);
		return c == null || c.city == null ? "" : c.city;
	}

	static String first(P p, String... keys) {
		for (String k : keys) if (!p.s(k).isEmpty()) return p.s(k);
		return "";
	}

	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static double num(String s, double def) {
		try { return s == null || s.trim().isEmpty() ? def : Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return def; }
	}

	static BigDecimal money(String s) {
		double v = num(s, 0);
		return Double.isNaN(v) || Double.isInfinite(v) ? BigDecimal.ZERO : BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
	}

	static String plain(BigDecimal b) { return b == null ? "0.00" : b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	static String str(Double d) { return d == null ? "" : String.valueOf(d); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static String stamp() { return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()); }

	static long date(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
		} catch (ParseException | NullPointerException e) {
			return System.currentTimeMillis();
		}
	}
}
