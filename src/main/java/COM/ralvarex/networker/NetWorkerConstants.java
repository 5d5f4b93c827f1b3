package COM.ralvarex.networker;

/**
 * This interface defines constants for NSM.
 */
public interface NetWorkerConstants {
    String GTV_NSM_RESOURCE_BUNDLE = "nsm_rb";

    // method names
    String GTM_NSM_ALL = "networker/*";
    String GTM_NSM_SERVER_METADATA = "networker/get_server_metadata";
    String GTM_NSM_SERVER_GET_SUPPORTED_RESTYPES = "networker/get_supported_restypes";
    String GTM_NSM_SERVER_RESTYPE_SUPPORTED = "networker/is_server_restype_supported";
    String GTM_NSM_IS_KEYSTONE_SERVER = "networker/is_keystone_server";
    String GTM_NSM_RESOURCE_INFO_GET = "networker/get_resource_info";
    String GTM_NSM_RESOURCE_CREATE= "networker/create_resource";
    String GTM_NSM_RESOURCE_UPDATE = "networker/update_resource";
    String GTM_NSM_RESOURCE_DELETE = "networker/delete_resource";
    String GTM_NSM_RESOURCE_QUERY = "networker/query_resources";
    String GTM_NSM_RESOURCENAMES_GET = "networker/get_resource_names";

    String GTM_NSM_SCHEDULE_GET_OVERRIDES = "networker/get_schedule_overrides";
    String GTM_NSM_CLIENT_REMOVE_FROM_GROUP = "networker/remove_client_from_group";

    // proxy resource methods
    String GTM_NSM_PROXY_RESOURCE_INFO_GET = "networker/proxy_get_resource_info";
    String GTM_NSM_PROXY_RESOURCE_CREATE = "networker/proxy_create_resource";
    String GTM_NSM_PROXY_RESOURCE_UPDATE = "networker/proxy_update_resource";
    String GTM_NSM_PROXY_RESOURCE_DELETE = "networker/proxy_delete_resource";
    String GTM_NSM_PROXY_RESOURCE_QUERY = "networker/proxy_query_resources";
    String GTM_NSM_DEVICE_GET = "networker/get_device";
    String GTM_NSM_DRIVE_GET_CONFIG = "networker/get_config_drive";
    String GTM_NSM_DRIVE_GET_UNCONFIG = "networker/get_unconfig_drive";
    String GTM_NSM_DEVICE_IS_AUTO = "networker/is_autochanger_device";
    String GTM_NSM_DEVICE_START_OP = "networker/start_device_operation";
    String GTM_NSM_LIBRARY_GET = "networker/get_library";
    String GTM_NSM_LIBRARY_GET_CONFIG = "networker/get_config_library";
    String GTM_NSM_LIBRARY_GET_UNCONFIG = "networker/get_unconfig_library";
    String GTM_NSM_DEVICE_GET_UNCONFIG = "networker/get_unconfig_device";

    String GTM_NSM_AUTO_GET_CLEAN_SLOTS = "networker/get_autochanger_cleaning_slots";
    String GTM_NSM_AUTO_GET_PHYS_SLOTS = "networker/get_autochanger_physical_slots";
    String GTM_NSM_AUTO_GET_TYPE = "networker/get_autochanger_type";
    String GTM_NSM_AUTO_IS_CLEANING = "networker/is_autochanger_auto_cleaning";
    String GTM_NSM_AUTO_IS_BC_MATCHED = "networker/is_autochanger_barcode_matched";
    String GTM_NSM_AUTO_IS_DEV_SHARE = "networker/is_autochanger_device_sharing";
    String GTM_NSM_AUTO_IS_FAST_OP = "networker/is_autochanger_fast_operations";
    String GTM_NSM_AUTO_IS_TWO_SIDED = "networker/is_autochanger_two_sided";
    String GTM_NSM_AUTO_IS_DEV_LOADED = "networker/is_autochanger_device_loaded";
    String GTM_NSM_AUTO_GET_SLOTS = "networker/get_autochanger_slots";
    String GTM_NSM_AUTO_GET_DEVICES = "networker/get_autochanger_devices";
    String GTM_NSM_AUTO_START_OP = "networker/start_autochanger_operation";
    String GTM_NSM_AUTO_SLOT_NAME_TO_NUMBER = "networker/slot_name_to_number";
    String GTM_NSM_AUTO_SLOT_NUMBER_TO_NAME = "networker/slot_number_to_name";
    String GTM_NSM_AUTO_BUILD_STL_BARCODE_LIST = "networker/build_stl_barcode_list";
    String GTM_NSM_AUTO_VALIDATE_SLOT_RANGE = "networker/validate_slot_range";

    String GTM_NSM_POOL_NEXT_LABEL = "networker/get_next_label_for_pool";
    String GTM_NSM_STORAGE_NODE_LIBRARY_CONFIG = "networker/config_storage_node_library";
    String GTM_NSM_STORAGE_NODE_LIBRARY_RECONFIG = "networker/reconfig_storage_node_library";
    String GTM_NSM_STORAGE_NODE_DEVICES_SCAN = "networker/scan_storage_node_devices";
    String GTM_NSM_TEST_SILO_CONNECTIVITY = "networker/test_silo_controller_connectivity";
    String GTM_NSM_VOL_GET = "networker/get_volumes";
    String GTM_NSM_VOL_GET_SS_BY_VOL = "networker/get_savesets_by_volume";
    String GTM_NSM_VOL_GET_SS_BY_QUERY = "networker/get_savesets_by_query";
    String GTM_NSM_VOL_START_OP = "networker/start_volume_operation";
    String GTM_NSM_MEDIA_GET_SS_BY_RANGE = "networker/get_savesets_by_range";
    String GTM_NSM_GROUP_GET = "networker/get_groups";
    String GTM_NSM_GROUP_GET_DETAILS = "networker/get_group_details";
    String GTM_NSM_GROUP_DO_OP = "networker/do_group_operation";
    String GTM_NSM_GROUP_GET_COMPLETION_INFO = "networker/get_group_completion_info";
    String GTM_NSM_POLL_SERVER_ACTIVITIES = "networker/poll_server_activities";
    String GTM_NSM_POLL_SERVER_ACTIVITIES_EX = "networker/poll_server_activities_ex";
    String GTM_NSM_POLL_MANAGED_EVENT = "networker/poll_managed_event";
    String GTM_NSM_POLL_GROUP_COMPLETION = "networker/poll_group_completion";
    String GTM_NSM_POLL_GROUP_DETAILS = "networker/poll_group_details";
    String GTM_NSM_POLL_JOB_HISTORY = "networker/poll_job_history";

    String GTM_NSM_IDX_GET = "networker/get_indexes";
    String GTM_NSM_IDX_GET_SS_SUMMARIES = "networker/get_saveset_summaries";
    String GTM_NSM_IDX_GET_SS_BY_CLIENT = "networker/get_savesets_by_client";
    String GTM_NSM_IDX_START_OP = "networker/start_index_operation";
    String GTM_NSM_ARCREQ_GET = "networker/get_archivereqs";
    String GTM_NSM_ARCREQ_GET_DETAILS = "networker/get_archivereq_details";
    String GTM_NSM_ARCREQ_START_OP = "networker/start_archivereq_operation";

    // nsr operations wrapper methods
    String GTM_NSM_NSR_OPSTAT_GET = "networker/get_nsr_opstat";
    String GTM_NSM_NSR_OPSTAT_GET_DETAILS = "networker/get_nsr_opstat_details";
    String GTM_NSM_NSR_OPSTAT_START_OP = "networker/start_nsr_opstat_operation";

    String GTV_NSR_OPSTAT_CANCEL_FULL = "cancel_full";
    String GTV_NSR_OPSTAT_CANCEL_IMMEDIATE = "cancel_immediate";
    String GTV_NSR_OPSTAT_PROMPT_YES = "prompt_yes";
    String GTV_NSR_OPSTAT_PROMPT_NO = "prompt_no";

    // jobd methods
    String GTM_NSM_JOBD_QUERY_JOB = "networker/jobd_query_job";
    String GTM_NSM_JOBD_CANCEL_JOB = "networker/jobd_cancel_job";

    String GTM_NSM_VOL_START_CLONE = "networker/start_volume_clone";
    String GTM_NSM_SS_START_CLONE = "networker/start_saveset_clone";

    // toolbars
    long GTV_MENU_CONFIGURE_SCHEDULE_GRP = 20L;
    long GTV_MENU_CONFIGURE_CALENDAR_WT = 10L;
    String GTV_CONFIG_SHOW_AS_CALENDAR = "Show Schedule as Calendar";

    long GTV_MENU_CONFIGURE_CLIENT_GRP = 30L;
    long GTV_MENU_CONFIGURE_REMOVE_WT = 10L;
    String GTV_REMOVE_CLIENT_FROM_GROUP = "Remove from Group";

    long GTV_MENU_CONFIGURE_HOST_GRP = 40L;
    long GTV_MENU_CONFIGURE_PORTS_WT = 10L;
    String GTV_CONFIGURE_PORT_RANGES = "Configure Port Ranges";
    long GTV_MENU_CONFIGURE_LA_WT = 20L;
    String GTV_CONFIGURE_LOCAL_AGENT = "Configure Local Agent";

    long GTV_MENU_CONFIGURE_CALENDAR_GRP = 10L;
    long GTV_MENU_CONFIGURE_LEVEL_WT = 10L;
    String GTV_CONFIG_SET_LEVEL = "Set Level";
    long GTV_MENU_CONFIGURE_OVERRIDE_WT = 20L;
    String GTV_CONFIG_OVERRIDE_LEVEL = "Override Level";
    long GTV_MENU_CONFIGURE_CLEAR_OVERRIDE_WT = 30L;
    String GTV_CONFIG_CLEAR_OVERRIDE = "Clear Override";

    long GTV_MENU_DEVICE_OPERATION_GRP = 30L;
    long GTV_MENU_DEVICE_DEVICE_OPERATION_WT = 10L;
    String GTV_MENU_DEVICE_TASK_DEVICE_OPS = "Device Operations";
    long GTV_MENU_DEVICE_LIBRARY_OPERATION_WT = 20L;
    String GTV_MENU_DEVICE_TASK_LIBRARY_OPS = "Library Operations";
    long GTV_MENU_DEVICE_VOLUME_OPERATION_WT = 30L;
    String GTV_MENU_DEVICE_TASK_VOLUME_OPS = "Volume Operations";
    long GTV_MENU_DEVICE_ENABLE_DISABLE_WT = 110L;
    long GTV_MENU_DEVICE_OPER_LINK_WT = 50L;
    String GTV_MENU_DEVICE_TASK_ENABLE_DISABLE = "Enable/Disable";

    long GTV_MENU_VOLUME_OPERATION_GRP = 40L;

    long GTV_TOOLBAR_CONTEXT_GENERAL_OP_GRP = 10L;
    long GTV_TOOLBAR_CONTEXT_DEVICE_OP_GRP = 20L;

    // configuration wizard actions
    long GTV_MENU_DEVICE_CONFIGURATION_GRP = 50L;

    // config library
    long GTV_MENU_DEVICE_LIBRARY_CONFIGURATIONN_WT = 10L;
    String GTV_MENU_DEVICE_TASK_LIBRARY_CNFS = "Library Configuration";

    // config standalong device
    long GTV_MENU_DEVICE_STANDALONG_DEVICE_CONFIGURATIONN_WT = 20L;
    String GTV_MENU_DEVICE_TASK_STANDALONG_DEVICE_CNFS = "Stand-alone Device Configuration";

    // server configuration
    long GTV_MENU_DEVICE_SERVER_CONFIGURATIONN_WT = 30L;
    String GTV_MENU_DEVICE_TASK_SERVER_CNFS = "Server Configuration";

    // context menu media
    String GTV_MENU_MEDIA_TASK_SHOW = "Show Save Sets";
    String GTV_MENU_MEDIA_TASK_MODE = "Change Mode";
    String GTV_MENU_MEDIA_TASK_LOC = "Set Location";
    String GTV_MENU_MEDIA_TASK_RECYC = "Recycle";
    String GTV_MENU_MEDIA_TASK_REMOVE = "Remove Volume";
    String GTV_MENU_MEDIA_TASK_VOLUME_CLONE = "Clone Volume";
    String GTV_MENU_MEDIA_TASK_CLONE = "Clone";

    long GTV_TOOLBAR_CONTEXT_MEDIA_OP_GRP = 30L;
    long GTV_TOOLBAR_CONTEXT_MEDIA_CLONE_GRP = 40L;

    String GTV_MENU_MEDIA_TASK_IDX_CROOSCHECK = "Cross Check Index";
    String GTV_MENU_MEDIA_TASK_IDX_REMOVE_CYCLE = "Remove Oldest Cycle";

    String GTV_TAB_SS_QUERY = "Query Save Set";
    String GTV_TAB_SS_LIST = "Save Set List";
    String GTA_SS_QUERY = "ssquery";
    String GTA_SS_LIST = "sslist";
    String GTV_SAVESET_NODE_TEXT = "Save Sets";
    /** key for the last end time */
    String GTV_LAST_END_TIME = "last_end_time";
    String GTA_COUNT_OP = "count_op";
    String GTV_STATUS_BRS = "browsable";
    String GTV_STATUS_RCYL = "recyclable";
    String GTV_STATUS_ROLLIN = "scannedin";
    String GTV_STATUS_RECOV = "recoverable";
    String GTV_STATUS_INC = "inprogress";
    String GTV_STATUS_ABRT = "aborted";
    String GTV_STATUS_SUSP = "suspect";
    String GTV_AUTOMATIC_SELECTION = "Automatic Selection";

    // NSM attributes
    String GTV_MENU_MEDIA_TASK_SAVESET_CLONE = "Clone Save Set";

    String GTA_IS_KEYSTONE_SERVER = "is_keystone_server";

    // tree node attributes
    String GTA_FOREVER_STR = "forever";
    String GTA_ENABLED = "enabled";
    String GTA_VOLUME_EXPIRATION = "volume_expiration";
    String GTA_VOLUME_ACCESS = "volume_access";
    String GTA_MODEL = "model";
    String GTA_OPERATION_BARCODES = "operation_barcodes";
    String GTA_OPERATION_DEVICE = "operation_device";
    String GTA_OPERATION_SLOTS = "operation_slots";
    String GTA_OPERATION_TEMPLATE = "operation_template";
    String GTA_OPERATION_VOLUME_POOL = "operation volume pool";
    String GTA_POOL_TYPE = "pool_type";
    String GTA_READ_ONLY = "read_only";
    String GTA_STL_RESERVED = "STL_device_reservation";
    String GTA_STL_BARCODES = "STL_barcodes";
    String GTA_VOLUME_NAME = "volume_name";
    String GTA_VOLUME_ID = "volume_id";
    String GTA_VOLUME_ID_AS_STRING = "volume_id_as_string";
    String GTA_VOLUME_LABEL = "volume_label";
    String GTA_VOLUME_POOL = "volume_pool";
    String GTA_WRITE_ENABLED = "write_enabled";
    String GTA_BARCODE = "barcode";
    String GTA_NW_CLIENT = "client";
    String GTA_GROUP_NAME = "group";
    String GTA_SAVESET_ANNOTATION = "annotation";
    String GTA_CLONE_ID = "clone_id";
    String GTA_CLONE_ID_AS_TIME = "clone_id_as_time";
    String GTA_CLONE_TIME = "clone_time";
    String GTA_CLONES = "clones";
    String GTA_CLONE_POOL = "clone_pool";
    String GTA_COMPLETED = "completed";
    String GTA_COMPLETION = "completion";
    String GTA_DEVICE_NAME = "device_name";
    String GTA_DRIVE_SHARED = "drive_shared";
    String GTA_DRIVE_CONFIGURED = "drive_configured";
    String GTA_DRIVE_NUMBER = "drive_number";
    String GTA_DRIVE_SERIAL_NO = "drive_serial_no";
    String GTA_END_TIME = "end_time";
    String GTA_EXITCODE = "exit_code";
    String GTA_FILES = "files";
    String GTA_FIRST = "first";
    String GTA_IS_CLEANING_SLOT = "is_cleaning_slot";
    String GTA_LAST = "last";
    String GTA_LEVEL = "level";
    String GTA_LOADED = "loaded";
    String GTA_LOCATION = "location";
    String GTA_MODE = "mode";
    String GTA_NUMBER = "number";
    String GTA_OPERATION_TYPE = "operation_type";
    String GTA_OPERATION_VALUE = "operation_value";
    String GTA_OUTPUT = "output";
    String GTA_PERCENT_USED_FLOAT = "percent_used_as_float";
    String GTA_PERCENT_USED = "percent_used_as_string";
    String GTA_SIZE_STRING = "size_string";
    String GTA_SLOT = "slot";
    String GTA_SAVESET_ID = "saveset_id";
    String GTA_SAVESET_ID_AS_STRING = "saveset_id_as_string";
    String GTA_SAVESET_PREVID_AS_STRING = "saveset_previd_as_string";
    String GTA_SAVESET_NAME = "saveset_name";
    String GTA_SAVETYPE = "save_type";
    String GTA_STATUS = "status";
    String GTA_STATUS_STRING = "status_string";
    String GTA_SUPPORTED = "supported";
    String GTA_SAVESET_TIME = "saveset_time";
    String GTA_SAVESET_CREATE_TIME = "saveset_create_time";
    String GTA_SAVESET_COMPLETE_TIME = "saveset_complete_time";
    String GTA_TIME_STRING = "time_string";
    String GTA_USED_NUM = "used_num";
    String GTA_USED_STRING = "used_string";
    String GTA_RETENTION = "retention";
    String GTA_COUNT = "count";    
    String GTA_LAST_ID = "last_id";
    String GTV_OBJ_FLAG = "flag_obj";
    String GTA_FLAG_MORE = "flag_more";
    String GTA_SAVESET_TYPE = "saveset_type";
    String GTA_SAVESET_FLAG_ABORTED = "saveset_flag_aborted";
    String GTA_SAVESET_FLAG_NDMP = "saveset_flag_ndmp";    
    String GTA_SAVESET_FLAG_RAW = "saveset_flag_raw";

    // clone entry's flag attributes
    String GTA_SAVESET_CLONE_NDMP = "saveset_clone_ndmp";

