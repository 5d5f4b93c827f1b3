/*
 * Gathers the program's shared string constants in one interface that declares no methods, so
 * classes that implement it or import its members can name each value without qualification. The
 * values fall into groups: SQL clause terms and operators, report and viewer settings, user-facing
 * labels, database table, view and column names, slash-separated two-part request strings,
 * path-like strings, and the keys and texts of a multi-page wizard. Nothing here holds state or
 * needs calls in any order. Every field is a compile-time constant, so javac copies its value into
 * each class that uses it, and a changed value only reaches those classes when they are recompiled
 * too.
 */
package COM.ralvarex.gems;

/**********************************************************************
 *  @see GemsConstants.  This class contains the GUI constants for objects
 *  that are derived from the Base Module.
 **********************************************************************/

public interface GemsBaseConstants
{
    /**
     * Fields of an interface are public, static and final whether or not the modifiers are
     * written, so the explicit modifiers here and below change nothing, and no implementing class
     * can assign to any of these names.
     */
    public static final String	GTA_SQL   = "sql";

    public static final String	GTV_COLUMN 	    = "column";

    /**
     * These keys are phrases with single spaces between words, not underscores; String.equals is
     * exact and case-sensitive, so "table name" matches only itself, not "table_name" or "Table
     * Name".
     */
    public static final String	GTA_FIELD_TYPE  = "field type";
    public static final String	GTA_TABLE_NAME  = "table name";
    public static final String	GTA_TABLE_ALIAS = "table alias";
    public static final String	GTA_COLUMN_NAME = "column name";
    public static final String	GTA_COLUMN_ALIAS = "column alias";

    /**
     * GTV_FUNCTION, like GTV_COLUMN and GTV_CONST, is one lowercase word, and the three
     * GTA_FUNCTION_ keys below start with that same word and a space, so "function
     * name".startsWith(GTV_FUNCTION) is true and a prefix test on the word matches all four.
     */
    public static final String	GTV_FUNCTION	    = "function";

    public static final String	GTA_FUNCTION_NAME   = "function name";
    public static final String	GTA_FUNCTION_SYNTAX = "function syntax";
    public static final String	GTA_FUNCTION_ARGS   = "function args";

    public static final String	GTA_VALUE   = "value";

    /**
     * The underscores on both sides make this value differ from the bare word else, so
     * GTV_ELSE.equals("else") returns false.
     */
    public static final String	GTV_ELSE    = "_else_";

    public static final String	GTA_TABLES	    = "tables";
    /**
     * GTA_JOIN_TYPE is followed by seven join strings, each written as uppercase SQL keywords
     * separated by single spaces. Three are the INNER, LEFT OUTER and RIGHT OUTER forms with "KEY
     * " in front, so GTV_KEY_INNER_JOIN.endsWith(GTV_INNER_JOIN) is true and a suffix or contains
     * test cannot tell such a pair apart; only equals separates them.
     */
    public static final String	GTA_JOIN_TYPE	= "join type";
    public static final String	GTV_NATURAL_JOIN	    = "NATURAL JOIN";
    public static final String	GTV_INNER_JOIN		    = "INNER JOIN";
    public static final String	GTV_KEY_INNER_JOIN		= "KEY INNER JOIN";
    public static final String	GTV_LEFT_OUTER_JOIN		 = "LEFT OUTER JOIN";
    public static final String	GTV_KEY_LEFT_OUTER_JOIN	     = "KEY LEFT OUTER JOIN";
    public static final String	GTV_RIGHT_OUTER_JOIN		 = "RIGHT OUTER JOIN";
    public static final String	GTV_KEY_RIGHT_OUTER_JOIN	 = "KEY RIGHT OUTER JOIN";

    /**
     * GTA_ON holds the lowercase word on, while the join strings above are uppercase, and equals
     * is case-sensitive.
     */
    public static final String	GTA_ON	    = "on";

    public static final String	GTA_STATEMENT	        = "statement";
    public static final String	GTA_STATEMENT_SYNTAX	= "statement syntax";
    /**
     * GTV_QUERY is an uppercase word in angle brackets; GTV_INPUT_PLACE_HOLDER further down uses
     * the same brackets around a lowercase word, so a search for one by its exact text never finds
     * the other.
     */
    public static final String	GTV_QUERY               = "<QUERY>";

    public static final String	GTA_STATEMENT_TYPE	        = "statement type";
    /**
     * GTV_STATEMENT_CALLABLE is a single lowercase word, while GTA_STATEMENT_TYPE above it is a
     * key with a space in it.
     */
    public static final String	GTV_STATEMENT_CALLABLE	        = "callable";

    public static final String	GTA_WHERE                   = "where";
    public static final String	GTA_WHERE_ARGS              = "where args";

    /**
     * The two operand keys differ only in their last character, 1 or 2. GTA_OPERAND1 and
     * GTA_OPERAND2 below repeat the pattern without the word logical, so "logical operand
     * 1".endsWith(GTA_OPERAND1) is true.
     */
    public static final String	GTA_LOGICAL_OPERAND1	    = "logical operand 1";
    public static final String	GTA_LOGICAL_OPERAND2	    = "logical operand 2";

    public static final String	GTA_LOGICAL_OPERATION		= "logical operation";
    /**
     * GTA_LOGICAL_OP_AND and GTA_LOGICAL_OP_OR are uppercase, so a lowercase and or or equals
     * neither; equalsIgnoreCase would match both.
     */
    public static final String	GTA_LOGICAL_OP_AND		    = "AND";
    public static final String	GTA_LOGICAL_OP_OR		    = "OR";

    public static final String	GTA_OPERAND1	= "operand 1";
    public static final String	GTA_OPERAND2	= "operand 2";

    /**
     * Six comparison operators follow, with "<>" as SQL's not-equal form. Three are prefixes of
     * others: "<" begins "<=" and "<>", and ">" begins ">=". For the text "<= 5",
     * startsWith(GTA_LESS_THAN_OP) is already true, so a prefix match that tries the one-character
     * operators first picks "<"; the two-character forms have to be tried before them.
     */
    public static final String	GTA_OPERATOR		        = "operator";
    public static final String	GTA_EQUALS_OP				= "=";
    public static final String	GTA_NOT_EQUALS_OP			= "<>";
    public static final String	GTA_LESS_THAN_OP			= "<";
    public static final String	GTA_GREATER_THAN_OP			= ">";
    public static final String	GTA_LESS_THAN_EQUAL_OP		= "<=";
    public static final String	GTA_GREATER_THAN_EQUAL_OP	= ">=";

