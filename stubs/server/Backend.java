// Stands in for the taxi backend: users, passcodes, callings, appointments, records, points, recommend, version and files.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The backend's rules and in-memory state, seeded from the data files beside this class (taxis,
 * users, points records, the offered version). Answers as the app's client maps statuses: a
 * missing parameter or unknown id 404, a passenger who is not registered 401, an invalid value
 * 400 with {"status_code":400,...}, the end of the call records 204, maintenance 503.
 */
public class Backend {

	static final String ROOT = "/taxi-api/";
	static final int PAGE_SIZE = 10;
	/** A calling or appointment goes to the nearest free taxi within this distance (metres). */
	static final double DISPATCH_RADIUS = 5000;
	/** A taxi drives this many metres per second, to the passenger and then to the destination. */
	static final double SPEED = 10;
	static final long PASSCODE_LIFE = 30 * 60 * 1000L;

	static final int WAITING = 0, RIDING = 1, ENDED = 2;

	public static class Sms {
		public final String phone;
		public final String text;

		Sms(String phone, String text) {
			this.phone = phone;
			this.text = text;
		}
	}

	public static class Upload {
		public final String filename;
		public final byte[] bytes;

		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** Ends a request with a status and an optional JSON body. */
	static class HttpError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String json;

		HttpError(int status, String json) {
			super("status " + status);
			this.status = status;
			this.json = json;
		}
	}

	static class Taxi {
		String licence, driver, phone, driverId;
		double lat, lng;
		int direction, status;
		long reported;
	}

	static class User {
		String id, phone, name = "", gender = "1", birthday = "", inviteCode = "", deviceId = "", status = "0";
		Upload avatar;
	}

	static class Calling {
		String id, phone, srcAddr, destAddr, result, extra;
		double sLat, sLng, dLat, dLng, fromLat, fromLng;
		String num, shared;
		long requested, confirmed;
		int state = WAITING;
		float eval;
		Taxi taxi;
		Upload voice;
	}

	static class Appointment {
		String id, phone, srcAddr, destAddr, passenger, passengerTel, status = "1";
		double sLat, sLng, dLat, dLng;
		long time, confirmed;
		Taxi taxi;
	}

	final File dataDir;
	volatile boolean maintenance;
	final List<Sms> outbox = Collections.synchronizedList(new ArrayList<Sms>());
	final List<Upload> crashReports = Collections.synchronizedList(new ArrayList<Upload>());
	final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private final List<Taxi> taxis = new ArrayList<Taxi>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<String[]> points = new ArrayList<String[]>();
	private final Map<String, Calling> callings = new LinkedHashMap<String, Calling>();
	private final Map<String, Appointment> appointments = new LinkedHashMap<String, Appointment>();
	private final Map<String, String[]> passcodes = new HashMap<String, String[]>();
	private final Map<String, String> version = new HashMap<String, String>();
	private final List<String> clients = new ArrayList<String>();
	private final Random random = new Random();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private int nextId;

	Backend(File dataDir) {
		this.dataDir = dataDir;
		reset();
	}

	synchronized void reset() {
		taxis.clear();
		users.clear();
		points.clear();
		callings.clear();
		appointments.clear();
		passcodes.clear();
		version.clear();
		clients.clear();
		outbox.clear();
		crashReports.clear();
		log.clear();
		maintenance = false;
		nextId = 1000;
		long now = System.currentTimeMillis();
		for (String[] f : rows("taxis.txt")) {
			Taxi t = new Taxi();
			t.licence = f[0];
			t.driver = f[1];
			t.phone = f[2];
			t.driverId = f[3];
			t.lat = Double.parseDouble(f[4]);
			t.lng = Double.parseDouble(f[5]);
			t.direction = Integer.parseInt(f[6]);
			t.status = Integer.parseInt(f[7]);
			t.reported = now;
			taxis.add(t);
		}
		for (String[] f : rows("users.txt")) {
			User u = new User();
			u.id = f[0];
			u.phone = f[1];
			u.name = f[2];
			u.gender = f[3];
			u.birthday = f[4];
			u.inviteCode = f[5];
			u.status = f[6];
			users.put(u.phone, u);
		}
		points.addAll(rows("points.txt"));
		for (String line : lines("version.txt")) {
			int eq = line.indexOf('=');
			String key = line.substring(0, eq);
			String value = line.substring(eq + 1);
			version.put(key, version.containsKey(key) ? version.get(key) + "\n" + value : value);
		}
	}