    String GTA_CONFIGURED = "configured";
    String GTV_TYPE_UNCONF_LIBRARY = "unconfigured library";
    String GTV_TYPE_UNCONF_DRIVE = "unconfigured drive";
    String GTV_TYPE_LIB_DRIVE = "library drive";
    String GTA_SLOT_DATA = "slot_data";
    String GTA_DEVICE_DATA = "device_data";
    String GTA_DRIVE_DATA = "drive_data";
    String GTA_STORAGE_NODE = "storage_node";
    String GTA_SCAN_SNODE = "scan_storagenode";
    String GTA_SCAN_MODE = "scan_mode";
    String GTA_ENABLE_DEV = "enable_device";
    String GTA_LIBRARY_NAME = "library_name";
    String GTA_HWID = "hardware_id";
    String GTA_ELEMENT_ADDRESS = "element_address";
    String GTA_SLOT_NAME = "slot_name";
    String GTA_IS_TWO_SIDED = "is_two_sided";
    String GTA_SLOT_NUMBER = "slot_number";
    String GTA_BARCODE_READER = "barcode_reader";
    String GTA_NUMBER_OF_DEVICES = "number_of_devices";
    String GTA_NUMBER_OF_SLOTS = "number_of_slots";
    String GTA_LOADED_INTO_DEVICE = "loaded_into_device";
    String GTA_HAS_VOLUME = "has_volume";
    String GTA_DEVICE_TYPE = "device_type";
    String GTV_VOLUME_UNLABELED = "<unlabeled>";
    String GTV_VOLUME_NOT_IN_MEDIA_INDEX = "<not in media index>";

    String GTA_FIRST_SLOT_NAME = "first_slot_name";
    String GTA_LAST_SLOT_NAME = "last_slot_name";
    String GTA_FIRST_SLOT_NAME_IN_RANGE = "first_slot_name_in_range";
    String GTA_LAST_SLOT_NAME_IN_RANGE = "last_slot_name_in_range";
    String GTV_LIBRARY_DEVICE = "Library device";
    String GTV_STANDALONE_DEVICE = "Stand-alone device";
    String GTA_SNODE_TYPE = "snode_type";
    String GTA_CONFIG_TYPE = "config_type";
    String GTA_LIBRARY_CONFIG_TYPE = "library_conf_type";
    String GTA_NDMP_USER_NAME = "ndmp_username";
    String GTA_NDMP_PASSWORD = "ndmp_password";
    String GTA_SHARE_POLICY = "share_policy";
    String GTA_SEARCH_ALL_LUNS = "search_all_luns";
    String GTA_EXCLUDE_SCSI_PATHS = "exclude_scsi_paths";
    String GTA_SILO_HOST_NAME = "silo_host_name";
    String GTA_SILO_CONTROLLER_TYPE = "silo_controller_type";
    String GTA_SILO_LIBRARY_NAME = "silo_library_name";
    String GTA_SILO_DAS_CLIENT_NAME = "silo_das_client_name";
    String GTA_CONFIG_SNODE_DATA = "config_snode_data";
    String GTA_DEV_HW_IDS = "device hardware ids";
    String GTA_CONFIG_IN_LIB = "config_in_lib";
    String GTA_TITLE_SILO_HOST_NAME = "Host Name of Silo Controller";
    String GTA_TITLE_SILO_LIBRARY_NAME = "Library Name";
    String GTA_TITLE_DAS_CLIENT_NAME = "DAS Client Name";
    String GTA_TITLE_SILO_CONTROLLER_TYPE = "Type of Silo Controller Type";

    // clientsummary attributes
    String GTA_NEXT_RUN = "next_run";
    String GTA_NEXT_RUN_TIME = "next_run_time";
    String GTA_LAST_RUN = "last_run";
    String GTA_LAST_RUN_TIME = "last_run_time";
    String GTA_LAST_END = "last_end";
    String GTA_LAST_END_TIME = "last_end_time";
    String GTA_SUCCESSFUL_SAVESETS = "successful_savesets";
    String GTA_UNSUCCESSFUL_SAVESETS = "unsuccessful_savesets";
    String GTA_INCOMPLETE_SAVESETS = "incomplete_savesets";
    String GTA_INCOMPLETE = "incomplete";

    // groups info
    String GTV_GROUP_STATUS_OK = "Succeeded";
    String GTV_GROUP_STATUS_FAILED = "Failed";
    String GTV_GROUP_STATUS_INTERRUPTED = "Interrupted";
    String GTV_GROUP_STATUS_NEVERRUN = "Never run";
    String GTV_GROUP_STATUS_RUNNING = "Running";
    String GTV_GROUP_STATUS_CLONING = "Cloning";
    String GTV_GROUP_STATUS_CONSOLIDATING = "Consolidating";
    String GTA_PERCENTAGE_COMPLETE = "percentage_complete";

    // archive request info
    String GTV_ARCHIVEREQ_STATUS_DISABLED = "Disabled";
    String GTV_ARCHIVEREQ_STATUS_COMPLETED = "Completed";
    String GTV_ARCHIVEREQ_STATUS_FAILED = "Failed";
    String GTV_ARCHIVEREQ_STATUS_SCHEDULED = "Scheduled";
    String GTV_ARCHIVEREQ_STATUS_RUNNING = "Running";

    // NSR operations page attributes
    String GTV_NSR_OPSTAT_QUEUED = "Queued";
    String GTV_NSR_OPSTAT_RUNNING = "Running";
    String GTV_NSR_OPSTAT_SUCCEEDED = "Succeeded";
    String GTV_NSR_OPSTAT_FAILED = "Failed";
    String GTV_NSR_OPSTAT_RETRYABLE = "Retryable";

    // monitor attributes
    String GTA_ALERTS = "alerts";
    String GTA_DEVICES = "devices";
    String GTA_LOG = "log";
    String GTA_LOG_TIME = "log_time";
    String GTA_SOURCE = "source";
    String GTA_CATEGORY = "category";
    String GTA_LAST_RATE = "last_rate";
    String GTA_SESSIONS = "sessions";
    String GTA_GROUPS = "groups";
    String GTA_ARCHIVEREQS = "archive_requests";
    String GTA_NSR_OPSTAT = "nsr_opstat";

    // NSR opstat attributes
    String GTA_NSR_OPSTAT_DURATION = "duration";
    String GTA_NSR_OPSTAT_USER_INPUT = "user_input";
    String GTA_NSR_OPSTAT_OP = "operation";
    String GTA_NSR_OPSTAT_SLOTS = "slots";
    String GTA_NSR_OPSTAT_DEVICES = "devices";

    // session attributes
    String GTA_ALL_SESSIONS = "All Sessions";
    String GTA_SAVE_SESSIONS = "Save Sessions";
    String GTA_BROWSE_SESSIONS = "Browse Sessions";
    String GTA_RECOVER_SESSIONS = "Recover Sessions";
    String GTA_CLONE_SESSIONS = "Clone Sessions";

    String GTA_KEYSTONE_CARD_PANEL = "keystone_card_panel";
    String GTA_SESSION_CARD_PANEL = "session_card_panel";
    String GTA_SESSION_SELECTOR = "session_selector";
    String GTA_SESS_SESS_SELECTOR = "sessions.session_selector";
    String GTA_KEYSTONE_VIEW = "keystone view";
    String GTA_NON_KEYSTONE_VIEW = "non keystone view";
    String GTA_DURATION = "duration";
    String GTA_MESSAGES = "messages";
    String GTA_SESS_NON_KEY = "sessions.non keystone view";
    String GTA_SESS_NON_KEY_NAME = "sessions.non keystone view.session client name";
    String GTA_SESS_NON_KEY_DEVICE = "sessions.non keystone view.session device name";
    String GTA_SESS_NON_KEY_RATE = "sessions.non keystone view.session rate";
    String GTA_SESS_NON_KEY_MSG = "sessions.non keystone view.session message";
    String GTA_SESS_ALL_SESS = "sessions.All Sessions";
    String GTA_SESS_ALL_SESS_HOST = "sessions.All Sessions.host";
    String GTA_SESS_ALL_SESS_NAME = "sessions.All Sessions.name";
    String GTA_SESS_ALL_SESS_TYPE = "sessions.All Sessions.type";
    String GTA_SESS_ALL_SESS_DEVICE = "sessions.All Sessions.Device path";
    String GTA_SESS_ALL_SESS_INDICATION = "sessions.All Sessions.job indication";
    String GTA_SESS_ALL_SESS_MESSAGES = "sessions.All Sessions.messages";

    String GTA_SESS_SAVE_SESS = "sessions.Save Sessions";
    String GTA_SESS_SAVE_SESS_HOST = "sessions.Save Sessions.host";
    String GTA_SESS_SAVE_SESS_NAME = "sessions.Save Sessions.name";
    String GTA_SESS_SAVE_SESS_GROUP = "sessions.Save Sessions.savegroup name";
    String GTA_SESS_SAVE_SESS_LEVEL = "sessions.Save Sessions.level";
    String GTA_SESS_SAVE_SESS_START = "sessions.Save Sessions.start time";
    String GTA_SESS_SAVE_SESS_DUR = "sessions.Save Sessions.duration";
    String GTA_SESS_SAVE_SESS_DEVICE = "sessions.Save Sessions.Device path";
    String GTA_SESS_SAVE_SESS_RATE = "sessions.Save Sessions.transfer rate";
    String GTA_SESS_SAVE_SESS_SIZE = "sessions.Save Sessions.size";
    String GTA_SESS_SAVE_SESS_STATUS = "sessions.Save Sessions.status";
    String GTA_SESS_SAVE_SESS_INDICATION = "sessions.Save Sessions.job indication";
    String GTA_SESS_SAVE_SESS_MESSAGES = "sessions.Save Sessions.messages";
    String GTA_SESS_SAVE_SESS_VOLUME = "sessions.Save Sessions.volume name";
    String GTA_SESS_SAVE_SESS_POOL = "sessions.Save Sessions.current pool";
    String GTA_SESS_SAVE_SESS_DATA_CLASS = "sessions.Save Sessions.data class";
    String GTA_SESS_SAVE_SESS_NDMP = "sessions.Save Sessions.ndmp flag";
    String GTA_SESS_SAVE_SESS_COMMAND = "sessions.Save Sessions.command";

    String GTA_SESS_RCVR_SESS = "sessions.Recover Sessions";
    String GTA_SESS_RCVR_SESS_HOST = "sessions.Recover Sessions.host";
    String GTA_SESS_RCVR_SESS_NAME = "sessions.Recover Sessions.name";
    String GTA_SESS_RCVR_SESS_START = "sessions.Recover Sessions.start time";
    String GTA_SESS_RCVR_SESS_DUR = "sessions.Recover Sessions.duration";
    String GTA_SESS_RCVR_SESS_DEVICE = "sessions.Recover Sessions.Device path";
    String GTA_SESS_RCVR_SESS_RATE = "sessions.Recover Sessions.transfer rate";
    String GTA_SESS_RCVR_SESS_SIZE = "sessions.Recover Sessions.size";
    String GTA_SESS_RCVR_SESS_TOTALSIZE = "sessions." +
        "Recover Sessions.total amount to be read/written";
    String GTA_SESS_RCVR_SESS_COMP = "sessions.Recover Sessions.percentage_complete";
    String GTA_SESS_RCVR_SESS_STATUS = "sessions.Recover Sessions.status";
    String GTA_SESS_RCVR_SESS_INDICATION = "sessions.Recover Sessions.job indication";
    String GTA_SESS_RCVR_SESS_MESSAGES = "sessions.Recover Sessions.messages";
    String GTA_SESS_RCVR_SESS_VOL = "sessions.Recover Sessions.volume name";
    String GTA_SESS_RCVR_SESS_POOL = "sessions.Recover Sessions.current pool";

    String GTA_SESS_CLONE_SESS = "sessions.Clone Sessions";
    String GTA_SESS_CLONE_SESS_HOST = "sessions.Clone Sessions.host";
    String GTA_SESS_CLONE_SESS_NAME = "sessions.Clone Sessions.name";
    String GTA_SESS_CLONE_SESS_START = "sessions.Clone Sessions.start time";
    String GTA_SESS_CLONE_SESS_DUR = "sessions.Clone Sessions.duration";
    String GTA_SESS_CLONE_SESS_DEVICE = "sessions.Clone Sessions.Device path";
    String GTA_SESS_CLONE_SESS_RATE = "sessions.Clone Sessions.transfer rate";
    String GTA_SESS_CLONE_SESS_SIZE = "sessions.Clone Sessions.size";
    String GTA_SESS_CLONE_SESS_COMP = "sessions.Clone Sessions.percentage_complete";
    String GTA_SESS_CLONE_SESS_STATUS = "sessions.Clone Sessions.status";
    String GTA_SESS_CLONE_SESS_INDICATION = "sessions.Clone Sessions.job indication";
    String GTA_SESS_CLONE_SESS_MESSAGES = "sessions.Clone Sessions.messages";
    String GTA_SESS_CLONE_SESS_VOL = "sessions.Clone Sessions.volume name";
    String GTA_SESS_CLONE_SESS_POOL = "sessions.Clone Sessions.current pool";
    String GTA_SESS_CLONE_SESS_TOTALSIZE = "sessions." +
        "Clone Sessions.total amount to be read/written";

    String GTA_SESS_BRSE_SESS = "sessions.Browse Sessions";
    String GTA_SESS_BRSE_SES_HOST = "sessions.Browse Sessions.host";
    String GTA_SESS_BRSE_SES_NAME = "sessions.Browse Sessions.name";

    String GTV_NEVER_RAN_STR = "Never Ran";

    String GTA_SRC_DEVICE = "source device";
    String GTA_SRC_VOL = "source volume";
    String GTA_SRC_POOL = "source pool";
    
    String GTA_SESS_CLONE_SRC_DEVICE = "sessions.Clone Sessions.source device";
    String GTA_SESS_CLONE_SRC_VOL = "sessions.Clone Sessions.source volume";
    String GTA_SESS_CLONE_SRC_POOL = "sessions.Clone Sessions.source pool";

    String GTV_LIB_IDLE = "Library device, idle";
    String GTV_SA_IDLE = "Stand-alone device, idle";
    String GTV_LIB_ACTIVE = "Library device, active";
    String GTV_SA_ACTIVE = "Stand-alone device, active";
    String GTV_LIB_DISABLED = "Library device, disabled";
    String GTV_SA_DISABLED = "Stand-alone device, disabled";

    String GTV_OPERATION_MODE_SLOW = "Slow / Verbose";
    String GTV_OPERATION_MODE_FAST = "Fast / Silent";

    String GTA_BARCODES_AS_LIST = "barcode_as_list";
    String GTV_BARCODE_SELECTION_TEMPLATE = "Template";
    String GTV_BARCODE_SELECTION_LIST = "List";

    String GTV_EJECT_WITHDRAW = "Eject/Withdraw";

    String GTV_INDEX_NODE_TEXT = "Indexes";
    String GTA_CLIENT_NAME = "client_name";
    String GTA_UI_PERCENT_USED = "ui_percent_used";
    String GTA_ENTRIES = "entries";
    String GTA_SAVESET = "saveset";
    String GTA_UL_CYCLES = "ul_cycles";
    String GTA_GET_CLIENTS_NO_BACKUP = "get_clients_no_backup";
    String GTA_GET_CLIENTS_REMOVED = "get_clients_removed";
    String GTA_DETAILS = "details";
    String GTA_LOG_IN_TEXT = "log_in_text";
    String GTV_TAB_ALERTS = "Alerts";
    String GTV_TAB_DEVICES = "Devices";
    String GTV_TAB_LOG = "Log";
    String GTV_TAB_GROUPS = "Groups";
    String GTV_TAB_SESSIONS = "Sessions";
    String GTV_TAB_ARCHIVEREQS = "Archive Requests";
    String GTV_TAB_NSR_OPSTAT = "Operations";

    String GTV_INFORMATION = "Information";
    String GTV_WARNING = "Warning";
    String GTV_ERROR = "Error";

    // media & devices
    String GTV_VOLUME_NODE_TEXT = "Volumes";
    String GTV_RECYC_TEXT = "recyc ";
    String GTV_VOV_MODE_APPENDABLE = "Appendable";
    String GTV_VOV_MODE_READONLY = "Read Only";
    String GTV_VOV_MODE_RECYCLABLE  = "Recyclable";
    String GTV_VOV_RECYCLE_AUTO = "Auto";
    String GTV_VOV_RECYCLE_MANUAL = "Manual";
    String GTV_VOV_REMOVE_FILE_MEDIA_ENTRIES = "File and Media Index Entries";
    String GTV_VOV_REMOVE_FILE_ENTRIES = "File Index Entries Only";
    String GTV_VOV_SAVESET_STATUS_NORMAL = "Normal";
    String GTV_VOV_SAVESET_STATUS_SUSPECT = "Suspect";
    
    // schedule calendar constants    
    String GTV_CONFIG_SCHEDULE_CALENDAR = "config_schedule_calendar";

    String GTA_CALENDAR = "calendar";
    String GTV_LEVEL_FULL = "full";
    String GTV_LEVEL_INCR = "incr";
    String GTV_LEVEL_SKIP = "skip";
    String GTV_LEVEL_CONSOLIDATE = "consolidate";

    String GTV_LEVEL_FULL_DISP = "Full";
    String GTV_LEVEL_INCR_DISP = "Incremental";
    String GTV_LEVEL_INCR_SHORT_DISP = "Incr";
    String GTV_LEVEL_ALL_DISP = "All";
    String GTV_LEVEL_1 = "1";
    String GTV_LEVEL_2 = "2";
    String GTV_LEVEL_3 = "3";
    String GTV_LEVEL_4 = "4";
    String GTV_LEVEL_5 = "5";
    String GTV_LEVEL_6 = "6";
    String GTV_LEVEL_7 = "7";
    String GTV_LEVEL_8 = "8";
    String GTV_LEVEL_9 = "9";

    String GTV_LEVEL_SKIP_DISP = "Skip";
    String GTV_LEVEL_CONSOLIDATE_DISP = "Consolidate";

    String GTA_YEAR = "year";
    String GTA_DAY = "day";
    
    String GTA_DAYS_OVERRIDE = "days_override";

    String GTV_NETWORKER_ADMIN_PRODUCT = "nwadmin";
    String GTV_NETWORKER_SYSTEM_PREFS = "networker_system_prefs";

