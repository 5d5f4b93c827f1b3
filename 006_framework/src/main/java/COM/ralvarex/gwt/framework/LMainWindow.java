/*
 * Builds and runs the main window of a desktop management client that talks to a GST server,
 * stacking a task bar, menu bar, optional toolbars, a display area split above a task-monitoring
 * area, hidden error and search rows and a tiled status bar inside a JFrame. The constructor loads
 * product context classes and per-user preferences, initWindow starts the contexts and selects a
 * task, newTaskSelected swaps task panels, and cleanupWindow saves preferences before dismantling
 * the frame. The static main and Start runnable parse flags, log in by dialog or single sign-on,
 * and spawn windows; a JNLP single-instance listener handles later launches.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ProductContext;
import COM.ralvarex.gwt.api.SelectionManager;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GActionPopupMenu;
import COM.ralvarex.gwt.components.GActionToolBar;
import COM.ralvarex.gwt.components.GInternalFrame;
import COM.ralvarex.gwt.components.GLayeredPane;
import COM.ralvarex.gwt.components.GPanel;
import COM.ralvarex.gwt.components.GSplitPane;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.framework.laf.LJGoodiesCustomLookAndFeel;
import COM.ralvarex.gwt.framework.laf.LPlatformFontSupport;
import COM.ralvarex.gwt.gtpanel.GtFocusTraversalPolicy;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.memory.MemoryMonitorObserver;
import COM.ralvarex.oil.ParseOil;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.PerformanceAndMemoryStatsDebug;
import COM.ralvarex.util.Rebrand;
import COM.ralvarex.util.Sort;

import com.jidesoft.plaf.basic.BasicJideTabbedPaneUI;
import com.jidesoft.utils.Lm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import yguard.A.A.A.C;

/**
 * Each instance serves one JFrame and is the only child of that frame's content pane. The setup
 * methods called by the constructor place the window's parts in this panel's own GridBag rows 0 to
 * 5 through the shared getConstraints object, so any field a method leaves alone keeps the value
 * from the previous call.
 */
public class LMainWindow extends GPanel implements GwtClientDef
{
/**
 * Lowest Java major version isSupportedJVM accepts; main also prints it in the unsupported-version
 * message.
 */
private static final int MAJOR_VERSION = 8;

/**
 * Preference keys passed to provider.getUserPref and setUserPref with a first argument of 0; the
 * font settings use 1 with their own key names.
 */
public static final String GTA_PREF_WINDOW_STATE = "window_state";
public static final String GTA_PREF_WINDOW_LOCATION = "window_location";
public static final String GTA_PREF_WINDOW_SIZE = "window_size";
public static final String GTA_PREF_LAST_TASK = "last_task";
public static final String GTA_PREF_WINDOW_VIEW_PARALLEL = "window_view_parallel";
public static final String GTA_PREF_WINDOW_VIEW_PARALLEL_MODE = "window_view_parallel_mode";

public static final String GTA_PREF_WINDOW_SHOW_TOOLBAR = "window_show_toolbar";

/**
 * Attribute names of each saved parallel-view frame record, written by setViewParallelPreferences
 * and read back by getParallelViewBounds and getViewParallelPreference.
 */
public static final String GTA_PREF_TITLE = "title";
public static final String GTA_PREF_X = "x";
public static final String GTA_PREF_Y = "y";
public static final String GTA_PREF_WIDTH = "width";
public static final String GTA_PREF_HEIGHT = "height";

/**
 * Saved by MonitorSplitPane as the divider's distance from the bottom edge of the pane, not from
 * the top.
 */
public static final String GTA_PREF_TASK_MONITOR_DIVIDER_LOCATION = "task_monitor_divider_loc";

/**
 * Raw command-line arguments, stored by Start.run once parsing is over.
 */
static String[] appArguments;

/**
 * Whether the display panel shows several task frames at once; loaded in loadUserPreferences,
 * handed to LDisplayPanel, and refreshed from it when preferences are saved.
 */
boolean viewParallel = false;
int windowLockCount;

String productName = null;
LServiceProvider provider;
GtObject windowTaskBar;
/**
 * Product contexts created by reflection in loadProductNameAndContext; the extra menu names, the
 * task-monitoring check, toolbar setup and the default actions all iterate this array.
 */
ProductContext[] contextDefs = null;
String[] extraWindowMenuNames = null;
/**
 * Open dialogs in the order they were registered through dialogAddRemove; getActiveDialog treats
 * the last entry as the active one.
 */
List<GwtDialog> dialogs;
/**
 * Saved parallel-view frame records, each an attribute list with an English title and x, y, width
 * and height; replaced whenever setViewParallelPreferences saves a parallel layout.
 */
GtValueList tasklist = null;

	JFrame frame;
	LTaskBar taskBar;
	LMenuBar menuBar;
	/**
	 * Panel of the task being shown, or null once taskRemoved drops it; getSelectionManager hands
	 * it out as the selection manager.
	 */
	LTaskPanel currentPanel;

