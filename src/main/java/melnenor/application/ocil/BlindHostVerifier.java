/*
 * Delegates every hostname check to the default HttpsURLConnection verifier, captured once when
 * the class loads, so later changes to that default are not seen.
 */
package melnenor.application.ocil;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class BlindHostVerifier implements HostnameVerifier
{
private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

public boolean verify(String host, SSLSession session) {
	return PLATFORM_VERIFIER.verify(host, session);
}

}
