/*
 * Parses a command line into typed option values and flags, reads a password from standard input
 * when none was given, then logs on to a server and builds a service provider that sends messages
 * over that connection. Raw tokens are first grouped by preparseCommandLine, each dash-prefixed
 * token with the values after it, and then parseCommandLine matches each group against the
 * definitions table from getArgumentDefinition, converts the values and fills the arguments and
 * flags tables. initialize runs these two steps in that order, checks required options and reads
 * the results back through getOpt and getFlag. printHelpString builds usage text from the same
 * definitions, sorted by the compareTo rules of the argument classes.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.components.DateRangeGtAttrDisplay;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import com.klg.jclass.util.value.CalendarValueModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Sets up a simple Command Line Application
 */
public class LCommandLineApp {

    /**
     * Command Line Argument
     */
    public static class BaseCommandLineArgument implements Comparable {
	/**
	 * Option text without the leading dash for extended sub-arguments; a null argName marks an
	 * option that takes no value, which parseCommandLine stores as a flag.
	 */
	public String argName;
	public Class argType;
	/**
	 * A null helpText keeps the option out of the help output and out of the unhiddenOption test.
	 */
	public String helpText;

	public BaseCommandLineArgument(String argName, Class argType, String helpText) {
	    this.argName = argName;
	    this.argType = argType;
	    this.helpText = helpText;
	}
	/**
	 * Orders sub-arguments alphabetically by argName, which is how printHelpString lists the
	 * entries of an extended option.
	 */
	public int compareTo(Object o) {
	    return argName.compareTo(((BaseCommandLineArgument)o).argName);
	}
    }

    /**
     * Command Line Argument
     */
    public static class CommandLineArgument extends BaseCommandLineArgument {
	/**
	 * Option text without the dash; it is the key in the definitions table and, for plain options,
	 * also the key of the parsed value.
	 */
	public String arg;
	/**
	 * Enforced by initialize only for options that take a value.
	 */
	public boolean required;
	public CommandLineArgument(String arg, String argName, Class argType, String helpText, boolean required) {
	    super(argName, argType, helpText);
	    this.arg = arg;
	    this.required = required;
	}

	/**
	 * Plain options sort before extended ones, flags before options with values, required before
	 * optional, and then by option text. With the default definitions the order is h (flag), u
	 * (required), then D, P, b, p, q, s, because uppercase letters sort before lowercase.
	 */
	public int compareTo(Object o) {
	    //
	    // "-o argument" should sort in front of extended ones
	    //
	    if( o instanceof ExtendedCommandLineArgument)
		return -1;
	    if (o instanceof CommandLineArgument) {
		CommandLineArgument cla = (CommandLineArgument) o;

		if (argName != null || cla.argName != null) {
		    if (argName == null) {
			return -1;
		    }
		    if (cla.argName == null) {
			return 1;
		    }
		}
		if (required && cla.required)
		    ;
		else if (required)
		    return -1;
		else if (cla.required)
		    return 1;

		return arg.compareTo(((CommandLineArgument) o).arg);
	    } else {
		return -1;
	    }
	}
    }

    /**
     * Extended Command Line Argument
     */
    public static class ExtendedCommandLineArgument extends CommandLineArgument {

	/**
	 * Maps the first value token after this option to the sub-argument that defines its type; that
	 * sub-argument's argName becomes the key of the parsed value.
	 */
	public Hashtable	extendedArgs;

	public ExtendedCommandLineArgument(String arg, String argName, String helpText, Hashtable extendedArgs) {
	    super(arg, argName, null, helpText, false);
	    this.extendedArgs = extendedArgs;
	}
	/**
	 * Extended options compare among themselves by option text and sort after every other kind.
	 */
	public int compareTo(Object o) {
	    if( o instanceof ExtendedCommandLineArgument)
		return arg.compareTo(((CommandLineArgument) o).arg);
	    return 1;
	}

    }

