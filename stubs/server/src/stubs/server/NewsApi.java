package stubs.server;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the news API the news app (de.fennolia.android.model) calls, answering from
 * data/news/: the token (GET /news/token with Basic client credentials of api.json), the channel
 * index (/news/channels, channels.json), the channel feeds (/news/channel/&lt;id&gt;, channel/&lt;id&gt;.json:
 * its article ids become teasers), the full articles (/news/article/&lt;id&gt;, article/&lt;id&gt;.json), their
 * related articles (/news/related/&lt;id&gt;) and the search (/news/search?q=&lt;words&gt;, over the articles'
 * texts). Every data call needs "Bearer base64(token)" of an issued, unexpired token, else 401.
 * Images and videos (/news/img/, /news/video/) are plain files. The index is kept in memory: a
 * test may change it through {@link #index()} (and raise its "modified").
 */
public class NewsApi {
	private final StandInServer server;
	/** Issued tokens → expiry (ms). */
	private final Map<String, Long> tokens = new LinkedHashMap<String, Long>();
	private Map<String, Object> index;

	NewsApi(StandInServer server) {
		this.server = server;
		for (String p : new String[] { "token", "channels", "channel/", "article/", "related/", "search" })
			server.route("/news/" + p, this::handle);
	}

	/** The live channel index ("${server}" stands for the base URL). */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> index() throws Exception {
		if (index == null)
			index = (Map<String, Object>) read("channels.json");
		return index;
	}

	/** Drops every issued token (as when they expire on the server). */
	public synchronized void revokeTokens() {
		tokens.clear();
	}

	/** Back to the data folder's index. */
	public synchronized void reset() {
		index = null;
	}

	private Object read(String name) throws Exception {
		File f = new File(server.data, "news/" + name);
		return f.isFile() ? Json.parse(new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : null;
	}

	@SuppressWarnings("unchecked")
	private synchronized void handle(StandInServer.Call call) throws Exception {
		String auth = call.x.getRequestHeaders().getFirst("Authorization");
		String path = call.path.substring(6);
		if (path.equals("token")) {
			Map<String, Object> clients = (Map<String, Object>) ((Map<String, Object>) read("api.json")).get("clients");
			String[] cred = auth != null && auth.startsWith("Basic ")
					? new String(Base64.getMimeDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2) : new String[0];
			if (cred.length < 2 || !cred[1].equals(clients.get(cred[0]))) {
				error(call, "invalid_client");
				return;
			}
			long seconds = (Long) ((Map<String, Object>) read("api.json")).get("expiresIn");
			String token = UUID.randomUUID().toString();
			tokens.put(token, System.currentTimeMillis() + seconds * 1000);
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("access_token", token);
			answer.put("expires_in", seconds);
			call.json(200, answer);
			return;
		}
		Long expiry = auth != null && auth.startsWith("Bearer ")
				? tokens.get(new String(Base64.getMimeDecoder().decode(auth.substring(7)), StandardCharsets.UTF_8)) : null;
		if (expiry == null || expiry < System.currentTimeMillis()) {
			error(call, "invalid_grant");
			return;
		}
		Object answer = null;
		if (path.equals("channels")) {
			answer = index();
		} else if (path.startsWith("channel/")) {
			Map<String, Object> feed = (Map<String, Object>) read("channel/" + path.substring(8) + ".json");
			if (feed != null) {
				feed.put("articles", teasers((List<Object>) feed.get("articles")));
				answer = feed;
			}
		} else if (path.startsWith("article/")) {
			answer = article(path.substring(8));
		} else if (path.startsWith("related/")) {
			Map<String, Object> a = (Map<String, Object>) read("article/" + path.substring(8) + ".json");
			if (a != null)
				answer = articles(teasers((List<Object>) a.get("related")));
		} else {
			String q = URLDecoder.decode(call.x.getRequestURI().getRawQuery().substring(2), "UTF-8").toLowerCase();
			List<Object> found = new ArrayList<Object>();
			for (String name : new File(server.data, "news/article").list()) {
				Map<String, Object> a = (Map<String, Object>) read("article/" + name);
				String text = (a.get("title") + " " + a.get("headline") + " " + a.get("introText") + " " + a.get("text")).toLowerCase();
				boolean all = true;
				for (String word : q.trim().split("\\s+"))
					all &= text.contains(word);
				if (all)
					found.add(a.get("id"));
			}
			answer = articles(teasers(found));
		}
		if (answer == null)
			call.send(404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
		else
			call.send(200, "application/json; charset=utf-8", Json.write(answer).replace("${server}", call.base).getBytes(StandardCharsets.UTF_8));
	}

	private static void error(StandInServer.Call call, String code) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error", code);
		call.json(401, m);
	}

	private static Map<String, Object> articles(List<Object> list) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("articles", list);
		return m;
	}

	/** The full article: its file without "related", with its own url and, if it has related ones, theirs. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> article(String id) throws Exception {
		Map<String, Object> a = (Map<String, Object>) read("article/" + id + ".json");
		if (a == null)
			return null;
		a.put("url", "${server}/news/article/" + id);
		if (a.remove("related") != null)
			a.put("relatedObjectsUrl", "${server}/news/related/" + id);
		return a;
	}

	/** Teasers of the articles with these ids: the full form's fields, the intro as "text", no body. */
	private List<Object> teasers(List<Object> ids) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (Object id : ids) {
			Map<String, Object> a = article(String.valueOf(id));
			a.put("text", a.remove("introText"));
			a.remove("linkUrl");
			list.add(a);
		}
		return list;
	}
}
