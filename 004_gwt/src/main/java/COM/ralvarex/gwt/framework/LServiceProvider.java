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
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceAdapter;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GLayeredPane;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.framework.laf.LJGoodiesCustomLookAndFeel;
import COM.ralvarex.gwt.framework.laf.LPlatformFontSupport;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.oil.ParseOil;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Sort;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.swing.JFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * This class provides an interface to backend gwt services,
 * such as GWT protocol and widget sets.
 */
public class LServiceProvider implements ServiceProvider, GwtClientDef, GwtDialog.ModalDialogHack, WindowListener {
    /**
     * Locale.ENGLISH makes day and month names parse the same whatever the default locale. The
     * pattern has no year; snmpGetTable fills it in.
     */
    protected static SimpleDateFormat timeFormat = new SimpleDateFormat("EEE MMM d HH:mm", Locale.ENGLISH);

    // public static defines and variables

    protected static final String GCONSOLE = "gconsole";
    protected static final String CLASS_PROTOCOL = "class:///";
    protected static final String HELP_PRESENTATION = "javax.help.SecondaryWindow";

    // private static variables

    // gst server to connect to
    private static String gstserver;

    private static GwtClientConnection clientConnection;

    // All the single object taskbars for all products in this database
    private static GtObjectList allTaskBars;
    // Directory containing help
    private static URL nmcHelpUrl;
    // Name of the helpset file
    private static String nmcHelpSet;

    private static boolean https = false;

    private static int httpport = 9000;

    private static int dbPortNumber = 5432;
    // change manager -- used for notifying observers of changes.
    private static LChangeManager changeManager = new LChangeManager();

    // table of preferences
    private static Hashtable<String, GtAttr> userPrefs = new Hashtable<>();

    // contains the window for each product window that a user opens
    static Hashtable<String, Container> productWindows = new Hashtable<>();

    // public instance variables
    public JFrame frame;

    // private instance variables

    // Flag for indicating if the window associated with this provider is a
    // main window.
    // This is set when this instance is created, and should never be changed.
    private boolean primaryWindow;
    // handle to the window associated with this provider.
    private LMainWindow window;
    // name of this window in productWindows
    private String windowKey;
    // flag to store whether the window associated with this provider has been
    // reserved.
    // This will be true if it wasn't available when the services were requested, and
    // we created a new provider specifically for it.
    private boolean reserved;

    // table for property objects.
    private Hashtable<String, Object> properties;

    private SingleInstanceService siService;
    private SingleInstanceListener siListener;

    private boolean forceChangePswd;

    // Constructor
    public LServiceProvider(String currentServer, boolean primaryWindow) {
        // A null server falls back to the connected server, so setClientConnection must have been
        // called first.
        if (currentServer == null) {
            currentServer = getGstServer();
        }
        properties = new Hashtable<>();
        properties.put("server name", currentServer);
        // Determine if this is the main application window.
        this.primaryWindow = primaryWindow;
    }

    static public void setClientConnection(GwtClientConnection connection) {
        clientConnection = connection;
    }

    static public void setHTTPPortNumber(int portnum) {
        httpport = portnum;
    }
    static public void setDBPortNumber(int dbportnum) {
        dbPortNumber = dbportnum;
    }

    public void setForceChangePswd(boolean force) {
        forceChangePswd = force;
    }

    public boolean isForceChangePswd() {
        return forceChangePswd;
    }

    static public void setLookAndFeel(GtValue fontFamily, GtValue fontSize, GtValue fontBold) {
        try {
            LJGoodiesCustomLookAndFeel laf = new LJGoodiesCustomLookAndFeel(fontFamily, fontSize, fontBold);
            laf.setLookAndFeel();
        } catch (UnsupportedLookAndFeelException andEx) {
            Debug.println(0, "Attempted to load unsupported Look-and-Feel");
            Debug.println(andEx);
        } catch (Exception e) {
            Debug.println(0, "Failed to load Look-and-Feel" + e);
            Debug.println(e);
        }
    }

    // loads up the user preferences
    static void setupPreferences(LServiceProvider provider) {
        GtObjectList res = null;
        GtAttr pref = null;
        GtAttrList prefsList = null;

        try {
            // A failed query is only logged. With no reply the method returns before setting any
            // default, including the font defaults.
            res = provider.sendMessage("gwt/query_preferences", new GtObject(), "user");
        } catch (Exception e) {
            Debug.println(e);
        }

        // for each preference object, iterate through the attributes
        // and store the preferences in the user preferences table
        if (res == null || res.size() == 0) {
            // never mind.
            return;
        }

        pref = ((GtObject) res.objectAt(0)).getAttrList().findAttr("preferences");

        // Stored preferences are used only when the first value of "preferences" has a non-zero
        // type; otherwise defaults are built from the taskbar metadata. The stored form is the one
        // convertPreferences writes: one attribute whose value is an attribute list.
        if (pref != null && pref.getValueList() != null && pref.getValueList().size() != 0 &&
                pref.getValueList().getFirstValue().getType() != 0) {
            prefsList = pref.getValueList().getFirstValue().getAttrListValue();

            for (int i = 0; i < prefsList.size(); i++) {
                GtAttr attr = (GtAttr) prefsList.elementAt(i);
                String key = attr.getName();

                // if the key starts with /product/legato, use the product segment of the key
                if (key.startsWith("/product/legato")) {
                    // A key of the form "/product/legato/<product>/<group>/<rest>" is shortened to
                    // "/<product>/<rest>". The loop finds the second to fifth '/', keeps the
                    // segment between the third and fourth, and keeps the text after the fifth.
                    // Example: "/product/legato/nsr/tasks/pref" has '/' at 0, 8, 15, 19 and 25, so
                    // product is "nsr" and the key becomes "/nsr/pref". The key must hold at least
                    // five '/' characters.
                    int pos = 0;
                    int prevPos = 0;
                    String product = null;
                    for (int j = 0; j < 4; j++) {
                        prevPos = pos;
                        pos = key.indexOf('/', pos + 1);
                        if (j == 2) {
                            product = key.substring(prevPos + 1, pos);
                        }
                    }
                    key = "/" + product + "/" + key.substring(pos + 1);
                    attr.setName(key);
                }
                provider.setUserPref(key, attr);
            }
        } else {
            // If no preferences are found, build them from the preference_definition
            // objects in the metadata, converting the default values to English strings.
            for (int i = 0; i < allTaskBars.size(); i++) {
                GtObject tb = allTaskBars.objectAt(i);
                String name = tb.getAttrList().getSingleValueForAttr("name").getStringValue();

                GtValueList vl = tb.getAttrList().getValueListForAttr("preference_definition");
                if (vl != null) {
                    for (int j = 0; j < vl.size(); j++) {
                        GtAttrList al = vl.valueAt(j).getAttrListValue();
                        for (int k = 0; k < al.size(); k++) {
                            GtAttr attr = (GtAttr) al.elementAt(k);
                            if (!attr.getName().equals("type")) {
                                GtValue enVal = new GtValue(I18N.getEnByLocalizedStr(attr.getValueList().getFirstValue().getStringValue()));
                                GtAttr enAttr = new GtAttr(attr.getName(), enVal);
                                provider.setUserPref("/" + name + "/" + attr.getName(), enAttr);
                            }
                        }
                    }
                }
            }
        }
        // Default font preferences
        if (!provider.userPrefExists(1, "pref_font_family")) {
            // The three font preferences are seeded together when the family is absent.
            // getCurrentFont still falls back to its own default for any one that is missing.
            GtValueList vl = new GtValueList();
            vl.add(new GtValue("Dialog"));
            provider.setUserPref(1, "pref_font_family", vl);

            vl = new GtValueList();
            vl.add(new GtValue(LPlatformFontSupport.DEFAULT_FONT_SIZE));
            provider.setUserPref(1, "pref_font_size", vl);

            vl = new GtValueList();
            vl.add(new GtValue(false));
            provider.setUserPref(1, "pref_font_bold", vl);
        }
    }

    public Font getCurrentFont() {
        String fontFamily = "Dialog";
        int fontSize = LPlatformFontSupport.DEFAULT_FONT_SIZE;
        boolean isBold = false;
        int fontStyle = Font.PLAIN;

        // Each missing preference keeps its default: Dialog, DEFAULT_FONT_SIZE and plain.
        GtValueList fontNameVl = getUserPref(1, "pref_font_family");
        GtValueList fontSizeVl = getUserPref(1, "pref_font_size");
        GtValueList fontBoldVl = getUserPref(1, "pref_font_bold");

        if (fontNameVl != null) {
            fontFamily = fontNameVl.getFirstValue().getStringValue();
        }
        if (fontSizeVl != null) {
            fontSize = fontSizeVl.getFirstValue().getIntValue();
        }
        if (fontBoldVl != null) {
            isBold = fontBoldVl.getFirstValue().getBooleanValue();
        }
        if (isBold) {
            fontStyle = Font.BOLD;
        }
        return new Font(fontFamily, fontStyle, fontSize);
    }

