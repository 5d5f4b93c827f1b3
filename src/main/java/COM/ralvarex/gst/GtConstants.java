/*
 * Gathers the attribute keys, message type names, fixed object names, paths and a few numeric
 * codes that the message, storage, access control, polling and display code compare against, as
 * compile-time constants of an interface with no methods. Java makes every field of an interface
 * public, static and final, so a class reads them as GtConstants.NAME or, by implementing the
 * interface, by bare name. Because each value is a compile-time constant, Java copies it into
 * every class that reads it, so a changed value reaches only classes rebuilt against this file.
 * Many names share one text, such as the four that hold 'name', and equals() on received strings
 * cannot tell such names apart. Every GTM_ value is two parts joined by a single slash, and every
 * GTM_..._ALL value puts '*' in place of the second part, or of both parts in GTM_ALL.
 */
package COM.ralvarex.gst;

/**
 * Constants associated with the GST protocol.
 */
public interface GtConstants {
  /* Standard GST attributes, available for use with all messages. */
  public static final String GTA_MESSAGE        = "msg";
  public static final String GTA_ATTRIBUTE      = "attr";
  public static final String GTA_OBJ_TYPE       = "object_type";
  public static final String GTA_ID             = "id";
  public static final String GTA_PARENT         = "parent";
  /**
   * Only the string 'mt' matters to code that compares keys; renaming the field is harmless, but
   * editing the text changes which key is read or written.
   */
  public static final String GTA_MOD_TIME       = "mt";
  public static final String GTV_OTD            = "otd";
  public static final String GTA_DESCRIPTION    = "description";
  public static final String GTA_ATTR_DESC      = "attr_desc";
  /**
   * Holds the same text as GTA_RESOURCE_TYPE and GTA_RAP_TYPE, so a lookup of 'type' cannot tell
   * which of the three names a sender used.
   */
  public static final String GTA_TYPE           = "type";
  public static final String GTA_FLAGS          = "flags";
  public static final String GTA_LIC            = "licenses";
  public static final String GTA_INIT_GAS_PCT   = "gas";
  public static final String GTA_DISPLAY_NAME   = "display_name";
  /**
   * GTA_RANGE_MIN and GTA_RANGE_MAX name a pair of keys only; nothing here ties them to a data
   * type or keeps the minimum at or below the maximum.
   */
  public static final String GTA_RANGE_MIN      = "range_min";
  public static final String GTA_RANGE_MAX      = "range_max";
  public static final String GTA_DOMAIN         = "domain";
  public static final String GTA_SIZE           = "size";
  public static final String GTA_CONTROL        = "control";
  public static final String GTA_RIGHTS         = "rights";
  public static final String GTA_MALLEABLE      = "malleable";
  public static final String GTA_DISPLAY_DESC   = "display_desc";
  public static final String GTA_OBJECT_DESC    = "object_desc";
  public static final String GTA_OBJECT_DISPLAY = "object_display";
  public static final String GTA_ATTR_DISPLAY   = "attribute_display";
  public static final String GTA_TABLE_DISPLAY  = "table_display";
  public static final String GTA_DEFAULT_VALUE  = "default_value";
  public static final String GTA_HIER_PATH      = "hpath";

 public static final String GTV_HDIR =
    "hdir";

  /**
   * GTA_DEFTYPE and GTA_OBJ_NAME both hold 'name', as do RAPATTR_NAME and GTA_NAME; equals()
   * treats all four as one key.
   */
  public static final String GTA_DEFTYPE        = "name";
  public static final String GTA_OBJ_NAME       = "name";



  /**
   * <p>
   * Root Directory path
   * </p>
   */
  public static final String GTV_PATH_ROOT =
    "/";

  /**
   * <p>
   * Root Object Name
   * </p>
   */
  public static final String GTV_OBJ_ROOT =
    "/";

  /**
   * <p>
   * Path Separator
   * </p>
   */
  public static final String GTV_PATH_SEP =
    "/";

  /**
   * <p>
   * Types Directory Object Name
   * </p>
   */
  public static final String GTV_OBJ_TYPES_DIR =
    "Types";

  /**
   * <p>
   * Types Directory Path
   * </p>
   */
  public static final String GTV_PATH_TYPES_DIR =
    "/Types";

  /**
   * <p>
   * System Directory's Object Name
   * </p>
   */
  public static final String GTV_OBJ_SYS_DIR =
    "sys";

  /**
   * <p>
   * System Directory's Absolute Path
   * </p>
   */
  public static final String GTV_PATH_SYS_DIR =
    "/sys";

  /**
   * <p>
   * Users Directory Object Name
   * </p>
   */
  public static final String GTV_OBJ_USERS_DIR =
    "users";

  /**
   * <p>
   * Users Directory Absolute Path
   * </p>
   */
  public static final String GTV_PATH_USERS_DIR =
    "/sys/users";

  /**
   * <p>
   * Groups Directory Object Name
   * </p>
   */
  public static final String GTV_OBJ_GROUPS_DIR =
    "groups";

  /**
   * <p>
   * Groups Directory Absolute Path
   * </p>
   */
  public static final String GTV_PATH_GROUPS_DIR =
    "/sys/groups";

  /**
   * <p>
   * Signatures Directory Object Name
   * </p>
   */
  public static final String GTV_OBJ_SIGNS_DIR =
    "signatures";

  /**
   * <p>
   * Signatures Directory Absolute Path
   * </p>
   */
  public static final String GTV_PATH_SIGNS_DIR =
    "/sys/signatures";

  /**
   * <p>
   * tmp-files Directory Object Name
   * </p>
   */
  public static final String GTV_OBJ_TMP_DIR =
   "tmp";

  /**
   * <p>
   * Product Directory Object Name
   * </p>
   */
  public static final String GTV_OBJ_PRODUCT_DIR =
   "product";

  /**
   * <p>
   * Product Directory Absolute Path
   * </p>
   */
  public static final String GTV_PATH_PRODUCT_DIR =
   "/product";

  /**
   * <p>
   * Legato Directory Object Name
   * </p>
   */
  public static final String GTV_OBJ_LEGATO_DIR =
   "legato";

  /**
   * <p>
   * Legato Directory Absolute Path
   * </p>
   */
  public static final String GTV_PATH_LEGATO_DIR =
   "/product/legato";

  /**
   * <p>
   * Client Directory Object Name
   * </p>
   */
  public static final String GTV_OBJ_CLIENT_DIR =
   "client";

  /**
   * <p>
   * Client Directory Absolute Path
   * </p>
   */
  public static final String GTV_PATH_CLIENT_DIR =
   "/client";


  /* Standard GST attributes for error messages. */
  public static final String GTV_GTERROR = "gterror";

  /*
   * Meta attributes in the gterror structure.
   */
  public static final String GTA_SEVERITY      = "severity";
  public static final String GTA_REASON        = "reason";
  public static final String GTA_ERRNUM        = "errnum";
  /**
   * The field is GTA_MSGLEVEL but the key is just 'level', so a text search for 'msglevel' will
   * not find where the key is used.
   */
  public static final String GTA_MSGLEVEL      = "level";
  public static final String GTA_TEXT          = "text";
  public static final String GTA_TRACE         = "trace";
  public static final String GTA_FUNCTION      = "function";
  public static final String GTA_FILENAME      = "filename";
  /**
   * GTA_FILE_VERSION's text is the shortened 'filevers', another case where the field name and the
   * key differ; trace it by its text.
   */
  public static final String GTA_FILE_VERSION  = "filevers";
  public static final String GTA_LINE          = "line";
  /**
   * The gterror keys from 'severity' to 'next' are plain lowercase words, so they can equal keys
   * of other groups; 'next' here is also the text of GTV_NEXT.
   */
  public static final String GTA_NEXT_ERROR    = "next";

  /* Other common attributes */

  public static final String GTA_MAX_SEVERITY  = "max_severity";
  public static final String GTA_MSEQ =    "mseq";
  public static final String GTA_RESNUM =  "resnum";
  /**
   * Unlike most keys, 'resource identifier' contains a space, as does 'types created' in
   * GTA_RAP_CREATED below, so neither can be written as one bare token in any format that splits
   * on whitespace.
   */
  public static final String GTA_RESID =   "resource identifier";
  public static final String GTA_RAP_CREATED = "types created";

/* Common message attributes */
  public static final String GTA_DIAGNOSTIC_MODE = "diagnostic_mode";
  /**
   * 'operation' is also the text of GTA_AUDIT_OP and GTV_COL_AUD_OP, so a message attribute, an
   * audit attribute and an audit table column share one spelling.
   */
  public static final String GTA_OPERATION = "operation";


  /**
   * GTV_CREATE_RESOURCE and GTV_EDIT_RESOURCE differ only in their first word, so a test on the
   * suffix '_resource' matches both values.
   */
  public static final String GTV_CREATE_RESOURCE = "create_resource";
  public static final String GTV_EDIT_RESOURCE = "edit_resource";
  /**
   * The three *_attributes keys differ only in their first word, 'resource', 'query' or 'wanted',
   * so that word alone picks exactly one of them.
   */
  public static final String GTA_RESOURCE_ATTRS = "resource_attributes";
  public static final String GTA_QUERY_ATTRS = "query_attributes";
  public static final String GTA_WANTED_ATTRS = "wanted_attributes";
  /**
   * RAPATTR_NAME and RAPATTR_VERSION use a different prefix yet hold the same texts as GTA_NAME
   * and GTA_VERSION, so either family reads the same keys as the other.
   */
  public static final String RAPATTR_NAME = "name";
  public static final String RAPATTR_VERSION = "version";
  public static final String GTA_HELP = "help";
  /**
   * GTA_RESOURCE_TYPE repeats the 'type' text of GTA_TYPE; both fields read and write the same
   * key.
   */
  public static final String GTA_RESOURCE_TYPE = "type";



  /* RAP Data types */
  public static final String GTV_INT =        "int";
  public static final String GTV_LONG =       "long";
  public static final String GTV_FLOAT =      "float";
  public static final String GTV_DOUBLE =     "double";
  public static final String GTV_BOOLEAN =    "boolean";
  public static final String GTV_STRING =     "string";
  /**
   * 'opaque' is also the text of GTA_OPAQUE among the display keys, so this data type name and
   * that key are the same string.
   */
  public static final String GTV_OPAQUE =     "opaque";
  public static final String GTV_REF =        "ref";
  public static final String GTV_LIST =       "list";
  public static final String GTV_TIME_T =     "time";
  /**
   * GTV_TIME_T is 'time' and GTV_NULONG_T is 'uint'; the field names carry a _T suffix the values
   * lack, so search by the string text when tracing where these types are handled.
   */
  public static final String GTV_NULONG_T =   "uint";

