/*
 * Holds the string constants shared by this package. They fall into three groups: gtv object
 * names, gta attribute names, and value strings that are mostly human-readable labels. The
 * "general_system_prefs" object name also appears as a literal in GeneralSystemPrefsAction's fetch
 * query, so the two must be changed together.
 */
package COM.ralvarex.comtsk;

/**
 * Fields declared in an interface are implicitly public, static and final, so any class
 * implementing it can use these names without qualification.
 */
public interface ComtskConstants {

    /* make gtv_object defs */
    public final static String GTV_SELECT_SERVERS = "select_servers";

    public final static String GTV_RAP_RESOURCE_HELP_DIALOG = "rap_resource_help_dialog";

    public final static String GTV_RAP_RESOURCE_SUMMARY = "rap_resource_summary";

    /**
     * The plain ACL entry object and its add variant below differ only by the "_add" suffix.
     */
    public final static String GTV_ACLE_OBJECT = "acle";

    public final static String GTV_ACLE_ADD_OBJECT = "acle_add";

    public final static String GTV_GENERAL_SYSTEM_PREFS = "general_system_prefs";



    /* make gta defs */
    public final static String GTA_SERVER_LIST = "server_list";

    /**
     * From here on the values are attribute keys, lower-case with underscores, unlike the display
     * texts further down.
     */
    public final static String GTA_OBJECT = "object";

    public final static String GTA_PRTABLE = "prtable";

    public final static String GTA_READ = "read";

    public final static String GTA_WRITE = "write";

    public final static String GTA_DELETE = "delete";

    public final static String GTA_CREATE = "create";

    public final static String GTA_EXECUTE = "execute";

    /**
     * The type_access key has a checkbox form and a checkbox-box form declared below, each a
     * separate string.
     */
    public final static String GTA_TYPE_ACCESS = "type_access";

    public final static String GTA_RIGHTS_CB = "rights_cb";

    public final static String GTA_SHOW_CB = "show_cb";

    public final static String GTA_ADD_LIST = "add_list";

    public final static String GTA_TYPE_ACCESS_CB = "type_access_cb";

    public final static String GTA_TYPE_ACCESS_CB_BOX = "type_access_cb_box";


    /* make values defs */
    public final static String GTV_SHOW_ALL = "All";

    /**
     * These two values and "All" are capitalised text rather than identifiers, so an edit changes
     * what is matched or shown.
     */
    public final static String GTV_SHOW_USERS = "Users";

    public final static String GTV_SHOW_GROUPS = "Groups";

    public final static String RAP_RESOURCE_HELP_DIALOG_MESSAGE = "The following text describes all properties on the selected tab:";

    public final static String GTV_PROPERTY_HELP = "Property Help";

    /**
     * The _DN suffix marks display names; the label form of Type of Access adds a trailing colon.
     */
    public final static String GTV_NAME_DN = "Name";

    public final static String GTV_RAP_RESOURCE_SUM_DN = "RAP resource summary";

    public final static String GTV_SERVERS_DN = "Servers";

    public final static String GTV_SELECT_SERVERS_DN = "Select Servers";

    public final static String GTV_AVAILABLE_SERVERS= "Available Servers";

    public final static String GTV_SHOW_MONITOR_SERVERS = "Show/Monitor Servers";

    public final static String GTV_OBJECT_DN = "Object";

    public final static String GTV_PRIMARY_OWNER_DN = "Primary Owner";

    public final static String GTV_OWNERS_DN = "Owners";

    public final static String GTV_TYPE_OF_ACCESS_DN = "Type of Access";

    public final static String GTV_ACLE_DIALOG_DN = "ACLE pop up dialog";

    public final static String GTV_TYPE_OF_ACCESS_LBL_DN = "Type of Access:";

    public final static String GTV_SHOW_DN = "Show";

    public final static String GTV_ABC_DN = "ABC";

    public final static String GTV_ADD_ACLE_DIALOG_DN = "ACLE (Add..) pop up dialog";

    /**
     * Polling Interval and Alert Monitor are the last display names in this set.
     */
    public final static String GTV_POLLING_INT_DN = "Polling Interval";

    public final static String GTV_ALERT_MONITOR_DN = "Alert Monitor";

}