    /**
     * Returns true for zone IDs that must not be chosen as the server zone. Most are three-letter
     * IDs, which Java keeps only for compatibility and which each stand for more than one region.
     */
    static boolean filterTimezone(TimeZone tz) {
        if (tz.getID().equalsIgnoreCase("AET") ||
            tz.getID().equalsIgnoreCase("AGT") ||
            tz.getID().equalsIgnoreCase("AST") ||
            /*Chita, Siberia*/
            tz.getID().equalsIgnoreCase("Asia/Chita") ||
            tz.getID().equalsIgnoreCase("BST") ||
            tz.getID().equalsIgnoreCase("BET") ||
            tz.getID().equalsIgnoreCase("CNT") ||
            tz.getID().equalsIgnoreCase("CST") ||
            tz.getID().equalsIgnoreCase("CTT") ||
            tz.getID().equalsIgnoreCase("IST") ||
            tz.getID().equalsIgnoreCase("PRT") ||
            tz.getID().equalsIgnoreCase("PDT") ||
            tz.getID().equalsIgnoreCase("ART") ||
            tz.getID().equalsIgnoreCase("PST")) {
            return true;
        }
        return false;
    }

    static void setupTimezone(ServiceProvider provider) {
        try {
            GtObjectList res = provider.sendMessage("generic/get_timezone_info", new GtObject(), "timezone_info");
            // A failed query, an empty reply or an offset with no zones leaves the default time
            // zone unchanged.
            if (res == null || res.size() <= 0)
                return;
            GtAttrList tzal = res.objectAt(0).getAttrList();
            long current = tzal.getSingleValueForAttr("current_time").getTimeValue();
            // current_time and timezone_offset arrive in seconds. Both are scaled to milliseconds,
            // because getAvailableIDs takes a raw offset in milliseconds and Date takes
            // milliseconds. Example: an offset of 3600 becomes 3600000, which lists every zone one
            // hour ahead of UTC.
            long offset = tzal.getSingleValueForAttr("timezone_offset").getTimeValue() * 1000;
            boolean dst = tzal.getSingleValueForAttr("is_dst").getBooleanValue();
            boolean observes_dst = false;
            if (tzal.getSingleValueForAttr("DST_observed") != null) {
                observes_dst = tzal.getSingleValueForAttr("DST_observed").getBooleanValue();
            }
            String[] tzs = TimeZone.getAvailableIDs((int)offset);
            if (tzs.length == 0)
                return;
            // Some timezones conflict, so match DST information of server
            TimeZone found = null;
            // A candidate is accepted only if its DST state at the server's current time equals
            // is_dst and filterTimezone does not reject it. When the server is out of DST but
            // reports that it observes DST, the zone must also use daylight time. This keeps a
            // zone that never has DST from being picked for such a server.
            for (int i = 0; i < tzs.length; i++) {
                TimeZone tz = TimeZone.getTimeZone(tzs[i]);
                if (tz.inDaylightTime(new Date(current * 1000)) != dst)
                    continue;
                // Filter out some unwanted timezones
                if (!filterTimezone(tz)) {
                    if (dst || !observes_dst) {
                        found = tz;
                        break;
                    } else {
                         if (tz.useDaylightTime()) {
                             found = tz;
                             break;
                         }
                    }
                }
            }
            // If no candidate passes, the first ID for the offset is used, even when it was
            // filtered or its DST state differs.
            if (found == null) {
                found = TimeZone.getTimeZone(tzs[0]);
            }
            Debug.println(3, "Server Timezone is " + found);
            // This changes the default zone of the whole JVM. Formatters created afterwards use
            // the server's zone; timeFormat was built at class load and keeps the zone it had
            // then.
            TimeZone.setDefault(found);
        } catch (Exception e) {
            Debug.println(e);
        }
    }

    /**
     * Names starting with jar:http: or jar:https: are opened through a JarURLConnection; anything
     * else is taken as a local file path. Returns null when the jar cannot be opened, and callers
     * skip that entry.
     */
    private static JarFile getJarFile(String jarFileName) {
        JarFile jf = null;
        try {
            if (jarFileName.startsWith("jar:http:") ||
                jarFileName.startsWith("jar:https:")) {
                URL jarURL = new URL(jarFileName);
                JarURLConnection jarConn = (JarURLConnection) jarURL.openConnection();
                jf = jarConn.getJarFile();
            } else {
                jf  = new JarFile(jarFileName);
            }
        } catch (FileNotFoundException fnfe) {
            Debug.println(6, "File Not Found: " + jarFileName);
        } catch (Exception e) {
            Debug.println(e);
        }
        return jf;
    }