	synchronized Reply handle(TaxiServer.Request r) {
		Reply reply;
		try {
			if (maintenance) {
				throw new HttpError(503, null);
			}
			advance(System.currentTimeMillis());
			reply = route(r);
		} catch (HttpError e) {
			reply = json(e.status, e.json);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = json(500, null);
		}
		log.add(r.method + " " + r.path + " " + r.params + (r.files.isEmpty() ? "" : " " + r.files.keySet())
				+ " -> " + reply.status);
		return reply;
	}

	private Reply route(TaxiServer.Request r) {
		String path = r.path;
		if (path.startsWith(ROOT)) {
			String[] s = path.substring(ROOT.length()).split("/");
			String id = s.length > 1 ? s[1] : null;
			// calling/{id}/status -> calling/*/status: the id segment of an item path
			String key = s[0];
			boolean item = s[0].equals("calling") || s[0].equals("user") || s[0].equals("appointment") || s[0].equals("driver");
			for (int i = 1; i < s.length; i++) {
				key += "/" + (i == 1 && item ? "*" : s[i]);
			}
			switch (r.method + " " + key) {
			case "POST callings":
				return createCalling(r);
			case "GET callings":
				return callRecords(r);
			case "GET taxis/nearby":
				return nearby(r);
			case "GET calling/*":
				return callingDetail(r, id);
			case "GET calling/*/status":
				return callingStatus(r, id);
			case "PUT calling/*/cancel":
				return cancelCalling(id);
			case "PUT calling/*/repeat":
				return repeatCalling(id);
			case "POST voicecallings/raise":
				return voiceCalling(r);
			case "POST users/add":
				return addUser(r);
			case "PUT user/*/update":
				return updateUser(r, id);
			case "GET users":
				return getUser(r);
			case "POST user/*/upload":
				return uploadAvatar(r, id);
			case "GET user/*/avatar":
				return userAvatar(id);
			case "GET driver/*/avatar":
				return file(new File(dataDir, "avatars/" + id + ".png"), "image/png");
			case "GET passcode/generate":
				return generatePasscode(r);
			case "GET passcode/verifyv2":
				return verifyPasscode(r);
			case "POST feedbacks":
				return feedback(r);
			case "GET analysis/phonecall":
				need(r, "phone_number");
				need(r, "driver_id");
				return ok();
			case "POST appointments/create":
				return createAppointment(r);
			case "GET appointment/*/status":
				return appointmentStatus(r, id);
			case "GET appointments":
				return appointmentList(r);
			case "PUT appointment/*/cancel":
				return cancelAppointment(id);
			case "POST crashreport":
				crashReports.add(needFile(r, "file"));
				return ok();
			default:
				throw new HttpError(404, null);
			}
		}
		if (r.method.equals("GET") && path.startsWith("/phone/")) {
			return versionCheck(r);
		}
		if (r.method.equals("GET") && path.startsWith("/apk/") && path.indexOf("..") < 0) {
			return file(new File(dataDir, path.substring(5)), "application/vnd.android.package-archive");
		}
		if (r.method.equals("POST") && path.equals("/app_pushed/regClient")) {
			return regClient(r);
		}
		if (r.method.equals("POST") && path.equals("/app_passenger_pushed/sendDownloadMsg")) {
			return recommend(r);
		}
		if (r.method.equals("GET") && path.equals("/taxi-management/service/user_point_detail")) {
			return pointRecords(r);
		}
		throw new HttpError(404, null);
	}

	// ---------------------------------------------------------------- callings

	private Reply createCalling(TaxiServer.Request r) {
		Calling c = new Calling();
		c.phone = registered(r, "phone_num").phone;
		c.sLat = number(r, "s_lat");
		c.sLng = number(r, "s_long");
		c.dLat = optionalNumber(r, "d_lat");
		c.dLng = optionalNumber(r, "d_long");
		c.num = r.params.containsKey("num_passager") ? r.params.get("num_passager") : "1";
		if (!c.num.matches("[1-4]")) {
			throw invalid("num_passager");
		}
		c.shared = "1".equals(r.params.get("is_shared")) ? "1" : "0";
		c.srcAddr = text(r, "src_addr");
		c.destAddr = text(r, "dest_addr");
		return startCalling(c);
	}