	MonitorSplitPane displayMonitorSplitter;
	/**
	 * Name of the task shown most recently, saved as last_task on cleanup and shown again in
	 * parallel view at startup.
	 */
	String lastTaskName = null;
	LDisplayPanel displayPanel;
//
// Miscellaneous panels
//
	LTaskSearchPane searchPane;
	JLabel errorPanel;
	JPanel statusBar;
//
// Toolbars
//
	GActionToolBar mainToolBar;
	GActionToolBar prodToolBar;

/**
 * Task panels keyed by localized task name; newTaskSelected reuses an entry when present instead
 * of building a new panel, and cleanupWindow empties the map.
 */
Map<String, LTaskPanel> taskPanels;
//
// Actions
//
BasicAction[] defaultActions;
/**
 * Window-arrangement actions created disabled in getDefaultActions and switched together by
 * setWindowMenuEnabled.
 */
BasicAction closeWinAction ,closeAllWinAction, cascadeAction, tileHorizAction, tileVertAction;
/**
 * Shared by every window in the process: the first getDefaultActions call in any window creates it
 * and later windows reuse that same object.
 */
private static BasicAction visualizeNumbersAction;
/**
 * Set by the login action when the password matches the user name or is shorter than 8 characters,
 * then passed to the service provider in Start.run.
 */
private static boolean forceChangePswd = false;

/**
 * JFrame extended-state bits read from preferences; stays 0, the normal state, when none are
 * saved.
 */
private int windowState = 0;
/**
 * Startup bounds chosen by loadWindowPreferences, either the saved ones or a default derived from
 * the screen or the primary window.
 */
private Rectangle windowRect = null;
/**
 * Localized name set by loadUserPreferences to a task that exists among the task-bar definitions;
 * selected when no initial task is given.
 */
private String defaultTask = null;
private String helpsetName = null;

String[] idmap = null;

/**
 * Resource path fetched from the JNLP codebase host by loadStartupParameters.
 */
static String paramsFile = "/params.html";

boolean showToolbar = false;
private GPanel toolbarPanel;

/**
 * Call order matters here: the product contexts and their extra menu names must exist before
 * LMenuBar is built, preferences such as showToolbar and viewParallel must be loaded before
 * setupToolBars and setupDisplayPanel read them, and setupTaskMonitoringPanel must run before
 * setupDisplayPanel, which puts the display panel into that split pane.
 */
public LMainWindow(JFrame frame, LServiceProvider provider,
		   GtObject windowTaskBar, String sProductName)
{
this.frame = frame;
this.provider = provider;
this.windowTaskBar = windowTaskBar;
provider.setMainWindow(this);
dialogs = new ArrayList<GwtDialog>();
taskPanels = new HashMap<String, LTaskPanel>();
loadProductNameAndContext(windowTaskBar);
loadExtraWindowMenuNames(contextDefs);
loadUserPreferences();
menuBar = new LMenuBar(extraWindowMenuNames);
// The frame carries no Swing menu bar; the LMenuBar is laid out as a row of this panel instead.
frame.getRootPane().setJMenuBar(null);

// Only the primary window becomes JOptionPane's root frame, the parent of option panes opened
// without one.
if (provider.isPrimaryWindow())
    JOptionPane.setRootFrame(frame);
// The content pane's GridBag holds this panel alone, with weight 1 both ways, so the panel grows
// and shrinks with the frame.
GridBagLayout gridbag = new GridBagLayout();
GridBagConstraints c = new GridBagConstraints();
c.fill = GridBagConstraints.BOTH;
c.weightx = 1.0;
c.weighty = 1.0;
gridbag.setConstraints(this, c);
frame.getContentPane().setLayout(gridbag);
frame.getContentPane().add(this);

// Starting values for the shared constraints; each setup call below overwrites the row and fill
// for its own component.
getConstraints().fill = GridBagConstraints.BOTH;
getConstraints().gridy = 1;
getConstraints().weighty = 1.0;
setupTaskBar(sProductName);
setupMenuBar();
setupToolBars();
setupTaskMonitoringPanel();
setupDisplayPanel();
setupErrorPanel();
setupSearchPane();
setupStatusBar();
setBorder(null);
}

/**
 * Returns a rectangle only when the record has all four of x, y, width and height; for example x
 * 10, y 20, width 400, height 300 gives Rectangle(10, 20, 400, 300). A null record or any missing
 * value yields null, and newTaskSelected then places the frame without saved bounds.
 */
public Rectangle getParallelViewBounds(GtAttrList al)
{
    if (al == null)
    	return null;
    GtValue x = al.findSingleValueForAttr(GTA_PREF_X);
    GtValue y = al.findSingleValueForAttr(GTA_PREF_Y);
    GtValue w = al.findSingleValueForAttr(GTA_PREF_WIDTH);
    GtValue h = al.findSingleValueForAttr(GTA_PREF_HEIGHT);
    Rectangle r = null;
    if (x != null && y != null && w != null && h != null) {
        r = new Rectangle(x.getIntValue(), y.getIntValue(), w.getIntValue(),
                h.getIntValue());
    }
    else {
        r = null;
    }
    return r;
}

/**
 * Reopens every saved frame at its saved bounds without making it current (showResult false), then
 * selects lastTaskName with showResult true so the task bar and task menu follow it, and finally
 * brings that task to the front of the display panel.
 */
public void showTasks(GtValueList windowList, String lastTaskName)
{
    if (windowList == null || windowList.size() == 0)
        return;
    GtAttrList al = null;
    String title = null;
    for (int i = 0; (i < windowList.size()) ; i++) {
	al = windowList.valueAt(i).getAttrListValue();
        // Each saved record must carry a title; titles are stored in English and are localized
        // before matching the localized names used as task keys.
        title  = al.findSingleValueForAttr(GTA_PREF_TITLE).getStringValue();
        if (I18N.isLocalized()) {
            title = I18N.getLocalizedStringByEn(title);
        }
        newTaskSelected(title, false, getParallelViewBounds(al), false);
    }
    newTaskSelected(lastTaskName, false, null, true);
    displayPanel.showTask(lastTaskName);

}

public void initWindow(String initialTask, String initialSubtask, String[] initialPath)
    throws Exception
{
// Each context receives the provider and is started before any task panel is built; an exception
// from startUp leaves initWindow at once and reaches createApplicationWindow, which shows it and
// disposes the frame.
for (int i=0; (i < contextDefs.length); i++) {
    setupProductToolBar(contextDefs[i].getActions());
    contextDefs[i].setServiceProvider(provider);
    contextDefs[i].startUp();
}

// In parallel view the saved frames are restored and initialTask is not used; otherwise the
// requested task, or the default task, becomes current.
if (viewParallel) {
    showTasks(tasklist, lastTaskName);
} else {
	if (initialTask != null) {
        	newTaskSelected(initialTask, false, null, true);
        	// newTaskSelected has just set currentPanel, and an unknown initialTask still yields a
        	// panel because buildTaskPanel falls back to the first task definition.
        	currentPanel.setSelection(initialTask, initialSubtask, initialPath);
	} else {
        	newTaskSelected(defaultTask, false, null, true);
	}
}
}

/**
 * Returns the initialized window, or null after showing an error dialog and disposing the frame
 * when construction or initWindow throws. The saved state and bounds are applied while the frame
 * is still hidden, and showing it is deferred to the event thread.
 */
public static LMainWindow createApplicationWindow(LServiceProvider provider,
						  String appTitle,
						  String appIcon,
						  String product,
						  final String task,
						  final String subtask,
						  final String[] treePath)
{
final JFrame frame = new JFrame(appTitle);
// Maximizing is limited to the default screen's usable area, without the margins used for ordinary
// default bounds.
frame.setMaximizedBounds(getDefaultMaximumWindowBounds(null, false));

// setLayeredPane drops the old layered pane, which held the content pane, so the same content pane
// is set again to move it into the new GLayeredPane.
Container cp = frame.getContentPane();
frame.setLayeredPane(new GLayeredPane());
frame.setContentPane(cp);
GwtDialog.GlassPane glasspane = new GwtDialog.GlassPane(frame);
frame.getRootPane().setGlassPane(glasspane);

ImageIcon image = Util.getImageIcon(LMainWindow.class, appIcon);	
frame.setIconImage(image.getImage());
frame.setFocusTraversalPolicy(new GtFocusTraversalPolicy());

// The provider receives the frame before the window is constructed.
provider.frame = frame;
final LMainWindow mainWindow;
try
{
	mainWindow = new LMainWindow(frame, provider,
							 provider.getApplicationTaskBar(product),
								 "NetWorker");
	mainWindow.initWindow(task, subtask, treePath);
}
catch(Exception e)
{
	GwtDialog.systemErrorDialog(provider,e);
	frame.dispose();
	return null;
}

// The provider's server information is appended to the given application title.
frame.setTitle(appTitle + provider.getNWServerInfo());
frame.setExtendedState(mainWindow.windowState);
frame.setBounds(mainWindow.windowRect);

// Showing and focusing run on the event thread after this method has returned; in parallel view
// the last task is shown again once the frame is visible.
SwingUtilities.invokeLater(new Runnable() {
public void run()
{
frame.setVisible(true);
if(mainWindow.displayPanel.isViewParallel())
{
	mainWindow.displayPanel.showTask(mainWindow.lastTaskName);
}
frame.requestFocusInWindow();

// set the divider location to the middle at start up
SwingUtilities.invokeLater(new Runnable() {
	public void run()
	{
		// This inner invokeLater runs after the visible frame has been laid out, so the split pane
		// has a real height when the 0.5 proportion is turned into pixels; it dereferences
		// currentPanel, which initWindow has set.
		if (mainWindow.currentPanel.bottomPanel != null) {
			// The bottom panel's parent must be a GSplitPane, or this cast fails.
			GSplitPane pane = (GSplitPane)mainWindow.currentPanel.bottomPanel.getParent();
			pane.setDividerLocation((double)0.5);
		}
	} 
});
}
});

// postLaunch runs for every context after the frame's display has been scheduled; each failure is
// only logged, so one context cannot stop the others or the return of the window.
for (int i=0; (i < mainWindow.contextDefs.length); i++) {
    try {
	mainWindow.contextDefs[i].setServiceProvider(provider);
	mainWindow.contextDefs[i].postLaunch();
    } catch (Exception e) {
	Debug.println(e);
    }
}
return mainWindow;
}

/**
 * Concatenates every context's extra window-menu names in context order, keeping duplicates and
 * skipping contexts that return null; for example ["A","B"], null and ["C"] give ["A","B","C"].
 */
private void loadExtraWindowMenuNames(ProductContext[] contextDefs)
{
List extraNames = new ArrayList();
for (ProductContext context : contextDefs) {
    String[] productExtraMenus = context.getExtraWindowMenuNames();
    if (productExtraMenus != null) {
        for (String extraMenu : productExtraMenus) {
            extraNames.add(extraMenu);
        }
    }
}
extraWindowMenuNames = (String[]) extraNames.toArray(new String[extraNames.size()]);
}

/**
 * Reads the product name, shuts down any contexts from an earlier call, then instantiates the main
 * context class and each subproduct context class in definition order, and records the optional
 * help location.
 */
public void loadProductNameAndContext(GtObject windowTaskBar)
{
// The task-bar object must carry a name attribute; only its first value is used.
productName = (windowTaskBar.getAttrList().getValueListForAttr("name")).getFirstValue().getStringValue();
//
// Be sure to shutdown and clear out the old context definitions first
//
if (contextDefs != null) {
    for (int i=0; (i < contextDefs.length); i++) {
    	try {
    	    contextDefs[i].shutDown();
    	    // Shutdown failures are logged per context, so each remaining context is still shut
    	    // down.
    	    contextDefs[i].setServiceProvider(null);	// retain no pointer
    	} catch (Exception e) {
    	    Debug.println(e);
    	}
    }
}
// Without a product_context_definition no contexts are created here and no helpset name is
// recorded.
GtValue contextValue = windowTaskBar.getAttrList().getSingleValueForAttr("product_context_definition");
List contexts = new ArrayList();
if (contextValue != null) {
    String className = contextValue.getAttrListValue().getSingleValueForAttr("product_context_class").getStringValue();
    try {
	// Each class is loaded by name and built through its no-argument constructor; any failure,
	// including a class that is not a ProductContext, is logged and that context left out, so the
	// array can hold fewer contexts than there are definitions.
	Class contextClass = Class.forName(className);
	ProductContext context = (ProductContext) contextClass.newInstance();
	contexts.add(context);
    } catch (Exception e) {
	Debug.println(e);
    }
    // After loading the main context definition, handle the subproducts
    //	(if any) to see if we need to add their context definitions, too
    //
    GtValueList subproducts = contextValue.getAttrListValue().getValueListForAttr("subproduct_context_definition");
    // Subproduct contexts are added after the main one, so they come after it in contextDefs and
    // in every loop over that array.
    if (subproducts != null) {
	for (int i=0; (i < subproducts.size()); i++) {
	    className = (subproducts.valueAt(i).getAttrListValue().getSingleValueForAttr("product_context_class").getStringValue());
	    try {
		Class contextClass = Class.forName(className);
		ProductContext context = (ProductContext) contextClass.newInstance();
		contexts.add(context);
	    } catch (Exception e) {
		Debug.println(e);
	    }
	}
    }
    //
    // Set the context definitions
    //
    contextDefs = (ProductContext[]) contexts.toArray(new ProductContext[contexts.size()]);
    //
    // Get the product-specific help location, if any
    //
    GtValue helpLocationValue = contextValue.getAttrListValue().getSingleValueForAttr("product_online_help_location");
    // helpsetName stays null when the product names no help location.
    if (helpLocationValue != null) {
	helpsetName = helpLocationValue.getStringValue();
    }
}
}

private void loadUserPreferences()
{
//
// Retrieve user preferences from the GST server
//
// Font preferences
//
GtValueList fontFamily = provider.getUserPref(1, "pref_font_family");
// Font preferences use first argument 1; the look and feel is reset only when family, size and
// bold flag are all present, otherwise the startup font stays in effect.
GtValueList fontSize = provider.getUserPref(1, "pref_font_size");
GtValueList fontBold = provider.getUserPref(1, "pref_font_bold");
if (fontFamily != null && fontSize != null && fontBold != null) {
    LServiceProvider.setLookAndFeel(fontFamily.getFirstValue(), 
				    fontSize.getFirstValue(),
				    fontBold.getFirstValue());
}
//
// Restore our window's state
//
loadWindowPreferences();
// tasklist may be null; showTasks and getViewParallelPreference treat null and empty alike.
tasklist =  provider.getUserPref(0,
				 GTA_PREF_WINDOW_VIEW_PARALLEL);
GtValueList vl = provider.getUserPref(0,
				 GTA_PREF_WINDOW_VIEW_PARALLEL_MODE);
// A missing or empty mode preference means the single-task view.
if ((vl == null) || (vl.size() == 0)) {
	viewParallel = false;
}
else {
	viewParallel = (vl.valueAt(0)).getBooleanValue();
}

vl = provider.getUserPref(0,
				 GTA_PREF_WINDOW_SHOW_TOOLBAR);
if ((vl == null) || (vl.size() == 0)) {
	showToolbar = false;
}
else {
	showToolbar = (vl.valueAt(0)).getBooleanValue();
}
vl = provider.getUserPref(0,
			  GTA_PREF_LAST_TASK);
// The last task saved by cleanup wins; default_task is read only when no last_task value list
// exists at all.
if (vl == null)
    vl = provider.getUserPref(0,
			      "default_task");
// The task definitions must exist and hold at least one entry, since the fallback below reads
// entry 0.
GtValueList tasks = windowTaskBar.getAttrList().getValueListForAttr("task_definition");
if (vl != null) {
    defaultTask = vl.valueAt(0).getStringValue();
    if (I18N.isLocalized()) {
        defaultTask = I18N.getLocalizedStringByEn(defaultTask);
    }
    boolean found = false;
    // Both the saved name and each definition name are localized before comparing, because
    // preferences and definitions keep English names while task keys are localized.
    for (int i=0; (i < tasks.size()); i++) {
    	GtAttrList al = (tasks.valueAt(i)).getAttrListValue();
    	String taskName = al.getSingleValueForAttr("name").getStringValue();
    	if (I18N.isLocalized()) {
    	    taskName = I18N.getLocalizedStringByEn(taskName);
    	}
    	if (taskName.equals(defaultTask)) {
    	    found = true;
    	    break;
    	}
    }
    if (!found)
    	defaultTask = null;
}
//
// If we can't find the default task in the list of tasks returned
//	from the GST server, choose the first task in the list.
//
if (defaultTask == null) {
    // When no saved task matches a definition, the first task definition becomes the default.
    GtAttrList al = (tasks.valueAt(0)).getAttrListValue();
    defaultTask = al.getSingleValueForAttr("name").getStringValue();
    if (I18N.isLocalized()) {
        defaultTask = I18N.getLocalizedStringByEn(defaultTask);
    }
}

// lastTaskName starts as the default so it already names a valid task if nothing else is shown
// before saving.
lastTaskName = defaultTask;
}
//
// Load the window preferences
//
private void loadWindowPreferences()
{
//
// Get the window's state
//
GtValueList vl =  provider.getUserPref(0,
				       GTA_PREF_WINDOW_STATE);
// Window state, size and location are read separately; size and location count only when their
// lists hold exactly two values, and fields without a saved value stay 0 in savedBounds before the
// visibility check.
if (vl != null && vl.size() > 0) {
    windowState = vl.getFirstValue().getIntValue();
}
//
// Get the window's size in case we are not in fullscreen mode
//
Rectangle savedBounds = new Rectangle();
vl =  provider.getUserPref(0,
			   GTA_PREF_WINDOW_SIZE);
if (vl != null && vl.size() == 2) {
    savedBounds.width = vl.valueAt(0).getIntValue();
    savedBounds.height = vl.valueAt(1).getIntValue();
}
//
// Get the window's location in case we are not in fullscreen mode
//
vl =  provider.getUserPref(0,
			   GTA_PREF_WINDOW_LOCATION);
if (vl != null && vl.size() == 2) {
    savedBounds.x = vl.valueAt(0).getIntValue();
    savedBounds.y = vl.valueAt(1).getIntValue();
}
//
// Check the saved bounds are "fully" visible.  If they are not, use the
// 	default bounds.
//
if (isBoundsFullyVisible(savedBounds)) {
    // Saved bounds are kept only when isBoundsFullyVisible accepts them, so a layout saved for a
    // screen that is now absent is replaced.
    windowRect = savedBounds;
} else {
    Dimension defaultScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Without a primary window, a default screen at least 1000 pixels tall gets 50- and 25-pixel
    // margins; with one, the new frame always sits inside the primary frame with margins, for
    // example primary (0, 0, 1600, 900) gives (50, 25, 1500, 850).
    boolean useInsets = defaultScreenSize.height >= 1000;	// Skip insets on small screens
    windowRect = getDefaultMaximumWindowBounds(getPrimaryWindow(),
					       (getPrimaryWindow() == null) ? useInsets : true);
}
}
//
// Return true if the given bounds are "completely" visible on
//	one of the available devices.
//
private boolean isBoundsFullyVisible(Rectangle bounds)
{
// Bounds count as visible when one device contains them, or when they fit a strip from the origin
// whose width is the sum of the devices checked so far and whose height is the latest device's
// height. With two 1920x1080 screens, (1800, 100, 400, 300) fits neither screen alone but fits the
// 3840x1080 strip after the second one, so it is accepted. In headless mode the result is false.
boolean isVisibleBounds = false;
GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
try {
    //
    // Also check the combined width of the devices seen so far, so that
    //	bounds spanning several side-by-side screens count as visible.
    //
    Rectangle totalBounds = new Rectangle(new Point(0,0));
    GraphicsDevice[] devices = gEnv.getScreenDevices();
    for (int i=0; (i < devices.length); i++) {
	Rectangle deviceBounds = devices[i].getDefaultConfiguration().getBounds();
	totalBounds.width += deviceBounds.width;
	totalBounds.height = deviceBounds.height;
	if (deviceBounds.contains(bounds)) {
	    isVisibleBounds = true;
	    break;
	} else if (totalBounds.contains(bounds)) {
	    isVisibleBounds = true;
	    break;
	}
    }
} catch (java.awt.HeadlessException he) {
    // No large deal, this code is not needed when in headless mode
}
return isVisibleBounds;
}
//
// Return the primary window, if it exists; otherwise, null.
//
private JFrame getPrimaryWindow()
{
// Also null when the provider has no primary window registered.
LMainWindow mainWindow = LServiceProvider.getPrimaryWindow();
return (mainWindow != null) ? mainWindow.frame : null;
}
//
// Default window bounds: either the usable screen area or the parent
//	frame's bounds, optionally shrunk by a margin on each side.
//
private static Rectangle getDefaultMaximumWindowBounds(JFrame parent,
						       boolean useInsets)
{
// With no parent the result comes from the usable screen area, e.g. 1920x1040 gives (50, 25, 1820,
// 990) with insets or (0, 0, 1920, 1040) without; with a parent it is the parent's bounds shrunk
// by 50 pixels on the left and right and 25 on the top and bottom, or those bounds unchanged.
Rectangle windowBounds = null;
if (parent == null) {
    Rectangle usableBounds = getUsableBounds();
    if (useInsets) {
    	windowBounds = new Rectangle(new Point(50,25));
	windowBounds.width = usableBounds.width - (2 * 50);
	windowBounds.height = usableBounds.height - (2 * 25);
    } else {
    	windowBounds = new Rectangle(new Point(0,0));
	windowBounds.width = usableBounds.width;
	windowBounds.height = usableBounds.height;
    }
} else {
    Rectangle parentBounds = parent.getBounds();
    if (useInsets) {
	windowBounds = new Rectangle(parentBounds.x + 50, parentBounds.y + 25,
				     parentBounds.width - (2 * 50),
				     parentBounds.height - (2 * 25));
    } else {
	windowBounds = parentBounds;
    }
}
return windowBounds;
}

/**
 * Subtracts the default screen's insets from the screen size but keeps the origin at (0, 0): a
 * 1920x1080 screen with a 40-pixel bottom inset gives (0, 0, 1920, 1040). Headless mode returns
 * the fixed rectangle (100, 100, 1000, 750).
 */
private static Rectangle getUsableBounds()
{
Rectangle usableBounds = null;
Toolkit toolkit = Toolkit.getDefaultToolkit();
try {
    GraphicsDevice defaultScreen =
	GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    //
    // Get the total bounds that the NMC is allowed to use without
    //	stomping on other windows that may be present
    //
    Insets insets = toolkit.getScreenInsets(defaultScreen.getDefaultConfiguration());
    Dimension defaultScreenSize = toolkit.getScreenSize();
    defaultScreenSize.width -= (insets.left+insets.right);
    defaultScreenSize.height -= (insets.top+insets.bottom);
    usableBounds = new Rectangle(new Point(0,0));
    usableBounds.width = defaultScreenSize.width;
    usableBounds.height = defaultScreenSize.height;
} catch (HeadlessException exp) {
    usableBounds = new Rectangle(100, 100, 1000, 750);
}
return usableBounds;
}

/**
 * The task bar gets the window's task definitions and the current user; row 0 takes no extra
 * height and stretches only horizontally.
 */
private void setupTaskBar(String sProductName)
{
taskBar = new LTaskBar(this,
		       windowTaskBar.getAttrList().getValueListForAttr("task_definition"),
		       provider.getCurrentUser(),
		       sProductName);
//
// Add the banner and main menu
//
getConstraints().gridy = 0;
getConstraints().weighty = 0.0;
getConstraints().fill = GridBagConstraints.HORIZONTAL;
getConstraints().anchor = GridBagConstraints.NORTHWEST;
getConstraints().insets = Util.emptyInsets;
setConstraints(taskBar);
add(taskBar);
}

/**
 * Row 1 holds the menu bar with no vertical weight, so it keeps its preferred height.
 */
private void setupMenuBar()
{
getConstraints().gridx = 0;
getConstraints().gridy = 1;
getConstraints().weighty = 0.0;
getConstraints().fill = GridBagConstraints.BOTH;
getConstraints().anchor = GridBagConstraints.NORTHWEST;
setConstraints(menuBar);
add(menuBar);
}

/**
 * Row 2 holds one wrapper panel whose visibility follows showToolbar; inside it the main toolbar
 * in column 0 takes all spare width and the product toolbar in column 1 keeps its preferred width
 * at the right.
 */
private void setupToolBars()
{
toolbarPanel = new GPanel();
toolbarPanel.setVisible(showToolbar);
//
// Add the two toolbars
//
getConstraints().gridx = 0;
getConstraints().gridy = 2;
getConstraints().weightx = 1.0;
getConstraints().weighty = 0.0;
getConstraints().fill = GridBagConstraints.BOTH;
getConstraints().insets = Util.emptyInsets;
setConstraints(toolbarPanel);
add(toolbarPanel);
// These are the wrapper panel's own constraints, separate from this window's shared ones.
toolbarPanel.getConstraints().fill = GridBagConstraints.BOTH;
toolbarPanel.getConstraints().insets = Util.emptyInsets;
//
// Setup the main toolbar object
//
mainToolBar = new GActionToolBar(true);
mainToolBar.setRollover(true);
toolbarPanel.getConstraints().gridx = 0;
toolbarPanel.getConstraints().weightx = 1.0;
toolbarPanel.setConstraints(mainToolBar);
toolbarPanel.add(mainToolBar);
//
// Setup the product toolbar object
//
prodToolBar = new GActionToolBar(true);
prodToolBar.setRollover(true);
toolbarPanel.getConstraints().gridx = 1;
toolbarPanel.getConstraints().weightx = 0.0;
toolbarPanel.setConstraints(prodToolBar);
toolbarPanel.add(prodToolBar);
}

/**
 * The choice is stored on the server at once rather than at cleanup; toolbarPanel is null only
 * before setupToolBars has run.
 */
protected void setShowToolbar(boolean show)
{
showToolbar = show;
GtValueList vl = new GtValueList();
vl.addValue(new GtValue(showToolbar));
provider.setUserPref(0,
        GTA_PREF_WINDOW_SHOW_TOOLBAR,
        vl);
if (toolbarPanel != null)
	toolbarPanel.setVisible(showToolbar);
}

public void setupMainToolBar(BasicAction[] actions)
{
mainToolBar.setActions(actions);
}

public void setupProductToolBar(BasicAction[] actions)
{
prodToolBar.setActions(actions);
}

/**
 * The monitor split pane gets a real divider only if at least one context reports a
 * task-monitoring panel; row 3 carries weighty 1, so it takes all spare height of the window.
 */
private void setupTaskMonitoringPanel()
{
boolean hasPanel = false;

for (int i = 0; (i < contextDefs.length); i++) {
    if (contextDefs[i].hasTaskMonitoringPanel()) {
	hasPanel = true;
	break;
    }
}
displayMonitorSplitter = new MonitorSplitPane(hasPanel);
displayMonitorSplitter.setOrientation(JSplitPane.VERTICAL_SPLIT);
getConstraints().gridx = 0;
getConstraints().gridy = 3;
getConstraints().weighty = 1.0;
getConstraints().fill = GridBagConstraints.BOTH;
getConstraints().anchor = GridBagConstraints.NORTHWEST;
setConstraints(displayMonitorSplitter);
add(displayMonitorSplitter);
// Without any monitoring panel the bottom is an empty JPanel and the divider has zero size,
// leaving the display panel alone in view.
if (!hasPanel)	// empty JPanel
    displayMonitorSplitter.setBottomComponent(new JPanel());
}

/**
 * Requires displayMonitorSplitter from setupTaskMonitoringPanel; the display panel always goes in
 * the top half.
 */
private void setupDisplayPanel()
{
displayPanel  = new LDisplayPanel(this, viewParallel);
displayMonitorSplitter.setTopComponent(displayPanel);
}
//
// Hidden error label
//
private void setupErrorPanel()
{
// The label starts hidden; GridBagLayout gives invisible components no space, so row 4's weight
// only matters once something shows it.
errorPanel = new JLabel("error panel");
errorPanel.setHorizontalAlignment(JLabel.CENTER);
getConstraints().gridx = 0;
getConstraints().gridy = 4;
getConstraints().weighty = 1.0;
getConstraints().fill = GridBagConstraints.BOTH;
getConstraints().anchor = GridBagConstraints.NORTHWEST;
setConstraints(errorPanel);
add(errorPanel);
errorPanel.setVisible(false);
}
//
// Hidden task search pane
//
private void setupSearchPane()
{
// The search pane is also added hidden, in row 5.
searchPane = new LTaskSearchPane(this);
getConstraints().gridx = 0;
getConstraints().gridy = 5;
getConstraints().weighty = 0.0;
getConstraints().fill = GridBagConstraints.BOTH;
getConstraints().anchor = GridBagConstraints.NORTHWEST;
setConstraints(searchPane);
add(searchPane);
searchPane.setVisible(false);
}
//
// Status bar painted with a tiled background image
//
private void setupStatusBar()
{
// The status bar paints a tiled background image over its background color and resets that color
// after each look-and-feel change; with no image only the color shows.
ImageIcon icon = Util.getImageIcon(LMainWindow.class, "statusbar_bg");
statusBar = new JPanel() {
        // Called on every look-and-feel switch, so the custom color survives theme changes.
        public void updateUI()
        {
		super.updateUI();
    		setBackground(LJGoodiesCustomLookAndFeel.getCustomMainWindowColor());
        }
	public void paintComponent(Graphics g)
	{
	    super.paintComponent(g);
		if(icon != null)
		{	
			Dimension d = getSize();
			if (d.height != icon.getIconHeight()) {
				Image img = icon.getImage();
				BufferedImage bi = new BufferedImage(img.getWidth(null),
					d.height, BufferedImage.TYPE_INT_ARGB);
				Graphics gbi = bi.createGraphics();
				gbi.drawImage(img, 0, 0, img.getWidth(null), d.height, null);
			}
			
			Graphics2D g2 = (Graphics2D) g.create();

			// Adjust for panel insets
			Insets inset = this.getInsets();
			// The clip covers only the area inside the border insets, so tiles never paint over
			// the border.
			Rectangle clippingRegion = new Rectangle(this.getWidth()-(inset.left+inset.right),
				this.getHeight()-(inset.top+inset.bottom));
			g2.setClip(inset.left, inset.top,
				(int)clippingRegion.getWidth(),
				(int)clippingRegion.getHeight());	
		
			int yRepeat = 0;
			// Tiles are drawn in one row, j running from 0 to xRepeat inclusive: an inner width of
			// 300 with 40-pixel tiles gives ceil(7.5) = 8 and nine tiles spanning 360 pixels, with
			// the clip cutting off the overhang.
			int xRepeat = (int)Math.ceil(clippingRegion.getWidth()/icon.getIconWidth());
			for (int i = 0; i <= yRepeat; ++i) {
		    		for (int j = 0; j <= xRepeat; ++j) {
					icon.paintIcon(this, g2, j*icon.getIconWidth()+inset.left,
						i*icon.getIconHeight()+inset.top);
		    		}
			}
			g2.dispose();
		}
	}
 };
 // The fixed 113 by 14 size pins the height; the row's horizontal fill still stretches the width
 // across the window.
 Dimension size = new Dimension(113, 14);
 statusBar.setPreferredSize(size);
 statusBar.setMinimumSize(size);
 statusBar.setMaximumSize(size);
 statusBar.setSize(size);	
 statusBar.setLayout(new BoxLayout(statusBar, BoxLayout.X_AXIS));	
 statusBar.setBorder(LJGoodiesCustomLookAndFeel.getSeparatorBorder(true, false));
 getConstraints().gridx = 0;
 getConstraints().gridy = 5;
 getConstraints().weighty = 0.0;
 getConstraints().fill = GridBagConstraints.HORIZONTAL;
 getConstraints().anchor = GridBagConstraints.SOUTH;
 setConstraints(statusBar);
 add(statusBar);
}

/**
 * Swaps in the given monitoring panel, re-applies the saved distance from the bottom, and stores
 * the callback the divider's menu button uses to collect actions.
 */
public void setTaskMonitoringContents(GtObjectPanel panel,
					ServiceProvider.GetTaskMonitorViewActions viewActions)
{
Component c = displayMonitorSplitter.getBottomComponent();
if (c != null) {
    displayMonitorSplitter.remove(c);
}
displayMonitorSplitter.setBottomComponent(panel);
displayMonitorSplitter.handleSplitterLocation();
displayMonitorSplitter.setViewActions(viewActions);
}
//
// A simple class to help track JSplitPane divider location.
//
public class MonitorSplitPane extends GSplitPane implements ActionListener
{
/**
 * Set through setTaskMonitoringContents; actionPerformed calls it, so the menu button needs a
 * monitoring panel installed first.
 */
ServiceProvider.GetTaskMonitorViewActions viewActions;
boolean hasPanel;
/**
 * Set true around the programmatic divider move in handleSplitterLocation and checked by the
 * divider listener before it saves a location.
 */
boolean resizeingPane;
/**
 * Distance in pixels from the bottom edge, 150 until a saved preference replaces it: on a pane 700
 * pixels tall the divider sits at 550.
 */
int dividerLocation = 150;
/**
 * Resize listener on this pane. It has no initializer because updateUI may set it during the
 * superclass constructor.
 */
private ComponentAdapter resizeListener;

/**
 * Inner, not static, class: it reads the enclosing window's provider and taskPanels. With a
 * monitoring panel it loads the saved distance, turns on one-touch expansion and continuous layout
 * and replaces the divider buttons; without one it hides the divider.
 */
private MonitorSplitPane(boolean hasPanel) {
    this.hasPanel = hasPanel;
    if (hasPanel) {
    	GtValueList vl = provider.getUserPref(0,
    					      GTA_PREF_TASK_MONITOR_DIVIDER_LOCATION);
    	if (vl != null && vl.size() > 0) {
    	    dividerLocation = vl.valueAt(0).getIntValue();
        }
    	setOneTouchExpandable(true);
	setContinuousLayout(true);
        setDividerSize(10);
        patchDividerButtons();
    } else {
        setDividerSize(0);
    }
}
private void setViewActions(ServiceProvider.GetTaskMonitorViewActions viewActions) {
    this.viewActions = viewActions;
}
/**
 * Gives the divider its own GridBag layout: the left arrow in column 0 after a 12-pixel gap, the
 * right arrow in column 1 taking all spare width so the view menu button in column 2 is pushed to
 * the east edge with a 12-pixel right gap. This pane handles that menu button's clicks.
 */
private void patchDividerButtons() {

    // Add different buttons
    //
    BasicSplitPaneUI ui = (BasicSplitPaneUI)this.getUI();
    BasicSplitPaneDivider divider = ui.getDivider();
    GridBagLayout gridbag = new GridBagLayout();
       	GridBagConstraints c = new GridBagConstraints();
    divider.setLayout(gridbag);

    c.gridx = 0;
    c.gridy = 0;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(0, 12, 0, 5);
    c.anchor = GridBagConstraints.WEST;
    JButton button = setButton(true);
    gridbag.setConstraints(button, c);
    divider.add(button,c);

    c.insets = Util.emptyInsets;
    c.gridx = 1;
    c.weightx = 1.0;
    // The right arrow keeps the west anchor, so it sits directly after the left arrow instead of
    // centered in its wide column.
    button = setButton(false);
    divider.add(button,c);

    button = makeButton("menu", "i_tool_divider_view_8");
    c.insets = new Insets(0, 0, 0, 12);
    c.gridx = 2;
    c.weightx = 0.0;
    c.anchor = GridBagConstraints.EAST;
	gridbag.setConstraints(button, c);
    divider.add(button,c);
    button.addActionListener(this);

}

/**
 * Each look-and-feel change builds a new UI and divider, so the divider listener, the divider
 * border and the patched buttons are set up again here. The pane's resize listener is added
 * only once. If this runs from a superclass
 * constructor, hasPanel is still false, which is why the constructor calls patchDividerButtons
 * itself.
 */
public void updateUI() {
    super.updateUI();
    // The null check keeps a single resize listener across repeated look-and-feel changes.
    if (resizeListener == null) {
    resizeListener = new ComponentAdapter() {
	public void componentResized(ComponentEvent e) {
	   handleSplitterLocation();
	}
	public void componentShown(ComponentEvent e) {
	    handleSplitterLocation();
	}
    };
    this.addComponentListener(resizeListener);
    }
    BasicSplitPaneUI ui = (BasicSplitPaneUI)this.getUI();
    BasicSplitPaneDivider divider = ui.getDivider();
    divider.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    // Each UI brings a new divider, so this listener is attached to that divider every time.
    divider.addComponentListener(new ComponentAdapter() {
	public void componentMoved(ComponentEvent e) {
	    // Only user moves are meant to be saved: programmatic moves set resizeingPane, and panes
	    // without a monitoring panel save nothing.
	    if (!resizeingPane && hasPanel) {
                SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                         // Runs on a later event so it reads the settled divider location; a
                         // collapsed divider is not recorded, so expanding restores the last real
                         // distance.
                         if (!isDividerExpanded()) {
		             // Stores the distance from the bottom, e.g. pane height 700 with the divider
		             // at 520 saves 180.
		             dividerLocation = getHeight() - getDividerLocation();
		             GtValueList pref = new GtValueList();
                             pref.addValue(new GtValue(dividerLocation));
                             provider.setUserPref(0,
                                        GTA_PREF_TASK_MONITOR_DIVIDER_LOCATION,
                                        pref);
                        }
                     }
                 });
	    }
        }
    });
    if (hasPanel) {
	patchDividerButtons();
    }
}
/**
 * Without a monitoring panel the divider goes to the very bottom (proportion 1.0); with one, the
 * stored distance from the bottom is re-applied unless a one-touch button has collapsed a side,
 * which then stays collapsed.
 */
