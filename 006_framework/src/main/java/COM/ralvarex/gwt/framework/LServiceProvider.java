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
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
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
 * Provides implementations for all of the ServiceProvider services.
 * The use of package level access is intentional.
 *
 */
public class LServiceProvider implements ServiceProvider,GwtClientDef,GwtDialog.ModalDialogHack, WindowListener {    
    protected static SimpleDateFormat timeFormat = new SimpleDateFormat("EEE MMM d HH:mm",Locale.ENGLISH);
    protected static final String GCONSOLE = "gconsole";
    protected static final String CLASS_PROTOCOL = "class:///";
    protected static final String HELP_PRESENTATION = "javax.help.SecondaryWindow";
    private static String gstserver;
    private static GwtClientConnection clientConnection;
    private static GtObjectList allTaskBars;
    private static URL nmcHelpUrl;
    private static String nmcHelpSet;
    private static boolean https = false;
    private static int httpport = 9000;
    private static int dbPortNumber = 5432;  // 5432 is the default postgreSQL port number
    private static LChangeManager changeManager = new LChangeManager();
    /**
     * These preferences are static and shared by every provider and window. They are cleared only
     * when the primary or CLP window closes.
     */
    private static Map<String,GtAttr> userPrefs = new HashMap<String,GtAttr>();
    /**
     * This maps a window key to either an LMainWindow or a JFrame. The primary window sits under
     * GCONSOLE.
     */
    static Map<String,Container> productWindows = new HashMap<String,Container>();
    private Map<String,NavigationNode> nodes = new HashMap<String,NavigationNode>(); 
    public JFrame frame;
    private boolean primaryWindow;
    private LMainWindow window;
    private String windowKey;
    private boolean reserved;
    private Map<String,Object> properties;
    private SingleInstanceService siService;
    private SingleInstanceListener siListener;
    private boolean forceChangePswd; 
    private static boolean clp = false;

    /**
     * Constructor. LServiceProviders are created when needed and
     * provide Window level services and context level services
     * 
     */
    public LServiceProvider(String currentServer, boolean primaryWindow) {
        // A null server falls back to the connection's server, so setClientConnection must have
        // been called first.
        if (currentServer == null) {
            currentServer = getGstServer();
        }
        properties = new HashMap<String,Object>();
        properties.put("server name",currentServer);
        this.primaryWindow = primaryWindow;
    }

    /** Passes GwtClientConnection which initially opened
     */
    public static void setClientConnection(GwtClientConnection connection) {
        clientConnection = connection;
    }

    /**
     * Passes the Application Configuration Server http port number to be used. Default is
     * set to 9000.
     * @param portnum - port number of the http server to be used.
     */
    public static void setHTTPPortNumber(int portnum) {
        httpport = portnum;
    }

    /**
     * Passes the database port number to be used. Default is
     * set to 5432.
     * @param dbportnum - port number of the database to be used.
     */
    public static void setDBPortNumber(int dbportnum) {
        dbPortNumber = dbportnum; 
    }

    /**
     * The developer can choose to force a user to change the password
     * programmatically.
     * @param force - true or false
     */
    public void setForceChangePswd(boolean force) {
        this.forceChangePswd = force;
    }
    
    /**
     * Returns whether the user is forced to change the password.
     * @return boolean - true or false
     */
    public boolean isForceChangePswd() {
        return forceChangePswd;
    }

    /**
     * Returns whether the product runs in CLP mode
     */
    public static boolean isClp() {
        return clp;
    }

    /**
     * Sets the product to run in CLP mode
     * @param isClp
     */
    public static void setClp(boolean isClp) {
        clp = isClp;
    }

    /**
     * Sets your own application specific Look And Feel
     * @param fontFamily - the font family name
     * @param fontSize   - the font size
     * @param fontBold   - the bold style of the font
     * @return void
     */
    public static void setLookAndFeel(GtValue fontFamily, GtValue fontSize, GtValue fontBold){
        try {
            LJGoodiesCustomLookAndFeel laf = new LJGoodiesCustomLookAndFeel(fontFamily, fontSize, fontBold);
            laf.setLookAndFeel();
        } catch (UnsupportedLookAndFeelException e) {
            Debug.println(0,"Attempted to load unsupported Look-and-Feel");
            Debug.println(e);
        } catch (Exception e) {
            Debug.println(0,"Failed to load Look-and-Feel" + e);
            Debug.println(e);
        }        
    }