    /**
     * GTV_CONST is the single word const, and GTA_CONST_VALUE starts with it plus a space, the
     * same layout as the column and function groups above.
     */
    public static final String	GTV_CONST	= "const";

    public static final String	GTA_CONST_VALUE	    = "const value";

    /**
     * GTA_GROUP_BY and GTA_SORT_BY are two-word lowercase keys; the second uses sort rather than
     * the SQL keyword order, so it does not equal "order by".
     */
    public static final String	GTA_GROUP_BY	    = "group by";

    public static final String	GTA_SORT_BY	        = "sort by";

    public static final String	GTA_CONFIGURATION	    = "configuration";

    /**
     * The restricted key ends with the plain key's full text: "restricted parameter
     * list".endsWith(GTA_PARAMETER_LIST) is true, so only an exact equals test separates them.
     */
    public static final String	GTA_PARAMETER_LIST		    = "parameter list";
    public static final String	GTA_RESTRICTED_PARAMETER_LIST  = "restricted parameter list";

    /**
     * GTA_WILD_CARD is two words with a space, so it does not equal the single word wildcard.
     */
    public static final String	GTA_WILD_CARD	= "wild card";

    public static final String	GTV_INPUT_PLACE_HOLDER	= "<input>";

    /**
     * GTV_ALL is lowercase and equals the uppercase SQL keyword ALL only under equalsIgnoreCase.
     */
    public static final String	GTV_ALL	= "all";

    public static final String	GTA_VIEW	= "view";

    public static final String	GTA_VIEWER_MODE			    = "viewer mode";
    /**
     * The two viewer mode values are lowercase and end in the word view, while
     * GTV_INTERACTIVE_VIEW_STR and GTV_DOCUMENT_VIEW_STR further down hold single capitalised
     * words; the two pairs are separate strings and never equal each other.
     */
    public static final String	GTV_INTERACTIVE_VIEW	    = "interactive view";
    public static final String	GTV_DOCUMENT_VIEW		    = "document view";

    public static final String	GTA_TABLE_VIEW		        = "table view";
    public static final String	GTA_CHART_VIEW		        = "chart view";

    /**
     * Two of these keys contain others whole: "selected data column alias" ends with
     * GTA_DATA_COLUMN_ALIAS, and "actual control column alias" ends with GTA_CONTROL_COLUMN_ALIAS,
     * so an endsWith or contains lookup matches both members of each pair.
     */
    public static final String	GTA_DATA_COLUMN_ALIAS		    = "data column alias";
    public static final String	GTA_SELECTED_DATA_COLUMN_ALIAS 	= "selected data column alias";
    public static final String	GTA_CONTROL_COLUMN_ALIAS	    = "control column alias";
    public static final String	GTA_ACTUAL_CONTROL_COLUMN_ALIAS	= "actual control column alias";
    public static final String	GTA_DRILL_COLUMN_ALIAS		    = "drill column alias";

    /**
     * From here these keys use underscores instead of spaces, so GTA_JOINED_DOMAIN is
     * "joined_domain"; GTV_JOINED equals the part before the underscore but not the whole key.
     */
    public static final String	GTA_JOINED_DOMAIN		        = "joined_domain";
    public static final String	GTA_RESTRICTED_DOMAIN	        = "restricted_domain";

    public static final String	GTV_JOINED	                    = "joined";

    public static final String	GTA_HOST_RESTRICTED	            = "host_restricted";

    /**
     * The function words from here to GTV_YEAR are single lowercase words, except GTV_HPATH, which
     * carries the gst_ prefix also used by the table names further down.
     */
    public static final String	GTV_REBRAND	= "rebrand";

    public static final String	GTV_SUM	= "sum";

    public static final String	GTV_COUNT	= "count";

    public static final String	GTV_DATE	= "date";

    /**
     * GTV_DURATION holds the same text as GTV_COL_DURATION, so the two cannot be told apart by
     * value.
     */
    public static final String	GTV_DURATION	= "duration";

    public static final String	GTV_ENUMERATE	= "enumerate";

    public static final String	GTV_HPATH	= "gst_hpath";

    public static final String	GTV_IFNULL	= "ifnull";

    public static final String	GTV_LIST_FUNCTION	= "list";

    public static final String	GTV_MONTH	= "month";

    public static final String	GTV_PERCENTAGE	= "percentage";

    public static final String	GTV_YEAR	= "year";

    /**
     * Display strings in title case with spaces. The two Drive Utilization values end, after " -
     * ", with the text of GTV_IN_DU_DRIVE_VIEW and GTV_IN_DU_SAVE_SET_VIEW, but they are written
     * out in full, so editing one does not change the other.
     */
    public static final String	GTV_DN_BACKUP_STATISTICS	= "Backup Statistics";
    public static final String	GTV_DN_BACKUP_TYPE_SUMMARY	= "Backup Type Summary";
    public static final String	GTV_DN_CLIENT_SUMMARY   	= "Client Summary";
    public static final String	GTV_DN_DU_DRIVE_VIEW		= "Drive Utilization - Drive View";
    public static final String	GTV_DN_DU_SAVE_SET_VIEW 	= "Drive Utilization - Save Set View";
    public static final String	GTV_IN_DU_DRIVE_VIEW		= "Drive View";
    public static final String	GTV_IN_DU_SAVE_SET_VIEW 	= "Save Set View";

    public static final String	GTV_DN_AMOUNT_OF_DATA 	    = "Amount of Data";
    public static final String	GTV_DN_BACKUP_TYPE 			= "Backup Type";
    public static final String	GTV_DN_CLIENT_NAME 			= "Client Name";
    public static final String	GTV_DN_DRIVE				= "Drive";
    /**
     * GTV_DN_DURATION differs from GTV_DURATION and GTV_COL_DURATION only in its capital letter,
     * so equals returns false between them while equalsIgnoreCase returns true.
     */
    public static final String	GTV_DN_DURATION 	        = "Duration";
    public static final String	GTV_DN_END_TIME 			= "End Time";
    public static final String	GTV_DN_GROUP_NAME 			= "Group Name";
    public static final String	GTV_DN_HARDWARE_ID 			= "Hardware ID";
    public static final String	GTV_DN_LEVEL 				= "Level";
    public static final String	GTV_DN_MEDIA_TYPE 			= "Media Type";
    public static final String	GTV_DN_NUMBER_OF_FILES 		= "Number of Files";
    public static final String	GTV_DN_NUMBER_OF_SAVE_SETS  = "Number of Save Sets";
    public static final String	GTV_DN_POOL 				= "Pool";
    public static final String	GTV_DN_SAVE_SET_NAME 		= "Save Set Name";
    public static final String	GTV_DN_SAVE_TIME 			= "Save Time";
    public static final String	GTV_DN_SERVER_NAME 			= "Server Name";
    public static final String	GTV_DN_SIZE 				= "Size";
    public static final String	GTV_DN_START_TIME 			= "Start Time";
    public static final String	GTV_DN_THROUGHPUT 			= "Throughput";
    public static final String	GTV_DN_TIME 				= "Time";
    public static final String	GTV_DN_VOLUME 				= "Volume";

