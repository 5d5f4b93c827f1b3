/*
 * Links one application window to the shared server connection, preference store, change manager
 * and window registry, and launches other windows, native programs and documents on its behalf.
 * Each provider holds its own window and property table, while the connection, task bars,
 * preferences, change manager, port number and open windows are static and so shared by every
 * provider in the process. The first window load fetches task bars, preferences and the server
 * time zone, and each later load reuses them. Opening a URL either reuses a window registered
 * under the same product and host or starts a new one. Closing the last registered window saves
 * preferences and disconnects.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.ChangeSubject;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GLayeredPane;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Implements intra-module messaging
 */
class LServiceProvider implements ServiceProvider, GwtClientDef, GwtDialog.ModalDialogHack {

    protected static final String  GCONSOLE = "gconsole";
    protected static final String CLASS_PROTOCOL = "class:///";

    /**
     * Set by setMainWindow and cleared by cleanupWindow, so methods that use it expect a window to
     * be attached.
     */
    LMainWindow           window;
    private int           windowLockCount;
    /**
     * Per-provider settings; the constructor stores the initial server under "server name", which
     * getCurrentServer and setManagedApplicationState read back.
     */
    private Hashtable     properties = new Hashtable();
    /**
     * Key under which this provider's window is held in productWindows, built by getWindowName in
     * loadApplicationWindow and removed again in cleanupWindow.
     */
    String                windowKey;
    private static GwtClientConnection clientConnection;
    /**
     * Preference attributes keyed by the full path from mapPreferenceKey, shared by all providers
     * and filled once from the server by setupPreferences.
     */
    private static Hashtable userPrefs = new Hashtable();
    private static LChangeManager changeManager = new LChangeManager();
    private static GtObjectList allTaskBars;
    /**
     * Open main windows keyed by product name plus cleaned host name; lockAllWindows,
     * setBusyCursor, updateFontFamily and the close logic walk this table.
     */
    protected static Hashtable productWindows = new Hashtable ();

    /**
     * Static, so setDBPortNumber changes the value that every provider returns.
     */
    private static int dbPortNumber = 2638;

    /**
     * Creates a new service provider for the specified service.
     * @param currentServer default server name or IP address
     */
    public LServiceProvider(String currentServer) {
        properties.put("server name", currentServer);
    }

    /**
     * Gets the main window associated with this provider, if any.
     * @return the main window for the provider
     */
    LMainWindow getWindow() {
        return window;
    }

    /**
     * Set the main window associated with this provider
     * @param window Main window for this service provider
     */
    void setMainWindow (LMainWindow window) {
        this.window = window;
    }

    void disconnect() {
        clientConnection.disconnect();
    }

    /**
     * Indicates whether the service provider is currently connected to
     * the server.
     * @return true if connected, false otherwise
     */
    boolean connected() {
        return clientConnection.connected();
    }//connected()

    /**
     * Joins the product name with the host name after each character other than a letter, digit or
     * '_' becomes '_'; for example "sql" and "db-1.local" give "sqldb_1_local". With a null host
     * the key is the product name alone.
     */
    String getWindowName (String productName, String hostName) {
        String windowName = productName;
        if (hostName != null) {    //strip illegal characters from 'hostName'
            char[] chars = hostName.toCharArray();
            for (int i=0; i<chars.length; i++) {
                if (!Character.isLetterOrDigit(chars[i]) && chars[i] != '_')
                    chars[i] = '_';
            }
            windowName = productName + new String(chars);
        }
        return windowName;
    }

    /**
     * Fills slot 0 of whichever out-array matches each name=value pair after the first '?';
     * unknown names are ignored and a repeated name keeps its last value. Each pair must contain
     * '=', otherwise the second nextToken throws NoSuchElementException. Without a '?' the index
     * -1 plus 1 makes the whole string be read as pairs.
     */
    public void parseURL (String url, String[] product, String[] server, String[] task, String[] subtask, String[] path) {
        StringTokenizer st = new StringTokenizer(url.substring(url.indexOf('?')+1, url.length()), "&", false);
        while(st.hasMoreTokens()) {
            StringTokenizer srchtok = new StringTokenizer(st.nextToken(), "=", false);
            String name = srchtok.nextToken();
            String value = srchtok.nextToken();
            if (name.equals("product")) {
                product[0] = value;
            } else
            if (name.equals("server")) {
                server[0] = value;
            } else
            if (name.equals("task")) {
                task[0] = value;
            } else
            if (name.equals("subtask")) {
                subtask[0] = value;
            } else
            if (name.equals("path")) {
                path[0] = value;
            }
        }
    }