  /* RAP Attribute Flags*/
  public static final String GTV_HIDDEN =       "hidden";
  /**
   * The attribute flag values are short lowercase words such as 'ro'; each of the thirteen in this
   * group is distinct, so plain equality tells them apart within the group.
   */
  public static final String GTV_RO =           "ro";
  public static final String GTV_DYNAMIC =      "dynamic";
  public static final String GTV_SINGLE =       "single";
  public static final String GTV_REQUIRED =     "required";
  public static final String GTV_NULLOK =       "nullok";
  public static final String GTV_NOCREATE =     "nocreate";
  public static final String GTV_NOSTORE =      "nostore";
  public static final String GTV_CRYPT =        "crypt";
  public static final String GTV_FIXED =        "fixed";
  public static final String GTV_TEMPLATE =     "template";
  public static final String GTV_INDEXED =      "indexed";
  public static final String GTV_ECHO_MBT =     "echombt";  /* a message body attribute */


  /* Special GST messages for client/server communications */
  public static final String GTM_KERNEL_WAKEUP = "kernel/wakeup";
  /**
   * Every kernel message starts with 'kernel/', and GTM_KERNEL_ALL below keeps that start with '*'
   * as its second part.
   */
  public static final String GTM_KERNEL_CONNECT = "kernel/connect";
  public static final String GTM_KERNEL_DISCONNECT = "kernel/disconnect";
  public static final String GTM_KERNEL_SLEEP = "kernel/sleep";
  public static final String GTM_KERNEL_ALL = "kernel/*";
  public static final String GTM_ALL = "*/*";

  /* GST standard otd object names */
  public static final String GTA_UPDATE_TITLE = "title";
  /**
   * GTA_UPDATE_MESSAGE is 'message', not the 'msg' of GTA_MESSAGE, so the two keys are separate;
   * GTA_UPDATE_TITLE's 'title' is shared with GTA_TITLE.
   */
  public static final String GTA_UPDATE_MESSAGE = "message";
  public static final String GTA_UPDATE_BUTTONS = "buttons";
  /**
   * GTA_UPDATE_INITDIS holds 'disabled', the same text as GTV_DATE_DISABLED and GTA_DISABLED.
   */
  public static final String GTA_UPDATE_INITDIS = "disabled";
  public static final String GTA_UPDATE_DESTROY = "destroyers";
  /**
   * 'default' is shared with GTV_DEFAULT and GTV_OBJ_DEFAULT_DIR, so these three compare equal.
   */
  public static final String GTA_UPDATE_DEFAULT = "default";

  /* System configuration information */
  public static final String GTV_PREFERENCE_DEFINITION = "preference_definition";


  /**
   * The configuration keys name the module directory, three separate service ports, a directory
   * map and the database directory; no port number or path value is fixed here, only the key
   * texts.
   */
  public static final String GTA_CONFIG_MODDIR    = "module_dir";
  public static final String GTA_CONFIG_PORT      = "clnt_svc_port";
  public static final String GTA_CONFIG_HTTPPORT  = "http_svc_port";
  public static final String GTA_CONFIG_DBPORT    = "db_svc_port";
  /**
   * GTA_CONFIG_DIRMAP's 'pkg_web_dirmap' shares the 'pkg_' start with 'pkg_jar_files', while the
   * 'alias' and 'path' keys after it carry no such prefix in their text.
   */
  public static final String GTA_CONFIG_DIRMAP    = "pkg_web_dirmap";
  public static final String GTA_CONFIG_DIRALIAS  = "alias";
  public static final String GTA_CONFIG_DIRPATH   = "path";
  public static final String GTA_CONFIG_JARFILES   = "pkg_jar_files";
  public static final String GTA_CONFIG_JRE_LOCATION = "jre_location";
  public static final String GTA_CONFIG_DBPATH    = "current_db_dir";
  public static final String GTA_CONFIG_GST_VIRTUAL_HOST  = "gst_virt_host";
  public static final String GTA_CONFIG_GST_BRAND          = "gst_brand";
  /**
   * GTV_CONFIG_BRAND_NETWORKER holds the same text as GTV_NETWORKER in the polling group, so a
   * brand value and that polling server type compare equal.
   */
  public static final String GTV_CONFIG_BRAND_NETWORKER    = "NetWorker";
  public static final String GTV_CONFIG_BRAND_EBS = "EBS";

  public static final String GTV_PACKAGE = "GSTpkg";

/**
 * Constants for tstpsm
 */
  public static final String GTA_TEST_CNTL = "test_cntl";
  /**
   * GTA_NEWDB 'newdb' is the part after the slash of GTM_TSTPSM_NEWDB 'tstpsm/newdb', and the two
   * tstpsm messages share that 'tstpsm/' start.
   */
  public static final String GTA_TEST_SUBDIR = "test_subdir";
  public static final String GTM_TSTPSM_RUNTEST = "tstpsm/runtest";
  public static final String GTM_TSTPSM_NEWDB = "tstpsm/newdb";
  public static final String GTA_NEWDB = "newdb";
  public static final String GTA_PKG_FILES = "pkgfiles";
  public static final String GTA_INIT_FILES = "initfiles";
  public static final String GTA_TEST_FILES = "testfiles";
  /**
   * GTA_VERI_FILE and GTA_ERES_FILE end in the singular 'file' while the three keys above end in
   * 'files', so a test on the plural ending misses these two.
   */
  public static final String GTA_VERI_FILE = "verifile";
  public static final String GTA_ERES_FILE = "eresfile";
  public static final String GTA_EXPECTED_RESULT = "expected_result";

/**
 * Constants for reporting test results
 */
  public static final long GTV_RES_SUCCESS = 1L;
  public static final long GTV_RES_ERROR = 2L;
  public static final long GTV_RES_RETRY = 3L;
  public static final long GTV_RES_WORKING = 4L;
  public static final long GTV_RES_INTERR = 5L;
  /**
   * The codes follow declaration order, not outcome, so a range test such as code >= 2 would catch
   * RETRY 3, WORKING 4 and WARNING 6 along with ERROR 2 and INTERR 5.
   */
  public static final long GTV_RES_WARNING = 6L;

/**
 * Constants for miscellaneous functions
 */
  public static final String GTM_EVENT_NW_GROUP_COMPLETED = "event/nw_group_completed";
  public static final String GTM_EVENT_HOST_CREATED = "event/host_created";
  public static final String GTM_EVENT_HOST_DELETED = "event/host_deleted";
  /**
   * GTM_EVENT_MAPP_CREATED's text says 'managedapp' with no underscore, while the GTM_MAPP_*
   * messages use 'managed_app/'; the two spellings do not compare equal.
   */
  public static final String GTM_EVENT_MAPP_CREATED = "event/managedapp_created";

  /**
   * GTV_PRODUCT_INFO 'product_info' is the action text of GTM_GENERIC_GET_PRODUCT_INFO with its
   * 'generic/get_' start removed.
   */
  public static final String GTM_GENERIC_GET_PRODUCT_INFO = "generic/get_product_info";
  public static final String GTA_VERSION = "version";
  public static final String GTV_PRODUCT_INFO = "product_info";
  public static final String GTA_HOST_CREATE_VER = "host_create_ver";
  /**
   * GTV_HOST_CREATE_VER is the string '1', not a number, so comparing it with the long 1 or with
   * '1.0' fails; compare it as text.
   */
  public static final String GTV_HOST_CREATE_VER = "1";
  public static final String GTV_SERVER_INFO = "server_info";
  public static final String GTA_LLM_HOSTS = "llm_hosts";

  /**
   * GTV_TIMEZONE_INFO below follows the product-info pattern: 'timezone_info' is
   * 'generic/get_timezone_info' with 'generic/get_' removed.
   */
  public static final String GTM_GENERIC_GET_TIMEZONE_INFO  = "generic/get_timezone_info";
  public static final String GTA_CURRENT_TIME               = "current_time";
  public static final String GTA_TIMEZONE_OFFSET            = "timezone_offset";
  /**
   * 'is_dst' is a key name only; no value type or range for it is declared here.
   */
  public static final String GTA_IS_DST                     = "is_dst";
  public static final String GTV_TIMEZONE_INFO              = "timezone_info";

  public static final String GTM_GENERIC_CONTROL_DISK_CHECK = "generic/control_disk_check";
  public static final String GTM_GENERIC_GET_SYS_OPTIONS = "generic/get_sys_options";
  /**
   * 'generic/get_sys_options' is a prefix of 'generic/get_sys_options_meta', so a startsWith test
   * on the shorter text matches both messages; compare whole strings.
   */
  public static final String GTM_GENERIC_GET_SYS_OPTIONS_META = "generic/get_sys_options_meta";
  public static final String GTM_GENERIC_STORE_SYS_OPTIONS  = "generic/store_sys_options";
  public static final String GTM_GENERIC_MODIFY_SYS_OPTIONS = "generic/modify_sys_options";

  public static final String GTM_GENERIC_GET_DBBKP_SERVER  = "generic/get_dbbkp_server";
  /**
   * The two dbbkp messages differ in one letter, 'get' against 'set'; both fall under the
   * 'generic/' start shared with GTM_GENERIC_ALL.
   */
  public static final String GTM_GENERIC_SET_DBBKP_SERVER  = "generic/set_dbbkp_server";


  /* Messages for initial launch functionality */
  public static final String GTM_GENERIC_GET_INITIAL_LAUNCH = "generic/get_initial_launch";
  /**
   * GTA_INITIAL_LAUNCH further down holds 'initial_launch', the shared tail of the action parts of
   * both initial-launch messages.
   */
  public static final String GTM_GENERIC_SET_INITIAL_LAUNCH = "generic/set_initial_launch";



/*
 *  Common attributes
 */
 public static final long GTV_FOREVER_TIME = 2147483647L;
 /**
  * GTV_FOREVER_STR holds 'forever'. The long GTV_FOREVER_TIME above equals Integer.MAX_VALUE,
  * 2147483647; held as a long it compares with long times without overflow, while adding 1 to it
  * in int arithmetic would wrap to -2147483648.
  */
 public static final String GTV_FOREVER_STR = "forever";
 /**
  * GTV_NOEXPIRE is a full English phrase with spaces, a hyphen and capitals, so any comparison
  * against it must match all of these exactly.
  */
 public static final String GTV_NOEXPIRE = "Authorized - No expiration date";
 /**
  * GTV_BAD_TIME is -1, below every non-negative time, so a test such as time >= 0 rejects it along
  * with other negative values.
  */
 public static final long GTV_BAD_TIME = -1L;
 public static final String GTV_DATE_EMPTY = "";
 public static final String GTV_DATE_DISABLED = "disabled";

