package testsupport;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.framework.LMainWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Runs the console (LMainWindow.main) in this JVM against a fresh stand-in GST server and drives
 * it as a user does: the login dialog, the licence agreement, the first-start wizard. One console
 * per JVM (LMainWindow keeps its login in static state).
 */
public final class Console {
    public static final long TIMEOUT = 20000;
    /** The stand-in server's port, set by launch. */
    public static int port;

    /** The code System.exit was called with once trapExit is on, else null. */
    public static volatile Integer exitStatus;

    /** Starts a fresh server and the console's main on a thread; the login dialog comes up. */
    public static int launch(String... extraArgs) throws Exception {
        return launchOn(GstStub.startFresh(), extraArgs);
    }

    /** Starts the console's main against the server on this port (a -p in extraArgs names another product). */
    public static int launchOn(int serverPort, String... extraArgs) throws Exception {
        port = serverPort;
        List<String> args = new ArrayList<>(List.of("-g", "localhost", "-n", String.valueOf(port), "-p", "gconsole"));
        args.addAll(List.of(extraArgs));
        Thread t = new Thread(() -> LMainWindow.main(args.toArray(new String[0])), "console main");
        t.setDaemon(true);
        t.start();
        return port;
    }

    /** Fills the login dialog with user and password and presses OK. */
    public static void login(String user, String password) throws Exception {
        JDialog d = dialog("Login");
        onEdt(() -> {
            find(d, JTextField.class, f -> !(f instanceof JPasswordField)).setText(user);
            find(d, JPasswordField.class, f -> true).setText(password);
            return null;
        });
        click(d, "OK");
    }

    /**
     * Starts the console, logs in, accepts the licence agreement and cancels the first-start
     * configuration wizard where they show, and returns the main window once it is showing.
     */
    public static JFrame start(String user, String password, String... extraArgs) throws Exception {
        return startOn(GstStub.startFresh(), user, password, extraArgs);
    }

    /** As start, on the server on this port (one whose state the test has set first). */
    public static JFrame startOn(int serverPort, String user, String password, String... extraArgs) throws Exception {
        launchOn(serverPort, extraArgs);
        login(user, password);
        return enter();
    }

    /**
     * A fresh server on which test code has accepted the licence agreement, as Accept at the
     * console's first login stores it (the administration window does not show the agreement).
     */
    public static int agreedServer() throws Exception {
        port = GstStub.startFresh();
        COM.ralvarex.gst.GtSession s = session("administrator", "administrator");
        GtObject flags = new GtObject();
        flags.addAttr(new GtAttr("license_agree_initial_launch", new GtValue("1")));
        if (s.sendmsg_sync("generic/set_initial_launch", flags).resultCode != 1)
            throw new IllegalStateException("generic/set_initial_launch refused");
        s.disconnect();
        return port;
    }

    /** After login: accepts the licence, cancels the wizard, waits for the main window. */
    public static JFrame enter() throws Exception {
        return waitFor(() -> {
            JDialog d = visibleDialog(w -> hasButton(w, "Accept"));
            if (d != null)
                clickAndWaitClosed(d, "Accept");
            JDialog wizard = visibleDialog(w -> "Configuration Wizard".equals(w.getTitle()));
            if (wizard != null) {
                click(wizard, "Cancel");
                clickAndWaitClosed(dialog("Question"), "Yes");
                waitFor(() -> !wizard.isShowing());
            }
            return mainFrame();
        });
    }

