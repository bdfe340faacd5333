/*
 * Runs raw and typed subclasses of BaseAsyncTask under Robolectric and checks which array type
 * reaches doInBackground and on which thread each callback runs. Raw stores its arguments and both
 * threads, and Typed stores only its arguments. await polls until Raw's post-execute step and
 * Typed's background step have both run.
 */
package com.obnomex.p4p;

import static org.junit.Assert.*;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** BaseAsyncTask: raw callers' Object[] arrives re-typed in the background; the result comes back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class BaseAsyncTaskTest {

	/** Raw, like InfoLoadTask or ActivateTask. */
	@SuppressWarnings("rawtypes")
	static class Raw extends BaseAsyncTask {
		volatile Object[] args;
		Thread worker, poster;

		@Override
		protected Object doInBackground(Object[] params) {
			worker = Thread.currentThread();
			return args = params;
		}

		@Override
		protected void onPostExecute(Object result) {
			poster = Thread.currentThread();
		}
	}

	/** Typed, like AppInitTask. */
	static class Typed extends BaseAsyncTask<Boolean, Void, Boolean> {
		volatile Boolean[] args;

		@Override
		protected Boolean doInBackground(Boolean... params) {
			args = params;
			return true;
		}
	}

	private static void await(Raw t, Typed typed) throws InterruptedException {
		// Each round sleeps 20 ms for the worker thread, then idles the main looper so a queued
		// onPostExecute can run; 100 rounds cap the wait at about 2 s.
		for (int i = 0; i < 100 && (t.poster == null || typed.args == null); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rawArgumentsArriveRetypedAndResultsOnTheMainThread() throws Exception {
		Raw strings = new Raw(), voids = new Raw(), none = new Raw(), mixed = new Raw();
		strings.execute("a", "b");
		// One null cast to Void makes a one-element argument array.
		voids.execute((Void) null);
		// No arguments at all must still arrive as an empty Void[].
		none.execute();
		// A String and an Integer share no narrower element type, so this call is expected to
		// arrive as a plain Object[].
		mixed.execute("a", 1);
		Typed typed = new Typed();
		typed.execute(new Boolean[] { null });
		for (Raw t : new Raw[] { strings, voids, none, mixed }) await(t, typed);
		assertArrayEquals(new String[] { "a", "b" }, (String[]) strings.args);
		assertEquals(1, ((Void[]) voids.args).length);
		assertEquals(0, ((Void[]) none.args).length);
		assertEquals(Object[].class, mixed.args.getClass());
		assertEquals(Boolean[].class, typed.args.getClass());
		// The worker must be a background thread, while onPostExecute must run on the main
		// looper's thread.
		assertNotSame(Looper.getMainLooper().getThread(), strings.worker);
		assertSame(Looper.getMainLooper().getThread(), strings.poster);
	}
}