    /**
     * GTV_FUNCTION_SUM holds a % marker with spaces around it inside the parentheses, while
     * GTV_FUNCTION_COUNT has no marker and no inner spaces; GTV_FUNCTION_SUM.replace("%", "size")
     * gives "SUM ( size )", and the same call on GTV_FUNCTION_COUNT returns it unchanged.
     */
    public static final String	GTV_FUNCTION_SUM	        = "SUM ( % )";
    public static final String	GTV_FUNCTION_COUNT	        = "COUNT (*)";

    public static final String	GTV_SEPARATOR_NAME					= "separator";

    /**
     * Level values mix words and digits. Each digit level is one character, so String.compareTo
     * orders "1" through "9" as their numbers do; a two-digit value such as "10" would sort before
     * "2". GTV_DOMAIN_LEVEL_EMPTY is the only one in parentheses.
     */
    public static final String	GTV_DOMAIN_LEVEL_FULL		 = "full";
    public static final String	GTV_DOMAIN_LEVEL_INCR		 = "incr";
    public static final String	GTV_DOMAIN_LEVEL_1		     = "1";
    public static final String	GTV_DOMAIN_LEVEL_2		     = "2";
    public static final String	GTV_DOMAIN_LEVEL_3		     = "3";
    public static final String	GTV_DOMAIN_LEVEL_4		     = "4";
    public static final String	GTV_DOMAIN_LEVEL_5		     = "5";
    public static final String	GTV_DOMAIN_LEVEL_6			 = "6";
    public static final String	GTV_DOMAIN_LEVEL_7			 = "7";
    public static final String	GTV_DOMAIN_LEVEL_8			 = "8";
    public static final String	GTV_DOMAIN_LEVEL_9			 = "9";
    public static final String	GTV_DOMAIN_LEVEL_SKIP		 = "skip";
    public static final String	GTV_DOMAIN_LEVEL_CONSOLIDATE = "consolidate";
    public static final String	GTV_DOMAIN_LEVEL_MIGRATION	 = "migration";
    public static final String	GTV_DOMAIN_LEVEL_DIFF		= "diff";
    public static final String	GTV_DOMAIN_LEVEL_XLOG		= "xlog";
    public static final String	GTV_DOMAIN_LEVEL_COPY		= "copy";
    public static final String	GTV_DOMAIN_LEVEL_EMPTY		 	= "(empty)";

    /**
     * Font identifiers are lowercase with no spaces; five end in font, and two, string and number,
     * do not.
     */
    public static final String	GTV_FONT_ID_STRING		 			= "string";
    public static final String	GTV_FONT_ID_NUMBER		 			= "number";
    public static final String	GTV_FONT_ID_HEADER				 	= "headerfont";
    public static final String	GTV_FONT_ID_NUMBER_HEADER		  	= "numberheaderfont";
    public static final String	GTV_FONT_ID_TITLE				 	= "titlefont";
    public static final String	GTV_FONT_ID_CHART				 	= "chartfont";
    public static final String	GTV_FONT_ID_CHART_LABEL			  	= "chartlabelfont";

    public static final String	GTV_FONT_COURIER_NEW		 			= "couriernew";

    /**
     * Font sizes are stored as text. Sorted as strings they come out "10", "11", "12", "16", "8",
     * because the character 1 sorts before 8; Integer.parseInt gives 8, 10, 11, 12 and 16 for
     * numeric order.
     */
    public static final String	GTV_FONT_SIZE_8				 		= "8";
    public static final String	GTV_FONT_SIZE_10			 		= "10";
    public static final String	GTV_FONT_SIZE_11			 		= "11";
    public static final String	GTV_FONT_SIZE_12			 		= "12";
    public static final String	GTV_FONT_SIZE_16			 		= "16";

    /**
     * These table names have no prefix, unlike the gst_ tables after them; all are lowercase with
     * underscores.
     */
    public static final String	GTV_TBL_CLONE	                    = "clone";
    public static final String	GTV_TBL_CLONE_VOLUME_LINK	        = "clone_volume_link";
    public static final String	GTV_TBL_COMPLETION_SAVE_GROUP       = "completion_save_group";
    public static final String	GTV_TBL_COMPLETION_SAVE_SET	        = "completion_save_set";
    public static final String	GTV_TBL_COMPLETION_SAVE_SET_OUTPUT  = "completion_save_set_output";
    public static final String	GTV_TBL_COMPLETION_MEDIA_SAVE_SET_LINK  = "completion_media_save_set_link";
    public static final String	GTV_TBL_MEDIA_SAVE_SET	            = "media_save_set";
    public static final String	GTV_TBL_SAVE_SET_ANNOTATIONS	    = "save_set_annotations";
    public static final String	GTV_TBL_SERVER_TIMESHEETS	        = "server_timesheets";
    public static final String	GTV_TBL_VOLUME	                    = "volume";

    //host
    public static final String GTV_TBL_MANAGED_EVENT  =  "gst_managed_event";
    /**
     * Table names from here start with gst_; GTV_TBL_ANNOTATIONS holds gst_sub_annotation,
     * singular and with sub, so search by value rather than by constant name when matching SQL
     * text.
     */
    public static final String GTV_TBL_ANNOTATIONS    =  "gst_sub_annotation";
    public static final String GTV_TBL_USER           =  "gst_user";
    public static final String GTV_TBL_USER_LOGIN     =  "gst_user_login";
    public static final String GTV_TBL_HOST           =  "gst_host";
    public static final String GTV_TBL_HIERARCHY_HOST =  "gst_hierarchy_host";
    public static final String GTV_TBL_MANAGED_APP     =  "gst_managed_app";
    public static final String GTV_TBL_APP_FEATURE     =  "gst_app_feature";
    public static final String GTV_TBL_DEVICE_ACTIVITY =  "gst_device_activity";
    /**
     * View names end in _view; GTV_VIEW_HOST_APP_FEATURE's value also contains the word report,
     * which its constant name does not.
     */
    public static final String GTV_VIEW_HOST_APP_FEATURE = "gst_report_host_app_feature_view";
    public static final String GTV_VIEW_MANAGED_EVENT_ACTIVE = "gst_managed_event_active_view";