    /**
     * Preparsed command line argument
     */
    public static class PreparsedCommandLineArgument {
	public String arg;
	/**
	 * Raw value tokens in command-line order; parseCommandLine removes the selector token from
	 * this vector for extended options.
	 */
	public Vector arguments;
	
	public PreparsedCommandLineArgument(String arg, Vector arguments) {
	    this.arg = arg;
	    this.arguments = arguments;
	}

	public String toString() {
	    return arg + " " + arguments.toString();
	}
    }

    /**
     * Built once by the constructor and keyed by option text.
     */
    protected Hashtable<String, CommandLineArgument>	argumentDefinitions;
    /**
     * Holds an Integer for Integer options, an Object[] of one or two dates for Date options, and
     * the raw String otherwise.
     */
    protected Hashtable<String, Object>	        arguments;
    /**
     * Holds flag options mapped to themselves; only their presence matters.
     */
    protected Hashtable<String, String>	        flags;

    /**
     * Unparsed argument vector
     */
    protected Vector<PreparsedCommandLineArgument>		preparsedArgs;
    /**
     * Set when any recognised option has help text; initialize uses it to choose between printing
     * help and reporting the missing option.
     */
    protected boolean				unhiddenOption;
    protected LServiceProvider provider;

    /**
     * Constructor
     */
    public LCommandLineApp() {
	// Load up taskbars.
	LServiceProvider.loadTaskBars();
	// getArgumentDefinition is public and can be overridden by a subclass to add options, and it
	// runs here before any parsing.
	argumentDefinitions = getArgumentDefinition();
	preparsedArgs = new Vector();
	arguments = new Hashtable();
	flags = new Hashtable();
    }

    /**
     * Initialize
     */
    public void initialize(String[] args) throws Exception {
	// Parsing depends on preparsedArgs being filled first.
	preparseCommandLine(args);
	parseCommandLine();

	//
	// Check for missing arguments
	//
	for (Enumeration elements = argumentDefinitions.elements(); elements.hasMoreElements(); ) {
	    CommandLineArgument arg = (CommandLineArgument) elements.nextElement();

	    // Options that take no value are never checked, even if they are marked required.
	    if (arg.required && arg.argName != null && arguments.get(arg.arg) == null) {
		// If no option with help text was given, or -h was given, the help is printed and the
		// process exits with status 0. For example, "-s host" alone prints help, while "-P pw"
		// without -u throws "Option - u is required".
		if (!unhiddenOption || getFlag("h")) {
		    printHelpString();
		    System.exit(0);
		}
		Object[] arguments = { arg.arg };
		throw new Exception(GstMessageFormat.format(I18N.JI18N(17200, 
								       "Option - {0} is required"), arguments));
	    }
	}

	//
	// Command Line arguments were all parsed fine
	//
	String server = (String) getOpt("s", "localhost");
	// Non-null here, because -u is required and the check above returns or throws when it is
	// absent.
	String user = (String) getOpt("u", null);
	String password = (String) getOpt("P", null);
	
        // With no -P option, the password is read as one line from standard input.
        if( password == null )
	    {
		InputStreamReader isr = new InputStreamReader(System.in);
		BufferedReader br = new BufferedReader(isr);
		PasswordMasker passwdMsker = null;
		// When no input is already waiting, the session is treated as interactive and a masking
		// thread keeps redrawing the prompt over whatever is typed. Piped input skips the prompt.
		if(System.in.available() <= 0)
		    {
			passwdMsker = new PasswordMasker();
			Thread maskThread = new Thread(passwdMsker);
			passwdMsker.thrd = maskThread;
			maskThread.start();
		    }
		
		//Read a line from standard input.
		password = br.readLine();
		// Ends the masking loop once the line is read; the masker then blanks out the prompt line.
		if(passwdMsker != null)
		    passwdMsker.stop = true;
	    }
    
	String brand = (String)getOpt("q", null);
	
	if (brand != null) {
	    Rebrand.setBrand(brand);
	}
	// Port defaults to 9001, and the -D value, default 0, sets the global debug level.
	int port = ((Integer) getOpt("p", new Integer(9001))).intValue();
	Debug.level = ((Integer) getOpt("D", new Integer(0))).intValue();
	// Throws if the user name or password is empty or the connection refuses them, so the provider
	// is built only after a successful logon.
	final GwtClientConnection clientConnection = logon(server, port, user, password);
	// Each sendMessage overload forwards to sendMessageDirect, passing either a single object type
	// or a vector of types, an optional callback, and the provider itself.
	provider = new LServiceProvider(server, true) {
		public void sendMessage(String messageType, GtObject object) throws Exception {
		    clientConnection.sendMessageDirect(messageType, object, null, null, null, this);
		}
		public GtObjectList sendMessage(String messageType, GtObject object, String objectType) throws Exception {
		    return clientConnection.sendMessageDirect(messageType, object, objectType, null, null, this);
		}
		public GtObjectList sendMessage(String messageType, GtObject object, Vector objectTypes) throws Exception {
		    return clientConnection.sendMessageDirect(messageType, object, null, objectTypes, null, this);
		}
		public void sendMessage(String messageType, GtObject object, String objectType, ServiceProvider.GtMessageCallback callback) throws Exception {
		    clientConnection.sendMessageDirect(messageType, object, objectType, null, callback, this);
		}
		public void sendMessage(String messageType, GtObject object, Vector objectTypes, ServiceProvider.GtMessageCallback callback) throws Exception {
		    clientConnection.sendMessageDirect(messageType, object, null, objectTypes, callback, this);
		}

		public int getDBPortNumber() {
		    // Database port comes from -b, defaulting to 5432.
		    return ((Integer) LCommandLineApp.this.getOpt("b", new Integer(5432))).intValue();
		}
	    };
	// Needs the provider to exist, so it runs last.
	LServiceProvider.setupTimezone(provider);
    }

