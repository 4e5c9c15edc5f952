/*
 * Stand-in for the Brabebex ad service, which can't be had here. It answers the ad client's
 * GET /ad/<client id>?allowCloseByUser=<true|false> with a small HTML banner naming the client id,
 * holding a close control that calls the page's JSInterface when closing is allowed.
 * JDK only: java stubs/AdServer.java [port]   (port 80 by default, as AdProvider asks)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ad/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/ad/".length());
            String query = exchange.getRequestURI().getQuery();
            boolean closable = query != null && query.contains("allowCloseByUser=true");
            String html = "<html><body><div class=\"ad\">Ad for " + escape(id) + "</div>"
                    + (closable ? "<a href=\"#\" onclick=\"JSInterface.closeAd()\">Close</a>" : "")
                    + "</body></html>";
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Ad service stand-in listening on 127.0.0.1:" + port);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