    public static final String GTV_VIEW_ACTIVE_PRIORITY_EVENTS = "gst_active_priority_event_view";
    public static final String GTV_VIEW_USER_HOST = "gst_user_host_view";

    /**
     * Column names in lowercase with underscores. Several differ from their constant names:
     * GTV_COL_HW_ID is hardware_id and GTV_COL_TIME is time_value, so match SQL text against the
     * values, not the names.
     */
    public static final String GTV_COL_CAPACITY	                 = "capacity";
    public static final String GTV_COL_BARCODE	                = "barcode";
    public static final String GTV_COL_CLIENT_NAME	            = "client_name";
    public static final String GTV_COL_CLONE_ID	                = "clone_id";
    public static final String GTV_COL_COMPLETE_TIME	        = "complete_time";
    public static final String GTV_COL_CREATE_TIME	            = "create_time";
    public static final String GTV_COL_DEVICE	                = "device";
    public static final String GTV_COL_DURATION	                = "duration";
    public static final String GTV_COL_GROUP_NAME	            = "group_name";
    public static final String GTV_COL_FLAG_ABORTED	            = "flag_aborted";
    public static final String GTV_COL_FLAG_NDMP	            = "flag_ndmp";
    public static final String GTV_COL_FLAG_ROW	                = "flag_row";
    public static final String GTV_COL_HW_ID	                 = "hardware_id";
    public static final String GTV_COL_LAST_END_TIME	        = "last_end_time";
    public static final String GTV_COL_LAST_START_TIME	        = "last_start_time";
    public static final String GTV_COL_LAST_SS_POLL_TIME	    = "last_ss_poll_time";
    public static final String GTV_COL_LEVEL	                = "level";
    public static final String GTV_COL_LOCATION	                = "location";
    public static final String GTV_COL_MEDIA_FAMILY	            = "media_family";
    public static final String GTV_COL_MEDIA_TYPE	            = "media_type";
    public static final String GTV_COL_NUMBER_FILES	            = "number_files";
    public static final String GTV_COL_POOL	                    = "pool";
    public static final String GTV_COL_RETENTION	            = "retention";
    public static final String GTV_COL_SAVE_SET_ID	            = "save_set_id";
    public static final String GTV_COL_SAVE_SET_NAME	        = "save_set_name";
    public static final String GTV_COL_SAVE_SET_SIZE	        = "save_set_size";
    public static final String GTV_COL_SAVE_SET_TYPE	        = "save_set_type";
    public static final String GTV_COL_SAVE_TIME	            = "save_time";
    public static final String GTV_COL_SAVE_TYPE	            = "save_type";
    public static final String GTV_COL_SERVER_NAME	            = "server_name";
    public static final String GTV_COL_STATE	                = "state";
    public static final String GTV_COL_STATUS	                = "status";
    public static final String GTV_COL_SESSION_START_TIME	    = "session_start_time";
    public static final String GTV_COL_SESSION_END_TIME	        = "session_end_time";
    public static final String GTV_COL_SESSION_SIZE	            = "session_size";
    /**
     * GTV_COL_TIME_YEAR, _MONTH, _MONTH_YEAR and _DATE share the time_ prefix with GTV_COL_TIME's
     * value but not its _value ending.
     */
    public static final String GTV_COL_TIME	                    = "time_value";
    public static final String GTV_COL_TIME_YEAR	            = "time_year";
    public static final String GTV_COL_TIME_MONTH	            = "time_month";
    public static final String GTV_COL_TIME_MONTH_YEAR	        = "time_month_year";
    public static final String GTV_COL_TIME_DATE	            = "time_date";
    public static final String GTV_COL_THROUGHPUT	            = "throughput";
    public static final String GTV_COL_VOLUME_ID	            = "volume_id";
    public static final String GTV_COL_VOLUME_NAME	            = "volume_name";
    public static final String GTV_COL_WRITTEN	                = "written";
    /**
     * Three duration columns and five count or ratio columns follow; GTV_COL_FAILED and
     * GTV_COL_INTERRUPTED hold the same text as GTV_FAILED and GTV_INTERRUPTED further down, while
     * GTV_COL_SUCCESSFUL, successful, differs from GTV_SUCCEEDED, succeeded.
     */
    public static final String GTV_COL_BACKUP_DURATION	        = "backup_duration";
    public static final String GTV_COL_GROUP_DURATION	        = "group_duration";
    public static final String GTV_COL_SUM_GROUP_DURATION	    = "sum_group_duration";
    public static final String GTV_COL_TOTAL_GROUP_RUNS	        = "total_group_runs";
    public static final String GTV_COL_SUCCESSFUL	            = "successful";
    public static final String GTV_COL_FAILED	                = "failed";
    public static final String GTV_COL_INTERRUPTED	            = "interrupted";
    public static final String GTV_COL_SUCCESS_RATIO	        = "success_ratio";

    public static final String GTV_TBL_NETWORKER_LIBARY	       ="gst_networker_libraries";
    /**
     * The seven column names below go with the table constant just above; GTV_COL_COMMENT's value
     * is nsr_comment, not comment.
     */
    public static final String GTV_COL_SERVER_ID= "server_id";
    public static final String GTV_COL_LIBRARY_NAME = "library_name";
    public static final String GTV_COL_MODEL = "model";
    public static final String GTV_COL_COMMENT = "nsr_comment";
    public static final String GTV_COL_SLOT_RANGE = "slot_range";
    public static final String GTV_COL_DEVICE_COUNT = "device_count";
    public static final String GTV_COL_BARCODE_READER = "barcode_reader";

