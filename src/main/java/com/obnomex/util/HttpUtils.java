/*
 * Static helpers for HTTP GET, form and multipart POST, zipped-text fetches and file downloads
 * over Apache HttpClient, each returning a Result. Most methods build a fresh client per call:
 * createAuthClient sets timeouts, platform trust checks and credentials from AppConfig, or falls
 * back to createLenientClient when the static lenientSsl flag is set; createDefaultClient sets
 * timeouts only. The text readers record the status, decode the body as UTF-8 line by line and
 * turn an IOException into a failed Result, while downloadFile and fetchZippedText throw and their
 * wrappers catch. schedulePoll keeps one polling UrlPoller thread per URL in the shared pollers
 * map.
 */
package com.obnomex.util;

import com.obnomex.p4p.AppConfig;
import com.obnomex.util.mime.ContentType;
import com.obnomex.util.mime.FileBody;
import com.obnomex.util.mime.MultipartBuilder;
import com.obnomex.util.mime.TextBody;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {




    /**
     * Read each time createAuthClient runs, so changing it affects only clients built afterwards;
     * when true those clients get no timeouts and a hostname check that falls back to
     * LenientHostnameVerifier.
     */
    public static boolean lenientSsl = false;


    /**
     * Keyed by URL and guarded by its own monitor, both here and in UrlPoller.run, which removes
     * its entry when the thread ends so a later call can start a new poller.
     */
    static final HashMap<String, UrlPoller> pollers = new HashMap<String, UrlPoller>();

    /**
     * Returns true only when a new poller thread was started; for a URL already being polled it
     * just swaps in the new callback, and the lenient argument is ignored for that poller.
     */
    public static boolean schedulePoll(String url, boolean lenient, RetryCallback callback) {

        synchronized (pollers) {
            UrlPoller existing = pollers.get(url);
            if (existing != null) {
                existing.setCallback(callback);
                return false;
            } else {
                UrlPoller p = new UrlPoller(url, lenient, callback);
                pollers.put(url, p);
                p.start();
                return true;
            }
        }
    }


    /**
     * The result is ok only when the status is exactly 200; the body is filled even for error
     * statuses.
     */
    public static Result<String> getString(String url) {
        return fetchText(url);
    }

    /**
     * Like getString, but an empty body also counts as a failure.
     */
    public static Result<String> getValidatedString(String url) {
        Result<String> result = fetchText(url);
        // fetchText appends a newline per line, so a body of only blank lines, such as "\n", trims
        // to length 0 and is marked failed here.
        if (result.body == null || result.body.trim().length() == 0) {
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * The IOException that fetchZippedText throws becomes a failed Result whose status stays 0.
     */
    public static Result<String> getZippedString(String url) {
        try {
            return fetchZippedText(url);
        } catch (IOException ex) {
            return failed(ex);
        }
    }

    public static Result<Void> download(String url, File destination) {
        try {
            return downloadFile(url, destination);
        } catch (IOException ex) {
            return failed(ex);
        }
    }

    /**
     * Status stays 0 here, so isOk is false even before success is cleared.
     */
    private static <T> Result<T> failed(IOException ex) {
        Result<T> result = new Result<T>();
        result.error = ex;
        result.setSuccess(false);
        return result;
    }

    public static Result<String> fetchText(String url) {

        // The null params leave the request with only the client's own settings.
        return fetchTextWithParams(url, (HttpParams) null);

    }

    public static Result<String> fetchTextUtf8(String url) {
        Result<String> result = HttpUtils.fetchText(url);
        // replace a wrong "macintosh" charset declaration with utf-8
        if (result.body != null) {
            // replaceAll treats the pattern as a regex, but it has no special characters, so it
            // matches the literal lowercase text only; "charset=Macintosh" is left as is.
            result.body = result.body.replaceAll("charset=macintosh", "charset=utf-8");
        }
        return result;
    }


    public static Result<String> postUrlEncoded(String url) {

        Result<String> result = new Result<String>();

        List<NameValuePair> fields = null;

        int x = url.indexOf('?');
        if (x > 0) {
            String query = url.substring(x + 1);
            url = url.substring(0, x);
            // Empty pieces yield an empty name and value, so "a=1&&b=2" also adds a pair with name
            // ""; trailing empty pieces are dropped by split, so "a=1&" adds only a=1.
            String[] params = query.split("&");
            if (params.length > 0) {
                fields = new ArrayList<NameValuePair>();
                for (int i = 0; i < params.length; i++) {
                    // Splits on every '=' and uses only the first two pieces, so "a=b=c" sends
                    // value "b", and "a" or "a=" sends an empty value. Pieces are not URL-decoded,
                    // and the entity encodes them again.
                    String[] xvalue = params[i].split("=");
                    fields.add(new BasicNameValuePair(xvalue[0], xvalue.length > 1 ? xvalue[1] : ""));
                }
            }
        }

        StringBuilder sb = new StringBuilder();


        HttpClient client = createAuthClient(AppConfig.instance.loginUrl, AppConfig.instance.registerUrl);

        try {
            HttpPost get = new HttpPost(url);
            if (fields != null) {
                // No charset is passed here, unlike postForm, which passes UTF-8.
                get.setEntity(new UrlEncodedFormEntity(fields));
            }
            get.setHeader("User-Agent", AppConfig.instance.getUserAgent());

            HttpResponse response = client.execute(get);
            int status = response.getStatusLine().getStatusCode();
            // The status is stored before the body is read, so an IOException while reading leaves
            // a real status with success false.
            result.setStatusCode(status);

            InputStream stream = response.getEntity().getContent();

            // Lines are rejoined with "\n", so CRLF endings become LF and a final newline is
            // always added; "ok" comes back as "ok\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            stream.close();
            result.setBody(sb.toString());
        } catch (IOException ex) {
            result.error = ex;
            result.setSuccess(false);
        }

        return result;
    }


    /**
     * Exceptions propagate to the caller; the file is written whatever the status, so a 404 page
     * is saved as the file and only result.statusCode shows it.
     */
    public static Result<Void> downloadFile(String url, File destination) throws IOException {

        Result<Void> result = new Result<Void>();
        HttpClient client = createAuthClient(AppConfig.instance.loginUrl, AppConfig.instance.registerUrl);

        HttpGet get = new HttpGet(url);
        get.setHeader("User-Agent", AppConfig.instance.getUserAgent());
        HttpResponse response = client.execute(get);
        int status = response.getStatusLine().getStatusCode();
        result.statusCode = status;

        InputStream stream = response.getEntity().getContent();

        // 100 KiB read buffer, reused for every chunk.
        byte[] data = new byte[100 * 1024];
        int read = 0;
        // An existing file is deleted first so the new stream starts from an empty file.
        if (destination.exists()) {
            destination.delete();
        }
        FileOutputStream fos = new FileOutputStream(destination);

        read = stream.read(data, 0, data.length);
        while (read >= 0) {
            fos.write(data, 0, read);
            // A short read, such as the last chunk or a slow network, adds a 100 ms pause, so a
            // body sent in many small chunks takes at least 100 ms per chunk.
            if (read < data.length) {
                // pause briefly after a short read before reading on
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                }
            }
            read = stream.read(data, 0, data.length);
        }

        stream.close();
        fos.flush();
        fos.close();
        return result;
    }


    /**
     * Uses the default client, so no credentials and no User-Agent are sent unless the headers map
     * supplies them; setHeader replaces any earlier header of the same name.
     */
    public static Result<String> fetchTextWithHeaders(String url, HashMap<String, String> headers) {

        Result<String> result = new Result<String>();

        StringBuilder sb = new StringBuilder();

        HttpClient client = createDefaultClient();

        try {
            HttpGet get = new HttpGet(url);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    get.setHeader(key, value);
                }
            }

            HttpResponse response = client.execute(get);
            int status = response.getStatusLine().getStatusCode();
            result.setStatusCode(status);

            InputStream stream = response.getEntity().getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            stream.close();
            result.setBody(sb.toString());
        } catch (IOException ex) {
            result.error = ex;
            result.setSuccess(false);
        }

        return result;
    }


    public static Result<String> fetchTextWithParams(String url, HttpParams params) {

        Result<String> result = new Result<String>();

        StringBuilder sb = new StringBuilder();

        HttpClient client = createAuthClient(AppConfig.instance.loginUrl, AppConfig.instance.registerUrl);

        try {
            HttpGet get = new HttpGet(url);
            if (params != null) {
                // The given params become this request's own parameters, on top of the client's
                // timeouts.
                get.setParams(params);
            }
            get.setHeader("User-Agent", AppConfig.instance.getUserAgent());
            HttpResponse response = client.execute(get);
            int status = response.getStatusLine().getStatusCode();
            result.setStatusCode(status);

            InputStream stream = response.getEntity().getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            stream.close();
            result.setBody(sb.toString());
        } catch (IOException ex) {
            result.error = ex;
            result.setSuccess(false);
        }

        return result;
    }

    public static Result<String> fetchTextWithParamsAndSsl(String url, HttpParams params, boolean useSsl) {

        Result<String> result = new Result<String>();

        StringBuilder sb = new StringBuilder();

        // useSsl picks the client setup only; the scheme still comes from the URL, and the default
        // client can reach https with HttpClient's standard socket factory.
        HttpClient client = useSsl ? createAuthClient(AppConfig.instance.loginUrl, AppConfig.instance.registerUrl) : createDefaultClient();

        try {
            HttpGet get = new HttpGet(url);
            if (params != null) {
                get.setParams(params);
            }
            get.setHeader("User-Agent", AppConfig.instance.getUserAgent());
            HttpResponse response = client.execute(get);
            int status = response.getStatusLine().getStatusCode();
            result.setStatusCode(status);

            InputStream stream = response.getEntity().getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            stream.close();
            result.setBody(sb.toString());
        } catch (IOException ex) {
            result.error = ex;
            result.setSuccess(false);
        }

        return result;
    }

    /**
     * Used for both the connect and socket read timeouts, in milliseconds, by createDefaultClient
     * and by createAuthClient's trust-store path; a client keeps the value it was built with.
     */
    public static int timeoutMillis = 30000;

    /**
     * Buffers the whole response in memory, then inflates only the first entry of the zip as UTF-8
     * text; with no entry the body stays null while the status is still set.
     */
    public static Result<String> fetchZippedText(String url) throws IOException {
        Result<String> result = new Result<String>();


        HttpClient client = createAuthClient(AppConfig.instance.loginUrl, AppConfig.instance.registerUrl);

        HttpGet get = new HttpGet(url);
        get.setHeader("User-Agent", AppConfig.instance.getUserAgent());

        HttpResponse response = client.execute(get);

        int status = response.getStatusLine().getStatusCode();
        result.statusCode = status;

        InputStream stream = response.getEntity().getContent();

        byte[] data = new byte[100 * 1024];
        int read = 0;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        read = stream.read(data, 0, data.length);
        while (read >= 0) {
            bos.write(data, 0, read);
            if (read < data.length) {
                // pause briefly after a short read before reading on
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                }
            }
            read = stream.read(data, 0, data.length);
        }

        stream.close();

        byte[] compressed = bos.toByteArray();

        // The same stream is reused to collect the inflated bytes; the compressed copy is already
        // held in compressed.
        bos.reset();

        ByteArrayInputStream bis = new ByteArrayInputStream(compressed);

        ZipInputStream zipInputStream = new ZipInputStream(bis);

        ZipEntry zipEntry = zipInputStream.getNextEntry();

        if (zipEntry != null) {
            read = zipInputStream.read(data, 0, data.length);
            while (read >= 0) {
                bos.write(data, 0, read);
                read = zipInputStream.read(data, 0, data.length);
            }

            zipInputStream.closeEntry();

            zipInputStream.close();

            bos.close();

            // Any further zip entries are not read.
            result.body = new String(bos.toByteArray(), "utf-8");

        }
        return result;
    }


    /**
     * Same as postForm with a client carrying the AppConfig credentials.
     */
    public static Result<String> postFormDefault(String url, HashMap<String, String> form) {
        return postForm(createAuthClient(AppConfig.instance.loginUrl, AppConfig.instance.registerUrl), url, form);
    }


    /**
     * Form entries are added first in HashMap order, then the URL's query pairs, so a name present
     * in both is sent twice.
     */
    public static Result<String> postForm(HttpClient client, String url, HashMap<String, String> form) {

        Result<String> result = new Result<String>();


        List<NameValuePair> fields = null;
        if (form != null && form.size() > 0) {
            fields = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                fields.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }

        int x = url.indexOf('?');
        if (x > 0) {
            String query = url.substring(x + 1);
            url = url.substring(0, x);
            String[] params = query.split("&");
            if (params.length > 0) {
                if (fields == null) {
                    fields = new ArrayList<NameValuePair>();
                }
                for (int i = 0; i < params.length; i++) {
                    String[] xvalue = params[i].split("=");
                    fields.add(new BasicNameValuePair(xvalue[0], xvalue.length > 1 ? xvalue[1] : ""));
                }
            }
        }


        StringBuilder sb = new StringBuilder();

        try {
            HttpPost post = new HttpPost(url);
            if (fields != null) {
                // UTF-8 is passed explicitly, so non-ASCII form values are percent-encoded as
                // UTF-8 bytes.
                post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
            }
            post.setHeader("User-Agent", AppConfig.instance.getUserAgent());
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            result.setStatusCode(status);

            InputStream stream = response.getEntity().getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            stream.close();
            result.setBody(sb.toString());


        } catch (IOException ex) {
            result.error = ex;
            result.setSuccess(false);
        }

        return result;
    }


    /**
     * The query string is cut from the URL as in postForm; form entries become text/plain parts
     * and the file a part named fileField.
     */
    public static Result<String> postMultipart(HttpClient client, String url, HashMap<String, String> form, String fileField, File file) {

        Result<String> result = new Result<String>();


        List<NameValuePair> fields = null;
        if (form != null && form.size() > 0) {
            fields = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                fields.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }

        int x = url.indexOf('?');
        if (x > 0) {
            String query = url.substring(x + 1);
            url = url.substring(0, x);
            String[] params = query.split("&");
            if (params.length > 0) {
                if (fields == null) {
                    fields = new ArrayList<NameValuePair>();
                }
                for (int i = 0; i < params.length; i++) {
                    String[] xvalue = params[i].split("=");
                    fields.add(new BasicNameValuePair(xvalue[0], xvalue.length > 1 ? xvalue[1] : ""));
                }
            }
        }


        StringBuilder sb = new StringBuilder();

        try {
            HttpPost post = new HttpPost(url);
            // With neither form entries nor query pairs, fields is null, so the post goes out with
            // no body and the file is not sent.
            if (fields != null) {
                MultipartBuilder mb = MultipartBuilder.create();

                for (String key : form.keySet()) {
                    mb.addPart(key, new TextBody(form.get(key), ContentType.TEXT_PLAIN));
                }
                FileBody bin = new FileBody(file);
                mb.addPart(fileField, bin);
                post.setEntity(mb.build());
            }
            post.setHeader("User-Agent", AppConfig.instance.getUserAgent());
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            result.setStatusCode(status);

            InputStream stream = response.getEntity().getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            stream.close();
            result.setBody(sb.toString());


        } catch (IOException ex) {
            result.error = ex;
            result.setSuccess(false);
        }

        return result;
    }


    /**
     * Multipart upload with a credentialed client from createAuthClient.
     */
    public static Result<String> uploadFile(String url, HashMap<String, String> form, String fileField, File file) {


        HttpClient client = createAuthClient(AppConfig.instance.loginUrl, AppConfig.instance.registerUrl);

        Result<String> result = postMultipart(client, url, form, fileField, file);

        return result;
    }


    /**
     * Connect and read timeouts both come from timeoutMillis; no credentials or custom https
     * setup.
     */
    public static DefaultHttpClient createDefaultClient() {

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);

        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        return client;

    }

    /**
     * On the normal path the https factory checks chains against the platform trust store and
     * hostnames with the browser-compatible rule; any Throwable while building it falls back to
     * createDefaultClient. Credentials are set afterwards on whichever client was built.
     */
    public static HttpClient createAuthClient(String user, String password) {

        DefaultHttpClient client = null;
        if (lenientSsl) {
            client = createLenientClient();
        } else {
            try {
                // The empty key store, loaded with null, only satisfies the superclass
                // constructor; server chains are checked by the factory's own
                // PlatformTrustManager.
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);

                SSLSocketFactory sf = new TrustingSocketFactory(trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
                HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);

                SchemeRegistry registry = new SchemeRegistry();
                // Plain http on port 80 and https through the trust-checking factory on port 443.
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                // The thread-safe connection manager lets the client be shared across threads.
                ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, registry);

                client = new DefaultHttpClient(ccm, httpParams);
            } catch (Throwable ex) {
                client = createDefaultClient();
            }

        }
        // Applies to any host, port and realm, with AppConfig's loginUrl and registerUrl as the
        // user and password values.
        client.getCredentialsProvider().setCredentials(
                new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM),
                new UsernamePasswordCredentials(user, password));

        return client;
    }


    /**
     * Default client, with no timeouts set here, whose https hostname check falls back to
     * LenientHostnameVerifier. The https socket factory is this client's own, so the default
     * factory that all other clients share keeps its strict check; if it can not be built, the
     * client keeps the default one.
     */
    public static DefaultHttpClient createLenientClient() {
        DefaultHttpClient httpclient = new DefaultHttpClient();

        // wrap the default https hostname verifier in the lenient one
        SSLSocketFactory sslSocketFactory;
        // A null key store makes the factory use the default trust settings.
        try {
            sslSocketFactory = new SSLSocketFactory((KeyStore) null);
        } catch (Exception ex) {
            return httpclient;
        }
        // Registering replaces the client's https scheme with this new factory.
        httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sslSocketFactory, 443));
        X509HostnameVerifier existing = sslSocketFactory.getHostnameVerifier();
        // Guards against wrapping a verifier that is already lenient.
        if (!(existing instanceof LenientHostnameVerifier)) {
            sslSocketFactory.setHostnameVerifier(new LenientHostnameVerifier(existing));
        }

        return httpclient;
    }


}