    public void spawnReflectedClass (String url) {
        final String CLASS_PROTOCOL = "class:///";
        String class_name = url.substring (CLASS_PROTOCOL.length(), url.indexOf('?'));
        String args = url.substring(url.indexOf('?')+1, url.length());
        try {
            Class cl = Class.forName (class_name);
            Class[] args_for_class = new Class[2];
            // The Class objects are looked up once and cached in the static fields at the end of
            // the class.
            args_for_class[0] = (serviceProviderClass == null)?(serviceProviderClass = lookupClass("COM.ralvarex.gwt.api.ServiceProvider")):serviceProviderClass;
            args_for_class[1] = (stringClass == null)?(stringClass = lookupClass("java.lang.String")):stringClass;
            Constructor cons = cl.getConstructor (args_for_class);
            Object[] args_array = new Object[2];
            args_array[0] = this;
            args_array[1] = args;
            Object o = cons.newInstance (args_array);
            Class[] args_for_call = new Class[0];
            Method m = cl.getMethod ("call", args_for_call);
            m.invoke (o);
        }
        catch (ClassNotFoundException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            System.out.println(e);
            e.printStackTrace();
        }
    }

    public void spawnApplicationWindow (String appTitle, String appIcon, String url) {
        if (url.startsWith(CLASS_PROTOCOL)) {
            spawnReflectedClass (url);
            return;
        }
        if (!url.startsWith("gwt://")) return;
        String[] product = new String[1];
        String[] server = new String[1];
        String[] task = new String[1];
        String[] subtask = new String[1];
        String[] path = new String[1];
        String[] treePath = null;
        parseURL (url, product, server, task, subtask, path);
        if (path[0] != null) {
            // Takes everything after "path=" to the end of the URL rather than the tokenized
            // value, so a path containing '=' or '&' is kept whole; this assumes path is the last
            // parameter.
            int start = (url.indexOf("path=")+5);
            int end = url.length();
            path[0] = url.substring(start, end);
            treePath = parsePath(path[0]);
        }

        String windowName = getWindowName (product[0], server[0]);
        //see if there is an existing window already?
        LMainWindow win = (LMainWindow)productWindows.get(windowName);
        // A window already registered for this product and host is brought forward instead of
        // opening a second one. It moves to the requested task only when both a path and a task
        // were given.
        if (win != null) {
            //bring to front
            win.requestFocus(true);
            win.provider.window.frame.setState(Frame.NORMAL);
            win.provider.window.frame.setVisible(true);
            win.provider.window.frame.requestFocus();
            //bring to topic, if any
            if (path[0] != null && task[0] != null) {
                win.newTaskSelected(task[0], false);
                win.currentPanel.setSelection (task[0], subtask[0], treePath);
            }
            return;
        }
        LMainWindow.letsgo ((String) properties.get("server name"), product[0], server[0], task[0], subtask[0], treePath, 0, 0, appTitle, appIcon, 1012, 737);
    }

    /**
     * Runs the command and starts two threads that drain its error and output streams, so the
     * child cannot block on a full pipe. A waiter thread then reports a nonzero exit.
     */
    public void spawnNativeApplicationWindow (String application) {
        Process process = null;
        final String ERROR = "ERROR";
        ProcessIOReader errorReader = null;
        try {
            process = Runtime.getRuntime().exec(application);
            errorReader = new ProcessIOReader(process.getErrorStream(), ERROR);
            ProcessIOReader outputReader = new ProcessIOReader(process.getInputStream(), "OUTPUT");
            errorReader.start();
            outputReader.start();
        }
        catch (Exception e) {
            // A null process means exec itself failed; the message names only the text before the
            // first space, so "tool -x" reports "tool".
            if (process == null) {  //executable was not found
                int space = application.indexOf(' ');
                String appName = (space >= 0) ? application.substring(0, space) : application;
                Object [] arguments = { appName };
                Exception ex = new Exception (MessageFormat.format (I18N.JI18N ("The user program you are trying to run ({0}) is either not installed on this computer, or is not in your path"), arguments));
                GwtDialog.exceptionDialog(this, ex);
                return;
            }
            //else proceed further to wait for exit result
        }
        ProcessExitWaiter waiter = new ProcessExitWaiter (process, errorReader, this);
        waiter.start();
    }

