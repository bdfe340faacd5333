package com.obnomex.p4p;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;

/**
 * Runs doInBackground on its own thread and onPostExecute on the main thread, like AsyncTask. Raw
 * callers pass an Object[]; execute re-types it to the elements' class (all null: Void[]), so
 * subclasses may cast it to String[] or Void[].
 */
public abstract class BaseAsyncTask<P, Pr, R> {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled = false;

	protected void onPreExecute() {
	}

	@SuppressWarnings("unchecked")
	protected abstract R doInBackground(P... params);

	protected void onPostExecute(R result) {
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	@SuppressWarnings("unchecked")
	@SafeVarargs
	public final BaseAsyncTask<P, Pr, R> execute(P... params) {
		if (params == null) {
			params = (P[]) new Void[0];
		} else if (params.getClass() == Object[].class) {
			Class<?> type = Void.class;
			for (Object o : params) {
				if (o != null) {
					if (type == Void.class) type = o.getClass();
					else if (type != o.getClass()) type = Object.class;
				}
			}
			P[] typed = (P[]) Array.newInstance(type, params.length);
			System.arraycopy(params, 0, typed, 0, params.length);
			params = typed;
		}
		final P[] args = params;
		onPreExecute();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final R result = cancelled ? null : doInBackground(args);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled) onPostExecute(result);
					}
				});
			}
		}).start();
		return this;
	}
}
