/*
 * Stand-in for the platform's legacy android.net.http.AndroidHttpClient (in the
 * org.apache.http.legacy library, not in android-all): hands each request on to Apache
 * HttpClient 4.5, with the user agent it was made with, over a pool of connections that threads
 * may share.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreProtocolPNames;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
    private final DefaultHttpClient mClient;

    private AndroidHttpClient(String userAgent) {
        mClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        mClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
    }

    /**
     * Sets only the user agent. Android's own also sets 60 s timeouts and turns off redirects.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }
}
