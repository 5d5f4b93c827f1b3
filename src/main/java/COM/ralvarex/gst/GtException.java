/*
 * Carries an error reported by the server, made of a severity, a reason code, an extended number
 * and the server source file and line where it arose. The public static constants list the
 * severity levels and reason codes. Each server module's codes sit between a *_RC_MIN and a
 * *_RC_MAX marker. Callers test an exception against a specific severity, reason and number with
 * isError. printStackTrace adds the server origin when a filename is present.
 */
package COM.ralvarex.gst;

public
class GtException extends Exception
{
    public static int GT_UNKNOWN = 0;
    /**
     * Each severity is a distinct power of two: 1, 2, 4, 8 and 16.
     */
    public static int GT_INFO = 1;
    public static int GT_WARNING = 2;
    public static int GT_RETRY = 4;
    public static int GT_RECOVERABLE = 8;
    public static int GT_FATAL = 16;
    
    public static int GT_RC_NONE = 0;
    //  Internal Errors
    public static int GT_RC_INTERNAL = 23;
    public static int GT_RC_OUTOFMEM = 24;
    public static int GT_RC_NOTHREAD = 25;
    public static int GT_RC_NOMUTEX = 26;
    public static int GT_RC_NOLOCK = 27;
    //  Environment Errors
    public static int GT_RC_ENVIRONMENT = 28;
    public static int GT_RC_FILE_MISSING = 29;
    public static int GT_RC_DIR_MISSING = 30;
    public static int GT_RC_USER_ERROR = 31;
    public static int GT_RC_EOF = 32;
    public static int GT_RC_IO_ERROR = 33;
    //  Programmer Errors
    public static int GT_RC_INVALID_ARG = 34;
    public static int GT_RC_INVALID_HANDLE = 35;
    public static int GT_RC_INVALID_OPERATION = 36;
    //  Protocol Errors
    public static int GT_RC_NOMSGDATA = 37;
    public static int GT_RC_NOMSGTYPE = 38;
    public static int GT_RC_NOMSGID = 39;
    public static int GT_RC_UNKMSG = 40;
    //  Specific Errors
    public static int GT_RC_REQATTRMISSING = 41;
    public static int GT_RC_ATTRWRONGTYPE = 42;
    public static int GT_RC_NOREQUIRED = 43;
    public static int GT_RC_NOCONNECT = 44;
    public static int GT_RC_SHUTDOWN_IN_PROGRESS = 45;
    public static int GT_RC_DBCONN = 46;
    public static int GT_RC_ODBCERR = 47;
    public static int GT_RC_ODBCCONSTRAINTVIOLATION = 48;
    public static int GT_RC_UNSUPPORTED = 49;
    
    // 9000 - 9999 WRAPPING OTHER ERROR SYSTEM MESSAGES
    //
    public static int GT_RC_ERRTYPE_UNKNOWN = 9000;
    public static int GT_RC_ERRTYPE_POSIX = 9001;
    public static int GT_RC_ERRTYPE_RPC = 9002;
    public static int GT_RC_ERRTYPE_RAP = 9003;
    public static int GT_RC_ERRTYPE_WISS = 9004;
    public static int GT_RC_ERRTYPE_NSR = 9005;
    public static int GT_RC_ERRTYPE_JB = 9006;
    public static int GT_RC_ERRTYPE_FX = 9007;
    public static int GT_RC_ERRTYPE_MDB = 9008;
    public static int GT_RC_ERRTYPE_JOBS = 9009;
    
    // 10000 - 10999 ERRORS FROM SERVER MODULES
    //
    // MODULE SERVER RANGE MIN PLACEHOLDERS
    public static int GT_MOD_RC_MIN = 10000;
    /**
     * ACM_RC_MIN and ACM_RC_MAX bracket the ACM codes, so 10002 to 10006 are the real ACM reasons.
     */
    public static int ACM_RC_MIN = 10001;
    public static int ACM_RC_BADMSG = 10002;
    public static int ACM_RC_DENIED = 10003;
    public static int ACM_RC_NOTLOGIN = 10004;
    public static int ACM_RC_BADLOGIN = 10005;
    public static int ACM_RC_NOEXIST = 10006;
    public static int ACM_RC_MAX = 10007;