    /**
     * Reaches the JNLP BasicService by reflection. If javax.jnlp cannot be loaded, the exception
     * goes to the same error dialog as any other failure.
     */
    public void showDocument (String url) {
        try {
            Class serviceManagerClass = Class.forName("javax.jnlp.ServiceManager");
            Class [] parameterTypes = new Class [] { (stringClass == null)?(stringClass = lookupClass("java.lang.String")):stringClass };
            Method lookupMethod = serviceManagerClass.getMethod("lookup", parameterTypes);
            Object [] arguments = new Object [] { "javax.jnlp.BasicService" };
            Object basicService = lookupMethod.invoke(null, arguments);
            Method getCodeBaseMethod = basicService.getClass().getMethod("getCodeBase", null);
            URL codeBase = (URL) getCodeBaseMethod.invoke(basicService, null);
            String base = codeBase.toString();
            // Cuts the code base at its last '/' so a url starting with '/' joins cleanly: a code
            // base ending ".../app/" becomes ".../app", and "/doc.html" is appended to it.
            int last = base.lastIndexOf('/');
            if (last >= 0)
                base = base.substring(0, last);
            parameterTypes = new Class [] { (urlClass == null)?(urlClass = lookupClass("java.net.URL")):urlClass };
            Method showDocumentMethod = basicService.getClass().getMethod("showDocument", parameterTypes);
            arguments = new Object [] { new URL(base + url) };
            Boolean result = (Boolean) showDocumentMethod.invoke(basicService, arguments);
            // showDocument returns false when no browser could be launched; turning that into an
            // exception sends it through the dialog below.
            if (!result.booleanValue())
                throw new Exception(I18N.JI18N("Unable to find default browser"));
        }
        catch (Exception e) {
            GwtDialog.exceptionDialog(this, e);
        }
    }

    public void spawnHelpWindow() {
        String helpLocation = getWindow().getOnlineHelpLocation();
        showDocument(helpLocation);
    }//spawnHelpWindow()

    /**
     * When down, every action of the current tree is disabled. When back up, refreshing the
     * selection rebuilds the tree's state. The error text is set in both cases but only shown
     * while down, and the display panel takes its place again otherwise.
     */
    public void setManagedApplicationState (boolean down) {
        //disable action menus on tree
        if (down) {
            if (window.currentPanel != null) {
                if (window.currentPanel.currentTree != null) {
                    BasicAction[] actions = window.currentPanel.currentTree.getAllActions();
                    for (int i=0; i<actions.length; i++) {
                        BasicAction action = (BasicAction)actions[i];
                        action.setEnabled(false);
                    }
                }
            }
        }
        else {
            if (window.currentPanel != null)
                window.currentPanel.refreshSelection();
        }
        window.errorPanel.setText ("Server " + properties.get("server name") + " not available");
        window.errorPanel.setVisible (down);
        window.displayPanel.setVisible (!down);
    }//setManagedApplicationState()

    /**
     * Each overload passes exactly one of objectType or objectTypes, with null for the other, plus
     * an optional callback and this provider. The synchronous forms return the reply list, while
     * sendMessageAsync returns the int from the connection.
     */
    public void sendMessage(String messageType, GtObject object) throws Exception {
        clientConnection.sendMessage(messageType, object, null, null, null, this);
    }

    public GtObjectList sendMessage(String messageType, GtObject object,
    String objectType) throws Exception {
        return clientConnection.sendMessage(messageType, object, objectType, null, null, this);
    }

    public GtObjectList sendMessage(String messageType, GtObject object,
    Vector objectTypes) throws Exception {
        return clientConnection.sendMessage(messageType, object, null, objectTypes, null, this);
    }

    public void sendMessage(String messageType, GtObject object,
    String objectType, GtMessageCallback callback) throws Exception {
        clientConnection.sendMessage(messageType, object, objectType, null, callback, this);
    }