	private Reply voiceCalling(TaxiServer.Request r) {
		Calling c = new Calling();
		c.phone = registered(r, "phone_num").phone;
		c.sLat = number(r, "s_lat");
		c.sLng = number(r, "s_long");
		c.voice = needFile(r, "calling");
		c.num = "1";
		c.shared = "0";
		c.srcAddr = "";
		c.destAddr = "";
		return startCalling(c);
	}

	private Reply startCalling(Calling c) {
		c.id = String.valueOf(nextId++);
		c.requested = System.currentTimeMillis();
		callings.put(c.id, c);
		dispatch(c);
		return json(200, obj("calling_id", c.id));
	}

	/** The nearest free taxi within the dispatch radius takes the calling. */
	private void dispatch(Calling c) {
		// The taxi is bound at once, and no driver takes part. On a real taxi service, a driver
		// answers the calling.
		Taxi taxi = nearestFree(c.sLat, c.sLng);
		if (taxi != null) {
			taxi.status = 2;
			c.taxi = taxi;
			c.state = RIDING;
			c.confirmed = System.currentTimeMillis();
			c.fromLat = taxi.lat;
			c.fromLng = taxi.lng;
		}
	}

	private Taxi nearestFree(double lat, double lng) {
		Taxi best = null;
		double bestDistance = DISPATCH_RADIUS;
		for (Taxi t : taxis) {
			double d = distance(lat, lng, t.lat, t.lng);
			if (t.status == 1 && d <= bestDistance) {
				best = t;
				bestDistance = d;
			}
		}
		return best;
	}

	/**
	 * Moves every taxi on a ride: from where it took the calling to the passenger, then to the
	 * destination, where the ride ends and the taxi is free again. A calling without destination
	 * waits at the passenger until it is ended.
	 */
	private void advance(long now) {
		// Taxi positions here are worked out from the time since dispatch at SPEED, along straight
		// lines. Real taxis report where they are.
		for (Calling c : callings.values()) {
			if (c.state != RIDING) {
				continue;
			}
			double done = (now - c.confirmed) / 1000.0 * SPEED;
			double toPassenger = distance(c.fromLat, c.fromLng, c.sLat, c.sLng);
			boolean hasDestination = c.dLat != 0 || c.dLng != 0;
			if (done < toPassenger) {
				moveTaxi(c.taxi, c.fromLat, c.fromLng, c.sLat, c.sLng, done / toPassenger, now);
			} else if (!hasDestination) {
				moveTaxi(c.taxi, c.fromLat, c.fromLng, c.sLat, c.sLng, 1, now);
			} else {
				double toDestination = distance(c.sLat, c.sLng, c.dLat, c.dLng);
				double part = toDestination == 0 ? 1 : Math.min(1, (done - toPassenger) / toDestination);
				moveTaxi(c.taxi, c.sLat, c.sLng, c.dLat, c.dLng, part, now);
				if (part >= 1) {
					endCalling(c);
				}
			}
		}
		for (Appointment a : appointments.values()) {
			if (a.time <= now && a.status.equals("1")) {
				a.status = "99";
			} else if (a.time <= now && a.status.equals("3")) {
				a.status = "4";
			}
		}
	}

	private void moveTaxi(Taxi t, double lat0, double lng0, double lat1, double lng1, double part, long now) {
		t.lat = lat0 + (lat1 - lat0) * part;
		t.lng = lng0 + (lng1 - lng0) * part;
		if (lat0 != lat1 || lng0 != lng1) {
			t.direction = (int) ((Math.toDegrees(Math.atan2((lng1 - lng0) * Math.cos(Math.toRadians(lat0)), lat1 - lat0)) + 360) % 360);
		}
		t.reported = now;
	}

	private void endCalling(Calling c) {
		if (c.taxi != null && c.state == RIDING) {
			c.taxi.status = 1;
		}
		c.state = ENDED;
	}

	/** The calling or appointment of that id; an unknown id is a 404. */
	private static <T> T found(Map<String, T> items, String id) {
		T item = items.get(id);
		if (item == null) {
			throw new HttpError(404, null);
		}
		return item;
	}

