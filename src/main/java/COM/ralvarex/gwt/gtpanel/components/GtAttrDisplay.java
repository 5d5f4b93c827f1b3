package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtProtocol;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GActionPopupMenu;
import COM.ralvarex.gwt.gtpanel.GtAttrListPanel;
import COM.ralvarex.gwt.gtpanel.ModifiedListener;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Base class for all GtAttr displays
 */
public abstract class GtAttrDisplay extends GtOrnamentDisplay implements MouseListener {
    /**
     * Last value handed to setValue; reset() rebuilds the display from it.
     */
    private GtAttr attr;
    private ModifiedListener modified;
    private int type;
    /**
     * Maps special time values to the text shown in their place; filled by initOddDates.
     */
    private Hashtable<GtValue, String> oddDates;
    protected ServiceProvider provider;
    protected String preferencesKey;
    protected BasicAction[] componentActions;
    protected static final int CUT_ACTION = 0;
    protected static final int COPY_ACTION = 1;
    protected static final int PASTE_ACTION = 2;
    protected static final int DELETE_ACTION = 3;
    protected static final int SELECTALL_ACTION = 4;

    /**
     * Shared by every display; stays null in a headless environment, where the AWT toolkit cannot
     * provide a system clipboard.
     */
    protected static java.awt.datatransfer.Clipboard clipboard = null;

    static {
        if (!GraphicsEnvironment.isHeadless()) {
            clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        }
    }

    /**
     * Order matters: the type must be known before buildValue, attrTypeInfo must be set before
     * getTypeInfo reads it, and flags are applied last so the setEditable and setReadOnly hooks
     * act on components that already exist.
     */
    public void initialize(GtAttr attrTypeInfo, ModifiedListener modified, ServiceProvider provider, String preferencesKey) {
        this.modified = modified;
        this.provider = provider;
        this.preferencesKey = preferencesKey;

        // Reads the type from the argument, not from attrTypeInfo, which is not assigned yet at
        // this point.
        processTypeInfo(attrTypeInfo);

        this.attrTypeInfo = attrTypeInfo;
        GtAttrList typeAl = getTypeInfo();

        // Must run before buildValue, because getConvertedGtValue looks up time values in this
        // table.
        initOddDates();
        buildValue(typeAl);
        setFlags(attrTypeInfo);
    }


    /**
     * Time values are in seconds. 0 shows as an empty string, -1 as "disabled" and
     * Integer.MAX_VALUE as GTV_NOEXPIRE; any other value is formatted as a date.
     */
    public void initOddDates() {
        oddDates = new Hashtable<GtValue, String>();
        oddDates.put(GtValue.createGtValueTime(0), "");
        oddDates.put(GtValue.createGtValueTime(-1), "disabled");
        oddDates.put(GtValue.createGtValueTime(Integer.MAX_VALUE), GtConstants.GTV_NOEXPIRE);

    }

    /**
     * Stores the value and calls reset so the components show it at once.
     */
    public void setValue(GtAttr attr) {
        this.attr = attr;
        reset();
    }

    public GtAttr getValue(boolean selectedOnly) {
        return getValue(selectedOnly, false);
    }


    /**
     * Returns null for a read-only display unless getReadOnly is true. This base version carries
     * only the name and type and no values.
     */
    public GtAttr getValue(boolean selectedOnly, boolean getReadOnly) {
        if (!getReadOnly && isReadOnly()) {
            return (GtAttr) null;
        }
        GtAttr ret = new GtAttr();
        ret.setName(getName());
        ret.setType(getType());
        return ret;
    }

    public abstract void reset();

    public abstract void buildValue(GtAttrList typeAl) throws IllegalStateException;

    /**
     * Does nothing when no listener was passed to initialize.
     */
    public void processModified(boolean value) {
        if (modified != null) {
            modified.hasBeenModified(value, getName());
        }
    }