    /**
     * bootstrap, index, backint and namespace are lowercase and the rest of this group uppercase,
     * so a case-sensitive test written for one case never matches a value of the other.
     */
    public static final String GTV_BOOTSTRAP       = "bootstrap";
    public static final String GTV_INDEX           = "index";
    public static final String GTV_FILE            = "FILE";
    public static final String GTV_DB2             = "DB2";
    public static final String GTV_INFORMIX        = "INFORMIX";
    public static final String GTV_MSSQL           = "MSSQL";
    public static final String GTV_MSEXCH          = "MSEXCH";
    public static final String GTV_NOTES           = "NOTES";
    public static final String GTV_ORACLE          = "NMEO";
    public static final String GTV_SAP             = "SAP";
    public static final String GTV_SYBASE          = "SYBASE";
    public static final String GTV_BACKINT         = "backint";
    /**
     * Holds the same string as the constant four declarations above it, so equals and even ==
     * report them equal, since compile-time string constants are interned, and using both as case
     * labels in one string switch is a compile error for a duplicate label.
     */
    public static final String GTV_NMEO            = "NMEO";
    public static final String GTV_NAMESPACE       = "namespace";

    /**
     * These totals drop underscores: sstotalsize, totalnfiles, totalss and totalgr;
     * GTV_COL_GROUP_START_TIME likewise holds groupst rather than an underscore-separated name.
     */
    public static final String GTV_TOTAL_SIZE 			 = "sstotalsize";
    public static final String GTV_TOTAL_NFILES          = "totalnfiles";
    public static final String GTV_TOTAL_SS              = "totalss";
    public static final String GTV_TOTAL_GR			     = "totalgr";
    public static final String GTV_COL_GROUP_START_TIME  = "groupst";

    //  Event columns
    public static final String GTV_COL_OUTPUT			    = "output";
    /**
     * Event column names; GTV_COL_MESSAGE's value is msg, not message.
     */
    public static final String GTV_COL_SERVER_TYPE			= "server_type";
    public static final String GTV_COL_CATEGORY				= "category";
    public static final String GTV_COL_EVENT_TIME			= "event_time";
    public static final String GTV_COL_MESSAGE				= "msg";
    public static final String GTV_COL_NOTE                 = "note";
    public static final String GTV_COL_ANNOTATION_FLAG		= "annotation_flag";

    /**
     * GTV_COL_OBJECT_ID_ANNOTATIONS begins with GTV_COL_OBJECT_ID's value, so a startsWith test on
     * object_id matches both columns.
     */
    public static final String GTV_COL_OBJECT_ID	            = "object_id";
    public static final String GTV_COL_OBJECT_ID_ANNOTATIONS	= "object_id_annotations";
    public static final String GTV_COL_SEQ_NO	                = "seq_no";
    public static final String GTV_COL_ANNOTATION_USER_OBJ_ID   = "user_obj_id";
    public static final String GTV_COL_ADDED_TIME 	            = "added_time";
    public static final String GTV_COL_TEXT 					= "text";


    /**
     * GTV_TOTAL_EVENTS holds totales, in the same unseparated style as the totals above.
     */
    public static final String GTV_TOTAL_EVENTS 		= "totales";

    /**
     * Values here do not all match their names: GTV_COL_USER_NAME holds user_id,
     * GTV_COL_DESCRIPTION holds user_description, and the last login and logout columns hold
     * login_time and logout_time.
     */
    public static final String GTV_COL_USER_NAME 			= "user_id";
    public static final String GTV_COL_FULL_NAME 			= "full_name";
    public static final String GTV_COL_DESCRIPTION 			= "user_description";
    public static final String GTV_COL_LAST_LOGIN_TIME 		= "login_time";
    public static final String GTV_COL_LAST_LOGOUT_TIME 	= "logout_time";
    public static final String GTV_COL_IS_INTERNAL 			= "is_internal";
    public static final String GTV_COL_USER_OBJECT_ID 		= "user_object_id";
    public static final String GTV_COL_HOST_NAME 			= "hostname";
    public static final String GTV_COL_APP_NAME 			= "app_name";
    public static final String GTV_COL_FEATURE_NAME 		= "feature_name";
    public static final String GTV_COL_NETWORKER_SERVER     = "nwserver";

    /**
     * GTV_COL_APPLICATION holds app_name, the same as GTV_COL_APP_NAME a few lines up, so they are
     * one value under two names; GTV_COL_ME's managed_event likewise equals GTA_MANAGED_EVENT in
     * the wizard group.
     */
    public static final String GTV_COL_APPLICATION    = "app_name";
    public static final String GTV_COL_ME        = "managed_event";
    public static final String GTV_COL_REPORTING = "reporting";
    public static final String GTV_COL_ENTERPRISE_PATH = "enterprise_path";

    /**
     * GTV_GCONSOLE_RESOURCE_BUNDLE's value is GTV_CONSOLE_DIR's value followed by _rb, written as
     * one literal.
     */
    public static final String GTV_GCONSOLE_RESOURCE_BUNDLE = "gconsole_rb";
    /**
     * There are eight task labels; the five subtask labels below repeat the last five task values
     * exactly, so a label alone does not show which set it came from, and Events, Libraries and
     * Setup have no subtask counterpart.
     */
    public static final String GTV_TASK_EVENTS              = "Events";
    public static final String GTV_TASK_LIBRARIES           = "Libraries";
    public static final String GTV_TASK_SETUP               = "Setup";
    public static final String GTV_TASK_MANAGED_EVENTS      = "Managed Events";
    public static final String GTV_TASK_ENTERPRISE          = "Enterprise";
    public static final String GTV_TASK_DEVICE_CENTRAL      = "Device Central";
    public static final String GTV_TASK_REPORTS             = "Reports";
    public static final String GTV_TASK_SOFTWARE_ADMIN      = "Software Administration";
    public static final String GTV_SUBTASK_MANAGED_EVENTS      = "Managed Events";
    public static final String GTV_SUBTASK_ENTERPRISE          = "Enterprise";
    public static final String GTV_SUBTASK_DEVICE_CENTRAL      = "Device Central";
    public static final String GTV_SUBTASK_REPORTS             = "Reports";
    public static final String GTV_SUBTASK_SOFTWARE_ADMIN      = "Software Administration";

    /**
     * Each request string is a module word, a slash and an operation; the base/ prefix is
     * GTV_MODNAME_BASE plus a slash, but written out literally, so changing GTV_MODNAME_BASE does
     * not change these.
     */
    public static final String GTM_BASE_LIST_REPORTS      = "base/list_reports";
    public static final String GTM_BASE_GET_REPORT      = "base/get_report";
    public static final String GTM_BASE_GET_REPORT_DEFINITION      = "base/get_report_definition";
    public static final String GTM_BASE_CREATE_REPORT      = "base/create_report";
    public static final String GTM_BASE_DELETE_REPORT      = "base/delete_report";
    public static final String GTM_BASE_UPDATE_REPORT      = "base/update_report";