    /** Until releaseExit, System.exit only records its status in exitStatus (and throws). */
    @SuppressWarnings("removal")
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("exit " + status + " trapped by the test");
            }

            @Override
            public void checkPermission(java.security.Permission p) {
            }
        });
    }

    /** Lets System.exit end the JVM again (call it when the test is done). */
    @SuppressWarnings("removal")
    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    /** A GST session of its own on the console's server, for checking what the console stored. */
    public static COM.ralvarex.gst.GtSession session(String user, String password) throws Exception {
        COM.ralvarex.gst.GtSession s = new COM.ralvarex.gst.GtSession("localhost", port,
            new COM.ralvarex.gst.GtSessionHandler() {
                public void lostConnection() {
                }

                public void serviceDisplay(int priority, String message) {
                }
            });
        int rc = s.connect(user, password, null);
        if (rc != COM.ralvarex.gst.GtSession.SESSION_ERR_SUCCESS)
            throw new IllegalStateException("login of " + user + " refused: " + rc);
        return s;
    }

    /** The showing main window (the frame holding an LMainWindow), or null. */
    public static JFrame mainFrame() {
        for (Frame f : Frame.getFrames())
            if (f instanceof JFrame && f.isShowing() && find(f, LMainWindow.class, w -> true) != null)
                return (JFrame)f;
        return null;
    }

    /** Waits for a showing dialog whose title contains the given text. */
    public static JDialog dialog(String title) throws Exception {
        return waitFor(() -> visibleDialog(d -> d.getTitle() != null && d.getTitle().contains(title)));
    }

    public static JDialog visibleDialog(Predicate<JDialog> p) {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && p.test((JDialog)w))
                return (JDialog)w;
        return null;
    }

    /** The first component of the class in the tree below root that fits, or null. */
    public static <T> T find(Component root, Class<T> cls, Predicate<T> p) {
        if (cls.isInstance(root) && p.test(cls.cast(root)))
            return cls.cast(root);
        if (root instanceof Container)
            for (Component c : ((Container)root).getComponents()) {
                T t = find(c, cls, p);
                if (t != null)
                    return t;
            }
        return null;
    }

    public static <T> List<T> findAll(Component root, Class<T> cls, Predicate<T> p) {
        List<T> l = new ArrayList<>();
        if (cls.isInstance(root) && p.test(cls.cast(root)))
            l.add(cls.cast(root));
        if (root instanceof Container)
            for (Component c : ((Container)root).getComponents())
                l.addAll(findAll(c, cls, p));
        return l;
    }

    public static boolean hasButton(Component root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing()) != null;
    }

    /** Presses the showing button with this text (waiting for it to show and be enabled). */
    public static void click(Component root, String text) throws Exception {
        AbstractButton b = waitFor(() -> find(root, AbstractButton.class,
            x -> text.equals(x.getText()) && x.isShowing() && x.isEnabled()));
        SwingUtilities.invokeLater(b::doClick);
    }

    public static void clickAndWaitClosed(Window w, String text) throws Exception {
        click(w, text);
        waitFor(() -> !w.isShowing());
    }

    /** Waits for the dialog with this title, presses its button and gives the dialog's text. */
    public static String answer(String title, String button) throws Exception {
        JDialog d = dialog(title);
        String text = text(d);
        clickAndWaitClosed(d, button);
        return text;
    }

    /** Chooses a task in the task bar as a user does (its button sits above the task's name). */
    public static void task(JFrame frame, String name) throws Exception {
        AbstractButton b = waitFor(() -> onEdt(() -> {
            javax.swing.JLabel l = find(find(frame, COM.ralvarex.gwt.framework.LTaskBar.class, x -> true),
                javax.swing.JLabel.class, x -> name.equals(x.getText()));
            return l != null ? find(l.getParent(), AbstractButton.class, x -> x.isShowing()) : null;
        }));
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Shows the tab with this title of the showing tabbed pane below root that has one, as a click on it does. */
    public static void tab(Component root, String title) throws Exception {
        waitFor(() -> onEdt(() -> {
            JTabbedPane p = find(root, JTabbedPane.class, x -> x.isShowing() && x.indexOfTab(title) >= 0);
            if (p == null)
                return false;
            p.setSelectedIndex(p.indexOfTab(title));
            return true;
        }));
    }

    /** Chooses a menu item by its menu and item texts (an ellipsis after the text is ignored). */
    public static void menu(JFrame frame, String menu, String item) throws Exception {
        JMenuItem mi = waitFor(() -> onEdt(() -> {
            JMenuBar bar = frame.getJMenuBar() != null ? frame.getJMenuBar() : find(frame, JMenuBar.class, b -> true);
            JMenu m = find(bar, JMenu.class, x -> menu.equals(x.getText()));
            if (m == null)
                return null;
            for (Component c : m.getMenuComponents())
                if (c instanceof JMenuItem && item.equals(((JMenuItem)c).getText().replaceAll("\\.\\.\\.$", ""))
                    && c.isEnabled())
                    return (JMenuItem)c;
            return null;
        }));
        SwingUtilities.invokeLater(mi::doClick);
    }

    /** The console's service provider, as held by an action of the named menu. */
    public static ServiceProvider providerOfMenu(JFrame frame, String menu) throws Exception {
        return waitFor(() -> onEdt(() -> {
            Component bar = frame.getJMenuBar() != null ? frame.getJMenuBar() : find(frame, JMenuBar.class, b -> true);
            JMenu m = find(bar, JMenu.class, x -> menu.equals(x.getText()));
            for (int i = 0; m != null && i < m.getItemCount(); i++) {
                JMenuItem mi = m.getItem(i);
                for (ActionListener l : mi == null ? new ActionListener[0] : mi.getActionListeners())
                    if (l instanceof BasicAction && ((BasicAction)l).getServiceProvider() != null)
                        return ((BasicAction)l).getServiceProvider();
            }
            return null;
        }));
    }

    /** All text shown in the component tree (labels, buttons, text fields), one per line. */
    public static String text(Component root) throws Exception {
        return onEdt(() -> {
            StringBuilder sb = new StringBuilder();
            for (Component c : findAll(root, Component.class, x -> x.isShowing())) {
                String s = c instanceof javax.swing.JLabel ? ((javax.swing.JLabel)c).getText()
                    : c instanceof AbstractButton ? ((AbstractButton)c).getText()
                    : c instanceof JTextComponent ? ((JTextComponent)c).getText() : null;
                if (s != null && !s.isEmpty())
                    sb.append(s).append('\n');
            }
            return sb.toString();
        });
    }

    public static <T> T onEdt(Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        Exception[] e = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception x) {
                e[0] = x;
            }
        });
        if (e[0] != null)
            throw e[0];
        @SuppressWarnings("unchecked") T t = (T)r[0];
        return t;
    }

    /** Polls until the call gives non-null (or true), failing after TIMEOUT. */
    public static <T> T waitFor(Callable<T> c) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        for (;;) {
            T t = c.call();
            if (t != null && !Boolean.FALSE.equals(t))
                return t;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting; dialogs showing: " + showingDialogs());
            Thread.sleep(50);
        }
    }

    private static String showingDialogs() {
        StringBuilder sb = new StringBuilder();
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing())
                try {
                    sb.append("[").append(((Dialog)w).getTitle()).append(": ").append(text(w).replace('\n', ' ')).append("] ");
                } catch (Exception e) {
                    sb.append(e);
                }
        return sb.toString();
    }

    private Console() {
    }
}