    // names for all types
    String GTV_NSRTYPE_NSR = "NetWorker Server";
    String GTV_NSRTYPE_ARCHIVE_LIST = "Archive Request";
    String GTV_NSRTYPE_ARCHIVE_LIST_PL = "Archive Requests";
    String GTV_NSRTYPE_CLIENT = "Client";
    String GTV_NSRTYPE_CLIENT_PL = "Clients";
    String GTV_NSRTYPE_DEVICE = "Device";
    String GTV_NSRTYPE_DEVICE_PL = "Devices";
    String GTV_NSRTYPE_STANSALONG_DEVICE_PL = "Stand-alone Devices";
    String GTV_NSRTYPE_DIRECTIVE = "Directive";
    String GTV_NSRTYPE_DIRECTIVE_PL = "Directives";
    String GTV_NSRTYPE_GROUP = "Group";
    String GTV_NSRTYPE_GROUP_PL = "Groups";
    String GTV_NSRTYPE_HOST = "Local Host";
    String GTV_NSRTYPE_HOST_PL = "Local Hosts";
    String GTV_NSRTYPE_LABEL = "Label Template";
    String GTV_NSRTYPE_LABEL_PL = "Label Templates";
    String GTV_NSRTYPE_JB = "Library";
    String GTV_NSRTYPE_JB_PL = "Libraries";
    String GTV_NSRTYPE_PEERINFO = "Certificate";
    String GTV_NSRTYPE_PEERINFO_PL = "Certificates";
    String GTV_NSRTYPE_POOL = "Media Pool";
    String GTV_NSRTYPE_POOL_PL = "Media Pools";
    String GTV_NSRTYPE_NOTIFICATION = "Notification";
    String GTV_NSRTYPE_NOTIFICATION_PL = "Notifications";
    String GTV_NSRTYPE_POLICY = "Policy";
    String GTV_NSRTYPE_POLICY_PL = "Policies";
    String GTV_NSRTYPE_LICENSE = "Registration";
    String GTV_NSRTYPE_LICENSE_PL = "Registrations";
    String GTV_NSRTYPE_SCHEDULE = "Schedule";
    String GTV_NSRTYPE_SCHEDULE_PL = "Schedules";
    String GTV_NSRTYPE_SNAP_POLICY = "Snapshot Policy";
    String GTV_NSRTYPE_SNAP_POLICY_PL = "Snapshot Policies";
    String GTV_NSRTYPE_STAGE = "Staging";
    String GTV_NSRTYPE_STAGE_PL = "Staging";
    String GTV_NSRTYPE_USER_GROUP = "User Group";
    String GTV_NSRTYPE_USER_GROUP_PL = "User Groups";
    
    // used for lib <-> tape operations
    String IDS_AUTO_MOUNT_VOLUME = "Mounting volume from slot %s...";
    String IDS_AUTO_UNMOUNT_VOLUME = "Unmounting volume from device %s...";
    String IDS_BARCODE_LABEL = "Bar Code Label";
    String IDS_JB_LABEL_VOLUME = "Labeling volume in slot %s...";
    String IDS_JB_LABEL_RANGE = "Labeling volumes in slots %s-%s...";
    String IDS_JB_VERIFY_VOLUME = "Verifying volume in slot %s...";
    String IDS_JB_INVENTORY_VOLUME = "Inventorying volume in slot %s...";
    String IDS_JB_INVENTORY_RANGE = "Inventorying volumes in slots %s-%s...";
    String IDS_JB_INVENTORY_ONE_COMPLETED = "The inventory in slot %s is completed.";
    String IDS_JB_INVENTORY_RANGE_COMPLETED = "The inventory in slots %s-%s is completed.";
    String IDS_JB_LABEL_ONE_COMPLETED = "The labeling of volume %s in slot %s is completed.";
    String IDS_JB_LABEL_ONE_BARCODE_COMPLETED = "The labeling of volume in slot %s is completed.";
    String IDS_JB_LABEL_RANGE_COMPLETED = "The labeling of volumes in slots %s-%s is completed.";
    String IDS_JB_OPTION_RECYCLE = "manual";
    String IDS_CREATING = "Creating...";
    String IDS_UPDATING = "Updating...";
    String IDS_LEFT_TO_GO = " (%d to go)";
    String IDS_DELETING = "Deleting %1...";
    String IDS_JB_DEPOSIT_VOLUMES = "Depositing volumes...";
    String IDS_JB_WITHDRAW_VOLUME = "Withdrawing volume from slot %s...";
    String IDS_CHECKING_DEVICE = "Checking device %s...";
    String IDS_JB_UNLOADING_DEVICE = "Unloading device %s...";
    String IDS_ERR_LABEL_FOR_RANGE = "When you label more than one slot you must \nuse the default volume label for the pool that \nyou have selected.\n\nIf you label only one slot you may use any \nname that you wish.";
    String IDS_AUTO_RESET = "Resetting the library...";
    String IDS_AUTO_SLOT_NO_SELECTION = "To mount media you have to select one volume and click Mount, or drag it to a device.";
    String IDS_AUTO_WITHDRAW_NO_SELECTION = "To withdraw media you have to select volumes and click Withdraw.";
    String IDS_AUTO_DRIVE_NO_SELECTION = "To unmount media you have to select volumes on devices and click Unmount, or drag them to the slots.";
    String IDS_AUTO_NO_AVAILABLE_DEVICE = "All of your devices contain backup volumes or disabled.  You need to select a device in order to start this operation.  The volume currently in the device will be unmounted.";
    String IDS_AUTOCHANGER_OPERATIONS = "Autochanger Operations";
    String IDS_DEVICE_OPERATIONS = "Device Operations";
    String IDS_VERIFY_LABEL = "Verifying volume's label...";
    String IDS_VERIFY_WRITE_TIME = "Verifying volume's write time...";
    String IDS_EJECT = "Ejecting the volume from the device...";
    String IDS_MONITOR_DEVICE = "Monitoring device...";
    String IDS_MONITOR_OBJECT_DEVICES = "Devices";
    String IDS_MONITOR_OBJECT_SESSIONS = "Sessions";
    String IDS_NO_DEVICE_SELECTION = "There are no selected devices. Please select reserved devices you want to release and try again.";
    String IDS_POLLING_INTERVAL = "Polling interval";
    String IDS_AUTO_DISABLED_DEVICE = "The device you selected is disabled.";
    String IDS_ADD_STL_VOLUMES = "Add Library Volumes";
    String IDS_REMOVE_STL_VOLUMES = "Remove Library Volumes";
    String IDS_RELEASING_RESERVED_DEVICE = "Releasing device %s...";
    String IDS_DEVICE_SCAN_STARTED = "The Scan for devices process has started.\nPlease see the Monitoring->Log screen for its status.";

    
    String IDS_NO_BARCODES = "No barcodes specified.";
    String IDS_NEW_POOL = "NetWorker is about to relabel volume %s and move it from pool %s to pool %s.";
    String IDS_ABOUT_TO_RECYCLE = "NetWorker is about to recycle volume %s.";
    String IDS_NEW_LABEL_POOL = "NetWorker is about to relabel volume %s of pool %s\nas volume %s in pool %s.";
    String IDS_NEW_LABEL = "NetWorker is about to relabel volume %s as %s.";
    String IDS_CONTINUE_MSG = "Would you like to continue?";
    String IDS_LABEL_OP_TITLE = "Label Operation";
    String IDS_ADDING_STL_VOLUME = "Adding volume %s...";
    String IDS_REMOVING_STL_VOLUMES = "Removing volume %s...";
    String  IDS_ADD_VOLUMES_COMPLETED = "The adding of library volumes is completed.";
    String IDS_REMOVE_VOLUMES_COMPLETED = "The removing of library volumes is completed.";
    String IDS_NO = "No";
    String IDS_JB_OP_STARTED = "The library operation has started.";
    String IDS_JB_OP_CHECK_MONITOR = "Please see the Monitoring->Operations screen for its status.";
    String IDS_JB_OP_STARTED_TITLE = "Library Operation";

    // long poll types
    String GTV_SERVER_ACTIVITIES = "server_activities";
    String GTV_SERVER_ACTIVITIES_EX = "server_activities_ex";
    String GTV_GROUP_DETAILS = "group_details";
    String GTV_JOB_HISTORY = "job_history";
    String GTV_MONITORING = "monitoring";
    String GTA_DATA_TYPE = "data_type";
    String GTV_ALERT = "alert";
    String GTV_MESSAGE = "message";
    String GTV_SESSION = "session";
    String GTV_DEVICE = "device";
    String GTV_SAVEGROUP = "savegroup";
    String GTV_ARCHIVEREQ = "archivereq";
    String GTV_NSR_OPSTAT = "nsr_opstat";

    // special time values
    long GTV_DATE_MANUAL_TIME = -2;
    String GTV_DATE_MANUAL_STR = "manual";
    long GTV_DATE_EXPIRED_TIME = -3;
    String GTV_DATE_EXPIRED_STR = "expired";

    String GTV_ERROR_NO_LA_SUPPORT = "System does not support local agent configuration.";
    String GTV_ERROR_NO_PORT_SUPPORT = "System does not support restricted port ranges.";
    String GTV_ERROR_NO_CERT_SUPPORT = "System does not support certificate authorization.";
    
    // jobd info
    String GTV_NW_ACTIVITIES_JOBD_GROUP_DETAILS = "nw_activities_jobd_group_details";
    
    String GTV_WAITING_TO_RUN = "waiting_to_run";
    String GTV_CURRENTLY_RUNNING = "currently_running";
    String GTV_COMPLETED_SUCCESSFULLY = "completed_successfully";
    String GTV_FAILED = "failed";

    /** names for chat files */

    String GTV_FNAME_NW_ACTIVITIES = "nw_activities.gstchat";
    String GTV_FNAME_NW_ACTIVITIES_GROUP_DETAILS = "nw_activities_group_details.gstchat";
    String GTV_FNAME_NW_ACTIVITIES_ARCHIVEREQ_DETAILS = "nw_activities_archivereq_details.gstchat";
    String GTV_FNAME_NW_ACTIVITIES_ARCHIVEREQ_SCHEDULE = "nw_activities_archivereq_schedule.gstchat";
    String GTV_FNAME_NW_ACTIVITIES_OPSTATUS_DETAILS = "nw_activities_opstatus_details.gstchat";

    String GTV_FNAME_NW_CONFIG_ARCHIVEREQ = "nw_config_archivereq.gstchat";

    String GTV_FNAME_NW_CONFIG_CLIENTS = "nw_config_clients.gstchat";

    String GTV_FNAME_NW_CONFIG_DIRECTIVES = "nw_config_directives.gstchat";

    String GTV_FNAME_NW_CONFIG_GROUPS = "nw_config_groups.gstchat";

    String GTV_FNAME_NW_CONFIG_HOSTS = "nw_config_hosts.gstchat";

    String GTV_FNAME_NW_CONFIG_NOTIFICATIONS = "nw_config_notifications.gstchat";

    String GTV_FNAME_NW_CONFIG_PEERINFO = "nw_config_peerinfo.gstchat";
    String GTV_FNAME_NW_CONFIG_POLICIES = "nw_config_policies.gstchat";
    String GTV_FNAME_NW_CONFIG_REGISTRATION = "nw_config_registration.gstchat";
    String GTV_FNAME_NW_CONFIG_SCHEDULES = "nw_config_schedules.gstchat";
    String GTV_FNAME_NW_CONFIG_SNAPPOLICY = "nw_config_snappolicy.gstchat";
    String GTV_FNAME_NW_CONFIG_STAGING = "nw_config_staging.gstchat";
    String GTV_FNAME_NW_CONFIG_USERGROUP = "nw_config_usergroup.gstchat";
    String GTV_FNAME_NW_DEVICES_ALL_DEVICES = "nw_devices_all_devices.gstchat";
    String GTV_FNAME_NW_DEVICES_ALL_LIBRARIES = "nw_devices_all_libraries.gstchat";
    String GTV_FNAME_NW_DEVICES_LABEL = "nw_devices_label.gstchat";
    String GTV_FNAME_NW_DEVICES_LIBRARY = "nw_devices_library.gstchat";

    String GTV_FNAME_NW_DEVICES_LIBRARY_SCSI = "nw_devices_library_scsi.gstchat";
    String GTV_FNAME_NW_DEVICES_LIBRARY_SM = "nw_devices_library_sm.gstchat";
    String GTV_FNAME_NW_DEVICES_LIBRARY_STL = "nw_devices_library_stl.gstchat";
    String GTV_FNAME_NW_DEVICES_LIB_ADD_VOLUMES = "nw_devices_lib_add_volumes.gstchat";
    String GTV_FNAME_NW_DEVICES_LIB_INVENTORY = "nw_devices_lib_inventory.gstchat";
    String GTV_FNAME_NW_DEVICES_LIB_LABEL = "nw_devices_lib_label.gstchat";
    String GTV_FNAME_NW_DEVICES_ONE_DEVICE = "nw_devices_one_device.gstchat";
    String GTV_FNAME_NW_DEVICES_ALL_DRIVES = "nw_devices_all_drives.gstchat";
    
    String GTV_FNAME_NW_DEVICES_ONE_LIBRARY = "nw_devices_one_library.gstchat";
    String GTV_FNAME_NW_DEVICES_ALL_STORAGENODES = "nw_devices_all_storagenodes.gstchat";
    String GTV_FNAME_NW_DEVICES_ALL_FOLDERS = "nw_devices_all_folders.gstchat";
    String GTV_FNAME_NW_MEDIA_LABELS = "nw_media_labels.gstchat";
    String GTV_FNAME_NW_MEDIA_POOLS = "nw_media_pools.gstchat";
    String GTV_FNAME_NW_MEDIA_VOLUME = "nw_media_volume.gstchat";
    String GTV_FNAME_NW_MEDIA_VOL_LOCATION = "nw_media_vol_location.gstchat";
    String GTV_FNAME_NW_MEDIA_VOL_MODE = "nw_media_vol_mode.gstchat";
    String GTV_FNAME_NW_MEDIA_VOL_RECYCLING = "nw_media_vol_recycling.gstchat";
    String GTV_FNAME_NW_MEDIA_VOL_REMOVE = "nw_media_vol_remove.gstchat";
    String GTV_FNAME_NW_MEDIA_VOL_SAVESETS = "nw_media_vol_savesets.gstchat";
    String GTV_FNAME_NW_MEDIA_VOL_SAVESETS_STATUS = "nw_media_vol_savesets_status.gstchat";
    String GTV_FNAME_NW_SERVER = "nw_server.gstchat";
    String GTV_FNAME_NW_INDEX = "nw_index.gstchat";
    String GTV_FNAME_NW_INDEX_SAVESETS = "nw_index_savesets.gstchat";
    String GTV_FNAME_NW_INDEX_SAVESET_DETAILS = "nw_index_saveset_details.gstchat";
    String GTV_FNAME_NW_SAVESET = "nw_saveset.gstchat";
    String GTV_FNAME_NW_CLONE_VOLUME = "nw_media_clone_volmue.gstchat";
    String GTV_FNAME_NW_CLONE_SAVESET = "nw_media_clone_saveset.gstchat";
    String GTV_FNAME_NW_MANCLONE_JOBS = "nw_media_manclone_jobs.gstchat";

    /** STORAGE NODE WIZARD */
    long NSM_CONFIG_SN_NOTEXIST = 0;
    String NSM_CONFIG_SNTYPE_SCSI = "0x01";
    String NSM_CONFIG_SNTYPE_NDMP = "0x02";
    String NSM_CONFIG_SNTYPE_SILO = "0x04";
    long NSM_CONFIG_SCSI_NDMP = 0x0001;
    long NSM_CONFIG_RSM = 0x0002;
    long NSM_CONFIG_SILO = 0x0003;
    long NSM_TEST_SILO = 0x0004;
    long NSM_CONFIG_AS = 0x0005;


    long NSM_CONFIG_NO_SHARE = 0;
    long NSM_CONFIG_MAX_SHARE = 1;
    long NSM_CONFIG_SERVER_DEFAULT = 2;

    String NSM_MODEL_ACSLS_SILO = "ACSLS_SILO";
    String NSM_MODEL_DAS_SILO = "DAS_SILO";
    String NSM_MODEL_3494_SILO = "3494_SILO";

    /** storage node wizard metadata */
    String GTV_DEVCFG_STORAGE_NODE_WIZARD_META = "nw_devcfg_sn_wizard_meta";

    String GTA_PAGE_ONE = "page_one";
    String GTA_PAGE_TWO = "page_two";
    String GTA_PAGE_THREE = "page_three";
    String GTA_PAGE_FOUR = "page_four";
    String GTA_PAGE_FIVE = "page_five";
    String GTA_P1_COMMENT1 = "p1_comment_1";
    String GTA_P1_COMMENT2 = "p1_comment_2";
    String GTA_P1_COMMENT3 = "p1_comment_3";
    String GTA_P1_COMMENT4 = "p1_comment_4";
    String GTA_P1_COMMENT5 = "p1_comment_5";
    String GTA_P1_COMMENT6 = "p1_comment_6";
    String GTA_P2_COMMENT1 = "p2_comment_1";
    String GTA_P2_COMMENT2 = "p2_comment_2";
    String GTA_P3_COMMENT1 = "p3_comment_1";
    String GTA_P3_COMMENT2 = "p3_comment_2";
    String GTA_P3_COMMENT3 = "p3_comment_3";
    String GTA_P4_COMMENT1 = "p4_comment_1";
    String GTA_P4_COMMENT2 = "p4_comment_2";
    String GTA_P5_COMMENT1 = "p5_comment_1";

    String GTA_AUTODETECT_OR_SILO = "auto_or_silo";
    String GTA_PAGE_1_AUTODETECT_OR_SILO = "page_one.auto_or_silo";
    String GTA_ENABLE_NEW_DEVICE = "enable_new_device";
    String GTA_PAGE_1_ENABLE_NEW_DEVICE = "page_one.enable_new_device";
    String GTV_SCSI_NDMP = "SCSI/NDMP";
    String GTV_SILO = "STL Silo";
    String GTA_SHARING = "sharing";
    String GTA_PAGE_1_SHARING = "page_one.sharing";
    String GTV_NO_SHARING = "no_sharing";
    String GTA_CONFIGURE_TABLE = "configure_table";
    String GTA_STORAGE_NODE_DEFAULT_NAME = "New Storage Node";
    String GTA_STORAGE_NODE_BTN = "add_storage_node";
    String GTV_STORAGE_NODE_BTN_NAME = "Create a new Storage Node";
    String GTA_PAGE_2_ADD_STORAGE_NODE_BTN = "page_two.add_storage_node";
    String GTA_PAGE_3_ADD_STORAGE_NODE_BTN = "page_three.add_storage_node";
    String GTA_PAGE_2_CONFIGURE_TABLE = "page_two.configure_table";
    String GTA_PAGE_3_CONFIGURE_TABLE = "page_three.configure_table";
    String GTA_PAGE_4_CONFIGURE_TABLE = "page_four.configure_table";

