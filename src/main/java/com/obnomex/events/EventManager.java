/*
 * Delivers named events to listeners on the main thread, holding each listener only through a weak
 * reference. addListener registers a listener at most once per event name. post queues a task on
 * the main looper that prunes cleared references and then calls the remaining listeners with the
 * event and payload. The static map is shared state guarded by the class lock.
 */
package com.obnomex.events;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app-wide event bus: listeners are held weakly (nothing removes them) and called on the main
 * thread.
 */
public class EventManager {
	private static final HashMap<String, List<WeakReference<EventListener>>> listeners = new HashMap<String, List<WeakReference<EventListener>>>();

	public static synchronized void addListener(String event, EventListener listener) {
		List<WeakReference<EventListener>> list = listeners.get(event);
		if (list == null) {
			listeners.put(event, list = new ArrayList<WeakReference<EventListener>>());
		}
		for (WeakReference<EventListener> ref : list) {
			if (ref.get() == listener) return;
		}
		list.add(new WeakReference<EventListener>(listener));
	}

	public static void post(final String event, final Object payload) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<EventListener> live = new ArrayList<EventListener>();
				synchronized (EventManager.class) {
					List<WeakReference<EventListener>> list = listeners.get(event);
					if (list == null) return;
					// Walks backwards so removing a cleared entry by index does not skip the next
					// one, which also means listeners are called newest first.
					for (int i = list.size() - 1; i >= 0; i--) {
						EventListener l = list.get(i).get();
						if (l == null) list.remove(i); else live.add(l);
					}
				}
				// Listeners run outside the lock, on a copied list, so a listener may register
				// others without blocking.
				for (EventListener l : live) {
					l.onEvent(event, payload);
				}
			}
		});
	}
}