    public GtAttr getAttr() {
        return attr;
    }

    public void clearSelection() {
    }

    public void setSelection(GtAttr attr) {

    }

    public int getType() {
        return type;
    }

    /**
     * Overrides the base NONE so the display stretches horizontally.
     */
    public int getDefaultFillValue() {
        return GridBagConstraints.HORIZONTAL;
    }

    /*-----------------------------------------------------------------*/
    /* This is used for converting general GtValues to the string
    /* value that will be displayed in a jTextField or anything else
    /* that can display string properly
    /*-----------------------------------------------------------------*/

    public String getConvertedGtValue(GtValue value) {
        long timeVal;
        String val = null;
        try {
            // Type 10 is handled as a time in seconds. Every other type uses the value's own
            // toString.
            switch (type) {
                case 10: {
                    timeVal = value.getTimeValue();
                    // Only zero, negative and Integer.MAX_VALUE times are looked up. A value such
                    // as -5 is not in the table, so it is formatted as a date.
                    if (timeVal <= 0 || timeVal == Integer.MAX_VALUE) {
                        String dateString = (String) oddDates.get(value);
                        if (dateString != null) {
                            return dateString;
                        }
                    }


                    DateFormat format = DateFormat.getDateTimeInstance
                            (DateFormat.MEDIUM, DateFormat.MEDIUM);
                    // Converts seconds to milliseconds for Date. For example, 90 becomes 90000 ms,
                    // which is 00:01:30 after the epoch in UTC.
                    val = format.format(new Date(value.getTimeValue() * 1000L));
                    break;
                }
                default:
                    val = value.toString();
            }
        } catch (Exception e) {
            // On any failure, including a null value, the method logs the error and returns null.
            Debug.println(e);
        }
        return val;
    }