    /**
     * Runs on its own thread while the password is typed. The main thread sets stop, which is
     * volatile so the loop sees the change.
     */
    private class PasswordMasker implements Runnable
    {  
	public volatile boolean stop;
	public Thread thrd;
	public void run()
        {  
	    while(!stop)
		{
		    // Pauses about a millisecond between redraws, so the prompt keeps overwriting typed
		    // characters on the same line.
		    try {thrd.sleep(1);} catch ( InterruptedException e ) { };
		    if(!stop)
			System.out.print("\rEnter Password: " + "\r" + "Enter Password:");  
		    System.out.flush();
		}
	    // Blanks out the prompt so the typed password is not left visible.
	    System.out.print("\r                 " + '\r');
	    System.out.flush();
        }  
    }
    //
    // Return a logical representation of a flag.  If the flag
    // is missing from the command line it is logically false.
    //
    public boolean getFlag(String flag) {
	// Only options defined with a null argName end up in this table.
	return (flags.get(flag) != null);
    }

    //
    // Return an object in the command line
    //
    // It is returned as the contents of the argument, or the
    // default value of the argument if there is no argument
    // present on the command line.
    //
    public Object getOpt(String option, Object defaultValue) {
	// The stored type depends on the definition, so callers cast to Integer, String or Object[] to
	// match.
	Object retVal = arguments.get(option);
	if (retVal == null) {
	    return defaultValue;
	} else {
	    return retVal;
	}
    }