    public void sendMessage(String messageType, GtObject object,
    Vector objectTypes, GtMessageCallback callback) throws Exception {
        clientConnection.sendMessage(messageType, object, null, objectTypes, callback, this);
    }

    public int sendMessageAsync(String messageType, GtObject object,
    String objectType, GtMessageCallback callback) throws Exception {
        return clientConnection.sendMessageAsync(messageType, object, objectType, null, callback, this);
    }

    public int sendMessageAsync(String messageType, GtObject object,
    Vector objectTypes, GtMessageCallback callback) throws Exception {
        return clientConnection.sendMessageAsync(messageType, object, null, objectTypes, callback, this);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object property) {
        properties.put(key, property);
    }

    /**
     * Falls back to the connection's server name when none was given at construction and caches
     * it, so the connection is asked only once.
     */
    public String getCurrentServer() {
        String server = (String)properties.get("server name");
        if (server == null) { //not set yet: ask the connection
            server = clientConnection.getServerName();
            properties.put("server name", server);
        }
        return server;
    }

    public String getCurrentUser() {
        return clientConnection.getUserName();
    }

    /**
     * Return the base locale
     */
    public Locale getOriginalLocale() {
        return LMainWindow.originalLocale;
    }

    /**
     * Builds the key for userPrefs: with a task bar named "db" and key "font", type 0 gives
     * ".../db/gwt/font", type 1 gives ".../ALL/gwt/font" so all task bars share it, and any other
     * type gives ".../db/font". Types 0 and others read the window's task bar, so a window must be
     * attached.
     */
    private String mapPreferenceKey (int prefType, String key) {
        StringBuffer buf = new StringBuffer(100);
        if (prefType == 0)  // gwt preference of the window's task bar
        {
            buf.append("/product" + "/" + "legato");
            buf.append("/" + window.windowTaskBar.getAttrList().getSingleValueForAttr("name"));
            buf.append("/" + "gwt");
            buf.append("/" + key);
        }
        else if (prefType == 1)  // gwt preference shared by all task bars
        {
            buf.append("/product" + "/" + "legato");
            buf.append("/" + "ALL");
            buf.append("/" + "gwt");
            buf.append("/" + key);
        }
        else  // product preference
        {
            buf.append("/product" + "/" + "legato");
            buf.append("/" + window.windowTaskBar.getAttrList().getSingleValueForAttr("name"));
            buf.append("/" + key);
        }
        return buf.toString();
    }

    /**
     * Prefers the active dialog so that windows opened from inside a modal dialog are parented to
     * it and not hidden behind it.
     */
    public Window getParentWindow() {
        Window dialog = window.getActiveDialog();
        if (dialog != null)
            return dialog;
        return window.frame;
    }

    public void dialogAddRemove(GwtDialog.GlassPane e, boolean add) {
        //only do this for main window
        if (window != null) {
            window.dialogAddRemove(e, add);
        }
    }//dialogAddRemove()

    public void lockWindow (boolean lock) {
        if (window != null) window.lockWindow (lock);
    }

    /**
     * Walks every registered window, not only this provider's, because productWindows is static.
     */
    public void lockAllWindows (boolean lock) {
        Enumeration keys = productWindows.keys ();
        while (keys.hasMoreElements()) {
            String key = (String)(keys.nextElement());
            LMainWindow window = (LMainWindow)(productWindows.get (key));
            window.lockWindow (lock);
        }
    }

    public void setBusyCursor (boolean busy) {
        Enumeration keys = productWindows.keys ();
        while (keys.hasMoreElements()) {
            String key = (String)(keys.nextElement());
            LMainWindow window = (LMainWindow)(productWindows.get (key));
            window.setBusyCursor (busy);
        }
    }