    //Comments for each page.
    String GTV_PAGE_1_HEADER = "Provide General Configration Information";
    String GTV_PAGE_2_HEADER = "Select Target Storage Nodes";
    String GTV_PAGE_3_HEADER = "Select Target Storage Nodes ";
    String GTV_PAGE_4_HEADER = "Define STL Silo Controller and Library Parameters";
    String GTV_PAGE_5_HEADER = "Start Configuration";

    String GTV_P1_COMMENT1_TEXT = "Select library type to configure for use with NetWorker server";
    String GTV_P1_COMMENT2_TEXT = "You can choose to auto configure SCSI/NDMP libraries, or set up libraries controlled by the Silo,\n" +
                                  "Software";
    String GTV_P1_COMMENT3_TEXT = "Adjust the Enable new device option if necessary";
    String GTV_P1_COMMENT4_TEXT = "''Yes'' NetWorker will automatically enable new backup devices found.\n" +
                                  "''No''   NetWorker will not automatically enable new backup devices found.  The user is required\n" +
                                  "to enable the devices manually.";
    String GTV_P1_COMMENT5_TEXT = "Current server sharing policy";
    String GTV_P1_COMMENT6_TEXT = "Server sharing policy defines the default behavior for sharing library devices.  Device sharing\n" +
                                  "policy set at the storage node level overrides this value.";
    String GTV_P2_COMMENT1_TEXT = "Select existing or create new storage nodes to configure SCSI or NDMP libraries";
    String GTV_P2_COMMENT2_TEXT = "A Scan for Devices operation is always suggested to ensure storage node  configuration is current";
    String GTV_P3_COMMENT1_TEXT = "Select existing or create new storage nodes to configure STL Silo libraries";
    String GTV_P3_COMMENT2_TEXT = "Specify number of Silo controller on each selected storage node.";
    String GTV_P4_COMMENT1_TEXT = "Update the STL Silo Controller parameters if required";
    String GTV_P4_COMMENT2_TEXT = "Specify Host Name of Silo Controller, select Type of Silo Controller, and modify the Library Name if the \n" +
                                  "default values are not acceptable.";


    String GTA_CONFIGURE = "configure";
    String GTA_SHARING_POLICY = "sharing_policy";
    String GTA_SILO_CONTROLLER_COUNT = "silo_controller_count";

    String GTA_DAS_CLIENT_NAME = "silo_das_client_name";
    String GTA_START_CONFIGURE = "Start Configuration";
    String GTA_TEST_SILO_CONNECTIVITY = "test _Silo_connectivity";
    String GTA_SCSI_TYPE = "SCSI_type";
    String GTA_NDMP_TYPE = "NDMP_type";
    String GTA_SILO_TYPE = "SILO_type";

    //
    // configure wizard ui constants.
    //
    String GTA_SEL_CONFIGURE = "sel_configure";
    String GTA_SEL_NAME = "sel_name";
    String GTA_SEL_TYPE = "sel_type";
    String GTA_SEL_SHARING_POLICY = "sel_sharing_policy";
    String GTA_SEL_SEARCH_ALL_LUNS = "sel_search_all_luns";
    String GTA_SEL_EXCLUDE_SCSI_PATHS = "sel_exclude_scsi_paths";
    String GTA_SEL_SILO_CONTROLLER_COUNT = "sel_silo_controller_count";
    String GTA_SEL_SILO_HOST_NAME = "sel_silo_host_name";
    String GTA_SEL_SILO_CONTROLLER_TYPE = "sel_silo_controller_type";
    String GTA_SEL_SILO_LIBRARY_NAME = "sel_silo_library_name";
    String GTA_SEL_DAS_CLIENT_NAME = "sel_DAS_client_name";
    String GTA_DEVICE_SCAN_TYPE = "Device_Scan_Type";
    String GTA_SEL_SCSI_TYPE = "sel_SCSI_type";
    String GTA_SEL_NDMP_TYPE = "sel_NDMP_type";
    String GTA_SEL_SILO_TYPE = "sel_SILO_type";

    String GTA_PAGE_2_SEL_NAME = "page_two.sel_name";
    String GTA_PAGE_2_SEL_SHARING_POLICY = "page_two.sel_sharing_policy";
    String GTA_PAGE_2_SEL_SEARCH_ALL_LUNS = "page_two.sel_search_all_luns";
    String GTA_PAGE_2_SEL_EXCLUDE_SCSI_PATHS = "page_two.sel_exclude_scsi_paths";
    String GTA_PAGE_2_SEL_SILO_CONTROLLER_COUNT = "page_two.sel_silo_controller_count";
    String GTA_PAGE_2_TYPE = "page_two.type";
    String GTA_PAGE_2_NDMP_USER_NAME = "page_two.ndmp_username";
    String GTA_PAGE_2_NDMP_PASSWORD = "page_two.ndmp_password";
    String GTA_PAGE_2_DEVICE_SCAN_TYPE = "page_two.Device_Scan_Type";
    String GTA_PAGE_2_SEL_SCSI_TYPE = "page_two.sel_SCSI_type";
    String GTA_PAGE_2_SEL_NDMP_TYPE = "page_two.sel_NDMP_type";
    String GTA_PAGE_2_SEL_SILO_TYPE = "page_two.sel_SILO_type";

    String GTA_PAGE_3_SEL_NAME = "page_three.sel_name";
    String GTA_PAGE_3_SEL_SHARING_POLICY = "page_three.sel_sharing_policy";
    String GTA_PAGE_3_SEL_SEARCH_ALL_LUNS = "page_three.sel_search_all_luns";
    String GTA_PAGE_3_SEL_EXCLUDE_SCSI_PATHS = "page_three.sel_exclude_scsi_paths";
    String GTA_PAGE_3_SEL_SILO_CONTROLLER_COUNT = "page_three.sel_silo_controller_count";

    String GTA_PAGE_4_SEL_NAME = "page_four.sel_name";
    String GTA_PAGE_4_SEL_SILO_HOST_NAME = "page_four.sel_silo_host_name";
    String GTA_PAGE_4_SEL_SILO_CONTROLLER_TYPE = "page_four.sel_silo_controller_type";
    String GTA_PAGE_4_SEL_SILO_LIBRARY_NAME = "page_four.sel_silo_library_name";
    String GTA_PAGE_4_SEL_DAS_CLIENT_NAME = "page_four.sel_DAS_client_name";
    String GTA_PAGE_4_TEST_SILO_CONNECTIVITY = "page_four.test _Silo_connectivity";

    String GTA_PAGE_5_SEL_NAME = "page_five.sel_name";

    String GTV_CONFIG_NO_SHARE = "no sharing";
    String GTV_CONFIG_MAX_SHARE = "maximal sharing";
    String GTV_CONFIG_SERVER_DEFAULT = "server default";

    // Silo Access
    long NSM_LIBRARY_RECONFIG = 0;
    long NSM_LIBRARY_CUSTCONFIG = 1;

    //
    // model constants
    //
    String GTV_MODEL_ACSLS_SILO = "ACSLS Silo (StorageTek)";
    String GTV_MODEL_DAS_SILO = "DAS Silo (ADIC/EMASS/Grau)";
    String GTV_MODEL_3494_SILO = "3494 Silo (IBM)";

    // storage node type
    String GTV_NSM_SNODE_TYPE_SCSI = "scsi";
    String GTV_NSM_SNODE_TYPE_NDMP = "ndmp";
    String GTV_NSM_SNODE_TYPE_SILO = "silo";


    // property strings
    String NSRSERVER                = "nsrserverhost";

    String NSR_CRYPTKEY             = "\010\001\007\006\007\011\002";
    String NSR_RM_PROG              = "((u_long)390109)";
    String NSR_RM_VERS              = "((u_long)2)";

    // NetWorker return values
    long SSCERR_VOLEXISTS           = 98;
    long SSCERR_STARTFULL           = 99;
    

    String NSRTYPE_NSR  = "NSR";
    String NSRATTR_NSR  = "NSR";
    String NSRATTR_CLIENT       = "client";
    String NSRATTR_OP           = "NSR operation";
    String NSRATTR_MSG          = "message";
    String NSRATTR_MSGLIST      = "message list";
    String  NSRATTR_SERVER_MSG_MESSAGE      = "server message";
    String  NSRATTR_SERVER_MSG_SEQUENCE_NO      = "server message sequence number";
    String  NSRATTR_SERVER_MSG_PRIORITY     = "server message priority";
    String  NSRATTR_SERVER_MSG_TIME         = "server message time";
    String  NSRATTR_SERVER_MSG_SOURCE       = "server message source";
    String  NSRATTR_SERVER_MSG_CATEGORY     = "server message category";
    String NSRATTR_ERR  = "error";
    String NSRATTR_OPMSG        = "operator message";
    String NSRATTR_SINCE        = "totals since";
    String NSRATTR_SAVETOT      = "save totals";
    String NSRATTR_RECOVERTOT   = "recover totals";

    String NSRATTR_STATUS       = "status";
    String NSRATTR_SESSION      = "session";
    String NSRATTR_SESSION_STAT = "session statistics";
    String NSRATTR_SESSION_MSG = "session message";
    String NSRATTR_SESSION_CLIENT_NAME = "session client name";
    String NSRATTR_SESSION_RATE = "session rate";
    String NSRATTR_SESSION_RATE_LABEL = "session rate label";
    String NSRATTR_SESSION_DEVICE_NAME = "session device name";

    String NSRTYPE_SNODE = "NSR Storage Node";
    String NSRATTR_PENDING  = "pending";

    // alert
    String NSRATTR_ALERT_CATEGORY = "alert category";
    String NSRATTR_ALERT_PRIORITY  = "alert priority";
    String NSRATTR_ALERT_TIME = "alert time";    
    String NSRATTR_ALERT_MESSAGE = "alert message";    

    // index names, etc.
    String NSRATTR_INDEX        = "index";
    String NSRATTR_SYSID        = "system id";
    String NSRATTR_NETKEY       = "network key";
    String NSRATTR_PARALLEL     = "parallelism";
    String NSRATTR_ACTIVE       = "active devices";
    String NSRATTR_DISKINTERLEAVE       = "interleave";
    String NSRATTR_MAXSLOTS     = "slots per jukebox";
    String NSRATTR_HOME_PATH    = "home path";
    String NSRATTR_IPATHS       = "index paths";

    String NSRATTR_NSR_AVAILABLE        = "available";

    String NSRATTR_GEMS_SERVER  = "license server";
    String NSRATTR_SCANNEWDEV   = "search new device";
    String NSRATTR_AUTOENABLE   = "enable new device";
    String NSRATTR_STORAGELIST  = "device host list";
    String NSRATTR_VENDORID     = "vendor ID";
    String NSRATTR_UPDATE_LICENSES  = "update licenses";
    String NSRATTR_PASSWORD     = "password";
         
    String NSRATTR_SEGREGATED_SAVES    = "segregated saves";
    String NSRATTR_MANUAL_SAVES        = "manual saves";
    String NSRATTR_PUBLIC_ARCHIVES     = "public archives";

    String NSRATTR_USERNAME     = "contact name";
    String NSRATTR_COMPANYNAME  = "company";
    String NSRATTR_STREET_ADD   = "street address";
    String NSRATTR_STREET_ADD2  = "street address2";
    String NSRATTR_CITY         = "city/town";
    String NSRATTR_STATE        = "state/province";
    String NSRATTR_ZIP          = "zip/postal code";
    String NSRATTR_COUNTRY      = "country";
    String NSRATTR_PHONE        = "phone";
    String NSRATTR_FAX          = "fax";
    String NSRATTR_EMAIL        = "email address";
    String NSRATTR_SOS_TYPE     = "server OS type";
    String NSRATTR_PRODUCT_NAME = "product name";
    String NSRATTR_PURCHASE_DATE = "purchase date";
    String NSRATTR_SERIAL_NUMBER = "product serial number";

    String NSRATTR_TARGET_SESS  = "target sessions";
    String NSRATTR_VOLUME_PRIORITY  = "volume priority";
    String NSRVAL_OLD_VOLUME_PRIORITY_OPENVAULT
                            = "OpenVault Priority";


    String NSRVAL_VOLUME_PRIORITY_OPENVAULT
                            = "SmartMedia Priority";
    String NSRVAL_VOLUME_PRIORITY_JUKEBOX
                            = "NearLine Priority";
    String NSRVAL_DEFAULT_VOLUME_PRIORITY   
                            = NSRVAL_VOLUME_PRIORITY_JUKEBOX;
    String NSRATTR_TIMEZONE_OFFSET  = "timezone offset";

    String NSRVAL_SCAN_NOW      = "now";
    String NSRVAL_SCAN_ATSTARTUP = "at startup";
    String NSRVAL_SCAN_NEVER    = "never";

    String NSRVAL_SINGLESERVER  = "SingleServer";
    String NSRVAL_FULLSERVER    = "FullServer";
    String NSRATTR_RELEASE      = "release state";
    String NSRVAL_TEST          = "Test";
    String NSRATTR_MASQUERADE   = "carte blanche";
    String NSRATTR_CONSOLIDATE  ="consolidate";
    String NSRATTR_ABANDON_SSC  ="ABANDON_CONSOLIDATE";
    String NSRATTR_CLIENT_MAGIC ="Client SF_MAGIC";

    // device
    String NSRTYPE_DEVICE       = "NSR device";
    String NSRATTR_DEVICE       = "NSR device";
    String NSRATTR_FAMILY       = "media family";
    String NSRVAL_TAPE  = "tape";
    String NSRVAL_DISK  = "disk";
    String NSRVAL_FILE  = "file";
    String NSRVAL_SYSFILE  = "adv_file";
    String NSRATTR_PARENTJB     = "parent jukebox";
    String NSRATTR_SNODE_TYPE   = "type of storage node";
    String NSRATTR_SHARE_MODE   = "device sharing mode";
    String NSRATTR_SKIP_SCSI_TARGETS    = "skip scsi targets";
    String NSRATTR_SEARCHLUNS   = "search all luns";

    String NSRVAL_DEFAULT_MAX_CONS_ERRS = "20";


    String NSRVAL_MIN_CONS_ERRS = "2";
    String NSRVAL_MAX_CONS_ERRS = "200";
    String NSRVAL_MIN_COUNT     = "0";
    String NSRVAL_MIN_WEIGHT    = "1";
    String NSRVAL_MAX_WEIGHT    = "20";
    String NSRATTR_TYPE         = "media type";

    String NSRVAL_3480  = "3480";
    String NSRVAL_3570  = "3570";
    String NSRVAL_3590  = "3590";
    String NSRVAL_4890  = "4890";

    String NSRVAL_4MM       = "4mm";
    String NSRVAL_4MM_4GB   = "4mm 4GB";
    String NSRVAL_4MM_8GB   = "4mm 8GB";
    String NSRVAL_4MM_12GB  = "4mm 12GB";
    String NSRVAL_4MM_20GB  = "4mm 20GB";

    String NSRVAL_8MM       = "8mm";
    String NSRVAL_8MM_5GB   = "8mm 5GB";
    String NSRVAL_8MM_5GB_C = "8mm compression";
    String NSRVAL_8MM_7GB   = "8mm 7GB";
    String NSRVAL_8MM_20GB  = "8mm 20GB";
    String NSRVAL_8MM_MAMMOTH2  = "8mm Mammoth-2";
    String NSRVAL_8MM_AIT   = "8mm AIT";
    String NSRVAL_8MM_AIT2  = "8mm AIT-2";

    String NSRVAL_9490  = "9490";
    String NSRVAL_9840  = "9840";
    String NSRVAL_DTF   = "dtf";

    String NSRVAL_DST   = "dst";

    String NSRVAL_DST_NT        = "dst (NT)";
    String NSRVAL_HIMT  = "himt";
    String NSRVAL_QIC_525MB     = "qic 525MB";
    String NSRVAL_QIC   = "qic";
    String NSRVAL_QIC_13GB      = "qic 13GB";
    String NSRVAL_DLT   = "dlt";
    String NSRVAL_DLT7000       = "dlt7000";
    String NSRVAL_DLT8000       = "dlt8000";
    String NSRVAL_SDLT          = "sdlt";
    String NSRVAL_DLT_20GB      = "dlt 20GB";
    String NSRVAL_LTO_ULTRIUM   = "LTO Ultrium";
    String NSRVAL_LTO_ACCELIS   = "LTO Accelis";
    String NSRVAL_TZ85  = "tz85";
    String NSRVAL_TZ86  = "tz86";
    String NSRVAL_TZ87  = "tz87";
    String NSRVAL_TZ88  = "tz88";
    String NSRVAL_TZ89  = "tz89";
    String NSRVAL_TZS20 = "tzs20";
    String NSRVAL_TKZ90 = "tkz90";
    String NSRVAL_LOGICAL       = "logical";
    String NSRVAL_RMT   = "remote";
    String NSRVAL_SD3   = "SD3";
    String NSRVAL_TK50  = "tk50";
    String NSRVAL_TK70  = "tk70";
    String NSRVAL_OPTICAL = "optical";
    String NSRVAL_VHS   = "vhs";

    // logical device
    String NSRATTR_LOGICAL_TYPE = "logical type";
    String NSRATTR_LOGICAL_NAME = "logical name";
    String NSRATTR_LOGICAL_FAMILY = "logical family";
    String NSRATTR_CONNECT_PROC_ID = "connection process id";
    String NSRATTR_CONNECT_MESSAGE = "connection message";
    String NSRATTR_CONNECT_STATUS = "connection status";
 
    // application kits
    String NSRATTR_NAME         = "name";
    String NSRATTR_NDMP         = "ndmp";
    String NSRVAL_NDMP_CMD      = "nsrndmp_save";
    String NSRATTR_HARD_SESSION_LIMIT = "hard session limit";

    String NSRATTR_DESCRIPTION  = "description";

    String NSRATTR_PROGRESS     = "progress";