	private Reply callingStatus(TaxiServer.Request r, String id) {
		Calling c = found(callings, id);
		if (c.state == WAITING) {
			dispatch(c);
		}
		String confirm = "{}";
		if (c.state == RIDING) {
			Taxi t = c.taxi;
			confirm = obj("calling_id", c.id, "latitude", degrees(t.lat), "longitude", degrees(t.lng),
					"direction", String.valueOf(t.direction), "license_number", t.licence, "taxi_status", t.status,
					"date_confirmed", date(c.confirmed), "driver_name", t.driver, "phone_number", t.phone,
					"driver_id", t.driverId, "driver_avatar", driverAvatar(r, t));
		}
		return json(200, obj("state", c.state == RIDING ? 2 : 1, "confirm_calling", new Raw(confirm)));
	}

	private Reply cancelCalling(String id) {
		endCalling(found(callings, id));
		return ok();
	}

	private Reply repeatCalling(String id) {
		Calling c = found(callings, id);
		if (c.state == ENDED) {
			throw invalid("calling ended");
		}
		if (c.state == WAITING) {
			dispatch(c);
		}
		return ok();
	}

	private Reply nearby(TaxiServer.Request r) {
		double top = number(r, "tr_lat"), right = number(r, "tr_lng");
		double bottom = number(r, "bl_lat"), left = number(r, "bl_lng");
		Calling mine = callings.get(r.params.get("calling_id"));
		List<String> rows = new ArrayList<String>();
		for (Taxi t : taxis) {
			boolean inside = t.lat <= top && t.lat >= bottom && t.lng <= right && t.lng >= left;
			boolean serving = mine != null && mine.state == RIDING && mine.taxi == t;
			if (inside && (t.status == 1 || serving)) {
				rows.add(obj("lic_id", t.licence, "latitude", degrees(t.lat), "longitude", degrees(t.lng),
						"direction", String.valueOf(t.direction), "status", t.status, "date_requested", date(t.reported)));
			}
		}
		return json(200, arr(rows));
	}

	private Reply callRecords(TaxiServer.Request r) {
		User u = registered(r, "phone_num");
		List<String> rows = new ArrayList<String>();
		for (Calling c : newestFirst(callings.values())) {
			if (c.phone.equals(u.phone)) {
				rows.add(obj("id", c.id, "dest_addr", c.destAddr, "date_requested", date(c.requested)));
			}
		}
		List<String> page = page(r, rows);
		if (page.isEmpty()) {
			throw new HttpError(204, null);
		}
		return json(200, arr(page));
	}

	private Reply callingDetail(TaxiServer.Request r, String id) {
		Calling c = found(callings, id);
		if (!c.phone.equals(need(r, "phone_num"))) {
			throw new HttpError(404, null);
		}
		Taxi t = c.taxi;
		return json(200, obj("dest_addr", c.destAddr, "num_passager", c.num, "is_shared", Integer.parseInt(c.shared),
				"date_requested", date(c.requested), "date_responsed", t == null ? "" : date(c.confirmed),
				"driver_name", t == null ? "" : t.driver, "license_number", t == null ? "" : t.licence,
				"driver_mobile", t == null ? "" : t.phone, "eval", c.eval, "extra", c.extra == null ? "" : c.extra));
	}

	private Reply feedback(TaxiServer.Request r) {
		Calling c = found(callings, need(r, "calling_id"));
		String result = need(r, "result");
		if (!result.matches("[1-4]")) {
			throw invalid("result");
		}
		double eval = number(r, "eval");
		if (eval < 0 || eval > 5) {
			throw invalid("eval");
		}
		c.result = result;
		c.eval = (float) eval;
		c.extra = text(r, "extra");
		return ok();
	}

	// ---------------------------------------------------------------- appointments

