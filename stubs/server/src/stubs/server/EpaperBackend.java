package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the e-paper backend's calls (the files come from the data folder): the entitlement
 * API (/pdf/api/…, the protocol of com.obnomex.p4p.ServerApi: POST of a JSON object, answer JSON),
 * push registration (/push?opcode=…), the SSO pages (/sso/…), the cloud bookmark key-values and
 * files (/cloud/…) and the test hooks (/test/…). Everything lives in memory. Accounts hold only
 * what a test granted ({@link #grant}) plus the free access listed in data/pdf/api/free-access.json;
 * anything else answers unpaid.
 */
public class EpaperBackend {

	static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** An account: the devices' common id, with its SSO e-mail, entitlements and cloud data. */
	public static class Account {
		public final String uid;
		public String email;
		/** The SSO password given at registration (a test may set one for an account it makes). */
		public String password;
		/** SubscriptionInfo objects: groupId, issueId, productId, title, periods [{start, days}]. */
		public final List<Map<String, Object>> access = new ArrayList<Map<String, Object>>();
		public final Map<String, Object> keyValues = new LinkedHashMap<String, Object>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Account(String uid) {
			this.uid = uid;
		}
	}

	private final StandInServer server;
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** udid → account uid */
	public final Map<String, String> devices = new HashMap<String, String>();
	/** udid → the last push registration's parameters plus "state" ("true"/"false") */
	public final Map<String, Map<String, String>> push = new HashMap<String, Map<String, String>>();
	/** Bodies of the download reports, the purchases sent for validation and the reset confirmations. */
	public final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> purchases = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> resets = new ArrayList<Map<String, Object>>();
	public final List<String> vouchers = new ArrayList<String>();
	public final List<String> passwordRequests = new ArrayList<String>();
	/** Set by a test: checkAppId answers that the device's app id has lapsed. */
	public volatile boolean lapsed;

	EpaperBackend(StandInServer server) {
		this.server = server;
		server.route("/pdf/api/", this::api);
		server.route("/push", this::push);
		server.route("/sso/", this::sso);
		server.route("/cloud/", this::cloud);
		server.route("/test/", this::test);
	}

	/** The account of a device, created on first contact. */
	public synchronized Account account(String udid) {
		String uid = devices.get(udid);
		if (uid == null)
			devices.put(udid, uid = newAccount().uid);
		return accounts.get(uid);
	}

	private Account newAccount() {
		Account a = new Account(String.format("A%09d", accounts.size() + 1));
		accounts.put(a.uid, a);
		return a;
	}

	/**
	 * Gives the account of a device (or the account with that uid) an entitlement; issueId -1 for a
	 * subscription, start "yyyy-MM-dd HH:mm:ss" (null: now).
	 */
	public synchronized Map<String, Object> grant(String udidOrAccount, int groupId, int issueId, String productId, String title, String start, int days) {
		Map<String, Object> period = new LinkedHashMap<String, Object>();
		period.put("start", start != null ? start : DATE.format(new Date()));
		period.put("days", days);
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("groupId", groupId);
		e.put("issueId", issueId);
		e.put("productId", productId);
		e.put("title", title);
		e.put("periods", new ArrayList<Object>(List.of(period)));
		Account a = accounts.containsKey(udidOrAccount) ? accounts.get(udidOrAccount) : account(udidOrAccount);
		a.access.add(e);
		return e;
	}

	/** A voucher code that loadList accepts once. */
	public synchronized void addVoucher(String code) {
		vouchers.add(code);
	}

	@SuppressWarnings("unchecked")
	private List<Object> access(Account a) throws Exception {
		File free = new File(server.data, "pdf/api/free-access.json");
		List<Object> list = free.isFile()
				? (List<Object>) Json.parse(new String(Files.readAllBytes(free.toPath()), StandardCharsets.UTF_8)) : new ArrayList<Object>();
		list.addAll(a.access);
		return list;
	}

	/** The account's entitlement for a product (and group, if groupId > 0) that runs now, or null. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> entitlement(Account a, String productId, long groupId) throws Exception {
		for (Object o : access(a)) {
			Map<String, Object> e = (Map<String, Object>) o;
			if (String.valueOf(e.get("productId")).equalsIgnoreCase(productId) && (groupId <= 0 || num(e.get("groupId")) == groupId)
					&& end(e) > System.currentTimeMillis())
				return e;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> period(Map<String, Object> e) {
		return (Map<String, Object>) ((List<Object>) e.get("periods")).get(0);
	}

	private static long end(Map<String, Object> e) throws Exception {
		return DATE.parse((String) period(e).get("start")).getTime() + num(period(e).get("days")) * 86400000L;
	}

	private static long num(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : Long.parseLong(o.toString());
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? null : v.toString();
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** POST /pdf/api/<name> with a JSON object; see ServerApi for the fields. */
	private synchronized void api(StandInServer.Call c) throws Exception {
		Map<String, Object> in = c.json();
		String udid = str(in, "udid");
		if (!c.method.equals("POST") || udid == null) {
			c.json(400, obj("error", "POST a JSON object with udid"));
			return;
		}
		Account a = account(udid);
		switch (c.path.substring("/pdf/api/".length())) {
		case "appid": // checkAppId: the device adopts the server's account uid when it differs
			c.json(200, obj("valid", true, "resetFlag", !a.uid.equals(in.get("accountUid")), "reset", false, "cancelled", false,
					"lapsed", lapsed, "error", false, "appIdRejected", false, "accountUid", a.uid, "appId", a.uid, "ssoState", a.email));
			break;
		case "reset": // confirmReset
			resets.add(in);
			c.json(200, obj());
			break;
		case "inventory": // loadActiveSubscriptions
			c.json(200, access(a));
			break;
		case "purchase": { // validatePurchase: paid only with a matching entitlement
			purchases.add(in);
			Map<String, Object> e = entitlement(a, str(in, "productId"), num(in.get("groupId")));
			if (e == null) {
				c.json(200, obj("planName", in.get("productId"), "type", "none", "daysLeft", 0, "pageCount", 0, "maxItems", 0,
						"active", false, "autoRenew", false));
			} else {
				String endDate = DATE.format(new Date(end(e)));
				c.json(200, obj("planName", e.get("productId"), "description", e.get("title"), "startDate", period(e).get("start"),
						"endDate", endDate, "renewalDate", endDate, "type", "subscription",
						"daysLeft", (end(e) - System.currentTimeMillis()) / 86400000L, "pageCount", 0, "maxItems", 0,
						"active", true, "autoRenew", true));
			}
			break;
		}
		case "abo": { // checkAbo (unregister all devices): every other device leaves the account
			boolean known = accounts.containsKey(str(in, "accountId"));
			if (known)
				devices.values().removeIf(uid -> uid.equals(in.get("accountId")));
			if (known)
				devices.put(udid, str(in, "accountId"));
			c.json(200, obj("active", known));
			break;
		}
		case "transfer": { // checkPurchase: the device joins the account with that uid
			String target = str(in, "appId");
			if (target == null || !accounts.containsKey(target)) {
				c.json(200, obj("success", false, "accountChanged", false));
			} else {
				String before = devices.put(udid, target);
				c.json(200, obj("success", true, "appId", target, "accountUid", target, "accountChanged", !target.equals(before),
						"access", access(accounts.get(target))));
			}
			break;
		}
		case "device": { // registerDevice: the device joins the account named userName, if it exists
			boolean known = accounts.containsKey(str(in, "userName"));
			if (known)
				devices.put(udid, str(in, "userName"));
			c.json(200, obj("active", known));
			break;
		}
		case "receipt": { // checkReceipt: a print subscription granted as "PrintAbo.<productId>.<sapId>" to userId (udid or account uid)
			String user = str(in, "userId");
			Account u = user == null ? a : accounts.containsKey(user) ? accounts.get(user) : account(user);
			boolean ok = entitlement(u, "PrintAbo." + str(in, "productId") + "." + str(in, "sapId"), num(in.get("groupId"))) != null;
			c.json(200, obj("success", ok, "text", ok ? "ok" : "unknown receipt"));
			break;
		}
		case "trial": { // loadUpdateInfo: a trial counts only when granted
			Map<String, Object> e = entitlement(a, str(in, "productId"), num(in.get("groupId")));
			c.json(200, obj("name", in.get("productId"), "size", num(in.get("groupId")), "lastModified", e == null ? null : period(e).get("start"),
					"selected", e != null));
			break;
		}
		case "voucher": { // loadList: a voucher added by a test, once
			boolean ok = vouchers.remove(str(in, "code"));
			c.json(200, ok ? List.of(obj("code", in.get("code"))) : List.of());
			break;
		}
		case "reports": // reportDownloads
			reports.add(in);
			c.json(200, obj("label", "ok", "selected", true));
			break;
		default:
			c.json(404, obj("error", "unknown call"));
		}
	}

	/** GET /push?opcode=register|setpushstateon|setpushstateoff|getpushstate&udid=…[&token=…]&… */
	private synchronized void push(StandInServer.Call c) {
		String udid = c.query("udid"), op = String.valueOf(c.query("opcode"));
		if (udid == null) {
			c.json(400, obj("errorCode", "MISSING_UDID"));
			return;
		}
		Map<String, String> p = push.computeIfAbsent(udid, k -> new HashMap<String, String>());
		switch (op) {
		case "register":
			String state = p.getOrDefault("state", "true");
			p.putAll(StandInServer.Call.form(c.x.getRequestURI().getRawQuery()));
			p.remove("opcode");
			p.put("state", state);
			c.json(200, obj("errorCode", "OK"));
			break;
		case "setpushstateon":
		case "setpushstateoff":
			p.put("state", Boolean.toString(op.endsWith("on")));
			c.json(200, obj("errorCode", "OK"));
			break;
		case "getpushstate":
			c.json(200, obj("errorCode", "OK", "state", p.getOrDefault("state", "false")));
			break;
		default:
			c.json(400, obj("errorCode", "UNKNOWN_OPCODE"));
		}
	}

	/**
	 * SSO pages: /sso/login (form; the app calls setParams(udid, …) in it; the e-mail and password of
	 * a registered account redirect to /sso/webview/<account uid>/<email>, others get the form again
	 * with a message), /sso/register (a new e-mail; keeps the password), /sso/lost-password, and
	 * /sso/logout?udid=…&p4pssoId=… → {appId, p4pssoId} ("null" for both once logged out).
	 */
	private synchronized void sso(StandInServer.Call c) throws Exception {
		String page = c.path.substring("/sso/".length());
		if (page.equals("logout")) {
			String uid = devices.get(c.query("udid"));
			Account a = uid == null ? null : accounts.get(uid);
			if (a != null && a.email != null && a.email.equals(c.query("p4pssoId"))) {
				devices.remove(c.query("udid"));
				a = null;
			}
			c.json(200, obj("appId", a == null ? "null" : a.uid, "p4pssoId", a == null || a.email == null ? "null" : a.email));
		} else if ((page.equals("login") || page.equals("register")) && c.method.equals("POST")) {
			Map<String, String> f = c.form();
			String email = f.getOrDefault("email", "").trim(), udid = f.getOrDefault("udid", "");
			if (email.isEmpty()) {
				c.html(loginPage(page, "Bitte geben Sie Ihre E-Mail-Adresse ein."));
				return;
			}
			String password = f.getOrDefault("password", "");
			Account a = null;
			for (Account x : accounts.values())
				if (email.equalsIgnoreCase(x.email))
					a = x;
			if (page.equals("register") && a != null) {
				c.html(loginPage(page, "Diese E-Mail-Adresse ist bereits registriert."));
				return;
			}
			if (page.equals("login") && (a == null || !password.equals(a.password))) {
				c.html(loginPage(page, "E-Mail-Adresse oder Passwort ist falsch."));
				return;
			}
			if (a == null) {
				a = udid.isEmpty() || account(udid).email != null ? newAccount() : account(udid);
				a.email = email;
				a.password = password;
			}
			if (!udid.isEmpty())
				devices.put(udid, a.uid);
			c.redirect(c.base + "/sso/webview/" + a.uid + "/" + email);
		} else if (page.equals("login") || page.equals("register")) {
			c.html(loginPage(page, ""));
		} else if (page.equals("lost-password")) {
			String email = c.method.equals("POST") ? c.form().get("email") : null;
			if (email != null)
				passwordRequests.add(email);
			c.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Passwort</title></head><body>"
					+ (email != null ? "<p>Wir haben Ihnen eine E-Mail geschickt.</p>"
							: "<form method=\"post\"><input name=\"email\" type=\"email\"><button>Passwort anfordern</button></form>")
					+ "</body></html>");
		} else if (page.startsWith("webview/")) {
			c.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Angemeldet</title></head><body><p>Angemeldet.</p></body></html>");
		} else {
			c.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String loginPage(String page, String message) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + (page.equals("login") ? "Anmelden" : "Registrieren")
				+ "</title><script>function setParams(udid,userName,userEmail,displayName,contactEmail,appVersion,editionName){"
				+ "document.getElementById('udid').value=udid;if(userEmail&&userEmail!='null')document.getElementById('email').value=userEmail;}</script>"
				+ "</head><body><p>" + message + "</p><form method=\"post\" action=\"" + page + "\"><input type=\"hidden\" name=\"udid\" id=\"udid\">"
				+ "<input name=\"email\" id=\"email\" type=\"email\"><input name=\"password\" type=\"password\"><button>Weiter</button></form>"
				+ "<a href=\"lost-password\">Passwort vergessen</a></body></html>";
	}

	/**
	 * Cloud data of the device's account: GET /cloud/kv?udid=… → {key: value}; POST /cloud/kv?udid=…
	 * with {key: value} sets (null deletes) and answers the whole object; GET|PUT /cloud/files/<name>?udid=….
	 */
	private synchronized void cloud(StandInServer.Call c) throws Exception {
		if (c.query("udid") == null) {
			c.json(400, obj("error", "udid missing"));
			return;
		}
		Account a = account(c.query("udid"));
		if (c.path.equals("/cloud/kv")) {
			if (c.method.equals("POST"))
				for (Map.Entry<String, Object> e : c.json().entrySet())
					if (e.getValue() == null)
						a.keyValues.remove(e.getKey());
					else
						a.keyValues.put(e.getKey(), e.getValue());
			c.json(200, a.keyValues);
		} else if (c.path.startsWith("/cloud/files/")) {
			String name = c.path.substring("/cloud/files/".length());
			if (c.method.equals("PUT") || c.method.equals("POST")) {
				a.files.put(name, c.body());
				c.json(200, obj("name", name, "size", a.files.get(name).length));
			} else if (a.files.containsKey(name)) {
				c.send(200, "application/octet-stream", a.files.get(name));
			} else {
				c.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} else {
			c.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * For runs outside the test JVM: POST /test/grant {udid | accountUid, groupId, issueId,
	 * productId, title, start, days} and POST /test/voucher {code}.
	 */
	private void test(StandInServer.Call c) throws Exception {
		Map<String, Object> in = c.json();
		if (c.path.equals("/test/grant") && c.method.equals("POST")) {
			String who = in.containsKey("accountUid") ? str(in, "accountUid") : str(in, "udid");
			c.json(200, grant(who, (int) num(in.get("groupId")), in.containsKey("issueId") ? (int) num(in.get("issueId")) : -1,
					str(in, "productId"), str(in, "title"), str(in, "start"), (int) num(in.get("days"))));
		} else if (c.path.equals("/test/voucher") && c.method.equals("POST")) {
			addVoucher(str(in, "code"));
			c.json(200, obj("code", in.get("code")));
		} else {
			c.json(404, obj("error", "unknown call"));
		}
	}
}