    /*
	 * We are accepting 12hour format with the meridian written as am, a.m. or am.
	 * (likewise for pm). The following small method maps user input to the
	 * AM/PM form that Java's DateFormat accepts.
	 */
    public static String fix_12hour_format(String value) {
        /*
		 * This is JAVA spec format
		 * 
		 * time:
	        hour : minute
          
        Date and Time Pattern
       
        Date and time formats are specified by date and time pattern strings.
        Within date and time pattern strings, unquoted letters from 'A' to
        'Z' and from 'a' to 'z' are interpreted as pattern letters representing
        the components of a date or time string.
        Text can be quoted using single quotes (') to avoid interpretation.
        "''" represents a single quote.
        All other characters are not interpreted; they're simply copied into
        the output string during formatting or matched against the input
        string during parsing.
        
        The following pattern letters are defined (all other characters from
        'A' to 'Z' and from 'a' to 'z' are reserved):
        Letter  Date or Time Component  Presentation      Examples
        	-----------------------------------------------------------------
        	G          Era designator          Text                    AD
        	y          Year                    Year                    1996; 96
        	M          Month in year           Month                   July; Jul; 07
        	w          Week in year            Number                  27
        	W          Week in month           Number                  2
        	D          Day in year             Number                  189
        	d          Day in month            Number                  10
        	F          Day of week in month    Number                  2
        	E          Day in week             Text                    Tuesday; Tue
        	a          Am/pm marker            Text                    PM
        	H          Hour in day (0-23)      Number                  0
        	k          Hour in day (1-24)      Number                  24
        	K          Hour in am/pm (0-11)    Number                  0
        	h          Hour in am/pm (1-12)    Number                  12
        	m          Minute in hour          Number                  30
        	s          Second in minute        Number                  55
        	S          Millisecond             Number                  978
        	z          Time zone               General time zone       Pacific Standard Time; PST; GMT-08:00
        	Z          Time zone               RFC 822 time zone       -0800

        
        The number of pattern letters determines the format.
        
        Text: If the number of pattern letters is 4 or more, the full form is used; otherwise a short or abbreviated form is used if available.
        
        Number:
        
        For formatting, the number of pattern letters is the minimum number of digits, and shorter numbers are zero-padded to this amount.
        For parsing, the number of pattern letters is ignored unless it's 
        needed to separate two adjacent fields.
        
        Year: If the formatter's Calendar is the Gregorian calendar, the 
        following rules are applied.
        
        For formatting, if the number of pattern letters is 2, the year is
        truncated to 2 digits;
        otherwise it is interpreted as a number.
        For parsing, if the number of pattern letters is more than 2, the year is interpreted literally, regardless of the number of digits.
        So using the pattern "MM/dd/yyyy", "01/11/12" parses to Jan 11, 12 A.D.
        For parsing with the abbreviated year 
        pattern ("y" or "yy"), SimpleDateFormat must interpret the abbreviated year relative to some century.
        It does this by adjusting dates to be within 80 years before and 20 years after the time the SimpleDateFormat instance is created.
        For example, using a pattern of "MM/dd/yy" and a SimpleDateFormat 
        instance created on Jan 1, 1997, the string "01/11/12" would
        be interpreted as Jan 11, 2012 while the string "05/04/64" would be interpreted as May 4, 1964.
        During parsing, only strings consisting of exactly two digits, as defined by Character.isDigit(char), will be parsed into the default century.
        Any other numeric string, such as a one digit string, a three or more digit 
        string, or a two digit string that isn't all digits (for
        example, "-1"), is interpreted literally.
        So "01/02/3" or "01/02/003" are parsed, using the same pattern, as Jan 2, 3 AD.
        Likewise, "01/02/-3" is parsed as Jan 2, 4 BC.
        Otherwise, calendar system specific forms are applied.
        For both formatting and parsing, if the number of pattern letters is 4 or more, a calendar specific long form is used.
        Otherwise, a calendar specific short or abbreviated form is used.
		 */

        String result = value;
        // The limit of 3 keeps the seconds and everything after them in the third piece. For
        // example, "10:30:00 a.m." splits into "10", "30" and "00 a.m.".
        String[] strs = result.split(":", 3);
        String[] meridian;
        String ampm;
        // Input with fewer than two colons is returned unchanged.
        if (strs != null && strs.length > 2 && strs[2] != null) {
            meridian = strs[2].split(" ");
            // Without a token after the seconds, as in 24-hour input "14:30:00", the input is
            // returned unchanged.
            if (meridian != null && meridian.length > 1 && meridian[1] != null) {
                String meridianStr = meridian[1];
                ampm = null;
                if (meridianStr.equalsIgnoreCase("am") ||
                        meridianStr.equalsIgnoreCase("a.m.") ||
                        meridianStr.equalsIgnoreCase("am.")) {
                    ampm = "AM"; // a.m.
                } else if (meridianStr.equalsIgnoreCase("pm") ||
                        meridianStr.equalsIgnoreCase("p.m.") ||
                        meridianStr.equalsIgnoreCase("pm.")) {
                    ampm = "PM"; // p.m.
                }
                // "10:30:00 a.m." becomes "10:30:00 AM" and "10:30:00 pm PST" becomes "10:30:00 PM
                // PST". Only one token after the marker is kept; any further tokens are dropped.
                if (ampm != null) {
                    if (meridian.length == 2)
                        result = strs[0] + ":" + strs[1] + ":" + meridian[0] + " " + ampm;
                    else if (meridian.length > 2) {
                        // keep the entity following the AM/PM marker
                        result = strs[0] + ":" + strs[1] + ":" + meridian[0] + " " + ampm + " " + meridian[2];
                    }
                } else {
                    // Any second token that is not a recognised marker raises an exception. This
                    // includes the empty token produced by two spaces in a row.
                    Object[] arguments = {value, meridianStr};
                    throw new IllegalArgumentException(GstMessageFormat.format
                            (I18N.JI18N(68178, "Illegal date format \"{0}\" for {1}"), arguments));
                }
            }
        }
        return result;
    }

/*-----------------------------------------------------------------*/
/* This is used for converting a String GtValue to a
    time GtValue
    /*-----------------------------------------------------------------*/

