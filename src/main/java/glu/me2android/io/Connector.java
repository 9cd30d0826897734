package glu.me2android.io;

import com.nordanix.android.thawk11.Control;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Opens HTTP connections from URL strings. The name must be an http or https URL, because the
 * result is cast to HttpURLConnection.
 */
public class Connector {

    /**
     * Mode values for open(name, mode, timeouts), which ignores them.
     */
    public static final int READ = 0;

    public static final int WRITE = 1;

    public static final int READ_WRITE = 2;

    /** Create and open a Connection; mode and timeouts are ignored. */
    public static HttpConnection open(String name, int mode, boolean timeouts) throws IOException {
        // Mode and timeouts are dropped, so READ, WRITE and READ_WRITE all give the same
        // connection.
        return open(name);
    }

    /** Create and open a Connection. */
    public static HttpConnection open(String name) throws IOException {
        HttpConnection result = null;
        // when this flag is set, connections go through the carrier proxy (system properties
        // carrier.proxyHost and carrier.proxyPort, by default wireless.cingular.com:80)
        if (Control.namedBooleans[1]) {
            // Integer.getInteger also falls back to 80 when the port property is set but is not a
            // number.
            InetSocketAddress isa = new InetSocketAddress(
                    System.getProperty("carrier.proxyHost", "wireless.cingular.com"),
                    Integer.getInteger("carrier.proxyPort", 80));
            Proxy proxy = new Proxy(Proxy.Type.HTTP, isa);
            // A malformed name throws MalformedURLException, which is an IOException.
            URL url = new URL(name);
            result = new HttpConnection((HttpURLConnection) url
                    .openConnection(proxy));

        } else {

            result = new HttpConnection((HttpURLConnection) new URL(name)
                    .openConnection());
        }

        return result;
    }

}
