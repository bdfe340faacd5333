/*
 * Keeps one process-wide instance, which each init call replaces. Before init the instance has no
 * URLs and no store, so show does nothing and the accessors return empty lists. With a messages
 * URL, the store file is named by an MD5 hex of that URL and is loaded at once. show merges newly
 * fetched messages and confirms dismissed ones, while markShown flags one message and confirms it
 * on the executor.
 */
package com.obnomex.p4p.inappmsg;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.Response;
import com.obnomex.p4p.ServerApi;
import com.obnomex.p4p.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The in-app messages of the init data: loaded from the messages URL, kept in a RecycledEntry
 * and acknowledged at the confirm URL once shown. Without init() it holds no messages.
 */
public class InAppMessages {
	private static InAppMessages instance = new InAppMessages(null, null);
	private final String messagesUrl;
	private final String confirmUrl;
	private RecycledEntry store = null;

	private InAppMessages(String messagesUrl, String confirmUrl) {
		this.messagesUrl = messagesUrl;
		this.confirmUrl = confirmUrl;
		if (messagesUrl != null) {
			File f = new File(App.getInstance().getFilesDir(), UserSession.md5Hex(messagesUrl + ".inappmsg"));
			store = new RecycledEntry(f.getAbsolutePath(), AppConfig.instance.decryptWithKeyA(messagesUrl), 20);
			store.load();
		}
	}

	public static void init(String messagesUrl, String confirmUrl, int layoutMode) {
		instance = new InAppMessages(messagesUrl, confirmUrl);
	}

	public static InAppMessages getInstance() {
		return instance;
	}

	/** Loads new messages and acknowledges shown ones (background thread). */
	public void show() {
		if (store == null) return;
		Response<Vector<InappMessage>> r = ServerApi.loadInappMessages(messagesUrl);
		if (r.success) {
			for (InappMessage m : r.data) {
				// Messages already in the store are not added again, so repeated calls keep one
				// copy along with its local flags.
				if (!store.contains(m)) store.add(m);
			}
		}
		for (InappMessage m : store.getDismissed()) {
			// The acknowledged flag takes the outcome of the confirm call, so a failed call leaves
			// it false.
			m.acknowledged = ServerApi.confirmInappMessage(confirmUrl, m.id).success;
		}
		store.save();
	}

	public List<InappMessage> getMessages() {
		return store == null ? new ArrayList<InappMessage>() : store.getMessages();
	}

	public List<InappMessage> getAllMessages() {
		return new ArrayList<InappMessage>(getMessages());
	}

	public List<InappMessage> getNewMessages() {
		return store == null ? new ArrayList<InappMessage>() : store.getPending();
	}

	/**
	 * Looks up the stored copy equal to the given message so that its flags change on the instance
	 * the store saves. A message that is not in the store is ignored.
	 */
	public void markShown(Object context, InappMessage message) {
		int i = getMessages().indexOf(message);
		if (i < 0) return;
		final InappMessage m = getMessages().get(i);
		m.shown = true;
		App.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Skips the network call for messages that are already confirmed.
				if (!m.acknowledged) {
					m.acknowledged = ServerApi.confirmInappMessage(confirmUrl, m.id).success;
				}
				store.save();
			}
		});
	}
}