    public static GtValue getConvertedStringToTimeValue(GtValue strValue) {
        // Only a non-null value of type 6 with a string is converted. Anything else returns null.
        if (strValue == null || strValue.getType() != 6 || strValue.getStringValue() == null) {
            return null;
        }

        GtValue gtVal = new GtValue();
        try {
            DateFormat format = DateFormat.getDateTimeInstance
                    (DateFormat.MEDIUM, DateFormat.MEDIUM);
            String strFilter = fix_12hour_format(strValue.getStringValue());
            // Milliseconds are truncated to whole seconds, so 1999 ms becomes 1 s. Any parse
            // failure returns null instead of throwing.
            gtVal.setTimeValue(format.parse(strFilter).getTime() / 1000);
        } catch (Exception e) {
            gtVal = null;
        }
        return gtVal;
    }


/*-----------------------------------------------------------------*/
/* This is used for converting a String value to a
    GtValue of this display's type
    /*-----------------------------------------------------------------*/

    public GtValue getConvertedStringValue(String value) {
        GtValue gtVal = new GtValue();
        GtObjectList res = null;
        String strFilter;
        DateFormat format;

        switch (type) {
            case 1: {
                // A non-numeric string makes this throw NumberFormatException, which is not caught
                // here.
                gtVal.setIntValue(Integer.valueOf(value));
                break;
            }
            // Tries the locale's MEDIUM date-time format first, then SHORT, and finally asks the
            // server to parse the string.
            case 10: {
                format = DateFormat.getDateTimeInstance
                        (DateFormat.MEDIUM, DateFormat.MEDIUM);

                try {
                    strFilter = fix_12hour_format(value);
                    gtVal.setTimeValue(
                            format.parse(strFilter).getTime() / 1000);

                } catch (Exception e) {
                    try {
                        format = DateFormat.getDateTimeInstance
                                (DateFormat.SHORT, DateFormat.SHORT);
                        strFilter = fix_12hour_format(value);
                        gtVal.setTimeValue(
                                format.parse(strFilter).getTime() / 1000);
                    } catch (Exception e1) {
                        // let the server parse the time string
                        GtObject query = new GtObject();
                        query.addAttr(GtAttr.createSimple("current_time", value));
                        try {
                            // If the server returns no result or no "current_time" attribute, the
                            // value is returned without a time set and no exception is raised.
                            res = provider.sendMessage("gwt/get_time", query,
                                    "current_time");
                            if (res != null) {
                                GtAttr tmpAttr = (res.objectAt(0)).getAttrList().findAttr("current_time");
                                if (tmpAttr != null) {
                                    long timeValNsr = tmpAttr.getValueList().getFirstValue().getTimeValue();
                                    gtVal.setTimeValue(timeValNsr);
                                }
                            }
                        } catch (Exception e2) {
                            Debug.println(e2);
                            // The error names the attribute by its "display_name" from the type
                            // info when there is one, and by its attribute name otherwise.
                            GtValue display = getTypeInfo().getSingleValueForAttr("display_name");
                            String name = null;
                            if (display != null) {
                                name = display.getStringValue();
                            } else {
                                name = getName();
                            }
                            Object[] arguments = new Object[]{value, name};
                            throw new IllegalArgumentException(GstMessageFormat.format
                                    (I18N.JI18N(68178, "Illegal date format \"{0}\" for {1}"), arguments));
                        }
                    }
                }
                break;
            }
            default: {
                gtVal.setStringValue(value);
                break;
            }
        }

        return gtVal;
    }