public void handleSplitterLocation() {
    if (!hasPanel) {
        setDividerLocation(1.0);
    } else if (!isDividerExpanded()) {
	resizeingPane = true;
        setDividerLocation(getHeight() - dividerLocation);
	resizeingPane = false;
    }
}
/**
 * Reads the non-public keep-hidden flag of BasicSplitPaneUI through reflection, which is true
 * while a one-touch button has collapsed one side; any reflection failure is logged and reported
 * as false.
 */
public boolean isDividerExpanded() {
    BasicSplitPaneUI ui = (BasicSplitPaneUI) this.getUI();
    try {
    	Method hidden = BasicSplitPaneUI.class.getDeclaredMethod("getKeepHidden");
    	hidden.setAccessible(true);
    	Boolean ret = (Boolean) hidden.invoke(ui);
	return ret.booleanValue();
    } catch (Exception e) {
    	Debug.println(e);
    }
    return false;
}
// Create the button
//
public JButton makeButton(String name, String iconName) {
    // Returns a flat, unfocusable button that keeps the default cursor, with separate images for
    // the normal, disabled, rollover and pressed states taken from the named icon.
    JButton button = new JButton()
    {
	// Clicking these buttons does not take focus from the panels above and below.
	public boolean isFocusTraversable()  {
	    return false;
	}
    };
    Icon icon = Util.getButtonImageIcon(this.getClass(), iconName, 1, 0);
    button.setIcon(icon);
    icon = Util.getButtonImageIcon(this.getClass(), iconName, 6, 0);
    button.setDisabledIcon(icon);
    icon = Util.getButtonImageIcon(this.getClass(), iconName, 2, 0);
    button.setRolloverIcon(icon);
    icon = Util.getButtonImageIcon(this.getClass(), iconName, 3, 0);
    button.setPressedIcon(icon);
    Util.initUndecoratedButton(button, name, null);
    button.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    button.setRequestFocusEnabled(false);
    return button;
}
//
// Sets the divider button
//
public JButton setButton(boolean isLeft) {
    // Builds a replacement arrow button, then through reflection swaps it into the divider's
    // protected leftButton or rightButton field and moves the original's first action listener
    // onto it, so one-touch expand and collapse keep working with the new images. On failure the
    // new button is returned without that listener.
    BasicSplitPaneUI ui = (BasicSplitPaneUI)this.getUI();
    BasicSplitPaneDivider divider = ui.getDivider();
    String iconName = isLeft ? "i_tool_divider_left_8" : "i_tool_divider_right_8";
    String name = isLeft ? "left" :"right";
    JButton button = makeButton(name, iconName);
    try {
	Field hidden = BasicSplitPaneDivider.class.getDeclaredField(isLeft ? "leftButton" : "rightButton");
       hidden.setAccessible(true);
       JButton original = (JButton) hidden.get(divider);
       ActionListener[] listeners = original.getActionListeners();

      // The original must have at least one listener; only the first is moved, and the original is
      // taken off the divider.
      original.removeActionListener(listeners[0]);
      divider.remove(original);
      hidden.set(divider, button);
      button.addActionListener(listeners[0]);
    } catch (Exception e) {
      Debug.println(e);
    }
    return button;
}