 /* Periodic tasks attributes */
 public static final String GTA_PTASK_START = "start";
 /**
  * GTA_PTASK_START and GTA_PTASK_PERIOD carry no task prefix in their text, so any other attribute
  * named 'start' or 'period' is the same key.
  */
 public static final String GTA_PTASK_PERIOD = "period";

/**
 * Constants for database attributes
 */

public static final String GTV_DB_AUTHSTR=
"SET TEMPORARY OPTION CONNECTION_AUTHENTICATION='"+
"Company=Example Systems, Inc.;"+
"Application=GEMS;"+
"Signature=<SIGNATURE>'";

/* ***********  Generic GST display related  ******************* */

public static final String GTA_NAME = "name";
/**
 * GTA_COMPONENTS, GTA_CUSTOM_GUI and GTA_EVENT_HANDLER open the display keys, which are mostly
 * snake_case; exceptions such as 'xPos' below must be matched with their exact case.
 */
public static final String GTA_COMPONENTS = "components";
public static final String GTA_CUSTOM_GUI = "custom_gui";
public static final String GTA_EVENT_HANDLER = "event_handler";
/**
 * The layout names are each declared just before the keys that follow them: hgap and vgap after
 * 'grid', the spec, groups and constraints keys after 'forms', and position, weight, anchor and
 * fill keys after 'gridbag'.
 */
public static final String GTA_LAYOUT = "layout";
public static final String GTV_GRID = "grid";
public static final String GTA_HGAP = "hgap";
public static final String GTA_VGAP = "vgap";
public static final String GTV_FORMS = "forms";
/**
 * GTA_COLUMN_SPEC and GTA_ROW_SPEC, and the two *_groups keys, come in column and row pairs; using
 * one member for the other compiles but reads the other axis's key.
 */
public static final String GTA_COLUMN_SPEC = "column_spec";
public static final String GTA_ROW_SPEC = "row_spec";
public static final String GTA_COLUMN_GROUPS = "column_groups";
public static final String GTA_ROW_GROUPS = "row_groups";
public static final String GTA_CELL_CONSTRAINTS = "cell_constraints";
/**
 * GTA_LABEL_CELL_CONSTRAINTS is GTA_CELL_CONSTRAINTS with a 'label_' prefix, so an endsWith test
 * on 'cell_constraints' matches both.
 */
public static final String GTA_LABEL_CELL_CONSTRAINTS = "label_cell_constraints";
public static final String GTV_GRIDBAG = "gridbag";
/**
 * GTA_XPOS and GTA_YPOS are camelCase 'xPos' and 'yPos', unlike the lowercase keys around them;
 * with exact comparison 'xpos' would not match.
 */
public static final String GTA_XPOS = "xPos";
public static final String GTA_YPOS = "yPos";
public static final String GTA_WIDTH = "width";
public static final String GTA_HEIGHT = "height";
/**
 * 'weightx', 'weighty', 'anchor', 'fill', 'insets', 'ipadx' and 'ipady' share their spellings with
 * fields of java.awt.GridBagConstraints, and the anchor and fill values below are lowercase forms
 * of that class's constants such as NORTHEAST and HORIZONTAL.
 */
public static final String GTA_WEIGHTX = "weightx";
public static final String GTA_WEIGHTY = "weighty";
public static final String GTA_ANCHOR = "anchor";
/**
 * GTV_CENTER 'center' is an anchor value; GTV_CENTERED 'centered' further down is a different
 * string, so the two are not interchangeable.
 */
public static final String GTV_CENTER = "center";
public static final String GTV_NORTH = "north";
public static final String GTV_NORTHEAST = "northeast";
public static final String GTV_EAST = "east";
public static final String GTV_SOUTHEAST = "southeast";
public static final String GTV_SOUTH = "south";
public static final String GTV_SOUTHWEST = "southwest";
public static final String GTV_WEST = "west";
/**
 * The eight compass words plus 'center' give nine distinct anchor strings.
 */
public static final String GTV_NORTHWEST = "northwest";
public static final String GTA_FILL = "fill";
public static final String GTV_NONE = "none";
public static final String GTV_HORIZONTAL = "horizontal";
public static final String GTV_VERTICAL = "vertical";
/**
 * GTV_BOTH closes the four fill values begun by GTV_NONE 'none'; 'horizontal' and 'vertical' are
 * plain words that other keys could reuse.
 */
public static final String GTV_BOTH = "both";
public static final String GTA_INSETS = "insets";
public static final String GTA_IPADX = "ipadx";
public static final String GTA_IPADY = "ipady";
public static final String GTA_ICON_NAME = "icon_name";
public static final String GTA_HID_NAME = "hid_name";
public static final String GTA_ICON_DOMAIN = "icon_domain";
/**
 * GTA_ICON_DISPLAY_MODE is declared just before GTV_ICON_ONLY and GTV_ICON_LABELED, the two values
 * whose texts begin 'icon_'.
 */
public static final String GTA_ICON_DISPLAY_MODE = "icon_display_mode";
public static final String GTV_ICON_ONLY = "icon_only";
public static final String GTV_ICON_LABELED = "icon_labeled";
/**
 * GTA_ICON_REF_COLUMN and GTA_DISPLAY_REF_COLUMN keep the full word 'reference' in their texts
 * while the field names shorten it to REF.
 */
public static final String GTA_ICON_REF_COLUMN = "icon_reference_column";
public static final String GTA_DISPLAY_REF_COLUMN = "display_reference_column";
public static final String GTA_DISPLAY_DOMAIN = "display_domain";
public static final String GTA_ORNAMENT = "ornament";
/**
 * GTA_LABEL_TYPE precedes nine label values: three bases, each with an '_extend' form that starts
 * with the base text, plus label_right, label_left and label_top; startsWith on a base matches
 * both of its forms.
 */
public static final String GTA_LABEL_TYPE = "label_type";
public static final String GTV_GROUP_BOX = "group_box";
public static final String GTV_GROUP_BOX_EXTEND = "group_box_extend";
public static final String GTV_LABEL_SKIP = "label_skip";
public static final String GTV_LABEL_SKIP_EXTEND = "label_skip_extend";
public static final String GTV_LABEL_RIGHT = "label_right";
public static final String GTV_LABEL_LEFT = "label_left";
public static final String GTV_LABEL_TOP = "label_top";
public static final String GTV_NAMED_SECTION = "named_section";
public static final String GTV_NAMED_SECTION_EXTEND = "named_section_extend";
/**
 * 'columns' is the tail of 'num_columns' and 'editable_columns', so an endsWith test on
 * GTA_COLUMNS matches all three keys.
 */
public static final String GTA_NUM_COLUMNS = "num_columns";
public static final String GTA_COLUMNS = "columns";
public static final String GTA_EDITABLE_COLUMNS = "editable_columns";
public static final String GTA_WIDTHS = "widths";
public static final String GTA_AVAILABLE_LABEL = "available_label";
public static final String GTA_SELECTED_LABEL = "selected_label";
public static final String GTV_EXTENDED = "extended";
public static final String GTA_ROWS = "rows";
/**
 * The text 'preffered_rows' is spelled exactly as in its field name; senders must use this
 * spelling letter for letter, since comparison is exact.
 */
public static final String GTA_PREFFERED_ROWS = "preffered_rows";
public static final String GTA_COMPLETE = "complete";
/**
 * The three master_*_column keys differ only in the middle word, icon, label or value.
 */
public static final String GTA_MASTER_ICON_COLUMN = "master_icon_column";
public static final String GTA_MASTER_LABEL_COLUMN = "master_label_column";
public static final String GTA_MASTER_VALUE_COLUMN = "master_value_column";
/**
 * GTV_DEFAULT repeats 'default', the text of GTA_UPDATE_DEFAULT and GTV_OBJ_DEFAULT_DIR.
 */
public static final String GTV_DEFAULT = "default";


/********************    GWT-GUI related   **************************/

/**
 * Supported Components
 */
public static final String GTV_SINGLE_TEXT = "SingleText";
/**
 * The component names are CamelCase, unlike the lowercase keys; GTV_BEGIN_DATE and GTV_END_DATE
 * after GTV_DATE_RANGE are texts with spaces.
 */
public static final String GTV_DATE_RANGE = "DateRange";
public static final String GTV_BEGIN_DATE = "begin date";
public static final String GTV_END_DATE = "end date";
public static final String GTV_MULTI_TEXT = "MultiText";
public static final String GTV_PASSWORD_TEXT = "PasswordText";
/**
 * GTV_INTEGER 'Integer' differs from the data type GTV_INT 'int' in both case and length.
 */
public static final String GTV_INTEGER = "Integer";
public static final String GTV_COMBO_BOX = "ComboBox";
/**
 * GTV_BASIC_LIST is 'List' while the data type GTV_LIST is 'list'; equals() keeps them apart, but
 * equalsIgnoreCase() would merge the component with the data type.
 */
public static final String GTV_BASIC_LIST = "List";
public static final String GTV_CHECK_BOX = "CheckBox";
/**
 * 'CheckBox' is a prefix of both 'CheckBoxPanel' and 'CheckBoxList', so a startsWith test on
 * GTV_CHECK_BOX catches three components.
 */
public static final String GTV_CHECK_BOX_PANEL  = "CheckBoxPanel";
public static final String GTV_RADIO_BUTTON = "RadioButton";
public static final String GTV_TABLE = "Table";
/**
 * GTV_TABLE and GTV_TABLE_EX, like GTV_CHART and GTV_CHART_EX, differ by an 'Ex' suffix; each pair
 * must be compared as whole strings.
 */
public static final String GTV_TABLE_EX = "TableEx";
public static final String GTV_PAGE_LAYOUT = "PageLayout";
public static final String GTV_CALENDAR = "Calendar";
public static final String GTV_BUTTON  = "Button";
public static final String GTV_IMAGE = "Image";
public static final String GTV_SEPARATOR = "Separator";
public static final String GTV_COMMENT = "Comment";
public static final String GTV_SECTION = "Section";
public static final String GTV_EDITABLE_LIST  = "EditableList";
public static final String GTV_ORDEREDMULTISELECT_LIST = "OrderedMultiSelectList";
public static final String GTV_CHECKBOX_LIST = "CheckBoxList";
public static final String GTV_PROGRESS = "Progress";
public static final String GTV_CHART = "Chart";
public static final String GTV_CHART_EX = "ChartEx";

/**
 * GTA_CHART_TYPE 'chart type' has a space, and the five chart values each start with a capital,
 * with 'Stacking bar' mixing case and holding a space.
 */
public static final String GTA_CHART_TYPE = "chart type";
public static final String GTV_BAR = "Bar";
public static final String GTV_PIE = "Pie";
public static final String GTV_STACKING_BAR = "Stacking bar";
public static final String GTV_PLOT = "Plot";
public static final String GTV_GANTT = "Gantt";


/**
 * 'control_column' appears inside all three control column keys, after 'actual_' in the second and
 * before '_label' in the third.
 */
public static final String GTA_CONTROL_COLUMN = "control_column";
public static final String GTA_ACTUAL_CONTROL_COLUMN = "actual_control_column";
public static final String GTA_ACTUAL_CONTROL_COLUMN_LABEL =  "actual_control_column_label";
public static final String GTA_DATA_COLUMN = "data_column";
/**
 * The x and y series label keys differ in one letter; GTA_SELECTED_Y_SERIES and GTA_SHARED_Y_AXES
 * have no x counterparts here.
 */
public static final String GTA_X_SERIES_LABEL = "x_series_label";
public static final String GTA_Y_SERIES_LABEL = "y_series_label";
public static final String GTA_SELECTED_Y_SERIES = "selected_y_series";

public static final String GTA_SHARED_Y_AXES = "shared_y_axes";

/**
 * GTA_TITLE 'title' is also the text of GTA_UPDATE_TITLE.
 */
public static final String GTA_TITLE = "title";

public static final String GTA_HEADER = "header";
public static final String GTA_FOOTER = "footer";
public static final String GTA_LEGEND_TITLE = "legend_title";
/**
 * GTV_DISPLAY_LEGEND and GTV_DISPLAY_INVERTED are lowercase flags, while the seven day names that
 * follow are capitalized English words.
 */
public static final String GTV_DISPLAY_LEGEND = "display_legend";
public static final String GTV_DISPLAY_INVERTED = "display_inverted";
/**
 * Declared from Sunday through Saturday; each is a separate string, so the declaration order gives
 * them no numeric value.
 */
public static final String GTV_DISPLAY_SUN = "Sunday";
public static final String GTV_DISPLAY_MON = "Monday";
public static final String GTV_DISPLAY_TUE = "Tuesday";
public static final String GTV_DISPLAY_WED = "Wednesday";
public static final String GTV_DISPLAY_THU = "Thursday";
public static final String GTV_DISPLAY_FRI = "Friday";
public static final String GTV_DISPLAY_SAT = "Saturday";


/**
 * The four page keys after GTA_CHANGE_PAGE end in '_page'; their leading words 'previous' and
 * 'next' differ from the bare values GTV_PREVIOUS and GTV_NEXT.
 */
public static final String GTA_CHANGE_PAGE = "change_page";
public static final String GTA_PREVIOUS_PAGE = "previous_page";
public static final String GTA_NEXT_PAGE = "next_page";
public static final String GTA_FIRST_PAGE = "first_page";
public static final String GTA_LAST_PAGE = "last_page";

/**
 * GTA_ORIENTATION is followed by 'landscape' and 'portrait', and the font keys after them hold
 * texts with spaces such as 'font list' and 'font name'.
 */
public static final String GTA_ORIENTATION = "orientation";
public static final String GTV_LANDSCAPE = "landscape";
public static final String GTV_PORTRAIT = "portrait";
public static final String GTA_FONT_LIST = "font list";
public static final String GTA_FONT_IDENTIFIER = "font identifier";
public static final String GTA_FONT_NAME = "font name";
public static final String GTA_FONT_SIZE = "font size";
/**
 * GTV_REGULAR, GTV_BOLD and GTV_ITALIC are three separate strings, and no combined bold-italic
 * value is declared among them.
 */
public static final String GTA_FONT_STYLE = "font style";
public static final String GTV_REGULAR = "regular";
public static final String GTV_BOLD = "bold";
public static final String GTV_ITALIC = "italic";
/**
 * GTV_LEFT and GTV_RIGHT are 'left' and 'right', while GTV_LABEL_LEFT and GTV_LABEL_RIGHT carry a
 * 'label_' prefix, so the two sets never compare equal.
 */
public static final String GTA_JUSTIFICATION = "justification";
public static final String GTV_LEFT = "left";
public static final String GTV_CENTERED = "centered";
public static final String GTV_RIGHT = "right";
public static final String GTA_FONT_FAMILY_OVERRIDE = "font family override";
public static final String GTA_DEFAULT_FONT = "default font";
/**
 * GTA_DEFAULT_COLUMN_HEADER_FONT is 'default ' followed by the whole text of
 * GTA_COLUMN_HEADER_FONT, so contains() on the shorter text matches both keys.
 */
public static final String GTA_DEFAULT_COLUMN_HEADER_FONT = "default column header font";
public static final String GTA_TITLE_FONT = "title font";
public static final String GTA_HEADER_FONT = "header font";
public static final String GTA_FOOTER_FONT = "footer font";
public static final String GTA_COLUMN_FONT = "column font";
public static final String GTA_COLUMN_HEADER_FONT = "column header font";
/**
 * GTV_SKIP_DUPLICATE and GTV_ADD_SUBTOTALS are two-word values with spaces, and 'rollup values'
 * extends the 'rollup' start of 'rollups'.
 */
public static final String GTV_SKIP_DUPLICATE = "skip duplicate";
public static final String GTV_ADD_SUBTOTALS = "add subtotals";
public static final String GTA_ROLLUPS = "rollups";
public static final String GTA_ROLLUP_VALUES = "rollup values";
/**
 * 'row number' and 'column number' are keys with spaces, a different form from the 'num_columns'
 * of GTA_NUM_COLUMNS.
 */
public static final String GTA_ROW_NUMBER = "row number";
public static final String GTA_COLUMN_NUMBER = "column number";
public static final String GTA_INDENTS = "indents";
public static final String GTA_VIEW_TYPE = "view type";
public static final String GTA_ZOOM = "zoom";

/**
 * GTA_PRINTER comes before seven output words; GTV_URL 'url' is the same text as GTA_URL in the
 * host group.
 */
public static final String GTA_PRINTER = "printer";
public static final String GTV_PDF = "pdf";
public static final String GTV_POSTSCRIPT = "postscript";
public static final String GTV_HTML = "html";
public static final String GTV_CSV = "csv";
public static final String GTV_PRINT = "print";
public static final String GTV_PREVIEW = "preview";
public static final String GTV_URL = "url";

/**
 * The key text names seconds as the unit, so a one-day limit would be carried as 86400 and a week
 * as 604800.
 */
public static final String GTA_MAX_DATE_RANGE_IN_SEC = "max_date_range_in_sec";

public static final String GTA_BACKGROUND_COLOR = "background_color";
public static final String GTA_FOREGROUND_COLOR = "foreground_color";
public static final String GTV_TRANSPARENT = "transparent";
public static final String GTV_INVISIBLE = "invisible";
public static final String GTV_EDITABLE = "editable";
/**
 * GTV_MULTISELECT 'multi_select' and GTV_SINGLESELECT 'single_select' keep underscores that their
 * field names drop.
 */
public static final String GTV_MULTISELECT = "multi_select";
public static final String GTV_SINGLESELECT = "single_select";

public static final String GTV_SHOW_BUTTONS = "show_buttons";
/**
 * GTV_SORT_SELECTED_STR's text is 'sort_selected', without the _STR of its field name, alongside
 * 'sort_ascending' and 'sort_descending'.
 */
public static final String GTV_SORT_ASCENDING = "sort_ascending";
public static final String GTV_SORT_DESCENDING = "sort_descending";
public static final String GTV_SORT_SELECTED_STR = "sort_selected";
public static final String GTV_HIGHLIGHT_ALL = "highlight_all";
/**
 * GTV_NEXT 'next' is the same text as GTA_NEXT_ERROR in the gterror group.
 */
public static final String GTV_NEXT = "next";
public static final String GTV_PREVIOUS = "previous";
public static final String GTA_SORT_COLUMN = "sort_column";
public static final String GTA_DISPLAY_MODE = "display_mode";
public static final String GTV_TABLE_VIEW = "table_view";
public static final String GTV_ICON_VIEW = "icon_view";
/**
 * GTV_ICON 'Icon' is capitalized and lacks the '_view' ending of GTV_ICON_VIEW, so it is not one
 * of the *_view strings.
 */
public static final String GTV_ICON = "Icon";
public static final String GTV_CHART_VIEW = "chart_view";
public static final String GTV_LIST_VIEW = "list_view";
public static final String GTV_LABEL_VIEW = "label_view";
public static final String GTV_HIDE_HEADER = "hide_header";
public static final String GTA_TOGGLE_BUTTON = "toggle_button";
/**
 * GTA_OPAQUE 'opaque' is the same text as the data type GTV_OPAQUE.
 */
public static final String GTA_OPAQUE = "opaque";
public static final String GTV_EQUAL_SPACING = "equal_spacing";
public static final String GTV_BLANK_PASSWORD = "blank_password";
public static final String GTV_KEYPRESS_EVENTS = "keypress_events";

public static final String GTV_OPEN_FOLDER_ICON = "i_tree_fldropen_16";
public static final String GTV_CLOSED_FOLDER_ICON = "i_tree_fldrclosed_16";
/**
 * After GTA_PANEL_TYPE and its values 'tabbed' and 'card', one key begins 'tab_' and four begin
 * 'card_'.
 */
public static final String GTA_PANEL_TYPE = "panel_type";

public static final String GTV_TABBED = "tabbed";
public static final String GTV_CARD = "card";
public static final String GTA_TAB_NAMES = "tab_names";
public static final String GTA_CARD_NAMES = "card_names";
public static final String GTA_CARD_TITLES = "card_titles";
public static final String GTA_CARD_COMMENTS = "card_comments";
public static final String GTA_CARD_IMAGES = "card_images";
public static final String GTA_CUSTOM_BUTTONS = "custom_buttons";
public static final String GTA_SELECT = "select";
/**
 * GTA_DISABLED 'disabled' is also the text of GTA_UPDATE_INITDIS and GTV_DATE_DISABLED.
 */
public static final String GTA_DISABLED = "disabled";

/**
 * GTA_DATE_FORMAT precedes five format names, each ending in '_date'; GTA_DATE_ODD, GTA_TIME_VALUE
 * and GTA_STRING_VALUE follow them.
 */
public static final String GTA_DATE_FORMAT = "date_format";
public static final String GTV_BASIC_DATE = "basic_date";
public static final String GTV_NO_TIME_DATE = "no_time_date";
public static final String GTV_MONTH_YEAR_DATE = "month_year_date";
public static final String GTV_LONG_DATE = "long_date";
public static final String GTV_SHORT_DATE = "short_date";
public static final String GTA_DATE_ODD = "date_odd";
public static final String GTA_TIME_VALUE = "time_value";
public static final String GTA_STRING_VALUE = "string_value";

/**
 * GTA_NUMBER_FORMAT precedes seven format names; 'nsr_amount' is a prefix of 'nsr_amount_bytes',
 * while 'fixed_byte_amount' is not a prefix of 'fixed_byte_rate_amount', so only the first pair
 * collides under startsWith.
 */
public static final String GTA_NUMBER_FORMAT = "number_format";
public static final String GTV_NSR_AMOUNT = "nsr_amount";
public static final String GTV_NSR_AMOUNT_BYTES = "nsr_amount_bytes";
public static final String GTV_PERCENT = "percent";
public static final String GTV_FIXED_BYTE_AMOUNT = "fixed_byte_amount";
public static final String GTV_FIXED_BYTE_RATE_AMOUNT = "fixed_byte_rate_amount";
public static final String GTV_FIXED_NUMBER_AMOUNT = "fixed_number_amount";
public static final String GTV_FIXED_DURATION_AMOUNT = "fixed_duration_amount";

/**
 * GTA_BOOLEAN_FORMAT has no format values declared beside it, unlike the date and number format
 * keys.
 */
public static final String GTA_BOOLEAN_FORMAT = "boolean_format";

public static final String GTV_EXTENDED_DATA_MAPPING = "extended_data_mapping";


/**
 * gwt query related attributes
 */

public static final String GTA_INITIAL_TASK = "initialTask";

/**
 * GTA_INITIAL_TASK, GTA_INITIAL_SUBTASK and GTA_INITIAL_TREE_PATH are camelCase texts, unlike
 * GTA_INITIAL_LAUNCH's snake_case 'initial_launch'.
 */
public static final String GTA_INITIAL_SUBTASK = "initialSubtask";

public static final String GTA_INITIAL_TREE_PATH = "initialTreePath";

public static final String GTM_GWT_QUERY_TASKBARS = "gwt/query_taskbars";

public static final String GTM_GWT_QUERY_PREFERENCES = "gwt/query_preferences";

public static final String GTM_GWT_STORE_PREFERENCES = "gwt/store_preferences";

public static final String GTM_GWT_ALL = "gwt/*";


/**
 * Miscellaneous
 */
public static final String GTV_SHADOW_MODE = "shadow_mode";
public static final String GTV_DRAG_ENABLED = "drag_enabled";
public static final String GTV_DROP_ENABLED = "drop_enabled";


/**
 *  Button definitions
 */

public static final String GTV_OK_BUTTON = "OK";
/**
 * GTV_YES_BUTTON 'Yes' differs from GTV_YES 'yes' in case, and GTV_NO_BUTTON 'No' from GTV_NO
 * 'no', so equals() keeps the button texts apart from those values.
 */
public static final String GTV_CANCEL_BUTTON = "Cancel";
public static final String GTV_NO_BUTTON = "No";
public static final String GTV_YES_BUTTON = "Yes";
/**
 * 'Yes to All' holds spaces and mixed case, so it must be matched exactly.
 */
public static final String GTV_YES_TO_ALL_BUTTON = "Yes to All";
public static final String GTV_RESET_BUTTON = "Reset";
public static final String GTV_HELP_BUTTON = "Help";


