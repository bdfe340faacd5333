package de.d360.android.sdk.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.D360Api;
import stubs.server.StandInServer;

/** Base of the d360 SDK tests: a stand-in server per test and the SDK started on a plain activity. */
@RunWith(D360Test.Fresh.class)
@Config(application = Application.class)
public abstract class D360Test {
	/** Runs each test in a sandbox of its own, so the SDK's singletons and statics start empty. */
	public static class Fresh extends RobolectricTestRunner {
		public Fresh(Class<?> c) throws InitializationError {
			super(c);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m))
					.addInstrumentedPackage("fresh." + m.getDeclaringClass().getName() + "." + m.getName()).build();
		}
	}

	protected StandInServer server = new StandInServer();
	protected D360Api api = server.d360;
	protected Application app;
	protected Activity activity;
	protected ActivityController<? extends Activity> overlay;

	@Before
	public void startServer() throws Exception {
		System.setProperty("d360.server", "http://127.0.0.1:" + server.start(0));
		app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as the system sets it
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the SDK on a fresh activity and resumes it. */
	protected void open() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		D360Sdk.start(activity);
		D360Sdk.onStart(activity);
		D360Sdk.onResume(activity);
	}

	/** First start: the app opens (unless open), the overlay activity it starts registers at the server. */
	protected void registered() throws Exception {
		if (activity == null)
			open();
		overlay = started();
		run();
	}

	/** Builds and shows the activity the SDK started last. */
	protected ActivityController<? extends Activity> started() throws Exception {
		Intent i = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
	}

	/** The app goes to the background: the overlay, if any, and the host activity stop. */
	protected void background() throws Exception {
		if (overlay != null)
			overlay.pause().stop().destroy();
		D360Sdk.onStop(activity);
		run();
	}

	/** Runs the services, and once more after the request queue restarts, as at a resume. */
	protected void flush() throws Exception {
		run();
		D360SdkInternalCore.getQueue().start();
		run();
	}

	protected static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	protected String asset(String name, String type, byte[] body) {
		api.asset(name, type, body);
		return server.getBaseUrl() + "/d360/assets/" + name;
	}

	protected static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	protected static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	protected static Map<String, Object> action(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Idles the main looper and runs the services the SDK started, until none is left. */
	protected void run() throws Exception {
		Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		for (Intent s; ; ) {
			ShadowLooper.idleMainLooper();
			if ((s = shadowOf(app).getNextStartedService()) == null)
				return;
			Service service = Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create().get();
			handle.invoke(service, s);
		}
	}

	/** The first event of that name the server received, or null. */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> event(String name) {
		synchronized (api.events) {
			for (Map<String, Object> e : api.events)
				if (name.equals(((Map<String, Object>) e.get("meta")).get("name")))
					return e;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected Object data(String name, String key) {
		return ((Map<String, Object>) event(name).get("data")).get(key);
	}
}