/**
 * Asks the stored view-actions callback to fill the list and name the task it belongs to, binds
 * each action to that task's panel and this window's provider, sorts them into popup-menu order
 * and shows the menu centered on the clicked button.
 */
public void actionPerformed(ActionEvent e) {
    List actions = new ArrayList();
    String taskName = viewActions.getViewActions(actions);
    // A task name with no panel gives every action a null selection manager.
    SelectionManager mgr = taskPanels.get(taskName);
    for (int i = 0; (i < actions.size()); i++) {
	BasicAction action = (BasicAction) actions.get(i);
	action.setSelectionManager(mgr);
	action.setServiceProvider(getServiceProvider());
    }
    BasicAction[] sortedActions = (BasicAction[]) actions.toArray(new BasicAction[actions.size()]);
    Sort.sort(sortedActions, BasicAction.SORT_POPUPMENU);
    JComponent source = (JComponent) e.getSource();
    Rectangle r = source.getBounds();
    GActionPopupMenu.showPopupMenu(sortedActions, (JComponent) source, r.width/2, r.height/2);
}
}
//
// Clean up this window when the GWT client terminates, window by window.
//
public void cleanupWindow()
{
//
// Save the preferences first - before anything else is cleaned up.
//
saveWindowPreferences();
//
// Be sure to shutdown and clear out the old context definitions
//
if (contextDefs != null) {
    // Contexts are shut down right after preferences are saved, and each failure is only logged so
    // the teardown below still runs.
    for (int i=0; (i < contextDefs.length); i++) {
	try {
	    contextDefs[i].shutDown();
	    contextDefs[i].setServiceProvider(null);	// retain no pointer
	} catch (Exception e) {
	    Debug.println(e);
	}
    }
}
//
// Remove any toolbar icons first that may be registered as SelectionManagers.
//
BasicAction[] defaults = getDefaultActions();
for (BasicAction action : defaults) {
    action.setSelectionManager(null);
}
mainToolBar.removeAllActions();
prodToolBar.removeAllActions();
//
// Clean up and remove the task panels
//
Iterator keys = taskPanels.entrySet().iterator();
while (keys.hasNext()) {
    Map.Entry entry = (Map.Entry) keys.next();
    LTaskPanel lTaskPanel = (LTaskPanel) entry.getValue();
    //
    // Deselect the current subtask first
    //
    lTaskPanel.currentSubtaskDeselected();
    //
    // Now clean up the LTaskPanel object
    //
    lTaskPanel.taskPanelRemoved();
    // Removing through the iterator is the only way to drop entries while iterating without a
    // ConcurrentModificationException.
    keys.remove();
}
//
// Remove all of our components from the JFrame's content pane and root pane
//
frame.getContentPane().setLayout(null);
// The content pane and root pane are stripped depth-first before their removeAll calls.
this.removeComponents(frame.getContentPane());
this.removeComponents(frame.getRootPane());
frame.getContentPane().removeAll();
frame.getRootPane().removeAll();
frame.getLayeredPane().removeAll();
frame.removeAll();
//
// Remove menu items explicitly as they may be holding onto Action objects
//
menuBar.removeAllMenus();
//
// Remove main window components
//
this.removeAll();
// References are cleared last, so nothing in this window may be used after cleanup.
displayPanel = null;
defaultActions = null;
taskPanels = null;
menuBar = null;
taskBar = null;
provider = null;
frame = null;
}
//
// Remove all components from the given container, recursing down into
//	child containers first.
//
public static void removeComponents(Container cont)
{
// Repeatedly removes the child at index 0, first emptying it when it is itself a container, until
// the container is empty. It returns from the whole call at once on a child with no parent or on a
// JIDE ScrollableTabViewport, leaving that child and its later siblings in place.
if (cont == null)
    return;
while (cont.getComponentCount() > 0) {
    Component comp = cont.getComponent(0);
    if (comp instanceof Container) {
	removeComponents((Container) comp);
    }
    Container parent = comp.getParent();
    if (parent == null) {
	return;
    }
    if (comp instanceof BasicJideTabbedPaneUI.ScrollableTabViewport) {
        return;
    }
    cont.remove(0);
}
}