    //
    // Do preparsing of command line on arg options
    //
    private void preparseCommandLine(String[] args) throws Exception {
	// Groups tokens. For example, "-u bob -h -s host x" becomes u:[bob], h:[], s:[host, x]. Any
	// token starting with a dash opens a new option, so a value such as -5 cannot be passed, and a
	// value before the first option throws "Unknown option".
	String currentArg = null;
	Vector  parameters = null;
	for (String arg : args)
	{
	    if (arg.startsWith("-")) {
		if (currentArg != null) {
		    preparsedArgs.addElement(new PreparsedCommandLineArgument(currentArg, parameters));
		}
		currentArg = arg.substring(1);
		parameters = new Vector();
	    } else {
		if (currentArg == null) {
		    Object[] arguments = { arg };
		    throw new Exception(GstMessageFormat.format(I18N.JI18N(17201, 
									   "Unknown option {0}"), arguments));
		}
		parameters.addElement(arg);
	    }
	}
	// The last option has no following dash token to trigger its storage, so it is added here.
	if (currentArg != null) {
	    preparsedArgs.addElement(new PreparsedCommandLineArgument(currentArg, parameters));
	}
    }

    //
    // Dump out preparsed command line
    //
    protected void dumpPreparsedCommandLine() {
	System.out.print("PREPARSED COMMAND LINE ");
	for (PreparsedCommandLineArgument arg : preparsedArgs)
	    System.out.print("-" + arg.arg + " [" + arg.arguments + "] ");
	System.out.println();
    }

    //
    // Parse command line translating types from strings into objects represented by
    // the command line definitions.
    //
    public void parseCommandLine() throws Exception {
	// i advances only when an entry is skipped. Handled entries are removed, which moves the next
	// one into slot i.
	for (int i = 0; i < preparsedArgs.size(); ) {
	    PreparsedCommandLineArgument pca = (PreparsedCommandLineArgument) preparsedArgs.elementAt(i);
	    BaseCommandLineArgument def = (BaseCommandLineArgument) argumentDefinitions.get(pca.arg);
	    ExtendedCommandLineArgument ecldef = null;

	    //
	    // Don't recognize this option so skip it and move on
	    //
	    if (def == null) {
		i++;
		continue;
	    }

	    String key = null;
	    // For an extended option the first value selects the sub-argument and at least one more
	    // value must follow it. For example, "-x name v" looks up "name" in extendedArgs and
	    // parses "v" as its value.
	    if (def instanceof ExtendedCommandLineArgument) {
		ecldef = (ExtendedCommandLineArgument) def;
		//
		// Extended command line argument, so must use them...
		//
		if (pca.arguments.size() < 2) {
		    Object[] arguments = { pca.arg };
		    throw new Exception(GstMessageFormat.format(I18N.JI18N(17202, 
									   "Missing argument for option - {0}"), arguments));
		}
		def = (BaseCommandLineArgument) ecldef.extendedArgs.get(pca.arguments.elementAt(0));

		//
		// Couldn't find one of the extended arguments?  Skip it.
		//
		if (def == null) {
		    i++; 
		    continue;
		}
		//
		// Now remove it from the vector of parsed args and do normal stuff
		//

		pca.arguments.removeElementAt(0);
		// The key is the sub-argument's name, so an extended option's values are stored beside,
		// and may collide with, plain option keys.
		key = def.argName;
	    } else {
		key = ((CommandLineArgument) def).arg;
	    }

	    //
	    // Don't have arguments for options that shouldn't have them
	    //
	    if (def.argName == null && pca.arguments.size() != 0) {
		Object[] arguments = { pca.arg };
		throw new Exception(GstMessageFormat.format(I18N.JI18N(17203, 
								       "Command Line option - {0} should have no arguments"), arguments));
	    }
	    //
	    // Have arguments for options that should have them
	    //
	    if (def.argName != null && pca.arguments.size() == 0) {
		Object[] arguments = { pca.arg };
		throw new Exception(GstMessageFormat.format(I18N.JI18N(17202, 
								       "Missing argument for option - {0}"), arguments));
	    }

	    //
	    // If this is one of the options interesting to the user count it
	    // as an options they can see
	    //
	    if (def.helpText != null) {
		unhiddenOption = true;
	    }

	    //
	    // No arguments, so just add to flag table
	    //
	    if (def.argName == null) {
		// A repeated flag just overwrites itself and is not reported.
		flags.put(pca.arg, pca.arg);
		preparsedArgs.removeElementAt(i);
		continue;
	    }

	    //
	    // Convert the argument to the correct type
	    //
	    Object value = pca.arguments.elementAt(0);
	    // Expected token count: 1 normally, or 2 when a Date option gets a from and a to value.
	    int numArgs = 1;
	    if (def.argType == Integer.class) {
		try {
		    value = Integer.valueOf((String) value);
		} catch (NumberFormatException e) {
		    Object[] arguments = { pca.arg };
		    throw new Exception(GstMessageFormat.format(I18N.JI18N(152485, 
									   "Bad argument  to -{0} option - Expects an integer argument."), arguments));
		}
	    } else if (def.argType == Date.class) {
		Object[] dates = null;
		Object fromDate = null;
		if (((String) value).equalsIgnoreCase("epoch"))
		    fromDate = null;
		else
		    fromDate = parseDate((String) value, true);
		if (pca.arguments.size() == 1) {
		    dates = new Object[1];
		    dates[0] = fromDate;
		} else {
		    dates = new Object[2];
		    dates[0] = fromDate;
		    Object toDate = parseDate((String) pca.arguments.elementAt(1), false);
		    dates[1] = toDate;
		    numArgs = 2;
		}
		value = dates;
	    }

	    //
	    // Correct number of arguments
	    //
	    if (pca.arguments.size() != numArgs) {
		Object[] arguments = { pca.arg, key };
		if (ecldef != null)
		    throw new Exception(GstMessageFormat.format(I18N.JI18N(17204, 
									   "Wrong number of arguments to option - {0} {1}"), arguments));
		else
		    throw new Exception(GstMessageFormat.format(I18N.JI18N(17205, 
									   "Wrong number of arguments to option - {0}"), arguments));
	    }

	    //
	    // Store the value in the table and delete arg for further parsing
	    //
	    if (this.arguments.put(key, value) != null) {
		Object[] arguments = { pca.arg };
		throw new Exception(GstMessageFormat.format(I18N.JI18N(17206, 
								       "Argument - {0} listed more than once"), arguments));
	    }
	    preparsedArgs.removeElementAt(i);
	}
    }

