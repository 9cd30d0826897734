/*
 * Adapts a java.net HttpURLConnection to a connection object: callers set the method and headers,
 * then open request or response streams, read the status code and close, which disconnects the
 * underlying connection.
 */
package glu.me2android.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class HttpConnection implements Connection {

    public static final String GET = "GET";

    public static final String POST = "POST";

    public static final int HTTP_OK = HttpURLConnection.HTTP_OK;

    /** The wrapped connection. */

    private HttpURLConnection HUC = null;

    /** Wraps the given connection. */
    public HttpConnection(HttpURLConnection con) {
        this.HUC = con;

    }

    public void close() {
        HUC.disconnect();
    }

    public void setRequestMethod(String method) throws ProtocolException {
        // Output is enabled only for POST; setDoOutput is refused once connected, so this must run
        // before any stream is opened or the response code is read.
        HUC.setDoOutput(POST.equals(method));
        HUC.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String oValue) {
        HUC.setRequestProperty(key, oValue);
    }

    public int getResponseCode() throws IOException {
        return HUC.getResponseCode();
    }

    public OutputStream openOutputStream() throws IOException {
        return HUC.getOutputStream();
    }

    public InputStream openInputStream() throws IOException {
        return HUC.getInputStream();
    }

    /**
     * Each call wraps the same underlying stream in a new data wrapper.
     */
    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(HUC.getOutputStream());
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(HUC.getInputStream());
    }

}
