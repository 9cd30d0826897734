package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the carrier's WAP proxy (wireless.cingular.com:80), through which
 * glu.me2android.io.Connector sends every request when MRC is on, and holds the two servers behind
 * it: the licence server (LicenceServer) and the pay-as-you-go purchase server (PurchaseServer).
 * One HTTP server on 127.0.0.1. Requests arrive with absolute URLs, as a proxy gets them; it
 * forwards nothing: path /mrc is answered by the licence stand-in, /pa by the purchase stand-in,
 * any other with 502.
 */
public class CarrierProxy {

    public final LicenceServer licence = new LicenceServer();
    public final PurchaseServer purchase = new PurchaseServer();
    /** The request lines received, e.g. "GET http://127.0.0.1:8765/mrc?uid=0&cid=5&gid=8731&ver=1.0". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Starts on a free port of 127.0.0.1 and points Connector's proxy setting at it. */
    public static CarrierProxy start() throws IOException {
        return open().answer();
    }

    /** Takes a free port of 127.0.0.1 and points Connector's proxy setting at it; requests wait until answer(). */
    public static CarrierProxy open() throws IOException {
        CarrierProxy proxy = new CarrierProxy();
        System.setProperty("carrier.proxyHost", "127.0.0.1");
        System.setProperty("carrier.proxyPort", String.valueOf(proxy.server.getAddress().getPort()));
        return proxy;
    }

    public CarrierProxy answer() {
        server.start();
        return this;
    }

    private CarrierProxy() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        String body = path.equals("/mrc") ? licence.answer() : path.equals("/pa") ? purchase.answer() : null;
        byte[] bytes = body == null ? new byte[0] : body.getBytes("US-ASCII");
        exchange.sendResponseHeaders(body == null ? 502 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Stops answering; the proxy setting keeps pointing at the closed port (the network is down). */
    public void stop() {
        server.stop(0);
    }
}