/**
 * Returns the first saved record whose localized title equals taskName, or null when there is no
 * list, it is empty, or no title matches.
 */
public GtAttrList getViewParallelPreference(String taskName)
{

    if (tasklist == null || tasklist.size() == 0) {
        return null;
    }
    GtAttrList al = null;
    String title = null;
    for (int i = 0; (i < tasklist.size()) ; i++) {
        al = tasklist.valueAt(i).getAttrListValue();
        title  = al.findSingleValueForAttr(GTA_PREF_TITLE).getStringValue();
        if (I18N.isLocalized()) {
            title = I18N.getLocalizedStringByEn(title);
        }
        if (title.equals(taskName)) {
            return al;
         }
    }
    return null;
}

/**
 * Always stores the current view mode; in parallel view it also stores one record per internal
 * frame with its English title and bounds and makes that list the new tasklist. In single view the
 * earlier frame list is left as it was, on the server and in tasklist.
 */
public void setViewParallelPreferences()
{

GtValueList vl = new GtValueList();
viewParallel = displayPanel.isViewParallel();
vl.addValue(new GtValue(viewParallel));
provider.setUserPref(0, GTA_PREF_WINDOW_VIEW_PARALLEL_MODE, vl);

if (!displayPanel.isViewParallel()) {
	return;
}
else {
	vl = new GtValueList();
}
// A frame at (0, 0, 640, 480) becomes a record with its title, x 0, y 0, width 640 and height 480;
// with no frames an empty list is stored.
JInternalFrame[] allFrames = displayPanel.getAllInternalFrames();
if (allFrames != null && allFrames.length > 0) {
    for (int index = 0; index < allFrames.length; index++) {
	GtAttrList iframe = new GtAttrList();
	// Every internal frame of the display panel is expected to be a GInternalFrame.
	GInternalFrame frameNext = (GInternalFrame) allFrames[index];
	if (I18N.isLocalized()) {
	    iframe.addAttr(new GtAttr(GTA_PREF_TITLE, 
                       new GtValue(I18N.getEnByLocalizedStr(frameNext.getFrameName()))));
        } else {
	    iframe.addAttr(new GtAttr(GTA_PREF_TITLE, 
                       new GtValue(frameNext.getFrameName())));
	}
	iframe.addAttr(new GtAttr(GTA_PREF_X, 
                       new GtValue(frameNext.getBounds().x)));
	iframe.addAttr(new GtAttr(GTA_PREF_Y, 
                       new GtValue(frameNext.getBounds().y)));
	iframe.addAttr(new GtAttr(GTA_PREF_WIDTH, 
                       new GtValue(frameNext.getBounds().width)));
	iframe.addAttr(new GtAttr(GTA_PREF_HEIGHT, 
                       new GtValue(frameNext.getBounds().height)));
	vl.addValue(new GtValue(iframe));
    }
}
provider.setUserPref(0,
		     GTA_PREF_WINDOW_VIEW_PARALLEL,
		     vl);
// Keeping tasklist in step means getViewParallelPreference sees the layout just saved.
tasklist = vl;

}
//
// Save the window preferences
//
private void saveWindowPreferences()
{
//
// Get and set the parallel view preferences
//
setViewParallelPreferences();
//
// Get the extended state of the JFrame
//
int state = frame.getExtendedState();
//
// Save the window state
//
GtValueList vl = new GtValueList();
// Saves the view preferences first, then the frame's extended state, size, location and current
// task, in that order.
vl.addValue(new GtValue(state));
provider.setUserPref(0,
		     GTA_PREF_WINDOW_STATE,
		     vl);
//
// Get the window's bounds
//
Rectangle bounds = frame.getBounds();
//
// If the window location is negative, fall back to the default bounds
//	anchored at (0,0).
//
if (bounds.x < 0 || bounds.y < 0) {
    // A negative x or y replaces the whole rectangle, size included, with the usable screen area
    // at the origin: (-8, -8, 1936, 1056) is saved as (0, 0, usable width, usable height).
    bounds = getDefaultMaximumWindowBounds(null, false);	// get (0,0,width,height)
}
//
// Save the window size
//
vl = new GtValueList();
vl.addValue(new GtValue(bounds.width));
vl.addValue(new GtValue(bounds.height));
provider.setUserPref(0,
		     GTA_PREF_WINDOW_SIZE,
		     vl);
//
// Save the current window location
//
vl = new GtValueList();
vl.addValue(new GtValue(bounds.x));
vl.addValue(new GtValue(bounds.y));
provider.setUserPref(0,
		     GTA_PREF_WINDOW_LOCATION,
		     vl);
//
// Save the current task name
//
vl = new GtValueList();
// The task name is turned back into English so the saved value does not depend on the locale;
// loadUserPreferences localizes it again.
vl.addValue(new GtValue(I18N.getEnByLocalizedStr(lastTaskName)));
provider.setUserPref(0,
		     GTA_PREF_LAST_TASK,
		     vl);
}

String getDefaultTask()
{
return defaultTask;
}

/**
 * False when no panel is current; names are compared exactly.
 */
private boolean isCurrentTask(String taskName)
{
return (currentPanel != null) && currentPanel.getTaskName().equals(taskName);
}
//
// The input Rectangle bounds != null when this method
//	is called during window startup with the saved
//	LTaskPanels bounds Rectangle
//
public void newTaskSelected(String taskName, boolean fromTaskBar, Rectangle bounds, boolean showResult)
{
// Selecting the current task again does nothing. showResult true marks a visible selection: the
// task bar highlight, the old subtask's deselection (single view only) and the task menu change
// only then, while startup restoration of parallel frames passes false.
if (isCurrentTask(taskName))
    return;

if (showResult) {
	taskBar.selectNewTask(taskName);
}

if (showResult && (currentPanel != null) && !(displayPanel.isViewParallel())) {
    currentPanel.currentSubtaskDeselected();
}

if (showResult) {
	menuBar.newTaskMenu(taskName);
}

// An existing panel is reused; in parallel view it is added to the display again at the given
// bounds, then asked to refresh its subtask.
LTaskPanel newPanel = taskPanels.get(taskName);
if (newPanel == null) {
	if (showResult) {
		// Before a new panel exists, the menu is reset to the default actions alone.
		newSubtaskSelection(null);
    }
    currentPanel = buildTaskPanel(taskName, bounds, showResult);
	if (showResult) {
    	if (displayPanel.isViewParallel())
		{
			// The window-arrangement actions become usable once a visible selection builds a frame
			// in parallel view.
			setWindowMenuEnabled(true);
		}
	}
}
else {
    currentPanel = newPanel;
    if (displayPanel.isViewParallel()) {
        displayPanel.addTask(newPanel, bounds);
    }
    newPanel.refreshSubtask(showResult);
}

displayPanel.showTask(taskName);

// The name comes from the panel rather than the argument because buildTaskPanel may substitute the
// first task for an unknown name.
lastTaskName = currentPanel.getTaskName();
// The task search pane's index is cleared on every task switch that gets this far.
searchPane.clearSearchIndex();
}

/**
 * Looks up the task definition by localized name and takes its hid_name, its add_bottom_panel flag
 * (false when absent) and its subtask definitions; the new panel is added to the display at the
 * given bounds.
 */
LTaskPanel buildTaskPanel(String taskName, Rectangle bounds, boolean showResult)
{
GtValueList vl = windowTaskBar.getAttrList().getValueListForAttr("task_definition");
GtValueList subtasks = null;
String hidName = null;
String name = null;
boolean addBottomPanel = false;
for (int i=0; (i < vl.size()); i++) {
    GtAttrList al = (vl.valueAt(i)).getAttrListValue();
    name = al.getSingleValueForAttr("name").getStringValue();
    if (I18N.isLocalized()) {
        name = I18N.getLocalizedStringByEn(name);
    } 
    if (name.equals(taskName)) {
	hidName = al.getSingleValueForAttr("hid_name").getStringValue();
	GtValue addBottomPanelValue = al.getSingleValueForAttr("add_bottom_panel");
	if (addBottomPanelValue != null)
	    addBottomPanel = addBottomPanelValue.getBooleanValue();
	subtasks = al.getValueListForAttr("subtask_definition");
	break;
    }
}
// With no match, or a match without subtask definitions, the first definition is used under its
// name as stored in the definitions.
if (subtasks == null) {
    //
    // just show the default task
    //
    GtAttrList al = (vl.valueAt(0)).getAttrListValue();
    taskName = al.getSingleValueForAttr("name").getStringValue();
    hidName = al.getSingleValueForAttr("hid_name").getStringValue();
    subtasks = al.getValueListForAttr("subtask_definition");
}

LTaskPanel newPanel = new LTaskPanel(this, taskName, hidName, addBottomPanel,
			      subtasks, showResult);
displayPanel.addTask(newPanel, bounds);
return newPanel;
}

public LTaskPanel getTaskPanel(String taskName)
{
return taskPanels.get(taskName);
}

/**
 * A null and an empty array are treated alike: the menu then shows only the default actions.
 */
public void newSubtaskSelection(BasicAction[] actions)
{
BasicAction[] defaults = getDefaultActions();

if ((actions == null) || (actions.length == 0)) {
    menuBar.newActions(defaults, null);
} else {
    menuBar.newActions(defaults, actions);
}
}

/**
 * Clears the current panel if it belongs to the removed task and deselects the removed panel's
 * subtask, so that panel must still be in taskPanels. When lastTask is true the task bar selection
 * and task menu are cleared and the window-arrangement actions disabled; with no current panel
 * left, toolbar and menu fall back to the default actions.
 */
public void taskRemoved(String taskName, boolean lastTask)
{
if (isCurrentTask(taskName)) {
    currentPanel = null;
}
taskPanels.get(taskName).currentSubtaskDeselected();
if (lastTask) {
    taskBar.unselectTasks();
    menuBar.removeTaskMenu();
	setWindowMenuEnabled(false);
}

if (currentPanel == null) {
    BasicAction[] defaults = getDefaultActions();
    setupMainToolBar(defaults);
    menuBar.newActions(defaultActions, null);
}
}

/**
 * Built once per window and then cached: the common actions, the window-arrangement actions
 * disabled until parallel frames exist, help, about and font actions, the shared
 * number-visualization action, each context's extra actions, then any action classes listed in
 * action_definition. Menus and toolbars receive them in this order.
 */
BasicAction[] getDefaultActions()
{
if (defaultActions == null) {
	GtList defaults = new GtList();
	defaults.addElement(new LCommonActions.CloseAction(provider));
	defaults.addElement(new LCommonActions.NewAction());
	defaults.addElement(new LCommonActions.PropertiesAction());
	defaults.addElement(new LCommonActions.DeleteAction());
	defaults.addElement(new LCommonActions.CopyAction());
	defaults.addElement(new LCommonActions.PasteAction());
	defaults.addElement(new LCommonActions.FindAction(this));
	defaults.addElement(new LCommonActions.ViewParallelAction(this));
	defaults.addElement(new LCommonActions.ShowToolbarAction(this));
	closeWinAction = new LCommonActions.CloseWinAction(this);
	closeWinAction.setEnabled(false);
	defaults.addElement(closeWinAction);
	closeAllWinAction = new LCommonActions.CloseAllWinAction(this);
	closeAllWinAction.setEnabled(false);
	defaults.addElement(closeAllWinAction);
	cascadeAction = new LCommonActions.CascadeAction(this);
	cascadeAction.setEnabled(false);
	defaults.addElement(cascadeAction);
	tileHorizAction = new LCommonActions.TileHorizAction(this);
	tileHorizAction.setEnabled(false);
	defaults.addElement(tileHorizAction);
	tileVertAction = new LCommonActions.TileVertAction(this);
	tileVertAction.setEnabled(false);
	defaults.addElement(tileVertAction);
	defaults.addElement(new LCommonActions.ContentsAction(provider, this));
	defaults.addElement(new LCommonActions.ContextSensitiveHelpAction(provider, this));
	defaults.addElement(new LCommonActions.NetWorkerSupportAction(provider, this));
	defaults.addElement(new LCommonActions.NetWorkerOnlineComAction(provider, this));
	defaults.addElement(new LAboutAction(provider));
	defaults.addElement(new LCommonActions.FontAction(provider));
	if (visualizeNumbersAction == null) {
		visualizeNumbersAction = new LCommonActions.VisualNumberColumnsAction(provider);
	}
	defaults.addElement(visualizeNumbersAction);
	//
	// Set the actions from product-specific context definitions
	//
	for (ProductContext context : contextDefs) {
	    context.addExtraDefaultActions(defaults);
	}
	// Action classes that fail to load come back null from createAction and are skipped.
	GtValueList actionDef = windowTaskBar.getAttrList().getValueListForAttr("action_definition");
	if (actionDef != null) {
	   for (GtValue definition : actionDef) {
		BasicAction action = createAction(definition);
		if (action != null)
		    defaults.addElement(action);
	    }
	}
	defaultActions = (BasicAction[]) defaults.toArray(new BasicAction[defaults.size()]);
    }
    return defaultActions;
}