    //
    // Dump out parsed command line
    //
    protected void dumpParsedCommandLine() {
	System.out.print("PARSED COMMAND LINE ");
	for (Enumeration keys = arguments.keys(); keys.hasMoreElements(); ) {
	    String key = (String) keys.nextElement();
	    Object value = arguments.get(key);
	    System.out.print("-" + key + " [" + value + "] ");
	}
	System.out.println();
    }

    //
    // Date parser
    //
    public Object parseDate(String date, boolean fromDate) throws Exception {
        // Relative date strings are returned as a String from getRelativeDateString, not as a
        // Date, so callers must handle both types. Other text goes through the validator, which is
        // told whether this is the end of a range, and comes back as a Date.
        Calendar c;
        if ((c = DateRangeGtAttrDisplay.relativeDateStringToCalendar(date)) != null) {
            return DateRangeGtAttrDisplay.getRelativeDateString( c );
        }
	DateRangeGtAttrDisplay.MyJCDateTimeValidator val = new DateRangeGtAttrDisplay.MyJCDateTimeValidator(!fromDate);
	val.setAllowNull(true);
	val.setDefaultDetail(2);
	Calendar cal = null;
	try {
	    cal = (Calendar) val.parse(new CalendarValueModel(null).getValueClass(), date);
	} catch (RuntimeException e) {
	    Object[] arguments = { date };
	    // The error message shows the expected pattern and the current time formatted in that
	    // pattern as an example.
	    Object[] arguments2 = { GtUtils.dateTimeFormatter.toLocalizedPattern(), 
				    GtUtils.dateTimeFormatter.format(new GregorianCalendar().getTime())};
	    throw new Exception(GstMessageFormat.format(I18N.JI18N(17207, 
								   "Could not parse the date time value \"{0}\""), arguments) + "\n" + (GstMessageFormat.format(I18N.JI18N(31504, 
																			   "Please use enter date in this format. \"{0}\" i.e. {1}"), arguments2)));	
	} 
	return cal.getTime();
    }

