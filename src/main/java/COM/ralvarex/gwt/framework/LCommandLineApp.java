/*
 * Parses command-line options against a table of definitions, checks that required ones are
 * present, reads a password from standard input when none was given, logs on to a server and then
 * acts as a ServiceProvider whose message calls go through the resulting connection. Control runs
 * from main to initialize. There, preparseCommandLine groups tokens into option-plus-parameters
 * entries, and parseCommandLine matches each entry to a definition and stores converted values in
 * arguments or flags. After that, logon opens the connection that every sendMessage variant uses.
 * Most window, preference and observer methods of the provider interface do nothing or return null
 * or false.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.ChangeSubject;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GLayeredPane;
import COM.ralvarex.gwt.gtpanel.components.DateRangeGtAttrDisplay;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import com.klg.jclass.util.value.CalendarValueModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class LCommandLineApp implements ServiceProvider {
    protected GwtClientConnection clientConnection;
    /**
     * Built during construction by calling getArgumentDefinition, keyed by option letter;
     * overriding that method changes which options are recognized, required and shown in help.
     */
    protected Hashtable argumentDefinitions = getArgumentDefinition();
    /**
     * Filled by preparseCommandLine; parseCommandLine removes each entry it recognizes, so only
     * unknown options stay here afterwards.
     */
    protected Vector preparsedArgs = new Vector();
    /**
     * Maps an option letter, or an extended option's sub-definition argName, to its converted
     * value: a String, an Integer or an Object[] of one or two dates.
     */
    protected Hashtable arguments = new Hashtable();
    /**
     * Holds options that take no value; the option name is stored as its own value because only
     * presence matters.
     */
    protected Hashtable flags = new Hashtable();
    /**
     * Set when any option given on the command line has help text; it decides whether a missing
     * required option prints help or throws.
     */
    protected boolean unhiddenOption;

    public void
    initialize(String[] args)
    throws Exception {

	// Must run first, because parseCommandLine works only on the groups built here.
	preparseCommandLine(args);

	parseCommandLine();

	LMainWindow.initLocale();

	for (Enumeration e = argumentDefinitions.elements();
	     e.hasMoreElements();) {
	    CommandLineArgument arg =
		(CommandLineArgument)e.nextElement();

	    // Only options with a value name are checked, so value-less flags can never count as
	    // missing; in the default table only -u is required.
	    if (arg.required &&
		arg.argName != null &&
		arguments.get(arg.arg) == null) {

		// With no visible option given (for example only "-s host", or no arguments at all) or
		// with -h, a missing required option prints usage and exits with status 0 instead of
		// failing.
		if (!unhiddenOption || getFlag("h")) {
		    printHelpString();
		    System.exit(0);
		} else {
		    // This local array hides the arguments field; it only carries the message parameter.
		    Object[] arguments = new Object [] {arg.arg};
		    throw new Exception(MessageFormat.format(I18N.JI18N("Option - {0} is " +
					"required"), arguments));
		}
	    }
	}

        // if user name and pass were specified on the command line, use them.
        String server = (String)getOpt("s", "localhost");
        String user = (String)getOpt("u", null);
        String password = (String)getOpt("P", null);

        // if we still don't have a password, then ask for one.
        if (password == null) {
            InputStreamReader isr = new InputStreamReader(System.in);
            BufferedReader br = new BufferedReader(isr);
            PasswordMasker    passwdMsker = null;

            // Masking starts only when no bytes are already waiting on standard input, so piped
            // input is read without the prompt thread.
            if (System.in.available() <= 0) {
                passwdMsker = new PasswordMasker();
                Thread t = new Thread(passwdMsker);
                // The masker sleeps through this reference, so it has to be set before the thread
                // starts.
                passwdMsker.thrd = t;
                t.start();
            }

            password  = br.readLine();
            // Stopping the masker makes its loop end and blank the prompt line.
            if (passwdMsker != null)
                passwdMsker.stop = true;
        }

	String brand = (String)getOpt("q", null);
	if(brand != null)
	    Rebrand.setBrand(brand);
	// getOpt yields an Integer here because parseCommandLine already converted -p and -D; the
	// defaults are 9001 and 0.
	int port = ((Integer)getOpt("p", new Integer(9001))).intValue();
	Debug.level = ((Integer)getOpt("D", new Integer(0))).intValue();

	// Throws when authentication fails, so the code below runs only with a connected
	// clientConnection.
	clientConnection = logon(server, port, user, password);

	LServiceProvider.setupTimezone(this);

    }

    public boolean
    getFlag(String flag) {
	// Only presence is tested; the stored value is the option name itself.
	return flags.get(flag) != null;
    }

    public Object
    getOpt(String option, Object defaultValue) {
	// Hashtable never holds null values, so a null lookup always means the option was not given
	// and the default is used.
	Object retVal = arguments.get(option);
	if (retVal == null) {
	    return defaultValue;
	} else {
	    return retVal;
	}
    }

    private void
    preparseCommandLine(String[] args)
    throws Exception {
	// Each token starting with "-" opens a new group and the tokens after it become its
	// parameters; "-s host -u bob" yields s[host] and u[bob]. A plain token before any option
	// throws "Unknown option", and a token like "-5" starts a new group.
	String currentArg = null;
	Vector parameters = null;

	for (int i = 0; i < args.length; i++) {
	    if (args[i].startsWith("-")) {
		if (currentArg != null) {
		    preparsedArgs.addElement(new PreparsedCommandLineArgument(currentArg,
									      parameters));
		}
		currentArg = args[i].substring(1);
		parameters = new Vector();
	    } else {
		if (currentArg == null) {
		    Object[] arguments = new Object [] {args[i]};
		    throw new Exception(MessageFormat.format(I18N.JI18N("Unknown " +
				     "option {0}"), arguments));
		} else {
		    parameters.addElement(args[i]);
		}
	    }
	}
	// The last group has no following "-" token to close it, so it is added here.
	if (currentArg != null) {
	    preparsedArgs.addElement(new PreparsedCommandLineArgument(currentArg,
								      parameters));
	}
    }

    protected void
    dumpPreparsedCommandLine() {
	System.out.print("PREPARSED COMMAND LINE ");
	for (int i = 0; i < preparsedArgs.size(); i++) {
	    PreparsedCommandLineArgument arg =
		(PreparsedCommandLineArgument)preparsedArgs.elementAt(i);
	    System.out.print("-" + arg.arg + " ["
			     + arg.arguments + "] ");
	}
	System.out.println();
    }

    public void
    parseCommandLine()
    throws Exception {
	// The index moves forward only when an entry is skipped; removing the entry at i shifts the
	// next one into place.
	for (int i = 0; i < preparsedArgs.size();) {
	    PreparsedCommandLineArgument pca =
		(PreparsedCommandLineArgument)preparsedArgs.elementAt(i);
	    BaseCommandLineArgument def =
		(BaseCommandLineArgument)argumentDefinitions.get(pca.arg);
	    ExtendedCommandLineArgument ecldef = null;
	    if (def == null) {
		// unknown options are left in the preparsed list
		i++;
		continue;
	    }
	    String key = null;
	    // An extended option's first parameter picks a sub-definition from extendedArgs, and that
	    // sub-definition's argName becomes the storage key; at least two parameters are required.
	    if (def instanceof ExtendedCommandLineArgument) {
		ecldef = (ExtendedCommandLineArgument)def;
		if (pca.arguments.size() < 2) {
		    Object[] arguments = new Object [] {pca.arg};
		    throw new Exception(MessageFormat.format(I18N.JI18N("Missing argument for option" +
			        " - {0}"), arguments));
		}
		def = (BaseCommandLineArgument)ecldef.extendedArgs.get(pca.arguments.
										    elementAt(0));
		// An unknown sub-name leaves the entry in the list, just like an unknown option.
		if (def == null) {
		    i++;
		    continue;
		}

		// The sub-name is dropped so the remaining parameters are the values.
		pca.arguments.removeElementAt(0);
		key = def.argName;
	    } else {
		key = ((CommandLineArgument)def).arg;
	    }

	    if (def.argName == null &&
		pca.arguments.size() != 0) {
		Object[] arguments = new Object [] {pca.arg};
		throw new Exception(MessageFormat.format(I18N.JI18N("Command Line option " +
					"- {0} should have no arguments"), arguments));
	    }

	    if (def.argName != null &&
		pca.arguments.size() == 0) {
		Object[] arguments = new Object [] {pca.arg};
		throw new Exception(MessageFormat.format(I18N.JI18N("Missing argument for " +
				     "option - {0}"), arguments));
	    }

	    // Only options actually given set this, which is what lets initialize tell a help request
	    // from a usage error.
	    if(def.helpText != null)
		unhiddenOption = true;

	    if (def.argName == null) {
		flags.put(pca.arg, pca.arg);
		preparsedArgs.removeElementAt(i);
	    } else {
		Object value = pca.arguments.elementAt(0);
		int numArgs = 1;
		// The Class object is loaded once and then cached, and argType is compared to it by
		// identity.
		if (def.argType == (integerClass == null ? integerClass =
			loadClass("java.lang.Integer") : integerClass)) {
		    try {
			value = Integer.valueOf((String)value);
		    } catch (NumberFormatException e) {
			Object[] arguments = new Object [] {pca.arg};
			throw new Exception(MessageFormat.format(I18N.JI18N("Bad argument  to -{0} " +
				"option - Expects an integer argument."), arguments));
		    }
		} else if (def.argType == (dateClass == null ? dateClass =
			   loadClass("java.util.Date") : dateClass)) {
		    Object dates[] = null;
		    Object fromDate = null;

		    // handle epoch special date
		    if (((String)value).equalsIgnoreCase("epoch")) {
			// "epoch" is accepted only in the first position and leaves the start date null.
			fromDate = null;
		    } else {
			fromDate = parseDate((String)value, true);
		    }
		    // One parameter gives a one-element array; two give a start and end pair, with the
		    // second parsed as an end date. Three parameters give a pair but fail the count check
		    // below, since numArgs is 2.
		    if (pca.arguments.size() == 1) {
			dates = new Object [1];
			dates[0] = fromDate;
		    } else {
			dates = new Object [2];
			dates[0] = fromDate;
			dates[1] = parseDate((String)pca.arguments.elementAt(1), false);
			numArgs = 2;
		    }
		    value = dates;
		}

		// Options other than dates take exactly one value, so "-p 9001 9002" throws here.
		if (pca.arguments.size() != numArgs) {
		    Object[] arguments = new Object [] {pca.arg, key};
		    if (ecldef != null) {
			throw new Exception(MessageFormat.format(I18N.JI18N("Wrong number of " +
				"arguments to option - {0} {1}"), arguments));
		    } else {
			throw new Exception(MessageFormat.format(I18N.JI18N("Wrong number of " +
				"arguments to option - {0}"), arguments));
		    }
		}
		// put returns the earlier value, so a repeated option such as "-s a -s b" is detected and
		// parsing stops with an exception.
		if (arguments.put(key, value) != null) {
		    Object[] arguments = new Object [] {pca.arg};
		    throw new Exception(MessageFormat.format(I18N.JI18N("Argument - {0} listed " +
				     "more than once"), arguments));
		}

		// The loop does not advance after this removal, so the next entry now sits at index i.
		preparsedArgs.removeElementAt(i);
	    }
	}
    }

    protected void
    dumpParsedCommandLine() {
	System.out.print("PARSED COMMAND LINE ");
	for (Enumeration e = arguments.keys();
	     e.hasMoreElements();) {
	    String key = (String)e.nextElement();
	    Object value = arguments.get(key);
	    System.out.print("-" + key + " [" + value + "] ");
	}
	System.out.println();
    }

    public Object
    parseDate(String date, boolean fromDate)
    throws Exception {
	Calendar c;

	// A relative date string gives the result of getRelativeDateString rather than a Date, so a
	// date array can hold either form.
	if ((c = DateRangeGtAttrDisplay.relativeDateStringToCalendar(date)) != null) {
	    // relative date
	    return DateRangeGtAttrDisplay.getRelativeDateString(c);
	} else {
	    // absolute date

	    DateRangeGtAttrDisplay.MyJCDateTimeValidator val =
		new DateRangeGtAttrDisplay.MyJCDateTimeValidator(!fromDate);
	    val.setAllowNull(true);
	    val.setDefaultDetail(2);
	    Calendar cal = null;
	    try {
		cal = (Calendar)val.parse(new CalendarValueModel(null).getValueClass(),
					  date);
	    } catch (RuntimeException e) {
		Object[] arguments = new Object [] {date};
		throw new Exception(MessageFormat.format(I18N.JI18N("Could not parse the date " +
					 "time value \"{0}\""), arguments));
	    }

	    return cal.getTime();
	}
    }

    public Hashtable
    getArgumentDefinition() {
	// Each entry's key must equal its arg field, because parseCommandLine looks definitions up by
	// the option name typed. Only -u, -P and -h carry help text, so only those appear in the help
	// output.
	Hashtable argdefs = new Hashtable();
	argdefs.put("s", new CommandLineArgument("s", "server",
						 stringClass == null ? stringClass =
				loadClass("java.lang.String") : stringClass,
						 null, false));
	argdefs.put("u", new CommandLineArgument("u", "username",
						 stringClass == null ? stringClass =
				loadClass("java.lang.String") : stringClass,
						 I18N.JI18N("Log into GST server with given name"), true)); //required
	argdefs.put("P", new CommandLineArgument("P", "password",
						 stringClass == null ? stringClass =
				loadClass("java.lang.String") : stringClass,
						 I18N.JI18N("Log into GST server with given password"), false));
	argdefs.put("p", new CommandLineArgument("p", "port",
						 integerClass == null ? integerClass =
				loadClass("java.lang.Integer") : integerClass,
						 null, false));
	argdefs.put("D", new CommandLineArgument("D", "debug level",
						 integerClass == null ? integerClass =
				loadClass("java.lang.Integer") : integerClass,
						 null, false));
	argdefs.put("b", new CommandLineArgument("b", "dbport",
						 integerClass == null ? integerClass =
				loadClass("java.lang.Integer") : integerClass,
						 null, false));
	// A null value name and type make -h a flag that takes no parameters.
	argdefs.put("h", new CommandLineArgument("h", null, null, I18N.JI18N("Print " +
							 "this help message"), false));
	argdefs.put("q", new CommandLineArgument("q", "brand",
						 stringClass == null ? stringClass =
				loadClass("java.lang.String") : stringClass,
						 null,
						 false));
	return argdefs;
    }

    public String
    getProgramName() {
	return I18N.JI18N("Basic Command Line Parser");
    }

    public void
    printHelpString() {
	Enumeration enumeration = argumentDefinitions.elements();
	Vector tmp = new Vector();
	while (enumeration.hasMoreElements()) {
	    tmp.addElement(enumeration.nextElement());
	}
	BaseCommandLineArgument args[] = new BaseCommandLineArgument [tmp.size()];
	tmp.copyInto(args);
	// CommandLineArgument ordering puts value-less flags first, then required options, then the
	// rest by letter, with extended options last.
	Arrays.sort(args);

	StringBuffer outbuf = new StringBuffer();
	outbuf.append("usage: ");
	outbuf.append(getProgramName());
	// True when the buffer holds usage text that printUsage has not yet flushed.
	boolean somethingLeft = false;

	for (int i = 0; i < args.length; i++) {
	    CommandLineArgument arg = (CommandLineArgument)args[i];
	    // Options without help text are hidden from both the usage line and the "where" list.
	    if (arg.helpText == null) {
		continue;
	    }

	    if (arg instanceof ExtendedCommandLineArgument) {
		enumeration = ((ExtendedCommandLineArgument)args[i]).extendedArgs.elements();
		tmp = new Vector();
		while (enumeration.hasMoreElements()) {
		    tmp.addElement(enumeration.nextElement());
		}
		BaseCommandLineArgument eargs[] = new BaseCommandLineArgument [tmp.size()];
		tmp.copyInto(eargs);
		Arrays.sort(eargs);

		for (int j = 0; j < eargs.length; j++) {
		    somethingLeft = printUsage(outbuf, arg.arg,
				quoteString(eargs[j].argName), arg.required, true);
		}
	    } else {
		somethingLeft = printUsage(outbuf, arg.arg, arg.argName,
					   arg.required, false);
	    }
	}
	// If nothing visible was added, the "usage:" line is never printed.
	if(somethingLeft)
	    System.out.println(outbuf);

	System.out.println("where:");
	for (int i = 0; i < args.length; i++) {
	    CommandLineArgument arg = (CommandLineArgument)args[i];

	    String aName = arg.argName;

	    if (arg.helpText == null)
		continue;

	    if (arg instanceof ExtendedCommandLineArgument) {
		Vector v = new Vector();
		enumeration = ((ExtendedCommandLineArgument)arg).extendedArgs.elements();
		while (enumeration.hasMoreElements()) {
		    v.addElement(enumeration.nextElement());
		}
		BaseCommandLineArgument eargs[] = new BaseCommandLineArgument [v.size()];
		v.copyInto(eargs);
		Arrays.sort(eargs);

		for (int j = 0; j < eargs.length; j++) {
		    System.out.println("    -" + arg.arg + "\t" +
				quoteString(eargs[j].argName)
				+ " argument\t" +
				(eargs[j].argName.length() < 8 ?
				 "\t" : "") +
				 eargs[j].helpText);

		}
	    } else {
		if (aName == null) {
		    // Flags have no value name, so a tab takes its place to keep the columns aligned.
		    aName = "\t";
		}

		System.out.println("    -" + arg.arg +
				    (arg.arg.length() == 1 ? " " : "") +
				    " " + aName + "\t" +
				   (aName.length() < 8 ? "\t" : "") +
				    arg.helpText);
	    }
	}
    }

    private String
    quoteString(String str) {
	// A sub-name containing a space is shown in quotes, the way it would have to be typed.
	if (str.indexOf(" ") >= 0) {
	    return "\"" + str + "\"";
	}

	return str;
    }

    private boolean
    printUsage(StringBuffer outbuf, String arg, String argName,
	       boolean required, boolean extended) {

	outbuf.append(" ");
	if (!required) {
	    outbuf.append("[");
	}
	outbuf.append("-");
	outbuf.append(arg);
	if (argName != null) {
	    outbuf.append(" ");
	    if (extended) {
		outbuf.append(argName);
		outbuf.append(" argument");
	    } else {
		outbuf.append(argName);
	    }
	}
	if (!required) {
	    outbuf.append("]");
	}

	// The line wraps once it passes 40 characters. With the default table and the untranslated
	// name, "usage: Basic Command Line Parser [-h]" is 37 characters and stays; adding " -u
	// username" makes 49, so the line is printed and the buffer restarts with a four-space indent.
	if (outbuf.length() > 40) {
	    System.out.println(outbuf);
	    outbuf.setLength(0);
	    outbuf.append("    ");

	    return false;
	}

	return true;
    }

    public static void
    main(String[] args) {
	try {
	    LCommandLineApp theApp = new LCommandLineApp();
	    theApp.initialize(args);
	} catch (Exception e) {
	    // Any failure during parsing, the password prompt or logon prints only its message and
	    // exits with status 1.
	    System.out.println(e.getMessage());
	    System.exit(1);
	}

	System.exit(0);
    }

    private GwtClientConnection
    logon(String gstserver, int portnum, String userName,
	  String password)
    throws Exception {
	GwtClientConnection clientConnection = null;
	clientConnection = new GwtClientConnection(gstserver, portnum);

	// A false result from connect is reported as an authentication failure.
	if (!clientConnection.connect(userName, password, null)) {
	    throw new Exception(I18N.JI18N("Could not authenticate this user name and " +
		 "password, try again!"));
	}

	return clientConnection;
    }

    public static class PreparsedCommandLineArgument {
	public String arg;
	public Vector arguments;

	public
	PreparsedCommandLineArgument(String arg, Vector arguments) {
	    this.arg = arg;
	    this.arguments = arguments;
	}

	public String
	toString() {
	    return arg + " " + arguments.toString();
	}
    }

    public static class BaseCommandLineArgument implements Comparable {
	public String argName;
	public Class argType;
	public String helpText;

	public BaseCommandLineArgument(String argName, Class argType,
					  String helpText) {
	    this.argName = argName;
	    this.argType = argType;
	    this.helpText = helpText;
	}

	public int
	compareTo(Object o) {
	    // The base ordering is by value name only.
	    return argName.compareTo(((BaseCommandLineArgument)o).argName);
	}
    }

    public static class CommandLineArgument extends BaseCommandLineArgument {
	public String arg;
	public boolean required;

	public CommandLineArgument(String arg, String argName,
				   Class argType, String helpText,
				   boolean required) {
	    super(argName, argType, helpText);
	    this.arg = arg;
	    this.required = required;
	}

	public int
	compareTo(Object o) {
	    // Plain options always sort before extended ones.
	    if (o instanceof ExtendedCommandLineArgument) {
		return -1;
	    } else if (o instanceof CommandLineArgument) {
		CommandLineArgument cla = (CommandLineArgument)o;
		// check to see if either has a null argName. if so, sort to the top
		if (argName != null || cla.argName != null) {
		    if (argName == null) {
			return -1;
		    } else if (cla.argName == null) {
			return 1;
		    }
		}
		// check to see if either is required option. if so, sort to the top
		if (required && cla.required) {
		    /* nothing */
		} else if (required) {
		    return -1;
		} else if (cla.required) {
		    return 1;
		}
		// Both required or both optional: the option letter breaks the tie.
		return arg.compareTo(((CommandLineArgument)o).arg);
	    } else {
		// Any other BaseCommandLineArgument type is placed after this one.
		return -1;
	    }
	}
    }

    public static class ExtendedCommandLineArgument extends CommandLineArgument {
	public Hashtable extendedArgs;

	public
	ExtendedCommandLineArgument(String arg, String argName, String helpText,
				    Hashtable extendedArgs) {
	    // Extended options are never required and have no argType of their own; each
	    // sub-definition in extendedArgs carries its own type.
	    super(arg, argName, null, helpText, false);
	    this.extendedArgs = extendedArgs;
	}

	public int
	compareTo(Object o) {
	    if (o instanceof ExtendedCommandLineArgument) {
		// Extended options are ordered among themselves by letter and after every plain option.
		return arg.compareTo(((CommandLineArgument)o).arg);
	    } else {
		return 1;
	    }
	}
    }

    public void
    sendMessage(String messageType,
		GtObject object)
    throws Exception {
	// Each sendMessage variant differs only in passing a single object type, a Vector of types or
	// a callback, and all pass this as the provider; clientConnection is set only by initialize,
	// so they must be called after it.
	clientConnection.sendMessageDirect(messageType, object, null,
					   null, null, this);
    }

    public GtObjectList
    sendMessage(String messageType,
	   GtObject object, String objectType)
	throws Exception {

        return clientConnection.sendMessageDirect(messageType, object, objectType,
                                           null, null, this);
    }

    public GtObjectList
    sendMessage(String messageType,
	   GtObject object, Vector objectTypes)
	throws Exception {

        return clientConnection.sendMessageDirect(messageType, object, null,
				   objectTypes, null, this);
    }

    public void
    sendMessage(String messageType,
		GtObject object, String objectType,
		GtMessageCallback callback)
    throws Exception {
	clientConnection.sendMessageDirect(messageType,
					   object, objectType, null,
					   callback, this);
    }

    public void
    sendMessage(String messageType,
		GtObject object, Vector objectTypes,
		GtMessageCallback callback)
    throws Exception {
	clientConnection.sendMessageDirect(messageType,
					   object, null, objectTypes,
					   callback, this);
    }

    public int
    sendMessageAsync(String messageType, GtObject object,
		     String objectType, GtMessageCallback callback)
    throws Exception {
        // The int result of the connection's asynchronous send is passed back unchanged.
        return clientConnection.sendMessageAsync(messageType, object, objectType, null,
                                          callback, this);
    }

    public int
    sendMessageAsync(String messageType, GtObject object,
		     Vector objectTypes, GtMessageCallback callback)
    throws Exception {
        return clientConnection.sendMessageAsync(messageType, object, null, objectTypes,
					  callback, this);
    }


    public Object
    getProperty(String key) {
	// No property store exists here; lookups return null and setProperty discards its input.
	return null;
    }

    public void
    setProperty(String key, Object property) {
    }

    public String
    getCurrentServer() {
	return clientConnection.getServerName();
    }

    public String
    getCurrentUser() {
        return clientConnection.getUserName();
    }

    public Locale
    getOriginalLocale() {
    	return LMainWindow.originalLocale;
    }

    public GtValueList
    getUserPref(int preferenceType, String key) {
    	// Preferences are not kept in command-line mode: reads return null and existence checks
    	// return false.
    	return (GtValueList)null;
    }

    public void
    setUserPref(int preferencType, String key, GtValueList value) {
    }

    public boolean
    userPrefExists(int preferencType, String key) {
    	return false;
    }

    public void
    spawnApplicationWindow(String appTitle, String appIcon, String url) {
    }

    public void
    spawnNativeApplicationWindow(String application) {
    }

    public void
    spawnHelpWindow() {

    }

    public void
    setManagedApplicationState(boolean down) {
    }

    public void
    setBusyCursor(boolean busy) {
    }

    public void
    notifyChanged(String key, String server, Object arg) {
    }

    public void
    registerObserver(String key, String server, ChangeObserver observer) {
    }

    public void
    notifyOnRequest(String key, String server, ChangeObserver observer) {
    }

    public void
    registerSubject(String key, String server, ChangeSubject newSubject) {
    }

    public void
    unregisterObserver(String key, String server, ChangeObserver observer) {
    }

    public void
    unregisterAllObservers(String key, String server) {
    }

    public void
    unregisterSubject(String key, String server) {
    }

    public int
    getDBPortNumber() {
	// The -b option defaults to 2638 when absent.
	return ((Integer)getOpt("b", new Integer(2638))).intValue();
    }

    public void
    updateListeners() {
    }

    public void
    showHelpID(String id) {
    }

    public String
    getTaskHelpIDName() {
	return null;
    }

    public void
    setIDMap(String idmap[]) {
    }

    // No window, so no layered pane for drag images.
    public GLayeredPane
    getLayeredPane() {
	return null;
    }

    static Class integerClass;
    static Class dateClass;
    static Class stringClass;

    /**
     * Turns the checked ClassNotFoundException into an Error so the call can be used inside field
     * and argument expressions.
     */
    static Class
    loadClass(String className) {
	Class cls = null;
	try {
	    cls = Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
	return cls;
    }

    /**
     * Runs while the password is typed, rewriting the prompt at the start of the line roughly
     * every millisecond so that echoed characters are overwritten.
     */
    private class PasswordMasker implements Runnable {
        public volatile boolean stop;
        public Thread  thrd;

        public void run() {
            while (!stop) {
                // sleep is static, so calling it through thrd still pauses the current thread,
                // which is the masker itself.
                try { this.thrd.sleep(1);
                }catch(InterruptedException ie){}

	        // Checking stop again keeps the prompt from being reprinted after the password line
	        // has been read.
	        if (!stop)
		    System.out.print("\rEnter Password: \rEnter Password:");

                System.out.flush();
            }
            // Spaces overwrite the prompt before the cursor returns to the start of the line.
            System.out.print("\r                 \r");
            System.out.flush();
        }
    }
}