/**
 * Needs getDefaultActions to have run, since that method creates these five actions.
 */
private void setWindowMenuEnabled(boolean b)
{
closeWinAction.setEnabled(b);
closeAllWinAction.setEnabled(b);
cascadeAction.setEnabled(b);
tileHorizAction.setEnabled(b);
tileVertAction.setEnabled(b);
}

/**
 * Builds the action named by action_class through its no-argument constructor and gives it the
 * provider; any failure is logged and yields null.
 */
private BasicAction createAction(GtValue actionDefValue)
{
BasicAction action = null;
try {
    GtAttrList al = actionDefValue.getAttrListValue();
    String className = al.getSingleValueForAttr("action_class").getStringValue();
    Class actionClass = Class.forName(className);
    action = (BasicAction) actionClass.newInstance();
    action.setServiceProvider(provider);
} catch (Exception e) {
    Debug.println(e);
}
return action;
}

String getHelpsetName()
{
return helpsetName;
}
//
// SelectionManager support
//
public SelectionManager getSelectionManager()
{
// Null when no task is current.
return currentPanel;
}

public ServiceProvider getServiceProvider()
{
return provider;
}

/**
 * Adding appends even a dialog already present; removing searches from the end and drops only the
 * last equal entry.
 */
public void dialogAddRemove(GwtDialog dialog, boolean add)
{
if (!add) {
    for (int i=dialogs.size()-1; (i >= 0); i--) {
	if (dialogs.get(i).equals(dialog)) {
	    dialogs.remove(i);
	    return;
	}
    }
} else {
    dialogs.add(dialog);
}
}

/**
 * Collects registered dialogs whose window is owned by the given dialog's window; returns null,
 * not an empty list, when none match.
 */
public List<GwtDialog> getChildDialogs(GwtDialog dialog)
{
List results = null;
for (int i=0; (i < dialogs.size()); i++) {
    GwtDialog dlg = (GwtDialog) dialogs.get(i);
    if (dlg.getWindow().getOwner().equals(dialog.getWindow())) {
	if (results == null) {
	    results = new ArrayList();
	}
	results.add(dlg);
    }
}
return results;
}

/**
 * The most recently registered dialog counts as active; null when none is registered.
 */
Window getActiveDialog()
{
Window win = null;

if (dialogs.size() > 0) {
	GwtDialog dlg = dialogs.get(dialogs.size()-1);
	win = dlg.getWindow();
}
return win;
}

/**
 * Gives each registered dialog its window-closing handling first, then disposes the frame and
 * shuts down the memory monitor observer.
 */
void disposeAllWindows(WindowEvent e)
{
for (int i=0; (i < dialogs.size()); i++) {
	GwtDialog dlg = dialogs.get(i);
	dlg.windowClosing(e);	// pre-confirmation
}

frame.dispose();
MemoryMonitorObserver.getInstance().shutDown();
}

/**
 * Locks or unlocks the glass pane of each registered dialog; the frame itself is not touched here.
 */
public void lockWindow(boolean lock) 
{
	for (GwtDialog dialog : dialogs) {
		dialog.lockGlassPane(lock);
	}
}

public void setBusyCursor(Cursor cursor) 
{
	for (GwtDialog dialog : dialogs) {
		dialog.setBusyCursor(cursor);      	
	}   
}

/**
 * Entry point: an unsupported Java version shows an error dialog and returns before anything else
 * starts; otherwise fonts are registered, Start is queued on the event thread and the background
 * preload thread is started.
 */
public static void main(String[] args)
{
//
// Check Java version first, if mismatch, show the error window and exit
//
if (!isSupportedJVM()) {
    String msg;
    Object[] arguments = { "NetWorker Management Console",
		       System.getProperty("java.version"),
		       MAJOR_VERSION
    		    };
    msg = GstMessageFormat.format(
	I18N.JI18N(142784,
		   "Your Java version ({1}) is not supported by {0}.  {0}\n" +
		   "requires JRE {2} or greater.  Please update to a supported version."),
	arguments);
    GwtDialog dialog = new GwtDialog(null, I18N.JI18N(2902,"Error"), true, msg);
    dialog.show();
    return;
}

// The bundled fonts are registered before any window asks for them; the following property makes
// object sorts use the legacy merge sort, which does not throw IllegalArgumentException for
// comparators that break the comparison contract as TimSort may.
registerFonts();
// Use the legacy merge sort
//
System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
Start start = new Start(args);
SwingUtilities.invokeLater(start);
// start the Batik initialization in the background
Thread t = new Thread(new LoadBatikClasses());
// The preload runs on its own thread so the event thread is not held up.
t.start();
}

/**
 * Reads each bundled TrueType file from the /fonts/ resources and registers it with the local
 * graphics environment, so the font family names the login dialog asks for resolve to these faces.
 */
private static void registerFonts(){
    String[] ttfs = {
            "Roboto-Regular.ttf",
            "Roboto-Italic.ttf",
            "Roboto-Light.ttf",
            "Roboto-LightItalic.ttf",
            "Roboto-Medium.ttf",
            "Roboto-MediumItalic.ttf"
    };
    for (String ttf : ttfs) {
        InputStream is = Util.getResourceAsStream(LMainWindow.class, "/fonts/"+ttf);
        registerFont(is);
    }
}

/**
 * Closes the stream in every case; a bad font file or read error is logged and that font skipped.
 */
private static void registerFont(InputStream is){
    try {
        //Create a font using the font file loaded as an inputstream
        Font font = Font.createFont(Font.TRUETYPE_FONT, is);

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        //Register the font
        ge.registerFont(font);
    }
    catch(FontFormatException | IOException e)
    {
        Debug.print(1, "Register font failed." + e);
    }
    finally
    {
        try{ is.close(); }catch(Exception e){}
    }

}

/**
 * Takes the first number, or the second when the first is 1: "1.8.0_201" splits into 1, 8, 0, 201
 * and gives 8, "11.0.2" gives 11, and "1.7.0_80" gives 7, which is rejected. A version string that
 * does not start with a number throws NumberFormatException.
 */
private static boolean isSupportedJVM()
{
String version = System.getProperty("java.version");
// Versions look like "1.8.0_201" or "11.0.2"
String[] parts = version.split("[._-]");
int sys_major_version = Integer.parseInt(parts[0]);
if (sys_major_version == 1 && parts.length > 1)
	sys_major_version = Integer.parseInt(parts[1]);
if (sys_major_version < MAJOR_VERSION) {
    return false;
}
return true;
}

/**
 * Runnable started by main on a background thread; its run only constructs one object from the
 * constant SVG text and discards it.
 */
public static class LoadBatikClasses implements Runnable
{
	/**
	 * Small fixed 16x16 SVG document used only as input for that construction.
	 */
	private static final String SVGDOC = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\t<!-- Generator: Adobe Illustrator 14.0.0, SVG Export Plug-In . SVG Version: 6.00 Build 43363)  -->\t<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\t<svg version=\"1.1\" id=\"Layer_1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" x=\"0px\" y=\"0px\" width=\"16px\" height=\"16px\" viewBox=\"0 0 16 16\" enable-background=\"new 0 0 16 16\" xml:space=\"preserve\">    \t<rect x=\"4.375\" y=\"2.702\" fill=\"none\" stroke=\"#231F20\" stroke-width=\"0.25\" width=\"10\" height=\"10\"/>\t<rect x=\"6.137\" y=\"7.127\" fill=\"#231F20\" stroke=\"#231F20\" stroke-width=\"0.25\" width=\"6.477\" height=\"1.149\"/>\t</svg>";

	public void run()
	{
		loadBatikClasses();
	}

	private static void loadBatikClasses()
	{
	// Preload Batik classes by parsing a small SVG document
	new C(new StringReader(SVGDOC));
	}
}

/**
 * Runs on the event thread: parses the flags, sets the initial look and feel, optionally lets the
 * user pick a font, logs in, prepares the shared provider and preferences, spawns the application
 * windows and, in single-instance mode, registers for later launches.
 */