 /**
  * Access Control related messages and constants. Most messages in GTM_ACM_ are transient and so
  * are not associated with object classes. GTM_ACM resources are defined for
  * each of the three ACM object classes: GTV_USER, GTV_GROUP, GTV_CRED.
  */

      /* general acm functions */
public static final String GTM_ACM_LOGIN            = "acm/login";
/**
 * The user and group actions, 'getuser' through 'deletegroup', join their words with no
 * underscore, while later acm actions such as 'audit_store_rec' and 'get_membership' use
 * underscores.
 */
public static final String GTM_ACM_GET_USER            = "acm/getuser";
public static final String GTM_ACM_SET_USER            = "acm/setuser";
/**
 * There is a createuser action, but no creategroup action is declared among these messages.
 */
public static final String GTM_ACM_CREATE_USER  = "acm/createuser";
public static final String GTM_ACM_DEL_USER         = "acm/deleteuser";

public static final String GTM_ACM_GET_GROUP        = "acm/getgroup";
public static final String GTM_ACM_SET_GROUP        = "acm/setgroup";
public static final String GTM_ACM_DEL_GROUP        = "acm/deletegroup";
public static final String GTM_ACM_ACCESS_CHECK     = "acm/accesscheck";
/**
 * 'accesscheck' and 'accessobj' share the 'access' start; compare whole strings to tell them
 * apart.
 */
public static final String GTM_ACM_ACCESS_OBJ   = "acm/accessobj";

public static final String GTM_ACM_GET_CRED     = "acm/getcred";
public static final String GTM_ACM_DESTROY_CRED     = "acm/destroycred";
public static final String GTM_ACM_SESSIONS     = "acm/sessions";
public static final String GTM_ACM_AUDIT_STORE_REC      = "acm/audit_store_rec";
/**
 * 'acm/update_owners' is a prefix of 'acm/update_ownership', so a startsWith test on the first
 * also matches the second.
 */
public static final String GTM_ACM_UPDATE_OWNERS    = "acm/update_owners";
public static final String GTM_ACM_UPDATE_OWNERSHIP = "acm/update_ownership";
public static final String GTM_ACM_GET_MEMBERSHIP  = "acm/get_membership";

public static final String GTM_ACM_ALL                      = "acm/*";


/* Specific values */
public static final String GTV_USER      = "user";
public static final String GTV_GROUP     = "group";
/**
 * GTV_CRED 'credential' is also the text of GTA_CRED below, and GTV_USER shares 'user' with
 * GTA_AUDIT_USER.
 */
public static final String GTV_CRED  = "credential";

/* Standard attributes in message body */
public static final String GTA_OWNERS       = "owners";
/**
 * GTA_PRIMARY_OWNER_NAME is GTA_PRIMARY_OWNER plus '_name'; GTA_OWNERS 'owners' is lowercase while
 * GTV_OWNERS is 'Owners'.
 */
public static final String GTA_PRIMARY_OWNER    = "primary_owner";
public static final String GTA_PRIMARY_OWNER_NAME   = "primary_owner_name";
public static final String GTA_MEMBERSHIP   = "membership";
public static final String GTA_OPERATIONS        = "operations";
public static final String GTA_CRED          = "credential";


/* Special objects */
public static final String GTV_OBJ_ADMIN_USER = "administrator";
/**
 * The path equals GTV_PATH_USERS_DIR + GTV_PATH_SEP + GTV_OBJ_ADMIN_USER, '/sys/users' + '/' +
 * 'administrator', but is written as one literal, so changing any of those parts does not update
 * it.
 */
public static final String GTV_PATH_ADMIN_USER = "/sys/users/administrator";

/**
 * GTV_OBJ_BACKUP_USER has no matching path constant here, unlike the administrator, server and
 * polling users.
 */
public static final String GTV_OBJ_BACKUP_USER = "backup";

/**
 * The system user's object name is 'server', the same text as GTA_SERVER and GTA_EVENT_SERVER; its
 * path joins it to '/sys/users' as for the administrator.
 */
public static final String GTV_OBJ_SYSTEM_USER = "server";
public static final String GTV_PATH_SYSTEM_USER = "/sys/users/server";

public static final String GTV_OBJ_ALL_GROUP  = "all";
public static final String GTV_OBJ_ADM_GROUP  = "administrators";
/**
 * The group paths follow the same join: '/sys/groups' + '/' + 'all' gives '/sys/groups/all', and
 * likewise for 'administrators'; each is a literal, not built from the parts.
 */
public static final String GTV_PATH_ALL_GROUP = "/sys/groups/all";
public static final String GTV_PATH_ADM_GROUP = "/sys/groups/administrators";


/* User Attributes */
public static final String GTA_MODULE           = "module";
public static final String GTA_PASSWORD         = "password";
/**
 * GTA_CONFIRM_PASSWORD is GTA_PASSWORD's text with a 'confirm_' prefix; the two are separate keys.
 */
public static final String GTA_CONFIRM_PASSWORD  = "confirm_password";
public static final String GTA_FULL_NAME        = "full_name";
public static final String GTA_PREFERENCES      = "preferences";

public static final String GTA_LAST_LOGIN       = "last_login";
/**
 * 'login_time' and 'login_info' keep underscores that the field names GTA_LOGINTIME and
 * GTA_LOGININFO drop, while GTA_LOGOUT_TIME keeps its underscore in both.
 */
public static final String GTA_LOGINTIME = "login_time";
public static final String GTA_LOGOUT_TIME = "logout_time";
public static final String GTA_LOGININFO = "login_info";

public static final String GTA_MEMBERS          = "members";

/**
 * GTV_ADMIN_NAME and GTV_BACKUP_NAME are display texts with spaces, separate from the object names
 * 'administrator' and 'backup'.
 */
public static final String GTV_ADMIN_NAME   = "Administrator account";
public static final String GTV_BACKUP_NAME  = "Backup account";
public static final String GTA_TASKBAR      = "taskbar";
/**
 * GTA_CLIENT 'client' and GTA_PRODUCT 'product' share their texts with GTV_OBJ_CLIENT_DIR and
 * GTV_OBJ_PRODUCT_DIR.
 */
public static final String GTA_CLIENT       = "client";
public static final String GTA_PRODUCT       = "product";




/* Possible operations. GTA_CRED is also an operation, defined above */
public static final String GTV_READ         = "read";
/**
 * The operation words read, write, execute, create and delete are lowercase; GTV_DEL 'Delete' in
 * the polling group differs from GTV_DELETE only by case.
 */
public static final String GTV_WRITE        = "write";
public static final String GTV_EXECUTE      = "execute";
public static final String GTV_CREATE       = "create";
public static final String GTV_DELETE       = "delete";

/*
* For gstacm internal purposes, used for preferences stored on disk between
* sessions. This is not a real gst operation.
*/
public static final String GTA_VERBOSE          = "verbose";

/* ACM cred  Attributes */
public static final String GTA_NONCE        = "nonce";
public static final String GTA_DENIED       = "denied"; /* list of denied ops */
/**
 * Unlike the other keys it ends in an underscore, so any name formed by appending to it keeps that
 * underscore; appending 'x' gives 'Priv_x'.
 */
public static final String GTV_PRIVATE_DATA = "Priv_";
/**
 * GTV_YES and GTV_NO are lowercase, unlike the button texts 'Yes' and 'No'.
 */
public static final String GTV_YES          = "yes";
public static final String GTV_NO           = "no";

/* Node for writing preferences in a cred's private data */
public static final String GTV_ACM      = "gstacm";

/* Value for unknown operation (since we don't really know) */
public static final String GTV_UNKNOWN      = "<unknown>";

/* Time audit records were stored in gst_audit table in db */
public static final String GTA_ACCESS_TIME = "access_time";

/* gstacm specific attribute for the search string for JDBC "where" clause in psm queries */
public static final String GT_ATTRNAME_WHERE      = "where" ;

/* Credential Types */
public static final String GTV_TRANSIENT    =   "transient";
/**
 * GTV_NONCE repeats the text 'nonce' of GTA_NONCE.
 */
public static final String GTV_NONCE        =   "nonce";


/* Audit information attributes */
public static final String GTV_SESSION_INFO = "session_info";
/**
 * Each audit key equals the gst_audit column of the same role except the user: GTA_AUDIT_USER is
 * 'user' while GTV_COL_AUD_USER is 'user_id'; the other eight keys match their columns word for
 * word.
 */
public static final String GTA_AUDIT_USER = "user";
public static final String GTA_AUDIT_OP = "operation";
public static final String GTA_AUDIT_SERVER_NAME = "server_name";
public static final String GTA_AUDIT_SERVER_TYPE = "server_type";
public static final String GTA_AUDIT_CATEGORY = "category";
public static final String GTA_AUDIT_OBJECT_NAME = "audit_object_name";
public static final String GTA_AUDIT_OBJECT_TYPE = "audit_object_type";
public static final String GTA_AUDIT_CHANGED_INFO = "changed_info";
public static final String GTA_AUDIT_RELATED_INFO = "related_info";

public static final String GTV_TBL_GST_AUDIT      = "gst_audit";
public static final String GTV_COL_AUD_USER               = "user_id";
/**
 * The event time column is 'event_time', the same text as GTA_EVENT_TIME, while GTA_ACCESS_TIME is
 * 'access_time'.
 */
public static final String GTV_COL_AUD_EVENT_TIME         = "event_time";
public static final String GTV_COL_AUD_OP                 = "operation";
public static final String GTV_COL_AUD_SERVER_TYPE        = "server_type";
public static final String GTV_COL_AUD_SERVER_NAME        = "server_name";
public static final String GTV_COL_AUD_CATEGORY           = "category";
public static final String GTV_COL_AUD_OBJ_NAME           = "audit_object_name";
public static final String GTV_COL_AUD_OBJ_TYPE           = "audit_object_type";
public static final String GTV_COL_AUD_CHANGED_INFO       = "changed_info";
public static final String GTV_COL_AUD_RELATED_INFO       = "related_info";


/* Ownership */
public static final String GTV_TBL_OWNERSHIP       = "gst_ownership";
/**
 * GTV_COL_OBJECT_ID and GTV_COL_OWNER_ID are the only column names declared for GTV_TBL_OWNERSHIP.
 */
public static final String GTV_COL_OBJECT_ID              = "object_id";
public static final String GTV_COL_OWNER_ID               = "owner_id";


/* Common strings */
public static final String GTA_ADD              = "Add";
/**
 * GTA_ADD 'Add' equals GTV_ADD; GTA_REMOVE has no GTV_ counterpart, and the polling group uses
 * 'Delete' instead.
 */
public static final String GTA_REMOVE           = "Remove";
public static final String GTV_GENERAL          = "General";
public static final String GTV_PERMISSIONS      = "Permissions";
public static final String GTV_MEMBER_OF        = "Member Of";
public static final String GTV_OWNERSHIP        = "Ownership";
public static final String GTV_OWNERS           = "Owners";
/**
 * GTA_OBJECTS is the capitalized 'Objects', a display-style word despite its GTA_ prefix.
 */
public static final String GTA_OBJECTS          = "Objects";