    public static int PSM_RC_MIN = 10008;
    public static int PSM_RC_NO_DB = 10009;
    public static int PSM_RC_NOSUCH_TYPE = 10010;
    public static int PSM_RC_DUPLICATE_TYPE = 10011;
    public static int PSM_RC_NOSUCH_OBJECT = 10012;
    public static int PSM_RC_NEEDS_RECOVERY = 10013;
    public static int PSM_RC_INVALID_OBJECT = 10014;
    public static int PSM_RC_INVALID_REFERENCE = 10015;
    public static int PSM_RC_INVALID_CACHE = 10016;
    public static int PSM_RC_INVALID_DB = 10017;
    public static int PSM_RC_INVALID_CONFIGURATION = 10018;
    public static int PSM_RC_CORRUPT_INDEX = 10019;
    public static int PSM_RC_NOSUCH_PARM = 10020;
    public static int PSM_RC_ACCESS_DENIED = 10021;
    /**
     * These GT_E codes from 10022 to 10034 fall numerically between PSM_RC_MIN and PSM_RC_MAX.
     */
    public static int GT_ENOVALUE = 10022;
    public static int GT_EVALBADTYPE = 10023;
    public static int GT_EINVALIDVALUE = 10024;
    public static int GT_EONLYONEVALUE = 10025;
    public static int GT_ESIZEEXCEED = 10026;
    public static int GT_EOUTOFRANGE = 10027;
    public static int GT_EATTRCONSTANT = 10028;
    public static int GT_EATTRREADONLY = 10029;
    public static int GT_EATTRREQUIRED = 10030;
    public static int GT_ENOATTR = 10031;
    public static int GT_EDUPATTR = 10032;
    public static int GT_EBADCOMBO = 10033;
    public static int GT_EOTDTYPE = 10034;
    
    public static int PSM_RC_MAX = 10035;
    public static int LEM_RC_MIN = 10036;
    public static int LEM_RC_NOSIGS = 10037;
    public static int LEM_RC_NOLICMGR = 10038;
    public static int LEM_RC_LICCKFAILED = 10039;
    public static int LEM_RC_EVALLIC = 10040;
    public static int LEM_RC_INVALIDHOSTREF = 10041;
    public static int LEM_RC_NOSUCHLICENSE = 10042;
    public static int LEM_RC_LICENSEXPIRED = 10043;
    public static int LEM_RC_LICALLOCFAILED = 10044;
    public static int LEM_RC_NOSUCHBINDING = 10045;
    public static int LEM_RC_MAX = 10046;
    
    public static int LEM_RC_NOSERVERNAME = 10047;
    public static int POLL_RC_MIN = 10048;
    public static int POLL_RC_CANNOT_REGISTER = 10049;
    public static int POLL_RC_MAX = 10050;
    
    // 65535 - GT WIDE ERROR REASON CODE MAX RANGE
    //
    public static int GT_RC_MAX = 65535;
    // MSGRSP EXTENDED ERROR NUMBER
    public static int GT_ERRNUM_UNKNOWN = 0;
    
    protected int severity;
    protected int reason;
    protected int number;
    /**
     * The server-side source file of the error; null for exceptions built with the shorter
     * constructors, so printStackTrace then prints no origin line.
     */
    protected String filename;
    protected int linenumber;
    
    public
    GtException()
    {
	// The default and message-only constructors set the three codes to their unknown or none
	// values, which are all 0.
	severity = GT_UNKNOWN;
	reason = GT_RC_NONE;
	number = GT_ERRNUM_UNKNOWN;
    }
    
    public
    GtException(String message)
    {
	super(message);
	severity = GT_UNKNOWN;
	reason = GT_RC_NONE;
	number = GT_ERRNUM_UNKNOWN;
    }
    
    public
    GtException(String message, int severity, int reason,
		int number, String filename, int linenumber)
    {
	super(message);
	this.severity = severity;
	this.reason = reason;
	this.number = number;
	this.filename = filename;
	this.linenumber = linenumber;
    }
    
    public int
    getNumber()
    {
	return number;
    }
    
    public int
    getReason()
    {
	return reason;
    }
    
    public int
    getSeverity()
    {
	return severity;
    }
    
    public String
    getFilename()
    {
	return filename;
    }
    
    public int
    getLinenumber()
    {
	return linenumber;
    }
    
    public boolean
    isError(int severity, int reason, int number)
    {
	// All three codes must match exactly; for example, severity 16, reason 44 and number 0 matches
	// only isError(16, 44, 0).
	return this.severity == severity &&
	    this.reason == reason &&
		this.number == number;
    }
    
    public void
    printStackTrace()
    {
	if (filename != null) {
	    // The server origin is printed before the Java stack trace, and only when a filename was
	    // supplied.
	    System.err.println("Error originated on server in file "+filename+
			       " at line #"+linenumber);
	}
	super.printStackTrace();
    }
}
