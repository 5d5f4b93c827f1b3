// Stand-in for a browser's applet viewer, for development and tests: it gives an applet an AppletStub
// (document base on this machine, parameters from the command line) in a JFrame and calls init and start.
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Usage: AppletHost [-class NAME] [-doc URL] [name=value ...]
 * The default applet is the RAPplet demo; the default document base is http://localhost/RAPplet.html,
 * so the applet's GST server is this machine.
 */
public class AppletHost implements AppletStub {
    private final URL doc;
    private final Map<String, String> params;

    public AppletHost(URL doc, Map<String, String> params) {
        this.doc = doc;
        this.params = params;
    }

    public static void main(String[] args) throws Exception {
        String cls = "COM.ralvarex.demo.RAPplet.RAPplet";
        String doc = "http://localhost/RAPplet.html";
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-class")) cls = args[++i];
            else if (args[i].equals("-doc")) doc = args[++i];
            else if (args[i].indexOf('=') > 0) params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        Applet applet = (Applet) Class.forName(cls).getDeclaredConstructor().newInstance();
        applet.setStub(new AppletHost(new URL(doc), params));
        JFrame frame = new JFrame(cls.substring(cls.lastIndexOf('.') + 1));
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(applet, BorderLayout.CENTER);
        frame.setSize(700, 600);
        applet.init();
        frame.setVisible(true);
        applet.start();
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return doc; }
    public URL getCodeBase() { return doc; }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return null; }
    public void appletResize(int width, int height) { }
}