    /**
     * Report tables and views carry the gst_ prefix; GTV_VIEW_REPORT_HIERARCHY_VIEW's value is the
     * hierarchy table's name plus _view, while the drilldown view's name does not extend the
     * drilldown definition table's name.
     */
    public static final String GTV_TBL_REPORTS   = "gst_reports";
    public static final String GTV_TBL_REPORT_HIERARCHY   = "gst_report_hierarchy";
    public static final String GTV_TBL_REPORT_DEFINITION   = "gst_report_definition";
    public static final String GTV_TBL_REPORT_DRILLDOWN_DEFINITION   = "gst_report_drilldown_definition";

    public static final String GTV_VIEW_REPORT_HIERARCHY_VIEW = "gst_report_hierarchy_view";
    public static final String GTV_VIEW_REPORT_DRILLDOWN_VIEW = "gst_report_drilldown_view";

    /**
     * GTV_COL_REPORT_ID is a suffix of GTV_COL_BASIC_REPORT_ID:
     * "basic_report_id".endsWith("report_id") is true, so only equals tells these columns apart.
     */
    public static final String GTV_COL_PARENT_ID   = "parent_id";
    public static final String GTV_COL_REPORT_ID   = "report_id";
    public static final String GTV_COL_REPORT_NAME   = "report_name";
    public static final String GTV_COL_REPORT_TYPE   = "report_type";
    public static final String GTV_COL_REPORT_VERSION   = "report_version";
    public static final String GTV_COL_REPORT_DEFINITION   = "report_definition";
    public static final String GTV_COL_CONFIGURATION_INFO   = "configuration_info";
    public static final String GTV_COL_ADVANCED   = "advanced";
    public static final String GTV_COL_DRILLDOWN_CONFIGURATION   = "drilldown_configuration";
    public static final String GTV_COL_BASIC_REPORT_ID   = "basic_report_id";
    public static final String GTV_COL_BASIC_REPORT_WEIGHT  = "basic_report_weight";

    /**
     * Unlike the earlier spaced GTA_ keys, these use underscores, and seven of them equal the
     * GTV_COL_ column names above character for character; GTA_REPORT_STATUS equals
     * GTV_COL_STATUS.
     */
    public static final String GTA_REPORT_ID   	= "report_id";
    public static final String GTA_PARENT_ID   	= "parent_id";
    public static final String GTA_REPORT_NAME 	= "report_name";
    public static final String GTA_REPORT_TYPE 	= "report_type";
    public static final String GTA_REPORT_VERSION 	= "report_version";
    public static final String GTA_REPORT_DEFINITION   	= "report_definition";
    public static final String GTA_CONFIGURATION_INFO 	= "configuration_info";
    public static final String GTA_REPORT_STATUS 	= "status";


    /**
     * GTV_REPORT is a prefix of several values here, such as report_parameters and
     * report_definition; GTV_REPORT_DEFINITION also equals GTA_REPORT_DEFINITION and
     * GTV_COL_REPORT_DEFINITION, three names for one string.
     */
    public static final String GTV_REPORT 	= "report";

    /**
     * The three type values are lowercase; the basic and drilldown types both end in _report,
     * while the folder type is a bare word.
     */
    public static final String GTV_TYPE_FOLDER 	= "folder";
    public static final String GTV_TYPE_BASIC_REPORT 	= "basic_report";
    public static final String GTV_TYPE_DRILLDOWN_REPORT 	= "drilldown_report";

    public static final String GTV_REPORT_PARAMETERS 	= "report_parameters";
    public static final String GTV_REPORT_DEFINITION	= "report_definition";
    public static final String GTV_REPORT_UNLICENSED  = "unlicensed";

    /**
     * GTV_REPORT_FOLDER_DETAILS_META ends in _meta like the other details constants further down;
     * GTA_REPORT_CONFIGURE and GTA_REPORT_VIEW share the report_ prefix with GTV_REPORT's value.
     */
    public static final String GTV_REPORT_FOLDER_DETAILS_META = "report_folder_details_meta";
    public static final String GTA_REPORT_CONFIGURE = "report_configure";
    public static final String GTA_REPORT_VIEW 		= "report_view";

    /**
     * Tab labels are capitalised display text; GTV_TAB_VIEW holds the two words View Report, so it
     * equals neither GTA_REPORT_VIEW nor GTV_REPORT.
     */
    public static final String GTV_TAB_CONFIGURE 	= "Configure";
    public static final String GTV_TAB_VIEW 	= "View Report";

    /**
     * GTA_DRILLDOWN is lowercase among capitalised display strings, and
     * GTV_TYPE_DRILLDOWN_REPORT's value starts with it.
     */
    public static final String GTA_DRILLDOWN 		= "drilldown";
    public static final String GTV_INTERACTIVE_VIEW_STR    = "Interactive";
    public static final String GTV_DOCUMENT_VIEW_STR    = "Document";
    public static final String GTV_PORTRAIT_STR = "Portrait";
    public static final String GTV_LANDSCAPE_STR = "Landscape";
    public static final String GTV_GENERATING_REPORT_VIEW = "Generating Report View";
    public static final String GTV_SHARE_STR = "Share";

    /**
     * Same module, slash and operation layout as the base/ requests above.
     */
    public final static String GTM_BASE_SET_APP_FEATURES = "base/set_app_features";

    /**
     * Eleven hierarchy/ request strings. Some are prefixes of others:
     * "hierarchy/move_location".startsWith(GTM_HIERARCHY_MOVE) is true, as is the
     * create_managed_node entry for GTM_HIERARCHY_CREATE, so a prefix match picks the wrong
     * operation unless it compares whole strings.
     */
    public final static String GTM_HIERARCHY_COPY = "hierarchy/copy";
    public final static String GTM_HIERARCHY_CREATE = "hierarchy/create";
    public final static String GTM_HIERARCHY_DELETE = "hierarchy/delete";
    public final static String GTM_HIERARCHY_LIST = "hierarchy/list";
    public final static String GTM_HIERARCHY_MOVE = "hierarchy/move";
    public final static String GTM_HIERARCHY_RENAME = "hierarchy/rename";
    public final static String GTM_HIERARCHY_ADD_LOCATION = "hierarchy/add_location";
    public final static String GTM_HIERARCHY_MOVE_LOCATION = "hierarchy/move_location";
    public final static String GTM_HIERARCHY_REMOVE_LOCATION = "hierarchy/remove_location";
    public final static String GTM_HIERARCHY_CREATE_MANAGED_NODE = "hierarchy/create_managed_node";
    public final static String GTM_HIERARCHY_DELETE_MANAGED_NODE = "hierarchy/delete_managed_node";

