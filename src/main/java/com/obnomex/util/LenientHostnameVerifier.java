package com.obnomex.util;

import java.util.Locale;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * {@link X509HostnameVerifier Hostname verifier} that first asks the wrapped
 * verifier and, when that rejects the host, tries a looser match: a wildcard
 * name ("*.") whose base is the host itself or the host's parent domain. The base must not be a
 * top-level or country second-level domain.
 */
class LenientHostnameVerifier extends AbstractVerifier {

    private final X509HostnameVerifier delegate;


    public LenientHostnameVerifier(X509HostnameVerifier delegate) {
        super();
        this.delegate = delegate;
    }

    /**
     * Example: "*.example.com" accepts "example.com" and "a.example.com" when the delegate
     * rejects them, but not "a.b.example.com". Only cns are checked here, not subj.
     */
    @Override
    public void verify(String host, String[] cns, String[] subj) throws SSLException {

        try {
            delegate.verify(host, cns, subj);
        } catch (SSLException ex) {
            boolean matched = false;
            String lowerHost = host.toLowerCase(Locale.ROOT);
            for (int i = 0, n = cns.length; i < n; i++) {
                if (cns[i] != null && cns[i].startsWith("*.") && countDots(cns[i]) > 1 && acceptableCountryWildcard(cns[i])) {
                    String base = cns[i].substring(2).toLowerCase(Locale.ROOT);
                    if (base.length() > 0 && (lowerHost.equals(base)
                            || lowerHost.endsWith("." + base) && lowerHost.indexOf('.') == lowerHost.length() - base.length() - 1)) {
                        matched = true;
                        break;
                    }
                }
            }
            if (matched) return;
            // Rethrows the delegate's exception, so callers see its reason.
            throw ex;
        }
    }
}