    /**
     * The type info is the attribute list in the first value of the attr. A missing "type" entry
     * defaults to 6.
     */
    void processTypeInfo(GtAttr attr) {
        GtAttrList typeAl = attr.getValueList().valueAt
                (0).getAttrListValue();

        GtValue tv = typeAl.getSingleValueForAttr("type");
        if (tv == null) {
            type = 6;
        } else {
            type = GtProtocol.typeStringToInt(tv.getStringValue());
        }
    }

    /**
     * Final, so subclasses change the fill only through getDefaultFillValue. The weights of 1 let
     * the display take up spare space in both directions.
     */
    public final void initializeGridBagLayout() {
        super.initializeGridBagLayout();
        getConstraints().fill = getDefaultFillValue();
        getConstraints().weightx = 1;
        getConstraints().weighty = 1;
    }

    public void enableCutCopyPasteMenu(JComponent ccpEnabled) {
        ccpEnabled.addMouseListener(this);
    }

    public int compareInternalFocusOrder(Component a, Component b) {
        return 0;
    }

    // implements java.awt.event.MouseListener 
    public void mouseClicked(java.awt.event.MouseEvent e) {
    }

    /**
     * Popup triggers come on press on some platforms and on release on others, so both events are
     * checked. Consumed events are skipped so the menu is not shown twice.
     */
    public void mousePressed(java.awt.event.MouseEvent e) {
        if (!e.isConsumed() && e.isPopupTrigger()) {
            handleMouseEvent(e);
        }
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
        if (!e.isConsumed() && e.isPopupTrigger()) {
            handleMouseEvent(e);
        }
    }

    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    public void mouseExited(java.awt.event.MouseEvent e) {
    }


    /**
     * The event source must be a JComponent. Only text components and lists get the menu, and the
     * action classes rely on this.
     */
    protected void handleMouseEvent(java.awt.event.MouseEvent e) {
        JComponent comp = (JComponent) e.getSource();
        if (((comp instanceof JTextComponent) || (comp instanceof JList))) {
            // Focus is moved to the component before the menu is built, so the actions see its
            // current selection state.
            if (!comp.hasFocus() && comp.isRequestFocusEnabled()) {
                comp.requestFocus();
            }
            componentActions = getActions((JComponent) e.getSource());
            GActionPopupMenu.showPopupMenu(componentActions, e.getComponent(), e.getX(), e.getY());
            // componentActions holds the actions only for the duration of the showPopupMenu call.
            componentActions = null;
        }
    }

    /**
     * Each slot is indexed by one of the *_ACTION constants, so the array size must stay at
     * SELECTALL_ACTION + 1.
     */
    public BasicAction[] getActions(JComponent ccpEnabled) {
        BasicAction actions[] = new BasicAction[5];
        actions[CUT_ACTION] = new CutAction(ccpEnabled);
        actions[COPY_ACTION] = new CopyAction(ccpEnabled);
        actions[PASTE_ACTION] = new PasteAction(ccpEnabled);
        actions[DELETE_ACTION] = new DeleteAction(ccpEnabled);
        actions[SELECTALL_ACTION] = new SelectAllAction(ccpEnabled);
        return actions;

    }


    // Context menu actions for text components and lists
    public class CutAction extends BasicAction {

        JComponent ccpEnabled;

        public CutAction(JComponent ccpEnabled) {
            super(GwtMenuConstants.GTV_MENU_EDIT_CUT, null, null, null,
                    new MenuLocation(1L, 0L));
            this.ccpEnabled = ccpEnabled;
            // Disabled for read-only displays, lists and JTextPane. Password fields are never cut,
            // and a selection is required.
            if (GtAttrDisplay.this.isReadOnly() || !(ccpEnabled instanceof JTextComponent) || (ccpEnabled instanceof JTextPane)) {
                setEnabled(false);
            } else {
                setEnabled((!(ccpEnabled instanceof JPasswordField)) && (((JTextComponent) ccpEnabled).getSelectedText() != null));
            }
        }

        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
        }