    /**
     * Registers one bundle for each entry starting with "res" whose second name segment contains
     * "_rb" and whose third is "properties". Example: "res/nsr_rb_de.properties" splits on '/' and
     * '.' into "res", "nsr_rb_de" and "properties" and registers "nsr_rb". Every locale variant
     * registers the same base name again. A null vector does nothing.
     */
    public static void loadPropertiesFiles(Vector jarFileNames) throws IOException {
        if (jarFileNames == null) {
            return;
        }
        for (int i = 0; i < jarFileNames.size(); i++) {
            JarFile jf = getJarFile((String) jarFileNames.elementAt(i));
            if (jf == null) {
                continue;
            }
            Enumeration e = jf.entries();
            while (e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) e.nextElement();
                String fileName = ze.getName();
                if (!fileName.startsWith("res")) {
                    continue;
                }
                StringTokenizer st = new StringTokenizer(fileName, "/.", false);
                // skip "res" token
                st.nextToken();
                String product = st.nextToken();
                String fileExt = st.nextToken();
                if (fileExt.equals("properties") && product.indexOf("_rb") != -1) {
                    // Keeps the name up to and including "_rb", dropping any locale suffix.
                    product = product.substring(0, product.indexOf("_rb") + 3);
                    I18N.registerBundle (product);
                }
            }
            jf.close();
        }
    }

    // load up all of the metadata objects, and parse them into a taskbar objects
    static void loadTaskBars() {
        // table used to store the metadata objects for all products.
        Hashtable products = new Hashtable();

        // iterate over all of the resource jar entries and load the oily files
        // Prefix used to match the taskbar oily files
        final String META_LOC = "oily";

        Vector resJarFiles = Util.getJarNamesInClassLoader("_res");
        try {
            // Bundles are registered before the oily files are read, and setupPreferences later
            // maps metadata strings through I18N.
            loadPropertiesFiles(resJarFiles);
            boolean testedForHttps = false;
            for (int i = 0; i < resJarFiles.size(); i++) {
                JarFile jf = getJarFile((String) resJarFiles.elementAt(i));
                if (jf == null) {
                    continue;
                }
                // Only the first jar that opens decides whether help is reached over https;
                // showHelpID reads this flag.
                if (!testedForHttps) {
                    testedForHttps = true;
                    if (((String) resJarFiles.elementAt(i)).startsWith("jar:https:"))
                        https = true;
                }
                Enumeration e = jf.entries();
                while (e.hasMoreElements()) {
                    ZipEntry ze = (ZipEntry) e.nextElement();
                    String fileName = ze.getName();
                    // if it isn't a taskbar definition oily file, then forget it
                    if (!fileName.startsWith(META_LOC)) {
                        continue;
                    }
                    // tokenize the file name to determine the product name
                    StringTokenizer st = new StringTokenizer(fileName, "/", false);
                    // skip "oily" token
                    st.nextToken();
                    String product = st.nextToken();
                    String typeDir = st.nextToken();

                    // if we're supposed to ignore this typedir, then forget about it
                    if (typeDir.equals("meta")) {
                        continue;
                    }
                    // parse the metadata object, and add an attribute to represent the parent product
                    // for convenience.
                    GtObject obj = getResourceMetaObject("/" + fileName);
                    obj.addMetaAttr(new GtAttr("parent", new GtValue(product)));

                    // Get the list of metadata objects for this product.
                    // if there is no list for this product, then create a new one.
                    Vector v = (Vector) products.get(product);
                    if (v == null) {
                        v = new Vector();
                        products.put(product, v);
                    }
                    // store this metadata object in the list for this product in the table
                    v.addElement(obj);
                }
                jf.close();
            }
        } catch (Exception e) {
            // An exception stops the scan of all remaining jars, but taskbars are still built from
            // whatever was collected before it.
            Debug.println(e);
        }

        // create an empty object list to store all of the taskbar definitions for all products
        allTaskBars = new GtObjectList();

        // iterate through each list of metadata objects associated with each product and
        // build a taskbar object.
        Enumeration keys = products.keys();
        // Hashtable order is unspecified, so allTaskBars lists products in no fixed order;
        // getApplicationTaskBar finds them by name.
        while (keys.hasMoreElements()) {
            String product = (String) keys.nextElement();
            Vector v = (Vector) products.get(product);

            // call the buildTaskbar method to build the taskbar
            buildTaskbar(allTaskBars, product, v);
        }
    }

    // create a new taskbar object, copy each metadata object to an appropriate subobject,
    // and add it to the taskbar. add each built taskbar object to the global taskbars
    // list.
    private static void buildTaskbar(GtObjectList results, String product, Vector<GtObject> foundObjects) {
        // object lists for each object that must be categorized as a subobject of the
        // taskbar object.

        // nontaskbar stores any objects that aren't task or subtask definitions or context definition;
        // they are added to the taskbar grouped by their type.
        Vector nonTaskbar = new Vector();

        Vector tasks = new Vector();
        Vector subtasks = new Vector();
        Vector rootnodes = new Vector();

        Vector products = new Vector();
        Vector subproducts = new Vector();

        // iterate over each metadata object in the foundObjects list
        Enumeration metaEnum = foundObjects.elements();
        while (metaEnum.hasMoreElements()) {
            GtObject fObj = (GtObject) metaEnum.nextElement();
            // Get the definition type of the current object
            String type = fObj.getAttrList().getSingleValueForAttr("type").getStringValue();

            // categorize the object. if it is not a known group that must be incorporated into the taskbar
            // then treat it like any other default object.
            if (type.equals("task_definition")) {
                tasks.addElement(fObj);
            } else if (type.equals("subtask_definition")) {
                subtasks.addElement(fObj);
            } else if (type.equals("root_node_definition")) {
                rootnodes.addElement(fObj);
            } else if (type.equals("product_context_definition")) {
                products.addElement(fObj);
            } else if (type.equals("subproduct_context_definition")) {
                subproducts.addElement(fObj);
            } else {
                nonTaskbar.addElement(fObj);
            }
        }
        // comparator ordering the metadata objects by weight
        Sort.Comparator comp = new Sort.Comparator() {
            public int compare(int index1, int index2) {
                return 0;
            }
            // Orders by the integer "weight" attribute, lowest first, so every task, subtask and
            // root node must carry one. Product and subproduct context definitions are not sorted
            // and keep their jar order.
            public int compare(Object obj1, Object obj2) {
                int weight1 = ((GtObject) obj1).getAttrList().getSingleValueForAttr("weight").getIntValue();
                int weight2 = ((GtObject) obj2).getAttrList().getSingleValueForAttr("weight").getIntValue();

                if (weight1 < weight2) {
                    return -1;
                } else if (weight1 > weight2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };

        // Sort each list of tasks, subtasks, and root nodes
        GtObject[] tasksArray = new GtObject[tasks.size()];
        tasks.copyInto(tasksArray);
        Sort.sort(tasksArray, 1, comp);

        GtObject[] subtasksArray = new GtObject[subtasks.size()];
        subtasks.copyInto(subtasksArray);
        Sort.sort(subtasksArray, 1, comp);

        GtObject[] rootnodesArray = new GtObject[rootnodes.size()];
        rootnodes.copyInto(rootnodesArray);
        Sort.sort(rootnodesArray, 1, comp);

        GtObject[] productsArray = new GtObject[products.size()];
        products.copyInto(productsArray);

        GtObject[] subproductsArray = new GtObject[subproducts.size()];
        subproducts.copyInto(subproductsArray);

        // add the root nodes to their parent subtasks
        addToParents(subtasksArray, rootnodesArray);
        // add the subtasks to their parent tasks
        addToParents(tasksArray, subtasksArray);

        // add any subproducts to their parent product context definition
        addToParents(productsArray, subproductsArray);

        // create a gtattr to contain a list of all the tasks
        GtAttr attr = new GtAttr("task_definition", 9);

        // add each task object to the list of tasks
        for (int i = 0; i < tasksArray.length; i++) {
             // Root nodes were attached to subtasks before subtasks were attached to tasks. Each
             // subtask therefore already holds its root nodes when it goes under its task, and
             // each task holds its whole tree when it is added here.
             attr.addValue(new GtValue(tasksArray[i].getAttrList()));
        }
        // create a taskbar object
        GtObject productObj = new GtObject();
        // The taskbar holds "name", then "task_definition" and "product_context_definition" (both
        // present even when empty), then one attribute per remaining metadata type.
        productObj.addAttr(new GtAttr("name", new GtValue(product)));

        // add the list of all tasks as a subobject of the taskbar
        productObj.addAttr(attr);

        // do the same as above for all product context definition objects
        attr = new GtAttr("product_context_definition", 9);
        for (int i = 0; i < productsArray.length; i++) {
            attr.addValue(new GtValue(productsArray[i].getAttrList()));
        }
        productObj.addAttr(attr);

        // iterate through the nontaskbar objects and create a subobject list as necessary
        // and add them to the object.
        Enumeration enumer = nonTaskbar.elements();
        while (enumer.hasMoreElements()) {
            GtObject obj = (GtObject) enumer.nextElement();

            // Get the type of this object
            String type = obj.getAttrList().getSingleValueForAttr("type").getStringValue();

            // create an attribute to store all objects of the same type as a single value.
            attr = productObj.getAttrList().getAttr(type);

            // Objects of the same type share one attribute, each adding one attribute-list value.
            if (attr == null) {
                attr = new GtAttr(type, 9);
                productObj.addAttr(attr);
            }
            attr.addValue(new GtValue(obj.getAttrList()));

        }
        // add the complete product taskbar object to the global list of taskbars for all products.
        results.addObject(productObj);
    }

    // iterate through the list of child objects and add it to the appropriate embedded attribute.
    private static void addToParents(GtObject[] parents, GtObject[] children) {

        // iterate over list of objects to add
        for (int i = 0; i < children.length; i++) {
            // Each child goes to the first parent whose "name" equals the child's "parent"
            // attribute, under an attribute named after the child's type. A child with no matching
            // parent is dropped without notice.
            GtObject childObj = children[i];
            String parent = childObj.getAttrList().getSingleValueForAttr("parent").getStringValue();

            // check metadata objects in the parents list to find the appropriate parent
            for (int j = 0; j < parents.length; j++) {
                GtObject parentObj = parents[j];
                String name = parentObj.getAttrList().getSingleValueForAttr("name").getStringValue();

                // if this is the correct parent
                if (parent.equals(name)) {
                    String type = childObj.getAttrList().getSingleValueForAttr("type").getStringValue();
                    GtAttr attr = parentObj.getAttrList().getAttr(type);
                    if (attr == null) {   // no children of that type yet
                        attr = new GtAttr(type, 9);
                        parentObj.addAttr(attr);
                    }
                    attr.addValue(new GtValue(childObj.getAttrList()));

                    // exit the for loop and go to the next object to add
                    break;
                }
            }
        }
    }

    // parse the metadata object stored in the given resource
    private static GtObject getResourceMetaObject(String resourceName) throws Exception {
        InputStream in = LMainWindow.class.getResourceAsStream(resourceName);
        try {
            return ParseOil.parseObject(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    // Iterate through all product windows and if we find a lwindow object, update its
    // component hierarchy to take on the new lookandfeel, and then refresh all components for
    // each task panel.
    public static void updateFontFamily(GtValue fontFamily, GtValue fontSize, GtValue fontBold) {
        setLookAndFeel(fontFamily, fontSize, fontBold);
        Enumeration keys = productWindows.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Object obj = productWindows.get(key);
            if (obj instanceof LMainWindow) {
                LMainWindow window = (LMainWindow) obj;
                // Update the component hiearachy.
                SwingUtilities.updateComponentTreeUI(window.frame);

                // Refresh each task panel
                Enumeration tpKeys = window.taskPanels.keys();
                while (tpKeys.hasMoreElements()) {
                    LTaskPanel tp = (LTaskPanel) window.taskPanels.get(tpKeys.nextElement());
                    tp.updateComponentsHierarchyForAllNodesInPanel();
                }
            }

        }
    }

    // returns whether the client connection is connected.
    boolean connected() {
        return clientConnection.connected();
    }

    // disconnect from server and remove the single instance listener.
    void disconnect() {
        clientConnection.disconnect();
        // siListener is removed only when a service was set.
        if (siService != null) {
            siService.removeSingleInstanceListener(siListener);
        }
    }

    // return server which we are connected
    public static String getGstServer() {
        return clientConnection.getServerName();
    }

    public String getGstServerVersion() {
        try {
            GtObjectList res = sendMessage("generic/get_product_info", new GtObject(), "product_info");
            // Uses the first product_info object whose version is non-null. Example: "version
            // 9.2.1.Build.123" loses the "version " prefix and everything from ".Build", giving
            // "V9.2.1". Returns "" when no version is found or the query fails.
            for (int i = 0; i < res.size(); i++) {
                GtAttrList attributes = res.objectAt(i).getAttrList();
                String productVersion = attributes.getSingleValueForAttr("version").getStringValue();
                if (productVersion != null) {
                    if (productVersion.startsWith("version ")) {
                        productVersion = productVersion.substring("version ".length());
                    }
                    int index = productVersion.indexOf(".Build");
                    if (index != -1) {
                        productVersion = productVersion.substring(0,index);
                    }
                    productVersion = "V"+productVersion;
                    return productVersion;
                }
            }
            return "";
        }
        catch (Exception e) {
            Debug.println(e);
            return "";
        }
    }

    public String getCurrentUser() {
        return clientConnection.getUserName();
    }

    public String getPassword() {
        return clientConnection.getPassword();
    }

    public boolean isAppAdmin() {
        return clientConnection.isAppAdmin();
    }

    public boolean isSecAdmin() {
        return clientConnection.isSecAdmin();
    }

    public boolean externalAuthentication() {
        return clientConnection.externalAuthentication();
    }

    public int getHTTPPortNumber() {
        return httpport;
    }
    public int getDBPortNumber() {
        return dbPortNumber;
    }

    public String getApplicationArgument(String argName) {
        String argValue = null;
        String actualArgument = "-" + argName;
        String[] args = LMainWindow.appArguments;
        // Looks for "-<argName>" followed by its value. Only the first occurrence counts, and a
        // flag given as the last argument yields null.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(actualArgument)) {
                // Expecting next argument to be value
                // We need more parameters
                if (i < args.length - 1) {
                    argValue = args[++i];
                }
                break;
            }
        }
        return argValue;
    }

    // Return the application taskbar object for this database
    // containing all the task and product context objects
    GtObjectList getTaskBars() {
        return allTaskBars;
    }

    GtObject getApplicationTaskBar(String productName) {
        GtObject taskBar = null;
        for (int i = 0 ; i < allTaskBars.size(); i++) {
            GtObject tb = allTaskBars.objectAt(i);
            if (tb.getAttrList().getSingleValueForAttr("name").getStringValue().equals(productName)) {
                taskBar = tb;
                break;
            }
        }

        // Throw an exception if there is a bad definition of some product
        if (taskBar == null) {
            // Throws instead of returning null when no taskbar matches productName.
            throw new RuntimeException(I18N.JI18N(66339, "Failed to launch the application due to recent changes in your environment.  Please clear the Java Web Start cache and restart the application."));
        }
        return taskBar;
    }

    // return primary window
    boolean isPrimaryWindow() {
        return this.primaryWindow;
    }

    // Standard property list methods

    // return value of property specified by key
    public Object getProperty(String key) {
        return properties.get(key);
    }

    // set value of property specified by key
    public void setProperty(String key, Object property) {
        // Hashtable rejects null values, so a null property removes the key instead.
        if (property == null) {
            properties.remove(key);
        } else {
            properties.put(key, property);
        }
    }

    // Standard methods

    // get the current server that we are operating on.
    // the current server is the server for this window, and may
    // be different than the gst server that we are connected to.
    public String getCurrentServer() {
        String server = (String) properties.get("server name");

        // The connected gst server is filled in the first time no name is stored, and kept.
        if (server == null) {
            server = getGstServer();
            properties.put("server name", server);
        }
        return (server);
    }

    // return current server version
    // the version is queried once and then kept in the property list.
    public String getCurrentServerVersion() {
        String version = (String) properties.get("server version");
        // Even an empty result is cached, so a failed query is not retried for this provider.
        if (version == null) {
            version = getGstServerVersion();
            properties.put("server version", version);
        }
        return version;
    }

    // return server information
    public String getNWServerInfo() {
        String server_info = (String) properties.get("server_info");
        if (server_info == null) {
            server_info = "";
        }
        return server_info;
    }

    // the window name is the product name followed by the host name, with
    // characters other than letters, digits and '_' replaced by '_'.
    private String getProductWindowName(String productName, String hostName) {
        // Example: product "nsr" and host "a-b.c" give "nsra_b_c". A null host gives the bare
        // product name.
        String windowName = productName;

        if (hostName != null) {
            char[] chars = hostName.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (!Character.isLetterOrDigit(chars[i]) && chars[i] != '_') {
                    chars[i] = '_';
                }
            }
            windowName = productName + (new String(chars));
        }
        return windowName;
    }

    // sets the main window that we are associated with.
    void setMainWindow(LMainWindow window) {
        this.window = window;
    }

    void setSingleInstanceService(SingleInstanceService service, SingleInstanceListener listener) {
        this.siService = service;
        this.siListener = listener;
    }

    public void setManagedApplicationState(boolean down) {
        if (window == null) { // it's been disposed; forget about it.
            return;
        }

        // When the server goes down every action of the current tree is disabled; when it comes
        // back, refreshSelection works out the actions again. The message text is set in both
        // cases but shown only while down.
        if (down) {
            if (window.currentPanel != null && window.currentPanel.currentTree != null) {
                BasicAction[] actions = window.currentPanel.currentTree.getAllActions();
                for (int i = 0; i < actions.length; i++) {
                    BasicAction action = actions[i];
                    action.setEnabled(false);
                }
            }
        } else if (window.currentPanel != null) {
            window.currentPanel.refreshSelection();
        }

        Object[] arguments = { properties.get("server name") };
        window.errorPanel.setText(GstMessageFormat.format(I18N.JI18N(43008, "Server {0} is not available"), arguments));
        window.errorPanel.setVisible(down);
        window.displayMonitorSplitter.setVisible(!down);
    }

    // Reset the listeners of the current panel to those of its current navigation node.
    public void updateListeners() {
        window.currentPanel.clearListeners();
        window.currentPanel.addListeners(window.currentPanel.currentNavNode);
    }

    public void parseURL(String url, String[] product, String[] server, String[] task, String[] subtask, Vector<String> treePath) {
        // Everything after the first '?' is split into name=value pairs on '&'; with no '?' the
        // whole url is split. Every pair needs '=' and a non-empty value, or nextToken throws.
        // Results go into element 0 of the one-element arrays.
        StringTokenizer st = new StringTokenizer(url.substring(url.indexOf('?') + 1, url.length()), "&", false);
        String path = null;
        String name;
        String value;

        while (st.hasMoreTokens()) {
            StringTokenizer srchtok = new StringTokenizer(st.nextToken(), "=", false);
            name = srchtok.nextToken();
            value = srchtok.nextToken();

            if (name.equals("product")) {
                product[0] = value;
            } else if (name.equals("server")) {
                server[0] = value;
            } else if (name.equals("task")) {
                task[0] = value;
            } else if (name.equals("subtask")) {
                subtask[0] = value;
            } else if (name.equals("path")) {
                path = value;
            }
        }

        if (path != null) {
            int start = url.indexOf("path=") + 5;  // use the original url in case a string contains "&"
            path = url.substring(start);

            // parse path info into vector
            StringTokenizer stp = new StringTokenizer(path, "/", false);
            while (stp.hasMoreTokens()) {
                 treePath.addElement(stp.nextToken());
            }
        }
    }

    // spawn a new window for the given url string.
    // gwt:// urls carry name=value pairs separated by & (product, server,
    // task, subtask, path) and open or bring to front a product window;
    // http:// and https:// urls are opened in the desktop browser;
    // class:/// urls launch a window through reflection.
    // it returns the spawned window object, or null.
    public Object spawnApplicationWindow(String appTitle, String appIcon, String url) {
        Object obj = null;
        String windowKey = url;
        String[] product = new String[1];
        String[] server = new String[1];
        String[] task = new String[1];
        String[] subtask = new String[1];
        String[] treePath = null;

        if (url.startsWith("gwt://")) {
            Vector tpath = new Vector();
            parseURL(url, product, server, task, subtask, tpath);
            if (tpath.size() > 0) {
                treePath = new String[tpath.size()];
                tpath.copyInto(treePath);
            }
            // if "X_NO_SERVER_X" for current server, use current server
            if (server[0] != null && server[0].equals("X_NO_SERVER_X")) {
                server[0] = null;
            }
            // if "X_NO_TASK_X" for task, there is no initial task
            if (task[0] != null && task[0].equals("X_NO_TASK_X")) {
                task[0] = null;
            }
            // gwt windows are keyed by product and server. A second link to the same product and
            // server reuses that window whatever task or path it carries, and the task and path
            // are applied to the existing window below.
            windowKey = getProductWindowName(product[0], server[0]);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // http and https urls go to the desktop browser through java.awt.Desktop, called by
            // reflection. This branch always returns null and registers no window.
            try {
                Object[] mArgs = {new URI(url)};
                Class[] mArgClasses = {URI.class};
                Object desktop = reflectionInvokeMethod(null, "java.awt.Desktop", null, null, "getDesktop", null, null);
                reflectionInvokeMethod(desktop, "java.awt.Desktop", null, null, "browse", mArgs, mArgClasses);

            } catch (Exception e) {
                GwtDialog.exceptionDialog(this, e);
            }
            return obj;
        }

        obj = productWindows.get(windowKey);
        if (obj == null) {
            if (server[0] != null) {
                reserved = true;
            }
            // Once reserved is set on this provider it stays set, and it is also set here when the
            // provider reuses itself. So this provider serves at most one spawned window. Every
            // later window, and every window that names a server, gets a new non-primary provider.
            LServiceProvider provider = reserved? new LServiceProvider(server[0], false) : this;

            // indicate that this window is reserved so that it will be freed up properly
            provider.reserved = true;
            provider.windowKey = windowKey;

            if (url.startsWith("gwt://")) {
                // The forced password change is cleared on this provider, not on the spawned one.
                if (externalAuthentication()) {
                    setForceChangePswd(false);
                }
                obj = LMainWindow.createApplicationWindow(provider, appTitle, appIcon, product[0], task[0], subtask[0], treePath);
                // A null result registers nothing and returns before any window listener is added.
                if (obj == null) {
                    return obj;
                }
                provider.window = (LMainWindow) obj;
                productWindows.put(windowKey, provider.window);
            } else if (url.startsWith(CLASS_PROTOCOL)) {
                obj = reflectionLaunchWindow(provider, url);
                // Only JFrame results are registered and watched; any other result of the launch
                // is handed back without a key.
                if (obj == null || !(obj instanceof JFrame)) {
                    return obj;
                }
                provider.frame = (JFrame) obj;
                productWindows.put(windowKey, provider.frame);
            }
            // The provider listens to its own frame, so windowClosing and windowClosed run for it,
            // and windowClosed removes windowKey from productWindows.
            provider.frame.addWindowListener(provider);

        } else {
            // just bring the frame to the front
            LMainWindow window = null;
            JFrame frame = null;
            if (obj instanceof LMainWindow) {
                window = (LMainWindow) obj;
                window.requestFocus(true);
                if (task[0] != null) {
                    window.newTaskSelected(task[0], false, null);
                    if (treePath != null) {
                        window.currentPanel.setSelection(task[0], subtask[0], treePath);
                    }
                }
                frame = window.frame;
            } else {
                frame = (JFrame) obj;
            }

            final JFrame frame1 = frame;
            // Showing and focusing the frame are queued on the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    frame1.setVisible(true);
                    // un-iconify
                    frame1.setExtendedState(JFrame.NORMAL);
                    frame1.requestFocusInWindow();
                }
            });
        }
        return obj;
    }

    /**
     * Finds the node at path under the tree of subtask, or of the task when subtask is null, by
     * matching node names level by level. Returns null when taskName or path is null or any
     * segment is missing; an empty path returns the root's user object. The task panel is switched
     * only for the lookup, and the previously current task is selected again in finally, even when
     * the lookup throws.
     */
    public NavigationNode getNode(String taskName, String subtask, String[] path) {
        // no task or path: nothing to look up

        if (taskName == null || path == null) {
            return null;
        }

        String lastTaskName = window.lastTaskName;
        NavigationNode retval = null;
        int i;
        boolean success = true;

        if (window.currentPanel != null) {
            lastTaskName = window.currentPanel.getTaskName();
        }

            try {
                // switch to the "correct" panel
                LTaskPanel newPanel = window.getTaskPanel(taskName);
                if (newPanel == null) {
                    window.newTaskSelected(taskName, false, null);
                    newPanel = window.currentPanel;
                }
                LTree t = newPanel.getTree((subtask != null ? subtask : taskName));
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) t.getModel().getRoot();

                // now open up its children
                DefaultMutableTreeNode[] pathObjs = new DefaultMutableTreeNode[path.length + 1];
                pathObjs[0] = node;
                for (i = 0; i < path.length && success; i++) {
                    boolean found = false;

                    // an empty folder will sometimes have a childCount of 0,
                    // thus when it actually gets expanded it will add another
                    // child.  resetting it by expanding and collapsing it seems
                    // to be more reliable and faster than accessing the model directly.
                    if (node.getChildCount() == 0) {
                        // The path expanded here is the chain of nodes matched so far, pathObjs[0]
                        // through pathObjs[i].
                        DefaultMutableTreeNode tmpPath[] = new DefaultMutableTreeNode[i + 1];
                        System.arraycopy(pathObjs, 0, tmpPath, 0, i + 1);
                        TreePath expPath = new TreePath(tmpPath);
                        t.expandPath(expPath);
                        t.collapsePath(expPath);
                    }
                    for (int j = 0; j < node.getChildCount(); j++) {
                        DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(j);
                        if (((NavigationNode) child.getUserObject()).getNodeName().equals(path[i])) {
                            node = child;
                            pathObjs[i + 1] = child;
                            found = true;
                            break;
                        }
                    }

                    // if one of the nodes weren't found, bail out of this
                    if (!found) {
                        success = false;
                    }
                }

                // all is ok, so return the last NavigationNode in the path
                if (success) {
                    retval = (NavigationNode)(pathObjs[pathObjs.length - 1].getUserObject());
                }

            } finally {
                // now do other cleanup -- switch back to the original task panel
                if (lastTaskName != null) {
                    window.newTaskSelected(lastTaskName, false, null);
                }
            }
            return retval;
    }

    public void backdoorSelectTask(String initialTask) {
        // save off the last task selected
        String saveTaskName = window.lastTaskName;
        Rectangle r = null;
        if (window.viewParallel) {
            r = new Rectangle(0,0,100,100);
        }
        window.newTaskSelected(initialTask, false, r);
        window.currentPanel.setSelection(initialTask, null, null);

        // if viewing in parallel, close the window
        if (window.viewParallel) {
            window.displayPanel.closeCurrentWindow();
        }

        // now reset the task name
        window.lastTaskName = saveTaskName;
    }

    public void setTaskMonitoringContents(GtObjectPanel panel,
                                          GetTaskMonitorViewActions viewActions) {
        // Just have the main window do it
        window.setTaskMonitoringContents(panel, viewActions);
    }

    private Object reflectionLaunchWindow(LServiceProvider provider, String url) {
        Object newWindow = null;
        url = url.substring(CLASS_PROTOCOL.length());

        String className;
        String classArgs;
        String methodName = null;
        String methodArgs = null;
        StringTokenizer st = new StringTokenizer(url, "#", false);

        String classInfo = st.nextToken();
        String methodInfo = st.hasMoreTokens()? st.nextToken() : null;

        st = new StringTokenizer(classInfo, "?", false);
        className = st.nextToken();
        classArgs = st.hasMoreTokens()? st.nextToken() : null;

        Object[] cArgs = null;
        Class[] cArgClasses = null;

        if (classArgs != null) {
            st = new StringTokenizer(classArgs, "&", false);
            String arg = st.nextToken();
            Object objectArg = getServiceObject(arg, provider);
            String stringArg = classArgs;

            if (objectArg != null) {
                int idx = classArgs.indexOf("&");
                // A service token with no following '&' leaves no string argument, so only the
                // service is passed.
                stringArg = (idx > 0)? classArgs.substring(idx + 1) : null;
            }
            if (objectArg != null && stringArg != null) {
                cArgs = new Object[2];
                cArgs[0] = objectArg;
                cArgs[1] = stringArg;

                cArgClasses = new Class[2];
                // Parameter types are declared as Object and String, and getConstructor and
                // getMethod match declared types exactly. The target must therefore declare
                // (Object), (Object, String) or (String).
                cArgClasses[0] = Object.class;
                cArgClasses[1] = String.class;

            } else if (objectArg != null) {
                cArgs = new Object[1];
                cArgs[0] = objectArg;

                cArgClasses = new Class[1];
                cArgClasses[0] = Object.class;

            } else if (stringArg != null) {
                cArgs = new Object[1];
                cArgs[0] = stringArg;

                cArgClasses = new Class[1];
                cArgClasses[0] = String.class;
            }
        }
        Object[] mArgs = null;
        Class[] mArgClasses = null;

        if (methodInfo != null) {
            st = new StringTokenizer(methodInfo, "?", false);
            methodName = st.nextToken();
            methodArgs = st.hasMoreTokens()? st.nextToken() : null;
            if (methodArgs != null) {
                st = new StringTokenizer(methodArgs, "&", false);
                String arg = st.nextToken();
                Object objectArg = getServiceObject(arg, provider);
                String stringArg = methodArgs;

                if (objectArg != null) {
                    int idx = methodArgs.indexOf("&");
                    stringArg = (idx > 0)? methodArgs.substring(idx + 1) : null;
                }
                if (objectArg != null && stringArg != null) {
                    mArgs = new Object[2];
                    mArgs[0] = objectArg;
                    mArgs[1] = stringArg;

                    mArgClasses = new Class[2];
                    mArgClasses[0] = Object.class;
                    mArgClasses[1] = String.class;

                } else if (objectArg != null) {
                    mArgs = new Object[1];
                    mArgs[0] = objectArg;

                    mArgClasses = new Class[1];
                    mArgClasses[0] = Object.class;

                } else if (stringArg != null) {
                    mArgs = new Object[1];
                    mArgs[0] = stringArg;

                    mArgClasses = new Class[1];
                    mArgClasses[0] = String.class;
                }
            }
        }
        newWindow = reflectionInvokeMethod(null, className, cArgs, cArgClasses, methodName, mArgs, mArgClasses);

        return newWindow;
    }

    public void spawnNativeApplicationWindow(String[] application) {
        Process process = null;
        ProcessIOReader errorReader = null;
        try {
            // The first token will be the application name/path.
            process = Runtime.getRuntime().exec(application, null, null);
            // Both output streams of the child are read on their own threads, since a child that
            // fills an unread pipe can block. Stderr is also kept for the dialog shown on a
            // non-zero exit.
            errorReader = new ProcessIOReader(process.getErrorStream(), "ERROR");
            ProcessIOReader outputReader = new ProcessIOReader(process.getInputStream(), "OUTPUT");
            errorReader.start();
            outputReader.start();
        } catch (Exception e) {
            // Only a failed exec is reported here, with application[0] taken as the program name.
            if (process == null) { // exec failed
                String appName = application[0];
                Debug.println(0, "Windows system path this java app can see is: " + System.getenv("Path"));
                Object[] arguments = {appName};
                Exception ex = new Exception(GstMessageFormat.format(I18N.JI18N(99720, "The user program you are trying to run ({0}) is either not installed on this computer,\nor is not in the system path this java process can see.\nIf you recently installed NetWorker Client, please restart the browser and launch NMC client again."), arguments));
                GwtDialog.exceptionDialog(this, ex);
                return;
            }
        }
        ProcessExitWaiter waiter = new ProcessExitWaiter(process, errorReader, this);
        waiter.start();
    }

    void closeAllApplicationWindows(WindowEvent e) {
        // shut down all the windows: first, dispose of all other windows
        Enumeration keys = productWindows.keys();
        while (keys.hasMoreElements()) {
            // get the associated key
            String key = (String) keys.nextElement();

            // get the window for that key
            Object obj = productWindows.get(key);
            // This provider's own window is skipped here and disposed last.
            if (obj == null || obj == window) {
                continue;
            }
            if (obj instanceof LMainWindow) {
                ((LMainWindow) obj).disposeAllWindows(e);
            } else {
                ((JFrame) obj).dispose();
            }
        }
        window.disposeAllWindows(e);
    }

    private Class[] getClasses(Object[] objects) {
        Class[] classes = null;

        if (objects != null) {
            classes = new Class[objects.length];
            for (int i = 0; i < objects.length; i++) {
                classes[i] = objects[i].getClass();
            }
        }
        return classes;
    }

    private Object getServiceObject(String arg, LServiceProvider provider) {
        Object service = null;

        // This is a prefix match: any token starting with "provider" selects the provider.
        if (arg.startsWith("provider")) {
            // Got the provider
            service = provider;
        } else if (arg.startsWith("adapter")) {
            try {
                // Map the instance of the ServiceAdapter
                String className = arg.substring(arg.indexOf("=") + 1);
                Class classObj = Class.forName(className);
                service = classObj.newInstance();
                ((ServiceAdapter) service).setProvider(provider);
            } catch (Exception e) {
                Debug.println(e);
            }
        }
        return service;
    }

    /**
     * Collects a stream's lines joined by "\n", with no trailing newline. A read error ends the
     * thread and keeps what was read so far.
     */
    public static class ProcessIOReader extends Thread {
        InputStream is;
        String type;
        StringBuffer capture;

        ProcessIOReader(InputStream is, String type) {
            this.is = is;
            this.type = type;
            capture = new StringBuffer();
        }

        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                boolean firstLine = true;

                while ((line = br.readLine()) != null) {
                    if (firstLine) {
                        firstLine = false;
                    } else {
                        capture.append("\n");
                    }
                    capture.append(line);
                }
            } catch (IOException ioe) {
            }
        }
    }

    // waits for a process to exit (e.g., on an exec call)
    // and then shows its error output in a dialog
    public static class ProcessExitWaiter extends Thread {
        Process process;
        ProcessIOReader errorReader;
        ServiceProvider provider;
        boolean waiting;

        ProcessExitWaiter(Process process, ProcessIOReader errorReader, ServiceProvider provider) {
            this.process = process;
            this.errorReader = errorReader;
            this.provider = provider;
            waiting = true;
        }

        /**
         * run executes twice. First it runs on its own thread and waits for the process. Then,
         * with waiting cleared, invokeLater runs it on the Swing event thread to show the dialog.
         * Exit value 0 ends it with no dialog. A failed or interrupted wait still goes on to the
         * dialog step.
         */
        public void run() {
            if (waiting) {
                int exitVal = 0;
                try {
                    exitVal = process.waitFor();
                    if (exitVal == 0) {
                        return;
                    }
                    // The short pause gives the error reader time to take the last output before
                    // capture is read. It does not wait for that reader to finish.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                waiting = false;
                SwingUtilities.invokeLater(this);
                return;
            }
            // An empty capture shows nothing, even when the exit value was non-zero.
            if (errorReader.capture.length() > 0) {
                Exception th = new Exception(errorReader.capture.toString());
                GwtDialog.exceptionDialog(provider, th);
            }
        }
    }

    /**
     * Open the given path, relative to the code base, in the default web browser.
     * Use reflection to load JWS classes in case this class is loaded
     * in a non-jnlp environment.
     *
     * @param url path appended to the code base
     */
    public void showDocument(String url) {
        try {
            Class serviceManagerClass = Class.forName("javax.jnlp.ServiceManager");
            Class[] parameterTypes = new Class[1];
            parameterTypes[0] = String.class;

            Method lookupMethod = serviceManagerClass.getMethod("lookup", parameterTypes);

            Object[] arguments = new Object[1];
            arguments[0] = "javax.jnlp.BasicService";
            Object basicService = lookupMethod.invoke(null, arguments);

            Method codeBaseMethod = basicService.getClass().getMethod("getCodeBase", (new Class[] { }));
            URL codeBase = (URL) codeBaseMethod.invoke(basicService, new Object[] { });
            String base = codeBase.toString();

            // Strip off application name from end
            int last = base.lastIndexOf('/');
            // Removes the text from the last '/' onward. A code base ending in '/' loses only that
            // slash, so url must start with '/'. For example, code base "<root>/app/" and url
            // "/help/x.html" give "<root>/app/help/x.html".
            if (last >= 0) {
                base = base.substring(0, last);
            }

            parameterTypes[0] = URL.class;

            Method showDocumentMethod = basicService.getClass().getMethod("showDocument", parameterTypes);

            arguments[0] = new URL(base + url);
            Boolean result = (Boolean) showDocumentMethod.invoke(basicService, arguments);
            // A false result means no browser could be started; it is reported through the same
            // error dialog.
            if (result.booleanValue() == false) {
                throw new Exception(I18N.JI18N(17231, "Unable to find default browser"));
            }
        } catch (Exception e) {
            GwtDialog.exceptionDialog(this, e);
        }
    }

    public void spawnHelpWindow() {
        String helpLocation = window.getHelpsetName();
        showDocument(helpLocation);
    }

    /**
     * Loads className and then builds an instance, invokes methodName, or both. A static method is
     * invoked without building an instance, and a given obj is used instead of constructing one.
     * Returns the method's result, or the instance when methodName is null. Any failure is only
     * logged and yields null.
     */
    public Object reflectionInvokeMethod(Object obj, String className, Object[] cArgs, Class[] cArgClasses, String methodName, Object[] mArgs, Class[] mArgClasses) {
        Object returnObject = null;
        Method methodObj = null;
        boolean staticMethod = false;
        try {
            Class classObj = Class.forName(className);

            if (methodName != null) {
                if (mArgs != null && mArgClasses == null) {
                    // Missing parameter classes are taken from the runtime classes of the
                    // arguments. The target must then declare exactly those classes, not
                    // supertypes, and every argument must be non-null.
                    mArgClasses = (Class[]) getClasses(mArgs);
                }
                methodObj = classObj.getMethod(methodName, mArgClasses);
                int modifiers = methodObj.getModifiers();
                staticMethod = Modifier.isStatic(modifiers);
            }

            if (!staticMethod && obj == null) {
                if (cArgs != null && cArgClasses == null) {
                    cArgClasses = (Class[]) getClasses(cArgs);
                }
                // With neither constructor arguments nor classes, the public no-argument
                // constructor is used.
                Constructor consructorObj = classObj.getConstructor(cArgClasses);
                obj = consructorObj.newInstance(cArgs);
            }

            if (methodName != null) {
                returnObject = methodObj.invoke(obj, mArgs);
            } else {
                returnObject = obj;
            }
        } catch (Exception e) {
            Debug.println(e);
        }

        return returnObject;
    }

    //
    // methods related to the connection with the gwt server
    //

    // send a GT message through the client connection.
    public void sendMessage(String messageType, GtObject object) throws Exception {
        clientConnection.sendMessage(messageType, object, null, null, null, this);
    }

    public GtObjectList sendMessage(String messageType, GtObject object, String objectType) throws Exception {
        return clientConnection.sendMessage(messageType, object, objectType, null, null, this);
    }

    public GtObjectList sendMessage(String messageType, GtObject object, Vector objectTypes) throws Exception {
        return clientConnection.sendMessage(messageType, object, null, objectTypes, null, this);
    }

    public void sendMessage(String messageType, GtObject object, String objectType, GtMessageCallback callback) throws Exception {
        clientConnection.sendMessage(messageType, object, objectType, null, callback, this);
    }

    public void sendMessage(String messageType, GtObject object, Vector objectTypes, GtMessageCallback callback) throws Exception {
        clientConnection.sendMessage(messageType, object, null, objectTypes, callback, this);
    }

    public int sendMessageAsync(String messageType, GtObject object, String objectType, GtMessageCallback callback) throws Exception {
        return clientConnection.sendMessageAsync(messageType, object, objectType, null, callback, this);
    }

    public int sendMessageAsync(String messageType, GtObject object, Vector objectTypes, GtMessageCallback callback) throws Exception {
        return clientConnection.sendMessageAsync(messageType, object, null, objectTypes, callback, this);
    }

    // perform the runnable from within a callback through the client connection.
    public void invokeFromWithinCallback(Runnable r) {
        clientConnection.invokeFromWithinCallback(r);
    }

    //
    // methods related to observer registration
    //

    public void notifyChanged(String key, String server, Object arg) {
        changeManager.notifyChanged(key, server, arg);
    }

    public void registerObserver(String key, String server, ChangeObserver observer) {
        changeManager.registerObserver(key, server, observer);
    }

    public void registerObserver(String key, String server, ChangeObserver observer, boolean notifyOnRequest) {
        changeManager.registerObserver(key, server, observer, notifyOnRequest);
    }

    public void notifyOnRequest(String key, String server, ChangeObserver observer) {
        changeManager.notifyOnRequest(key, server, observer);
    }

    public void registerSubject(String key, String server, ChangeSubject newSubject) {
        changeManager.registerSubject(key, server, newSubject);
    }

    public void unregisterObserver(String key, String server, ChangeObserver observer) {
        changeManager.unregisterObserver(key, server, observer);
    }

    public void unregisterAllObservers(String key, String server) {
        changeManager.unregisterAllObservers(key, server);
    }

    public void unregisterSubject(String key, String server) {
        changeManager.unregisterSubject(key, server);
    }
    //
    // User Preference Methods
    //

    public GtValueList getUserPref(int preferenceType, String key) {
        GtValueList vl = null;
        // Keys are stored in English form, built by getFullKey, so a preference is found whatever
        // language its key was given in. Returns null when the preference is unset.
        GtAttr attr = getUserPrefAttr(convertKeyToEnglish(getFullKey(preferenceType, key)));
        if (attr != null && attr.getValueList() != null) {
            vl = (GtValueList) attr.getValueList().makeCopy(null);
        }
        return vl;
    }

    public GtAttr removeUserPref(int preferenceType, String key) {
        if (key == null)
            return null;
        String uKey = convertKeyToEnglish(getFullKey(preferenceType, key));
        return userPrefs.remove(uKey);
    }

    private GtAttr getUserPrefAttr(String key) {
        return userPrefs.get(convertKeyToEnglish(key));
    }

    public void setUserPref(int preferenceType, String key, GtValueList value) {
        key = convertKeyToEnglish(getFullKey(preferenceType, key));

        GtAttr attr = getUserPrefAttr(key);

        // A null or empty list deletes the preference.
        if (value == null || value.size() == 0) {
            if (attr != null) {
                userPrefs.remove(key);
            }
            return;
        }

        if (attr == null) {
            // The attribute takes the type of the first value.
            int type = 0;
            if (value.size() > 0) {
                type = value.valueAt(0).getType();
            }
            attr = new GtAttr(key, type);
        }

        // Now empty out any prior values
        if (attr.getValueList() != null) {
            // An existing attribute is reused with its old values cleared, so it keeps the type of
            // the first value it was created with.
            attr.getValueList().removeAllElements();
        }
        // Finally, add the preferences.
        attr.addValueList(value);
        userPrefs.put(key, attr);
    }

    private void setUserPref(String key, GtAttr attr) {
        userPrefs.put(convertKeyToEnglish(key), attr);
    }

   /*
    * This method converts an arbitrary key into English, and is used as the
    * first step in adding or removing user preferences. A key starting with
    * '/' is split into its path segments, and each segment is mapped
    * separately; other keys are mapped as a whole.
    */
    private String convertKeyToEnglish(String key) {
       if (!key.startsWith("/")) {
           return I18N.getEnByLocalizedStr(key);
       } else {
           // split the string into pieces and map each using I18N
           StringBuffer enBuf = new StringBuffer(key.length() + 32);
           int startIdx = 0, endIdx = 0;

           // Example: "/gwt/pref_font_size" becomes "/" + English("gwt") + "/" +
           // English("pref_font_size"). Each segment runs from just after one '/' to the next '/'
           // or the end.
           while (endIdx < key.length()) {

               if ((endIdx = key.indexOf("/", endIdx + 1)) == -1)
                   endIdx = key.length();

               String subKey = I18N.getEnByLocalizedStr(key.substring(startIdx+1, endIdx));

               startIdx = endIdx;
               enBuf.append("/");
               enBuf.append(subKey);
           }
           return enBuf.toString();
       }
    }

    public boolean userPrefExists(int preferenceType, String key) {
        return userPrefs.containsKey(convertKeyToEnglish(getFullKey(preferenceType, key)));
    }

    public Enumeration allUserPrefKeys() {
        return userPrefs.keys();
    }

    public void savePreferences() {
        GtAttr prefs = convertPreferences();
        GtObject obj = new GtObject();
        obj.addAttr(prefs);
        try {
            sendMessage("gwt/store_preferences", obj);
        } catch (Exception e) {
            Debug.println(e);
        }
    }

    /**
     * Packs every stored preference into one "preferences" attribute whose single value is an
     * attribute list, the form setupPreferences reads back.
     */
    private GtAttr convertPreferences() {

        GtAttr returnPreference = null;
        GtAttrList alPreferences = new GtAttrList();

        Enumeration e = allUserPrefKeys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            alPreferences.addAttr(getUserPrefAttr(key).makeCopy());
        }

        returnPreference = new GtAttr("preferences", new GtValue(alPreferences));
        return returnPreference;
    }

    /**
     * Example: type 1 and "pref_font_size" give "/gwt/pref_font_size". Type 0 needs a window with
     * a taskbar and uses the value of its name attribute. Any other type yields "" whatever the
     * key.
     */
    public String getFullKey(int preferenceType, String key) {
        StringBuffer buf = new StringBuffer(100);
        if (preferenceType == 0) {
            // For task preferences, use the product name of the window taskbar,
            // and the key sent in by the objpanel
            buf.append("/");
            buf.append(window.windowTaskBar.getAttrList().getSingleValueForAttr("name"));
            buf.append("/");
            buf.append(key);

        } else if (preferenceType == 1) {
            // For User preferences, use the product gwt (since its
            // a generic preference) and the key sent in by the objpanel
            buf.append("/");
            buf.append("gwt");
            buf.append("/");
            buf.append(key);
        }
        return buf.toString();
    }

    public String getHelpsetName() {
        if (window != null) {
            return window.getHelpsetName();
        } else {
            return null;
        }
    }
    public String getTaskHelpIDName() {
        if (window != null && window.currentPanel != null) {
            return window.currentPanel.getTaskHelpIDName();
        } else {
            return null;
        }
    }

    public void setIDMap(String[] idmap) {
        window.idmap = idmap;
    }

    public void showHelpID(String helpsetName, String topicID) {
        // Get the server name from the provider.
        String servername = getPrimaryWindow().getServiceProvider().getCurrentServer();

        // A name containing ':' is put in brackets, the form a URL needs for an IPv6 literal
        // before the port.
        if (servername.contains(":")) {
        	servername = "[" + servername + "]";
        }

        // Built the proper protocol for URL -> https vs http
    	String proto = "http://";
    	if (https) {
    	    proto = "https://";
    	}

    	// Build the full URL with help root directory.
        String url = proto+servername + ":" + getPrimaryWindow().getServiceProvider().getHTTPPortNumber() + "/help/" + topicID;

        // Launch RoboHelp
        RoboHelp_CSH.RH_ShowHelp(0, url, 15, 12);
    }

    //
    // Gwt server utility methods: SNMP queries issued through the gwt server.
    //
    public String snmpGet(String hostname, GtAttr communityString, String oid) throws Exception {
        GtObject query = new GtObject();
        Date today = new Date();
        query.addAttr(new GtAttr("hostname", new GtValue(hostname)));
        query.addAttr(communityString);
        query.addAttr(new GtAttr("oid_string", new GtValue(oid)));
        GtObjectList res = (GtObjectList) sendMessage("snmp/get", query, "snmp/get");
        if (res != null && res.size() > 0) {
            GtObject obj = (GtObject) res.objectAt(0);
            return obj.getAttrList().getSingleValueForAttr("result").getStringValue();
        }
        return null;
    }

    // Using SNMP method on the GWT interface to get a table of values
    public GtValueList snmpGetTable(String hostname, GtAttr communityString, String oid, String[] oids, String[] attrNames, int[] types) throws Exception {
        GtValueList values = new GtValueList();
        GtObject query = new GtObject();
        Date today = new Date();
        query.addAttr(new GtAttr("hostname", new GtValue(hostname)));
        query.addAttr(communityString);
        query.addAttr(new GtAttr("oid_string", new GtValue(oid)));
        GtObjectList res = (GtObjectList) sendMessage("snmp/get_table", query, "snmp/get_table");
        if (res != null) {
            for (int i = 0; i < res.size(); i++) {
                GtObject obj = (GtObject) res.objectAt(i);
                GtAttrList al = new GtAttrList();
                // oids, attrNames and types are parallel arrays. Each row gets one attribute per
                // oid, named from attrNames and converted by types: 1 parses an integer, 10 a
                // time, and anything else stays a string.
                for (int j = 0; j < oids.length; j++) {
                    GtValue val = null;
                    String str = obj.getAttrList().getSingleValueForAttr(oids[j]).getStringValue();
                    switch (types[j]) {
                        case 1 :
                            val = new GtValue(Integer.valueOf(str).intValue());
                            break;
                        case 10 :
                            {
                                // timeFormat carries no year, so the year is taken from today and
                                // moved back one when the parsed month lies after the current
                                // month. Example: in March, "Mon Dec 5 10:00" is read as the
                                // previous December. The stored time is in seconds.
                                Date date = timeFormat.parse(str);
                                int year = today.getYear();
                                if (today.getMonth() < date.getMonth()) {
                                    year--;
                                }
                                date.setYear(year);
                                val = GtValue.createGtValueTime(date.getTime() / 1000);
                            }
                            break;
                        default :
                            val = new GtValue(str);
                    }
                    al.addAttr(new GtAttr(attrNames[j], val));
                }
                values.addValue(new GtValue(al));
            }
        }
        return values;
    }

    // Reset all trees in all windows
    public void resetAllTreesInAllWindows() {
        Enumeration wins = productWindows.elements();
        while (wins.hasMoreElements()) {
            Object eobj = (Object) wins.nextElement();
            if (eobj instanceof LMainWindow) {
                resetAllTreesInCurrentWindow((LMainWindow) eobj);
            }
        }
    }

    // Resets all the trees in a given window, that are not visible
    public void resetAllTreesInCurrentWindow(LMainWindow window) {
        Enumeration allPanels = window.taskPanels.elements();
        while (allPanels.hasMoreElements()) {
            LTaskPanel ltp = (LTaskPanel) allPanels.nextElement();
            Enumeration allTrees = ltp.trees.elements();
            while (allTrees.hasMoreElements()) {
                LTree tree = (LTree) allTrees.nextElement();
                // Only the tree on screen in this provider's own window is reset now; all others
                // are marked for a later reset.
                if (window == this.window &&
                    window.currentPanel == ltp &&
                    window.currentPanel.currentTree == tree) {
                    window.currentPanel.resetTree();
                } else {
                    tree.setNeedsReset(true);
                }
            }
        }
    }

    /**
     * For every product window whose key starts with windowType, mark the
     * metadata of the navigation nodes in all trees for reset, and rebuild
     * the details pane of the nodes shown in their task panel.
     */
    public void resetPanelsForAllWindows(String windowType) {

        // Keys are copied first, so windows opened or closed during the loop do not disturb it.
        Object[] keys = productWindows.keySet().toArray();

        for (int i = 0; i < keys.length; i++) {
            String key = keys[i].toString();
            // Window names start with the product name, so a product prefix selects that product's
            // windows on every server. A product name that is a prefix of another selects both.
            if (key.startsWith(windowType)) {
                resetPanelsForWindow(key);
            }
        } // for
    }

    private void resetPanelsForWindow(String productWindowName) {

        Object object = productWindows.get(productWindowName);

        // only main windows have task panels to reset
        if (object instanceof LMainWindow) {
            LMainWindow lWindow = (LMainWindow) object;
            Enumeration allPanels = lWindow.taskPanels.elements();
            while (allPanels.hasMoreElements()) {
                LTaskPanel ltp = (LTaskPanel) allPanels.nextElement();
                Enumeration allTrees = ltp.trees.elements();
                while (allTrees.hasMoreElements()) {
                    LTree tree = (LTree) allTrees.nextElement();
                    // iterate over nodes and make sure properties will refresh
                    DefaultMutableTreeNode rootObject = (DefaultMutableTreeNode) tree.getModel().getRoot();
                    resetMeta(rootObject, ltp);
                }
            }
        }
    }

    private void resetMeta(DefaultMutableTreeNode node, LTaskPanel panel) {
        // Nodes whose panel is the one shown in the task panel get their details pane rebuilt at
        // once; other nodes with a panel are only marked. Nodes without a panel, or that ignore
        // diagnostic mode, are left alone, but their children are still visited.
        if (node.getUserObject() instanceof NavigationNode) {
            NavigationNode navigationNode = (NavigationNode) (NavigationNode) node.getUserObject();
            if (navigationNode.getPanel() != null &&
                !navigationNode.ignoreDiagnosticMode()) {
                if (navigationNode.getPanel() == panel.objPanel) {
                    try {
                        navigationNode.setMetaNeedsReset(true);
                        panel.newDetailsPane(navigationNode, true);
                    } catch (Exception err) {
                        // Not a lot we can do here anyways!
                        navigationNode.setMetaNeedsReset(true);
                    }
                } else {
                    navigationNode.setMetaNeedsReset(true);
                }
            }
        }
        Enumeration childEnum = node.children();
        while (childEnum.hasMoreElements()) {
            resetMeta((DefaultMutableTreeNode) childEnum.nextElement(), panel);
        }
    }

    // returns the layered pane of the window associated with the top frame.
    // the layered pane is the outermost content pane that allows for more than two overlapping
    // objects.
    public GLayeredPane getLayeredPane() {
        // getParentWindow may return an active dialog, so the layered pane can belong to that
        // dialog. The window must be a RootPaneContainer whose layered pane is a GLayeredPane.
        RootPaneContainer container = (RootPaneContainer) getParentWindow();
        return (GLayeredPane) container.getRootPane().getLayeredPane();
    }
    public static void dumpMemory() {
        System.gc();
        // Byte counts are divided by 100000 to get tenths of a megabyte, then split into whole and
        // tenth digits. Example: 123456789 bytes gives 1234, printed as "123.4 MB". Used is
        // computed from the truncated values.
        long total = ((long) Runtime.getRuntime().totalMemory()) / 100000L;
        long t1 = total / 10L;
        long t2 = total - (t1 * 10);
        long free = ((long) Runtime.getRuntime().freeMemory()) / 100000L;
        long f1 = free / 10L;
        long f2 = free - (f1 * 10);
        long used = total - free;
        long u1 = used / 10L;
        long u2 = used - (u1 * 10);

        Debug.println(0, "MEMORY DUMP: USED " + u1 + "." + u2 + " MB" + " TOTAL " + t1 + "." + t2 + " MB" + " FREE " + f1 + "." + f2 + " MB");
    }

    public static String[] parsePath(String path) {
        String[] treePath = null;

        // Empty segments are dropped: "a//b/" gives ["a", "b"], and "" gives an empty array.
        StringTokenizer stp = new StringTokenizer(path, "/", false);
        Vector tp = new Vector();
        while (stp.hasMoreTokens()) {
             tp.addElement(stp.nextToken());
        }
        treePath = new String[tp.size()];
        tp.copyInto(treePath);

        return treePath;
    }

    // methods for adding/removing GwtDialogs from windows
    public void dialogAddRemove(GwtDialog dialog, boolean add) {
        if (window != null) {
            window.dialogAddRemove(dialog, add);
        }
    }

    // return the vector containing a list of active dialogs for the window associated with
    // dialog, including dialog.
    public Vector<GwtDialog> getChildDialogs(GwtDialog dialog) {
        if (window != null) {
            return window.getChildDialogs(dialog);
        }
        return null;
    }

    // return the most deeply nested window currently in focus e.g., if the window is
    // a parent of a GwtDialog which is displaying, this window will be returned.
    // Otherwise, the window is returned.
    public Window getParentWindow() {
        Window parentWindow = null;

        // default parent window is most immediate active dialog of this panel
        if (window != null) {
            parentWindow = window.getActiveDialog();
        }
        // Use window if there are no active dialogs to make parent
        if (parentWindow == null) {
            parentWindow = frame;
        }
        return parentWindow;
    }

    // lock or unlock all product windows and their glass panes.
    public void lockAllWindows(boolean lock) {

        JFrame frame = null;
        LMainWindow window = null;
        Enumeration keys = productWindows.keys();

        while (keys.hasMoreElements()) {
            // get the associated key
            String key = (String) keys.nextElement();

            // get the window for that key
            Object obj = productWindows.get(key);
            // Every entry in productWindows must be an LMainWindow or a JFrame whose glass pane is
            // a GwtDialog.GlassPane, or the cast fails.
            if (obj instanceof LMainWindow) {
                window = (LMainWindow) obj;
                window.lockWindow(lock);
                frame = window.frame;
            } else {
                frame = (JFrame) obj;
            }
            GwtDialog.GlassPane glasspane = (GwtDialog.GlassPane) frame.getRootPane().getGlassPane();
            glasspane.lockGlassPane(lock);
        }
    }

    // lock or unlock the glass pane of this window and the main window
    public void lockWindow(boolean lock) {
        if (frame != null) {
            GwtDialog.GlassPane glasspane = (GwtDialog.GlassPane) frame.getRootPane().getGlassPane();
            glasspane.lockGlassPane(lock);
        }
        if (window != null) {
            window.lockWindow(lock);
        }
    }


    // Set the cursor for all product windows to
    // the busy cursor if busy is true, and otherwise set it to
    // the default cursor.
    public void setBusyCursor(boolean busy) {
        Cursor cursor = (busy) ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor();

        JFrame frame = null;
        LMainWindow window = null;
        Enumeration keys = productWindows.keys();

        while (keys.hasMoreElements()) {
            // get the associated key
            String key = (String) keys.nextElement();

            Object obj = productWindows.get(key);
            if (obj instanceof LMainWindow) {
                window = (LMainWindow) obj;
                window.setBusyCursor(cursor);
                frame = window.frame;
            } else {
                frame = (JFrame) obj;
            }

            // set the window cursor
            frame.setCursor(cursor);

            // Set the glass pane to be busy even if generally hidden.
            GwtDialog.GlassPane glasspane = (GwtDialog.GlassPane) frame.getRootPane().getGlassPane();
            glasspane.setCursor(cursor);
        }
    }

    ///////////////////////////////////////////////
    //
    // WindowListener implementation for the frame of this provider.
    //
    //////////////////////////////////////////////////

    public void windowActivated(WindowEvent e) {
        LTree ltree = null;

        // Completes a deferred reset: a current tree marked for reset is rebuilt when its window
        // is activated.
        if (window != null && window.currentPanel != null &&
            (ltree = window.currentPanel.currentTree) != null && ltree.needsReset()) {
            window.currentPanel.resetTree();
            ltree.setNeedsReset(false);
        }
    }

    public void windowDeactivated(WindowEvent e) {
    }

    // handle the closing of the frame associated with this provider.
    public void windowClosing(WindowEvent e) {

        // to close the main window, we have to close all of the trailing windows.
        if (isPrimaryWindow() && window != null) {

            // close all the other application windows and this one
            closeAllApplicationWindows(e);

        } else { // this is a subwindow; just dispose of it
            frame.setVisible(false);

            // dispose of the windows of this main window
            if (window != null) {
                window.disposeAllWindows(e);
            }
        }
    }

    // any cleanup unique to the frame disposal goes here
    public void windowClosed(WindowEvent e) {
        if (window != null) {
            window.cleanupWindow();
            window = null;
        }
        frame = null;
        // Removing the key lets a later spawn for the same url or product open a new window.
        productWindows.remove(windowKey);

        if (isPrimaryWindow()) {
            // Preferences are saved before the table is cleared and before disconnecting, since
            // saving sends them over the connection. Closing the primary window ends the JVM.
            savePreferences();
            userPrefs.clear();

            disconnect();
            Debug.println(0, "CONNECTION CLOSED");
            Debug.println(0, "SYSTEM EXITED");
            System.out.flush();
            System.exit(0);
        }
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) { }

    public void windowOpened(WindowEvent e) {
    }

    public static LMainWindow getPrimaryWindow() {
        // The primary window is the one registered under GCONSOLE; null when none is registered.
        return (LMainWindow)productWindows.get(GCONSOLE);
    }
}