    /**
     * Both library requests start with GTV_MODNAME_BASE's text and a slash, written out literally.
     */
    public static final String GTM_BASE_GET_LIBRARIES = "base/get_libraries";
    public static final String GTM_BASE_POLL_LIBRARY_INFO     ="base/poll_library_info";

    public static final String GTV_MODNAME_BASE = "base";
    public static final String GTV_CONSOLE_DIR = "gconsole";

    /**
     * Menu labels are capitalised single words.
     */
    public static final String GTV_MENU_EVENT_ANNOTATION    = "Annotation";
    public static final String GTV_MENU_EVENT_DISMISS    = "Dismiss";

    public static final String GTV_EVENT_ANNOTATION_META = "event_annotation_meta";

    /**
     * GTA_APP_FEATURE holds app_feature, the same as GTV_APP_FEATURE further down, one string
     * under two names.
     */
    public static final String GTA_HOST = "host";
    public static final String GTA_APP_FEATURE    = "app_feature";
    public static final String GTA_OLD_PARENT    = "old_parent";

    /**
     * GTV_PATH_HIERARCHY_DIR ends with GTV_OBJ_HIERARCHY_DIR's value, and its segment before that
     * is GTV_CONSOLE_DIR's value; both appear in the path as literal text, so changing either
     * constant leaves the path as it was. GTV_PATH_REPORTS_DIR below has the same layout with
     * GTV_OBJ_REPORTS_DIR.
     */
    public static final String GTV_OBJ_HIERARCHY_DIR = "Hierarchy";
    public static final String GTV_PATH_HIERARCHY_DIR = "/product/legato/gconsole/Hierarchy";
    public static final String GTV_HIER_LOCATION = "hierarchy_location";
    public static final String GTV_ENTERPRISE_FOLDER_DETAILS_META = "enterprisefolderdetailsmeta";
    public static final String GTV_ENTERPRISE_HOST_DETAILS_META = "enterprisehostdetailsmeta";
    public static final String GTV_APP_FEATURE = "app_feature";

    /**
     * The two paths below extend this one by one more segment each, written out in full rather
     * than built from this constant.
     */
    public static final String GTV_PATH_MA_NETWORKER_DIR = "/etc/default/MA/NetWorker";
    public static final String GTV_PATH_ME_FEATURE_DIR = "/etc/default/MA/NetWorker/ME";
    public static final String GTV_PATH_SGCR_FEATURE_DIR = "/etc/default/MA/NetWorker/SGCR";

    /**
     * Two feature labels written as display text with spaces and capitals.
     */
    public static final String GTV_APP_FEATURE_MGDEVT = "Capture Events";
    public static final String GTV_APP_FEATURE_RPTDATA = "Gather Reporting Data";

    /**
     * Both device central meta values end in _details_meta, while the two enterprise ones above
     * end in detailsmeta with no underscores, so a suffix test written for one spelling misses the
     * other.
     */
    public static final String GTV_DEVICE_CENTRAL_FOLDER_DETAILS_META = "device_central_folder_details_meta";
    public static final String GTV_DEVICE_CENTRAL_SERVER_DETAILS_META = "device_central_server_details_meta";

    public static final String GTV_OBJ_REPORTS_DIR = "Reports";
    public static final String GTV_PATH_REPORTS_DIR = "/product/legato/gconsole/Reports";

    /**
     * Object names in lowercase with underscores; GTV_OBJ_MEDIA_SAVESET is a prefix of the
     * annotation and clone entries after it.
     */
    public static final String GTV_OBJ_SERVER_TIMESHEET = "server_timesheet";
    public static final String GTV_OBJ_SAVEGROUP_COMPLETION ="savegroup_completion";
    public static final String GTV_OBJ_SAVESET_COMPLETION ="saveset_completion";
    public static final String GTV_OBJ_SAVESET_COMPLETION_OUTPUT ="saveset_completion_output";
    public static final String GTV_OBJ_MEDIA_SAVESET ="media_saveset";
    public static final String GTV_OBJ_MEDIA_SAVESET_ANNOTATION ="media_saveset_annotation";
    public static final String GTV_OBJ_MEDIA_SAVESET_CLONE ="media_saveset_clone";
    public static final String GTV_OBJ_SAVESET_LINK ="saveset_link";

    public static final String GTA_SS_LAST_POLL_TIME = "ss_last_poll_time";

    /**
     * GTV_SUCCEEDED is past tense and has no column name with the same text, while GTV_FAILED and
     * GTV_INTERRUPTED do.
     */
    public static final String GTV_SUCCEEDED = "succeeded";
    public static final String GTV_FAILED = "failed";
    public static final String GTV_INTERRUPTED = "interrupted";

    public static final String GTV_LICENSING_DETAILS_META = "licensing_details_meta";
    public static final String GTV_LICENSING = "Licensing";

    /**
     * Both values contain spaces, unlike the underscore keys around them.
     */
    public static final String GLMTYPE_LICENSE = "GLM license";
    public static final String NSRATTR_EXPIRES = "expiration date";

    public static final String GTV_LICENSE_CHANGE_SERVER_DIALOG_META = "license_change_server_dialog_meta";
    public static final String GTV_BACKUP_SERVER_DIALOG_META = "backup_server_dialog_meta";

    //Config wizard
    public static final String GTV_NMC_CONFIG_WIZARD_META            =  "nmc_config_wizard_meta";
    /**
     * Page titles for the wizard, in the order its welcome text numbers the steps, with the
     * welcome page first.
     */
    public static final String GTA_NMCWIZ_WELCOME                    =  "Welcome to the Configuration Wizard";
    public static final String GTA_NMCWIZ_PSWD                       =  "Set Administrator Password";
    public static final String GTA_NMCWIZ_LLM                        =  "Set Legato License Manager Server Name";
    public static final String GTA_NMCWIZ_BACKUP                      =  "Set Database Backup Server";
    public static final String GTA_NMCWIZ_HOSTS                       =  "Add NetWorker Servers";