    /**
     * Obtains the initial server preferences.
     * Look for global and task preferences and convert them to
     * user prefs.
     * Convert keys from native lang back to english so that user prefs
     * can be saved back to the server as english.
     */
    static void setupPreferences(LServiceProvider provider) {
        /* get the preferences */
        GtObjectList res = null;
        GtAttr pref = null;
        GtAttrList prefsList = null;
        try {
            res = provider.sendMessage("gwt/query_preferences", new GtObject(), "user");
        } catch (Exception e) {
            Debug.println(e);
        }
        if ((res == null) || (res.size() == 0)) {
            return;
        }
        pref = res.objectAt(0).getAttrList().findAttr("preferences");

        // A first value of type 0 is treated the same as having no stored preferences.
        if ((pref != null) &&
                (pref.getValueList() != null) &&
                (pref.getValueList().size() != 0) &&
                (pref.getValueList().getFirstValue().getType() != 0)) {
            /* found an existing pref, just convert it */
            prefsList = pref.getValueList().getFirstValue().getAttrListValue();
            for (int i = 0; i < prefsList.size(); i++) {
                GtAttr attr = (GtAttr)prefsList.elementAt(i);
                String key = attr.getName();

                /* Keys of the form /product/legato/<product>/<segment>/<rest>
                 * are rewritten to /<product>/<rest>.
                 */
                if (key.startsWith("/product/legato")) {
                    // The loop walks the first four '/' after the start, and the segment ending at
                    // the third is the product. For example "/product/legato/nmc/x/a/b" gives
                    // "/nmc/a/b". The key needs at least five '/' for this to work.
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

                provider.setUserPref(key,attr);
            }
        }
        else {
            /* no preferences found on the server; iterate through all the
             * taskbars (available to us) and use the preference definitions
             * within to build up our starting preferences. those preferences
             * will get written back to the box the next time we do a "pref save".
             */
            for (int i = 0; i < allTaskBars.size(); i++) {
                // This branch reads allTaskBars, so loadTaskBars() must have run before
                // setupPreferences. Each definition becomes the key "/<taskbar name>/<attr name>",
                // with its first value mapped back to English. The "type" attribute is not a
                // preference and is skipped.
                GtObject tb = allTaskBars.objectAt(i);
                String name = tb.getAttrList().getSingleValueForAttr("name").getStringValue();
                GtValueList vl = tb.getAttrList().getValueListForAttr("preference_definition");
                if (vl == null) {
                    continue;
                }
                for (int j = 0; j < vl.size(); j++) {
                    GtAttrList al = vl.valueAt(j).getAttrListValue();
                    for (int k = 0; k < al.size(); k++) {
                        GtAttr attr = (GtAttr)al.elementAt(k);
                        if (attr.getName().equals("type")) {
                            continue;
                        }
                        GtValue enVal = new GtValue(I18N.getEnByLocalizedStr(attr.getValueList().getFirstValue().getStringValue()));
                        GtAttr enAttr = new GtAttr(attr.getName(),enVal);
                        provider.setUserPref("/" + name + "/" + attr.getName(),enAttr);
                    }
                }
            }
        }
        
        /* default font preferences (global) */
        if (!(provider.userPrefExists(1, "pref_font_family"))) {
            // The three font preferences are written together, but only when the family is
            // missing. A stored size or bold value is then replaced as well.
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

    /**
     * (API Documentation)
     * @see com.legato.gwt.api.ServiceProvider#getCurrentFont()
     */
    @Override
    public Font getCurrentFont(){
        int fontStyle;
        String fontFamily = "Dialog";
        int fontSize = LPlatformFontSupport.DEFAULT_FONT_SIZE;
        boolean isBold = false;
        fontStyle = Font.PLAIN;
        GtValueList fontNameVl = getUserPref(1, "pref_font_family");
        GtValueList fontSizeVl = getUserPref(1, "pref_font_size");
        GtValueList fontBoldVl = getUserPref(1, "pref_font_bold");
        // Each preference that is missing falls back to its default on its own. Bold true gives
        // BOLD, otherwise PLAIN.
        if (fontNameVl != null){
            fontFamily = fontNameVl.getFirstValue().getStringValue();
        }
        if (fontSizeVl != null){
            fontSize = fontSizeVl.getFirstValue().getIntValue();
        }
        if (fontBoldVl != null){
            isBold = fontBoldVl.getFirstValue().getBooleanValue();
        }                
        if (isBold){
            fontStyle = Font.BOLD;
        }
        return new Font(fontFamily, fontStyle, fontSize);
    }

    /**
     * Filter out the time zones.
     * @param tz 
     * @return boolean - true if it is not expected. 
     */
    static boolean filterTimezone(TimeZone tz) {
        // A true result removes the zone from the candidates in setupTimezone. IDs are compared
        // without regard to case.
        if (tz.getID().equalsIgnoreCase("AET") ||
                tz.getID().equalsIgnoreCase("AGT") ||
                tz.getID().equalsIgnoreCase("AST") ||
                tz.getID().equalsIgnoreCase("Asia/Chita") ||
                tz.getID().equalsIgnoreCase("Antarctica/Troll") ||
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
    
    /**
     * Sets up the timezone for this client to reflect that of the server
     */
    static void setupTimezone(ServiceProvider provider) {
        try {
            GtObjectList res = provider.sendMessage("generic/get_timezone_info", new GtObject(), "timezone_info");

            if ((res == null) || (res.size() <= 0)) {
                return;
            }
            GtAttrList tzal = res.objectAt(0).getAttrList();
            long dst_offset = 0;
            long current = tzal.getSingleValueForAttr("current_time").getTimeValue();
            // The server sends seconds. getAvailableIDs takes the raw offset in milliseconds, so
            // for example -18000 becomes -18000000. current is converted to milliseconds for the
            // Date below in the same way.
            long offset = tzal.getSingleValueForAttr("timezone_offset").getTimeValue() * 1000;
            boolean dst = tzal.getSingleValueForAttr("is_dst").getBooleanValue();
            if (tzal.getSingleValueForAttr("dst_offset") != null) {
                dst_offset = tzal.getSingleValueForAttr("dst_offset").getTimeValue() * 1000;
            }
            boolean observes_dst = false;
            if (tzal.getSingleValueForAttr("DST_observed") != null) {
                observes_dst = tzal.getSingleValueForAttr("DST_observed").getBooleanValue();
            }
            String[] tzs = TimeZone.getAvailableIDs((int)offset);
            if (tzs.length == 0) { // No timezone!!!
                return;
            }
            
            TimeZone found = null;
            for (int i = 0; i < tzs.length; i++) {
                // A candidate must match the server's current DST state and pass filterTimezone.
                // After that the first zone is taken that uses DST when the server observes DST
                // outside of it, or whose savings equal dst_offset while DST is on, or else simply
                // the first one.
                TimeZone tz = TimeZone.getTimeZone(tzs[i]);
                /* check if daylight savings time is currently on */
                if (tz.inDaylightTime(new Date(current * 1000)) != dst) {
                    continue;
                }
                
                if (filterTimezone(tz)) {
                    continue;
                }
                
                /* If we're currently NOT in DST, but we DO observe DST, then
                 * we want a TZ with non-zero savings.  Otherwise, we just take
                 * the first item provided we're in the same dst state as the server.
                 */
                if (!dst && observes_dst) {
                    if (tz.useDaylightTime()) {
                        found = tz;
                        break;
                    }
                }  else if (dst && (dst_offset > 0)) {
                    
                    if (tz.getDSTSavings() == dst_offset) {
                        found = tz;
                        break;
                    }
                } else {
                    found = tz;
                    break;
                }
            }

            // When no candidate qualifies, the first zone with the same raw offset is used, even
            // if filterTimezone would reject it.
            if (found == null) { // just take first one
                found = TimeZone.getTimeZone(tzs[0]);
            }
            Debug.println(3,"Server Timezone is " + found);
            // This changes the default zone of the whole JVM, so all later date handling in the
            // client uses the server's zone. Any failure leaves the default unchanged.
            TimeZone.setDefault(found);
        } catch (Exception e) {
            Debug.println(e);
        }
    }

    /**
     * Returns the JarFile object from the specified name. Names starting
     * with 'jar:http:' or 'jar:https:' are opened through a
     * JarURLConnection, all others as local files.
     * @param jarFileName - to load from
     * @return JarFile - opened jar file object, or null on failure
     */
    private static JarFile getJarFile(String jarFileName) {
        // On any failure the result is null, and callers skip that jar.
        JarFile jf = null;
        try {
            if (jarFileName.startsWith("jar:http:") || jarFileName.startsWith("jar:https:")) {
                URL jarURL = new URL(jarFileName);
                JarURLConnection jarConn = (JarURLConnection)jarURL.openConnection();
                jf = jarConn.getJarFile();
            } else {
                jf = new JarFile(jarFileName);
            }
        } catch (FileNotFoundException fnfe) {
            Debug.println(6,"File Not Found: " + jarFileName);
        } catch (Exception e) {
            Debug.println(e);
        }
        return jf;
    }
    
    /**
     * Loads all the resource bundles
     * @param jarFileNames
     * @throws IOException
     */
    public static void loadPropertiesFiles(List<String> jarFileNames) throws IOException {
        // A null list is a no-op. Jars that cannot be opened are skipped.
        if (jarFileNames == null) return;
        for (int i = 0; i < jarFileNames.size(); i++) {
            JarFile jf = getJarFile(jarFileNames.get(i));
            if (jf != null) {
                Enumeration e = jf.entries();
                while(e.hasMoreElements()) {
                    ZipEntry ze = (ZipEntry)e.nextElement();
                    String fileName = ze.getName();
                    if (!fileName.startsWith("res")) continue;
                    // An entry such as "res/foo_rb_en.properties" splits into "res", "foo_rb_en"
                    // and "properties". Its name is cut after "_rb", and "foo_rb" is registered.
                    // Names without "_rb", or with another extension, are ignored.
                    StringTokenizer st  = new StringTokenizer(fileName,"/.",false);
                    st.nextToken(); //dir id
                    String product = st.nextToken();
                    String fileExt = st.nextToken();
                    if (fileExt.equals("properties")) {
                        if (product.indexOf("_rb") != -1){
                            product = product.substring(0, product.indexOf("_rb") + 3);
                            I18N.registerBundle(product);
                        }
                    }
                }
                jf.close();
            }
        }
    }
    
    /**
     * Loads all the Task Bars
     */
    static void loadTaskBars() {
        Map products = new HashMap();
        List resJarFiles = Util.getJarNamesInClassLoader("_res");
        try {
            loadPropertiesFiles(resJarFiles);
            boolean testedForHttps = false;
            // Each entry under "oily/<product>/<dir>/..." is parsed into one object and tagged
            // with its product as parent. Entries under a "meta" directory are skipped.
            for (int i = 0; i < resJarFiles.size(); i++) {
                JarFile jf = getJarFile((String)resJarFiles.get(i));
                if (jf != null) {
                    // Only the first jar that opens decides whether help URLs use https.
                    if (testedForHttps == false) {
                        testedForHttps = true;
                        if (((String)resJarFiles.get(i)).startsWith("jar:https:")) {
                            https = true;
                        }
                    }
                    Enumeration e = jf.entries();
                    while (e.hasMoreElements()) {
                        ZipEntry ze = (ZipEntry)e.nextElement();
                        String fileName = ze.getName();
                        if (!fileName.startsWith("oily")) continue;
                        StringTokenizer st = new StringTokenizer(fileName,"/",false);
                        st.nextToken(); //dir id
                        String product = st.nextToken();
                        String typeDir = st.nextToken();
                        if (typeDir.equals("meta")) continue;
                        GtObject obj = getResourceMetaObject("/"+fileName);
                        obj.addMetaAttr(new GtAttr("parent",new GtValue(product)));
                        List v = (List)products.get(product);
                        if (v == null) {
                            v = new ArrayList();
                            products.put(product,v);
                        }
                        v.add(obj);
                    }
                    jf.close();
                }
            }
        } catch (Exception e) {
            Debug.println(e);
        }
        // There is one task bar per product. The order follows HashMap iteration and is not
        // defined, so nothing may depend on the position of a task bar in allTaskBars.
        allTaskBars = new GtObjectList();
        Iterator keys = products.entrySet().iterator();
        while(keys.hasNext()) {
            Map.Entry entry = (Map.Entry)keys.next();
            String product = (String)entry.getKey();
            List v = (List)entry.getValue();
            buildTaskbar(allTaskBars,product,v);
        } 
    }

    /**
     * Build the task bars
     * @param results
     * @param product
     * @param foundObjects
     */
    private static void buildTaskbar(GtObjectList results, String product, List<GtObject> foundObjects) {
        List<GtObject> nonTaskbar = new ArrayList<GtObject>(); 
        List<GtObject> tasks = new ArrayList<GtObject>();
        List<GtObject> subtasks = new ArrayList<GtObject>();
        List<GtObject> rootnodes = new ArrayList<GtObject>();
        List<GtObject> products = new ArrayList<GtObject>();
        List<GtObject> subproducts = new ArrayList<GtObject>();
        for(GtObject fObj : foundObjects) {
            String type = fObj.getAttrList().getSingleValueForAttr("type").getStringValue();
            if (type.equals("task_definition")) {
                tasks.add(fObj);
            } else if (type.equals("subtask_definition")) {
                subtasks.add(fObj);
            } else if (type.equals("root_node_definition")) {
                rootnodes.add(fObj); 
            } else if (type.equals("product_context_definition")) {
                products.add(fObj);
            } else if (type.equals("subproduct_context_definition")) {
                subproducts.add(fObj);
            } else {
                nonTaskbar.add(fObj);
            }
        }
        
        // Sort the values based on weight
        Sort.Comparator comp = new Sort.Comparator() {
            public int compare(Object obj1, Object obj2) {
                // The order is ascending by weight. Equal weights compare as equal. Every object
                // must have a "weight" attribute.
                int weight1 = ((GtObject)obj1).getAttrList().getSingleValueForAttr("weight").getIntValue();
                int weight2 = ((GtObject)obj2).getAttrList().getSingleValueForAttr("weight").getIntValue();
                if (weight1 < weight2) {
                    return -1;
                } else if (weight1 > weight2) {
                    return 1;
                }
                return 0;
            }
            public int compare(int index1, int index2) { return 0; }
        };
        
        // Sort Tasks
        GtObject[] tasksArray = tasks.toArray(new GtObject[tasks.size()]);
        Sort.sort(tasksArray,1,comp);
        
        // Sort SubTasks
        GtObject[] subtasksArray = subtasks.toArray(new GtObject[subtasks.size()]);
        Sort.sort(subtasksArray,1,comp);
        
        // Sort Root Nodes
        GtObject[] rootnodesArray = rootnodes.toArray(new GtObject[rootnodes.size()]);
        Sort.sort(rootnodesArray,1,comp);

        // Products
        GtObject[] productsArray = products.toArray(new GtObject[products.size()]);
        
        // Subproducts
        GtObject[] subproductsArray = subproducts.toArray(new GtObject[subproducts.size()]);
        
        // Build task bar hierarchy
        addToParents(subtasksArray,rootnodesArray);
        // Subtasks were attached to their root nodes just above, so each level is complete before
        // it is attached to the next one up. Product contexts get their subproducts the same way.
        // Products and subproducts are not sorted.
        addToParents(tasksArray,subtasksArray);
        addToParents(productsArray,subproductsArray);
        
        
        // Create one GtObject of all the tasks
        GtAttr attr = new GtAttr("task_definition",9);
        for(GtObject obj : tasksArray) {
            attr.addValue(new GtValue(obj.getAttrList()));
        }
        
        GtObject productObj = new GtObject();
        productObj.addAttr(new GtAttr("name",new GtValue(product)));
        productObj.addAttr(attr);
        
        // Create one GtObject of all the products
        attr = new GtAttr("product_context_definition",9);
        for(GtObject obj : productsArray) {
            attr.addValue(new GtValue(obj.getAttrList()));
        }
        productObj.addAttr(attr);
        
        // Definitions of any other type are grouped under one attribute per type on the product
        // object, created the first time that type is seen.
        for(GtObject obj : nonTaskbar) {
            String type = obj.getAttrList().getSingleValueForAttr("type").getStringValue();
            attr = productObj.getAttrList().getAttr(type);
            if (attr == null) {
                attr = new GtAttr(type,9);
                productObj.addAttr(attr);
            }
            attr.addValue(new GtValue(obj.getAttrList()));
        }
        results.addObject(productObj);    
    }
    
    private static void addToParents(GtObject[] parents, GtObject[] children) {
        // A child goes only to the first parent whose name equals its "parent" value, under an
        // attribute named after the child's type. A child with no matching parent is dropped.
        for(int i=0;i<children.length;i++) {
            GtObject childObj = children[i];
            String parent = childObj.getAttrList().getSingleValueForAttr("parent").getStringValue();
            for(int j=0;j<parents.length;j++) {
                GtObject parentObj = parents[j];
                String name = parentObj.getAttrList().getSingleValueForAttr("name").getStringValue();
                if (parent.equals(name)) {
                    String type = childObj.getAttrList().getSingleValueForAttr("type").getStringValue();
                    GtAttr attr = parentObj.getAttrList().getAttr(type);
                    if (attr == null) {
                        attr = new GtAttr(type,9);
                        parentObj.addAttr(attr);
                    }
                    attr.addValue(new GtValue(childObj.getAttrList()));
                    break;
                }
            }
        }
    }

    /**
     * Loads a meta gt resource object
     * @param resourceName
     * @return GtObject
     */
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
    
    /**
     * Applies the given font to the look and feel and refreshes all main windows
     * @param fontFamily
     * @param fontSize
     * @param fontBold
     */
    public static void updateFontFamily(GtValue fontFamily, GtValue fontSize, GtValue fontBold){
        setLookAndFeel(fontFamily, fontSize, fontBold);
        // After the look and feel changes, each main window's component tree and every task
        // panel's nodes are refreshed. Plain JFrame windows are not refreshed.
        Iterator keys = productWindows.entrySet().iterator();
        while (keys.hasNext()) {
            Map.Entry entry = (Map.Entry)keys.next();
            Object obj = entry.getValue();
            if (!(obj instanceof LMainWindow)) {
                continue;
            }
            LMainWindow window = (LMainWindow)obj;
            SwingUtilities.updateComponentTreeUI(window.frame);
            Iterator tpKeys = window.taskPanels.entrySet().iterator();
            while (tpKeys.hasNext()) {
                LTaskPanel tp = (LTaskPanel)((Map.Entry)tpKeys.next()).getValue();
                tp.updateComponentsHierarchyForAllNodesInPanel();
            }      
        }
    }

    /**
     * Returns whether the client connection is connected.
     */
    boolean connected() {
        return clientConnection.connected();
    }

    /**
     * Disconnects the from the gst server. 
     * @return void
     */
    void disconnect() {
        clientConnection.disconnect();
        if (siService != null) {
            siService.removeSingleInstanceListener(siListener);
        }
    }

    /**
     * Returns the name of the gst server of the client connection.
     */
    public static String getGstServer(){
        return clientConnection.getServerName();
    }

    /**
     * Get the server version.
     * @return String version 
     */
    public String getGstServerVersion() {        
        try {
            GtObjectList res = sendMessage("generic/get_product_info", new GtObject(), "product_info");
            for (int i = 0; i < res.size(); i++) {
                GtAttrList attributes = res.objectAt(i).getAttrList();
                String productVersion = attributes.getSingleValueForAttr("version").getStringValue();
                if (productVersion != null) {
                    // Example: "version 9.1.0.Build.123" becomes "V9.1.0". The first product with
                    // a version decides. Having none, or a failure, gives "".
                    if (productVersion.startsWith("version ")) {
                        productVersion = productVersion.substring("version ".length());
                    }

                    /* Remove .Build<...> from version */
                    int index = productVersion.indexOf(".Build");
                    if (index != -1) {
                        productVersion = productVersion.substring(0, index);
                    }
                    productVersion = "V" + productVersion;
                    return productVersion;
                }
            }
            return "";
        } catch (Exception e) {
            Debug.println(e);
            return "";
        }        
    }

    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#getCurrentUser()
     */   
    @Override
    public String getCurrentUser() {
        String currentUser = null;
        // In CLP mode the user comes from the server, and having none is an error rather than a
        // null result. Otherwise it comes from the connection.
        if (isClp()) {
            try {
                GtObject query = new GtObject();
                GtObjectList objs = null;
                objs = sendMessage("acm/getuser", query, "user");
                if (objs != null && objs.size() > 0 && ((GtObject)objs.firstElement()).getAttrList() != null) {
                    GtValue user = ((GtObject)objs.firstElement()).getAttrList().findSingleValueForAttr("name");
                    if (user != null && user.getStringValue() != null) {
                        currentUser = user.getStringValue();
                    }
                }

            } catch (Exception e) {
                Debug.println(0, e);
            }
            if (currentUser == null) {
                Debug.print(0,I18N.JI18N(171612, "Unable to get user information."));
                throw new RuntimeException(I18N.JI18N(171612, "Unable to get user information."));
            }
        } else {
            currentUser = clientConnection.getUserName();
        }
        return currentUser;
    }

    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#getPassword()
     */     
    @Override
    public String getPassword() {
        return clientConnection.getPassword();
    }
    
    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#isAppAdmin()
     */     
    @Override
    public boolean isAppAdmin() {
        return clientConnection.isAppAdmin();
    }
    
    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#isSecAdmin()
     */     
    @Override
    public boolean isSecAdmin() {
        return clientConnection.isSecAdmin();
    }
    
    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#externalAuthentication()
     */     
    @Override
    public boolean externalAuthentication() {
        return clientConnection.externalAuthentication();
    }

    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#getHTTPPortNumber()
     */     
    @Override
    public int getHTTPPortNumber() {
        return (httpport);
    }
    
    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#getDBPortNumber()
     */     
    @Override
    public int getDBPortNumber() {
        return (dbPortNumber);
    }

    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#getApplicationArgument(java.lang.String)
     */
    @Override
    public String getApplicationArgument(String argName) {
        String argValue = null;
        String actualArgument = "-" + argName; 
        for (int i=0; i < LMainWindow.appArguments.length; i++) {
            // Arguments come as "-name value" pairs. For example {"-server","h1"} gives "h1" for
            // "server". A name given as the last argument, with no value after it, yields null.
            if (LMainWindow.appArguments[i].equals(actualArgument) && i < LMainWindow.appArguments.length - 1) {
                argValue = LMainWindow.appArguments[++i];
                break;
            }
        }
        return argValue;
    }
    
    /**
     * Returns an GtObjectList of all task bars.
     * @return GtObjectList - of all task bars
     */    
    GtObjectList getTaskBars() {
        return allTaskBars;
    }

    /**
     * Returns the task bar of the given product.
     */
    GtObject getApplicationTaskBar(String productName) {
        GtObject taskBar = null;
        for (int i = 0; i < allTaskBars.size(); i++) {
            GtObject tb = allTaskBars.objectAt(i);
            if (tb.getAttrList().getSingleValueForAttr("name").getStringValue().equals(productName)) {
                taskBar = tb;
                break;
            }
        }
        // A product with no task bar is an error, never a null result.
        if (taskBar == null) {
            throw new RuntimeException(I18N.JI18N(66339,
                "Failed to launch the application due to recent changes in your environment.  Please clear the Java Web Start cache and restart the application."));
        }
        return taskBar;
    }

    /**
     * Returns whether this provider belongs to the primary window.
     */
    boolean isPrimaryWindow(){
        return primaryWindow;
    }

    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#getProperty(java.lang.String)
     */
    @Override
    public Object getProperty(String key) {        
        return properties.get(key);
    }

    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#setProperty(java.lang.String,
     *      java.lang.Object)
     */
    @Override
    public void setProperty(String key, Object property) {
        // A null value removes the key, so null is never stored.
        if (property == null) {
            properties.remove(key);
        } else {
            properties.put(key, property);
        }
    }

    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#getCurrentServer()
     */
    @Override
    public String getCurrentServer() {
        String server = (String)properties.get("server name");
        if (server == null) {
            server = getGstServer();
            properties.put("server name", server);
        }
        return server;
    }

    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#getCurrentServerVersion()
     */
    @Override
    public String getCurrentServerVersion() {
        String version = (String)properties.get("server version");
        // The result is cached in properties on first use. A failed lookup is cached as well and
        // is not retried.
        if (version == null) {
            version = getGstServerVersion();
            properties.put("server version", version);
        }
        return version;
    }

    /**
     * @see com.legato.gwt.api.ServiceProvider#getNWServerInfo()
     */
    @Override
    public String getNWServerInfo() {
        String server_info = (String)properties.get("server_info");
        if (server_info == null) {
            server_info = "";
        }
        return server_info;
    }

    /**
     * Returns the key to look up the specified product & server.
     * 
     */
    private String getProductWindowName(String productName, String hostName) {
        // Every character in the host name other than a letter, a digit or '_' becomes '_', and
        // the result is appended to the product. For example product "nmc" with host "my-host.lab"
        // gives "nmcmy_host_lab". A null host gives the product alone, which is how the "gconsole"
        // key of the primary window arises.
        String windowName = productName;
        if (hostName != null) {
            char[] chars = hostName.toCharArray();
            for (int i=0; i< chars.length; i++) {
                if (!Character.isLetterOrDigit(chars[i]) && chars[i] != '_') {
                    chars[i] = '_';
                }
            }
            windowName = productName + (new String(chars));
        }
        return windowName;
    }

    /**
     * Sets the main window served by this provider.
     */
    void setMainWindow(LMainWindow window) {
        this.window = window;
    }

    /**
     * Method to set the associated single instance service and listener. The
     * listener is removed from the service on disconnect.
     * 
     */
    void setSingleInstanceService(SingleInstanceService service, SingleInstanceListener listener) {
        siService = service;
        siListener = listener;
    }

    /**
     * Manages the application by disabling all the menus, toolbars, trees, and
     * all other navigation constructs when the server is down and enabling them
     * when the server comes back.
     */
    @Override
    public void setManagedApplicationState(boolean down) {
        /*
         * Note: what we really want to do is disable all the navigation
         * constructs...but for now just plow over everything
         */
        if (window == null) {
            return;
        }
        // When the server is down, every action of the current tree is disabled. When it is back,
        // the selection is refreshed so that actions are enabled again for it.
        if (down) {
            if (window.currentPanel != null) {
                if (window.currentPanel.currentTree != null) {
                    BasicAction[] actions = window.currentPanel.currentTree.getAllActions();
                    for (int i=0; i< actions.length; i++) {
                        BasicAction action = actions[i];
                        action.setEnabled(false);
                    }
                }
            }
        } else if (window.currentPanel != null) {
            window.currentPanel.refreshSelection();
        }
        // The error text is set in both states. Only its visibility changes: it is shown when the
        // server is down, and the monitor splitter is hidden while it is.
        Object[] arguments = new Object[] {
                properties.get("server name")
        };
        window.errorPanel.setText(GstMessageFormat.format(I18N.JI18N(43008, "Server {0} is not available"), arguments));
        window.errorPanel.setVisible(down);
        window.displayMonitorSplitter.setVisible(!down);
    }
    
    /**
     * Updates the listeners for an object
     */
    @Override
    public void updateListeners() {
    	window.currentPanel.clearListeners();
    	window.currentPanel.addListeners(window.currentPanel.currentNavNode);
    }

    /**
     * Parses a gwt url into its product, server, task, subtask and tree path.
     * The values are returned in the first element of the given arrays and
     * in the given list.
     * 
     * @param url
     */
    public void parseURL(String url, String[] product, String[] server, String[] task, 
            String[] subtask, List<String> treePath) {
        // Everything after the first '?' is split into name=value pairs on '&'. Every pair must
        // carry a value, since the second nextToken() throws otherwise. A URL without '?' is
        // parsed from its start.
        StringTokenizer st = new StringTokenizer(url.substring(url.indexOf('?')+1, url.length()),"&",false);        
        String path = null;
        while (st.hasMoreTokens()) {
            StringTokenizer srchtok = new StringTokenizer(st.nextToken(),"=",false);
            String name = srchtok.nextToken();
            String value = srchtok.nextToken();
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
            /*
             * Path needs to be picked out of the final string since it can
             * have the '=' sign in it, throwing off the tokenizer
             */
            int start = url.indexOf("path=") + 5;
            // path must be the last parameter, because it is taken from "path=" to the end of the
            // URL. The tokenizer above splits on '=', so a value such as "a/b=c/d" reaches it cut
            // short. Taken whole, it gives the segments "a", "b=c" and "d". Empty segments are
            // dropped.
            path = url.substring(start);
            StringTokenizer stp = new StringTokenizer(path,"/",false);
            while(stp.hasMoreTokens()) {
                treePath.add(stp.nextToken());
            }
        }
    }

    /**
     * Opens the window for the given url, or brings an existing window for it
     * to the front. gwt:// urls open a main window, class:/// urls launch a
     * window through reflection and http(s) urls are opened in the browser.
     * 
     * @return Object - the window object, or null if none was opened.
     */
    @Override
    public Object spawnApplicationWindow(String appTitle, String appIcon, String url){
        Object obj = null;
        String windowKey = url;
        String[] product = new String[1];
        String[] server = new String[1];
        String[] task = new String[1];
        String[] subtask = new String[1];
        String[] treePath = null;

        // Check to see if the URL is a gwt URL
        if (url.startsWith("gwt://")){
            List tpath = new ArrayList();
            parseURL(url, product, server, task, subtask, tpath);
            if (tpath.size() > 0) {
                treePath = (String[])tpath.toArray(new String[tpath.size()]);
            }
            // These sentinel values in the URL mean no server and no task. They are turned into
            // null so that the key and the window creation treat them as absent.
            if (server[0] != null && server[0].equals("X_NO_SERVER_X")) {
                server[0] = null;
            }
            if (task[0] != null && task[0].equals("X_NO_TASK_X")) {
                task[0] = null;
            }
            windowKey = getProductWindowName(product[0],server[0]);
        }
        // Web URLs are opened in the desktop browser
        else if (url.startsWith("http://") || url.startsWith("https://")) {
            // Web URLs open in the desktop browser, reached through reflection on
            // java.awt.Desktop. No window is recorded for them and null is returned.
            try {
                Object[] mArgs = new Object[] {
                        new URI(url)
                };
                Class[] mArgClasses = new Class[] {
                        URI.class
                };
                /* Desktop is accessed through reflection */
                Object desktop = reflectionInvokeMethod(null, "java.awt.Desktop", null, null, "getDesktop", null, null);
                reflectionInvokeMethod(desktop, "java.awt.Desktop", null, null, "browse", mArgs, mArgClasses);
            } catch (Exception e) {
                GwtDialog.exceptionDialog(this, e);
            }
            return obj;
        }

        /**
         * if the window exists for this product, then we bring that
         * window to the front - there is no use in having multiple
         * windows for the same product on the same server.
         */
        obj = productWindows.get(windowKey);
        if (obj == null) {
            /*
             * A window for an explicit server, or a second window, gets
             * its own service provider.
             */
            if (server[0] != null) {
                reserved = true;
            }
            // The first window spawned through a provider reuses that provider. After that,
            // reserved is set and every further window, as well as any window for an explicit
            // server, gets its own LServiceProvider. Each window therefore has its own window,
            // frame, windowKey and node cache, while preferences, product windows and the
            // connection stay static and shared.
            LServiceProvider provider = reserved ? new LServiceProvider(server[0],false) : this;
            provider.reserved = true;
            provider.windowKey = windowKey;

            if (url.startsWith("gwt://")){
                if (this.externalAuthentication()) {
                    // With external authentication the forced password change is turned off on
                    // this provider, before the window is created.
                    setForceChangePswd(false);
                }
                obj = LMainWindow.createApplicationWindow(provider, appTitle, appIcon, product[0],task[0], subtask[0],treePath);
                if (obj == null) {
                    return obj;
                }
                provider.window = (LMainWindow)obj; 
                productWindows.put(windowKey, provider.window); 
            }
            else if (url.startsWith(CLASS_PROTOCOL)) {
                obj = reflectionLaunchWindow(provider, url);
                if (obj == null || !(obj instanceof JFrame)) {
                    return obj;
                }
                provider.frame = (JFrame)obj;
                productWindows.put(windowKey,provider.frame);
            }
            provider.frame.addWindowListener(provider);
        } else {
            LMainWindow window = null;
            JFrame frame = null;
            if (obj instanceof LMainWindow) {
                window = (LMainWindow)obj;
                window.requestFocus(true);
                if (task[0] != null) {
                    window.newTaskSelected(task[0], false, null,true);
                    if (treePath != null) {
                        window.currentPanel.setSelection(task[0], subtask[0], treePath);
                    }
                }
                frame = window.frame;
            } else {
                frame = (JFrame)obj;
            }

            // Restore and focus the existing frame
            final JFrame frame1 = frame;        
            // The existing frame is restored from the iconified state and focused on the event
            // dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    frame1.setVisible(true);                        
                    frame1.setExtendedState(JFrame.NORMAL);
                    frame1.requestFocusInWindow();                    
                }
            });
        }
        return obj;
    }

    /**
     * Creates a unique node key for each node.
     * 
     * @param taskName -
     *                Represents the name of the task.
     * @param subtask -
     *                Represents the name of the subtask.
     * @param path -
     *                Represents the path to the node.
     * @return String
     */
    private String createNodeKey(String taskName, String subtask, String[] path) {
        // The parts are joined with no separator, and null path elements are skipped. For example
        // task "T", subtask "S" and path {"a","b"} give "TSab". A null task or path gives a null
        // key, which getNode treats as not found.
        if (taskName == null || path == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(taskName);
        if (subtask != null) {
            builder.append(subtask);
        }
        for (int i=0; i<path.length; i++) {
            if (path[i] != null) {
                builder.append(path[i]);
            }
        }
        return builder.toString();
    }

    /**
     * Gets a node from the display tree and displays it.
     * 
     * @param taskName -
     *                Represents the name of the task that contains the node.
     * @param subtask -
     *                Represents the name of the subtask that contains the node.
     * @param path -
     *                Represents the path to the node.
     * @return NavigationNode
     */
    @Override
    public NavigationNode getNode(String taskName, String subtask, String[] path) {
        return getNode(taskName, subtask, path, true);
    }

    /**
     * Gets a node from the display tree. When the node is not to be displayed
     * the cache of nodes is looked up first. Otherwise, or if it is not
     * cached, getNode0() searches the display tree for the node, and a found
     * node is cached by the service provider.
     * 
     * @param taskName -
     *                Represents the name of the task that contains the node.
     * @param subtask -
     *                Represents the name of the subtask that contains the node.
     * @param path -
     *                Represents the path to the node.
     * @return NavigationNode
     */
    @Override
    public NavigationNode getNode(String taskName, String subtask, String[] path, boolean displayNode) {
        // The cache is only read when displayNode is false. Every successful search, displayed or
        // not, stores its result under the key, so a displayed lookup also refreshes the cached
        // entry. The cache belongs to this provider and is never cleared here.
        String nodeKey = createNodeKey(taskName, subtask, path);
        if (nodeKey == null) {
            return null;
        }
        NavigationNode navigationNode = null;
        /*
         * The cache is only used when the node is not to be displayed;
         * a node to be displayed is always looked up in the tree.
         */
        if (!displayNode) {
            navigationNode = nodes.get(nodeKey);
        }
        if (navigationNode != null) {
            return navigationNode;
        }
        navigationNode = getNode0(taskName, subtask, path, displayNode);
        if (navigationNode != null) {
            nodes.put(nodeKey, navigationNode);
        }
        return navigationNode;
    }

    /**
     * Searches the tree of the given task (or subtask) for the node at the
     * given path, expanding nodes as needed.
     * 
     * @param taskName -
     *                name of the task
     * @param subtask -
     *                subtask for grouping
     * @param path -
     *                path to node
     * @return NavigationNode
     */
    private NavigationNode getNode0(String taskName, String subtask, String[] path, boolean displayNode) {
        /* ---- ensure we have a task and a path given */
        if (taskName == null || path == null) {
            return null;
        }
        // While the node is searched, FIREEVENT carries displayNode, so a lookup that is not
        // displayed does not fire action events. The finally block always sets it back to true,
        // not to whatever it held before.
        GtActionEvent.FIREEVENT = displayNode;
        // The task on show before the lookup is remembered here and reselected in the finally
        // block, so a search that switched to another task leaves the window on the task it
        // started with. The current panel's task wins over window.lastTaskName when a panel
        // exists.
        String lastTaskName = window.lastTaskName;
        if (window.currentPanel != null) {
            lastTaskName = window.currentPanel.getTaskName();
        }
        try {
            /* ---- if there is no panel for the task yet, select the task */
            LTaskPanel newPanel = window.getTaskPanel(taskName);
            // A task that has no panel yet is selected first so that its panel and trees exist.
            // currentPanel is then the new panel.
            if (newPanel == null) {
                window.newTaskSelected(taskName, false, null, displayNode);
                newPanel = window.currentPanel;
            }
            // The subtask's tree is searched when a subtask is given, otherwise the tree named
            // after the task.
            LTree tree = newPanel.getTree((subtask != null ? subtask : taskName));
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getModel().getRoot();
            DefaultMutableTreeNode[] pathObjs = new DefaultMutableTreeNode[path.length + 1];
            pathObjs[0] = node;
            /* ---- find the path to the given node */
            for (int i = 0; i < path.length; i++) {
                boolean found = false;
                /* ---- if there aren't any children, we have to expand */
                if (node.getChildCount() == 0) {
                    /* ---- expand */
                    DefaultMutableTreeNode[] tmpPath = new DefaultMutableTreeNode[i + 1];
                    // A node with no children is expanded and collapsed again along the path found
                    // so far. The code relies on expansion filling in the node's children, which
                    // the loop below then searches. The tree is left collapsed.
                    System.arraycopy(pathObjs, 0, tmpPath, 0, i + 1);
                    TreePath expPath = new TreePath(tmpPath);
                    tree.expandPath(expPath);
                    /* ---- collapse */
                    tree.collapsePath(expPath);
                }
                for (int j = 0; j < node.getChildCount(); j++) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(j);
                    // Children are matched on NavigationNode.getNodeName(), and the first child
                    // with an equal name is taken. Every user object on the way must be a
                    // NavigationNode.
                    if (((NavigationNode)child.getUserObject()).getNodeName().equals(path[i])) {
                        node = child;
                        pathObjs[i + 1] = child;
                        found = true;
                        break;
                    }
                }
                /* ---- if we don't find the node, then don't process */
                if (!found) {
                    return null;
                }
            }
            return (NavigationNode)pathObjs[pathObjs.length - 1].getUserObject();
        } finally {
            /* this window could have been closed */
            if (lastTaskName != null) {
                window.newTaskSelected(lastTaskName, false, null, displayNode);
            }
            GtActionEvent.FIREEVENT = true;
        }
    }

    /**
     * backdoorSelectTask is a method that takes a taskname and "selects" that
     * task in the application. Only a task selection is made
     * (i.e. no tree selection occurs and the right hand side remains blank).
     * 
     * The backdoor is usually invoked when an action is taken on a client
     * panel on the right hand side _not_ in the tree. This is done to
     * ensure that a consistent user interface is displayed.
     * 
     * @param initialTask
     */
    public void backdoorSelectTask(String initialTask) {
        String saveTaskName = window.lastTaskName;
        Rectangle r = null;
        if (window.viewParallel) {
            r = new Rectangle(0, 0, 100, 100);
        }
        window.newTaskSelected(initialTask, false, r,true);
        window.currentPanel.setSelection(initialTask, null, null);
        if (window.viewParallel) {
            window.displayPanel.closeCurrentWindow();
        }
        window.lastTaskName = saveTaskName;
    }

    /**
     * Sets up a taskmonitor panel in the gwt framework for application use.
     */
    @Override
    public void setTaskMonitoringContents(GtObjectPanel panel, GetTaskMonitorViewActions viewActions){
        window.setTaskMonitoringContents(panel,viewActions);
    }
    
    /**
    * Launches a window from a class:/// url using reflection. The url has the
    * form class:///className?classArgs#methodName?methodArgs.
    * 
    * @return Object
    */
   private Object reflectionLaunchWindow(LServiceProvider provider, String url) {
       url = url.substring(CLASS_PROTOCOL.length());
       String classInfo;
       String methodInfo;
       String className;
       String methodName = null;
       String classArgs;
       String methodArgs = null;
       StringTokenizer st;
       st = new StringTokenizer(url,"#",false);
       classInfo = st.nextToken();
       methodInfo = (st.hasMoreTokens() ? st.nextToken() : null);
       st = new StringTokenizer(classInfo,"?",false);
       className = st.nextToken();
       classArgs = (st.hasMoreTokens() ? st.nextToken() : null);

       // The first constructor argument may name a service object
       // (the provider or an adapter), the rest is passed as a string.
       Object[] cArgs = null;
       Class[] cArgClasses = null;
       // Only the first '&'-separated argument can name a service object. When it does, the rest
       // after the first '&' is passed as one String, so "provider&a&b" gives "a&b". When it does
       // not, the whole argument text, '&' included, is passed as one String.
       if (classArgs != null) {
           st = new StringTokenizer(classArgs,"&",false);
           String arg = st.nextToken();
           Object objectArg = getServiceObject(arg,provider);
           String stringArg = classArgs;
           if (objectArg != null) {
               int idx = classArgs.indexOf("&");
               stringArg = (idx > 0 ? classArgs.substring(idx+1) : null);
           }
           if (objectArg != null && stringArg != null) {
               cArgs = new Object[2];
               cArgs[0] = objectArg;
               cArgs[1] = stringArg;
               cArgClasses = new Class[2];
               // The declared types are exactly Object and String. getConstructor and getMethod
               // match parameter types exactly, so the target must declare those types and not,
               // say, ServiceProvider.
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
           st = new StringTokenizer(methodInfo,"?",false);
           methodName = st.nextToken();
           methodArgs = (st.hasMoreTokens() ? st.nextToken() : null);
           if (methodArgs != null) {
               st = new StringTokenizer(methodArgs,"&",false);
               String arg = st.nextToken();
               Object objectArg = getServiceObject(arg,provider);
               String stringArg = methodArgs;
               if (objectArg != null) {
                   int idx = methodArgs.indexOf("&");
                   stringArg = (idx > 0 ? methodArgs.substring(idx+1) : null);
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
       
       Object newWindow = reflectionInvokeMethod(null, className, cArgs, cArgClasses, methodName, mArgs, mArgClasses);
       return newWindow;
   }

    /**
     * Launches a native application window
     * @param application - this string array has the native process arguments. The first element 
     * is the native application name and the rest of the elements are the application arguments.
     */
    @Override
    public void spawnNativeApplicationWindow(String[] application) {
        Process process = null;
        ProcessIOReader errorReader = null;  
        try {
            // Both output streams are drained on their own threads, so the process never waits on
            // a full pipe. A failure to start shows a dialog and returns before any waiter is
            // started.
            process = Runtime.getRuntime().exec(application, null, null);
            errorReader = new ProcessIOReader(process.getErrorStream(),"ERROR");
            ProcessIOReader outputReader = new ProcessIOReader(process.getInputStream(),"OUTPUT");
            errorReader.start();
            outputReader.start();
        } catch (Exception e) {
            if (process == null) { // No app found
                String appName = application[0];
                Debug.println(0,"Windows system path this java app can see is: " + System.getenv("Path"));
                Object[] arguments = new Object[] {appName};
                Exception ex = new Exception(GstMessageFormat.format(I18N.JI18N(99720, "The user program you are trying to run ({0}) is either not installed on this computer,\nor is not in the system path this java process can see.\nIf you recently installed NetWorker Client, please restart the browser and launch NMC client again."),arguments));
                GwtDialog.exceptionDialog(this,ex);
                return;
            }
        }
        // Now capture the process's exit
        ProcessExitWaiter waiter = new ProcessExitWaiter(process,errorReader,this);
        waiter.start();
    }

    /**
     * Disposes all application windows
     * @param e - The window event that caused the closure 
     */
    void closeAllApplicationWindows(WindowEvent e) {
        Iterator keys = productWindows.entrySet().iterator();
        while(keys.hasNext()) {
            Map.Entry entry = (Map.Entry)keys.next();
            Object obj = entry.getValue();
            // The provider's own window is skipped here and disposed last, after every other
            // window.
            if (obj == null || obj == window) {
                continue;
            }
            if (obj instanceof LMainWindow) {
                ((LMainWindow)obj).disposeAllWindows(e);
            } else {
                ((JFrame)obj).dispose();
            }
        }
        window.disposeAllWindows(e);
    }
    
    /**
     * Sets up the class arguments
     * @param objects
     * @return Class[]
     */
    private Class[] getClasses(Object[] objects) {
        Class[] classes = null;
        if (objects != null) {
            classes = new Class[objects.length];
            for(int i=0;i<objects.length;i++) {
                classes[i] = objects[i].getClass();
            }
        }
        return classes;
    }
    
    /**
     * Finds the server's service object to pass to a URL invoked class
     * @param arg
     * @return Object
     */
    private Object getServiceObject(String arg, LServiceProvider provider) {
        Object service = null;
        // Only a prefix is tested. "provider..." yields the given provider. "adapter=<class>"
        // builds the class with its no-argument constructor and hands it the provider. If that
        // fails the result is null, and the caller then passes the argument text as a plain
        // String.
        if (arg.startsWith("provider")) {
            service = provider;
        } else if (arg.startsWith("adapter")) {
            try {
                String className = arg.substring(arg.indexOf("=") + 1);
                Class classObj = Class.forName(className);
                service = classObj.newInstance();
                ((ServiceAdapter)service).setProvider(provider);
            } catch (Exception e) {
                Debug.println(e);  
            }
        }
        return service;
    }
            
    /**
     * A class that is used to capture process stderr,stdout. One thread reads stderr
     * and another stdout so that the process's output buffers never fill up; otherwise
     * the process would wait when there is no more room in the streams. 
     */
    public static class ProcessIOReader extends Thread {
        InputStream is;
        String type;
        StringBuilder capture;

        /**
         * Constructor
         */
        ProcessIOReader(InputStream is, String type) {
            this.is = is;
            this.type = type;
            capture = new StringBuilder();
        }
        
        @Override
        public void run(){
            try
            {
                // We connect to process' stdout or stderr 
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line=null;
                boolean firstLine = true;
                // Lines are joined with "\n" and no trailing newline. An IOException ends the
                // read, and whatever was captured so far is kept.
                while ( (line = br.readLine()) != null) {
                    synchronized (capture) {
                        if (firstLine) {
                            firstLine = false;
                        } else {
                            capture.append("\n");
                        }
                        capture.append(line);
                    }
                }
          } catch (IOException ioe)
            {
                
            }
        }
    }
    
    /**
     * Class used to wait for the application to terminate. If it terminates with a failure
     * then the error message will be displayed. 
     */
    public static class ProcessExitWaiter extends Thread {
        Process process;
        ProcessIOReader errorReader;
        ServiceProvider provider;
        boolean waiting;

        ProcessExitWaiter(Process process, ProcessIOReader errorReader, ServiceProvider provider) {
            this.process = process;
            this.errorReader = errorReader;
            this.provider = provider;
            this.waiting = true;
        }
        
        @Override
        public void run() {
            // The waiter runs twice. On its own thread it blocks in waitFor(), and a zero exit
            // ends it there. Any other exit, or an exception while waiting, clears waiting and
            // queues the same object on the event dispatch thread. The second run takes the lower
            // branch and shows the captured stderr in a dialog there. The 100 ms pause gives the
            // stderr reader time to append its last lines before capture is read.
            if (waiting) {
                int exitVal = 0;
                try {
                    exitVal = process.waitFor();
                    if (exitVal == 0) {
                        return;
                    }
                    Thread.currentThread().sleep(100);  // Pause for a 100ms
                } catch (Exception e) {
                }
                waiting = false;
                SwingUtilities.invokeLater(this); // invoke again in event dispatch thread
                return;
            }
            // If there is an error and we are in the event thread, then display it
            String message;
            synchronized (errorReader.capture) {
                message = errorReader.capture.toString();
            }
            if (message.length() > 0) {
                Exception th = new Exception(message);
                GwtDialog.exceptionDialog(this.provider, th);
            }
        }
    }
    
    /**
     * Shows the web page on the browser.
     * @param url - URL of the document to be displayed.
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

            Method codeBaseMethod = basicService.getClass().getMethod("getCodeBase", (Class[]) null);
            URL codeBase = (URL) codeBaseMethod.invoke(basicService, (Object[]) null);
            String base = codeBase.toString();
            // The code base is cut at its last '/', so a base ending in "/x/" becomes ".../x". url
            // is appended directly and should therefore start with '/'. Any failure, including a
            // missing JNLP service, ends in the exception dialog.
            int last = base.lastIndexOf('/');
            if (last >= 0) {
                base = base.substring(0, last);
            }

            parameterTypes[0] = URL.class;
            Method showDocumentMethod = basicService.getClass().getMethod("showDocument", parameterTypes);
            arguments[0] = new URL(base + url);
            Boolean result = (Boolean) showDocumentMethod.invoke(basicService, arguments);
            if (!result.booleanValue()) {
                throw new Exception(I18N.JI18N(17231, "Unable to find default browser"));
            }
        } catch (Exception e) {
            GwtDialog.exceptionDialog(this, e);
        }
    }
    
    /**
    * Shows the help set of the window in the browser.
    */
   @Override
   public void spawnHelpWindow() {
       String helpLocation = window.getHelpsetName();
       showDocument(helpLocation);           
   }
   
   /**
    * Invokes a class method at runtime with reflection. If no object is given
    * and the method is not static (or no method is given), an instance of the
    * class is created with the given constructor arguments. Argument classes
    * are taken from the arguments when not given. Exceptions are printed out
    * if raised, otherwise the method return value is sent back to the caller.
    *
    * @param obj - object on which to call method
    * @param className - name of class
    * @param cArgs - optional class constructor arguments
    * @param cArgClasses - class types of class constructor arguments
    * @param methodName - name of method to be called, or null to return the instance
    * @param mArgs - optional method's arguments
    * @param mArgClasses - class types of class method's arguments
    * @return Object - return value of method, the created instance, or null on failure
	 */
	@Override
	public Object reflectionInvokeMethod(Object obj, String className, Object[] cArgs,
          Class[] cArgClasses, String methodName, Object[] mArgs, Class[] mArgClasses) {
       Object returnObject = null;
       Method methodObj = null;
       boolean staticMethod = false;
       try {
           Class classObj = Class.forName(className);
           if (methodName != null) {
               // Argument types that are not given are taken from the runtime classes of the
               // arguments. A method or constructor that declares a supertype or an interface is
               // then not found, and the call ends in the catch with a null result.
               if (mArgs != null && mArgClasses == null) {
                   mArgClasses = getClasses(mArgs);
               }
               methodObj = classObj.getMethod(methodName,mArgClasses); // Invoke method by name
               int modifiers = methodObj.getModifiers();
               staticMethod = Modifier.isStatic(modifiers);
           }
           // An instance is only built when the method is not static and no object was passed.
           // With no method name the new instance, or the given object, is what gets returned.
           if (!staticMethod && obj == null) { // If cls instance not passed then create one
               // Create an instance of the class with the constructor arguments
               if (cArgs != null && cArgClasses == null) {
            	   cArgClasses = getClasses(cArgs);
               }
               Constructor consructorObj = classObj.getConstructor(cArgClasses);
               obj = consructorObj.newInstance(cArgs);
           }
           if (methodName != null) {
               // Now invoke method on classInstance object
               returnObject = methodObj.invoke(obj,mArgs);
           } else {
        	   returnObject = obj;
           }
       } catch (Exception e) {
           Debug.println(e);
       }
       return returnObject;  // null returned if obj/class not found
   }
	
    /* ***********************************************************************************************
                 Gt Communications objects and Gt Communications related information.
    ************************************************************************************************ */

    /*
     * (non-Javadoc)
     * 
     * @see com.legato.gwt.api.ServiceProvider#sendMessage(java.lang.String,
     *      com.legato.gst.GtObject)
     */
    @Override
    public void sendMessage(String messageType, GtObject object) throws Exception {
        clientConnection.sendMessage(messageType, object, null, null, null, this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.legato.gwt.api.ServiceProvider#sendMessage(java.lang.String,
     *      com.legato.gst.GtObject, java.lang.String)
     */
    @Override
    public GtObjectList sendMessage(String messageType, GtObject object, String objectType) throws Exception {
        return clientConnection.sendMessage(messageType, object, objectType, null, null, this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.legato.gwt.api.ServiceProvider#sendMessage(java.lang.String,
     *      com.legato.gst.GtObject, java.util.List)
     */
    @Override
    public GtObjectList sendMessage(String messageType, GtObject object, List objectTypes) throws Exception {
        return clientConnection.sendMessage(messageType, object, null, objectTypes, null, this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.legato.gwt.api.ServiceProvider#sendMessage(java.lang.String,
     *      com.legato.gst.GtObject, java.lang.String,
     *      com.legato.gwt.api.ServiceProvider.GtMessageCallback)
     */
    @Override
    public void sendMessage(String messageType, GtObject object, String objectType, GtMessageCallback callback)
    throws Exception {
        clientConnection.sendMessage(messageType, object, objectType, null, callback, this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.legato.gwt.api.ServiceProvider#sendMessage(java.lang.String,
     *      com.legato.gst.GtObject, java.util.List,
     *      com.legato.gwt.api.ServiceProvider.GtMessageCallback)
     */
    @Override
    public void sendMessage(String messageType, GtObject object, List objectTypes, GtMessageCallback callback)
    throws Exception {
        clientConnection.sendMessage(messageType, object, null, objectTypes, callback, this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.legato.gwt.api.ServiceProvider#sendMessageAsync(java.lang.String,
     *      com.legato.gst.GtObject, java.lang.String,
     *      com.legato.gwt.api.ServiceProvider.GtMessageCallback)
     */
    @Override
    public int sendMessageAsync(String messageType, GtObject object, String objectType, GtMessageCallback callback)
    throws Exception {
        return clientConnection.sendMessageAsync(messageType, object, objectType, null, callback, this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.legato.gwt.api.ServiceProvider#sendMessageAsync(java.lang.String,
     *      com.legato.gst.GtObject, java.util.List,
     *      com.legato.gwt.api.ServiceProvider.GtMessageCallback)
     */
    @Override
    public int sendMessageAsync(String messageType, GtObject object, List objectTypes, GtMessageCallback callback)
    throws Exception {
        return clientConnection.sendMessageAsync(messageType, object, null, objectTypes, callback, this);
    }

    /* (non-Javadoc)
     * @see com.legato.gwt.api.ServiceProvider#invokeFromWithinCallback(java.lang.Runnable)
     */
    @Override
    public void invokeFromWithinCallback(Runnable r) {
        clientConnection.invokeFromWithinCallback(r);
    }

    /* **************************************************************************************************
                Change observer related methods and ChangeObjserver related information.
     ***************************************************************************************************  */

    @Override
    public void notifyChanged(String key, String server, Object arg) {
        changeManager.notifyChanged(key, server, arg);
    }    

    @Override
    public void registerObserver(String key, String server, ChangeObserver observer) {
        changeManager.registerObserver(key, server, observer);
    }

    @Override
    public void registerObserver(String key, String server, ChangeObserver observer,
            boolean notifyOnRequest) {
        changeManager.registerObserver(key, server, observer, notifyOnRequest);
    }

    @Override
    public void notifyOnRequest(String key, String server, ChangeObserver observer) {
        changeManager.notifyOnRequest(key, server, observer);
    }

    /**
     * Registers a ChangeSubject with the changeManager.
     * 
     * @param key -
     *                identifier for the subject
     * @param server -
     *                string that identifies the connected server
     * @param newSubject
     *                entity that implements the ChangeSubject interface.
     */    
    @Override
    public void registerSubject(String key, String server, ChangeSubject newSubject) {
        changeManager.registerSubject(key, server, newSubject);
    }    

    /**
     * Unregisters a ChangeObserver from the changeManager.
     * 
     * @param observer -
     *                the observer to remove from the notification list
     */    
    @Override
    public void unregisterObserver(String key, String server, ChangeObserver observer) {
        changeManager.unregisterObserver(key, server, observer);
    }

    @Override
    public void unregisterAllObservers(String key, String server) {
        changeManager.unregisterAllObservers(key, server);
    }

    /**
     * Unregisters a ChangeSubject from the changeManager.
     * 
     * @param key -
     *                identifier for the subject
     * @param server -
     *                string that identifies the connected server
     */    
    @Override
    public void unregisterSubject(String key, String server) {
        changeManager.unregisterSubject(key, server);
    }
    
    /* **************************************************************************************************
                                    User Preference Methods.
     ***************************************************************************************************  */
    
    /* ****************************************************************************************
                PUBLIC USER PREFERENCE METHODS
    ****************************************************************************************** */
    @Override
    public GtValueList getUserPref(int preferenceType, String key) {
        GtValueList vl = null;
        GtAttr attr = getUserPrefAttr(convertKeyToEnglish(getFullKey(preferenceType,key)));
        if (attr != null && attr.getValueList() != null) {
            // A copy is returned, so callers can change it without touching the stored preference.
            vl = attr.getValueList().makeCopy(null);
        }

        return vl;
    }
    
    @Override
    public GtAttr removeUserPref(int preferenceType, String key) {

        // A null key removes nothing and returns null.
        if (key == null) {
            return null;
        }
        String uKey = convertKeyToEnglish(getFullKey(preferenceType, key));
        
        return userPrefs.remove(uKey);

    }

    private GtAttr getUserPrefAttr(String key) {
        return userPrefs.get(convertKeyToEnglish(key));
    }



    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#setUserPref(int, java.lang.String, com.legato.gst.GtValueList)
     */
    @Override
    public void setUserPref(int preferenceType, String key, GtValueList value) {

        key = convertKeyToEnglish(getFullKey(preferenceType,key));
        GtAttr attr = getUserPrefAttr(key);
        // A null or empty list removes the preference. Otherwise an existing attribute is refilled
        // in place, and a new one takes its type from the first value. Keys are always stored in
        // their English form.
        if (value == null || value.size() == 0){
            if (attr != null){
                userPrefs.remove(key);
            }
        } else {
            if (attr == null){
                int type = 0;
                if (value.size() > 0){
                    type = value.valueAt(0).getType();
                }
                attr = new GtAttr(key,type);
            }
            if ((attr.getValueList()) != null){
                attr.getValueList().removeAllElements();
            }
            attr.addValueList(value);
            userPrefs.put(key,attr);
        }
    }
    
    private void setUserPref(String key, GtAttr attr) {
        userPrefs.put(convertKeyToEnglish(key), attr);
    }

    
    /**
     * Converts a key like /root/1/Tasks/panel1/objpanel1 to English, so that
     * localized values gathered at runtime get uniform keys.
     * 
     * @param key -
     *                pref key
     * @return String key in English
     */
    private String convertKeyToEnglish(String key) {
        int startIdx = 0;
        int endIdx = 0;
        String subKey;
        StringBuilder enBuf;

        /*
         * A key without a leading '/' is converted as a whole; otherwise
         * each path segment is converted separately.
         */
        if (!key.startsWith("/")) {
            // A key without a leading '/' is mapped as one string. With a leading '/', each
            // segment is mapped on its own and joined again with '/'. For example
            // "/gwt/pref_font_size" maps "gwt" and "pref_font_size" separately.
            return (I18N.getEnByLocalizedStr(key));
        }
        enBuf = new StringBuilder(key.length() + 32);
        while (endIdx < key.length()) {
            // The pre-increment starts the search one past the '/' that ended the previous
            // segment. The last segment runs to the end of the key.
            endIdx = key.indexOf("/", ++endIdx);
            if (endIdx == -1) {
                endIdx = key.length();
            }
            subKey = I18N.getEnByLocalizedStr(key.substring(startIdx + 1, endIdx));
            startIdx = endIdx;
            enBuf.append("/").append(subKey);
        }
        return (enBuf.toString());
    }


    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#userPrefExists(int, java.lang.String)
     */
    @Override
    public boolean userPrefExists(int preferenceType, String key) {
    	return userPrefs.containsKey( convertKeyToEnglish(getFullKey(preferenceType,key)));
    }

    /**
     * Stores the user preferences on the server.
     */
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
     * Private method to convert the user preferences.
     * 
     */
    private GtAttr convertPreferences() {
        GtAttr returnPreference = null;
        GtAttrList alPreferences = new GtAttrList();
        Iterator iterator = userPrefs.entrySet().iterator();
        while (iterator.hasNext()) {
        	// Every attribute is copied, so the message sent to the server does not share state
        	// with userPrefs.
        	String key = (String)((Map.Entry)iterator.next()).getKey();
        	alPreferences.addAttr(getUserPrefAttr(key).makeCopy());
        }      
        returnPreference = new GtAttr("preferences", new GtValue(alPreferences));

        return returnPreference;
    }
    
    /* **************************************************************************************************
             Miscellaneous methods.
     ***************************************************************************************************  */
    
    /**
     * Returns the full key to use for getting/setting/deleting a pref. The key
     * is of one of the following forms:
     * <p>
     * /task_bar_name/key for shell preferences
     * <p>
     * /gwt/key for global preferences
     *
     * @return key name
     */
    @Override
    public String getFullKey(int preferenceType, String key) {        
        // Build the key according to whether this is a global or shell key
        StringBuilder buf = new StringBuilder(100);
        // Type 0 builds "/<task bar name>/key" and needs a main window. Type 1 builds "/gwt/key".
        // Any other type adds nothing to the buffer.
        if (preferenceType == 0) { // shell
            buf.append("/").append(window.windowTaskBar.getAttrList().getSingleValueForAttr("name"));
            buf.append("/").append(key);
        }
        else if (preferenceType == 1) { // global
            buf.append("/").append("gwt");
            buf.append("/").append(key);
        }
        return buf.toString();
    }

    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#getHelpsetName()
     */
    @Override
    public String getHelpsetName() {
        if (window!=null) {
            return window.getHelpsetName();
        }
        return null;
    }

    /**
     * (API Documentation)
     * 
     * @see com.legato.gwt.api.ServiceProvider#getTaskHelpIDName()
     */
    @Override
    public String getTaskHelpIDName() {
        if (window!=null && window.currentPanel!=null) {
            return window.currentPanel.getTaskHelpIDName();
        }
        return null;
    }

    @Override
    public void setIDMap(String[] idmap) {
        window.idmap = idmap;
    }
    
    /* (non-Javadoc)
     * @see com.legato.gwt.api.ServiceProvider#showHelpID(java.lang.String,java.lang.String)
     */
    @Override
    public void showHelpID(String helpsetName, String topicID) {
        // The server and the port come from the primary window's provider, not from this one.
        String servername = getPrimaryWindow().getServiceProvider().getCurrentServer();
        
        // An IPv6 literal must be bracketed in a URL. For example "::1" becomes "[::1]" before the
        // port is appended.
        if (servername.contains(":")) { // ipv6 address
            servername = "[" + servername + "]";
        }
        String proto = "http://";
        if (https) {
            proto = "https://";
        }
        String url = proto + servername + ":"
             + getPrimaryWindow().getServiceProvider().getHTTPPortNumber() + "/help/" 
             + topicID;
        RoboHelp_CSH.RH_ShowHelp(0,url,15,12);
    }

    @Override
    public String snmpGet(String hostname,GtAttr communityString,String oid) throws Exception {
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("hostname",new GtValue(hostname)));
        query.addAttr(communityString);
        query.addAttr(new GtAttr("oid_string",new GtValue(oid)));
        GtObjectList res = sendMessage("snmp/get",query,"snmp/get");
        if (res != null && res.size() > 0) {
            GtObject obj = res.objectAt(0);
            return obj.getAttrList().getSingleValueForAttr("result").getStringValue();
        }
        return null;        
    }
    
    @Override
    public GtValueList snmpGetTable(String hostname,GtAttr communityString,String oid,String[] oids,String[] attrNames,int[] types) throws Exception{
        GtValueList values = new GtValueList();
        GtObject query = new GtObject();
        Date today = new Date();
        query.addAttr(new GtAttr("hostname",new GtValue(hostname)));
        query.addAttr(communityString);
        query.addAttr(new GtAttr("oid_string",new GtValue(oid)));
        GtObjectList res = sendMessage("snmp/get_table",query,"snmp/get_table");
        if (res != null) {
            for (int i=0; i< res.size(); i++) {
                GtObject obj = res.objectAt(i);
                GtAttrList al = new GtAttrList();
                for (int j=0; j < oids.length; j++) {
                    GtValue val = null;
                    String str = obj.getAttrList().getSingleValueForAttr(oids[j]).getStringValue();
                    switch(types[j]) {
                        case 1: // integer
                            // A value that is not an integer throws NumberFormatException out of
                            // this method.
                            val = new GtValue(Integer.valueOf(str).intValue());
                            break;
                        case 10: // time
                            // The format carries no year, so the parsed date is moved into the
                            // current year. A month later than the current month is taken to
                            // belong to the previous year, so in February a "Dec" value is dated
                            // the year before.
                            Date date = timeFormat.parse(str);                            
                            int year = today.getYear();
                            if (today.getMonth() < date.getMonth()) {
                                year--;
                            }
                            date.setYear(year);
                            val = GtValue.createGtValueTime(date.getTime()/1000);
                            break;                            
                        default:
                            val = new GtValue(str);
                            break;                            
                    }
                    al.addAttr(new GtAttr(attrNames[j],val));
                }
                values.addValue(new GtValue(al));
            }
        }
        return values;
    }
    
    /**
     * Resets all the trees in all Windows.
     */ 
    @Override
    public void resetAllTreesInAllWindows() {
        Iterator wins = productWindows.entrySet().iterator();
        while(wins.hasNext()) {
            Object window = ((Map.Entry)wins.next()).getValue();
            if (window instanceof LMainWindow) {
                resetAllTreesInCurrentWindow((LMainWindow)window);
            } 
        }        
    }
    
    /**
     * Resets all the trees in the given Window.
     */ 
    public void resetAllTreesInCurrentWindow(LMainWindow window) {
        Iterator allPanels = window.taskPanels.entrySet().iterator();
        while (allPanels.hasNext()) {
            LTaskPanel panel = (LTaskPanel)((Map.Entry)allPanels.next()).getValue();                
            Iterator allTrees = panel.trees.values().iterator();
            while (allTrees.hasNext()) {
                LTree tree = (LTree)allTrees.next();
                // Only the tree on show in this provider's own window is reset at once. Every
                // other tree is flagged, and windowActivated resets it when its window next
                // becomes active.
                if (window == this.window && window.currentPanel == panel && window.currentPanel.currentTree == tree) {
                    window.currentPanel.resetTree();
                } else {
                    tree.setNeedsReset(true);
                }
            }
        }
    }

    /**
     * Resets the meta data of the panels of all windows whose key starts
     * with the given window type.
     * 
     * @return void
     */
    @Override
    public void resetPanelsForAllWindows(String windowType) {
        Iterator keys = productWindows.entrySet().iterator();
        while (keys.hasNext()) {
            Map.Entry entry = (Map.Entry)keys.next();
            String key = (String)entry.getKey();
            // The window key is matched by prefix. For example "nmc" matches both "nmc" and
            // "nmcmy_host_lab".
            if (!key.startsWith(windowType)) {
                continue;
            }
            resetPanelsForWindow(entry.getValue());
        }        
    }
    
    /**
     * Resets all the meta tag data for all panels of a window.
     * @param object - the window
     */
    private void resetPanelsForWindow(Object object) {        
        if (object instanceof LMainWindow) {
            LMainWindow lWindow = (LMainWindow)object;
            Iterator allPanels = lWindow.taskPanels.entrySet().iterator();
            while (allPanels.hasNext()) {
                LTaskPanel panel = (LTaskPanel)((Map.Entry)allPanels.next()).getValue();                
                Iterator allTrees = panel.trees.values().iterator();
                while (allTrees.hasNext()) {
                    LTree tree = (LTree)allTrees.next();
                    DefaultMutableTreeNode rootObject = (DefaultMutableTreeNode) tree.getModel().getRoot();
                    resetMeta(rootObject,panel);
                }
            }
        }
    }
    
    /**
     * recurses through all nodes below the given node
     * @param node
     */
    private void resetMeta(DefaultMutableTreeNode node, LTaskPanel panel) {
        // Only NavigationNode user objects with a panel that do not ignore diagnostic mode are
        // marked. A node whose panel is on show has its details pane rebuilt straight away. A
        // failed rebuild still leaves the node marked for a reset. The whole subtree is visited
        // recursively.
        if (node.getUserObject() instanceof NavigationNode) {
            NavigationNode navigationNode = (NavigationNode)(NavigationNode)node.getUserObject();
            if (navigationNode.getPanel() != null && !navigationNode.ignoreDiagnosticMode()) {
                if (navigationNode.getPanel() == panel.objPanel) {
                    try {
                        navigationNode.setMetaNeedsReset(true);                        
                        panel.newDetailsPane(navigationNode, true);
                    } catch (Exception err) {
                        navigationNode.setMetaNeedsReset(true);
                    }
                } else {
                    navigationNode.setMetaNeedsReset(true);
                }
            }
        }
        for (Enumeration childEnum = node.children(); childEnum.hasMoreElements();) {
            resetMeta((DefaultMutableTreeNode)childEnum.nextElement(),panel);
        }
    }

    @Override
    public GLayeredPane getLayeredPane() {
        // The parent window must be a RootPaneContainer whose layered pane is a GLayeredPane.
        RootPaneContainer container = (RootPaneContainer)getParentWindow();
        return (GLayeredPane) container.getRootPane().getLayeredPane();
    }  
    
    /** 
        * Prints the usage of JVM memory.
        * 
        * @return void
        */ 
    public static void dumpMemory() {
        System.gc();
        // Dividing by 100000 gives tenths of a decimal megabyte, split into whole and tenth
        // digits. For example 123456789 bytes gives 1234 and prints "123.4 MB". used is computed
        // from the rounded values.
        long total = Runtime.getRuntime().totalMemory() / 100000;
        long t1 = total / 10;
        long t2 = total - t1 * 10;

        long free = Runtime.getRuntime().freeMemory() / 100000;
        long f1 = free / 10;
        long f2 = free - f1 * 10;

        long used = total - free;
        long u1 = used / 10;
        long u2 = used - u1 * 10;        
                
        Debug.println(0,"MEMORY DUMP: USED " + u1 + "." + u2 + " MB" + " TOTAL " + t1 + "." + t2 + " MB" + " FREE " + f1 + "." + f2 + " MB");        
    }

    /**
     * Parses a path to give back a string array of path[] items
     * @param path
     * @return String[]
     */
    public static String[] parsePath(String path) {
        String[] treePath = null;
        // Empty segments are dropped. For example "/a//b/" gives {"a","b"}.
        StringTokenizer stp = new StringTokenizer(path,"/",false);
        List tp = new ArrayList();
        while(stp.hasMoreTokens()) {
            tp.add(stp.nextToken());
        }
        treePath = (String[])tp.toArray(new String[tp.size()]);        
        return treePath;
    }
    
    /**
     * Adds or removes the Dialog on the internal window list
     * @param dialog
     * @param add
     */
    @Override
    public void dialogAddRemove(GwtDialog dialog, boolean add) {
        if (window!=null) {
            window.dialogAddRemove(dialog, add);
        }
    }
    
    /**
     * Returns the child dialogs
     * @param dialog
     * @return List of GwtDialogs that are children of the parent.
     */
    @Override
    public List<GwtDialog> getChildDialogs(GwtDialog dialog) {
        if (window != null) {
            return window.getChildDialogs(dialog);
        }
        return null;
    }

    /**
     * Returns the active modal Dialog or the frame if non exists
     * @return Window
     */
    @Override
    public Window getParentWindow() {
        // The active dialog wins over the frame. Both may be missing, in which case the result is
        // null.
        Window parentWindow = null;
        if (window != null) {
            parentWindow = window.getActiveDialog();
        }
        if (parentWindow == null) {
            parentWindow = frame;
        }
        return parentWindow;
    }
    
    /**
     * Locks or unlocks all windows in the application
     * @param lock
     */
    @Override
    public void lockAllWindows(boolean lock) {
        LMainWindow window = null;
        JFrame frame = null;
        Iterator keys = productWindows.entrySet().iterator();
        while (keys.hasNext()) {
            Map.Entry entry = (Map.Entry)keys.next();
            Object obj = entry.getValue();
            if (obj instanceof LMainWindow) {
                window = (LMainWindow)obj;
                window.lockWindow(lock);
                frame = window.frame;
            } else {
                frame = (JFrame)obj;                
            }
            // Every window, including plain JFrames, must have a GwtDialog.GlassPane as its glass
            // pane, or the cast fails.
            GwtDialog.GlassPane glasspane = (GwtDialog.GlassPane) frame.getRootPane().getGlassPane();
            glasspane.lockGlassPane(lock);
        }
    }
    
    /**
     * ModalDialogHack interface
     */
    @Override
    public void lockWindow(boolean lock){
        if (frame!=null) {
            GwtDialog.GlassPane glasspane = (GwtDialog.GlassPane) frame.getRootPane().getGlassPane();
            glasspane.lockGlassPane(lock);
        }
        if (window!=null) {
            window.lockWindow(lock);
        }
    }

    @Override
    public void setBusyCursor(boolean busy) {
        Cursor cursor = busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor();
        LMainWindow window = null;
        JFrame frame = null;
        Iterator keys = productWindows.entrySet().iterator();
        while (keys.hasNext()) {
            Map.Entry entry = (Map.Entry)keys.next();
            Object obj = entry.getValue();
            if (obj instanceof LMainWindow) {
                window = (LMainWindow)obj;
                window.setBusyCursor(cursor);
                frame = window.frame;
            } else {
                frame = (JFrame)obj;                
            }
            // Frame and glass pane both get the cursor, so it shows even while the glass pane is
            // visible.
            frame.setCursor(cursor);
            GwtDialog.GlassPane glasspane = (GwtDialog.GlassPane) frame.getRootPane().getGlassPane();
            glasspane.setCursor(cursor);
        }
    }

    /**
     * WindowListener interface
     */
    @Override
    public void windowActivated(WindowEvent e) {
        // This applies a reset that was deferred by resetAllTreesInCurrentWindow, then clears the
        // flag so it runs only once.
        if (window != null && window.currentPanel != null) {
            LTree tree = window.currentPanel.currentTree;
            if (tree != null && tree.needsReset()) {
                window.currentPanel.resetTree();
                tree.setNeedsReset(false);
            }
        }  
    }

    @Override
    public void windowDeactivated(WindowEvent e) {}
    @Override
    public void windowClosed(WindowEvent e) {
        if (window != null) {
            window.cleanupWindow();
            window = null;
        }
        frame = null;
        // The key is removed so that a later spawn with the same URL opens a new window instead of
        // finding this closed one.
        productWindows.remove(windowKey);
        // Closing the primary window, or any window in CLP mode, ends the JVM. Preferences are
        // saved first, while the connection still exists, because saving sends a message. They are
        // cleared before the disconnect.
        if (isPrimaryWindow() || isClp()) {
            savePreferences();
            userPrefs.clear();
            disconnect();
            Debug.println(0,"CONNECTION CLOSED");
            Debug.println(0,"SYSTEM EXITED");
            System.out.flush();
            System.err.flush();
            System.exit(0);
        }
    }
    @Override
    public void windowOpened(WindowEvent e) {}
    @Override
    public void windowClosing(WindowEvent e) {
        // The primary window closes every application window. Any other window only hides its own
        // frame and disposes its own windows.
        if (isPrimaryWindow() && window != null) {
            closeAllApplicationWindows(e);
        } else {
            if (frame != null) {
                frame.setVisible(false);
            }
            if (window != null) {
                window.disposeAllWindows(e);
            }            
        }
    }
    @Override
    public void windowIconified(WindowEvent e) {}
    @Override
    public void windowDeiconified(WindowEvent e)  {}
    
    /**
     * Returns the primary window in all applications that support multi-window
     * @return MainWindow
     */   
    public static LMainWindow getPrimaryWindow() {
        // This returns null when no window is registered under GCONSOLE.
        return (LMainWindow)productWindows.get(GCONSOLE);
    }
}