 /**
  * Messages related to the storage API.
  */
  public static final String GTM_PSM_STORE    = "psm/store";  /* store in the database*/
  public static final String GTM_PSM_FETCH    = "psm/fetch";  /*fetch the content of the database*/
  /**
   * 'psm/store' is a prefix of 'psm/storefetch', so only whole-string comparison separates the two
   * messages.
   */
  public static final String GTM_PSM_STOREFETCH    = "psm/storefetch";  /*store in the database and then fetch the content of the database*/
  public static final String GTM_PSM_DELETE   = "psm/delete"; /*delete a record in the database*/
  /**
   * 'psm/delete' and 'psm/hdelete' differ by one letter after the slash.
   */
  public static final String GTM_PSM_HDELETE  = "psm/hdelete"; /* delete a record and its children in the database */
  public static final String GTM_PSM_MODIFY   = "psm/modify"; /* change attributes for a database record */
  public static final String GTM_PSM_REPLACE   = "psm/replace"; /* replace the record  */
  public static final String GTM_PSM_DELTA   = "psm/delta"; /* get the delta of the record  */
  /**
   * 'psm/stat_db' and 'psm/start_db' differ by a single letter, so a mistyped one still looks
   * valid.
   */
  public static final String GTM_PSM_STAT_DB  = "psm/stat_db";
  public static final String GTM_PSM_START_DB = "psm/start_db";
  public static final String GTM_PSM_STOP_DB  = "psm/stop_db";
  /**
   * The field is GTM_PSM_WAIT but its text is 'psm/wait_on_lock'; search for the longer text when
   * tracing this message.
   */
  public static final String GTM_PSM_WAIT  = "psm/wait_on_lock";