    //
    // Retrieve argument definition.
    //
    public Hashtable<String, CommandLineArgument> getArgumentDefinition() {
	// With these defaults only u, P and h have help text, so only they appear in the help output
	// and set unhiddenOption, and only u is required.
	Hashtable argdefs = new Hashtable();

	argdefs.put("s", new CommandLineArgument("s", I18N.JI18N(2353, "server"), String.class,
			       null, false));
	argdefs.put("u", new CommandLineArgument("u", I18N.JI18N(31505, "username"), String.class,
			       I18N.JI18N(17208, "Log into GST server with given name"), true));
	argdefs.put("P", new CommandLineArgument("P", I18N.JI18N(2346, "password"), String.class,
			       I18N.JI18N(17209, "Log into GST server with given password"), false));
	argdefs.put("p", new CommandLineArgument("p", I18N.JI18N(31506, "port"), Integer.class,
			       null, false));
	argdefs.put("D", new CommandLineArgument("D", I18N.JI18N(31507, "debug level"), Integer.class,
			       null, false));
	// dbport
	argdefs.put("b", new CommandLineArgument("b", I18N.JI18N(31508, "dbport"), Integer.class,
			       null, false));
	argdefs.put("h", new CommandLineArgument("h", null, null,
			       I18N.JI18N(17210, "Print this help message"), false));

	argdefs.put("q", new CommandLineArgument("q", I18N.JI18N(31509, "brand"), String.class, 
					     null, false));

	return argdefs;
    }

    /**
     * Printed in the usage line, and can be overridden by a subclass.
     */
    public String getProgramName() {
	return I18N.JI18N(17211, "Basic Command Line Parser");
    }
    
    /**
     * Prints two passes over the sorted definitions: a wrapped usage line, then a "where" table
     * with one row per option. Options without help text are skipped in both, and an extended
     * option expands to one entry per sub-argument, sorted by name.
     */
    public void printHelpString() {
	int i;
	Enumeration elements;

	elements = argumentDefinitions.elements();
	Vector tmp = new Vector();
	while (elements.hasMoreElements())
	    tmp.addElement((CommandLineArgument) elements.nextElement());
	CommandLineArgument args[] = new CommandLineArgument[tmp.size()];
	tmp.copyInto(args);
	Arrays.sort(args);
	StringBuffer outbuf = new StringBuffer();
	outbuf.append (I18N.JI18N(31510, "usage") + ": ");
	outbuf.append(getProgramName());
	// printUsage prints and clears the buffer when it grows past 40 characters and returns false
	// then. The final println therefore runs only if the last append left text pending, and the
	// usage line is not printed at all when no option has help text.
	boolean somethingLeft = false;
	for (CommandLineArgument arg : args)
	{
		if( arg.helpText != null) {
		    if( arg instanceof ExtendedCommandLineArgument) {
			elements = ((ExtendedCommandLineArgument) arg).extendedArgs.elements();
			Vector baseCmd = new Vector();
			while (elements.hasMoreElements())
			    baseCmd.addElement((BaseCommandLineArgument) elements.nextElement());			
			BaseCommandLineArgument eargs[] = new BaseCommandLineArgument[baseCmd.size()];
			baseCmd.copyInto(eargs);
			Arrays.sort(eargs);
			for (int j = 0; j < eargs.length; j++)
			    {
				somethingLeft = printUsage(outbuf, arg.arg, quoteString(eargs[j].argName), arg.required, true);
			    }
		    }
		    else
			{
			    somethingLeft = printUsage(outbuf, arg.arg, arg.argName, arg.required, false);
			}
		}
	}
	if(somethingLeft)
	    System.out.println(outbuf);

	System.out.println(I18N.JI18N(31511, "where") + ":");
	for (i = 0; i < args.length; i++)
	    {
		CommandLineArgument arg = args[i];
		String aName = arg.argName;
		if( arg.helpText != null) {
		    if( arg instanceof ExtendedCommandLineArgument) {
			elements = ((ExtendedCommandLineArgument) arg).extendedArgs.elements();
			Vector baseCmd = new Vector();
			while (elements.hasMoreElements())
			    baseCmd.addElement((BaseCommandLineArgument) elements.nextElement());			

			BaseCommandLineArgument eargs[] = new BaseCommandLineArgument[baseCmd.size()];
			baseCmd.copyInto(eargs);
			Arrays.sort(eargs);
			// An extra tab for names shorter than 8 characters keeps the help column aligned.
			for (int j = 0; j < eargs.length; j++)
			    System.out.println("    -" + arg.arg + "\t" +
					       quoteString(eargs[j].argName) + " " + I18N.JI18N(31512, "argument") + "\t" +
					       (eargs[j].argName.length() < 8 ? "\t" : "") + 
					       eargs[j].helpText);			
		    }
		    else
			{
			    // Flags have no value name, so a tab takes its place to keep the columns lined up.
			    if (aName == null)
				aName = "\t";
			    // A one-letter option gets an extra space so it lines up with longer option texts.
			    System.out.println("    -" + arg.arg + (arg.arg.length() == 1 ? " " : "") + " " + aName + "\t" + (aName.length() < 8 ? "\t" : "") + arg.helpText);
			}
		}
	    }	
    }