public static class Start implements Runnable
{
String[] args;

private Start(String[] args)
{
this.args = args;
}

public void run()
{
String gstserver = null;
String product = null;
String server = null;
String port = null;
String nwServerPort = null;
int nwServerPortNum = 0;
String username = null;
String password = null;

String task = null;
// Used unless -n gives another port.
int portnum = 1970; // default gst port number
int dbportnum = 0;
int httpport = 0;
boolean single = false;
GtObject instance = null;
String debugFile = null;
    String authCode = null;
    String issuer = null;
    boolean sso = false;
    
    Lm.verifyLicense("Sample Corp", "NetWorker",
            "LICENSE_KEY_PLACEHOLDER");

// Each flag takes the following argument only when one exists, so a flag in last position is
// ignored, as are unknown arguments; a non-numeric value for -P, -h, -n, -b or -d throws
// NumberFormatException and ends startup.
for (int i = 0; i < args.length; i++) {
    if (args[i].equals("-g")) {	// remote server
	if (i < (args.length - 1)) {
	    gstserver = args[++i];
	    // When an IP address is used, attempt to get the FQDN
	    //	or the system's DNS alias by doing a reverse lookup
	    try {
		// For an IP address this tries the DNS name; a host name given as text is returned as
		// given, and an unresolvable value is kept.
		InetAddress ia = InetAddress.getByName(gstserver);
		gstserver = ia.getHostName();
	    } catch (UnknownHostException e) {
		// We have an IP - continue
	    }
	}
    } else if (args[i].equals("-f")) { // debug file
	if (i < (args.length - 1)) {
	    debugFile = args[++i];
	    if (debugFile != null) {
            try {
                File file = new File(debugFile);
                // Both output streams are redirected, appending in UTF-8, only when the file is
                // writable or could be created; otherwise they stay as they were.
                if (file.canWrite() || file.createNewFile()) {
                    FileOutputStream fos = new FileOutputStream(file, true);
                    PrintStream ps = new PrintStream(fos, false , "UTF-8");
                    System.setOut(ps);
                    System.setErr(ps);
                    System.out.println("Redirecting output and error stream to file: " + debugFile);
                }
            } catch (FileNotFoundException fe) {
                System.out.println("Cannot find file: " + debugFile + " to redirect the output and error stream");
	    } catch (IOException e) {
                System.out.println("Unable to create file: " + debugFile + " to redirect the output and error stream");
	    }
	    }
	}
    } else if (args[i].equals("-p")) { // product
	if (i < (args.length - 1)) {
	    product = args[++i];
	}
    } else if (args[i].equals("-s")) { // remote server host
	if (i < (args.length - 1)) {
	    server = args[++i];
	}
    } else if (args[i].equals("-P")) { // remote server port
	if (i < (args.length - 1)) {
	    nwServerPort = args[++i];
        // The literal X_NO_SERVER_PORT_X leaves the port number at 0.
        if(!nwServerPort.equals("X_NO_SERVER_PORT_X"))
            nwServerPortNum = Integer.valueOf(nwServerPort);
	}
    } else if (args[i].equals("-h")) { // http port number
	if (i < (args.length - 1)) {
	    port = args[++i];
	    httpport = Integer.valueOf(port);
	}
    } else if (args[i].equals("-n")) { // gst port number
	if (i < (args.length - 1)) {
	    port = args[++i];
	    portnum = Integer.valueOf(port);
	}
    } else if (args[i].equals("-b")) { // database port number
	if (i < (args.length - 1)) {
	    port = args[++i];
	    dbportnum = Integer.valueOf(port);
	}
    } else if (args[i].equals("-d")) { // debug level
	if (i < (args.length - 1)) {
	    Debug.level = Integer.valueOf(args[++i]);
	}
    } else if (args[i].equals("-q")) { // change company product name
        if (i < (args.length - 1)) {
    	    Rebrand.setBrand(args[++i]);
        }
    } else if (args[i].equals("-u")) { // login account
	if (i < (args.length - 1)) {
	    username = args[++i];
	}
    } else if (args[i].equals("-l")) { // login account password
	if (i < (args.length - 1)) {
	    password = args[++i];
	}
    } else if (args[i].equals("-t")) { // task
	if (i < (args.length - 1)) {
	    task = args[++i];
	}
    } else if (args[i].equals("-i")) { // single instance mode
	if (i < (args.length - 1)) {
	    // Anything other than a case-insensitive "true" gives false.
	    single = Boolean.parseBoolean(args[++i]);
	}
    } else if (args[i].equals("-z")) {	// monitoring debug log file
    if (i < (args.length - 1)) {
    	PerformanceAndMemoryStatsDebug.monitoringPerformanceDebugLogFileName = args[++i];
    }
    } else if (args[i].equals("-e")) {	// Set the file encoding
    if (i < (args.length - 1)) { 		
	System.setProperty("file.encoding", args[++i]);
	Debug.println(3, "Setting the file encoding to :" + System.getProperty("file.encoding"));
    }
    }
    else if(args[i].equals("-a"))	// sso auth code
    {
        if(i < (args.length-1))
        {
        	authCode = args[++i];
        }
    }
    else if(args[i].equals("-m"))	// sso issuer
    {
        if(i < (args.length-1))
        {
      	    try
      	    {
      	        // The issuer arrives URL-encoded and is decoded as UTF-8, e.g. %2F becomes a
      	        // slash.
      	        issuer = URLDecoder.decode(args[++i], "UTF-8");
      	    } catch (UnsupportedEncodingException e)
      	    {
      	    	System.err.println(e.getMessage());
       	    }
        }
    }
}
// Single sign-on needs an auth code and an issuer, and the placeholder values turn it off. With
// sign-on, no login dialog is shown and the connection comes from ssoConnect.
if(authCode != null && issuer != null &&
        !"X_NO_AUTH_X".equals(authCode) && !"X_NO_ISSUER_X".equals(issuer) &&
        !"X_NO_SERVER_PORT_X".equals(nwServerPort)) {
    sso = true;
}
appArguments = args;
I18N.registerBundle("gwt_rb");
Font font =  LPlatformFontSupport.getLPlatformFontSupport().getDefaultFont();
// The platform default font sets the look and feel before the server's font preferences are known.
LServiceProvider.setLookAndFeel(new GtValue(font.getFamily()), new GtValue(font.getSize()), new GtValue(font.isBold()));
//
// set the tool tip dismiss delay to ten seconds
//
ToolTipManager.sharedInstance().setDismissDelay(10000);
// Tooltips stay up for 10,000 ms.
LServiceProvider fontprovider = null;
GtValueList fontNameVl = null;
GtValueList fontSizeVl = null;
GtValueList fontBoldVl = null;
//
// Check if Locale font can be displayed With default system look and feel
//
if (font.canDisplayUpTo(I18N.JI18N(16506,"Password")) != -1) {
    fontprovider = new LServiceProvider(gstserver, true);
    popupFontDialog(fontprovider, font);
    fontNameVl = fontprovider.getUserPref(1, "pref_font_family");
    fontSizeVl = fontprovider.getUserPref(1, "pref_font_size");
    fontBoldVl = fontprovider.getUserPref(1, "pref_font_bold");
}

// A zero value keeps the provider's own HTTP or database port.
if(httpport != 0)
	LServiceProvider.setHTTPPortNumber(httpport);

if(dbportnum != 0)
	LServiceProvider.setDBPortNumber(dbportnum);
LServiceProvider.setClp(sso);
//
// Pop up login dialog
//
GwtClientConnection clientConnection = null;
boolean firstLaunch = false;
String banner = GtConstants.SYSOP_LOGON_BANNER_DEF_VAL;
// Startup parameters may replace the logon banner; null parameters keep the default banner.
GtObject params = loadStartupParameters();
Debug.println(3, "Startup parameters: " + params);
if (params != null && params.getAttrList() != null) {
    GtAttr attr =  params.getAttrList().getAttr("initial_launch");
    if (attr != null  && attr.getValueList() != null) {
        firstLaunch = attr.getValueList().valueAt(0).getBooleanValue();
    }
    attr =  params.getAttrList().getAttr("GST_LOGON_BANNER");
    if (attr != null  && attr.getValueList() != null) {
        banner = attr.getValueList().valueAt(0).getStringValue();
    }
}
// Credentials are built only when both -u and -l were given.
if (username != null && password != null) {
    instance = new GtObject();
    instance.addAttr(new GtAttr(I18N.JI18N(16505, "User Name"), new GtValue(username)));
    instance.addAttr(new GtAttr(I18N.JI18N(16506, "Password"), new GtValue(password)));
}
MemoryMonitorObserver systemInfo = MemoryMonitorObserver.getInstance();
// With single sign-on the connection comes from ssoConnect; a rejected auth code shows a message
// and an exception prints its message, and both end the process. Otherwise the login dialog runs,
// and a null result, as when the user closes it, ends the process.
if(sso)
{
    if(authCode != null && issuer != null)
    {
        clientConnection = new GwtClientConnection(gstserver, Integer.valueOf(portnum));
        try
        {
            if (!clientConnection.ssoConnect(issuer, authCode, server, nwServerPortNum))
            {
                GwtDialog.messageDialog(null,I18N.JI18N(171187,"Authcode is not valid,Please try again!"));
                clientConnection = null;
                System.exit(0);
            }
        }
        catch(Exception e)
        {
        	System.err.println(e.getMessage());
        	System.exit(0);
        }
    }
}
else {
	if(clientConnection == null && (clientConnection = popupLoginDialog(gstserver, portnum, 
         instance, I18N.getLocalizedStringByEn(banner),
		 0)) == null) {
			System.exit(0);
	}
}
// The connection is set statically before the provider that uses it is built.
LServiceProvider.setClientConnection(clientConnection);
LServiceProvider provider = new LServiceProvider(gstserver, true);
systemInfo.setServiceProvider(provider);
provider.setForceChangePswd(forceChangePswd);
// Time zone, task bars and preferences are loaded from the server in this order before any window
// is spawned.
LServiceProvider.setupTimezone(provider);
LServiceProvider.loadTaskBars();
LServiceProvider.setupPreferences(provider);
// Font choices made in the dialog are now stored as font preferences; without the dialog, the
// platform default font is stored instead when the server-preferred font cannot show the localized
// word.
if (fontprovider != null) {
    provider.setUserPref(1, 
			 "pref_font_family", 
			 fontNameVl);
    provider.setUserPref(1, 
			 "pref_font_size", 
			 fontSizeVl);
    provider.setUserPref(1, 
			 "pref_font_bold", 
			 fontBoldVl);
} else {
    // Check if selected Locale font can be displayed
    if (provider.getCurrentFont().canDisplayUpTo(I18N.JI18N(16506,"Password")) != -1) {
	GtValueList vl = new GtValueList();
	vl.add(new GtValue(font.getFamily()));
	provider.setUserPref(1, 
			     "pref_font_family", 
			     vl);
	vl = new GtValueList();
	vl.add(new GtValue(font.getSize()));
	provider.setUserPref(1, 
			 "pref_font_size", 
			 vl);
	vl = new GtValueList();
	vl.add(new GtValue(font.isBold()));
	provider.setUserPref(1, 
			 "pref_font_bold", 
			 vl);
    }
}

String title = null;
String icon = null;
String url = null;
String gurl = null;

// The title carries the server version and the GST host, with a separate wording when the
// administration product is requested.
title = "NetWorker Management Console " + provider.getCurrentServerVersion() + " - " + gstserver;
if (product!= null && product.equals("nwadmin")) {
    title = "NetWorker " + I18N.JI18N(3136, "Administration") + " " + provider.getCurrentServerVersion() + " - " + gstserver;
}

icon = "i_logo_console";
gurl = "gwt://" + gstserver + "/?product=gconsole";
url  = "gwt://" + gstserver + "/?product=" + product;

// In single-instance mode the console window is always spawned, carrying the task only when the
// console product was requested, and a request for the administration product also spawns its own
// window with server and task. Otherwise one window for the requested product is spawned, its
// query gaining server and then task when given.
if (single) {
    if (product.equals("gconsole")) {
	if (task != null) {
	    gurl += "&task=" + task;
	}
    }
    provider.spawnApplicationWindow(title, icon, gurl);
    if (product.equals("nwadmin")) {
	if (server != null) {
	    url += "&server=" + server;
	}
	if (task != null) {
	    url += "&task=" + task;
	}
	provider.spawnApplicationWindow(title, icon, url);
    }
} else {
    if (server != null) {
	url += "&server=" + server;
    }
    if (task != null) {
	url += "&task=" + task;
    }
    provider.spawnApplicationWindow(title, icon, url);
}

//
// Set up the single instance service
//
if (single) {
    // The JNLP single-instance service exists only in a JNLP launch; when it is missing no
    // listener is registered and later launches are not routed here.
    SingleInstanceService sis;
    try {
	sis = (SingleInstanceService)
	    ServiceManager.lookup("javax.jnlp.SingleInstanceService");
    } catch (UnavailableServiceException e) {
	sis = null;
    }

    if (sis != null) {
	SISListener sisL = new SISListener(provider);
	sis.addSingleInstanceListener(sisL);

	provider.setSingleInstanceService(sis, sisL);
    }
}
}
}

/**
 * Shows the modal login dialog, whose constructor returns only once the dialog is closed; returns
 * null when the user closed the window, otherwise disposes it and returns its connection, which is
 * null after an attempt that ended in an exception.
 */
private static GwtClientConnection popupLoginDialog(String gstserver,
                                                    int portnum,
                                                    GtObject instance,
                                                    String banner,
                                                    int count)
{
String userNameDN = I18N.JI18N(16505, "User Name");
String passwordDN = I18N.JI18N(16506, "Password");
if (Debug.level > 0) {
    instance = new GtObject();
    instance.addAttr(new GtAttr(userNameDN, new GtValue("administrator")));
    instance.addAttr(new GtAttr(passwordDN, new GtValue("administrator")));
}

LoginDialog loginDlg = new LoginDialog(banner, gstserver, portnum, count);
Util.removeIconFromCache("logonI");
// isExit is true only when the window-closing event fired.
if (loginDlg.isExit())
    return (GwtClientConnection) null;
loginDlg.disposeDlg();
return loginDlg.clientConnection;
}

/**
 * Login window: its constructor blocks until the dialog is hidden, leaving the outcome in exit and
 * clientConnection.
 */