    // misc active device
    String NSRATTR_VOL  = "volume name";
    String NSRATTR_WRITE        = "write enabled";
    String NSRVAL_ANY = "any";
    String NSRATTR_ENABLED              = "enabled";
    String NSRATTR_READ_ONLY    = "read only";
    String NSRVAL_YES   = "Yes";
    String NSRVAL_NO    = "No";
    String RAPVAL_FALSE = "False";
    String RAPVAL_TRUE  = "True";
    String NSRATTR_MNT_TIMEOUT          = "save mount timeout";
    String NSRVAL_MNT_TIMEOUT_MIN       = "1";
    String NSRVAL_MNT_TIMEOUT_MAX       = "60";
    String NSRVAL_MNT_TIMEOUT_DEF       = "30";
    String NSRATTR_SAVE_LOCKOUT         = "save lockout";
    String NSRVAL_SAVE_LOCKOUT_MIN      = "0";
    String NSRVAL_SAVE_LOCKOUT_MAX      = "60";
    String NSRVAL_SAVE_LOCKOUT_DEF      = "0";
    String NSRATTR_DFTCAP       = "volume default capacity";
    String NSRATTR_CURCAP       = "volume current capacity";
    String NSRATTR_CURVOL       = "volume label";
    String NSRATTR_EXPR = "volume expiration";
    String NSRATTR_VOLTYPE      = "volume type";
    String NSRATTR_VOLPOOL      = "volume pool";
    String NSRATTR_VOLFLAGS     = "volume flags";
    String NSRATTR_VOLOP        = "volume operation";
    String NSRATTR_VOLTIME      = "volume write time";
    String NSRATTR_VOLOPMSG     = "volume message";
    String NSRATTR_VOLOREC      = "volume block size";
    String NSRATTR_ACCESS_COUNT  = "accesses";
    String NSRATTR_ACCESS_WEIGHT = "access weight";
    String NSRATTR_CONS_ERR_COUNT = "consecutive errors";
    String NSRATTR_MAX_CONS_ERRS = "max consecutive errors";

    String NSRATTR_VOLID        = "volume id";

    String NSRATTR_OP_ARGS      = "operation arg";
    String NSRVAL_UNMNT = "Unmount";
    String NSRVAL_MNT   = "Mount";
    String NSRVAL_LBL   = "Label";
    String NSRVAL_RDLBL = "Verify label";
    String NSRVAL_RDLBLWRTM = "Verify write time";
    String NSRVAL_CHECKMEDIA = "Check Media";
    String NSRVAL_EJECT = "Eject";
    String NSRVAL_LBLUMNT = "Label without mount";
    String NSRVAL_MONITOR = "Monitor device";

    String NSRVAL_RECOVER_SPACE     = "Recover space";
    String NSRVAL_CHECK         = "Check";

    String NSRATTR_DEVOP        = "device operation";
    String NSRATTR_INELIGIBLE   = "ineligible";

    // autochanger
    String NSRATTR_JBDEV        = "jukebox device";
    String NSRATTR_HW_ID        = "hardware id";
    String NSRATTR_SLOTS_BLANK_VOLUME   = "slots containing blank volumes";
    String NSRATTR_SLOT_ERROR   = "slot error";
    String NSRATTR_AUTO_MEDIA   = "auto media management";
    String NSRATTR_UNLABELED    = "unlabeled volume loaded";
    String NSRATTR_DATE_LAST_CLEANED    = "date last cleaned";
    String NSRATTR_CLEANING_INTERVAL    = "cleaning interval";
    String NSRATTR_CLEANING_REQUIRED    = "cleaning required";
    String NSRATTR_DEVICE_MINOR_MODE =         "minor mode";

    // group
    String NSRTYPE_GROUP        = "NSR group";
    String NSRVAL_DEF_GROUP     = "Default";
    String NSRATTR_STOPNOW      = "stop now";
    String NSRATTR_STARTTIME    = "start time";
    String NSRATTR_LASTSTART    = "last start";
    String NSRATTR_LASTEND      = "last end";
    String NSRATTR_INTERVAL     = "interval";
    String NSRVAL_DEF_TIME      = "3:33";
    String NSRVAL_DEF_INTERVAL  = "24:00";
    String NSRATTR_FORCE_INCR   = "force incremental";
    String NSRATTR_RETRIES      = "client retries";
    String NSRATTR_CLONES       = "clones";
    String NSRATTR_CLONEPOOL    = "clone pool";
    String NSRATTR_OPTIONS      = "options";
    String NSROPT_NOSAVE        = "No save";
    String NSROPT_QUIET         = "Quiet";      
    String NSROPT_VERBOSE       = "Verbose";
    String NSROPT_ESTIMATE      = "Estimate";
    String NSROPT_INDEX         = "No index save";
    String NSROPT_MONITOR       = "No Monitor";
    String NSROPT_PREVIEW       = "Preview";
    String NSROPT_RESTART       = "Restartable";
    String NSROPT_MANUAL        = "Manual restart";
    String NSROPT_SSCFULL       = "Revert to full when SSC fails";
    String NSROPT_SSCREMOVE1     = "Remove level 1 on SSC";

    String NSRATTR_PRINTER      = "printer";
    String NSRATTR_SCHEDTIME    = "schedule time";
    String NSRATTR_SCHED        = "schedule";
    String NSRATTR_INACTIVE_TO  = "inactivity timeout";
    String NSRATTR_WORKLIST     = "work list";
    String NSRATTR_INTERLOCK    = "interlock";
    String NSRATTR_COMPLETION   = "completion";
    String NSRATTR_BACKUPCMD    = "backup command";
    String NSRATTR_RCMDUSER_OLD = "rcmd user";
    String NSRATTR_RCMDUSER     = "remote user";
    String NSRATTR_EXECPATH     = "executable path";
    String NSRATTR_AUTOSTART    = "autostart";
    String NSRATTR_AUTORESTART  = "autorestart";

    String NSRVAL_ENABLED       = "Enabled";
    String NSRVAL_DISABLED      = "Disabled";
    String NSRVAL_STARTNOW      = "Start now";
    String NSRVAL_START_LATER   = "Start later";
    String NSRVAL_RESTARTNOW    = "Restart now";

    // group class
    String NSRATTR_SSC_GROUP    = "SS Consolidation";
    String NSRVAL_DEF_SSC_GROUP = "No";
    String NSRVAL_IDLE          = "idle";
    String NSRVAL_RUNNING       = "running";
    String NSRVAL_CLONING       = "cloning";
    String NSRVAL_CONSOLIDATE   = "consolidate";

    // save date
    String NSRATTR_COMMAND      = "command";
    String NSRTYPE_SAVEDATE     = "NSR save date";
    String NSRATTR_PATH         = "path";
    String NSRATTR_LEVEL        = "level";
    String NSRATTR_DATE         = "date";
    String NSRATTR_ASOF         = "modified since";
    String NSRATTR_CLASS        = "class";


    // notification class
    String NSRTYPE_NOTIFICATION = "NSR notification";
    String NSRATTR_EVENT        = "event";
    String NSRATTR_PRIORITY     = "priority";
    String NSRATTR_ACTION       = "action";
    String NSRVAL_DEFAULT       = "default";
    String NSRVAL_MEDIA         = "Media";
    String NSRVAL_SAVEGROUP     = "Savegroup";
    String NSRVAL_INDEX         = "Index";
    String NSRVAL_SERVER        = "Server";
    String NSRVAL_REGISTRATION  = "Registration";
    String NSRVAL_DEVICE_CLEAN  = "Device cleaned";
    String NSRVAL_DEVICE_CLEAN_REQ      = "Device cleaning required";
    String NSRVAL_CLEAN_CART_REQ        = "Cleaning cartridge required";
    String NSRVAL_CLEAN_CART_EXP        = "Cleaning cartridge expired";
    String NSRVAL_DELETE_MEDIA          = "Deleted media";
    String NSRVAL_WRITE_COMPLETE        = "Write completion";
    String NSRVAL_TAPE_REQUEST1 = "Tape mount request 1";
    String NSRVAL_TAPE_REQUEST2  = "Tape mount request 2";
    String NSRVAL_TAPE_REQUEST3 = "Tape mount request 3";
    String NSRVAL_INDEX_SIZE    =       "Index size";
    String NSRVAL_COMPLETION   = "Savegroup completion";
    String NSRVAL_BOOTSTRAP    = "Bootstrap";
    String NSRVAL_EVENTDEF     = "Log default";
    String NSRVAL_REGINFO      = "Registration";
    String NSRVAL_DEVICE_DISABLED       = "Device Disabled";
    String NSRVAL_SNMP          = "SNMP notification request";

    // schedule
    String NSRTYPE_SCHEDULE     = "NSR schedule";
    String NSRVAL_DEF_SCHEDULE  = "Default";
    String NSRVAL_FOF_SCHEDULE  = "Full on 1st of Month";
    String NSRVAL_FEF_SCHEDULE  = "Full Every Friday";
    String NSRVAL_QUARTERLY_SCHEDULE  = "Quarterly";
    String NSRVAL_FOFF_SCHEDULE  = "Full on 1st Friday of Month";
    String NSRVAL_SFOF_SCHEDULE  = "Consolidate on 1st of Month";
    String NSRVAL_SFEF_SCHEDULE  = "Consolidate Every Friday";
    String NSRVAL_SFOFF_SCHEDULE  = "Consolidate 1st Friday of Month";
    String NSRVAL_SQUARTERLY_SCHEDULE  = "Consolidate Quarterly";
    String NSRVAL_SSCWI_SCHEDULE  = "SSC Weekly Incremental";
    String NSRVAL_SSCWC_SCHEDULE  = "SSC Weekly Consolidation";
    String NSRVAL_SSCMI_SCHEDULE  = "SSC Monthly Incremental";
    String NSRVAL_SSCMC_SCHEDULE  = "SSC Monthly Consolidation";
    String NSRVAL_SSCQI_SCHEDULE  = "SSC Quarterly Incremental";
    String NSRVAL_SSCQC_SCHEDULE  = "SSC Quarterly Consolidation";

    String NSRATTR_PERIOD       = "period";
    String NSRVAL_WEEK          = "Week";
    String NSRVAL_MONTH         = "Month";
    String NSRATTR_ACTION_LIST  = "action";
    String NSRVAL_WEEK_SCHEDULE = "Default";
    String NSRVAL_WEEK_PERIOD   = "Week";
    String NSRVAL_WEEK_ACTION   = "full incr incr incr incr incr incr";
    String NSRATTR_OVERRIDE     = "override";

    String NSRATTR_KEEP         = "keep period";
    String NSRVAL_DEF_KEEP      = "2";

    String NSRTYPE_CLIENT       = "NSR client";
    String NSRATTR_ACCESS_OLD       = "recover access";
    String NSRATTR_ACCESS       = "remote access";

    // directive
    String NSRATTR_GROUP    = "group";
    String NSRATTR_SET      = "save set";
    String NSRVAL_ALL       = "All";

    // common
    String NSRVAL_DEF_PRIORITY  = "500";

    String NSRATTR_SERVER               = "server";
    String NSRATTR_INDEX_PATH           = "index path";
    String NSRATTR_SHORT_NAME               = "short name";
    String NSRATTR_ALIASES              = "aliases";
    String NSRATTR_SERVER_IF    = "server network interface";
    String NSRATTR_OWNER                = "owner notification";
    String NSRATTR_ARCHIVE_SVCS = "archive services";
    String NSRATTR_MACHINE              = "machine type";
    String NSRATTR_BACKUP_METHOD        = "backup method";
    String NSRATTR_APPLICATION_INFO     = "application information";
    String NSRATTR_COMMENT      = "comment";
    String NSRATTR_STORAGE_NODES = "Storage Nodes";
    String  NSRATTR_CLONE_SNODES = "clone storage nodes";
    String NSRATTR_STORAGE_NODE_ONE = "storage node";
    String NSRATTR_CL_OSTYPE    = "client OS type";
    String NSRATTR_CL_NWVERSION = "NetWorker version";
    String NSRATTR_CL_CPUS      = "CPUs";
    String NSRATTR_CL_ENABLER_INUSE     = "enabler in use";
    String NSRATTR_CL_APPL              = "licensed client applications";

    String NSRVAL_DEFAULT_NULL      = "";
    String NSRVAL_CPUS_DEFAULT  = "1";
    String NSRVAL_CPUS_CLUSTER  = "0";


    String NSRATTR_SSC_CLIENT    = "SS Consolidation";
    String NSRVAL_DEF_SSC_CLIENT = "No";

    String NSRVAL_PASSIVE_TCP   = "Passive TCP";
    String NSRVAL_PASSIVE_SPX   = "Passive SPX";
    String NSRVAL_ACTIVE_TCP    = "Active TCP";
    String NSRVAL_ACTIVE_SPX    = "Active SPX";

    // client description
    String NSRTYPE_CLIENT_DESCRIPTION   = "NSR client description";

    // licence
    String NSRATTR_POOLS        = "pools supported";
    String NSRATTR_SSCUTOFF     = "SS cutoff size";

    String NSRTYPE_LICENSE      = "NSR license";
    String NSRATTR_HOSTID               = "host id";
    String NSRATTR_EXPIRES      = "expiration date";
    String NSRATTR_AUTHCODE     = "auth code";
    String NSRATTR_LICENSE_TYPE  = "license type";
    String NSRATTR_CHECKSUM     = "checksum";
    String NSRVAL_EVALSNO       = "none";

    // policy
    String NSRTYPE_POLICY       = "NSR policy";
    String NSRATTR_POLICY       = "NSR policy";
    String NSRATTR_INDEX_OP     = "index operation";
    String NSRATTR_INDEX_SAVESET = "index save set";
    String NSRATTR_INDEX_PROG   = "index progress";
    String NSRATTR_INDEX_MSG    = "index message";
    String NSRATTR_INDEX_TIME   = "index operation start";

    // subtypes (policy, notification)
    static final String NSRVAL_MINUTES

                        = "Minutes";
    String NSRVAL_DAYS          = "Days";                      
    String NSRVAL_WEEKS         = "Weeks";                      
    String NSRVAL_MONTHS        = "Months";                      
    String NSRVAL_YEARS         = "Years";                      
    static final String NSRVAL_DEF_POLICY_MIN       = "Ten minutes";
    String NSRVAL_DEF_POLICY_W      = "Week";
    String NSRVAL_DEF_POLICY_M      = "Month";
    String NSRVAL_DEF_POLICY_Q      = "Quarter";
    String NSRVAL_DEF_POLICY_Y      = "Year";
    String NSRVAL_DEF_POLICY_D      = "Decade";
    static final String NSRVAL_DEF_POLICY_MIN_U
                            = NSRVAL_MINUTES;
    static final String NSRVAL_DEF_POLICY_W_U
                            = NSRVAL_WEEKS;
    static final String NSRVAL_DEF_POLICY_M_U
                            = NSRVAL_MONTHS;
    static final String NSRVAL_DEF_POLICY_Q_U
                            = NSRVAL_MONTHS;
    static final String NSRVAL_DEF_POLICY_Y_U
                            = NSRVAL_YEARS;
    static final String NSRVAL_DEF_POLICY_D_U
                            = NSRVAL_YEARS;
    static final String NSRVAL_DEF_POLICY_MIN_M
                            = "10";
    static final String NSRVAL_DEF_POLICY_W_M
                            = "1";
    static final String NSRVAL_DEF_POLICY_M_M
                            = "1";
    static final String NSRVAL_DEF_POLICY_Q_M
                            = "3";
    static final String NSRVAL_DEF_POLICY_Y_M
                            = "1";
    static final String NSRVAL_DEF_POLICY_D_M
                            = "10";


    // retention policy attributes:
    String NSRATTR_NUM_PERIODS  = "number of periods";
    String NSRVAL_DEF_PERIOD    = "Weeks";
    String NSRVAL_DEF_NUM_PERIODS       = "14";

    // index policy attributes:
    String NSRATTR_INDEX_POLICY = "browse policy";
    String NSRATTR_MEDIA_POLICY = "retention policy";
    String NSRVAL_IN_SIZE               = "index size (KB)";
    String NSRVAL_IN_USED               = "amount used (KB)";
    String NSRVAL_IN_ENTRIES    = "entries";
    String NSRVAL_INDEX_IDLE    = "Idle";
    String NSRVAL_INDEX_COMPRESS        = "Reclaiming space";
    String NSRVAL_INDEX_CHECK   = "Cross-checking";
    String NSRVAL_INDEX_PURGE           = "Purging the oldest cycle";
    String NSRVAL_INDEX_MANAGING        = "Routine index management";
    String NSRVAL_INDEX_SAVING  = "Saving to index";
    String NSRVAL_INDEX_RECOVER = "Recovering index";

    // media management
    String NSRATTR_MM_OP        = "mm operation";
    String NSRATTR_MM_ID        = "mm operation id";
    String NSRATTR_MM_VALUE     = "mm operation value";
    String NSRATTR_MM_MSG       = "mm op message";
    static final long NSRVAL_MM_OP_STRSZ
                        = 28L; 
    String NSRVAL_MM_PURGE_VOL          = "Purge volume";
    String NSRVAL_MM_PURGE_SS   = "Purge save set";
    String NSRVAL_MM_DEL_VOL            = "Delete volume";
    String NSRVAL_MM_DEL_SS             = "Delete save set";
    String NSRVAL_MM_MARK_SS    = "Mark save set";
    String NSRVAL_MM_MARK_VOL   = "Mark volume";
    String NSRVAL_MM_UNMARK_SS  = "Unmark save set";
    String NSRVAL_MM_UNMARK_VOL = "Unmark volume";
    String NSRVAL_MM_LOCATION   = "Specify volume location";
    String NSRVAL_MM_VOLFLAGS   = "Specify volume flags";
    String NSRVAL_MM_SSFLAGS    = "Specify save set flags";

    // nsrmon info
    String NSRATTR_NSRMON       = "nsrmon info";
    String NSRATTR_MMDCOUNT     = "nsrmmd count";
    String MMDCOUNT_SEP = ":";
    String NSRATTR_MMDPOLL_INT      = "nsrmmd polling interval";
    String NSRVAL_MMDPOLL_DEF       = "3";
    String NSRVAL_MMDPOLL_MIN       = "1";
    String NSRVAL_MMDPOLL_MAX       = "60";
    String NSRATTR_MMDRESTART_INT   = "nsrmmd restart interval";
    String NSRVAL_MMDRESTART_DEF    = "2";
    String NSRVAL_MMDRESTART_MIN    = "0";
    String NSRVAL_MMDRESTART_MAX    = "60";
    String NSRATTR_MMDCON_TIMEOUT   = "nsrmmd control timeout";
    String NSRVAL_MMDCON_DEF        = "5";
    String NSRVAL_MMDCON_MIN        = "2";
    String NSRVAL_MMDCON_MAX        = "30";