    /**
     * Applies the new look and feel once, then refreshes the Swing tree of every open frame. Each
     * task panel is also asked to refresh its nodes, since those are not reached by
     * updateComponentTreeUI.
     */
    public static void updateFontFamily(GtValue fontfamily, GtValue fontsize, GtValue fontbold ) {
        LMainWindow.setLookAndFeel(fontfamily, fontsize, fontbold);

        Enumeration keys = productWindows.keys ();
        while (keys.hasMoreElements()) {
            String key = (String)(keys.nextElement());
            LMainWindow window = (LMainWindow)(productWindows.get (key));
            SwingUtilities.updateComponentTreeUI (window.frame);
            //change icons when look-and-feel changes
            Enumeration tpKeys = window.taskPanels.keys();
            while (tpKeys.hasMoreElements()) {
                LTaskPanel tp = (LTaskPanel)window.taskPanels.get(tpKeys.nextElement());
                tp.updateComponentsHierarchyForAllNodesInPanel();
            }
        }
    }

    //change manager methods
    public void notifyChanged(String objectType, String objectKey, Object object) {
        // The change manager is static, so a change noticed in one window reaches observers
        // registered from any other window.
        changeManager.notifyChanged(objectType, objectKey, object);
    }

    public void registerObserver(String objectType, String objectKey, ChangeObserver observer) {
        changeManager.registerObserver(objectType, objectKey, observer);
    }

    public void notifyOnRequest(String objectType, String objectKey, ChangeObserver observer) {
        changeManager.notifyOnRequest(objectType, objectKey, observer);
    }

    public void registerSubject(String objectType, String objectKey, ChangeSubject newSubject) {
        changeManager.registerSubject(objectType, objectKey, newSubject);
    }

    public void unregisterObserver(String objectType, String objectKey, ChangeObserver observer) {
        changeManager.unregisterObserver(objectType, objectKey, observer);
    }

    public void unregisterAllObservers(String objectType, String objectKey) {
        changeManager.unregisterAllObservers(objectType, objectKey);
    }

    public void unregisterSubject(String objectType, String objectKey) {
        changeManager.unregisterSubject(objectType, objectKey);
    }

    public static void setClientConnection (GwtClientConnection connection) {
        clientConnection = connection;
    }

    //task bars are loaded only once
    GtObjectList getTaskBars() {
        return allTaskBars;
    }

    /**
     * Always uses the first task bar in the loaded list, whichever window asks, and returns null
     * before task bars are loaded or when the list is empty.
     */
    public String getCurrentTaskBarPath() {
       GtObject taskBar = null;
        if (allTaskBars != null)
            taskBar = (GtObject) allTaskBars.objectAt(0);
        if (taskBar != null) {
            return "/product/legato/" + taskBar.getAttrList().getSingleValueForAttr("name") + "/" + "gwt";
        }
        return null;
    }//getCurrentTaskBarPath()

    /**
     * Disposes every non-primary window during the walk. The primary window is only remembered and
     * this provider's own frame is disposed after the loop ends.
     */
    void closeAllApplicationWindows() {
        Enumeration keys = productWindows.keys ();
        LMainWindow primaryWindow = null;
        while (keys.hasMoreElements()) {
            String key = (String)(keys.nextElement());
            LMainWindow window = (LMainWindow)(productWindows.get (key));
            //close current window at the end
            if (window != null) {
                if (window.isPrimaryWindow())
                    primaryWindow = window;
                else
                    window.frame.dispose();
            }
        }
        if (primaryWindow != null)
            LServiceProvider.this.window.frame.dispose();
    }