    /**
     * Page keys start with Page_ and a short tag; the field keys after them are the page key, a
     * dot and a field name, so "Page_Password.password".startsWith(GTA_NMCWIZ_PAGE_PSWD + ".") is
     * true and splitting at the first dot gives the page and the field.
     */
    public static final String GTA_NMCWIZ_PAGE_WELCOME               =  "Page_Welcome";
    public static final String GTA_NMCWIZ_PAGE_PSWD                  =  "Page_Password";
    public static final String GTA_NMCWIZ_PAGE_LLM                   =  "Page_LLM";
    public static final String GTA_NMCWIZ_PAGE_BACKUP                 =  "Page_Backup";
    public static final String GTA_NMCWIZ_PAGE_HOSTS                 =  "Page_Hosts";
    public static final String GTA_NMCWIZ_PSWD_PASSWORD              =  "Page_Password.password";
    public static final String GTA_NMCWIZ_PSWD_CONFIRM_PASSWORD      =  "Page_Password.confirm_password";
    public static final String GTA_NMCWIZ_LLM_HOSTS                  =  "Page_LLM.llm_hosts";
    public static final String GTA_NMCWIZ_BACKUP_SERVER               =  "Page_Backup.nmc_db_bkp_server";
    public static final String GTA_NMCWIZ_BACKUP_CLIENT               =  "Page_Backup.nmc_db_bkp_client";
    public static final String GTA_NMCWIZ_BACKUP_CREATE_RES              =  "Page_Backup.nmc_db_create_res";
    public static final String GTA_NMCWIZ_HOSTS_HOST                 =  "Page_Hosts.host";
    /**
     * The part after the dot in these two keys equals GTA_MANAGED_EVENT and GTA_REPORTING_DATA
     * below, but it is written out rather than built from them.
     */
    public static final String GTA_NMCWIZ_HOSTS_MANAGED_EVENT        =  "Page_Hosts.managed_event";
    public static final String GTA_NMCWIZ_HOSTS_REPORTING_DATA       =  "Page_Hosts.reporting_data";
    public static final String GTA_MANAGED_EVENT                     =  "managed_event";
    public static final String GTA_REPORTING_DATA                    =  "reporting_data";

    /**
     * The lines numbered 1. to 4. follow the order of the page titles above;
     * GTA_NMCWIZ_WELCOME_COMMENT5 starts with a newline character, which puts a line break between
     * it and any text joined before it.
     */
    public static final String GTA_NMCWIZ_WELCOME_COMMENT            =  "This wizard will guide you through the following configuration steps.";
    public static final String GTA_NMCWIZ_WELCOME_COMMENT1           =  "1. Set Administrator password.";
    public static final String GTA_NMCWIZ_WELCOME_COMMENT2           =  "2. Set Legato License Manager server.";
    public static final String GTA_NMCWIZ_WELCOME_COMMENT3           =  "3. Set NetWorker Management Console database backup server.";
    public static final String GTA_NMCWIZ_WELCOME_COMMENT4           =  "4. Add NetWorker servers.";
    public static final String GTA_NMCWIZ_WELCOME_COMMENT5           =  "\nAll the above settings can also be changed using the main user interface.";
    /**
     * Each of these texts embeds \n at a fixed point, so the break positions are set by the
     * strings themselves.
     */
    public static final String GTA_NMCWIZ_PSWD_COMMENT               =  "If you do not wish to change the password click Next without making\nany changes." ;
    public static final String GTA_NMCWIZ_LLM_COMMENT                =  "LLM server is an optional component. If you do not wish to set/change the\nLLM server name click Next without making any changes.";
    public static final String GTA_NMCWIZ_BACKUP_COMMENT             =  "Please specify the NetWorker server that will backup the Console database.\nIf you do not wish to set/change the backup server click Next." ;
    public static final String GTA_NMCWIZ_HOSTS_COMMENT              =  "Please specify the NetWorker servers that you wish to add to the\nEnterprise. Specify each server on a new line.";

    /**
     * GTA_LINCESE_AGREE_DIALOG and GTA_LICENSE_TEXT are underscore keys, while the two
     * GTV_LICENSE_ values below are display text with spaces.
     */
    public static final String GTA_LINCESE_AGREE_DIALOG                =  "license_agree_dialog";
    public static final String GTA_LICENSE_TEXT                    =  "license_agrement_text";
    public static final String GTV_LICENSE_DN                        =  "You must accept the terms in the following software license agreement to use the NetWorker Management Console product";
    public static final String GTV_LICENSE_DLG_DN                    =  "License Agreement";

    /**
     * The purge request uses the base/ layout; its two keys are plain words, and
     * GTA_BASE_PURGE_PERIOD equals GTA_RETENTION_PERIOD further down.
     */
    public static final String GTM_BASE_CONTROL_PURGE_REPORT_DATA = "base/control_purge_report_data";
    public static final String GTA_BASE_PURGE_START = "start";
    public static final String GTA_BASE_PURGE_PERIOD = "period";

    /**
     * GTV_RETENTION_POLICY and GTV_RETENTION_POLICY_DIR hold the same text, and
     * GTV_PATH_RETENTION_POLICY_DIR ends with it after a literal slash; the four retention data
     * labels after them are capitalised display text.
     */
    public static final String GTM_BASE_GET_RETENTION_POLICY = "base/get_retention_policy";
    public static final String GTV_RETENTION_POLICY = "retention_policy";
    public static final String GTV_RETENTION_POLICY_DIR = "retention_policy";
    public static final String GTV_PATH_RETENTION_POLICY_DIR = "/etc/retention_policy";
    public static final String GTV_RETENTION_AUDIT_DATA = "Audit Data";
    public static final String GTV_RETENTION_COMPLETION_DATA = "Completion Data";
    public static final String GTV_RETENTION_COMPLETION_MSG = "Completion Message";
    public static final String GTV_RETENTION_SAVE_SET_DATA = "Save Set Data";
    public static final String GTA_RETENTION_PERIOD = "period";

    /**
     * Period names are capitalised, so GTV_PERIOD_MONTH and GTV_PERIOD_YEAR do not equal the
     * lowercase GTV_MONTH and GTV_YEAR except under equalsIgnoreCase.
     */
    public static final String GTV_PERIOD_DAY   = "Day";
    public static final String GTV_PERIOD_WEEK  = "Week";
    public static final String GTV_PERIOD_MONTH = "Month";
    public static final String GTV_PERIOD_YEAR  = "Year";
    public static final String GTA_RETENTION_NUM_PERIODS = "num_periods";
}