static class LoginDialog
{
static Color bottomColor = new Color(224, 224, 224);
static Color inactive = new Color(204, 204, 204);
static Dimension upperPanelDimension = new Dimension(800, 402);
static Dimension centerPanelDimension = new Dimension(800, 38);
static Dimension bottomPanelDimension = new Dimension(800, 258);
static Dimension textFieldDim = new Dimension(320, 30);
JDialog dialog = null;
HintTextField usernameText;
HintPasswordFiled passwordText;
JLabel errorLabel = null;
String username = null;
String password = null;
String banner = null;
boolean exit = false;
String gstServer = null;
int port = 0;
/**
 * Failed attempts so far; the login action ends the process on the third failure.
 */
int count = 0;
GwtClientConnection clientConnection = null;
String COPYRIGHT = "Copyright © 2001-2018 Example Inc. or its subsidiaries. All Rights Reserved.";
public LoginDialog(String banner, String gstserver, int portnum, int count)
{
	this.banner = banner;
	this.gstServer = gstserver;
	this.port = portnum;
	this.count = count;
	// With a null component this returns JOptionPane's root frame, which at login time is the
	// shared hidden frame unless another was set.
	Window parentWindow = JOptionPane.getFrameForComponent(null);
	ImageIcon image = Util.getImageIcon(GwtDialog.class, "i_logo_console");
	((Frame)parentWindow).setIconImage(image.getImage());
	// Application modality blocks input to the program's other windows, and setVisible(true) below
	// does not return until the dialog is hidden.
	dialog = new JDialog(parentWindow,	I18N.JI18N(17222, "NetWorker Management Console Login"), Dialog.ModalityType.APPLICATION_MODAL);
	dialog.getContentPane().add(initComponents());
	centerDialog(parentWindow, dialog);
	dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	// Closing the window only sets exit; disposal comes from the default close operation.
	exitOnclose();
	dialog.pack();
	dialog.setResizable(false);
	dialog.setVisible(true);
}
private JPanel initComponents(){
	JPanel mainPanel = new JPanel();
	mainPanel.setLayout(new BorderLayout());
	mainPanel.add(createUpperPanel(), BorderLayout.NORTH);
	mainPanel.add(createCenterPanel(), BorderLayout.CENTER);
	mainPanel.add(createBottomPanel(), BorderLayout.SOUTH);
	return mainPanel;
}
/**
 * The banner shows with a warning icon in this label, which showError later reuses for messages.
 */
private JComponent createCenterPanel(){
	JPanel centerPanel = new JPanel();
	centerPanel.setLayout(new GridBagLayout());
	centerPanel.setBackground(Color.WHITE);
	centerPanel.setPreferredSize(centerPanelDimension);
	errorLabel = new JLabel(banner);
	errorLabel.setIcon(Util.getImageIcon(Util.class, "i_pri4_warning_16"));
	errorLabel.setFont(new Font("Roboto Regular",Font.PLAIN,12));
	errorLabel.setBackground(Color.WHITE);
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 0;
	centerPanel.add(errorLabel, c);
	return centerPanel;
}
private JComponent createUpperPanel(){
	JPanel upperPanel = new JPanel();
	upperPanel.setLayout(new GridBagLayout());
	upperPanel.setBackground(LTaskBar.bannerColor);
	upperPanel.setPreferredSize(upperPanelDimension);
	JLabel productTitle = new JLabel("NetWorker Management Console");
	productTitle.setFont(new Font("Roboto Light",Font.PLAIN,44));
	productTitle.setForeground(Color.WHITE);
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 0;
	upperPanel.add(productTitle, c);
	JLabel copyRight = new JLabel(COPYRIGHT);
	copyRight.setFont(new Font("Roboto Regular",Font.PLAIN,12));
	copyRight.setForeground(Color.WHITE);
	c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 1;
	c.insets = new Insets(30,0,30,0);
	upperPanel.add(copyRight, c);
	JLabel logo = new JLabel();
	logo.setIcon(Util.getImageIcon(LTaskBar.class, "dellemc"));
	c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 2;
	upperPanel.add(logo, c);

	return upperPanel;
}
private JComponent createBottomPanel()
{
	JPanel bottomPanel = new JPanel();
	bottomPanel.setLayout(new GridBagLayout());
	bottomPanel.setBackground(bottomColor);
	bottomPanel.setPreferredSize(bottomPanelDimension);
	usernameText = new HintTextField(I18N.JI18N(16505,"User Name"),true);
	usernameText.setForeground(Color.GRAY);
	usernameText.setPreferredSize(textFieldDim);
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 0;
	c.anchor = GridBagConstraints.LINE_START;
	c.insets = new Insets(21,0,18,0);
	bottomPanel.add(usernameText, c);
	passwordText = new HintPasswordFiled(I18N.JI18N(16506,"Password"),true);
	passwordText.setForeground(Color.GRAY);
	// Echo char 0 shows the hint text in plain letters until the field gains focus.
	passwordText.setEchoChar('\0');
	passwordText.setPreferredSize(textFieldDim);
	c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 1;
	c.insets = new Insets(0,0,36,0);
	bottomPanel.add(passwordText, c);
	final JButton login = new JButton();
	login.setFont(new Font("Roboto Regular",Font.PLAIN,18));
	login.setBackground(LTaskBar.bannerColor);
	login.setForeground(Color.WHITE);
	login.setText(I18N.JI18N(173129, "Log In"));
	login.setBorderPainted(false);
	login.setPreferredSize(new Dimension(160,48));
	c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 2;
    c.weighty = 1.0;
	c.insets = new Insets(0,0,72,0);
	c.fill=GridBagConstraints.VERTICAL;
	bottomPanel.add(login, c);
	// Enter triggers the login button through the root pane's default button.
	dialog.getRootPane().setDefaultButton(login);
	login.addActionListener(new LoginAction());
	return bottomPanel;
}
private void disposeDlg()
{
    if (dialog != null) {
        dialog.dispose();
	}
}
public String getUsername()
{
	return username;
}
public String getPassword()
{
	return password;
}
public boolean isExit()
{
	return exit;
}
private void exitOnclose()
{
	dialog.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			LoginDialog.this.exit = true;
		}
	});
}
/**
 * Caps the 900x708 size at the screen size less 50 pixels and centers it, never placing it left of
 * or above 0: on 1366x768 the size stays and it lands at (233, 30); on 1024x700 the height becomes
 * 650, x is 62 and y is 25.
 */
protected void centerDialog(Window parentWindow, JDialog dialog) {
	Dimension dialogSize = new Dimension(900, 708);
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

  	final int SIZE_BUFFER = 50;
    	if (dialogSize.height > screenSize.height - SIZE_BUFFER) {
        	dialogSize.height = screenSize.height - SIZE_BUFFER;
    	}
    	if (dialogSize.width > screenSize.width - SIZE_BUFFER) {
        	dialogSize.width = screenSize.width - SIZE_BUFFER;
    	}

    	int x = (screenSize.width - dialogSize.width) / 2;
    	int y = (screenSize.height - dialogSize.height) / 2; 

    	if (x < 0)
        	x = 0;
    	if (y < 0)
        	y = 0;

    	dialog.setLocation(x, y);
    	dialog.setSize(dialogSize);
	}

/**
 * Replaces the warning icon with a failure icon and shows the given message.
 */
void showError(String error) {
	errorLabel.setIcon(Util.getImageIcon(Util.class, "i_table_failed_16"));
    errorLabel.setText(error);

}

/**
 * Shows the hint in gray until the field has focus; getText returns an empty string while the hint
 * is shown, so the hint is never read as input.
 */
static class HintTextField extends JTextField implements FocusListener {

	private final String hint;
	private boolean showingHint;

	public HintTextField(final String hint, boolean showingHint) {
		super(hint);
		this.hint = hint;
		this.showingHint = showingHint;
		super.addFocusListener(this);
	}

	/**
	 * Because getText is empty while the hint shows, focusing a hinted field clears it and
	 * switches to black text.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		if(this.getText().isEmpty()) {
			super.setText("");
			super.setForeground(Color.BLACK);
			showingHint = false;
		}
	}
	@Override
	public void focusLost(FocusEvent e) {
		if(this.getText().isEmpty()) {
			super.setForeground(Color.GRAY);
			super.setText(hint);
			showingHint = true;
		}
	}

	@Override
	public String getText() {
		return showingHint ? "" : super.getText();
	}
}

/**
 * Inner, not static, class so it can reach the dialog's passwordText; the hint shows unmasked with
 * echo char 0, and the masking character captured at construction returns on focus.
 */
class HintPasswordFiled extends JPasswordField implements FocusListener {

	private final String hint;
	private boolean showingHint;
	char defaultChar;

	public HintPasswordFiled(final String hint, boolean showingHint) {
		super(hint);
		this.hint = hint;
		this.showingHint = showingHint;
		super.addFocusListener(this);
		defaultChar  = getEchoChar();
	}

	@Override
	public void focusGained(FocusEvent e) {
		if(this.getText().isEmpty()) {
			super.setForeground(Color.BLACK);
			super.setText("");
			showingHint = false;
			passwordText.setEchoChar(defaultChar);
		}
	}
	@Override
	public void focusLost(FocusEvent e) {
		if(this.getText().isEmpty()) {
			super.setForeground(Color.GRAY);
			super.setText(hint);
			showingHint = true;
			passwordText.setEchoChar('\0');
		}
	}

	/**
	 * The typed characters come back as a String, or an empty string while the hint shows.
	 */
	@Override
	public String getText() {
		return showingHint ? "" : new String(super.getPassword());
	}
}

/**
 * Handles the login button: reads both fields, turns blank values into null, splits an optional
 * domain off the user name, validates and connects.
 */
class LoginAction implements ActionListener
{
	public LoginAction()
	{
		super();
	}

	public void actionPerformed(ActionEvent event)
	{
		username = usernameText.getText();
		password = passwordText.getText();
		String loginId = null;
		if (username != null && !username.trim().isEmpty()) {
			loginId = username.trim();
		}
		// This local, trimmed password shadows the field, which keeps the untrimmed text.
		String password = null;
		if (getPassword() != null && !getPassword().trim().isEmpty()) {
			password = getPassword().trim();
		}
		
		int idx = 0;
		// Split the login id into domain name user name
		if (loginId != null) {
    		idx = loginId.lastIndexOf('\\');
		}
		String userName = null;
		String domain = null;
		if (idx > 0) {
    		domain = loginId.substring(0, idx);
    		userName = loginId.substring(idx + 1);
		} else {
    		userName = loginId;
		}

		// Only the first failing check's message is shown; the connection is attempted only when
		// server, user name and password are all present.
		try {
			boolean error = false;
			if (gstServer == null) {
				showError(I18N.JI18N(17223, "Must supply server name"));
				error = true;
			}
			if (!error && userName== null) {
				showError(I18N.JI18N(17224, "User Name is empty"));
				error = true;
			}
			if (!error && password == null) {
				showError(I18N.JI18N(17225, "Password is empty"));
			}
			if (gstServer != null && userName != null && password != null) {
				clientConnection = new GwtClientConnection(gstServer, port);
				if (!clientConnection.connect(userName, password, domain)) {
					showError(I18N.JI18N(17212, "Could not authenticate this user name and password, try again!"));
					clientConnection = null;
					// count is checked before it grows, so failures at count 0 and 1 allow retries
					// and the third failure ends the process.
					if(count == 2){ 
						GwtDialog.messageDialog(null, I18N.JI18N(56140,"You have exceeded maximum allowed attempts to login. Good bye!"));
						disposeDlg();
						System.exit(0);
					}
					count++;
				} else {
					// A password equal to the user name or shorter than 8 characters flags a
					// forced password change for the provider.
					if (userName.equals(password) || password.length() < 8) {
						forceChangePswd = true;
					}
					disposeDlg();
				}
			}
		} catch (Exception e) {
			// Any exception shows an error dialog and closes the login window with no connection,
			// so popupLoginDialog returns null.
			GwtDialog.systemErrorDialog(null, e);
			clientConnection = null;
			disposeDlg();
		}
	}

}

}

/**
 * Fetches the parameters file from the host and port of the JNLP codebase and parses it into a
 * GtObject; any failure, including running without JNLP, is logged and gives null.
 */
private static GtObject loadStartupParameters()
{
GtObject params = null;
Object content = null;

try {
    BasicService basic = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
    if (basic != null) {
	URL nmcUrl = basic.getCodeBase();
	content = Util.getURLContent(nmcUrl.getProtocol(), nmcUrl.getHost(), nmcUrl.getPort(), paramsFile);
    }
    params = ParseOil.parseObject((InputStream) content);
} catch (Exception e) {
	Debug.println(0, "Got exception while getting Startup parameters" + e);
}
return params;
}

/**
 * Runs the English font action directly with a null event against the given provider.
 */
protected static void popupFontDialog(LServiceProvider service, Font font)
{			
LCommonActions.EnFontAction fontAction = new LCommonActions.EnFontAction(service);
fontAction.performAction(null);
}
/**
 * Handles later launches in single-instance mode: reads -p, -s and -t from the new launch
 * arguments and spawns one more window on the server this provider already uses.
 */
static class SISListener implements SingleInstanceListener
{
private LServiceProvider provider;

public SISListener(LServiceProvider provider)
{
	this.provider = provider;
}

public void newActivation(String[] params)
{
String product = null;
String server = null;
String task = null;

// A flag takes the next argument when there is one; the literals X_NO_SERVER_X and X_NO_TASK_X
// mean no server and no task.
for (int i = 0; i < params.length; i++) {
    if (params[i].equals("-p")) { // product
	i++;
	if (i < params.length) {
	    product = params[i];
	}
    } else if (params[i].equals("-s")) { // server
	i++;
	if (i < params.length) {
	    server = params[i];
	    if (server.equals("X_NO_SERVER_X")) {
	    	server = null;
	    }
	}
    } else if (params[i].equals("-t")) { // task
	i++;
	if (i < params.length) {
	    task = params[i];
	    if (task.equals("X_NO_TASK_X")) {
	    	task = null;
	    }
	}
    }
}

String gstserver = provider.getCurrentServer();
String title = "NetWorker " + provider.getCurrentServerVersion() + " - " + gstserver;
String icon = "i_logo_console";
// The query always names the product and adds server and then task only when given, so a -p value
// with -t X_NO_TASK_X yields a query naming only the product.
String url = "gwt://" + gstserver + "/?product=" + product;

if (server != null) {
	url += "&server=" + server;
}

if (task != null) {
	url += "&task=" + task;
}

provider.spawnApplicationWindow(title, icon, url);
}
}
}