    /**
     * The first successful call loads task bars, preferences and the server time zone; if the task
     * bar query fails, allTaskBars stays null, the call returns null and the next call tries
     * again. It also returns null when no task bar's "name" equals productName. Otherwise it
     * creates the window, registers it in productWindows before initWindow runs, and hooks its
     * frame events.
     */
    Component loadApplicationWindow(JFrame mainContainer, String gstserver, String productName, String hostName, String taskName, String subtaskName, String[] treePath, boolean primaryWindow) {
        LServiceProvider provider = this;
        // Task bars, preferences and timezone load once per process; allTaskBars is static and is
        // null until a load succeeds.
        if (allTaskBars == null) {
            loadTaskBars();
            setupPreferences();
            setupTimezone(this);
        }
        if (allTaskBars == null)
            return null;

        //find proper task bar
        GtObject taskBar = null;
        for (int i=0; i<allTaskBars.size(); i++) {
            GtObject tb = (GtObject)allTaskBars.objectAt(i);
            if (tb.getAttrList().getSingleValueForAttr("name").getStringValue().equals(productName)) {
                taskBar = tb;
                break;
            }
        }
        if (taskBar == null)
            return null;

        //open main window and proceed ahead
        LMainWindow mainWindow = new LMainWindow(mainContainer, provider, taskBar, primaryWindow);
        windowKey = getWindowName (productName, hostName);
        productWindows.put (windowKey, mainWindow);

        mainWindow.initWindow(taskName, subtaskName, treePath);

        mainContainer.addWindowListener(
            new WindowAdapter() {
                // A tree flagged while the window was inactive is rebuilt when the frame next
                // gains focus, and its flag is then cleared.
                public void windowActivated(WindowEvent e) {
                    if (window.currentPanel != null) {
                        LTree tree = window.currentPanel.currentTree;
                        if (tree != null && tree.needsReset()) {
                            window.currentPanel.resetTree();
                            tree.setNeedsReset(false);
                        }
                    }
                }
                // Closing the primary window takes all other windows with it; a secondary window
                // is hidden first so it vanishes before disposal completes.
                public void windowClosing(WindowEvent e) {
                    window.windowClosing();
                    if (window.isPrimaryWindow())  //primary window closed
                        closeAllApplicationWindows();
                    else {
                        window.frame.setVisible(false);  //make window disappear instead of having to wait
                        window.frame.dispose();
                     }
                }
                public void windowClosed(WindowEvent e) {
                    window.windowClosed();
                }
            }
        );
        return mainWindow;
    }

    /**
     * Closes this provider's window as its frame's close box does.
     */
    public void windowClosing(WindowEvent e) {
        window.windowClosing();
        if (window.isPrimaryWindow())
            closeAllApplicationWindows();
        else {
            window.frame.setVisible(false);
            window.frame.dispose();
        }
    }

    /**
     * The layered pane of the current parent window, used to draw drag images.
     */
    public GLayeredPane getLayeredPane() {
        // Casts without checking, so the parent window must be a RootPaneContainer whose layered
        // pane is a GLayeredPane, or a ClassCastException is thrown.
        RootPaneContainer container = (RootPaneContainer)getParentWindow();
        return (GLayeredPane) container.getRootPane().getLayeredPane();
    }

    /**
     * When this is the last registered window, preferences are saved and the shared connection is
     * closed before the window is unregistered, so the store message still has a connection to
     * use.
     */
    public void cleanupWindow() {
        if (productWindows.size() == 1)  //only one more window
            savePreferences();

        if (productWindows.size() == 1) {  //only one window left
            disconnect();
            System.out.println("!!!!!CONNECTION CLOSED!!!!");
        }
        productWindows.remove (windowKey);
        window = null;
    }

    /** get user preferences */
    public GtValueList getUserPref(int prefType, String key) {
        GtValueList vl = null;

        GtAttr attr = getUserPrefAttr(mapPreferenceKey(prefType, key));
        if ((attr != null) && (attr.getValueList() != null))
            vl = attr.getValueList().makeCopy(null);

        return vl;
    }

    private GtAttr getUserPrefAttr(String key) {
        return (GtAttr) userPrefs.get(key);
    }

    /**
     * A new attribute takes its type from the first value, or 0 for an empty list, and is named
     * with the mapped key. Existing values are cleared so the new list replaces them rather than
     * being appended.
     */
    public void setUserPref(int prefType, String key, GtValueList value) {
        key = mapPreferenceKey(prefType, key);
        GtAttr attr = getUserPrefAttr(key);
        if (attr == null) {
            int type=0;
            if (value.size()>0)
                type = value.valueAt(0).getType();
            attr = new GtAttr(key, type);
        }

        if (attr.getValueList() != null) attr.getValueList().removeAllElements();
        attr.addValueList(value);

        userPrefs.put(key, attr);
    }

    /**
     * Stores an attribute from the server under a key that is already a full mapped path.
     */
    private void setUserPref(String key, GtAttr attr)
    {
        userPrefs.put(key, attr);
    }

    public boolean userPrefExists(int prefType, String key) {
        return userPrefs.containsKey(mapPreferenceKey(prefType, key));
    }

    public Enumeration allUserPrefKeys()
    {
        return userPrefs.keys();
    }

