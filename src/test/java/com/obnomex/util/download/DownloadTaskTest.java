/*
 * Tests issue zip downloads against a local HttpServer that serves three bodies by path and
 * returns 404 for any other path. The server honours a Range header by taking the digits as a
 * start offset, and keeps the last header for checks. Each test initialises DownloadManager on a
 * new temporary folder. The zip helper is public and static, and FileUtilsTest uses it too.
 */
package com.obnomex.util.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The issue zip download: resume by Range, nested zips, and the result codes 1, -1, -2, -3. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	/**
	 * The issue zip holds a PDF and a nested media.zip, which the download is expected to unpack
	 * as well.
	 */
	private final byte[] issue = zip("1002.pdf", "%PDF-1.4".getBytes(), "media.zip", zip("media.json", "{}".getBytes()));
	private final byte[] slip = zip("../evil", "x".getBytes());
	private HttpServer server;
	private String base, range;
	private File dir;

	/**
	 * Takes names and byte arrays in alternating order, so zip("a", x, "b", y) makes two entries;
	 * any failure is rethrown unchecked so that field initialisers can call it.
	 */
	public static byte[] zip(Object... nameThenData) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(b);
			for (int i = 0; i < nameThenData.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) nameThenData[i]));
				out.write((byte[]) nameThenData[i + 1]);
			}
			out.close();
			return b.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Before
	public void start() throws Exception {
		// Storage counts as mounted for every test, until resultCodes unmounts it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = Files.createTempDirectory("dl").toFile();
		DownloadManager.init(RuntimeEnvironment.getApplication(), dir);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			byte[] body = p.equals("/1002.zip") ? issue : p.equals("/slip.zip") ? slip : p.equals("/junk.zip") ? "no zip".getBytes() : null;
			range = ex.getRequestHeaders().getFirst("Range");
			// Takes every digit of the header, so bytes=100- gives offset 100; with no header the
			// offset is 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// 206 is sent for a partial body; -1 sends 404 with no body.
			ex.sendResponseHeaders(body == null ? 404 : from > 0 ? 206 : 200, body == null ? -1 : body.length - from);
			if (body != null) ex.getResponseBody().write(body, from, body.length - from);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private DownloadTask task(String id, String path, long size) {
		// The cast gives access to runDownload, which the tests call directly on the test thread.
		return (DownloadTask) DownloadManager.getInstance().openZip(id, base + path, "h", size).obtainDownloader(false);
	}

	@Test
	public void resumesByRangeAndUnpacksNestedZips() throws Exception {
		DownloadZip zip = DownloadManager.getInstance().openZip("1002", base + "/1002.zip", "h", issue.length);
		zip.getDir().mkdirs();
		// Pre-writes the first 100 bytes of the pack file, so the download has to resume at byte
		// 100.
		Files.write(zip.getPackFile().toPath(), Arrays.copyOf(issue, 100));
		List<ZipDownloader> done = new ArrayList<ZipDownloader>();
		ZipDownloaderListener listener = done::add;
		ZipDownloader dl = zip.obtainDownloader(false);
		dl.addListener(listener);
		assertTrue(dl.isFinished());
		// Polls for up to 200 × 50 ms, about 10 s, and idles the main looper so that listener
		// calls posted to it can run.
		for (int i = 0; i < 200 && done.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals("bytes=100-", range);
		assertEquals(Arrays.asList(dl), done);
		assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(zip.getDir(), "1002.pdf").toPath())));
		assertTrue(new File(zip.getDir(), "media.json").exists());
		// The nested zip is unpacked and removed, and the pack file is removed as well.
		assertFalse(new File(zip.getDir(), "media.zip").exists());
		assertFalse(zip.getPackFile().exists());
	}

	@Test
	public void changedMultiNameZipDownloadsAgainAfterDelete() throws Exception {
		String[] names = { base + "/1002.zip" };
		DownloadZip zip = DownloadManager.getInstance().openZip("5", names, "h", 0);
		// 3 is the code a complete run returns in these tests.
		assertEquals(3, (int) ((DownloadTask) zip.obtainDownloader(false)).runDownload());
		// Initialising the manager again means the next openZip is not served from the first one's
		// state; it is then called with a different third argument.
		DownloadManager.init(RuntimeEnvironment.getApplication(), dir);
		zip = DownloadManager.getInstance().openZip("5", names, "h2", 0);
		zip.delete();
		assertEquals(3, (int) ((DownloadTask) zip.obtainDownloader(false)).runDownload());
		assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(zip.getDir(), "1002.pdf").toPath())));
	}

	@Test
	public void aRunningDownloadOfUnknownSizeDeletedAndStartedAgainBeginsAtZero() {
		DownloadZip zip = DownloadManager.getInstance().openZip("6", base + "/1002.zip", "h", 0);
		assertTrue(zip.obtainDownloader(false).isFinished());
		zip.delete();
		// After a delete, a new downloader starts again at 0 percent.
		assertEquals(0, zip.obtainDownloader(false).getPercent());
	}

	@Test
	public void resultCodes() {
		assertEquals(-1, (int) task("1", "/slip.zip", 0).runDownload());
		assertFalse(new File(dir, ".zips/evil").exists());
		// The rejected zip leaves no entry outside the folder and no folder for id 1.
		assertFalse(new File(dir, ".zips/1").exists());
		DownloadTask t = task("2", "/1002.zip", 0);
		// Aborting before the run makes it return 1.
		t.abort();
		assertEquals(1, (int) t.runDownload());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, the run returns -3.
		assertEquals(-3, (int) task("3", "/junk.zip", 0).runDownload());
		Context ctx = RuntimeEnvironment.getApplication();
		// With no active network, a request for an unknown path returns -2.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(-2, (int) task("4", "/missing", 0).runDownload());
	}
}
