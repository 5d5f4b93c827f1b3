/*
 * Runs one stored report from the command line and writes it out as a file or sends it to print.
 * initialize looks the report up on the server by its -r name and rejects drill-down reports. It
 * wraps the report in a ReportNavigationNode and turns the command-line options into view,
 * orientation, chart, export and parameter settings on that node. main then calls runReport, which
 * hands a ReportQuery to the shared engine. The engine calls back results, which builds and writes
 * the report and then ends the process.
 */
package COM.ralvarex.gems.reports;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GReport;
import COM.ralvarex.gwt.framework.LCommandLineApp;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CommandLineReport extends LCommandLineApp implements ReportQuery.SQLResultsListener {

	/**
	 * Report node built in initialize and read again in results, so initialize must have completed
	 * before a query is run.
	 */
	ReportNavigationNode node;

	private static final long DAY_IN_SECONDS = ((long) (24 * 60 * 60));

	/**
	 * Maps each report parameter's display name, which is its option name under -C, to its column
	 * alias; filled by getCommandLineDefinitions and read back in initialize.
	 */
	Hashtable definedArguments;
	String filename;
	String reportName;
	String exportType;
	/**
	 * Set when -a names the Y series, and passed to getMetaFromViewer so the chosen columns
	 * replace the saved chart axis.
	 */
	boolean overrideChartAxis;
	/**
	 * True when getInfoFromServer(false) returned true; results then prints a note that some rows
	 * were hidden by user restrictions.
	 */
	boolean resultsConstrained;
	/**
	 * Class objects filled lazily by classForName on first use and reused afterwards.
	 */
	static Class dateClass;
	static Class stringClass;
	static Class integerClass;

	public void initialize(String[] args) throws Exception {

		super.initialize(args);

		definedArguments = new Hashtable();

		GtObjectList res = null;
		reportName = (String) getOpt("r", null);
		GtObject query = new GtObject();
		// The -r value goes through Rebrand.revert before the server lookup, and both report
		// object types are requested.
		query.addAttr(new GtAttr("report_name", new GtValue(Rebrand.revert(reportName))));
		Vector types = new Vector(3);
		types.addElement("basic_report");
		types.addElement("drilldown_report");

		res = sendMessage("base/get_report", query, types);

		// An empty result covers both a missing report and one the current user may not see, so
		// the message names the user.
		if (res.size() == 0) {

			Object[] arguments = new Object[2];

			arguments[0] = reportName;
			arguments[1] = getCurrentUser();

			throw new Exception(MessageFormat.format(I18N.JI18N("Report \" {0} \" does not exist, or is not accessible by user {1}"), arguments));

		} else if (res.size() > 0) {
			// Only the first match is used if the server returns several.
			GtObject report = res.objectAt(0);
			if (report.getAttrList().getSingleValueForAttr("object_type").getStringValue().equals("drilldown_report"))
				throw new Exception(I18N.JI18N("Drill down reports cannot be run from command line"));
			node = new ReportNavigationNode(report.getAttrList().getSingleValueForAttr("report_name").getStringValue(), report, null, this);

			if (node.getInfoFromServer(false))
				resultsConstrained = true;

			// From here on reportName is the node's text rather than the raw -r value, so the
			// default file name and the printed messages use it.
			reportName = node.getText();

			// Must run before parseCommandLine so that the report's own parameters are known as -C
			// sub-options when the command line is parsed.
			getCommandLineDefinitions();

			parseCommandLine();

			if (Debug.level > 2) {
				dumpPreparsedCommandLine();
				dumpParsedCommandLine();
			}

			// Any argument left unconsumed after parsing is unknown; only the first is reported,
			// plus its first sub-argument when it was given to an extended option.
			if (preparsedArgs.size() != 0) {

				PreparsedCommandLineArgument pca = (PreparsedCommandLineArgument) preparsedArgs.elementAt(0);

				BaseCommandLineArgument def = (BaseCommandLineArgument) argumentDefinitions.get(pca.arg);
				String extra = "";
				if (def instanceof ExtendedCommandLineArgument)
					extra = (String) pca.arguments.elementAt(0);

				Object[] arguments = new Object[2];
				arguments[0] = pca.arg;
				arguments[1] = extra;

				throw new Exception(MessageFormat.format(I18N.JI18N("Unknown Command Line Option - {0} {1}"), arguments));
			}

			// Help is handled only after the report has been loaded, because the help text
			// includes that report's -C parameters; it ends the process with code 0.
			if (getFlag("h")) {
				printHelpString();
				System.exit(0);
			}

			node.viewMode = "document view";

			// -v is matched case-insensitively against Chart and Table; any other value throws,
			// and leaving it out keeps the node's own view type.
			String viewTypeString = (String) getOpt("v", null);

			if (viewTypeString != null) {
				if (viewTypeString.equalsIgnoreCase("Chart"))
					node.viewType = "chart_view";
				else if (viewTypeString.equalsIgnoreCase("Table"))
					node.viewType = "table_view";
				else
					throwBadArgException(viewTypeString, "v");
			}

			String orientationString = (String) getOpt("o", null);
			if (orientationString != null) {
				if (orientationString.equalsIgnoreCase("Landscape"))
					node.orientation = "landscape";
				else if (orientationString.equalsIgnoreCase("Portrait"))
					node.orientation = "portrait";
				else
					throwBadArgException(orientationString, "o");

			}
			GtAttrList view = node.getReportDefinition().getAttrList().getSingleValueForAttr("view").getAttrListValue();

			// Chart options are read only when the report defines a chart view; otherwise -c and
			// -a are ignored without an error.
			if (view.getSingleValueForAttr("chart view") != null) {

				String chartTypeString = (String) getOpt("c", null);

				if (chartTypeString != null) {

					if (chartTypeString.equalsIgnoreCase("Bar"))
						node.chartType = "Bar";
					else if (chartTypeString.equalsIgnoreCase("Pie"))
						node.chartType = "Pie";
					else if (chartTypeString.equalsIgnoreCase("Stacking bar"))
						node.chartType = "Stacking bar";
					else if (chartTypeString.equalsIgnoreCase("Plot"))
						node.chartType = "Plot";
					else
						throwBadArgException(chartTypeString, "c");
					// Giving -c without -v switches to chart view, while an explicit -v table is
					// kept.
					if (viewTypeString == null)
						node.viewType = "chart_view";

				}

				// -a is a comma-separated list of Y series labels, each trimmed, so "Sales, Cost"
				// gives the two values "Sales" and "Cost".
				String selectorString = (String) getOpt("a", null);
				if (selectorString != null) {

					node.dataColumnNames = new GtAttr("y_series_label");

					StringTokenizer st = new StringTokenizer(selectorString, ",");

					while (st.hasMoreTokens()) {
						node.dataColumnNames.addValue(new GtValue(st.nextToken().trim()));
					}

					node.getCurrentSelectedDataColumns(true);
					overrideChartAxis = true;
				}
			}

			// The default file name is the report name with spaces replaced by underscores, for
			// example "User List" becomes "User_List".
			filename = (String) getOpt("f", reportName.replace(' ', '_'));

			// When -n is absent, null is written into the shared font handler's family.
			ReportNavigationNode.fontHandler.fontFamily = (String) getOpt("n", null);

			// Defaults to pdf; the check below accepts pdf, html, csv, postscript or print in any
			// letter case.
			exportType = (String) getOpt("x", "pdf");

			if (!exportType.equalsIgnoreCase("pdf") && !exportType.equalsIgnoreCase("html") && !exportType.equalsIgnoreCase("csv") && !exportType.equalsIgnoreCase("postscript")
					&& !exportType.equalsIgnoreCase("print"))
				throwBadArgException(exportType, "x");

			// A csv export is refused when chart view has been chosen.
			if (exportType.equalsIgnoreCase("csv") && node.viewType == "chart_view")
				throw new Exception(I18N.JI18N("Charts cannot be exported to csv format"));

			// Walks every parameter the report defines and looks up its typed definition under -C;
			// a parameter not given on the command line is skipped.
			Enumeration enumeration = definedArguments.keys();

			ExtendedCommandLineArgument ecla = (ExtendedCommandLineArgument) argumentDefinitions.get("C");

			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				String columnAlias = (String) definedArguments.get(key);
				BaseCommandLineArgument definition = (BaseCommandLineArgument) ecla.extendedArgs.get(key);

				Object value = getOpt(definition.argName, null);

				if (value == null)
					continue;

				GtAttr attr = new GtAttr(columnAlias);

				// A date parameter arrives as an array of one or two entries. A Date entry is
				// converted to seconds, so 90000 ms becomes 90; any other entry is passed on as a
				// string. The begin and end dates are wrapped as a single attribute-list value.
				if (definition.argType == (dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass)) {
					Object[] dates = (Object[]) value;

					GtAttrList al = new GtAttrList();

					if (dates[0] != null) {
						if (dates[0] instanceof Date) {
							al.addAttr(new GtAttr("begin date", GtValue.createGtValueTime(((Date) dates[0]).getTime() / 1000)));
						} else {
							al.addAttr(new GtAttr("begin date", new GtValue((String) dates[0])));
						}
					}
					if (dates.length == 2) {
						if (dates[1] instanceof Date) {
							al.addAttr(new GtAttr("end date", GtValue.createGtValueTime(((Date) dates[1]).getTime() / 1000)));
						} else {
							al.addAttr(new GtAttr("end date", new GtValue((String) dates[1])));
						}
					}
					// When neither a begin nor an end date was present, the parameter is left off
					// the instance.
					if (al.size() == 0)
						continue;
					attr.addValue(new GtValue(al));

				} else {
					// Non-date values are split on commas and trimmed, so "a, b" adds the values
					// "a" and "b".
					StringTokenizer st = new StringTokenizer((String) value, ",");
					while (st.hasMoreTokens()) {
						attr.addValue(new GtValue(st.nextToken().trim()));
					}
				}
				node.instance.addAttr(attr);
			}

			// A non-null return lists the supplied values that were not applied; each is printed
			// under its column display name.
			GtAttrList badValues = node.getParameters(true, true);

			if (badValues != null) {

				GtAttrList sql = node.getReportDefinition().getAttrList().getSingleValueForAttr("sql").getAttrListValue();

				System.out.println("These configuration values were ignored:");

				for (int i = 0; i < badValues.size(); i++) {
					GtAttr attr = (GtAttr) badValues.elementAt(i);

					System.out.println("\t" + ReportViewer.getDisplayName(sql.getValueListForAttr("columns"), attr.getName()) + " : " + attr.getValueList().valueListToString());
				}
			}

			Debug.println(1, "INSTANCE " + node.instance);

		} else {

			Object[] arguments = new Object[2];

			arguments[0] = reportName;
			arguments[1] = getCurrentUser();

			throw new Exception(MessageFormat.format(I18N.JI18N("Report \" {0} \" does not exist, or is not accessible by user {1}"), arguments));

		}
	}

	private void runReport() {

		// An empty parameter list is passed as null. The engine reports back through this object's
		// SQLResultsListener methods.
		ReportQuery query = new ReportQuery(node.parameters != null && node.parameters.size() != 0 ? node.parameters : null, null, node.getReportDefinition(), this);

		ReportNavigationNode.engine.executeSQLQuery(query);
	}

	/**
	 * Always throws; it formats the rejected value together with the option letter.
	 */
	private void throwBadArgException(String arg, String option) throws Exception {
		Object[] arguments = new Object[2];
		arguments[0] = arg;
		arguments[1] = option;
		throw new Exception(MessageFormat.format(I18N.JI18N("Bad argument {0} to - {1} option"), arguments));

	}

	/**
	 * Builds the -C option from the report's configuration parameter list and returns without
	 * adding -C when the report has none. Only entries with both a column alias and a control
	 * become sub-options, each keyed by its display name.
	 */
	private void getCommandLineDefinitions() {

		GtAttrList sql = node.getReportDefinition().getAttrList().getSingleValueForAttr("sql").getAttrListValue();

		GtValueList sqlColumns = sql.getValueListForAttr("columns");

		GtValue config = node.getReportDefinition().getAttrList().getSingleValueForAttr("configuration");

		GtValueList parVl = null;

		if (config != null)
			parVl = config.getAttrListValue().getValueListForAttr("parameter list");

		if (parVl == null)
			return;

		Hashtable eclargs = new Hashtable();

		for (int i = 0; i < parVl.size(); i++) {

			GtAttrList al = (parVl.valueAt(i)).getAttrListValue();

			GtValue alias = al.getSingleValueForAttr("column alias");

			String helpText = null;

			if (alias != null) {
				String displayName = ReportViewer.getDisplayName(sqlColumns, alias.getStringValue());
				String type = al.getSingleValueForAttr("type").getStringValue();

				// Type "Integer" maps to Integer and "time" to Date; any other type falls back to
				// String.
				Class typeClass = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;

				if (type.equals("Integer")) {
					typeClass = integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass;

				} else if (type.equals("time")) {
					typeClass = dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass;
				}

				GtValue val = al.getSingleValueForAttr("control");
				if (val != null) {

					String control = val.getStringValue();

					Object[] arguments = new Object[1];

					arguments[0] = displayName;

					// The help text depends on the control: ComboBox and SingleText take one
					// value, DateRange takes a from and to date, and every other control takes a
					// comma-separated list.
					if (control.equals("ComboBox") || control.equals("SingleText")) {

						helpText = MessageFormat.format(I18N.JI18N("Where argument is a single {0}"), arguments);

					} else if (control.equals("DateRange"))
						helpText = I18N.JI18N("Where argument is a From and To date");
					else
						helpText = MessageFormat.format(I18N.JI18N("Where argument is a comma separated list of {0}s"), arguments);

					BaseCommandLineArgument cla = new BaseCommandLineArgument(displayName, typeClass, helpText);

					// Two parameters with the same display name overwrite each other in both
					// tables.
					eclargs.put(displayName, cla);

					definedArguments.put(displayName, alias.getStringValue());

				}
			}
		}

		// Registered even when no entry qualified, in which case -C has no sub-options.
		argumentDefinitions.put("C", new ExtendedCommandLineArgument("C", "configure", "Configuration Parameters", eclargs));

	}

	/**
	 * Callback from the engine. It applies rebranding to attribute-list rows, builds rollups,
	 * passes the export type and file name to the node, then constructs and writes the report from
	 * the node's meta attribute. The process always ends here: code 0 on success, or code 1 after
	 * printing a file error message or the stack trace of any other failure.
	 */
	public void results(GtValueList results) {

		try {

			if (results != null && node.rebrandingAttributes != null) {
				String[] sattrs = new String[node.rebrandingAttributes.size()];
				node.rebrandingAttributes.copyInto(sattrs);

				for (int i = 0; i < results.size(); i++) {
					GtValue val = results.valueAt(i);
					// type 9: value holding an attribute list
					if (val.getType() == 9) {
						Rebrand.convertAttrList(val.getAttrListValue(), sattrs);
					}
				}
			}

			node.buildRollupsAndIndents(results);

			node.printer = exportType;
			node.filename = filename;

			node.getMetaFromViewer(overrideChartAxis);

			GtAttr metaAttr = node.getMetaAttr();

			GReport report = GReport.constructReport(metaAttr.getValueList().valueAt(0).getAttrListValue(), results, null);

			String fName = report.generateReport();
			if (exportType.equalsIgnoreCase("print"))
				System.out.println("Printed report \"" + this.reportName + "\"");
			else
				System.out.println("Generated report \"" + this.reportName + "\"" + " as file " + fName);
			if (resultsConstrained)
				System.out.println("Some report results were not displayed due to user restrictions");

		} catch (FileNotFoundException fnf) {
			System.out.println(fnf.getMessage());
			System.exit(1);

		} catch (Throwable th) {
			th.printStackTrace();
			System.exit(1);

		}
		// Reached only without an exception, because both catch blocks exit first.
		System.exit(0);

	}

	/**
	 * The other listener callbacks do nothing in this one-shot run.
	 */
	public void canceled() {
	}

	public void clearResultsCache() {
	}

	public String getProgramName() {
		return "gstclreport";
	}

	/**
	 * Adds eight single-letter options to the base definitions; -r is the only one whose last flag
	 * is true.
	 */
	public Hashtable getArgumentDefinition() {

		Hashtable argdefs = super.getArgumentDefinition();

		argdefs.put("f", new CommandLineArgument("f", "filename", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, I18N
				.JI18N("The name of the export file"), false));

		argdefs
				.put("x", new CommandLineArgument("x", "exporttype", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, I18N
						.JI18N("The type of export [ pdf | postscript | html | csv | print]"), false));

		argdefs
				.put("r", new CommandLineArgument("r", "reportname", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, I18N
						.JI18N("The name of the report to run, or full path name like \"/Reports/Users/User List\""), true));

		argdefs.put("v", new CommandLineArgument("v", "viewtype", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, I18N
				.JI18N("The view type [table | chart]"), false));

		argdefs.put("o", new CommandLineArgument("o", "orientation", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, I18N
				.JI18N("The orientation [portrait | landscape]"), false));

		argdefs.put("c", new CommandLineArgument("c", "charttype", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, I18N
				.JI18N("The chart type [bar | pie | plot | \"stacking bar\"]"), false));

		argdefs.put("a", new CommandLineArgument("a", "chartselector", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, I18N
				.JI18N("The set of Y axis to display in a chart"), false));

		argdefs.put("n", new CommandLineArgument("n", "fontfamily", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, I18N
				.JI18N("A font family to override the default"), false));

		return argdefs;

	}

	public static void main(String[] args) {

		// printHelp is still true if initialize fails, so the usage text follows the error
		// message. Failures in runReport print only the message.
		boolean printHelp = true;
		CommandLineReport report = null;
		try {

			report = new CommandLineReport();
			report.initialize(args);
			printHelp = false;
			report.runReport();

		} catch (Exception e) {
			System.out.println(e.getMessage());
			if (printHelp)
				report.printHelpString();
			if (Debug.level > 0)
				e.printStackTrace();
			System.exit(1);
		}

	}

	/**
	 * Turns the checked ClassNotFoundException into an error, so the method can be used inside the
	 * lazy caching expressions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
