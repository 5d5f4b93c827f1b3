// Stand-in for the backup advisor's web server (the download server of its Web Start file), which is not served.
package advisorweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serves the advisor's Web Start file at /eba.jnlp on port 9002 (where the console's EBA class looks
 * for it), as application/x-java-jnlp-file. The file is a small JNLP naming this server as its
 * codebase, or the file given with -f. Every request is recorded on standard output.
 *
 * In refusing mode (-refuse) every request is answered 503 Service Unavailable, so the console
 * finds the file cannot be fetched; a server that is not running gives the same result.
 *
 * Usage: java advisorweb.AdvisorWebServer [-p port] [-b address] [-f jnlpfile] [-refuse]
 * (defaults 9002 and the loopback address).
 */
public final class AdvisorWebServer {
    static final String PATH = "/eba.jnlp";

    private final HttpServer server;
    private final boolean refuse;
    private final byte[] file;
    private volatile int served;

    /** Binds the server; start() answers requests. file null gives the built-in JNLP. */
    public AdvisorWebServer(String address, int port, boolean refuse, byte[] file) throws IOException {
        this.refuse = refuse;
        this.file = file;
        InetAddress bind = address == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(address);
        server = HttpServer.create(new InetSocketAddress(bind, port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = 9002;
        String address = null;
        byte[] file = null;
        boolean refuse = false;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("-refuse"))
                refuse = true;
            else if (a.equals("-p") && i + 1 < args.length)
                port = Integer.parseInt(args[++i]);
            else if (a.equals("-b") && i + 1 < args.length)
                address = args[++i];
            else if (a.equals("-f") && i + 1 < args.length)
                file = Files.readAllBytes(Paths.get(args[++i]));
            else {
                System.err.println("usage: AdvisorWebServer [-p port] [-b address] [-f jnlpfile] [-refuse]");
                System.exit(2);
            }
        }
        AdvisorWebServer web = new AdvisorWebServer(address, port, refuse, file).start();
        record("listening on port " + web.getPort() + (refuse ? " (refusing)" : ""));
    }

    public AdvisorWebServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Number of times the JNLP file was sent. */
    public int getServed() {
        return served;
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        int status;
        byte[] body;
        if (refuse) {
            status = 503;
            body = "service unavailable\n".getBytes(StandardCharsets.US_ASCII);
            x.getResponseHeaders().set("Content-Type", "text/plain");
        } else if (("GET".equals(x.getRequestMethod()) || "HEAD".equals(x.getRequestMethod())) && PATH.equals(path)) {
            status = 200;
            String host = x.getRequestHeaders().getFirst("Host");
            if (host == null || !host.matches("[A-Za-z0-9.:\\[\\]_-]+"))
                host = "localhost:" + getPort();
            body = file != null ? file : jnlp(host);
            x.getResponseHeaders().set("Content-Type", "application/x-java-jnlp-file");
            served++;
        } else {
            status = 404;
            body = ("no " + path + " here\n").getBytes(StandardCharsets.US_ASCII);
            x.getResponseHeaders().set("Content-Type", "text/plain");
        }
        record(x.getRequestMethod() + " " + path + " from " + x.getRemoteAddress().getAddress().getHostAddress() + ": " + status);
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            if (!head)
                out.write(body);
        }
    }

    /** A small Web Start file for the advisor, with this server (as the client named it) as codebase. */
    static byte[] jnlp(String host) {
        String text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<jnlp spec=\"1.0+\" codebase=\"http://" + host + "/\" href=\"eba.jnlp\">\n"
            + "  <information>\n"
            + "    <title>Backup Advisor</title>\n"
            + "    <vendor>Backup Advisor stand-in</vendor>\n"
            + "  </information>\n"
            + "  <resources>\n"
            + "    <j2se version=\"1.5+\"/>\n"
            + "    <jar href=\"eba.jar\"/>\n"
            + "  </resources>\n"
            + "  <application-desc main-class=\"advisor.Main\">\n"
            + "    <argument>-s</argument>\n"
            + "    <argument>" + host + "</argument>\n"
            + "  </application-desc>\n"
            + "</jnlp>\n";
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static synchronized void record(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " advisor web: " + line);
    }
}
