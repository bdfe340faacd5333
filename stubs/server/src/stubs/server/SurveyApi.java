package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the survey API (/qds/v2) that the survey SDK (de.a.a, de.talrora.sdk) calls. It keeps
 * the posted measure points in memory and answers the participant fetch from its data: the samples
 * and participants of data/survey/survey.json plus the participants a test adds. A participant of
 * an active sample is invited until it answers; after DOES_NOT_PARTICIPATE again once blockingTime
 * has passed, after PARTICIPATE or OPT_OUT never again.
 */
public class SurveyApi {
	/** The posted measure points (their form fields), in order. */
	public final List<Map<String, String>> measures = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Device identifier as the SDK sends it → {participantIdentifier, sampleIdentifier}. */
	private final Map<String, Object> participants = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
	private final StandInServer server;

	SurveyApi(StandInServer server) {
		this.server = server;
		server.route("/qds/v2/", this::handle);
	}

	public void addParticipant(String deviceId, String participantIdentifier, String sampleIdentifier) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("participantIdentifier", participantIdentifier);
		p.put("sampleIdentifier", sampleIdentifier);
		participants.put(deviceId, p);
	}

	@SuppressWarnings("unchecked")
	private void handle(StandInServer.Call call) throws Exception {
		if (call.path.endsWith("/measure")) {
			measures.add(call.form());
			call.send(200, "text/plain", new byte[0]);
			return;
		}
		Map<String, Object> data = (Map<String, Object>) Json.parse(new String(
				StandInServer.content(new File(server.data, "survey/survey.json"), call.base), StandardCharsets.UTF_8));
		Map<String, Object> known = new LinkedHashMap<String, Object>((Map<String, Object>) data.get("participants"));
		known.putAll(participants);
		Map<String, Object> p = null;
		for (String param : call.x.getRequestURI().getRawQuery().split("&"))
			if (param.startsWith("participantIdentifier=") && known.containsKey(param.substring(22)))
				p = (Map<String, Object>) known.get(param.substring(22));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		long doNotAskUntil = 0;
		if (p != null) {
			String id = (String) p.get("participantIdentifier");
			Map<String, Object> sample = (Map<String, Object>) ((Map<String, Object>) data.get("samples")).get(p.get("sampleIdentifier"));
			long blockingTime = (Long) ((Map<String, Object>) sample.get("sampleConfiguration")).get("blockingTime");
			String last = null;
			synchronized (measures) {
				for (Map<String, String> m : measures)
					if (id.equals(m.get("participantIdentifier")) && !"SHOW".equals(m.get("measureEventType"))) {
						last = m.get("measureEventType");
						doNotAskUntil = Long.parseLong(m.get("dateCreated")) + blockingTime;
					}
			}
			if (Boolean.TRUE.equals(sample.get("isActive"))
					&& (last == null || last.equals("DOES_NOT_PARTICIPATE") && doNotAskUntil <= System.currentTimeMillis())) {
				answer.put("participant", Collections.singletonMap("participantIdentifier", id));
				answer.put("sample", sample);
				answer.put("surveyInvitationId", sample.get("sampleIdentifier") + "-" + id);
			}
		}
		answer.put("doNotAskUntil", doNotAskUntil);
		call.json(200, answer);
	}
}