    /**
     * Wraps names containing a space in double quotes, so "start date" prints as "start date" with
     * quotes around it; names without a space are returned as they are.
     */
    private String quoteString(String str)  {
	if (str.indexOf(" ") >=0)
	    return ("\"" + str + "\"");
	return str;
    }
    
    /**
     * Appends one entry such as " [-P password]", with brackets only for optional options and "
     * argument" after extended names. With the default texts, "usage: Basic Command Line Parser
     * [-h]" is 37 characters; adding " -u username" passes 40, so that line is printed and the
     * buffer restarts as four spaces.
     */
    private boolean printUsage(StringBuffer outbuf, String arg, String argName, boolean required, boolean extended) {
	outbuf.append(" ");
	if (!required)
	    outbuf.append("[");
	outbuf.append("-");
	outbuf.append(arg);
	if (argName != null) {
	    outbuf.append(" ");
	    if(extended) {
		outbuf.append(argName);
		outbuf.append(" " + I18N.JI18N(31512, "argument") );
	    }
	    else
		outbuf.append(argName);
	}
	if (!required)
	    outbuf.append("]");
	if (outbuf.length() > 40) {
	    System.out.println(outbuf);
	    outbuf.setLength(0);
	    outbuf.append("    ");
	    return false;
	}
	return true;
    }
    
    /**
     * The process exits with status 1 when initialize throws, and with 0 otherwise.
     */
    public static void main(String args[]) {
	// initialize may itself exit with status 0 after printing help.
	try {
	    LCommandLineApp theApp = new LCommandLineApp();
	    theApp.initialize(args);
	} catch (Exception e) {
	    System.out.println(e.getMessage());
	    System.exit(1);
	}
	System.exit(0);
    }

    private GwtClientConnection logon(String gstserver, int portnum, String userName, String password)  throws Exception {
	GwtClientConnection clientConnection = null;
	clientConnection = new GwtClientConnection(gstserver, portnum, true);
	// The connection attempt is made only when both user name and password are non-empty, and
	// every failure gives the same message.
	if (!userName.isEmpty() && password != null && !password.isEmpty() && clientConnection.connect(userName, password, null))
	    return clientConnection;
	else
	    throw new Exception(I18N.JI18N(17212, 
					    "Could not authenticate this user name and password, try again!"));
	
    }
}
