package stubs.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the d360 CRM API that de.d360.android.sdk.v2 calls under {d360.server}/v2/: first start
 * (app-instances-combined), events, device/app-instance/person PATCH, the announcer's notificationsPop
 * and confirm; plus, under /d360/assets/, the files its actions point at (overlay definitions, images,
 * banner campaign answers). Actions for an app instance are queued with {@link #queue} or
 * POST /d360/actions/{appInstanceId} (id "next" = the clientActions of the next first start); while an
 * instance has queued actions, its answers carry D360-Notifications-Waiting: true.
 */
public class D360Api {
	public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	/** "appInstance/{id}", "device/{id}", "person/{id}" → what was registered and patched. */
	public final Map<String, Map<String, Object>> crm = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Object>>());
	public final Map<String, List<Object>> queued = Collections.synchronizedMap(new LinkedHashMap<String, List<Object>>());
	/** batch id → the notification ids handed out; "confirmed" once the checksum matched. */
	public final Map<String, List<String>> batches = Collections.synchronizedMap(new LinkedHashMap<String, List<String>>());
	final Map<String, Object[]> assets = Collections.synchronizedMap(new LinkedHashMap<String, Object[]>());
	/** The path after an asset name of the last GET (the overlay recipient's device info, decoded). */
	public volatile String lastRecipient;
	/** The next n answers to /v2/ requests get this status (a 503 with Retry-After: 1). */
	public volatile int failStatus, failCount;
	private int ids;

	D360Api(StandInServer server) {
		server.route("/v2/", this::api);
		server.route("/d360/", this::own);
	}

	public void queue(String appInstanceId, Object action) {
		queued.computeIfAbsent(appInstanceId, k -> Collections.synchronizedList(new ArrayList<Object>())).add(action);
	}

	/** Stores a file under /d360/assets/{name}. */
	public void asset(String name, String type, byte[] body) {
		assets.put(name, new Object[] { type, body });
	}

	private synchronized String id(String kind) {
		return kind + "-" + ++ids;
	}

	@SuppressWarnings("unchecked")
	private void own(StandInServer.Call c) throws Exception {
		String[] p = c.path.split("/", 5); // "", d360, assets|actions, name, rest
		if (p[2].equals("actions") && c.method.equals("POST")) {
			Object a = Json.parse(c.text());
			for (Object o : a instanceof List ? (List<Object>) a : Collections.singletonList(a))
				queue(p[3], o);
			c.json(200, Collections.emptyMap());
		} else if (p[2].equals("assets") && !c.method.equals("GET")) {
			asset(p[3], c.x.getRequestHeaders().getFirst("Content-Type"), c.body());
			c.json(200, Collections.emptyMap());
		} else if (p[2].equals("assets") && assets.containsKey(p[3])) {
			if (p.length > 4)
				lastRecipient = new String(Base64.getUrlDecoder().decode(p[4].trim()), StandardCharsets.UTF_8);
			Object[] a = assets.get(p[3]);
			c.send(200, (String) a[0], (byte[]) a[1]);
		} else
			c.json(404, Collections.emptyMap());
	}

	@SuppressWarnings("unchecked")
	private void api(StandInServer.Call c) throws Exception {
		String path = c.path.substring(4);
		Map<String, Object> body = c.json();
		String aid = null;
		Object answer = Collections.emptyMap();
		if (failCount > 0) {
			failCount--;
			c.x.getResponseHeaders().set("Retry-After", "1");
			c.json(failStatus, Collections.emptyMap());
			return;
		}
		if (path.equals("app-instances-combined")) {
			Map<String, Object> device = (Map<String, Object>) body.get("device"), person = (Map<String, Object>) body.get("person");
			Map<String, Object> ai = (Map<String, Object>) body.get("appInstance");
			String did = device != null && device.get("id") != null ? (String) device.get("id") : id("device");
			String pid = person != null && person.get("id") != null ? (String) person.get("id") : id("person");
			aid = id("appInstance");
			crm.put("device/" + did, device);
			crm.put("person/" + pid, person != null ? person : new LinkedHashMap<String, Object>());
			crm.put("appInstance/" + aid, ai);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("customer", c.x.getRequestHeaders().getFirst("D360-Api-Key"));
			data.put("id", aid);
			data.put("deviceId", did);
			data.put("personId", pid);
			if (ai != null && ai.get("test") != null)
				data.put("testId", id("test"));
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			a.put("data", data);
			List<Object> next = queued.remove("next");
			if (next != null)
				a.put("clientActions", next);
			answer = a;
		} else if (path.equals("events")) {
			events.add(body);
			aid = (String) ((Map<String, Object>) body.get("meta")).get("appInstanceId");
		} else if (path.matches("(devices|app-instances|persons)/[^/]+") && "PATCH".equals(c.x.getRequestHeaders().getFirst("X-HTTP-Method-Override"))) {
			String[] p = path.split("/");
			String key = (p[0].equals("devices") ? "device" : p[0].equals("persons") ? "person" : "appInstance") + "/" + p[1];
			Map<String, Object> kept = crm.get(key);
			if (kept == null) {
				c.json(404, Collections.emptyMap());
				return;
			}
			kept.putAll(body);
			aid = p[0].equals("app-instances") ? p[1] : null;
		} else if (path.matches("appInstance/[^/]+/action/notificationsPop")) {
			List<Object> actions = queued.remove(path.split("/")[1]);
			List<Object> list = new ArrayList<Object>();
			List<String> nids = new ArrayList<String>();
			for (Object o : actions != null ? actions : new ArrayList<Object>()) {
				Map<String, Object> n = new LinkedHashMap<String, Object>();
				nids.add(id("notification"));
				n.put("id", nids.get(nids.size() - 1));
				n.put("payload", o);
				list.add(n);
			}
			String bid = id("batch");
			batches.put(bid, nids);
			answer = Collections.singletonMap("data", new LinkedHashMap<String, Object>(Map.of("id", bid, "notifications", list)));
		} else if (path.matches("appInstance/[^/]+/notificationBatches/[^/]+/action/confirm")) {
			List<String> nids = batches.get(path.split("/")[3]);
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(String.join("", nids != null ? nids : List.of()).getBytes(StandardCharsets.UTF_8))));
			if (nids == null || !md5.equals(body.get("checksum"))) {
				c.json(400, Collections.emptyMap());
				return;
			}
			nids.add("confirmed");
		} else {
			c.json(404, Collections.emptyMap());
			return;
		}
		if (aid != null && queued.containsKey(aid))
			c.x.getResponseHeaders().set("D360-Notifications-Waiting", "true");
		c.json(200, answer);
	}
}