    // label templates
    String NSRATTR_LABEL_DEF_RANGE      = "001-999";
    String NSRTYPE_LABEL        = "NSR label";
    String NSRATTR_LABEL        = "NSR label";
    String NSRATTR_FIELDS       = "fields";
    String NSRATTR_ORDER        = "order";
    String NSRATTR_SEPARATOR    = "separator";
    String NSRATTR_NEXT_LABEL   = "next";
    String NSRVAL_SEP_DOT               = ".";
    String NSRVAL_SEP_UNDER     = "_";
    String NSRVAL_SEP_COLON     = ":";
    String NSRVAL_SEP_DASH              = "-";
    String NSRVAL_SEP_NULL      = "";

    String NSRVAL_DEF_LABEL             = "Default";
    String NSRVAL_DEF_LABEL_ARCHIVE     = "Archive";
    String NSRVAL_ARCHIVE               = "archive";
    String NSRVAL_INDEXEDARCHIVE        = "idxarchive";
    String NSRVAL_DEF_LABEL_PCARCHIVE    = "pcarchive";
    String NSRVAL_DEF_LABEL_F1          = "nsr";
    String NSRVAL_DEF_LABEL_CLONE       = "Default Clone";
    String NSRVAL_LABEL_ARCHIVE_CLONE   = "Archive Clone";
    String NSRVAL_DEF_LABEL_INDEXEDARCHIVE = "Indexed Archive";
    String NSRVAL_LABEL_INDEXEDARCHIVE_CLONE = "Indexed Archive Clone";
    String NSRVAL_PCARCHIVE              = "PC Archive";
    String NSRVAL_PCARCHIVE_CLONE        = "PC Archive Clone";


    // Full & non Full

    String NSRVAL_DEF_LABEL_FULLS       = "Full";
    String NSRVAL_DEF_LABEL_NONFULLS    = "NonFull";
    String NSRVAL_DEF_LABEL_OFFSITES    = "Offsite";

    // 2 sided
    String NSRVAL_DEF_2S_LABEL  = "Two Sided";
    String NSRVAL_DEF_2S_LABEL_F1       = NSRVAL_DEF_LABEL_F1;
    String NSRVAL_DEF_2S_LABEL_F3       = "a-b";

    String NSRVAL_NONE          = "none";
    String NSRVAL_REMOVE        = "remove";
    String NSRVAL_STATUS_SCHEDULED = "scheduled";
    String NSRVAL_STATUS_RUNNING = "running";
    String NSRVAL_STATUS_COMPLETED = "completed";
    String NSRVAL_STATUS_FAILED = "failed";


    // pools
    String NSRTYPE_POOL         = "NSR pool";
    String NSRATTR_POOL_ENABLED = "enabled";
    String NSRATTR_POOL_TYPE    = "pool type";
    String NSRATTR_POOL_GROUP           = "groups";
    String NSRATTR_POOL_CLIENT  = "clients";
    String NSRATTR_POOL_SS              = "save sets";
    String NSRATTR_POOL_LEVEL   = "levels";
    String NSRATTR_POOL_EXP_TIME        = "archive only";
    String NSRATTR_POOL_DEVICES = "devices";
    String NSRATTR_POOL_STOR_IDX = "store index entries";
    String NSRATTR_POOL_AUTO_VERIFY = "auto media verify";
    String NSRATTR_RECYCLE_TO_OTHER_POOLS = "Recycle to other pools";
    String NSRATTR_RECYCLE_FROM_OTHER_POOLS = "Recycle from other pools";
    String NSRATTR_TYPE_PREFERENCE  = "volume type preference";

    String NSRVAL_PT_BACKUP             = "Backup";
    String NSRVAL_PT_BACKUP_CLONE       = "Backup Clone";
    String NSRVAL_PT_ARCHIVE    = "Archive";
    String NSRVAL_PT_ARCHIVE_CLONE = "Archive Clone";
    String NSRVAL_DEFAULT_POOL  = "Default";
    String NSRVAL_DEFAULT_POOL_FULLS            = "Full";
    String NSRVAL_DEFAULT_POOL_NONFULLS = "NonFull";
    String NSRVAL_DEFAULT_POOL_OFFSITES = "Offsite";
    String NSRVAL_DEFAULT_POOL_CLONE = "Default Clone";
    String NSRVAL_DEFAULT_ARCHIVE               = "Archive";
    String NSRVAL_ARCHIVE_CLONE_POOL   = "Archive Clone";
    String NSRVAL_DEFAULT_INDEXEDARCHIVE = "Indexed Archive";
    String NSRVAL_INDEXEDARCHIVE_POOL = "Indexed Archive";
    String NSRVAL_INDEXEDARCHIVE_CLONE_POOL = "Indexed Archive Clone";

    String NSRVAL_POOL_ENABLED  = "Enabled";
    String NSRVAL_POOL_DISABLED = "Disabled";


    // la
    String NSRTYPE_LA           = "NSRLA";
    String NSRATTR_SERVERS      = "servers";
    String NSRATTR_ARCH         = "arch";
    String NSRATTR_KERNEL               = "kernel arch";
    String NSRATTR_MACH         = "CPU type";
    String NSRATTR_MBUSED               = "MB used";
    String NSRATTR_NW_IF        = "network interface";
    String NSRATTR_AUTH_METHODS = "auth methods";
    String NSRATTR_PEER_HOSTNAME = "peer hostname";
    String NSRATTR_MY_HOSTNAME  = "my hostname";

    String NSRATTR_RESET_CERTPRIVKEY = "Change certificate and private key";
    String NSRVAL_LOAD_CERTPRIVFILE = "Load certificate and private key from file";
    String NSRVAL_NEW_CERTPRIVKEY = "Create new certificate and private key";
    String NSRATTR_LOAD_PRIVKEYFILE = "private key file to load";
    String NSRATTR_PRIVATE_KEY = "private key";

    String NSRATTR_IP   = "IP address";
    String NSRATTR_OS   = "OS";
    String NSRATTR_CPUS = "CPUs";
    String NSRATTR_DISKS = "disks";
    String NSRATTR_HOSTS = "hosts";
    String NSRATTR_CLUSTER = "cluster";
    
    // port ranges
    String NSRTYPE_PORT_RANGES  = "NSR system port ranges"; 
    String NSRATTR_SVC_PORTS    = "service ports"; 
    String NSRATTR_CONN_PORTS   = "connection ports";
    
    // peer information
    String NSRTYPE_PEERINFO     = "NSR peer information";
    String NSRATTR_CERTIFICATE  = "certificate";  
    // choices for certificate option
    String NSRATTR_RESET_CERTIFICATE =      "Change certificate";
    String NSRVAL_CLEAR_CERT =      "Clear certificate";
    String NSRVAL_LOAD_CERTFILE =      "Load certificate from file";
    String NSRATTR_LOAD_CERTFILE =      "certificate file to load";

    // gui configuration metadata
    String  NSRTYPE_GUI_METADATA = "GUI screen metadata";

    String        NSRATTR_METADATA              =    "metadata";

 
    // server types
    String NSRVAL_CLUSTERSERVER     = "cluster";
    String NSRVAL_FILESERVER        = "server";
    String NSRVAL_WS                = "workstation";
    String NSRVAL_DESKTOP           = "desktop";
    String NSRVAL_PC                = "PC";
    String NSRVAL_DISKLESS          = "diskless";


    // authorization
    String NSRATTR_AUTH_SERVER      = "auth server";
    String NSRATTR_AUTH_MODE        = "auth mode";
    String NSRVAL_AUTH_MODE_SAVE    = "save";
    String NSRVAL_AUTH_MODE_BROWSE  = "browse";
    String NSRVAL_AUTH_MODE_RECOVER = "recover";
    String NSRVAL_AUTH_MODE_CLONE   = "clone";
    String NSRVAL_AUTH_MODE_CONSOLIDATE= "saveset consolidation";

    String        NSRATTR_AUTH_IDXNS               = "auth index name space";               
    String        NSRATTR_AUTH_INDEX               = "auth index";               
    String        NSRATTR_AUTH_EXPIRY              = "auth expiry";
    String        NSRATTR_AUTH_ESIZE               = "auth esize";
    String        NSRATTR_AUTH_LEVEL               = "auth level";
    String        NSRATTR_AUTH_SSNAME              = "auth ssname";
    String        NSRATTR_AUTH_SSTIME              = "auth sstime";
    String        NSRATTR_AUTH_ID                  = "auth id";
    String        NSRATTR_AUTH_VERSION             = "auth version";
    String        NSRATTR_AUTH_NO_BROWSE_SESSION   = "auth no browse session";

    // additions for multiplexing
    String        NSRATTR_MMDB_PREFIX_CHAR      = "'*'";
    String        NSRVAL_CLONE                  = "clone";
    String        NSRVAL_CONTINUED              = "continued";


    // classes
    String NSR_CLASS_NO_CLASS    = "No Class";
    String NSR_CLASS_NOT_DEFINED    = "Not Defined";
    String NSR_CLASS_GENERAL     = "General";
    String NSR_CLASS_PREFERENCES = "Preferences";
    String NSR_CLASS_INDEX       = "Index";
    String NSR_CLASS_REMOTE      = "Remote";
    String NSR_CLASS_CLIENT_INFO = "Client Information";
    String NSR_CLASS_DEVICECONFIG = "Device Configuration";
    String NSR_CLASS_MEDIA_MANAGER = "Media Manager";
    String NSR_CLASS_COMPANY_INFO = "Company Information";
    String NSR_CLASS_SERVER_INFO1 = "Server Information";
    String NSR_CLASS_SERVER_INFO2 = "Server Information (cont.)";
    String NSR_CLASS_INFO         = "Information";
    String NSR_CLASS_OPTIONS      = "Options";
    String NSR_CLASS_STL          = "STL";
    String NSR_CLASS_PROTOCOL     = "Protocol";
    String NSR_CLASS_MISC         = "Miscellaneous";
    String NSR_CLASS_OPERATION    = "Operation";
    String NSR_CLASS_OPERATION1    = "Operation";
    String NSR_CLASS_OPERATION2    = "Operation (cont.)";
    String NSR_CLASS_MESSAGES     = "Messages";
    String NSR_CLASS_VOLUME       = "Volume";
    String NSR_CLASS_LOCAL_AGENT  = "Local Agent";
    String NSR_CLASS_LOCAL_AGENT2  = "Local Agent (cont.)";
    String NSR_CLASS_LOGICAL      = "Logical";
    String GLM_CLASS_LIC_REHOST   = "Import Licenses";

    String NSR_CLASS_CONFIG       = "Configuration";
    String NSR_CLASS_CONNECT      = "Connection";
    String NSR_CLASS_LOCK         = "Locks";
    String NSR_CLASS_APPLICATION  = "Application";
    String NSR_CLASS_SYSTEM       = "System";

    String NSR_SESSION_ID               = "id";
    String NSR_SESSION_NAME     = "name";
    String NSR_SESSION_MODE    = "mode";
    String NSR_SESSION_POOL             = "pool";
    String NSR_SESSION_VOLUME   = "volume";
    String NSR_SESSION_RATE_KB  = "rate kb";
    String NSR_SESSION_AMOUNT_KB = "amount kb";
    String NSR_SESSION_TOTAL_KB = "total kb";
    String NSR_SESSION_AMOUNT_FILES = "amount files";
    String NSR_SESSION_TOTAL_FILES = "total files";
    String NSR_SESSION_CONNECT_TIME = "connect time";
    String NSR_SESSION_NUM_VOLUMES = "num volumes";
    String NSR_SESSION_USED_VOLUMES = "used volumes";
    String NSR_SESSION_COMPLETION = "completion";
    String NSR_SESSION_VAL_SAVING = "saving";
    String NSR_SESSION_VAL_RECOVERING = "recovering";
    String NSR_SESSION_VAL_BROWSING = "browsing";
    String NSR_SESSION_VAL_RUNNING = "running";
    String NSR_SESSION_VAL_COMPLETED = "completed";
    String NSR_SESSION_VAL_CONTINUED = "continued";


    String NSR_DEVSTAT_ERRORS = "errors";
    String NSR_DEVSTAT_LAST_RATE = "last rate";
    String NSR_DEVSTAT_MAX_CLIENTS = "max clients";

    // DM record stuff
    String NSR_DEVSTAT_FILE_MARKS = "file marks";
    String NSR_DEVSTAT_REWINDS = "rewinds";
    String NSR_DEVSTAT_FILES_SKIPPED = "files skipped";
    String NSR_DEVSTAT_RECORDS_SKIPPED = "records skipped";
    String NSR_DEVSTAT_CURRENT_FILE = "current file";
    String NSR_DEVSTAT_CURRENT_RECORD = "current record";
    String NSR_DEVSTAT_SEEK_FILES = "seek files";
    String NSR_DEVSTAT_SEEK_RECORDS = "seek records";
    String NSR_DEVSTAT_ESTIMATED_KB = "estimated kb";
    String NSR_DEVSTAT_AMOUNT_KB = "amount kb";
    String NSR_DEVSTAT_FILE_AMOUNT_KB = "file amount kb";
    String NSR_DEVSTAT_SESSIONS = "sessions";


    // staging attributes
    String NSRTYPE_STAGE                            =  "NSR stage";
    String NSRVAL_DEFAULT_STAGE             =  "default stage";
    String NSRVAL_LARGEST_SS                =  "largest save set";
    String NSRVAL_SMALLEST_SS               =  "smallest save set";
    String NSRVAL_OLDEST_SS                 =  "oldest save set";
    String NSRVAL_YOUNGEST_SS               =  "youngest save set";
    String NSRATTR_SS_SELECTION             =  "save set selection";
    String NSRATTR_DEST_POOL                =  "destination pool";
    String NSRVAL_DEF_SS_SELECTION  =  NSRVAL_OLDEST_SS;
    String NSRATTR_STAGE_DEVICES            =  "devices";
    String NSRATTR_SPACE_RECOV_INT  =  "recover space interval";
    String NSRATTR_SPACE_RECOV_INT_MIN              =  "1";
    String NSRATTR_SPACE_RECOV_INT_MAX              =  "1000";
    String NSRATTR_SPACE_RECOV_INT_DEF              =  "8";
    String NSRATTR_FS_CHECK_INT     =  "file system check interval";
    String NSRVAL_FS_CHECK_INT_MIN  =  "1";
    String NSRVAL_FS_CHECK_INT_MAX  =  "1000";
    String NSRVAL_FS_CHECK_INT_DEF  =  "3";
    String NSRVAL_CHECK_FS                  =   "check file system";
    String NSRATTR_START_OP_NOW             =   "start now";
    String NSRVAL_STAGE_ALL                 =   "stage all save sets";
    String NSRATTR_STORAGE_PERIOD   =   "max storage period";
    String NSRVAL_MAX_STORAGE_PERIOD =   "1000";
    String NSRVAL_MIN_STORAGE_PERIOD =   "1";
    String NSRVAL_DEF_STORAGE_PERIOD =   "7";
    String NSRVAL_STAGING                               = "staging";
    String NSRATTR_ALLOC_CLONE_SAVE_MMD  = "allocated clone save mmd";
    String NSRATTR_ALLOC_CLONE_RECOVER_MMD = "allocated clone recover mmd";
    String NSRATTR_CLIENT_NAME  =   "client name";
    String NSRATTR_BS_OR_INDEX  =   "bootstrap or index";
    String NSRATTR_VOLLOC               =   "volume location";
    String NSRATTR_MMD_HOSTNAME =   "nsrmmd hostname";
    String NSRATTR_NSRMON_PID   = "nsrmon pid";
    String NSRATTR_MMD_IF               =       "nsrmmd network interface";
    String NSRATTR_IMMEDIATE_MODE       =       "immedate mode";

    // directives
    String NSRTYPE_DIRECTIVE  = "NSR directive";
    String NSRATTR_DIRECTIVE = "directive";

    // archive requests

    String  NSRTYPE_ARCHIVE_LIST = "NSR archive request";
    String NSRATTR_ARCHLST_ANNOTATION = "annotation";
    String NSRATTR_ARCHLST_POOL = "archive pool";

    // user group

    String NSRTYPE_USERGROUP  = "NSR usergroup";
    String NSRATTR_USERS = "users";
    String NSRATTR_PRIVILEGES = "privileges";

    String NSRTYPE_SNAPPOLICY = "NSR Snapshot Policy";
    String NSRATTR_NUMSNAPS = "Number Of Snapshots";
    String NSRATTR_ACTIVESNAPS = "Retain Snapshots";
    String NSRATTR_SNAP_EXP_POLICY = "Snapshot Expiration Policy";
    // operation status
    String NSRTYPE_OP_STATUS = "NSR operation status";
    String NSRATTR_OP_SRC = "operation source";
    String NSRATTR_OP_INSTANCE = "operation instance";
    String NSRATTR_OP_STATUS = "status";
    String NSRATTR_OP_COMPLETION_CODE = "completion code";
    String NSRATTR_OP_CMD_LINE = "command";
    String NSRATTR_OP_PROGRESS = "progress";
    String NSRATTR_OP_ERROR_MSG = "error message";
    String NSRATTR_PROMPT = "prompt";
    String NSRATTR_PROMPT_RESPONSE = "prompt response";
    String NSRATTR_OP_CANCELLATION = "cancellation";
    String NSRATTR_OP_START_TIME = "start time";
    String NSRATTR_OP_LAST_UPDATE = "last update";
    String NSRATTR_SOURCE = "source";
    String NSRVAL_OP_SRC_NSRJB = "nsrjb";
    String NSRVAL_OP_SRC_GUI_JB = "GUI jb op";
    String NSRVAL_OP_SRC_NSRD_JB = "nsrd jb op";
    String NSRVAL_OP_SRC_JBVERIFY = "jbverify";
    String NSRVAL_OP_SRC_DVDETECT = "dvdetect";
    String NSRVAL_OP_QUEUED = "queued";
    String NSRVAL_OP_RUNNING = "running";
    String NSRVAL_OP_SUCCEEDED = "succeeded";
    String NSRVAL_OP_FAILED = "failed";
    String NSRVAL_OP_RETRYABLE = "retryable";
    String NSRVAL_OP_CANCEL_NONE = "none";
    String NSRVAL_OP_CANCEL_IMMEDIATE = "immediate";
    String NSRVAL_OP_CANCEL_FULL = "full";

    
	// attributes of a job record
    String    JOBATTR_HOST = "host";
    String    RAPATTR_TYPE = "type";            	
    String    JOBATTR_RM_DEVICE = "Device path";
    String JOBTYPE_INDICATION = "job indication";
    String    JOBATTR_TIMESTAMP = "timestamp";
    String    JOBATTR_RM_GRPNAME = "savegroup name";
    String    JOBATTR_START_TIME = "start time";
    String JOBTYPE_SAVE_JOB = "save job";
    String JOBTYPE_SAVEINDEX_JOB = "index save job";
    String JOBTYPE_BOOTSTRAP_JOB = "bootstrap save job";
    String JOBTYPE_RECOVER_JOB = "recover job";
    String JOBTYPE_CLONE_JOB = "clone job";
    String  JOBATTR_JOB_STATE = "job state";
    String JOBATTR_JOB_ID = "job id";
    String  JOBATTR_END_TIME = "end time";
    String JOBATTR_SAVESET_ID = "saveset id";
    String JOBATTR_SUCCESS_SS = "successful savesets";
    String JOBATTR_FAILED_SS = "failed savesets";
    String JOBATTR_IND_OWNER_ID = "producer jobid"; 
    String JOBATTR_MSG_STRING = "message string"; 
    String JOBATTR_AUTOMATIC_FLAG ="automatic";
    