  public static final String GTM_PSM_ALL  = "psm/*";

  public static final String GTA_RELOPS   = "relops"; /* relation ops, used by psm/fetch messages to specify pattern matching */

  public static final String GTA_DB_NAME  = "dbname";
  /**
   * GTA_DB_MODE is just 'mode', so it is the same key as any other attribute named 'mode'.
   */
  public static final String GTA_DB_MODE  = "mode";
  /**
   * GTA_PARM_SET 'ps' and GTA_PARM_NAME 'pn' are two-letter keys, while GTA_PARM_VAL is the full
   * word 'value'.
   */
  public static final String GTA_PARM_SET  = "ps";
  public static final String GTA_PARM_NAME  = "pn";
  public static final String GTA_PARM_VAL  = "value";
  public static final String GTA_PARM_NEW  = "new";
  public static final String GTA_LOCK_FILE  = "lock_file";
  public static final String GTA_INTERVAL  = "interval";
  public static final String GTA_PSM_PARMS  = "psm_parms";
  /**
   * 'scan', 'index', 'store' and 'statskept' are one-word keys; 'store' is also the action part of
   * GTM_PSM_STORE.
   */
  public static final String GTA_SCAN = "scan";
  public static final String GTA_INDEX = "index";
  public static final String GTA_STORE = "store";
  public static final String GTA_STATSKEPT = "statskept";
  public static final String GTA_NO_INDEX = "no_index";
  /**
   * 'extent' is a prefix of each GTA_EXT_* text, such as 'extent_list' and 'extent_maxsize', so
   * startsWith('extent') matches all five.
   */
  public static final String GTA_EXTENT = "extent";
  public static final String GTA_EXT_LIST = "extent_list";
  public static final String GTA_EXT_COUNT = "extent_count";
  public static final String GTA_EXT_LOC = "extent_location";
  public static final String GTA_EXT_MAXSIZE = "extent_maxsize";
  public static final String GTA_FETCH_TYPE = "fetch_type";
  /**
   * GTV_FETCH_MULTI 'multiple' is the only value declared after GTA_FETCH_TYPE.
   */
  public static final String GTV_FETCH_MULTI = "multiple";
/*
** Relational operators.
*/

public static final long GTV_EQ = 0;    /* "=" */
/**
 * The six codes run 0 to 5; EQ 0 and NE 1 negate each other, and for 2 through 5 the negation is 7
 * minus the code: LT 2 with GE 5, LE 3 with GT 4.
 */
public static final long GTV_NE = 1;    /* "<>" */
public static final long GTV_LT = 2;    /* "<" */
public static final long GTV_LE = 3;    /* "<=" */
public static final long GTV_GT = 4;    /* ">" */
/**
 * GTV_GE 5 is the largest code, so any value below 0 or above 5 is none of these operators.
 */
public static final long GTV_GE = 5;    /* ">=" */


/*
**      Attributes set in gstpsm/stat_db message.
**
** GTA_MOUNT_POINT   set to the mount point of the database (always set if
**                   the database is mounted).
** GTA_MP_BACKUP     set if backup mode is on in this mount point.
** GTV_STATISTICS    set to flags describing settings for statistics
**                   and reporting.
*/

 public static final String GTA_MOUNT_POINT =
  "mp";
 public static final String GTA_MP_BACKUP =
  "mp_backup";
 public static final String GTV_STATISTICS =
  "statistics";



//
//  The following attributes must have the same values as the corresponding
//  defines in the gstpsm module.
//

public static final String GTV_PARM_OBJ =
  "gst_db_parms";
public static final String GTA_DB_VERSION =
  "gstpsm_version";
public static final String GTA_DB_ID =
  "database_id";
public static final String GTA_DB_CTIME =
  "creation_time";
public static final String GTA_LAST_OPEN =
  "last_open";
public static final String GTA_LAST_CLOSE =
  "last_close";
/**
 * GTV_OBJ_NONAME is '<noname>' in angle brackets, the same form as GTV_UNKNOWN '<unknown>'.
 */
public static final String GTV_OBJ_NONAME =
  "<noname>";
public static final String GTA_GST_DIRECTIVES =
  "gst_directives";
public static final String GTA_GST_DB_DIRECTIVES =
  "gst_db_directives";
public static final String GTA_PSM_DB_DIRECTIVES =
  "psm_db_directives";
public static final String GTA_PSM_SEG_DIRECTIVES =
  "psm_seg_directives";

/**
 * PSM_VERSION is the string '1.0'; string equality treats '1.0' and '1' as different values.
 */
public static final String PSM_VERSION = "1.0";

/**
 * Disk Check Event Category
 */
public static final String GTV_EVENT_CATEGORY_DISK_CHECK = "Disk Check";
/**
 * The two category names are display texts with spaces and capitals, like
 * GTV_EVENT_CATEGORY_LICENSING 'Licensing' in the polling group.
 */
public static final String GTV_EVENT_CATEGORY_DB_BKP_CHECK = "Database Backup";

/**
 * The three keys share the 'nmc_db_' start and differ only in their last word.
 */
public static final String GTA_NMC_DB_BACKUP_SERVER = "nmc_db_bkp_server";
public static final String GTA_NMC_DB_BACKUP_CLIENT = "nmc_db_bkp_client";
public static final String GTA_NMC_DB_CREATE_RES = "nmc_db_create_res";

/**
 * Initial launch object attribute
 */
public static final String GTA_LICENSE_AGREE_INITIAL_LAUNCH = "license_agree_initial_launch";
 /**
  * 'initial_launch' is the tail of 'license_agree_initial_launch', so endsWith('initial_launch')
  * matches both keys.
  */
 public static final String GTA_INITIAL_LAUNCH = "initial_launch";