        public void performAction(ActionEvent e) {
            if (ccpEnabled instanceof JTextComponent) {
                ((JTextComponent) ccpEnabled).cut();
            }
        }
    }

    public class CopyAction extends BasicAction {
        JComponent ccpEnabled;

        public CopyAction(JComponent ccpEnabled) {
            super(GwtMenuConstants.GTV_MENU_EDIT_COPY, null, null, null, new MenuLocation(1L, 1L));
            this.ccpEnabled = ccpEnabled;
            // Copy does not modify the component, so it stays available on read-only displays. Any
            // non-text source is assumed to be a JList.
            if (ccpEnabled instanceof JTextComponent) {
                setEnabled((!(ccpEnabled instanceof JPasswordField)) && (((JTextComponent) ccpEnabled).getSelectedText() != null));
            } else {
                setEnabled(((JList) ccpEnabled).getSelectedIndex() >= 0);
            }
        }

        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        }

        public void performAction(ActionEvent e) {
            if (ccpEnabled instanceof JTextComponent) {
                ((JTextComponent) ccpEnabled).copy();
            } else {
                Object[] val = ((JList) ccpEnabled).getSelectedValues();
                StringBuffer buf = new StringBuffer();
                // Each item is followed by a newline unless its text already ends in one. For
                // example, items "a" and "b\n" give "a\nb\n".
                for (int i = 0; i < val.length; i++) {
                    buf.append(val[i].toString());
                    if (buf.length() > 0 && buf.charAt(buf.length() - 1) != '\n')
                        buf.append("\n");
                }
                java.awt.datatransfer.StringSelection data =
                        new java.awt.datatransfer.StringSelection(buf.toString());
                // Relies on the static clipboard, which is assigned only outside headless mode.
                clipboard.setContents(data, data);
            }
        }
    }

    public class PasteAction extends BasicAction {
        JComponent ccpEnabled;

        public PasteAction(JComponent ccpEnabled) {
            super(GwtMenuConstants.GTV_MENU_EDIT_PASTE, null, null, null, new MenuLocation(1L, 2L));
            this.ccpEnabled = ccpEnabled;
            if (GtAttrDisplay.this.isReadOnly() || !(ccpEnabled instanceof JTextComponent) || (ccpEnabled instanceof JTextPane)) {
                setEnabled(false);
            } else {
                // Enabled whenever the clipboard has any contents, whatever their flavour.
                setEnabled((clipboard.getContents(clipboard)) != null);
            }
        }

        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        }

        public void performAction(ActionEvent e) {
            if (ccpEnabled instanceof JTextComponent) {
                ((JTextComponent) ccpEnabled).paste();
            }
        }
    }


    public class DeleteAction extends BasicAction {
        JComponent ccpEnabled;

        public DeleteAction(JComponent ccpEnabled) {
            super(GwtMenuConstants.GTV_MENU_FILE_DELETE, null, null, null, new MenuLocation(1L, 3L));
            this.ccpEnabled = ccpEnabled;
            if (GtAttrDisplay.this.isReadOnly() || !(ccpEnabled instanceof JTextComponent) || (ccpEnabled instanceof JTextPane)) {
                setEnabled(false);
            } else {
                setEnabled((!(ccpEnabled instanceof JPasswordField)) && (((JTextComponent) ccpEnabled).getSelectedText() != null));
            }
        }

        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        }

        public void performAction(ActionEvent e) {
            // Replacing the selection with null removes the selected text.
            if (ccpEnabled instanceof JTextComponent) {
                ((JTextComponent) ccpEnabled).replaceSelection(null);
            }
        }
    }

    public class SelectAllAction extends BasicAction {
        JComponent ccpEnabled;

        public SelectAllAction(JComponent ccpEnabled) {
            super(GwtMenuConstants.GTV_MENU_EDIT_SELECT_ALL, null, null, null, new MenuLocation(2L, 0L));
            this.ccpEnabled = ccpEnabled;
            if ((ccpEnabled instanceof JTextComponent)) {
                String text = ((JTextComponent) ccpEnabled).getText();
                String selectedText = ((JTextComponent) ccpEnabled).getSelectedText();
                // Enabled only when there is text and not all of it is already selected.
                setEnabled(text != null && text.length() > 0 && !text.equals(selectedText));
            } else {
                Object[] val = ((JList) ccpEnabled).getSelectedValues();
                // For a list, enabled unless every item is already selected.
                setEnabled((val == null) || (val.length != ((JList) ccpEnabled).getModel().getSize()));
            }
        }

        public void performAction(ActionEvent e) {
            if (ccpEnabled instanceof JTextComponent) {
                // Deferred to a later turn of the event queue, so it runs after the current action
                // event has finished.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ((JTextComponent) ccpEnabled).selectAll();
                    }
                });
            } else {
                ((JList) ccpEnabled).setSelectionInterval(0, ((JList) ccpEnabled).getModel().getSize() - 1);
            }
        }
    }

    /**
     * Orders displays on screen from top to bottom, then left to right. Components must be
     * showing, since getLocationOnScreen needs that.
     */
    public static class GtAttrDisplayLocationComparator implements Comparator<GtAttrDisplay> {

        /**
         * Compare the bounds of comp1 to the bounds of comp2
         * in top-to-bottom and left-to-right order
         */
        public int compare(GtAttrDisplay comp1, GtAttrDisplay comp2) {
            // Only comp1 decides whether the docked comparison is used; comp2 is then expected to
            // be docked as well.
            DockableFrame frame1 = (DockableFrame) comp1.getClientProperty(GtAttrListPanel.DOCKABLE_FRAME);
            if (frame1 != null) {
                // docking
                DockableFrame frame2 = (DockableFrame) comp2.getClientProperty(GtAttrListPanel.DOCKABLE_FRAME);
                return compare(frame1, frame2);
            } else {
                // in a panel
                return compare((JComponent) comp1, (JComponent) comp2);
            }
        }

        public int compare(JComponent comp1, JComponent comp2) {
            Point point1 = comp1.getLocationOnScreen();
            Point point2 = comp2.getLocationOnScreen();

            // sort on height first
            if (point1.y > point2.y)
                return 1;
            else if (point1.y < point2.y)
                return -1;
            else {
                // on same height, sort on left to right
                if (point1.x > point2.x)
                    return 1;
                else if (point1.x < point2.x)
                    return -1;
                else
                    return 0;
            }

        }

        public int compare(DockableFrame frame1, DockableFrame frame2) {
            DockingManager mgr1 = frame1.getDockingManager();
            DockingManager mgr2 = frame2.getDockingManager();

            // sort on top of window first
            if (mgr1 != mgr2) {
                // Frames in different windows are ordered by the screen position of each docking
                // manager's content container.
                return compare((JComponent) mgr1.getContentContainer(), (JComponent) mgr2.getContentContainer());
            } else {
                // same docking manager, order by position in the visible frame keys
                String[] keys = mgr1.getAllVisibleFrameKeys();
                int index1 = -1, index2 = -1;
                // The loop stops at the first key that matches either frame, so the other index
                // stays -1. With keys [A, B], comparing A to B gives index1 = 0 and index2 = -1,
                // which returns -1. Comparing B to A returns 1. The net effect is that the frame
                // whose key comes first sorts first.
                for (int i = 0; i < keys.length && index1 < 0 && index2 < 0; i++) {
                    if (frame1.getKey().equals(keys[i]))
                        index1 = i;
                    if (frame2.getKey().equals(keys[i]))
                        index2 = i;
                }
                // Equal indices, including the case where neither key was found (both -1), compare
                // as equal.
                if (index1 < index2)
                    return 1;
                else if (index1 > index2)
                    return -1;
                else
                    return 0;
            }
        }

    }


}