	// job state values
    String  JOBVAL_STATE_UNKNOWN = "UNKNOWN";
    String JOBVAL_STATE_CREATED = "CREATED";
    String JOBVAL_STATE_QUEUED = "QUEUED";
    String JOBVAL_STATE_STARTED = "STARTED";
    String JOBVAL_STATE_ACTIVE = "ACTIVE";
    String JOBVAL_STATE_SACTIVE = "SESSION ACTIVE";
    String JOBVAL_STATE_CANCELLED = "CANCELLED";
    String JOBVAL_STATE_COMPLETED = "COMPLETED";

	// exit code when job is completed
    String JOBATTR_COMPLETION_STATUS = "completion status";   
    String JOBVAL_STATUS_SUCCEEDED = "succeeded";

	// other job attributes
    String  JOBATTR_SIZE = "size";
    String  JOBATTR_JOB_CMD = "command";
    String JOBATTR_SEVERITY = "severity";
	// job severity
    static final long JOB_IND_DEBUG = 0;
    static final long JOB_IND_INFORMATION = 10;
    static final long JOB_IND_NOTICE = 20;
    static final long JOB_IND_WARNING = 30;
    static final long  JOB_IND_INTERVENTION = 40;
    static final long JOB_IND_ERROR = 50;
    static final long JOB_IND_SEVERE = 60;
    static final long JOB_IND_CRITICAL = 70;
    static final long JOB_IND_ALERT = 80;
    static final long JOB_IND_EMERGENCY = 90;   
    String JOBVAL_IND_DEBUG="DEBUG";
    String JOBVAL_IND_INFO="INFORMATION";
    String JOBVAL_IND_NOTICE="NOTICE";
    String JOBVAL_IND_WARNING="WARNING";
    String JOBVAL_IND_INTERVENTION="INTERVENTION";
    String JOBVAL_IND_ERROR="ERROR";
    String JOBVAL_IND_SEVERE="SEVERE";
    String JOBVAL_IND_CRITICAL="CRITICAL";
    String JOBVAL_IND_ALERT="ALERT";
    String JOBVAL_IND_EMERGENCY="EMERGENCY";



    // nsr record types

    String NSRTYPE_MOUNT_REQUEST        =  "NSR mount request";
    String NSRTYPE_UNCONF_LIBRARY       = "NSR unconfigured library";


    //
    // JUKEBOX constants
    //


    String NSRTYPE_JB                           = "NSR jukebox";
    String NSRATTR_JB                       =    "NSR jukebox";

    String NSRATTR_MODEL                    =       "model";
    String NSRATTR_PHYSICAL         =       "physical slots";
    String NSRATTR_PHYSICAL_RANGES  =       "physical slot ranges";
    String NSRATTR_CONTROL          =       "control port";
    String NSRATTR_DEVICES                  =       "devices";
    String NSRATTR_IDLE_DEVICE_TIMEOUT      = "idle device timeout";
    String NSRATTR_UPDATE_OPENVAULT         = "SmartMedia update interval";
    String NSRATTR_ALLOCATED_DEVICES        = "allocated devices";
    String NSRATTR_NUM_DEVICES              =       "number devices";
    String NSRATTR_AVAILABLE                =       "available slots";
    String NSRATTR_LABEL_POLICY     =       "label template";
    String NSRATTR_LOG                      =       "messages";
    String NSRATTR_VOLUMES          =       "volumes";
    String NSRATTR_VOLUME_IDS       =       "volume ids";
    String NSRATTR_VOLUME_CART_IDS  =       "volume cartridge ids";
    String NSRATTR_LOADED_VOLUMES   =       "loaded volumes";
    String NSRATTR_LOADED_BARCODES  =       "loaded bar codes";
    String NSRATTR_LOADED_SLOTS     = "loaded slots";
    String NSRATTR_EVENT_TAG        = "event tag";
    String NSRATTR_EVENT_MSG        = "event message";
    String NSRATTR_REMAINING_SPACE  = "minimum space";
    String NSRATTR_JB_OPTIONS       =       "jukebox features";
    String NSRATTR_OLD_JB_OPTIONS   =       "jukebox options";
    String NSRATTR_EJECTSLEEP       =       "eject sleep";
    String NSRATTR_CCDELAY      =       "cleaning delay";
    String NSRATTR_UNLOADSLEEP      =       "unload sleep";
    String NSRATTR_LOADSLEEP        =       "load sleep";
    String NSRATTR_DEPOSIT_TIMEOUT=     "deposit timeout";
    String NSRATTR_MAX_PARALLELISM      = "max parallelism";
    String NSRATTR_NW_RELEASE       =       "nsrjb release";
    String NSRATTR_BARCODE          =   "bar code reader";
    String NSRATTR_BARCODE_MATCH    =   "match bar code labels";
    String NSRATTR_RESET_CLASS          = "reset class";
    String NSRATTR_ENABLED_SLOTS    = "enabled slots";

    String NSRVAL_IDLE_DEVICE_TIMEOUT_DEFAULT    = "10";
    String NSRVAL_IDLE_DEVICE_TIMEOUT_MINIMUM    = "0";
    String NSRVAL_IDLE_DEVICE_TIMEOUT_MAXIMUM    = "60";
    String NSRVAL_UPDATE_OPENVAULT_DEFAULT      = "12";
    String NSRVAL_UPDATE_OPENVAULT_MINIMUM      = "1";
    String NSRVAL_UPDATE_OPENVAULT_MAXIMUM      = "24";
    String NSRVAL_DEFAULT_STL_NUM_DEVICES       = "4";

    // STL attributes
    String NSRATTR_STL_BARCODES = "STL barcodes"; 
    String NSRATTR_STL_DEVICES = "STL device names"; 
    String NSRATTR_STL_LIB =    "STL interface lib";
    String NSRATTR_STL_DEV_SHARING = "STL device sharing"; 
    String NSRATTR_STL_DEV_RES = "STL device reservation"; 

    String NSRVAL_INIT_UNLOAD   = "initialize unload";
    String NSRVAL_EJECT_INIT    = "eject initialize";
    String NSRVAL_UNLOAD_INIT   = "unload initialize";

    String NSRATTR_JB_OP        =       "operation";
    String NSRVAL_LOAD          =       "Load";
    String NSRVAL_UNLOAD        =       "Unload";
    String NSRVAL_LABEL         =       "Label";
    String NSRVAL_INVENTORY     =       "Inventory";
    String NSRVAL_VERIFY        =       "Verify";
    String NSRVAL_LOAD_NO_MOUNT =       "Load without mount";
    String NSRVAL_WITHDRAW        =     "Withdraw";
    String NSRVAL_DEPOSIT         =     "Deposit";

    String NSRVAL_RESET         =       "Reset";
    String NSRVAL_CONFIG         =      "Config";
    String NSRVAL_PRE_UTAH                           =        "Pre 5.5";    
    String NSRVAL_NW5_5                           =        "5.5";
    String NSRVAL_CURRENT_RELEASE = NSRVAL_NW5_5;
    
    // release values
    static final long PRE_UTAH                           =        1000;
    static final long NW5_5                           =        1055;
    static final long CURRENT_RELEASE =         NW5_5;

    // storage node support
    String NSRVAL_SCAN_ENTIRE_SERVER = "Scan for devices";
    String NSRVAL_CONF_ENTIRE_SERVER = "Configure all libraries";
    String NSRVAL_VERIFY_ENTIRE_SERVER       = "Verify device configurations";
    String NSRVAL_ADD_STORAGENODE    = "New storage node";
    String NSRVAL_SCAN_STORAGENODE   = "Scan for devices";
    String NSRVAL_CONF_STORAGENODE   = "Configure all libraries";
    String NSRVAL_VERIFY_STORAGENODE  = "Verify device configurations";
    String NSRVAL_CONF_LIBRARY   = "Configure library";
    String NSRVAL_RECONF_LIBRARY = "Re-configure library";
    String NSRVAL_RESCANF_LIBRARY = "Re-scan library";
    String NSRVAL_VERIFY_LIBRARY = "Verify library devices";
    String NSRVAL_DELETE_LIBRARY = "Delete library";
    String NSRVAL_ADD_STANDALONE_DEVICE = "New stand-along device";
    String NSRVAL_CONF_STANDALONG_DEVICE = "Configure drive";
    String NSRVAL_RECONF_STANDALONG_DEVICE = "Re-configure drive";
    String NSRVAL_RESCAN_STANDALONG_DEVICE = "Re-scan drive";
    String NSRVAL_DELETE_STANDALONG_DEVICE = "Delete drive" ;


    //STL add volume
    String NSRVAL_STL_ADD       = "Add";
    String NSRVAL_STL_REMOVE    = "Remove";
    String NSRVAL_STL_RELEASE    = "Release Device";

    // set cleaning cartridge uses
    String NSRVAL_SET_CLEANING          = "Set cleaning cartridge uses left";

    String NSRATTR_JB_OP_MESSAGE                = "operation message";
    String NSRATTR_JB_OP_RESULT         = "operation result";
    String NSRATTR_JB_OP_INSTANCE               = "operation instance";
    String NSRATTR_JB_OP_DEVICE         = "operation device";
    String NSRATTR_JB_OP_SLOTS          = "operation slots";
    String NSRATTR_JB_OP_TEMPLATE       = "operation template";
    String NSRATTR_JB_OP_VOL_TYPE       = "operation volume type";
    String NSRATTR_JB_OP_VOLPOOL        = "operation volume pool";
    String NSRATTR_JB_OP_OPTIONS        = "operation options";
    String NSRATTR_JB_OP_CLEAN_CART_USES = "operation number uses";
    String NSRATTR_JB_OP_BARCODES        = "operation barcodes";
    String NSRATTR_JB_OP_PORTS                  = "operation ports";
    String NSRATTR_JB_OP_RESPONSE               = "operation response";

            // jb verify stuff
    String NSRATTR_JB_OP_REPORT_MODE    = "operation report mode";
    String NSRATTR_JB_OP_LABEL_STATE    = "operation label state";
    String NSRATTR_JB_OP_VOL_CAPACITY = "operation volume capacity";
    String NSRATTR_JB_OP_SRC_POOL               = "operation source pool";
    String NSRATTR_JB_OP_TASK           = "operation task";
    String NSRATTR_JB_OP_HOSTNAME               = "operation hostname";
    String NSRATTR_JB_OP_INELIGIBLE     = "operation ineligible";
    String NSRATTR_JB_OP_INIT_ELEMENT   = "operation init element";
    String NSRATTR_OPERATION_INSTANCES      = "operation instances";
    String NSRATTR_OPER_NEXT_INSTANCE       = "operation next instance";

    // lock attributes
    String NSRATTR_JUKEBOX_LOCK = "jukebox lock";
    String NSRATTR_DEVICE_LOCKS = "device locks";
    String NSRATTR_VOL_SLOT_LOCKS = "volume/slot locks";
    String NSRATTR_APPLICATION_NAME = "application name";
    String NSRATTR_APPLICATION_KEY = "application key";
    String NSRATTR_JBSERIAL_NO =        "jukebox serial number";
    // nsrjb verify/label states
    String NSRVAL_UNLABELED_LABEL_STATE = "unlabeled";
    String NSRVAL_RECYCLE_LABEL_STATE   = "recycle";
    String NSRVAL_QUIET_REPORT_MODE             = "quiet";
    String NSRVAL_VERBOSE_REPORT_MODE           = "verbose";
    String NSRVAL_VERBOSE_REPORT_MODE_1         = "verbose1";
    String NSRVAL_VERBOSE_REPORT_MODE_2         = "verbose2";
    String NSRVAL_VERBOSE_REPORT_MODE_3         = "verbose3";
    String NSRVAL_VERBOSE_REPORT_MODE_4         = "verbose4";
    String NSRVAL_VERBOSE_REPORT_MODE_5         = "verbose5";

    String NSRVAL_TASK_LABEL_MOUNT              = "mount after label";
    String NSRVAL_TASK_INVENTORY_VERIFY         = "verify during inventory";
    String NSRVAL_TASK_RESET_VERIFY             = "verify mount during reset";
    String NSRVAL_TASK_DEALLOCATE_PURGE = "purge during deallocate";
    String NSRVAL_TASK_RESET_LOADED             = "device loaded during reset";
    String NSRVAL_TASK_REMOVE_WITHDRAW  = "silo withdraw during remove";
    String NSRVAL_TASK_ADD_DEPOSIT              = "silo deposit during add";

    String NSRVAL_NO_SERIAL     = "No serial number information";
    String NSRVAL_DEF_RSPACE    = "7g";