 public static final String GTM_GENERIC_ALL   = "generic/*";
/* ***********************************************************
*
* license and reporting functions used by controller ONLY
*
* ***********************************************************
*/


public static final String GTM_LEM_SET_LIC_SERVER = "lem/set_lic_server";
public static final String GTM_LEM_GET_LIC_SERVER = "lem/get_lic_server";
public static final String GTM_LEM_REFRESH = "lem/refresh"; /* controller ONLY! */
public static final String GTM_LEM_ADV_REPORTS_ENABLED = "lem/adv_reports_enabled";

public static final String GTV_LIC_SIGNATURE = "lic_sig";

public static final String GTA_INTERCEPTS = "intercepts";
public static final String GTA_ACTION = "action";
public static final String GTA_LICENSE_TYPE = "license_type";
public static final String GTA_FORCE = "force";

/**
 * GTV_CHECK and GTV_REMOVE are longs, so code must compare them numerically; neither equals any
 * GTV_RES_* code from 1 to 6.
 */
public static final long GTV_CHECK  =  99;  /* check license: oper. optional */
public static final long GTV_REMOVE =  666; /* remove license: oper. required */

/* *****************************
*
* Message Scheduler functions
*
* *****************************
*
*/
public static final String GTM_MSM_CREATE    =  "msm/create";
/**
 * 'msm/delete' is a prefix of 'msm/delete_history' and 'msm/query' of 'msm/query_run', so
 * startsWith would catch both messages of each pair.
 */
public static final String GTM_MSM_UPDATE    =  "msm/update";
public static final String GTM_MSM_DELETE    =  "msm/delete";
public static final String GTM_MSM_QUERY     =  "msm/query";
public static final String GTM_MSM_HISTORY   =  "msm/history";
public static final String GTM_MSM_DELETE_HISTORY  = "msm/delete_history";
public static final String GTM_MSM_QUERY_RUN =  "msm/query_run";      /* Internal Controller Use */ 

/**
 * GTV_SCHEDULE 'msg_schedule' and GTV_HISTORY 'msg_sch_hist' reappear with a leading '/' as
 * GTV_PATH_SCHEDULE and GTV_PATH_HISTORY.
 */
public static final String GTV_SCHEDULE = "msg_schedule";
public static final String GTV_HISTORY = "msg_sch_hist";

/**
 * The schedule fields run from minute to day_of_week, then week_of_month and start and stop times;
 * no value ranges are declared for any of them here.
 */
public static final String GTA_MINUTE = "minute";
public static final String GTA_HOUR = "hour";
public static final String GTA_DAY_OF_MONTH = "day_of_month";
public static final String GTA_MONTH =  "month";
public static final String GTA_DAY_OF_WEEK =  "day_of_week";
public static final String GTA_WEEK_OF_MONTH = "week_of_month";
public static final String GTA_START_TIME = "start_time";
public static final String GTA_STOP_TIME = "stop_time";
/**
 * GTA_MSG_TYPE, GTA_MSG_METAS and GTA_MSG_ATTRS spell 'message_' in full in their texts, while the
 * field names shorten it to MSG.
 */
public static final String GTA_MSG_TYPE = "message_type";
public static final String GTA_MSG_METAS = "message_meta_attributes";
public static final String GTA_MSG_ATTRS = "message_attributes";

/**
 * GTV_PATH_SCHEDULE is GTV_PATH_SEP + GTV_SCHEDULE written as one literal, so renaming the object
 * means changing both constants.
 */
public static final String GTV_PATH_SCHEDULE  = "/msg_schedule";
public static final String GTV_PATH_HISTORY   = "/msg_sch_hist";


/**
 *  Tcl interpreter messages
 */
public static final String GTM_TCL_EVAL_FILE = "tcl/eval-file";

/**
 * The tcl and tss messages use hyphens, 'eval-file' and 'eval-script', unlike the underscores in
 * other message texts, and both groups have the same two actions under different prefixes.
 */
public static final String GTM_TCL_EVAL_SCRIPT = "tcl/eval-script";

/**
 * TSS Message Sets
 */

public static final String GTM_TSS_EVAL_FILE = "tss/eval-file";

public static final String GTM_TSS_EVAL_SCRIPT = "tss/eval-script";

public static final String GTM_TSS_ALL = "tss/*";

/**
 * Tcl Message Sets
 */
public static final String GTM_TCL_ALL = "tcl/*";

/**
 * TCL attributes
 */
public static final String GTA_DEBUG = "debug";

/**
 * These keys are single lowercase words; GTA_SERVER 'server' below is also the text of
 * GTA_EVENT_SERVER and the system user's object name.
 */
public static final String GTA_DETACH = "detach";

public static final String GTA_PORT = "port";

/**
 * GTA_RESULT 'result' differs from the polling reply names, which start with 'poll_' and end in
 * '_result'.
 */
public static final String GTA_RESULT = "result";

public static final String GTA_SAFE = "safe";

public static final String GTA_SCRIPT = "script";

public static final String GTA_SERVER = "server";


/******************************************
*
*        Polling-related constants
*
******************************************/

   public static final String GTM_POLL_START    = "polling/start";
   /**
    * Each polling action is the part after 'polling/'; 'polling/signon' is a prefix of
    * 'polling/signon_start' and 'polling/signon_stop', so compare whole strings.
    */
   public static final String GTM_POLL_QUERY    = "polling/query";
   public static final String GTM_POLL_STOP     = "polling/stop";
   public static final String GTM_POLL_REGISTER = "polling/register";
   public static final String GTM_POLL_QUERY_REG = "polling/query_reg";
   /**
    * GTM_POLL_ADD_ANNOTATION, GTM_POLL_EDIT_NOTE and GTM_POLL_DISMISS have no *_RESULT value
    * below, unlike the nine other polling actions.
    */
   public static final String GTM_POLL_ADD_ANNOTATION = "polling/add_annotation";
   public static final String GTM_POLL_EDIT_NOTE     = "polling/edit_note";
   public static final String GTM_POLL_DISMISS   = "polling/dismiss";
   public static final String GTM_POLL_SIGNON   = "polling/signon";
   public static final String GTM_POLL_SIGNOFF   = "polling/signoff";
   public static final String GTM_POLL_SIGNON_START   = "polling/signon_start";
   public static final String GTM_POLL_SIGNON_STOP   = "polling/signon_stop";
   public static final String GTM_POLL_ALL = "polling/*";
   
  /**
   * Internal Polling Controller Messages
   */
   public static final String GTM_POLL_CREATE_SYS_MGD_EVENT = "polling/create_sys_managed_event";
   /**
    * The four sys_managed_event messages share the 'polling/' start that GTM_POLL_ALL pairs with
    * '*'.
    */
   public static final String GTM_POLL_DELETE_SYS_MGD_EVENT = "polling/delete_sys_managed_event";
   public static final String GTM_POLL_QUERY_SYS_MGD_EVENT = "polling/query_sys_managed_event";
   public static final String GTM_POLL_MODIFY_SYS_MGD_EVENT = "polling/modify_sys_managed_event";

   public static final String GTA_DATA         = "data";
   /**
    * 'poll' is a prefix of 'polled' and of every 'poll_' key below, so only exact matching
    * separates GTA_POLL from them.
    */
   public static final String GTA_NOT_POLLED   = "not_polled";
   public static final String GTA_POLL         = "poll";
   public static final String GTA_POLLED       = "polled";
   public static final String GTA_POLL_INTERVAL = "poll_interval";
   public static final String GTA_NUMBER_OF_POLLS_NEEDED = "number_of_polls_needed";
   public static final String GTA_POLL_STATUS  = "poll_status";
   public static final String GTA_POLL_TYPE = "poll_type";
   public static final String GTA_POLL_TYPE_KEY = "poll_type_key";
   public static final String GTA_POLL_MSG_TYPE = "poll_msg_type";
   public static final String GTA_POLL_AUTH_TYPE = "poll_auth_type";
   public static final String GTA_POLL_AUTH_USER = "poll_auth_user";
   /**
    * GTA_SERVER_TYPE and GTA_SERVER_NAME repeat the texts 'server_type' and 'server_name' of the
    * audit keys and columns.
    */
   public static final String GTA_SERVER_TYPE  = "server_type";
   public static final String GTA_SERVER_NAME  = "server_name";
   public static final String GTA_CLIENT_ID = "client_id";
   public static final String GTA_PRIVATE_KEY = "private_key";

   /**
    * GTV_NETWORKER equals GTV_CONFIG_BRAND_NETWORKER, and GTV_GEMS holds 'Console', a text unlike
    * its field name, so search by the value when tracing it.
    */
   public static final String GTV_NETWORKER  =  "NetWorker";
   public static final String GTV_SMARTMEDIA =  "SmartMedia";
   public static final String GTV_GEMS       =  "Console";
   
   /**
    * Each reply name is 'poll_' plus the action text plus '_result'; for 'polling/query_reg' it is
    * 'poll_query_reg_result'.
    */
   public static final String GTV_POLL_START_RESULT = "poll_start_result";
   public static final String GTV_POLL_STOP_RESULT = "poll_stop_result";
   public static final String GTV_POLL_QUERY_RESULT = "poll_query_result";
   public static final String GTV_POLL_REGISTER_RESULT = "poll_register_result";  
   public static final String GTV_POLL_QUERY_REG_RESULT = "poll_query_reg_result";  
   public static final String GTV_POLL_SIGNON_RESULT = "poll_signon_result";
   public static final String GTV_POLL_SIGNOFF_RESULT = "poll_signoff_result";
   public static final String GTV_POLL_SIGNON_START_RESULT = "poll_signon_start_result";
   public static final String GTV_POLL_SIGNON_STOP_RESULT = "poll_signon_stop_result";