	private Reply createAppointment(TaxiServer.Request r) {
		Appointment a = new Appointment();
		a.phone = registered(r, "phone_num").phone;
		a.sLat = number(r, "s_lat");
		a.sLng = number(r, "s_long");
		a.dLat = optionalNumber(r, "d_lat");
		a.dLng = optionalNumber(r, "d_long");
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.US);
			format.setLenient(false);
			a.time = format.parse(need(r, "time_executed")).getTime();
		} catch (ParseException e) {
			throw invalid("time_executed");
		}
		if (a.time <= System.currentTimeMillis()) {
			throw invalid("time_executed is past");
		}
		a.srcAddr = text(r, "src_addr");
		a.destAddr = text(r, "dest_addr");
		a.passenger = text(r, "passenger_name");
		a.passengerTel = text(r, "passenger_tel");
		a.id = String.valueOf(nextId++);
		appointments.put(a.id, a);
		confirm(a);
		return json(200, obj("appointment_id", a.id));
	}

	/** The nearest free taxi within the dispatch radius of the start confirms the appointment. */
	private void confirm(Appointment a) {
		Taxi taxi = nearestFree(a.sLat, a.sLng);
		if (taxi != null) {
			a.taxi = taxi;
			a.status = "3";
			a.confirmed = System.currentTimeMillis();
		}
	}

	private Reply appointmentStatus(TaxiServer.Request r, String id) {
		Appointment a = found(appointments, id);
		if (a.status.equals("1")) {
			confirm(a);
		}
		String confirm = "{}";
		if (a.status.equals("3")) {
			confirm = obj("appointment_id", a.id, "license_number", a.taxi.licence, "phone_number", a.taxi.phone,
					"driver_name", a.taxi.driver, "driver_avatar", driverAvatar(r, a.taxi), "date_confirmed", date(a.confirmed));
		}
		return json(200, obj("confirm_appointment", new Raw(confirm)));
	}

	private Reply appointmentList(TaxiServer.Request r) {
		User u = registered(r, "phone_num");
		String status = r.params.containsKey("status") ? r.params.get("status") : "0";
		List<String> rows = new ArrayList<String>();
		for (Appointment a : newestFirst(appointments.values())) {
			if (a.phone.equals(u.phone) && (status.equals("0") || status.equals(a.status))) {
				Taxi t = a.taxi;
				rows.add(obj("appointment_id", a.id, "status", a.status, "dest_addr", a.destAddr, "src_addr", a.srcAddr,
						"time_executed", date(a.time), "phone_number", t == null ? "" : t.phone,
						"license_number", t == null ? "" : t.licence, "driver_name", t == null ? "" : t.driver));
			}
		}
		return json(200, arr(page(r, rows)));
	}

	private Reply cancelAppointment(String id) {
		Appointment a = found(appointments, id);
		if (!a.status.equals("1") && !a.status.equals("3")) {
			throw invalid("appointment can no longer be cancelled");
		}
		a.status = "2";
		award(a.phone, -10, "取消预约");
		return ok();
	}

	// ---------------------------------------------------------------- users and passcodes

	private Reply generatePasscode(TaxiServer.Request r) {
		String phone = need(r, "phone_num");
		if (!phone.matches("1\\d{10}")) {
			throw invalid("phone_num");
		}
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		passcodes.put(phone, new String[] { code, String.valueOf(System.currentTimeMillis() + PASSCODE_LIFE) });
		sms(phone, "您的验证码是" + code + "，30分钟内有效。");
		return ok();
	}

	private Reply verifyPasscode(TaxiServer.Request r) {
		String phone = need(r, "phone_num");
		String[] sent = passcodes.get(phone);
		if (sent == null || !sent[0].equals(need(r, "passcode")) || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
			throw invalid("passcode");
		}
		passcodes.remove(phone);
		User u = users.get(phone);
		if (u == null) {
			u = new User();
			u.id = String.valueOf(nextId++);
			u.phone = phone;
			users.put(phone, u);
		}
		u.deviceId = text(r, "device_id");
		return json(200, obj("status_code", 200, "user", new Raw(obj("username", u.name, "phone_number", u.phone,
				"gender", u.gender, "invite_code", u.inviteCode, "birthday", u.birthday,
				"avatar", u.avatar == null ? "" : "https://" + r.host + ROOT + "user/" + u.phone + "/avatar",
				"device_id", u.deviceId, "id", u.id, "status", u.status))));
	}

	private Reply addUser(TaxiServer.Request r) {
		String phone = need(r, "phone_number");
		User u = users.get(phone);
		if (u == null) {
			u = new User();
			u.id = String.valueOf(nextId++);
			u.phone = phone;
			users.put(phone, u);
		}
		fillUser(r, u);
		return json(200, obj("user_id", u.id));
	}

	private Reply updateUser(TaxiServer.Request r, String id) {
		for (User u : users.values()) {
			if (u.id.equals(id)) {
				fillUser(r, u);
				return json(200, obj("user_id", u.id));
			}
		}
		throw new HttpError(404, null);
	}

	/** Name, gender, birthday and device from the form; an invite code is kept once given. */
	private void fillUser(TaxiServer.Request r, User u) {
		String gender = text(r, "gender");
		if (!gender.matches("[01]")) {
			throw invalid("gender");
		}
		u.gender = gender;
		u.name = text(r, "username");
		u.birthday = text(r, "birthday");
		u.deviceId = text(r, "device_id");
		if (u.inviteCode.length() == 0) {
			u.inviteCode = text(r, "invite_code");
		}
		u.status = "1";
	}

	private Reply getUser(TaxiServer.Request r) {
		User u = users.get(need(r, "phone_num"));
		if (u == null) {
			return json(200, "{}");
		}
		int callCount = 0, appointmentCount = 0, total = 0;
		for (Calling c : callings.values()) {
			callCount += c.phone.equals(u.phone) ? 1 : 0;
		}
		for (Appointment a : appointments.values()) {
			appointmentCount += a.phone.equals(u.phone) ? 1 : 0;
		}
		for (String[] p : points) {
			total += p[0].equals(u.phone) ? Integer.parseInt(p[2]) : 0;
		}
		return json(200, obj("username", u.name, "phone_number", u.phone, "gender", u.gender, "invite_code", u.inviteCode,
				"birthday", u.birthday, "callings", String.valueOf(callCount), "appointments", String.valueOf(appointmentCount),
				"points", total, "status", u.status));
	}

	private Reply uploadAvatar(TaxiServer.Request r, String phone) {
		User u = users.get(phone);
		if (u == null) {
			throw new HttpError(404, null);
		}
		u.avatar = needFile(r, "image");
		return ok();
	}

	private Reply userAvatar(String phone) {
		User u = users.get(phone);
		if (u == null || u.avatar == null) {
			throw new HttpError(404, null);
		}
		return new Reply(200, "image/png", u.avatar.bytes);
	}

	private Reply pointRecords(TaxiServer.Request r) {
		String phone = need(r, "mobile");
		String month = need(r, "month");
		if (!month.matches("\\d{4}-\\d{2}")) {
			throw invalid("month");
		}
		List<String> rows = new ArrayList<String>();
		for (String[] p : points) {
			if (p[0].equals(phone) && p[1].startsWith(month)) {
				rows.add(obj("create_time", p[1], "points", p[2], "reason", p[3]));
			}
		}
		return json(200, "{\"records\":" + arr(rows) + "}");
	}

	/** 0: not a mobile number, the sender's own or a sender who is no passenger; 2: already a passenger; 1: the download SMS is sent (10 points). */
	private Reply recommend(TaxiServer.Request r) {
		String sender = need(r, "phone_number_sender");
		String recipient = need(r, "phone_number_recipient");
		int status;
		if (!recipient.matches("1\\d{10}") || recipient.equals(sender) || !users.containsKey(sender)) {
			status = 0;
		} else if (users.containsKey(recipient)) {
			status = 2;
		} else {
			sms(recipient, sender + "推荐您使用手机叫车，下载地址：https://" + r.host + "/apk/" + version.get("file"));
			status = 1;
			award(sender, 10, "推荐乘客");
		}
		return json(200, obj("status_code", status));
	}

	private Reply regClient(TaxiServer.Request r) {
		String userId = need(r, "user_id");
		String phone = need(r, "phone_number");
		User u = users.get(phone);
		if (u == null || !u.id.equals(userId)) {
			throw invalid("user");
		}
		clients.add(text(r, "mac") + "|" + text(r, "app_id") + "|" + userId);
		return ok();
	}

	/** Offers the data file's version only when its code is above the app's; otherwise an empty body. */
	private Reply versionCheck(TaxiServer.Request r) {
		int code = (int) number(r, "code");
		if (Integer.parseInt(version.get("code")) <= code) {
			return new Reply(200, null, new byte[0]);
		}
		return json(200, obj("code", Integer.parseInt(version.get("code")), "filename",
				"https://" + r.host + "/apk/" + version.get("file"), "version", version.get("name"),
				"updateMessage", version.containsKey("message") ? version.get("message") : ""));
	}

	// ---------------------------------------------------------------- helpers

	/** A points record of now for the passenger, as the data file keeps them. */
	private void award(String phone, int change, String reason) {
		points.add(new String[] { phone, date(System.currentTimeMillis()), String.valueOf(change), reason });
	}

	private void sms(String phone, String text) {
		// The text only goes into outbox, the log and standard output, and no message reaches the
		// phone. The real backend's passcode and download texts go to the recipient by SMS.
		outbox.add(new Sms(phone, text));
		log.add("SMS to " + phone + ": " + text);
		System.out.println("[taxi backend] SMS to " + phone + ": " + text);
	}

	private static String driverAvatar(TaxiServer.Request r, Taxi t) {
		return "https://" + r.host + ROOT + "driver/" + t.driverId + "/avatar";
	}

	private static String need(TaxiServer.Request r, String name) {
		String value = r.params.get(name);
		if (value == null) {
			throw new HttpError(404, null);
		}
		return value;
	}

	private static String text(TaxiServer.Request r, String name) {
		String value = r.params.get(name);
		return value == null ? "" : value;
	}

	private static Upload needFile(TaxiServer.Request r, String name) {
		Upload upload = r.files.get(name);
		if (upload == null) {
			throw new HttpError(404, null);
		}
		return upload;
	}

	private static double number(TaxiServer.Request r, String name) {
		try {
			return Double.parseDouble(need(r, name));
		} catch (NumberFormatException e) {
			throw invalid(name);
		}
	}

	private static double optionalNumber(TaxiServer.Request r, String name) {
		return r.params.get(name) == null || r.params.get(name).length() == 0 ? 0 : number(r, name);
	}

	private User registered(TaxiServer.Request r, String name) {
		User u = users.get(need(r, name));
		if (u == null) {
			throw new HttpError(401, null);
		}
		return u;
	}

	private static HttpError invalid(String what) {
		return new HttpError(400, obj("status_code", 400, "message", "invalid " + what));
	}

	private static List<String> page(TaxiServer.Request r, List<String> rows) {
		int page;
		try {
			page = Integer.parseInt(need(r, "page"));
		} catch (NumberFormatException e) {
			throw invalid("page");
		}
		int from = Math.max(page - 1, 0) * PAGE_SIZE;
		return from >= rows.size() ? new ArrayList<String>() : rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()));
	}

	private static <T> List<T> newestFirst(Iterable<T> items) {
		List<T> list = new ArrayList<T>();
		for (T item : items) {
			list.add(0, item);
		}
		return list;
	}

	private Reply file(File file, String type) {
		try {
			return new Reply(200, type, Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			throw new HttpError(404, null);
		}
	}

	private Reply ok() {
		return json(200, obj("status_code", 200));
	}

	private static Reply json(int status, String json) {
		return new Reply(status, json == null ? null : "application/json; charset=UTF-8",
				json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
	}

	private String date(long millis) {
		return dateFormat.format(new Date(millis));
	}

	private static String degrees(double value) {
		return String.format(Locale.US, "%.6f", value);
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private List<String[]> rows(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : lines(name)) {
			rows.add(line.split("\\|", -1));
		}
		return rows;
	}

	private List<String> lines(String name) {
		List<String> lines = new ArrayList<String>();
		try {
			for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("missing data file " + name + " in " + dataDir.getAbsolutePath(), e);
		}
		return lines;
	}

	/** Already JSON text: written as it is. */
	static class Raw {
		final String json;

		Raw(String json) {
			this.json = json;
		}
	}

	/** A JSON object from key, value pairs (strings quoted, numbers and Raw as they are). */
	static String obj(Object... pairs) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote((String) pairs[i])).append(':');
			Object v = pairs[i + 1];
			sb.append(v instanceof Raw ? ((Raw) v).json : v instanceof Number ? v.toString() : quote(String.valueOf(v)));
		}
		return sb.append('}').toString();
	}

	static String arr(List<String> items) {
		return "[" + String.join(",", items) + "]";
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			default:
				sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
			}
		}
		return sb.append('"').toString();
	}
}