    // jukebox models and their menu names
    String NSRVAL_MODEL_ADIC = "ADIC-1200c/ADIC-1200d";
    String NSRVAL_JB_MENU_ADIC = "ADIC-1200c/ADIC-1200d";
    String NSRVAL_MODEL_ADIC_OLD = "ADIC-1200c";
    String NSRVAL_JB_MENU_ADIC_OLD = "ADIC-1200c";
    String NSRVAL_MODEL_ADIC_VLS = "ADIC-VLS";
    String NSRVAL_JB_MENU_ADIC_VLS = "ADIC-VLS";
    String NSRVAL_PROMPT = "prompt";
    String NSRVAL_MODEL_BHT = "Breece Hill";
    String NSRVAL_JB_MENU_BHT = "Breece Hill";
    String NSRVAL_MODEL_BHT_SAGUARO = "Breece Hill Saguaro";
    String NSRVAL_JB_MENU_BHT_SAGUARO = "Breece Hill Saguaro";
    String NSRVAL_MODEL_BLACKJACK = "BLACKJACK";
    String NSRVAL_JB_MENU_BLACKJACK = "Philips Blackjack";
    String NSRVAL_MODEL_DLT_OLD = "Digital DLT";
    String NSRVAL_JB_MENU_DLT_OLD = "Digital DLT";
    String NSRVAL_MODEL_DLI = "DLI Libra Series";
    String NSRVAL_JB_MENU_DLI = "DLI Libra Series";
    String NSRVAL_MODEL_EXB10E = "EXB-10e/EXB-10h";
    String NSRVAL_JB_MENU_EXB10E = "Exabyte 10e or 10h";
    String NSRVAL_MODEL_EXB10E_OLD = "EXB-10e";
    String NSRVAL_JB_MENU_EXB10E_OLD = "Exabyte 10e";
    String NSRVAL_MODEL_EXB10I = "EXB-10i";
    String NSRVAL_JB_MENU_EXB10I = "Exabyte 10i";
    String NSRVAL_MODEL_EXB18D = "EXB-18D";
    String NSRVAL_JB_MENU_EXB18D = "Exabyte 18D";
    String NSRVAL_MODEL_EXB60 = "EXB-60";
    String NSRVAL_JB_MENU_EXB60 = "Exabyte 60";
    String NSRVAL_MODEL_EXB120 = "EXB-120";
    String NSRVAL_JB_MENU_EXB120 = "Exabyte 120";
    String NSRVAL_MODEL_EXB210 = "EXB-210";
    String NSRVAL_JB_MENU_EXB210 = "Exabyte 210";
    String NSRVAL_MODEL_EXB218 = "EXB-218";
    String NSRVAL_JB_MENU_EXB218 = "Exabyte 218";
    String NSRVAL_MODEL_EXB220 = "EXB-220";
    String NSRVAL_JB_MENU_EXB220 = "Exabyte 220";
    String NSRVAL_MODEL_EXB230D = "Exabyte 230D";
    String NSRVAL_JB_MENU_EXB230D = "Exabyte 230D";
    String NSRVAL_MODEL_EXB480 = "EXB-400 Series";
    String NSRVAL_JB_MENU_EXB480 = "Exabyte 400 Series";
    String NSRVAL_MODEL_EXB690D = "Exabyte 690D";
    String NSRVAL_JB_MENU_EXB690D = "Exabyte 690D";
    String NSRVAL_MODEL_EXB_UNK = "Exabyte Jukebox";
    String NSRVAL_JB_MENU_EXB_UNK = "Exabyte Jukebox";
    String NSRVAL_MODEL_HITACHI_ML010 = "HITACHI ML010";
    String NSRVAL_JB_MENU_HITACHI_ML010 = "Hitachi ML010 Series";
    String NSRVAL_MODEL_HP = "HP-Optical 630MB/1.3GB";
    String NSRVAL_JB_MENU_HP = "HP-Optical";
    String NSRVAL_MODEL_HPT_OLD = "HP-C1553A";
    String NSRVAL_JB_MENU_HPT_OLD = "HP C1553A";
    String NSRVAL_MODEL_L340 = "STK-9704/Lago 340";
    String NSRVAL_JB_MENU_L340 = "STK 9704/Lago 340";
    String NSRVAL_MODEL_L340_OLD = "Lago 340";
    String NSRVAL_JB_MENU_L340_OLD = "Lago 340";
    String NSRVAL_MODEL_METRUM = "Metrum (SCSI)";
    String NSRVAL_JB_MENU_METRUM = "Metrum (SCSI)";
    String NSRVAL_MODEL_QUALSTAR = "Qualstar";
    String NSRVAL_JB_MENU_QUALSTAR = "Qualstar";
    String NSRVAL_MODEL_SPECTRA = "Spectralogic";
    String NSRVAL_JB_MENU_SPECTRA = "Spectralogic";
    String NSRVAL_MODEL_STK_SCSI = "STK-9708/Lago 380 (SCSI) Datawheel";
    String NSRVAL_JB_MENU_STK_SCSI = "STK 9708/Lago 380 (SCSI) Datawheel";
    String NSRVAL_MODEL_IBM3570 = "IBM 3570";
    String NSRVAL_JB_MENU_IBM3570 = "IBM 3570";
    String NSRVAL_MODEL_TWOLF = "IBM 7331/IBM 9427";
    String NSRVAL_JB_MENU_TWOLF = "IBM 7331/IBM 9427";
    String NSRVAL_MODEL_ODETICS = "ATL/Odetics SCSI";
    String NSRVAL_JB_MENU_ODETICS = "ATL/Odetics SCSI";
    String NSRVAL_MODEL_LAGO = "Lago (serial) Datawheel (Serial)";
    String NSRVAL_JB_MENU_LAGO = "Lago (serial) Datawheel (Serial)";
    String NSRVAL_MODEL_STK = "STK-9709/Odetics";
    String NSRVAL_JB_MENU_STK = "STK 9709/Odetics";
    String NSRVAL_MODEL_STK_9730 = "STK 9730";
    String NSRVAL_JB_MENU_STK_9730 = "StorageTek 9730";
    String NSRVAL_MODEL_STK_9738 = "STK 9738";
    String NSRVAL_JB_MENU_STK_9738 = "StorageTek 9738";
    String NSRVAL_MODEL_DELL_130T = "Dell 130T";
    String NSRVAL_JB_MENU_DELL_130T = "Dell PowerVault 130T";
    String NSRVAL_MODEL_HP_A4853A = "HP A4853A";
    String NSRVAL_JB_MENU_HP_A4853A = "Hewlett-Packard A4853A";
    String NSRVAL_MODEL_SUMMUS = "ATL (Serial)";
    String NSRVAL_JB_MENU_SUMMUS = "ATL (Serial)";
    String NSRVAL_MODEL_SONY_TSL7000 = "Sony TSL-7000";
    String NSRVAL_JB_MENU_SONY_TSL7000 = "Sony TSL-7000";
    String NSRVAL_MODEL_IBM7331 = "IBM 7331-205";
    String NSRVAL_JB_MENU_IBM7331 = "IBM 7331-205";
    String NSRVAL_MODEL_QUALSTAR4210 = "QUALSTAR-4210";
    String NSRVAL_JB_MENU_QUALSTAR4210 = "Qualstar 4210";
    String NSRVAL_MODEL_TZJB = "DLT (TZ8xx)";
    String NSRVAL_JB_MENU_TZJB = "DLT (TZ8xx)";
    String NSRVAL_MODEL_4MMJB = "Digital 4mm DAT (TLZxx)";
    String NSRVAL_JB_MENU_4MMJB = "Digital 4mm DAT (TLZxx)";
    String NSRVAL_MODEL_TLZ9L = "Digital 4mm DAT TLZ9L";
    String NSRVAL_JB_MENU_TLZ9L = "Digital 4mm DAT TLZ9L";
    String NSRVAL_MODEL_4MMJB_OLD = "4mm DAT (TLZxx)";
    String NSRVAL_JB_MENU_4MMJB_OLD = "4mm DAT (TLZxx)";
    String NSRVAL_MODEL_HP10 = "HP-10/RW504/RW524";
    String NSRVAL_JB_MENU_HP10 = "HP 10 RW504 RW524";
    String NSRVAL_MODEL_HP20 = "HP-20/RW510/RW530";
    String NSRVAL_JB_MENU_HP20 = "HP 20 RW510 RW530";
    String NSRVAL_MODEL_HP60 = "HP-60/RW514/RW534";
    String NSRVAL_JB_MENU_HP60 = "HP 60 RW514 RW534";
    String NSRVAL_MODEL_HP100 = "HP-100/RW516/RW536";
    String NSRVAL_JB_MENU_HP100 = "HP 100 RW516 RW536";
    String NSRVAL_MODEL_TL210 = "TL210";
    String NSRVAL_JB_MENU_TL210 = "Digital TL210";
    String NSRVAL_MODEL_TL800 = "Digital TL800 Series";
    String NSRVAL_JB_MENU_TL800 = "Digital TL800 Series";
    String NSRVAL_MODEL_TL810 = "Digital TL810 Series";
    String NSRVAL_JB_MENU_TL810 = "Digital TL810 Series";
    String NSRVAL_MODEL_TL820 = "Digital TL820 Series";
    String NSRVAL_JB_MENU_TL820 = "Digital TL820 Series";
    String NSRVAL_MODEL_TL893 = "Digital TL893";
    String NSRVAL_JB_MENU_TL893 = "Digital TL893";
    String NSRVAL_MODEL_TL896 = "Digital TL896";
    String NSRVAL_JB_MENU_TL896 = "Digital TL896";
    String NSRVAL_MODEL_TL899 = "Digital TL899";
    String NSRVAL_JB_MENU_TL899 = "Digital TL899";
    String NSRVAL_MODEL_DECOPT = "Digital Optical";
    String NSRVAL_JB_MENU_DECOPT = "Digital Optical";
    String NSRVAL_MODEL_TL810_OLD = "TL810";
    String NSRVAL_JB_MENU_TL810_OLD = "Digital TL810";
    String NSRVAL_MODEL_TL820_OLD = "TL820";
    String NSRVAL_JB_MENU_TL820_OLD = "Digital TL820";
    String NSRVAL_MODEL_TK = "Digital TK Series";
    String NSRVAL_JB_MENU_TK = "Digital TK Series";
    String NSRVAL_MODEL_3494 = "3494 Cashion";
    String NSRVAL_JB_MENU_3494 = "IBM 3494";
    String NSRVAL_MODEL_ABBA = "ABBA";
    String NSRVAL_JB_MENU_ABBA = "EMASS/Grau ABBA";
    String NSRVAL_MODEL_ABBA_3490 = "ABBA 3490";
    String NSRVAL_JB_MENU_ABBA_3490 = "EMASS/Grau ABBA 3490";
    String NSRVAL_MODEL_ABBA_OPTICAL = "ABBA optical";
    String NSRVAL_JB_MENU_ABBA_OPTICAL = "EMASS/Grau ABBA optical";
    String NSRVAL_MODEL_ABBA_8MM = "ABBA 8mm";
    String NSRVAL_JB_MENU_ABBA_8MM = "EMASS/Grau ABBA 8mm";
    String NSRVAL_MODEL_ROBAR = "ROBAR";
    String NSRVAL_JB_MENU_ROBAR = "EMASS/Grau ROBAR";
    String NSRVAL_MODEL_ACSLS_STK = "ACSLS STK";
    String NSRVAL_JB_MENU_ACSLS_STK = "ACSLS STK";
    String NSRVAL_MODEL_ACSLS_SILO = "ACSLS_SILO";
    String NSRVAL_JB_MENU_ACSLS_SILO = "STK ACSLS Silo";
    String NSRVAL_MODEL_DAS_SILO = "DAS_SILO";
    String NSRVAL_JB_MENU_DAS_SILO = "EMASS/Grau DAS Silo";
    String NSRVAL_MODEL_3494_SILO = "3494_SILO";
    String NSRVAL_JB_MENU_3494_SILO = "IBM 3494 Silo";
    String NSRVAL_MODEL_STL_SILO = "STL_Silo";
    String NSRVAL_JB_MENU_STL_SILO = "STL Silo";
    String NSRVAL_MODEL_OTHER_STL = "other STL";
    String NSRVAL_JB_MENU_OTHER_STL = "other STL Silo";
    String NSRVAL_MODEL_OPENVAULT = "SmartMedia";
    String NSRVAL_JB_MENU_OPENVAULT = "SmartMedia";
    String NSRVAL_MODEL_VIRTUAL = "virtual";
    String NSRVAL_JB_MENU_VIRTUAL = "virtual";
    String NSRVAL_MODEL_OTHER_OLD = "other";
    String NSRVAL_JB_MENU_OTHER_OLD = "other";
    String NSRVAL_MODEL_OTHER = "Standard SCSI Jukebox";
    String NSRVAL_JB_MENU_OTHER = "Standard SCSI Jukebox";

    // jukebox features
    String NSRVAL_JBOPT_INIT_ELEM_STATUS = "elements_status";
    String NSRVAL_JBOPT_ELTSTATUS = "elements_status";
    String NSRVAL_JBOPT_VOLTAGS = "volume_tags";
    String NSRVAL_JBOPT_BARCODE = "barcode";
    String NSRVAL_JBOPT_AUTOEJECT = "autoeject";
    String NSRVAL_JBOPT_TWOSIDED = "two_sided";
    String NSRVAL_JBOPT_DOORLOCK = "doorlock";
    String NSRVAL_JBOPT_INITINLET = "init_inlet_rqd";
    String NSRVAL_JBOPT_TRANSPORT_NOLOC = "no_trnsport_source_dest";
    String NSRVAL_JBOPT_HAS_RANGE = "has_range";
    String NSRVAL_JBOPT_NEED_ALIGN = "need_align";
    String NSRVAL_JBOPT_DISPLAY = "display";
    String NSRVAL_JBOPT_AUTO_CC_UNLOAD = "auto_cc_unload";
    String NSRVAL_JBOPT_EJECTSLEEP = "eject_sleep";
    String NSRVAL_JBOPT_CCDELAY = "cleaning_delay";
    String NSRVAL_JBOPT_CCEJECT = "cc_eject";
    String NSRVAL_JBOPT_UNLOADSLEEP = "unload_sleep";
    String NSRVAL_JBOPT_LOADSLEEP = "load_sleep";
    String NSRVAL_JBOPT_DEPOSIT_TIMEOUT = "deposit_timeout";
    String NSRVAL_JBOPT_RECHECK = "recheck";
    String NSRVAL_JBOPT_STACKER_IMPORT = "stacker_import";
    String NSRVAL_JBOPT_STACKER_EXPORT = "stacker_export";
    String NSRVAL_JBOPT_MULTI_STACK_IMPORT = "multi_stack_import";
    String NSRVAL_JBOPT_MULTI_STACK_EXPORT = "multi_stack_export";
    String NSRVAL_JBOPT_POLLED_IMPORT = "polled_import";
    String NSRVAL_JBOPT_POLLED_EXPORT = "polled_export";

    String NSRVAL_DEFAULT_EJECT_SLEEPTIME = "5";
    String NSRVAL_DEFAULT_CCDELAY = "60";
    String NSRVAL_DEFAULT_LOAD_SLEEPTIME = "5";
    String NSRVAL_DEFAULT_UNLOAD_SLEEPTIME = "5";
    String NSRVAL_DEFAULT_DEPOSIT_TIMEOUT = "600";
    String NSRVAL_DEFAULT_MAX_PARALLELISM = "0";

    // cleaning
    String NSRATTR_CLEANING_SLOTS = "cleaning slots";
    String NSRATTR_AUTO_CLEAN = "auto clean";
    String NSRATTR_DEFAULT_CLEAN = "default cleanings";
    String CLEANING_STRING1 = "Cleaning Tape (";
    String CLEANING_STRING2 = " uses left)";
    String CLEAN_TAPE_NAME = "Cleaning Tape";
    String CLEAN_TAPE_REMOVE = "remove";
    String CLEAN_DEFAULT_USES = "default";
    String CLEANING_PARSE_VOLNAME = "Cleaning Tape (%d uses left%[^\u0001]";

    // jukebox notifications
    String NSRVAL_JB_NOTIFICATION = "Jukebox request";
    String NSRVAL_JB_MEDIA = "Media";
    String NSRVAL_JB_WAITING = "Waiting";
    String NSRVAL_JB_CRITICAL = "Critical";
    String NSRVAL_JB_ALERT = "Alert";
    String NSRVAL_JB_COMMAND = "nsrjb";
    String NSRVAL_STL_DEV_RES_ERR = "Error";

    // SmartMedia attributes
    String OPENVAULT_ATTR_JUKEBOX = "NsrJukebox";
    String OPENVAULT_ATTR_POOL = "NsrPool";
    String OPENVAULT_ATTR_FULL = "NsrFull";
    String OPENVAULT_ATTR_RECYCLE = "NsrRecycle";
    String OPENVAULT_ATTR_MODE = "NsrMode";
    String OPENVAULT_ATTR_EXPIRE = "NsrExpire";
    String OPENVAULT_ATTR_LABEL_TIME = "NsrLabelTime";
    String OPENVAULT_ATTRVAL_NONE = "<none>";
    String OPENVAULT_ATTRVAL_SCRATCH_POOL = "NsrScratchPool";
    String OPENVAULT_ATTRVAL_NON_POOL = "NsrNonPool";
    String OPENVAULT_ATTRVAL_DEFAULT_NUMERIC = "0";
    String OPENVAULT_ATTRVAL_READ_WRITE = "ReadWrite";
    String OPENVAULT_ATTRVAL_READ_ONLY = "ReadOnly";

    // file extensions
    String PROMPT_FILE_EXT = "pmt";
    String RESPONSE_FILE_EXT = "rsp";
    String LOCK_FILE_EXT = "lck";
    String VERBOSE_STDOUT_FILE_EXT = "vro";
    String VERBOSE_STDERR_FILE_EXT = "vre";

    // unconfigured libraries and devices
    String NSRATTR_JBLIST = "list of configured libraries";
    String NSRATTR_JBNAME = "unconfig library names";
    String NSRATTR_JB_REF_NAME = "unconfig library reference names";
    String NSRATTR_DEVLIST = "list of configured devices";
    String NSRATTR_DEVNAME = "unconfig device names";
    String NSRATTR_JB_READY = "ready";
    String NSRATTR_DEVSERIAL = "unconfig device serial numbers";


    // device ops
    static final long DO_INVALID = 0;
    static final long DO_MOUNT = 1;      // mount tape in the designated device
    static final long DO_UNMOUNT = 2;    // unmount tape to the designated slot
    static final long DO_VERIFY = 3;     // verify tape label
    static final long DO_LABEL_MOUNT = 4;
    static final long DO_LABEL_UNMOUNT = 5;
    static final long DO_EJECT = 6;      // eject tape from the designated device

    // options
    static final long DOV_NONE = 0;
    static final long DOV_RECYCLE_MANUAL = 1;   

    // autochanger ops
    static final long ACO_INVALID = 0;
    static final long ACO_MOUNT = 1;     // mount tape in the designated drive
    static final long ACO_UNMOUNT = 2;   // unmount tape to the designated slot
    static final long ACO_LABEL = 3;     // label tape
    static final long ACO_LABEL_WITH_PROMPT = 4; // label with prompt
    static final long ACO_INVENTORY = 5; // inventory slot(s)
    static final long ACO_VERIFY = 6;    // verify tape label
    static final long ACO_RESET = 7;     // reset jukebox
    static final long ACO_DEPOSIT = 8;
    static final long ACO_WITHDRAW = 9;
    static final long ACO_ADD_VOLUME = 10;
    static final long ACO_REMOVE_VOLUME = 11;
    static final long ACO_RELEASE_DEVICE = 12;

    // autochanger ops options
    static final long ACOV_NONE = 0;
    static final long ACOV_RECYCLE_MANUAL = 1;       

    // autochanger types
    static final long ACT_INVALID = 0;
    static final long ACT_JUKEBOX = 1;
    static final long ACT_STL = 2;
    static final long ACT_SMART_MEDIA = 3;
    static final long ACT_RSM = 4;


    static final long VO_INVALID = 0;
    static final long VO_CHANGE_LOCATION = 1;    // change volume location
    static final long VO_CHANGE_MODE     = 2;
    static final long VO_RECYCLE         = 3;
    static final long VO_REMOVE_FROM_FILE_INDEX  = 4;
    static final long VO_REMOVE_FROM_MEDIA_INDEX = 5;
    static final long VO_CHANGE_SAVESET_STATUS   = 6;

    // options
    static final long VOV_NONE = 0;
    static final long VOV_MODE_APPENDABLE = 1;
    static final long VOV_MODE_READONLY   = 2;
    static final long VOV_MODE_RECYCLABLE = 3;
    static final long VOV_RECYCLE_AUTO   = 4;
    static final long VOV_RECYCLE_MANUAL = 5;
    static final long VOV_REMOVE_FILE_ENTRIES       = 6;
    static final long VOV_REMOVE_FILE_MEDIA_ENTRIES = 7;
    static final long VOV_SAVESET_STATUS_NORMAL     = 8;
    static final long VOV_SAVESET_STATUS_SUSPECT    = 9;
    

    static final long GS_INVALID = 0;
    static final long GS_OK = 1;         // job completed successfully
    static final long GS_FAILED = 2;     // job failed
    static final long GS_INTERRUPTED = 3;        // job was interrupted;
    static final long GS_NEVERRUN = 4;   // job never was run
    static final long GS_RUNNING = 5;    // job is running
    static final long GS_CLONING = 6;    // job is cloning
    static final long GS_CONSOLIDATING = 7;      // job is consolidating

    
    static final long GO_INVALID = 0;
    static final long GO_START = 1;
    static final long GO_STOP = 2;
    static final long GO_RESTART = 3;                

                                // index operations
    static final long IO_INVALID = 0;
    static final long IO_CROSS_CHECK = 1;
    static final long IO_RECLAIM_SPACE = 2;
    static final long IO_REMOVE_OLDEST_CYCLE = 3;

                                // archive requests
    static final long ARO_INVALID = 0;
    static final long ARO_START = 1;
    static final long ARO_STOP = 2;
    static final long ARO_DISABLE = 3;
    static final long ARO_SCHEDULE = 4;

                                // archive request status
    static final long ARS_INVALID = 0;
    static final long ARS_COMPLETED = 1;
    static final long ARS_FAILED = 2;
    static final long ARS_SCHEDULED = 3;    // not completed, but not started neither
    static final long ARS_RUNNING = 4; 

    // nwadmin toolbar
    long GTV_TOOLBAR_NWADMIN_DEFAULT_GRP = 10L;
    long GTV_TOOLBAR_NWADMIN_SUPPLY_INPUT_WT = 10L;
}