   public static final String GTV_POLL_AUTH_BY_USER = "auth_by_user";
   public static final String GTV_POLL_AUTH_NONE = "";
   
   /**
    * The polling user's path is '/sys/users' + '/' + 'polling', built like the administrator and
    * server user paths; GTV_POLLING_USER_NAME is its display text.
    */
   public static final String GTV_OBJ_POLLING_USER = "polling";
   public static final String GTV_PATH_POLLING_USER = "/sys/users/polling";
   public static final String GTV_POLLING_USER_NAME = "Polling Module user";

   /**
    * GTV_POLL_MAX_THREADSERVERS is the long 5, so it needs a cast to int where an int count or
    * array size is expected.
    */
   public static final long   GTV_POLL_MAX_THREADSERVERS = 5;

   /**
    * GTV_MANAGED_EVENT and GTV_PATH_MANAGED_EVENT differ by a leading '/', the same pattern as the
    * schedule, history and poll_private pairs.
    */
   public static final String GTV_MANAGED_EVENT = "managed_event";
   public static final String GTV_REPORTING_DATA = "reporting_data";
   public static final String GTV_PATH_MANAGED_EVENT = "/managed_event";
   /**
    * GTA_EVENT_SERVER 'server' and GTA_EVENT_CATEGORY 'category' carry no 'event' in their texts
    * and share them with GTA_SERVER and the audit category key and column.
    */
   public static final String GTA_EVENT_SERVER = "server";
   public static final String GTA_EVENT_CATEGORY = "category";
   public static final String GTA_PRIORITY = "priority";

   /**
    * GTA_EVENT_TIME 'event_time' is also the audit table's time column.
    */
   public static final String GTA_EVENT_TIME = "event_time";
   public static final String GTA_NOTE = "note";
   public static final String GTA_ANNOTATIONS = "annotations";
   /**
    * 'annotations' is 'annotation' plus 's', and 'annotation_flag' also starts with 'annotation',
    * so only exact matching separates the three keys.
    */
   public static final String GTA_ANNOTATION = "annotation";
   public static final String GTA_ANNOTATION_FLAG = "annotation_flag";
   public static final String GTA_DISMISSED = "dismissed";
   public static final String GTA_SUSPENDED = "suspended";
   public static final String GTA_EVENT_ERROR = "event_error";
   public static final String GTA_PREVIOUS_RESULTS = "previous_results";
   public static final String GTA_ACTION_TYPE = "action_type";

   /**
    * GTA_PRIVATE and GTV_PRIVATE both hold 'poll_private', which does not start with 'Priv_' as
    * GTV_PRIVATE_DATA does.
    */
   public static final String GTA_PRIVATE = "poll_private";

   /**
    * GTV_ADD, GTV_MODIFY and GTV_DEL are capitalized; GTV_ADD equals GTA_ADD, and 'Delete' differs
    * from the operation 'delete' only in case.
    */
   public static final String GTV_ADD = "Add";
   public static final String GTV_MODIFY = "Modify";
   public static final String GTV_DEL = "Delete";

   public static final String GTV_PRIVATE = "poll_private";
   public static final String GTV_PATH_PRIVATE = "/poll_private";

   /**
    * GTV_EVENT_CATEGORY_LICENSING and GTV_DISK_SPACE are capitalized display texts, like 'Disk
    * Check' and 'Database Backup'.
    */
   public static final String GTV_EVENT_CATEGORY_LICENSING = "Licensing";
   public static final String GTV_DISK_SPACE = "Disk space";

   /**
    * The priority codes run 0 to 6 in the same order as the priority strings below, so WARNING 4
    * lines up with 'Warning' by position; nothing in this interface maps one to the other.
    */
   public static final long GTV_PRIORITY_ENUM_EMERGENCY = 0;
   public static final long GTV_PRIORITY_ENUM_ALERT = 1;
   public static final long GTV_PRIORITY_ENUM_CRITICAL = 2;
   /**
    * WAITING takes 3, between CRITICAL 2 and WARNING 4, so a test such as code <= 2 picks
    * EMERGENCY, ALERT and CRITICAL and leaves WAITING out.
    */
   public static final long GTV_PRIORITY_ENUM_WAITING = 3;
   public static final long GTV_PRIORITY_ENUM_WARNING = 4;
   public static final long GTV_PRIORITY_ENUM_NOTICE = 5;
   public static final long GTV_PRIORITY_ENUM_INFO = 6;

   public static final String GTV_PRIORITY_EMERGENCY = "Emergency";
   public static final String GTV_PRIORITY_ALERT = "Alert";
   public static final String GTV_PRIORITY_CRITICAL = "Critical";
   public static final String GTV_PRIORITY_WAITING = "Waiting";
   public static final String GTV_PRIORITY_WARNING = "Warning";
   public static final String GTV_PRIORITY_NOTICE = "Notice";
   public static final String GTV_PRIORITY_INFO = "Info";

   /**
    * GTV_COL_PRIORITY, GTV_COL_PRIORITY_STRING and GTV_COL_LANGUAGE share their texts with
    * GTA_PRIORITY, GTA_PRIORITY_STRING and GTA_LANGUAGE.
    */
   public static final String GTV_TBL_EVENT_PRIORITIES = "gst_event_priorities";
   public static final String GTV_COL_PRIORITY         = "priority";
   public static final String GTV_COL_PRIORITY_STRING  = "priority_string";
   public static final String GTV_COL_LANGUAGE         = "language";

   public static final String GTV_OBJ_EVENT_PRIORITY   = "event_priority";

   public static final String GTA_PRIORITY_STRING      = "priority_string";
   public static final String GTA_LANGUAGE             = "language";

/* **********************************************************************************
 *
 * Constants for Host and Application Management
 *
 ***********************************************************************************
 */
   public static final String GTV_HOST = "host";
   /**
    * GTA_ALIASES 'aliases' is the plural of the 'alias' text of GTA_CONFIG_DIRALIAS; the two are
    * separate keys.
    */
   public static final String GTA_ALIASES = "aliases";

   public static final String GTV_OBJ_ETC_DIR = "etc";
   public static final String GTV_PATH_ETC_DIR = "/etc";
   public static final String GTV_OBJ_HOSTS_DIR = "hosts";
   /**
    * GTV_PATH_HOSTS_DIR is '/etc' + '/' + 'hosts' written as one literal, and GTV_PATH_MATYPES_DIR
    * sits one level deeper under '/etc/default'.
    */
   public static final String GTV_PATH_HOSTS_DIR = "/etc/hosts";

   public static final String GTV_OBJ_DEFAULT_DIR = "default";
   public static final String GTV_PATH_DEFAULT_DIR = "/etc/default";
   /**
    * GTV_OBJ_MATYPES_DIR is the upper-case 'MA', and its path '/etc/default/MA' keeps that case,
    * so a lowercase 'ma' does not match.
    */
   public static final String GTV_OBJ_MATYPES_DIR = "MA";
   public static final String GTV_PATH_MATYPES_DIR = "/etc/default/MA";

   public static final String GTV_MANAGED_APPLICATION = "managed_app";
   /**
    * GTV_MANAGED_APPLICATION and GTA_MANAGED_APP both hold 'managed_app', which is also the first
    * part of every GTM_MAPP_* message.
    */
   public static final String GTA_MANAGED_APP = "managed_app";
   public static final String GTA_URL = "url";
   public static final String GTA_VENDOR = "vendor";

   public static final String GTM_HOST_CREATE = "host/create";
   public static final String GTM_HOST_DELETE = "host/delete";
   public static final String GTM_HOST_MODIFY = "host/modify";
   public static final String GTM_HOST_QUERY =  "host/query";

   public static final String GTM_MAPP_CREATE = "managed_app/create";
   public static final String GTM_MAPP_MODIFY = "managed_app/modify";
   public static final String GTM_MAPP_DELETE = "managed_app/delete";
   public static final String GTM_MAPP_QUERY =  "managed_app/query";
   
   /**
    * GTM_LGRAP_QUERY's text starts 'lgtorap/', a spelling longer than the LGRAP of its field name.
    */
   public static final String GTM_LGRAP_QUERY =  "lgtorap/query";

// first attribute says whether to pop up an update notification
   public static final String GTA_LGRAP_TEST_UPDATE = "test_update";

// object count -- shows in the Attribute Table
   public static final String GTA_LGRAP_OBJECT_COUNT = "object_count";

// update message attributes
   public static final String GTA_LGRAP_UPDATE_TITLE = "Intervention Title";
   /**
    * 'Intervention Title', 'Intervention Message' and 'attribute count' are keys with spaces and,
    * for the first two, capitals, unlike the plain 'title' and 'message' of GTA_UPDATE_TITLE and
    * GTA_UPDATE_MESSAGE.
    */
   public static final String GTA_LGRAP_UPDATE_MESSAGE = "Intervention Message";
   public static final String GTA_LGRAP_ATTR_COUNT = "attribute count";

   public static final String GTV_LGRAP_PRESSED = "I'm impressed!";

/* *******************************************************************
*
*  Resource API for Portability: External. Provided to Clients.
*
****************************************************************** */

   /* additional client interface messages */
public static final String GTM_RAPEX_CREATE    =  "rapex/create";
public static final String GTM_RAPEX_DELETE    =  "rapex/delete";
public static final String GTM_RAPEX_UPDATE    =  "rapex/update";

public static final String GTM_RAPEX_QUERY    =  "rapex/query";

public static final String GTM_RAPEX_GET_INFO =  "rapex/get_info";
public static final String GTM_RAPEX_GET_KNOWN_TYPES = "rapex/get_known_types";
public static final String GTM_RAPEX_GET_CREATABLE_TYPES = "rapex/get_creatable_types";



public static final String GTM_RAPEX_ALL =       "rapex/*";

/* Attribute for passing the name of the resource type to the new rap stuff */
public static final String GTA_RAP_TYPE   = "type";


/**
 * 'ONC program number' and 'ONC version number' hold spaces and capitals and differ only in their
 * second word; GTA_RAP_TYPE above shares 'type' with GTA_TYPE.
 */
public static final String GTA_RAP_PROGRAMNUM = "ONC program number";
public static final String GTA_RAP_PROGRAMVERS = "ONC version number";



/* *******************************************************************
 *
*  Special Attributes for gst chat messages
*
****************************************************************** */
public static final String GTA_CHAT_TYPE = "gstchat_msgtype";
/**
 * Both chat keys begin 'gstchat_', a start no other key here uses, so they cannot equal any other
 * constant in this interface.
 */
public static final String GTA_CHAT_FILE = "gstchat_srcfile";

}