    /**
     * Sends every preference in one "preferences" attribute; a failure is only printed, so unsaved
     * changes are lost without a message.
     */
    public void savePreferences() {
        Enumeration keys = userPrefs.keys();
        while(keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            GtAttr attr = (GtAttr) userPrefs.get(key);
        }
        GtAttr prefs = convertPreferences();
        GtObject obj = new GtObject();
        obj.addAttr(prefs);
       try {
            sendMessage("gwt/store_preferences", obj);
       }
       catch (Exception e) {
           e.printStackTrace();
       }
    }//savePreferences()

    /**
     * Each attribute is copied, and its name is the mapped key given in setUserPref, so
     * setupPreferences can restore it under the same key.
     */
    private GtAttr convertPreferences()
    {
        GtAttr returnPreference = null;
        GtAttrList alPreferences = new GtAttrList();
        Enumeration e = allUserPrefKeys();
        while(e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            alPreferences.addAttr(getUserPrefAttr(key).makeCopy());
        }
        returnPreference = new GtAttr("preferences",
                                       new GtValue(alPreferences));
        return returnPreference;
    }

    private void loadTaskBars() {
        try {
            allTaskBars = sendMessage ("gwt/query_taskbars", new GtObject(), "hdir");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first returned object's "preferences" attribute, whose first value is the list
     * written by convertPreferences, and stores each entry under its own name. Any failure,
     * including a reply missing that attribute, is printed and leaves the preferences loaded so
     * far.
     */
    private void setupPreferences() {
        GtObjectList res=null;
        GtAttr pref=null;
        GtAttrList prefsList = null;
        try
        {
            res = sendMessage("gwt/query_preferences", new GtObject(), "hdir");
            if ((res != null) && (res.size() > 0)) {
                pref = (GtAttr) (res.objectAt(0).getAttrList().findAttr("preferences"));
                prefsList = pref.getValueList().getFirstValue().getAttrListValue();
                for(int i=0; i < prefsList.size(); i++) {
                    GtAttr attr = (GtAttr) prefsList.elementAt(i);
                    String key = attr.getName();
                    setUserPref(key, attr);
                }//for loop
            }
        }//try start
        catch(Exception e) {
            e.printStackTrace();
        }//catch end
    }

    /**
     * Runs a collection first, then shows figures in units of 100000 bytes as whole and tenth
     * parts: a total of 64000000 bytes gives 640, printed as "64.0 MB".
     */
    static public void dumpMemory()
    {
        System.gc();
        long total = Runtime.getRuntime().totalMemory()/100000;
        long t1 = total/10;
        long t2 = total-(t1*10);
        long free = Runtime.getRuntime().freeMemory()/100000;
        long f1 = free/10;
        long f2 = free-(f1*10);
        long used = total-free;
        long u1 = used/10;
        long u2 = used-(u1*10);

        System.out.println("MEMORY DUMP: USED " +
                           u1 + "." + u2 + " MB" +
                           " TOTAL " +
                           t1 + "." + t2 + " MB" +
                           " FREE " +
                           f1 + "." + f2 + " MB");
    }

    /**
     * The server sends its current time and offset in seconds, so both are scaled by 1000 to
     * milliseconds. Among the zones with that raw offset, it picks the first whose daylight state
     * at the server's time matches is_dst, or else the first zone. For example, an offset of 3600
     * looks up zones at 3600000 ms. The chosen zone becomes the JVM-wide default, and when no zone
     * has the offset the default is left alone.
     */
    public static void setupTimezone(ServiceProvider provider) {
        try {
            GtObjectList res= provider.sendMessage("generic/get_timezone_info", new GtObject(), "timezone_info");
            if ((res != null) && (res.size() > 0)) {
                GtAttrList tzal = res.objectAt(0).getAttrList();

                long current = tzal.getSingleValueForAttr("current_time").getTimeValue();
                long offset  = tzal.getSingleValueForAttr("timezone_offset").getTimeValue() * 1000;
                boolean dst  = tzal.getSingleValueForAttr("is_dst").getBooleanValue();

                String tzs[] = TimeZone.getAvailableIDs((int)(offset));
                if (tzs.length == 0) return;

                TimeZone found = null;
                for (int i=0; i<tzs.length; i++) {
                    TimeZone tz = TimeZone.getTimeZone(tzs[i]);
                    if (tz.inDaylightTime(new Date(current*1000)) == dst) {
                        found=tz;
                        break;
                    }
                }
                if (found == null) found = TimeZone.getTimeZone(tzs[0]);

                Debug.println(3, "Server Timezone is "+found);
                TimeZone.setDefault(found);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDBPortNumber(int dbportnum)
    {
        dbPortNumber = dbportnum;
    }

    public int getDBPortNumber()
    {
        return dbPortNumber;
    }

    /**
     * Splits on '/' and drops empty segments: "/a/b//c" gives {"a","b","c"}, and "" gives an empty
     * array.
     */
    public static String[] parsePath (String path) {
        String[] treePath = null;
        StringTokenizer stp = new StringTokenizer(path, "/", false);
        Vector tp = new Vector();
        while (stp.hasMoreTokens()) {
            tp.addElement (stp.nextToken());
        }
        treePath = new String[tp.size()];
        tp.copyInto (treePath);
        return treePath;
    }

    /**
     * Rebinds the current panel's listeners to its current navigation node; a window with a
     * current panel is required.
     */
    public void updateListeners() {
        window.currentPanel.clearListeners();
        window.currentPanel.addListeners(window.currentPanel.currentNavNode);
    }

    /**
     * The help broker is set up on demand; if that leaves it null, the request is dropped without
     * a message.
     */
    public void showHelpID(String id) {
        LMainWindow.setHelpBroker();
        if (LMainWindow.helpBroker != null) {
            LMainWindow.showID(id, LMainWindow.pres, LMainWindow.helpsetName);
        }
    }

    public String getTaskHelpIDName() {
      if ((window != null) &&
          (window.currentPanel != null))
        return window.currentPanel.getTaskHelpIDName();
      return null;
    }

    public void setIDMap(String[] idmap) {
        window.idmap = idmap;
    }

    /**
     * Collects all lines of one process stream, joined by "\n" with no trailing newline. An
     * IOException just ends the read with what was collected so far. The error reader's text is
     * later read by ProcessExitWaiter.
     */
    public static class ProcessIOReader extends Thread {
        InputStream is;
        String type;
        StringBuffer capture;

        ProcessIOReader (InputStream is, String type) {
            this.is = is;
            this.type = type;
            this.capture = new StringBuffer();
        }

        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line=null;
                boolean firstLine = true;
                while ((line = br.readLine()) != null) {
                    if (firstLine)
                        firstLine = false;
                    else
                        capture.append("\n");
                    capture.append (line);
                }
            }
            catch (IOException e) {
            }
        }

    }//inner class

    /**
     * Runs twice. The first run waits on its own thread for the process to exit and returns
     * quietly for exit code 0. For any other code, or a failed wait, it pauses 100 ms so the error
     * reader can collect output, then reposts itself with invokeLater so the second run shows the
     * dialog on the event thread.
     */
    public static class ProcessExitWaiter extends Thread {
        Process process;
        ProcessIOReader errorReader;
        ServiceProvider provider;
        boolean waiting;

        ProcessExitWaiter (Process process, ProcessIOReader errorReader, ServiceProvider provider) {
            this.process = process;
            this.errorReader = errorReader;
            this.provider = provider;
            this.waiting = true;
        }

        public void run() {
            // Cleared before reposting, so the second call skips the wait and goes straight to the
            // dialog.
            if (waiting) {
                int exitVal=0;
                try {
                    exitVal = process.waitFor();
                    if (exitVal == 0)
                        return;
                    else
                        Thread.currentThread().sleep (100);
                    //if exit value not 0, could be error so give errorReader time to collect it
                }
                catch (Exception ex) {}
                waiting = false;
                SwingUtilities.invokeLater(this);
                return;
            }
            //process with a non-zero exit value left error text
            Exception th = new Exception (errorReader.capture.toString());
            GwtDialog.exceptionDialog(provider, th);
        }

    }//inner class

    /**
     * Turns a missing class into NoClassDefFoundError, so callers need not catch a checked
     * exception for classes that are expected to be present.
     */
    static Class lookupClass (String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lazily filled caches for lookupClass results, used when building reflective parameter lists.
     */
    static Class serviceProviderClass;
    static Class stringClass;
    static Class urlClass;

} //class LServiceProvider
