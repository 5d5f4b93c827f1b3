/*
 * Exports a report, described by a meta attribute list plus a list of data rows, as CSV, HTML, PDF
 * or PostScript, or sends it to a printer or an on-screen preview. constructReport reads the
 * "printer" attribute and picks either the CSV subclass or the page-layout subclass.
 * generateReport then runs three steps in order. startStream checks the font and opens the output
 * file, buildReport (overridden by each subclass) writes the content, and closeStream runs in a
 * finally block. State set by an earlier step is read by later ones: the open stream, the image
 * directory prefix, the per-column formatters and the constraint lines.
 */
package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.framework.laf.LPlatformFontSupport;
import COM.ralvarex.gwt.gtpanel.FixedAmountFormatter;
import COM.ralvarex.gwt.gtpanel.GtDecimalFormatter;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.PercentFormatter;
import COM.ralvarex.gwt.gtpanel.StringFormatter;
import COM.ralvarex.gwt.gtpanel.components.ChartExGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.ChartGtAttrDisplay;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import com.klg.jclass.chart.JCChart;
import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.FontLibrary;
import com.klg.jclass.page.Graphics2DBase;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCPageTemplate;
import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.klg.jclass.page.TextMacro;
import com.klg.jclass.page.adobe.pdf.JCPDFPrinter;
import com.klg.jclass.page.adobe.postscript.JCPostScriptPrinter;
import com.klg.jclass.page.awt.JCAWTPrinter;
import com.klg.jclass.page.awt.JCAWTScreenPrinter;
import com.klg.jclass.page.awt.JCPrintPage;
import com.klg.jclass.page.html.Graphics2DHTML;
import com.klg.jclass.page.html.JCHTMLPrinter;
import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.JPEGEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.text.Format;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.Scrollable;
import javax.swing.filechooser.FileFilter;

/**
 * Base report holding the inputs and the output stream; its own buildReport does nothing, so the
 * output comes from the subclasses built by constructReport.
 */
public class GReport
{

    /**
     * Ordered names from the "columns" attribute; getColumnIndex searches it to turn an attribute
     * name into a position in columnFormatters or in the page table.
     */
    GtValueList displayColumns;
    /**
     * Opened by startStream, written by a subclass's buildReport and closed by closeStream; it
     * stays null for preview and print, where no file is written.
     */
    FileOutputStream stream = null;
    /**
     * Absolute path of the output file with its extension removed, for example "/tmp/r.html"
     * becomes "/tmp/r"; HTML chart export appends "_images" to it for the image folder.
     */
    String fileDir = null;
    /**
     * Lines of the "text" attribute, rebuilt from scratch on every flowConstrains call; CSV, HTML
     * and page output all read it right after that call.
     */
    Vector<String> constrains;
    /**
     * One formatter per entry of componentList, at the same index; a null entry is passed as-is to
     * GtUtils.formatValue by getCellValue.
     */
    Format[] columnFormatters;
    /**
     * Set by the constructor only in table view, so it is null for chart reports; the CSV and
     * table code read it without a check.
     */
    GtAttrList componentList;
    GtAttrList meta;
    GtValueList instance;
    String printerType;
    boolean tableView;
    Component parentComponent;
    /**
     * Both choosers are static and created lazily, so every report in the process reuses the same
     * chooser instance; their filters are reset before each use.
     */
    private static JFileChooser fileChooser;
    private static JFileChooser fontFileChooser;

    /**
     * Message patterns passed to GstMessageFormat.format, where {0} is replaced by the font or
     * file name in question.
     */
    private static String FONT_CHOOSER_MSG = I18N.JI18N(38673,
        "TrueType Font's physical location is needed for PDF/Postscript reports. \nEither the chosen font is not a TrueType font or we could not locate the font in the file system. \nPlease click on 'Locate Font' to select a TrueType font in your file system for your report \nor click 'Cancel' to cancel the report generation and choose another font.");
    private static String FONT_ERR_CMD_LINE_WRONG_FONT_MSG = I18N.JI18N(38674,
        "Problem encountered with font: {0}. Report cannot be generated with this font. Please use -n option to specify a different font.");
    private static String FONT_ERR_CMD_LINE_MSG = I18N.JI18N(38675,
        "Problem encountered with font: {0}. Either the font is not a TrueType font or we could not find the physical location. Please use -n option to specify another font or font location.");
    private static String FILE_CMD_LINE_MSG = I18N.JI18N(42513,
        "Problem encountered with file: {0}. Either write permissions are needed, the file is being used by another process, or it cannot be opened for any other reason.");
    /**
     * Labels for the two buttons of the font question dialog, filled by the static block below.
     */
    private static String[] fontChooserDialogButtons = new String[2];
    private static final String LOCATE_FONT_BUTTON = I18N.JI18N(38676,
        "Locate Font");

    /**
     * Static initialisers run in textual order, so this block sees LOCATE_FONT_BUTTON already set;
     * moving it above that declaration would store null in the first slot.
     */
    static
    {
        fontChooserDialogButtons[0] = LOCATE_FONT_BUTTON;
        fontChooserDialogButtons[1] = GwtDialog.CANCEL_BUTTON;
    }

    /**
     * Menu labels; only the "Export" label goes through I18N, the format names stay as written.
     */
    public static final String EXPORT_MENU_ITEM = I18N.JI18N(17060, "Export");
    public static final String PDF_MENU_ITEM = "PDF";
    public static final String HTML_MENU_ITEM = "HTML";
    public static final String CSV_MENU_ITEM = "CSV";
    public static final String POSTSCRIPT_MENU_ITEM = "PostScript";

    /**
     * Picks the report class from the "printer" attribute, which defaults to "preview" when
     * absent. "csv" gives a CSVGReport; "html", "pdf", "postscript", "preview" and "print" give a
     * PageLayoutGReport. Any other value returns null, so callers must check the result before
     * calling generateReport.
     */
    public static GReport constructReport(GtAttrList meta, GtValueList instance, Component comp)
    {
        GtValue ptVal = meta.getSingleValueForAttr("printer");
        String printerType = "preview";
        if( ptVal != null )
        printerType = ptVal.getStringValue();

        if( printerType.equals("csv" ) )
        return new CSVGReport(meta, instance, printerType, comp);
        else if( printerType.equals("html" ) || printerType.equals("pdf" )
            || printerType.equals("postscript" ) || printerType.equals("preview" )
            || printerType.equals("print" ) )
        return new PageLayoutGReport(meta, instance, printerType, comp);

        return null;
    }

    /**
     * Stores the inputs and derives tableView. meta must carry "display_mode", because its value
     * is dereferenced without a null check. In table view the component list is read at once, so a
     * missing "components" attribute fails here with IllegalStateException rather than later.
     */
    public GReport(GtAttrList meta, GtValueList instance, String printerType,
        Component parentComponent)
    {
        this.meta = meta;
        this.instance = instance;
        this.printerType = printerType;
        this.parentComponent = parentComponent;
        tableView = (meta.getSingleValueForAttr("display_mode").getStringValue().
            equals("table_view"));

        displayColumns = meta.getValueListForAttr("columns");
        if( tableView )
        componentList = getComponentList();

    }

    /**
     * Runs startStream, buildReport and closeStream in that order and returns the output file
     * name. For preview and print that name is null, since no file is opened. A cancel raised
     * while choosing the font or file leaves the name null and is swallowed. FileNotFoundException
     * and every other exception reach the caller after the stream is closed.
     */
    public String generateReport()
        throws Exception
    {
        String fName = null;
        try
        {
            fName = startStream();
            buildReport();
            return fName;
        }
        catch( java.io.FileNotFoundException fnf )
        {
            throw fnf;
        }
        catch( OperationCanceledException e )
        {
        // ignore cancel
        }
        finally
        {
            // Runs on success, cancel and failure alike; closeStream tolerates a stream that was
            // never opened.
            closeStream();
        }
        return fName;
    }

    /**
     * True only for PDF or PostScript output while the default locale counts as non-alphabetic for
     * LPlatformFontSupport. startStream uses it to demand a loadable TrueType font, and parseFonts
     * uses it to switch to English family names and plain style.
     */
    public boolean isNonAlphabeticPDFExport()
    {
        if( (!printerType.equals("pdf" ) && !printerType.equals("postscript" )) ||
            !LPlatformFontSupport.isLocaleNonAlphabetic(Locale.getDefault()))
        return false;

        return true;
    }

    /**
     * Works in two phases. It first makes sure the report font can render the locale, which
     * applies only to non-alphabetic PDF or PostScript. It then opens the output stream and sets
     * fileDir. When meta has a "filename", it runs without dialogs and reports problems as
     * FileNotFoundException. Otherwise it asks through Swing dialogs and throws
     * OperationCanceledException when the user backs out.
     */
    public String startStream() throws FileNotFoundException, OperationCanceledException
    {
        File file = null;
        GtValue filename = meta.getSingleValueForAttr("filename");

        // PDF/PostScript in a non-alphabetic locale needs a loadable TrueType font.
        if( isNonAlphabeticPDFExport() )
        {
            String fontName = null;
            // The font to check is the "font family override" value if present, else "Dialog".
            GtValue override = meta.getSingleValueForAttr("font family override");
            if( override != null )
            fontName = override.getStringValue();
            else
            fontName = "Dialog";

            LPlatformFontSupport fontSup = LPlatformFontSupport.getLPlatformFontSupport();

            // With a file name supplied there is no user to ask, so a font that cannot be loaded
            // or cannot display the language ends the run with an exception whose message points
            // to the -n option.
            if( filename != null )
            {
                // First see if this is a fully qualified path to a font file
                if( fontSup.isFullPathFontFile(fontName) )
                {
                    if( !fontSup.loadFontByFile(fontName) ||
                        !fontSup.canDisplayLanguageByFontPath(fontName, null) )
                    {
                        Object[] arguments =
                        {
                            fontName
                        };
                        throw new java.io.FileNotFoundException(
                            GstMessageFormat.format(FONT_ERR_CMD_LINE_WRONG_FONT_MSG,
                                arguments));
                    }
                }
                else
                {
                    if( !fontSup.loadFont(fontName) ||
                        !fontSup.canDisplayLanguageByPhysicalFont(fontName, null) )
                    {
                        Object[] arguments =
                        {
                            fontName
                        };
                        throw new java.io.FileNotFoundException(GstMessageFormat.format(
                            FONT_ERR_CMD_LINE_MSG, arguments));
                    }
                }
                // Writes the resolved TrueType name back into meta's override, so parseFonts later
                // styles text with the font just loaded. The lookup uses only the file's base
                // name, for example "x.ttf" from "/fonts/x.ttf". When the lookup yields null, the
                // value given is kept as the override.
                if( override != null )
                {
                    String fname = fontSup.getTrueTypeFontName(new File(fontName).getName());
                    if( fname != null )
                    override.setStringValue(fname);
                    else
                    override.setStringValue(fontName);
                }
            }
            else
            {
                // Interactive case: when the font is unusable, the user may either locate a
                // TrueType file or cancel; any result other than the Locate button cancels the
                // whole report.
                if( !fontSup.loadFont(fontName) ||
                    !fontSup.canDisplayLanguageByPhysicalFont(fontName, null) )
                {
                    GwtDialog dialog = new GwtDialog(null, I18N.JI18N(17170, "Question"),
                        true, FONT_CHOOSER_MSG, fontChooserDialogButtons,
                        fontChooserDialogButtons, null, LOCATE_FONT_BUTTON, null,
                        (GtObject) GwtDialog.messageDialogMeta.clone(), null);
                    dialog.show();
                    String result = dialog.getResult();
                    if( !LOCATE_FONT_BUTTON.equals(result) )
                    throw new OperationCanceledException();
                    if( fontFileChooser == null )
                    fontFileChooser = new JFileChooser();
                    // Filters are reset on every run because the chooser is static; afterwards
                    // only TrueType files and directories are offered.
                    fontFileChooser.setAcceptAllFileFilterUsed(false);
                    fontFileChooser.resetChoosableFileFilters();
                    fontFileChooser.addChoosableFileFilter(new TrueTypeFontFilter());

                    fontFileChooser.setDialogTitle(I18N.JI18N(38677,
                        "Choose TrueType Font"));
                    // Repeats until the user picks a file that exists, loads, and can display the
                    // language. Each failed pick shows an error dialog and reopens the chooser,
                    // and closing the chooser cancels the report.
                    while( true )
                    {
                        int returnVal = fontFileChooser.showOpenDialog(parentComponent);
                        if( returnVal != JFileChooser.APPROVE_OPTION )
                        {
                            throw new OperationCanceledException();
                        }
                        file = fontFileChooser.getSelectedFile();
                        // The file is loaded by absolute path, while the language check and the
                        // name lookup below are given only the file's base name.
                        if( !file.exists() ||
                            !fontSup.loadFontByFile(file.getAbsolutePath()) )
                        {
                            Object[] arguments =
                            {
                                file.getName()
                            };
                            FileNotFoundException fail = new FileNotFoundException(
                                GstMessageFormat.format(FILE_CMD_LINE_MSG, arguments));
                            GwtDialog.exceptionDialog(null, fail);
                        }
                        else if( !fontSup.canDisplayLanguageByFontPath(file.getName(),
                            null) )
                        {
                            Object[] arguments =
                            {
                                file.getName()
                            };
                            FileNotFoundException fail = new FileNotFoundException(
                                GstMessageFormat.format(I18N.JI18N(38678,
                                "Cannot render report with this font file: {0}. Please select another file."),
                                arguments));
                            GwtDialog.exceptionDialog(null, fail);
                        }
                        else
                        {
                            // Found the file and installed it.
                            fontName = fontSup.getTrueTypeFontName(file.getName());
                            // The override is updated only when the font name resolves and meta
                            // already has an override attribute; otherwise nothing is written back
                            // to meta.
                            if( fontName != null && override != null )
                            override.setStringValue(fontName);
                            break;
                        }
                    }
                }
            }
            }

        // The filter supplies the extension for the chosen printerType and appends it to names
        // that lack it.
        ExportFilter filter = new ExportFilter(printerType);
        // Cleared so that any font file chosen above is not mistaken for the output file.
        file = null;
        String fullName = null;
        if( filename == null )
        {
            // No file name in meta, so the user picks one in a save dialog restricted to the one
            // export type.
            if( fileChooser == null )
            fileChooser = new JFileChooser();
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.resetChoosableFileFilters();
            fileChooser.addChoosableFileFilter(filter);

            // Clear the file name field through the UI's setFileName method.
            try
            {
                Object ui = fileChooser.getUI();
                Class pTypes[] = new Class[1];
                pTypes[0] = String.class;
                Method setFN = ui.getClass().getMethod("setFileName", pTypes);
                Object[] args = new Object[1];
                args[0] = null;
                setFN.invoke(ui, args);
            }
            catch( Exception e )
            {
            }

            // Repeats until an output stream is open or the user cancels. An existing file asks
            // for confirmation and "No" reopens the dialog. A file that cannot be opened shows an
            // error and the dialog comes back.
            while( true )
            {
                int returnVal = fileChooser.showSaveDialog(parentComponent);
                if( returnVal != JFileChooser.APPROVE_OPTION )
                {
                    throw new OperationCanceledException();
                }
                file = fileChooser.getSelectedFile();
                // For PDF, "report" becomes "report.pdf", while "report.PDF" is kept as it is,
                // because getExtension lowercases before comparing.
                fullName = filter.extendFilename(file);
                file = new File(fullName);
                if( file.exists() )
                {
                    Object[] arguments =
                    {
                        file.getName()
                    };
                    String btn = GwtDialog.questionDialog(null, GstMessageFormat.
                        format(I18N.JI18N(17186,
                        "File {0} already exists. Do you want to replace it?"),
                        arguments));
                    if( btn.equals(GwtDialog.NO_BUTTON) )
                    continue;
                }
                try
                {
                    stream = new FileOutputStream(file);
                    break;
                }
                catch( java.io.FileNotFoundException fnf )
                {
                    Object[] arguments =
                    {
                        fnf.getMessage()
                    };
                    FileNotFoundException fail = new FileNotFoundException(
                        GstMessageFormat.format(FILE_CMD_LINE_MSG, arguments));
                    GwtDialog.exceptionDialog(null, fail);
                }
            }
        }
        else
        {
            // Given a name, the file is opened straight away with no overwrite question;
            // FileOutputStream truncates an existing file. An open failure is rethrown with the
            // original exception as its cause.
            try
            {
                fullName = filter.extendFilename(filename.getStringValue());
                file = new File(fullName);
                stream = new FileOutputStream(file);
            }
            catch( java.io.FileNotFoundException fnf )
            {
                Object[] arguments =
                {
                    file.getName()
                };
                FileNotFoundException fail = new FileNotFoundException(
                    GstMessageFormat.format(FILE_CMD_LINE_MSG, arguments));
                fail.initCause(fnf);
                throw fail;
            }
        }
        // The full name always ends in the export extension here, so removing text after the last
        // dot drops just that extension.
        fileDir = filter.removeExtention(file.getAbsolutePath());
        return fullName;
        }

    /**
     * Checked signal that the user backed out of a font or file dialog; generateReport catches it
     * and returns without an error.
     */
    public static class OperationCanceledException extends Exception
    {
    }

    /**
     * Base version writes nothing; both subclasses override it.
     */
    public void buildReport()
        throws Exception
    {
        // nothing
        }

    /**
     * Closes the output stream and swallows any exception, including the NullPointerException
     * raised when no stream was opened.
     */
    public void closeStream()
    {
        try
        {
            stream.close();
        }
        catch( Exception e )
        {
        }
    }

    // Split the "text" attribute into the constrains lines
    public void flowConstrains()
    {
        // Splits the "text" value on '\n'. For example "a\nb\n" yields "a", "b" and a final empty
        // line: indexOf finds 1, then 3, then -1, and substring(4) gives "". A missing or empty
        // value leaves the vector empty.
        constrains = new Vector<String>();
        GtValue textVal = meta.getSingleValueForAttr("text");
        if( textVal != null && !textVal.getStringValue().equals("") )
        {
            // The text holds lines separated by "\n"
            String text = textVal.getStringValue();
            int start = 0, end = 0;
            while( end != -1 )
            {
                end = text.indexOf('\n', start);
                String str = (end == -1) ? text.substring(start) :
                    text.substring(start, end);
                constrains.addElement(str);
                start = end + 1; // to skip the '\n'
            }
        }
    }

    /**
     * Keeps only the text after the last dot, so "tbl.size" becomes "size"; a name without a dot
     * is returned unchanged and "a." gives an empty string.
     */
    public static String stripDotLeadingName(String attrName)
    {

        String columnAttrName = attrName;
        int inx = -1;
        if( (inx = columnAttrName.lastIndexOf('.')) >= 0 )
        {
            columnAttrName = columnAttrName.substring(inx + 1,
                columnAttrName.length());
        }
        return columnAttrName;
        }

    /**
     * Formats every value of the cell with the column's formatter and joins them with ", ", so a
     * two-value list gives "x, y"; a null or empty list gives "".
     */
    public String getCellValue(GtValueList vl, Format columnFormat)
    {

        if( vl == null || vl.size() == 0 )
        return "";

        // if it's a list, format each item and put ", " between them
        else
        {
            String str = "";
            for( int i = 0; i < vl.size(); i++ )
            {

                if( i > 0 )
                str += ", ";

                str += GtUtils.formatValue(vl.valueAt(i), columnFormat);
                }

            return str;
        }
    }

    // Get the column index for the input attribute name
    // returns -1 if not found
    public int getColumnIndex(GtValueList columns, String key)
    {
        // Linear scan returning the first position whose value equals key, or -1. Callers use the
        // result directly as an array index.
        for( int i = 0; i < columns.size(); i++ )
        if( columns.valueAt(i).getStringValue().equals(key) )
        return i;

        return -1;
    }

    /**
     * Builds a map from "font identifier" to a JCTextStyle, each cloned from "default text". The
     * family comes from the override when meta has one, else from the entry's "font name". The
     * size is scaled by zoom, so 10 points at zoom 1.5 becomes 15. The "bold" and "italic" style
     * words are OR-ed into the AWT style bits. "justification" is mapped to the library's
     * alignment codes.
     */
    public Hashtable parseFonts(GtAttrList typeInfo, double zoom)
    {
        GtValueList fontVl = typeInfo.getValueListForAttr("font list");
        GtValue override = typeInfo.getSingleValueForAttr("font family override");
        JCTextStyle defStyle = JCTextStyle.stringToStyle("default text");
        Hashtable fList = new Hashtable();

        for( int i = 0; i < fontVl.size(); i++ )
        {
            GtAttrList fontAl = fontVl.valueAt(i).getAttrListValue();

            JCTextStyle style = (JCTextStyle) defStyle.clone();
            GtValue familyToUse = null;
            if( override != null )
            familyToUse = override;
            else
            familyToUse = fontAl.getSingleValueForAttr("font name");

            String fontFamily = null;
            // Non-alphabetic PDF or PostScript output uses the English family name when
            // LPlatformFontSupport knows one; a null result falls back to the name as given.
            if( isNonAlphabeticPDFExport() )
            fontFamily = LPlatformFontSupport.getLPlatformFontSupport().
                getEnglishFontFamilyName(familyToUse.getStringValue());

            if( fontFamily == null )
            fontFamily = familyToUse.getStringValue();

            style.setFontFamily(fontFamily);

            double pointSize = Double.valueOf(fontAl.getSingleValueForAttr(
                "font size").getStringValue()).doubleValue();

            style.setPointSize(pointSize * zoom);

            GtValueList vl = fontAl.getValueListForAttr("font style");
            int styleVal = 0;
            if( vl != null )
            {
                for( int j = 0; j < vl.size(); j++ )
                {
                    String styleString = vl.valueAt(j).getStringValue();

                    if( styleString.equals("bold") )
                    styleVal |= Font.BOLD;
                    else if( styleString.equals("italic") )
                    styleVal |= Font.ITALIC;
                }
                // Bold and italic are dropped for non-alphabetic PDF or PostScript output, but
                // only when the entry lists any font styles at all.
                if( isNonAlphabeticPDFExport() )
                styleVal = Font.PLAIN;
            }
            style.setFontStyle(styleVal);

            // 4 = center, 2 = left, 3 = right
            int alignment = 4;

            // Every entry must carry "justification"; any value other than "left" or "right", such
            // as "center", keeps code 4.
            String alignmentString = fontAl.getSingleValueForAttr("justification").
                getStringValue();

            if( alignmentString.equals("left") )
            alignment = 2;
            else if( alignmentString.equals("right") )
            alignment = 3;

            style.setAlignment(alignment);

            // A later entry with the same identifier replaces the earlier one in the map.
            fList.put(fontAl.getSingleValueForAttr("font identifier").
                getStringValue(), style);

            }
        return fList;
        }

    /**
     * This routine returns the componentList object containing the GtAttr
     * objects
     */
    protected GtAttrList getComponentList()
        throws IllegalStateException
    {

        // The meta list itself holds "components"; its attribute-list value lists one GtAttr per
        // table column, in display order.
        GtAttrList typeInfoList = meta;
        GtValue components = typeInfoList.getSingleValueForAttr("components");
        if( components == null )
        throw new IllegalStateException();

        GtAttrList componentList = components.getAttrListValue();
        return componentList;
        }

    /**
     * File chooser filter for the font dialog; directories are always accepted so the user can
     * navigate.
     */
    public static class TrueTypeFontFilter extends FileFilter
    {
        // Accept all directories and TrueType font files.
        public boolean accept(File f)
        {
            if( f.isDirectory() )
            {
                return true;
            }

            // Whether a file counts as TrueType is decided by FontLibrary from the file name
            // alone.
            if( FontLibrary.isTrueTypeFile(f.getName()) )
            return true;
            else
            return false;
        }

        // The description of this filter
        public String getDescription()
        {
            return "TrueType Fonts (*.ttf, *ttc)";
        }
    }

    /**
     * File chooser filter and file-name helper for one export type, keyed by printerType.
     */
    public static class ExportFilter extends FileFilter
    {

        // Type of file
        private String fileType;
        // Definition of the default extension string.
        private String extension;

        private static final String pdfExtension = "pdf";
        private static final String postscriptExtension = "ps";
        private static final String htmlExtension = "html";
        private static final String csvExtension = "csv";

        /*
         * Creates a filter for the given export type.
         */
        public ExportFilter(String fileType)
        {
            // Only "pdf", "html", "csv" and "postscript" set an extension; any other type, such as
            // "preview", leaves it null.
            this.fileType = fileType;
            if( fileType.equals("pdf" ) )
            {
                extension = pdfExtension;
            }
            else if( fileType.equals("html" ) )
            {
                extension = htmlExtension;
            }
            else if( fileType.equals("csv" ) )
            {
                extension = csvExtension;
            }
            else if( fileType.equals("postscript" ) )
            {
                extension = postscriptExtension;
            }
        }

        // Accept all directories plus all files of type extension.
        public boolean accept(File f)
        {
            if( f.isDirectory() )
            {
                return true;
            }

            // A file with no usable extension is rejected; the comparison is with the lowercased
            // extension, so "A.PDF" passes the PDF filter.
            String currentExtension = getExtension(f);
            if( currentExtension == null )
            {
                return false;
            }
            if( currentExtension.equals(extension) )
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        // The description of this filter
        public String getDescription()
        {
            // Any type other than pdf, html or csv is described as PostScript.
            if( fileType.equals("pdf" ) )
            {
                return "PDF (*.pdf)";
            }
            else if( fileType.equals("html" ) )
            {
                return "HTML (*.html)";
            }
            else if( fileType.equals("csv" ) )
            {
                return "CSV (*.csv)";
            }
            else
            {
                return "PostScript (*.ps)";
            }
        }

        /*
         * Get the extension of a file.
         */
        public String getExtension(File f)
        {
            return getExtension(f.getName());
        }

        /*
         * Get the extension of a file name or path.
         */
        public String getExtension(String s)
        {
            // Returns the lowercased text after the last dot. A dot at index 0 or at the end
            // yields null, so ".profile" and "a." have no extension, while "a.PDF" gives "pdf".
            String ext = null;
            int i = s.lastIndexOf('.');

            if( i > 0 && i < s.length() - 1 )
            {
                ext = s.substring(i + 1).toLowerCase();
            }
            return ext;
        }

        /**
         * Drops everything from the last dot of the whole path; a string without a dot is returned
         * unchanged.
         */
        public String removeExtention(String fName)
        {
            int i = fName.lastIndexOf('.');
            if( i >= 0 )
            {
                fName = fName.substring(0, i);
            }
            return fName;
        }

        public String getExtentionString()
        {
            return extension;
        }

        /*
         * Add the extension to a filename which does not end with it.
         */
        public String extendFilename(String filename)
        {
            // Appends "." plus the extension unless the name already ends with it, ignoring case;
            // "out" becomes "out.csv" and "out.CSV" stays as it is.
            String currentExtension = getExtension(filename);
            if( (currentExtension != null) && (currentExtension.equals(extension)) )
            {
                return filename;
            }
            else
            {
                return filename + "." + extension;
            }
        }

        /*
         * Add the extension to a filename which does not end with it.
         */
        public String extendFilename(File f)
        {
            // Same rule as the String version, but the result keeps the File's own path, so a
            // relative choice stays relative.
            String currentExtension = getExtension(f);
            String filename = f.getPath();
            if( (currentExtension != null) && (currentExtension.equals(extension)) )
            {
                return filename;
            }
            else
            {
                return filename + "." + extension;
            }
        }

    }

    /**
     * CSV export; it reads componentList, so it works only for reports in table view.
     */
    public static class CSVGReport extends GReport
    {

        public CSVGReport(GtAttrList meta, GtValueList instance, String printerType,
            Component parentComponent)
        {
            super(meta, instance, printerType, parentComponent);
        }

        /**
         * Writes the title, a blank line, one line per constraint and another blank line. Then
         * comes the header row with one cell per component, and then one line per data row. Text
         * is written as UTF-8. Line endings use the platform separator encoded with the default
         * charset.
         */
        public void buildReport()
        {
            BufferedOutputStream out = new BufferedOutputStream(stream);
            String lineSeparator = System.lineSeparator();
            byte[] lineSBytes = lineSeparator.getBytes();
            try
            {
                // Flow the report title to the output stream
                String title = meta.getSingleValueForAttr("title").getStringValue();
                writeCSVString(out, title);
                out.write(lineSBytes);
                out.write(lineSBytes);

                flowConstrains();
                Enumeration<String> enm = constrains.elements();
                while( enm.hasMoreElements() )
                {
                    String text = enm.nextElement();
                    writeCSVString(out, text);
                    out.write(lineSBytes);
                }

                out.write(lineSBytes);

                // flow columns (column headers)
                columnFormatters = new Format[componentList.size()];

                // Builds one formatter per column. Fixed-amount columns get fixed position 0 and
                // their units appended to the header. Percent columns show "%" in the header and
                // have their formatter dropped. String and decimal formatters are dropped too, and
                // getCellValue receives null for all dropped ones.
                for( int i = 0; i < componentList.size(); i++ )
                {
                    GtAttr component = (GtAttr) componentList.elementAt(i);
                    GtAttrList componentAttr = component.getValueList().valueAt(0)
                        .getAttrListValue();
                    columnFormatters[i] = GtUtils.getFormatter(componentAttr);
                    String units = null;

                    if( columnFormatters[i] instanceof FixedAmountFormatter )
                    {
                        ((FixedAmountFormatter) columnFormatters[i]).setFixedPosition(0);
                        units = ((FixedAmountFormatter) columnFormatters[i]).getUnits();
                    }
                    else if( columnFormatters[i] instanceof PercentFormatter )
                    {
                        units = "%";
                        columnFormatters[i] = null;
                    }
                    else if( (columnFormatters[i] instanceof StringFormatter) ||
                        (columnFormatters[i] instanceof GtDecimalFormatter) )
                        columnFormatters[i] = null;

                    String name = componentAttr.getSingleValueForAttr("display_name").
                        getStringValue();
                    // With units set, a header "Amount" is written as "Amount (" plus the units
                    // plus ")".
                    if( units != null )
                    name = name + " (" + units + ")";

                    writeCSVString(out, name);

                    // Byte 44 is the ASCII comma, and it is written only between header cells.
                    if( i != componentList.size() - 1 )
                    out.write(44);
                    }

                out.write(lineSBytes);

                // One line per data row
                if( instance != null )
                {
                    int numRows = instance.size();
                    for( int i = 0; i < numRows; i++ )
                    {
                        GtAttrList colValues = instance.valueAt(i).getAttrListValue();

                        // Data rows follow componentList order, and every cell, the last included,
                        // is followed by a comma.
                        Enumeration eE = componentList.elements();
                        while( eE.hasMoreElements() )
                        {
                            GtAttr component = (GtAttr) eE.nextElement();
                            String aname = component.getName();

                            // Get the attribute value list from the data table
                            GtAttr attr = colValues.getAttr(stripDotLeadingName(aname));
                            // A row without the column's attribute gets a single space, so the
                            // cell is never empty.
                            String str = " ";
                            if( attr != null )
                            {
                                GtValueList vl = attr.getValueList();
                                // The formatter is found by the component's full name in
                                // displayColumns. This relies on "columns" holding the component
                                // names in the same order as componentList, since columnFormatters
                                // was built by component position.
                                int dcIndx = getColumnIndex(displayColumns, aname);
                                str = getCellValue(vl, columnFormatters[dcIndx]);
                            }
                            writeCSVString(out, str);
                            out.write(',');
                        }
                        out.write(lineSBytes);
                    }
                }
                // Closing the buffered wrapper also closes the file stream; the later closeStream
                // call swallows any error from closing again.
                out.flush();
                out.close();
            }
            catch( java.io.IOException e )
            {

                Debug.println(e);
                // I/O failures are reported through Debug and rethrown unchecked, so
                // generateReport passes them on after closing the stream.
                throw new RuntimeException(e);
            }
        }

        /**
         * Quotes a CSV field. Each double quote is doubled and the whole field is wrapped in
         * quotes; for example a"b goes through the loop to "a"" and the tail then gives "a""b". A
         * field with a comma or newline but no quote is simply wrapped. A null field writes
         * nothing.
         */
        private void writeCSVString(BufferedOutputStream out, String str)
            throws IOException
        {
            if( str == null )
            {
                return;
            }
            StringBuffer escaped = null;

            int beginIndex = 0;
            int endIndex = 0;
            while( (endIndex = str.indexOf('\"', beginIndex)) >= 0 )
            {
                if( escaped == null )
                {
                    escaped = new StringBuffer(str.length() + 2);
                    escaped.append('\"');
                }
                endIndex++;
                escaped.append(str.substring(beginIndex, endIndex));
                escaped.append('\"');
                beginIndex = endIndex;
            }

            if( beginIndex > 0 )
            {
                escaped.append(str.substring(beginIndex, str.length()));
                escaped.append('\"');
            }
            else if( str.indexOf(',') >= 0 || str.indexOf("\n") >= 0 )
            {
                escaped = new StringBuffer(str.length() + 2);
                escaped.append('\"');
                escaped.append(str);
                escaped.append('\"');
            }

            if( escaped != null )
            {
                str = escaped.toString();
            }

            out.write(str.getBytes("UTF-8"));
        }

    }

    /**
     * PDF, PostScript, HTML, print and preview output, built with the page layout library's
     * documents, frames, flows and tables, either as a table of the rows or as one chart per
     * control value.
     */
    public static class PageLayoutGReport extends GReport
    {
        /**
         * Landscape unless meta's "orientation" holds something other than "landscape".
         */
        boolean landscape = true;

        /**
         * The "zoom" percentage as a factor; 150 becomes 1.5 and no zoom attribute means 1.0. It
         * scales font sizes and page dimensions.
         */
        double zoomFactor;

        GtValue defaultFontVl;

        /**
         * Font identifier to JCTextStyle map built by parseFonts, shared by the table code, the
         * chart display and the constraint table.
         */
        Hashtable fontList;

        /**
         * Chosen in startStream for HTML charts, in buildReport for PDF, PostScript and preview,
         * and in buildNoneHtmlReport for print.
         */
        JCPrinter printer;

        JCDocument document;

        /**
         * Light background for the on-screen preview page and for charts shown there.
         */
        final static Color background = new Color(254, 255, 248);

        /**
         * US letter page in points, 8.5 by 11 inches at 72 points per inch; a4 is the matching A4
         * size.
         */
        final static Rectangle2D.Double letter = new Rectangle2D.Double(0.00, 0.00,
            612.00, 792.00);

        final static Rectangle2D.Double a4 = new Rectangle2D.Double(0.00, 0.00, 595.3,
            841.9);

        /**
         * Page size fed to getPageDimensions; protected, so a subclass may replace the letter
         * default.
         */
        protected Rectangle2D pageSize = letter;

        // The template for the 8.5x11 standard page
        static String template =
            "<?xml version=\"1.0\"?>" + "<!DOCTYPE " + "JCPAGETEMPLATE SYSTEM " +
            "\"JCPageTemplate.dtd\">\n" + "<JCPAGETEMPLATE TITLE=\"8p5x11\">\n" +
            "    <PAGE NAME=\"8p5x11\" UNIT=\"inches\" FIRST=\"true\">" +
            "        <LOCATION X=\"0\" Y=\"0\"/>" + "        <SIZE WIDTH=\"8.5\" " +
            " HEIGHT=\"11\"/>" +
            "        <FRAME NAME=\"header\" UNIT=\"inches\">" +
            "            <LOCATION X=\"1\" Y=\"0.25\"/>" +
            "            <SIZE WIDTH=\"6.5\" " + " HEIGHT=\"0.75\"/>" +
            "        </FRAME>" + "        <FRAME NAME=\"body\" UNIT=\"inches\">" +
            "            <LOCATION X=\"1\" Y=\"1\"/>" +
            "            <SIZE WIDTH=\"6.5\" " + " HEIGHT=\"9\"/>" + "        </FRAME>" +
            "        <FRAME NAME=\"footer\" UNIT=\"inches\">" +
            "            <LOCATION X=\"1\" Y=\"10.25\"/>" +
            "            <SIZE WIDTH=\"6.5\" " + " HEIGHT=\"0.75\"/>" +
            "        </FRAME>" + "        <FLOWFRAME NAME=\"body\"/>" +
            "        <FLOWPAGE NAME=\"8p5x11\"/>" +
            "        <FLOWSECTION NAME=\"8p5x11\"/>" + "    </PAGE>" + "</JCPAGETEMPLATE>\n";

        /**
         * Replaced by meta's "title" value in getFontsAndData.
         */
        String reportTitle = "title";

        /**
         * Section styles set in getFontsAndData; a style can be null when its font identifier is
         * missing from fontList.
         */
        JCTextStyle bodyStyle = null;

        JCTextStyle footerStyle = null;

        JCTextStyle titleStyle = null;

        JCTextStyle headerStyle = null;

        JCTextStyle tableHeaderStyle = null;

        /**
         * Buffered wrapper over stream used by HTML table export; closing it in flowTable also
         * closes stream.
         */
        BufferedOutputStream out = null;

        /**
         * Raw "font list" entries, kept so HTML column alignment can be read from their
         * "justification" text.
         */
        GtValueList origFontList = null;

        /**
         * Parts of the HTML page: exportHTML starts them and flowTable appends the column styles
         * before writing them all at once.
         */
        String htmlheader = "";

        String reportheader = "";

        String reportbody = "";

        /**
         * HTML font size tags from getFontString, reused on every cell of their kind.
         */
        String bodyFontTag = null;

        String titleFontTag = null;

        String tableHeaderFontTag = null;

        /**
         * Reads orientation and zoom after the base constructor has set the common fields.
         */
        public PageLayoutGReport(GtAttrList meta, GtValueList instance,
            String printerType, Component parentComponent)
        {
            super(meta, instance, printerType, parentComponent);

            GtValue orientation = meta.getSingleValueForAttr("orientation");
            if( orientation != null )
            {
                landscape = orientation.getStringValue().equals("landscape");
            }

            GtValue zoom = meta.getSingleValueForAttr("zoom");
            if( zoom != null )
            zoomFactor = zoom.getIntValue() / 100.0D;
            else
            zoomFactor = 1.0;
        }

        /**
         * HTML printer that lazily creates MyGraphics2DHTML on its first getGraphics call, so
         * images embedded in the page are written as JPEG files into the given directory.
         */
        public class MyJCHTMLPrinter extends JCHTMLPrinter
        {
            public MyJCHTMLPrinter(OutputStream os, String dir)
            {
                super(os, dir);
            }

            public Graphics getGraphics()
            {
                if( graphics == null )
                {
                    graphics = new MyGraphics2DHTML(os, directoryName);
                }
                return(graphics);
            }

            public class MyGraphics2DHTML extends Graphics2DHTML
            {
                /**
                 * One encoder per graphics object, reused for every image of the report.
                 */
                private JPEGEncoder myJpegWriter = new JPEGEncoder();

                public MyGraphics2DHTML(OutputStream os, String directory)
                {
                    super(os, directory);
                }

                /**
                 * Writes an image file and the matching img tag. With both sizes 0, the original
                 * size is used. With one size 0, it is derived from the aspect ratio; for a
                 * 200x100 image at width 50, the height is 100*50/200 = 25. An image already at
                 * the requested size is written unchanged; anything else is scaled first.
                 */
                public boolean outputImage(Image img, int width, int height, Color bgcolor,
                    ImageObserver obs, String hAlign, String vAlign)
                {
                    Image outImage = null;
                    int oHeight = img.getHeight(obs);
                    int oWidth = img.getWidth(obs);

                    if( height == 0 && width == 0 )
                    {
                        height = oHeight;
                        width = oWidth;
                        outImage = img;
                    }
                    else if( height == 0 )
                    {
                        height = oHeight * width / oWidth;
                    }
                    else if( width == 0 )
                    {
                        width = oWidth * height / oHeight;
                    }
                    else if( height == oHeight && width == oWidth )
                    {
                        outImage = img;
                    }

                    if( outImage == null )
                    {
                        outImage = img.getScaledInstance(width, height, Image.SCALE_DEFAULT);
                        // getScaledInstance produces the image asynchronously and reports -1 until
                        // its size is known, so this polls every 5 ms until both sizes match the
                        // request.
                        while( (outImage.getHeight(obs) != height) ||
                            (outImage.getWidth(obs) != width) )
                        {
                            try
                            {
                                Thread.sleep(5);
                            }
                            catch( InterruptedException e )
                            {
                            }
                        }
                    }

                    String filename = myCreateImageFile(outImage);
                    StringBuffer imgTag = new StringBuffer("<img src=\"" + filename + "\"");

                    // With hAlign set, the tag is wrapped in an aligned paragraph; vAlign becomes
                    // the img align attribute only when hAlign is null.
                    if( hAlign != null )
                    output("<p align=" + hAlign + ">");
                    else if( vAlign != null )
                    imgTag.append(" align=" + vAlign);

                    imgTag.append(" width=" + width + " height=" + height + ">");
                    output(imgTag.toString());

                    if( hAlign != null )
                    output("</p>");

                    return true;
                }

                /**
                 * Names the file "plimg" plus the current milliseconds with ".jpg" and creates it
                 * in the image directory. It returns null when that name already exists, when the
                 * file cannot be created or when encoding fails. On success it returns a path
                 * relative to the HTML file's folder: "/tmp/r_images" gives "r_images" plus
                 * separator plus the file name.
                 */
                private String myCreateImageFile(Image image)
                {
                    if( directoryName == null )
                    return(null);

                    String filename = "plimg" + System.currentTimeMillis() + ".jpg";
                    java.io.File imageFile = new java.io.File(directoryName, filename);
                    try
                    {
                        if( !imageFile.createNewFile() )
                        return(null);
                    }
                    catch( java.io.IOException ioe )
                    {
                        return(null);
                    }

                    java.io.FileOutputStream img_out = null;
                    try
                    {
                        img_out = new java.io.FileOutputStream(imageFile);
                        myJpegWriter.saveImage(image, img_out);
                    }
                    catch( java.io.IOException ioe )
                    {
                        // A partly written file is closed and deleted before returning null.
                        closeImageStream(img_out);
                        imageFile.delete();
                        return(null);
                    }
                    catch( EncoderException ee )
                    {
                        closeImageStream(img_out);
                        imageFile.delete();
                        return(null);
                    }

                    try
                    {
                        img_out.close();
                    }
                    catch( java.io.IOException ioe )
                    {
                    }

                    String ret = getDirectory();
                    int index = ret.lastIndexOf(java.io.File.separatorChar);

                    return(ret.substring(index + 1) + java.io.File.separatorChar +
                        filename);
                }

                /**
                 * Closes a stream, accepting null, and ignores close errors.
                 */
                private void closeImageStream(java.io.OutputStream os)
                {
                    if( os == null )
                    return;
                    try
                    {
                        os.close();
                    }
                    catch( java.io.IOException ioe )
                    {
                    }
                }
            }
        }

        /**
         * HTML chart output needs the file stream and an image folder before buildReport:
         * "/tmp/r.html" gives the folder "/tmp/r_images", which is created along with the HTML
         * printer. HTML table, PDF and PostScript output only open the file. Preview and print
         * open nothing and return null.
         */
        public String startStream()
            throws FileNotFoundException, OperationCanceledException
        {
            String ret = null;

            if( printerType.equals("html" ) && !tableView )
            {
                ret = super.startStream();
                File imageDir = new File(fileDir + "_images");
                imageDir.mkdirs();
                printer = new MyJCHTMLPrinter(stream, imageDir.getAbsolutePath());
            }
            else if( printerType.equals("preview" ) || printerType.equals("print" ) )
            {
                // no output file for preview or print
            }
            else
            {
                ret = super.startStream();
            }
            return(ret);
            }

        /**
         * Preview and print never open a stream, so there is nothing to close.
         */
        public void closeStream()
        {
            if( printerType.equals("preview" ) || printerType.equals("print" ) )
            {
                // no stream was opened
            }
            else
            {
                super.closeStream();
                }
            }

        public JCPrinter getPrinter()
        {
            return(printer);
            }

        public JCDocument getDocument()
        {
            return(document);
            }

        /**
         * Sets every section style to "default text" and then replaces it from meta's font
         * references. "default font" supplies body and header, "title font" the title, "default
         * column header font" the table headers and "footer font" the footer. The title comes from
         * meta's "title", which must exist.
         */
        private void getFontsAndData()
        {

            // Default styles for each section; replaced below by entries of 'fontList'.
            bodyStyle = JCTextStyle.stringToStyle("default text");
            footerStyle = JCTextStyle.stringToStyle("default text");
            titleStyle = JCTextStyle.stringToStyle("default text");
            headerStyle = JCTextStyle.stringToStyle("default text");
            tableHeaderStyle = JCTextStyle.stringToStyle("default text");

            // Parse the global font list to be used for references into this
            // list later.
            defaultFontVl = meta.getSingleValueForAttr("default font");
            origFontList = meta.getValueListForAttr("font list");
            fontList = parseFonts(meta, zoomFactor);

            if( defaultFontVl != null )
            {
                bodyStyle =
                    (JCTextStyle) fontList.get(defaultFontVl.getStringValue());
                headerStyle =
                    (JCTextStyle) fontList.get(defaultFontVl.getStringValue());
                }

            GtValue fVal = null;
            if( (fVal = meta.getSingleValueForAttr("title font")) != null )
            titleStyle = (JCTextStyle) fontList.get(fVal.getStringValue());

            if( (fVal = meta.getSingleValueForAttr("default column header font")) !=
                null )
                tableHeaderStyle = (JCTextStyle) fontList.get(fVal.getStringValue());

            if( (fVal = meta.getSingleValueForAttr("footer font")) != null )
            footerStyle = (JCTextStyle) fontList.get(fVal.getStringValue());
            else
            {
                // Without a footer font, the footer uses its own copy of the default style,
                // centered with code 4.
                footerStyle = (JCTextStyle) footerStyle.clone();
                footerStyle.setAlignment(4);
                }

            // Get the report title from the data input list
            reportTitle = meta.getSingleValueForAttr("title").getStringValue();
            }

        /**
         * Styles are loaded before anything is drawn. HTML goes through exportHTML for tables or
         * exportChartHTML for charts. PDF, PostScript and preview get their printer here. For
         * "print", the printer stays unset until buildNoneHtmlReport creates it.
         */
        public void buildReport()
            throws Exception
        {
            getFontsAndData();

            if( printerType.equals("html" ) )
            {
                if( tableView )
                exportHTML();
                else
                exportChartHTML();
            }
            else
            {
                if( printerType.equals("pdf" ) )
                {
                    printer = new JCPDFPrinter(stream);
                }
                else if( printerType.equals("postscript" ) )
                {
                    printer = new JCPostScriptPrinter(stream);
                }
                else if( printerType.equals("preview" ) )
                {
                    printer = new MyJCAWTScreenPrinter();
                    }
                buildNoneHtmlReport();
                }

            }

        public void buildNoneHtmlReport()
            throws Exception
        {
            // Build the document object with a template.
            List templateList = JCPageTemplate.loadTemplates(new StringReader(template));

            // The template describes one 8.5x11 inch page named "8p5x11" with header, body and
            // footer frames 1 inch from the left, and the body is the flow frame. The frames are
            // resized below to the real page.
            document = new JCDocument(printer, templateList);

            JCPage page = document.stringToTemplate("8p5x11");
            page.setFirstTemplate(true);

            // Letter in landscape at zoom 1 gives 792 by 612 points.
            JCUnit.Dimension pageDimension = getPageDimensions(landscape, pageSize);
            page.setSize(pageDimension);

            // Setup printing if needed
            if( printerType.equals("print" ) )
            {
                // The paper's imageable area is the whole page size. The print dialog is shown
                // only when a parent component exists. Any failure to create the printer,
                // cancellation included, ends the report without printing.
                Rectangle2D r2d = page.getPageSize();

                PageFormat pageFormat = new PageFormat();
                Paper paper = new Paper();
                paper.setImageableArea(r2d.getX(), r2d.getY(), r2d.getWidth(), r2d
                    .getHeight());
                pageFormat.setPaper(paper);
                pageFormat.setOrientation((landscape) ? PageFormat.LANDSCAPE :
                    PageFormat.PORTRAIT);

                try
                {
                    printer = new MyJCAWTPrinter(pageFormat, (parentComponent != null));
                }
                catch( Exception e )
                {
                    return;
                }

                // Start the print job so the printer has its graphics before the
                // document is attached to it.
                printer.getGraphics();

                // The document was built against the unset printer, so it is moved to the AWT
                // printer once getGraphics has started the print job.
                document.setPrinter(printer);
                }

            // Get all the frames on the page
            JCFrame headerFrame = page.stringToFrame("header");
            JCFrame footerFrame = page.stringToFrame("footer");
            JCFrame bodyFrame = page.stringToFrame("body");

            // Header, footer and body keep 1 inch side margins. On landscape letter the frames are
            // 11 - 2 = 9 inches wide, the footer sits at 8.5 - 0.75 = 7.75 inches and the body is
            // 8.5 - 2 = 6.5 inches tall.
            headerFrame.setSize(new JCUnit.Dimension(JCUnit.INCHES, pageDimension
                .getWidth().getAs(JCUnit.INCHES) - 2.0, 0.75));

            footerFrame.setSize(new JCUnit.Dimension(JCUnit.INCHES, pageDimension
                .getWidth().getAs(JCUnit.INCHES) - 2.0, 0.75));

            footerFrame.setLocation(new JCUnit.Point(JCUnit.INCHES, 1.0, pageDimension
                .getHeight().getAs(JCUnit.INCHES) - 0.75));

            JCUnit.Point point = new JCUnit.Point(JCUnit.INCHES, 1.0, 1.0);

            bodyFrame.setLocation(point);
            bodyFrame.setSize(new JCUnit.Dimension(JCUnit.INCHES, pageDimension
                .getWidth().getAs(JCUnit.INCHES) - 2.0, pageDimension.getHeight()
                .getAs(JCUnit.INCHES) - 2.0));

            // The header shows the title, and the footer shows the localised "Page ", the page
            // number macro and the current date and time.
            headerFrame.print(titleStyle, reportTitle);
            footerFrame.print(footerStyle, I18N.JI18N(66858, "Page "));
            footerFrame.print(footerStyle, TextMacro.PAGE_NUMBER);
            footerFrame.print(footerStyle, ", " + new java.util.Date().toString());

            // Create a JCFlow and output the data to it
            JCFlow flow = new JCFlow(document);

            // Table view prints the rows as a page table; otherwise charts are drawn and the
            // constraint table's height is taken off the first chart.
            if( tableView )
            flowTable(bodyStyle, false);
            else
            flowChart(bodyStyle, true);

            // Preview shows the document on the screen page component
            if( printerType.equals("pdf" ) || printerType.equals("postscript" ) ||
                printerType.equals("print" ) )
            {
                // File and printer output are rendered in one pass with the body style as the
                // flow's current style.
                document.getFlow().setCurrentTextStyle(bodyStyle);
                document.print(printer);
            }
            else
            {
                // The preview component is made 5 percent larger than the page, so a 612 point
                // wide page gives int(642.6) = 642 pixels.
                Dimension d =
                    new Dimension(
                    (int) (flow.getCurrentPage().getPageSize().getWidth() * 1.05),
                    (int) (flow.getCurrentPage().getPageSize().getHeight() * 1.05));

                // The preview printer is always MyJCAWTScreenPrinter, whose component is a
                // MyJCPrintPage; the page is set to the document's first page and laid out again.
                JCPrintPage printPage =
                    (JCPrintPage) ((MyJCAWTScreenPrinter) printer).getComponent();

                printPage.setBackground(background);
                printPage.setPreferredSize(d);
                printPage.setSize(d);
                printPage.setDocument(document);
                printPage.setPage(0);
                printPage.revalidate();
            }

        }

        /**
         * Starts the HTML page: CSS rules for the title, header cells and body cells, font size
         * tags, and the head with a timestamped title and UTF-8 charset. A centered title
         * paragraph and a table of the constraint lines follow. flowTable then writes all of this
         * and the data table to out.
         */
        public void exportHTML()
        {
            out = new BufferedOutputStream(stream);

            String titleStyleStr = "p#title { " + getFontFamily(titleStyle) +
                getFontStyle(titleStyle) + getAlignment(titleStyle) + "}\n";

            String bodyStyleStr = "td#body { " + getFontFamily(bodyStyle) +
                getFontStyle(bodyStyle) + getAlignment(bodyStyle) + "}\n";

            String headerStyleStr = "td#header {" + getFontFamily(headerStyle) +
                getFontStyle(headerStyle) + getAlignment(headerStyle) + "}\n";

            bodyFontTag = getFontString(bodyStyle.getFont().getSize());
            titleFontTag = getFontString(titleStyle.getFont().getSize());
            tableHeaderFontTag = getFontString(tableHeaderStyle.getFont().getSize());

            // createGtValueTime is given seconds, hence the division of the milliseconds by 1000.
            htmlheader =
                "<html>\n" + "<head>\n" +
                "<title>Exported report data. Document dated: " +
                GtUtils.formatValue(GtValue.createGtValueTime(
                new java.util.Date().getTime() / 1000), GtUtils.dateTimeFormatter) +
                "</title>\n" + "<meta http-equiv=\"Content-Type\" " +
                "content=\"text/html; charset=UTF-8\">\n" +
                "<style type=\"text/css\">\n" +
                titleStyleStr + headerStyleStr + bodyStyleStr;

            reportbody = "<body>\n";

            reportheader = "<p id=title align=center>" + titleFontTag + "<b>\n" +
                encodeHtml(reportTitle) + "\n" + "</b></font></p>\n";

            flowConstrains();

            reportheader += "<p align=\"center\">\n" + "<table>\n";

            Enumeration<String> enm = constrains.elements();
            while( enm.hasMoreElements() )
            {
                String text = enm.nextElement();
                reportheader += "<tr><td id=header>" + bodyFontTag + encodeHtml(text) +
                    "</font></td></tr>" + "\n";
            }
            reportheader += "</table></p>\n";

            flowTable(bodyStyle, true);
        }

        /**
         * Writes the table either into the document as a MyJCPageTable or as HTML written to out.
         * Each data row becomes one row, and its first indent columns are left blank. Rollup rows
         * carry a TOTAL, SUBTOTAL or GRAND TOTAL label and the rollup values. On paper,
         * available_height tracks the space left on the page so indented group values can be
         * repeated after a page break. Any EndOfFrameException abandons the table.
         */
        private void flowTable(JCTextStyle bodyStyle, boolean isHTML)
        {

            GtValueList widths = meta.getValueListForAttr("widths");
            GtValueList indents = meta.getValueListForAttr("indents");
            GtValueList rollups = meta.getValueListForAttr("rollups");
            GtValueList controlColumns = meta.getValueListForAttr("control_column");

            JCFlow flow = null;
            JCTableStyle tableStyle = null;
            MyJCPageTable table = null;
            JCPageTable header = null;
            Vector columnFonts = null;
            JCTextStyle theColHeaderFont = null;

            String tableheader = "";
            String stylesTH = "";
            String stylesTD = "";

            // Get the indexes into the table for the control columns
            int controlIndexs[] = null;
            // For each control column, its position in displayColumns; for columns [a, b, c] and
            // control columns [b, c] this gives [1, 2]. A name not found leaves position 0.
            if( controlColumns != null )
            {
                controlIndexs = new int[controlColumns.size()];
                for( int i = 0; i < controlColumns.size(); i++ )
                {
                    String cname = controlColumns.valueAt(i).getStringValue();
                    for( int j = 0; j < displayColumns.size(); j++ )
                    {
                        if( displayColumns.valueAt(j).getStringValue().equals(cname) )
                        {
                            controlIndexs[i] = j;
                            break;
                            }
                        }
                    }
                }

            // Create a JCTable based on the number of columns in the data
            if( !isHTML )
            {
                // Column widths in points come from "widths" by position, with 100 for each column
                // it does not cover.
                Vector columns = new Vector(displayColumns.size());
                for( int i = 0; i < displayColumns.size(); i++ )
                {
                    int w;
                    if( widths != null && i < widths.size() )
                    w = widths.valueAt(i).getIntValue();
                    else
                    w = 100;

                    JCUnit.Measure width = new JCUnit.Measure(JCUnit.POINTS, w);
                    columns.add(width);
                    }

                flow = document.getFlow();

                // The shared STYLE_1 is cloned so this table's settings stay on its own copy.
                tableStyle = (JCTableStyle) JCTableStyle.STYLE_1.clone();

                table = new MyJCPageTable(document, columns, tableStyle);
                table.setAlignment(4);
                table.fitToFrame(flow.getCurrentFrame(), bodyStyle);

                // set up headers (column headers)
                header = table.createHeaders();

                // Body fonts per column, kept in componentList order and read by the column index
                // when cells are printed.
                columnFonts = new Vector(componentList.size());
                }
            else
            {
                tableheader = "<p align=center>\n" + "<table border=\"1\" frame=\"below\" rules=\"groups\">" + "<thead>" + "<tr><br>\n";
            }

            // Unlike CSV, only string formatters are dropped here. A fixed-amount formatter first
            // scans all rows of its attribute to choose its fixed position, and its units go into
            // the header.
            columnFormatters = new Format[componentList.size()];
            for( int i = 0; i < componentList.size(); i++ )
            {
                JCFrame frame = null;
                if( !isHTML )
                {
                    // header cell of this column
                    frame = header.getCellFrame(0, i);
                }
                GtAttr component = (GtAttr) componentList.elementAt(i);
                GtAttrList componentAttr = component.getValueList().valueAt(0).
                    getAttrListValue();
                String colName = componentAttr.getSingleValueForAttr("display_name").
                    getStringValue();
                columnFormatters[i] = GtUtils.getFormatter(componentAttr);

                if( columnFormatters[i] instanceof StringFormatter )
                {
                    columnFormatters[i] = null;
                }
                else if( columnFormatters[i] instanceof FixedAmountFormatter )
                {
                    String columnAttrName = stripDotLeadingName(component.getName());

                    ((FixedAmountFormatter) columnFormatters[i]).
                        calculateFixedPosition(instance, columnAttrName);

                    String units = ((FixedAmountFormatter) columnFormatters[i]).
                        getUnits();
                    if( units != null )
                    colName = colName + " (" + units + ")";
                }

                GtValue colHeaderFont = componentAttr.getSingleValueForAttr(
                    "column header font");
                GtValue colFont = componentAttr.getSingleValueForAttr("column font");

                if( !isHTML )
                {
                    // The column's own header font is used when it names a known font; a missing
                    // or unknown identifier falls back to tableHeaderStyle.
                    if( colHeaderFont == null )
                    {
                        theColHeaderFont = tableHeaderStyle;
                    }
                    else
                    {
                        theColHeaderFont = (JCTextStyle) (JCTextStyle)
                            fontList.get(colHeaderFont.getStringValue());
                        }

                    // An unknown "column font" identifier stores null, and printWithNewlines then
                    // prints nothing for that column.
                    if( colFont == null )
                    {
                        columnFonts.addElement(bodyStyle);
                    }
                    else
                    {
                        columnFonts.addElement(fontList.get(colFont.getStringValue()));
                        }

                    try
                    {
                        if( theColHeaderFont == null )
                        theColHeaderFont = tableHeaderStyle;
                        frame.print(theColHeaderFont, colName);
                    }
                    catch( EndOfFrameException e )
                    {
                        Debug.println(e);
                        return;
                    }
                }
                else
                {
                    // Every HTML column gets CSS classes c0, c1 and so on, whose text-align is
                    // copied from the named font's "justification", or "left" when none is named.
                    stylesTH += "th.c" + i + " { text-align: " +
                        getAlignmentFromFontList(colHeaderFont) + "; " +
                        getFontFamily(tableHeaderStyle) + "}\n";
                    stylesTD += "td.c" + i + " { text-align: " +
                        getAlignmentFromFontList(colFont) + "; " +
                        getFontFamily(bodyStyle) + "}\n";
                    int w;
                    if( widths != null && i < widths.size() )
                    w = widths.valueAt(i).getIntValue();
                    else
                    w = 100;

                    tableheader += "<th class=\"c" + i + "\" width=" + w + ">" +
                        tableHeaderFontTag + encodeHtml(colName) + "</font></th>\n";
                }

            }

            JCUnit.Measure table_height = null;
            JCUnit.Measure available_height = null;
            JCUnit.Measure constrain_height = null;
            if( !isHTML )
            {
                // Space on the current page for data rows: the frame height left minus the header
                // rows, and minus the constraint table that flowConstrains prints into the flow at
                // this point.
                table_height = table.getAvailableHeight();
                available_height = (JCUnit.Measure) table_height.clone();
                constrain_height = flowConstrains(flow);
                if( constrain_height != null )
                available_height.subtract(constrain_height);
            }
            else
            {
                // Finishes the head with the column styles, then writes the head, the title and
                // constraint blocks and the table header in one write.
                tableheader += "</tr></thead>\n";
                htmlheader += stylesTH;
                htmlheader += stylesTD;
                htmlheader += "</style>\n";
                htmlheader += "</head>\n";
                htmlheader += reportbody + reportheader + tableheader;
                try
                {
                    byte[] bytes = htmlheader.getBytes("UTF-8");
                    out.write(bytes);
                }
                catch( java.io.IOException e )
                {
                    Debug.println(e);
                }
            }

            if( instance != null )
            {
                // actualTableIndex counts every table row, rollup and rule rows included, so it
                // can run ahead of dataRow. Rollups are visited in list order, and each is matched
                // only against the next rollup's "row number", so the rows must be listed in
                // increasing order.
                int rollupIndex = 0;
                int actualTableIndex = 0;
                GtAttrList currentRollup = null;

                int rollupRow = -1;
                if( rollups != null )
                {
                    // A present "rollups" list must hold at least one entry, since the first one
                    // is read without a size check.
                    currentRollup = rollups.valueAt(rollupIndex).getAttrListValue();
                    rollupRow = currentRollup.getSingleValueForAttr("row number").
                        getIntValue();
                }

                // One table row per data row
                int numRows = instance.size();
                boolean tbody = true;

                for( int dataRow = 0; dataRow < numRows; dataRow++, actualTableIndex++ )
                {
                    MyJCPageTable.MyRow curRow = null;
                    JCUnit.Measure rowHeight = null;
                    String tmpstr = "";

                    GtAttrList colValues = instance.valueAt(dataRow).getAttrListValue();

                    int indent = 0;

                    // "indents" needs an entry per data row; the indent is the number of leading
                    // columns that this row leaves blank.
                    if( indents != null )
                    indent = indents.valueAt(dataRow).getIntValue();

                    if( isHTML )
                    {
                        if( tbody )
                        {
                            tmpstr += "<tbody>\n";
                            tbody = false;
                            }

                        tmpstr += "<tr>\n";

                        for( int j = 0; j < indent; j++ )
                        {
                            tmpstr += "<td>&nbsp</td>\n";
                        }
                    }

                    int colsize = componentList.size();
                    // Cells before the indent stay empty in the page table; only columns from
                    // indent onward are filled.
                    for( int j = indent; j < colsize; j++ )
                    {
                        GtAttr component = (GtAttr) componentList.elementAt(j);

                        String columnAttrName = stripDotLeadingName(component.getName());

                        // Get the attribute value list from the data table
                        GtAttr attr = colValues.getAttr(columnAttrName);
                        String val = "";
                        if( attr != null )
                        {
                            GtValueList vl = attr.getValueList();
                            // Guards against a componentList longer than the formatter array.
                            if( j < columnFormatters.length )
                            val = getCellValue(vl, columnFormatters[j]);
                            }

                        if( isHTML )
                        {
                            if( !val.equals("") )
                            {
                                tmpstr += "<td class=\"c" + j + "\">" + bodyFontTag +
                                    encodeHtml(val) + "</font></td>\n";
                            }
                            else
                            {
                                tmpstr += "<td>&nbsp</td>\n";
                            }
                        }
                        else
                        {
                            // Print the value into its cell, line by line
                            if( val.equals("") )
                            val = " ";

                            try
                            {
                                printWithNewlines(table.getCellFrame(actualTableIndex, j),  // cell
                                    (JCTextStyle) columnFonts.elementAt(j), // column font
                                    val); // value
                                }
                            catch( EndOfFrameException e )
                            {
                                Debug.println(e);
                                return;
                                }
                            }
                        }

                    // Check for a page break after the row
                    if( !isHTML )
                    {
                        // Page-break tracking happens only when indents exist, because only then
                        // are group values repeated on the next page.
                        if( indents != null )
                        {
                            try
                            {
                                available_height =
                                    checkForPageBreak(
                                    table,
                                    actualTableIndex,
                                    available_height,
                                    table_height,
                                    colValues,
                                    indent,
                                    columnFonts);
                                }
                            catch( EndOfFrameException e )
                            {
                                Debug.println(e);
                                return;
                                }
                            }
                        }
                    else
                    {
                        tmpstr += "</tr>\n";
                    }

                    // Add a rollup to the current info?
                    if( rollupRow == dataRow )
                    {
                        GtValueList rollupVals = currentRollup.getValueListForAttr(
                            "rollup values");

                        boolean grandTotal = false;
                        for( int rv = 0; rv < rollupVals.size(); rv++ )
                        {
                            GtAttrList rval = rollupVals.valueAt(rv).getAttrListValue();
                            actualTableIndex++; // increase also for the roll up line

                            int rollColumn = rval.getSingleValueForAttr("column number").
                                getIntValue();

                            // Determine which string to use to identify the rollup
                            String subtstr = I18N.JI18N(42120, "GRAND TOTAL");

                            if( rollColumn == 0 )
                            {
                                grandTotal = true;
                                if( isHTML )
                                tmpstr += "<tfoot><tr>";

                                }
                            else
                            {
                                if( isHTML )
                                tmpstr += "<tr>";

                                if( rollColumn == 1 )
                                {
                                    subtstr = I18N.JI18N(42121, "TOTAL");
                                }
                                else
                                {
                                    subtstr = I18N.JI18N(42122, "SUBTOTAL");

                                    if( isHTML )
                                    {

                                        for( int j = 0; j < indent - 1; j++ )
                                        {
                                            tmpstr += "<td>&nbsp</td>";
                                        }
                                    }
                                }
                                rollColumn--;
                            }

                            if( isHTML )
                            {
                                tmpstr += "<td class=body>" + bodyFontTag + subtstr +
                                    "</font></td>\n";
                            }
                            else
                            {
                                // span the needed columns and print the id string into the cell
                                int numColSpan = controlIndexs.length -
                                    (controlIndexs[rollColumn]);
                                if( numColSpan < 1 )
                                numColSpan = 1;

                                table.spanCells(actualTableIndex, controlIndexs[rollColumn],
                                    1, numColSpan);

                                JCTextStyle style = (JCTextStyle) columnFonts.
                                    elementAt(controlIndexs[rollColumn]);

                                try
                                {
                                    // skip writing when the string or style is missing
                                    if( subtstr != null && style != null )
                                    {
                                        table.getCellFrame(actualTableIndex,
                                            controlIndexs[rollColumn]).print(style,
                                            subtstr);
                                        }
                                    }
                                catch( EndOfFrameException e )
                                {
                                    Debug.println(e);
                                    return;
                                    }
                                }

                            if( !isHTML )
                            {
                                try
                                {
                                    // Every rollup attribute except "column number" is printed in
                                    // the column found by its name in displayColumns.
                                    for( int j = 0; j < rval.size(); j++ )
                                    {
                                        GtAttr attr = (GtAttr) rval.elementAt(j);
                                        GtValueList vl = attr.getValueList();
                                        if( attr.getName().equals("column number"))
                                        {
                                            continue;
                                            }

                                        int dcIndx = getColumnIndex(displayColumns, attr
                                            .getName());
                                        String val = getCellValue(vl,
                                            columnFormatters[dcIndx]);
                                        if( val.equals("") )
                                        val = " ";

                                        table.getCellFrame(actualTableIndex, dcIndx)
                                            .print((JCTextStyle) columnFonts.elementAt(dcIndx), val);
                                        }

                                    if( indents != null )
                                    {
                                        available_height = checkForPageBreak(table,
                                            actualTableIndex, available_height,
                                            table_height, null, 0, null);
                                        }
                                    // A total or subtotal is followed by an extra table row
                                    // holding a rule from its control column to the last column;
                                    // grand totals get none.
                                    if( !grandTotal )
                                    {
                                        // add roll up line and increase row count
                                        actualTableIndex++;
                                        outputHRule(actualTableIndex, controlIndexs[rollColumn],
                                            displayColumns.size() -
                                            (controlIndexs[rollColumn]), table, tableHeaderStyle);

                                        available_height = checkForPageBreak(table,
                                            actualTableIndex, available_height,
                                            table_height, null, 0, null);
                                        }
                                    }
                                catch( EndOfFrameException e )
                                {
                                    Debug.println(e);
                                    return;
                                    }
                                }
                            else
                            {
                                // For HTML, the row's attributes after the rollup column are
                                // walked by position. Each gets the rollup value of the same name
                                // formatted with that position's formatter, or a blank cell. The
                                // tbody is then closed and a new one opened, so every group is its
                                // own body.
                                boolean skipCol = true;
                                for( int k = rollColumn + 1; k < colValues.size(); k++ )
                                {
                                    skipCol = true;
                                    GtAttr attrOrig = (GtAttr) colValues.elementAt(k);
                                    attrOrig.getValueList();
                                    for( int j = 0; j < rval.size(); j++ )
                                    {
                                        GtAttr attr = (GtAttr) rval.elementAt(j);
                                        GtValueList vl = attr.getValueList();

                                        if( attr.getName().equals("column number") )
                                        {
                                            continue;
                                            }

                                        if( attr.getName().equals(attrOrig.getName()) )
                                        {
                                            skipCol = false;
                                            getColumnIndex(displayColumns,
                                                attr.getName());
                                            String val = getCellValue(vl,
                                                columnFormatters[k]);

                                            if( !val.equals("") )
                                            {
                                                tmpstr += "<td class=\"c" + k + "\">" +
                                                    bodyFontTag + encodeHtml(val) +
                                                    "</font></td>\n";
                                            }
                                            else
                                            {
                                                tmpstr += "<td>&nbsp</td>\n";
                                            }
                                            break;
                                        }
                                    }
                                    if( skipCol )
                                    {
                                        tmpstr += "<td>&nbsp</td>\n";
                                        }
                                    }
                                tmpstr += "</tr>\n";
                                if( grandTotal )
                                tmpstr += "</tfoot>\n";
                                else
                                {
                                    tmpstr += "</tbody>\n";
                                    tmpstr += "<tbody>\n";
                                    }

                                }
                            }
                        // Moves to the next rollup, or sets rollupRow to -1 once the list is used
                        // up so no later row matches.
                        rollupIndex++;
                        if( rollupIndex < rollups.size() )
                        {
                            currentRollup = rollups.valueAt(rollupIndex).getAttrListValue();
                            rollupRow = currentRollup.getSingleValueForAttr("row number").
                                getIntValue();
                            }
                        else
                        rollupRow = -1; // turn off rollups
                    }
                    else if( (rollups != null) && (indents != null) )
                    {
                        // Between group rows on paper, a rule is drawn when the next row is
                        // indented at least as deeply, and then only if nextIndent + 1 is less
                        // than the number of control columns. Indent 1 followed by indent 2 draws
                        // a rule from column 2 to the end. The last row compares against 0.
                        if( !isHTML )
                        {
                            try
                            {
                                // Rule off the row when the next row is not less indented
                                int nextIndent = 0;
                                if( dataRow + 1 < instance.size() )
                                nextIndent = indents.valueAt(dataRow + 1).getIntValue();

                                if( nextIndent >= indent )
                                {

                                    if( nextIndent + 1 < controlColumns.size() )
                                    {
                                        actualTableIndex++;
                                        outputHRule(actualTableIndex, nextIndent,
                                            (displayColumns.size() - (nextIndent)), table, tableHeaderStyle);
                                        available_height = checkForPageBreak(table,
                                            actualTableIndex, available_height,
                                            table_height, null, 0, null);
                                        }
                                    }
                                }
                            catch( EndOfFrameException e )
                            {
                                Debug.println(e);
                                return;
                                }
                            }
                        }

                    // Each HTML data row, with any rollup lines, is written as soon as it is
                    // built.
                    if( isHTML )
                    {
                        try
                        {
                            byte[] bytes = tmpstr.getBytes("UTF-8");
                            out.write(bytes);
                        }
                        catch( java.io.IOException e )
                        {
                            Debug.println(e);
                            throw new RuntimeException(e);
                        }
                    }
                }
            }

            if( !isHTML )
            {
                // The table is handed to the flow once it is complete, and the flow spreads it
                // over pages.
                flow.print(table);
            }
            else
            {
                // Closes the table and the page with the current date below it, then closes out
                // and with it the file stream.
                String htmlfooter =
                    "</table></p>\n" + "<p align=center>" +
                    (new java.util.Date().toString()) + "</p>" + "</body>\n" +
                    "</html>\n";

                try
                {
                    byte[] bytes = htmlfooter.getBytes("UTF-8");
                    out.write(bytes);
                    out.flush();
                    out.close();
                }
                catch( java.io.IOException e )
                {
                    Debug.println(e);
                    throw new RuntimeException(e);
                }
            }
        }

        /**
         * Prints text line by line into a cell frame. StringTokenizer skips empty tokens, so
         * "a\n\nb" prints "a" and "b" with one line break between them, and text made only of
         * newlines prints nothing. Null text or a null style prints nothing.
         */
        private void printWithNewlines(JCFrame frame, JCTextStyle style, String text)
            throws EndOfFrameException
        {

            if( text == null || style == null )
            return;

            java.util.StringTokenizer st = new java.util.StringTokenizer(text, "\n");
            while( st.hasMoreTokens() )
            {
                String tmpStr = st.nextToken();
                frame.print(style, tmpStr);
                if( st.hasMoreTokens() )
                {
                    frame.newLine(style);
                }
            }
        }

        /**
         * Merges numberOfColumns cells of the row and draws a line as wide as the merged cell.
         */
        private void outputHRule(int row, int column, int numberOfColumns,
            JCPageTable table, JCTextStyle style)
            throws EndOfFrameException
        {

            table.spanCells(row, column, 1, numberOfColumns);
            JCUnit.Measure width = table.getCell(row, column).getWidth();
            table.getCellFrame(row, column).hRule(style, JCDrawStyle.LINE,
                width);
        }

        /**
         * Takes the row's height off the space left. When the result goes negative, the row starts
         * a new page: the space resets to the full table height, and the indented columns are
         * filled with that row's values so the group stays readable. The new height is then
         * subtracted. For example, 30 points left and a 40 point row give -10, a reset to say 500,
         * and 460 after the row.
         */
        private JCUnit.Measure checkForPageBreak(MyJCPageTable table, int row,
            JCUnit.Measure available_height, JCUnit.Measure table_height,
            GtAttrList colValues, int indent, Vector columnFonts)
            throws EndOfFrameException
        {
            MyJCPageTable.MyRow curRow = (MyJCPageTable.MyRow) table.getRow(row);
            curRow.basicHeight();

            JCUnit.Measure rowHeight = table.getRowRangeHeight(row, row);
            available_height.subtract(rowHeight);

            if( available_height.isNegative() )
            {
                available_height = (JCUnit.Measure) table_height.clone();
                if( colValues != null )
                {
                    for( int j = 0; j < indent; j++ )
                    {
                        GtAttr attr = (GtAttr) colValues.elementAt(j);
                        GtValueList vl = attr.getValueList();
                        String val = getCellValue(vl, columnFormatters[j]);
                        if( val.equals("") )
                        val = " ";
                        table.getCellFrame(row, j).print((JCTextStyle) columnFonts
                            .elementAt(j), val);
                        }
                    curRow.basicHeight();
                    rowHeight = table.getRowRangeHeight(row, row);
                    }
                available_height.subtract(rowHeight);
                }
            return available_height;
        }

        /**
         * Draws one chart per control value, or per control value and Y series for pie and
         * stacking bar charts. Charts are sized to the page minus 1 inch on each side and 2.25
         * inches vertically, halved in portrait. Letter portrait at zoom 1 gives 6.5 by 4.375
         * inches, and landscape gives 9 by 6.25.
         */
        public void flowChart(JCTextStyle bodyStyle, boolean accountForConstrains)
        {
            JCUnit.Dimension pageDimension = getPageDimensions(landscape, pageSize);

            // take 1 inch off each side
            pageDimension = new JCUnit.Dimension(JCUnit.INCHES, pageDimension.getWidth()
                .getAs(JCUnit.INCHES) - 2.0,
                // 1 inch for top and bottom, 1/4 for title
                (landscape) ? pageDimension.getHeight().getAs(JCUnit.INCHES) - 2.25 :
                    // for portrait orientation use half the vertical space
                    (pageDimension.getHeight().getAs(JCUnit.INCHES) - 2.25) / 2);

            // chart helper that splits the data into charts
            ChartExGtAttrDisplay chartEx = new ChartExGtAttrDisplay();

            // The data rows and the meta list are wrapped in GtAttr objects of the same name so
            // that ChartExGtAttrDisplay can treat them as a chart value and its metadata.
            GtAttr dataAttr = new GtAttr("chart", 9);
            dataAttr.addValueList(instance);

            GtAttr cmeta = new GtAttr(dataAttr.getName(), 9);
            cmeta.addValue(new GtValue(meta));

            chartEx.initialize(cmeta, null, null, null);
            chartEx.setValue(dataAttr);

            JCFlow flow = document.getFlow();
            // The constraint table is always printed; accountForConstrains only decides whether
            // its height is taken off the first chart.
            JCUnit.Measure constrain_height = flowConstrains(flow);
            if( !accountForConstrains )
            constrain_height = null;

            // get all potential control data values
            GtAttr controlData = chartEx.generateControlData(dataAttr);
            // Without control data, nothing follows the constraint table.
            if( controlData == null )
            return;

            String chartType = meta.getSingleValueForAttr("chart type").
                getStringValue();
            // Pie and stacking bar charts get one chart per selected Y series. After each chart
            // the first series moves to the end, so [A, B, C] becomes [B, C, A] and the chart
            // helper is rebuilt from the changed metadata. After all series the list is back in
            // its original order for the next control row.
            boolean multiplePages = (chartType.equals("Pie") || chartType
                .equals("Stacking bar"));
            GtValueList selectedYSeries =
                cmeta.getValueList().valueAt(0).getAttrListValue()
                .getValueListForAttr("selected_y_series");

            GtValueList rows = controlData.getValueList();
            int chartNumber = 0;
            for( int i = 0; i < rows.size(); i++ )
            {
                GtValue row = rows.valueAt(i);

                if( multiplePages )
                {
                    for( int j = 0; j < selectedYSeries.size(); j++ )
                    {
                        // lastChart is true only for the final series of the final control row, so
                        // no page or paragraph break follows the last chart.
                        printOneChart(row, chartNumber++, dataAttr, cmeta, chartEx,
                            selectedYSeries, (i >= rows.size() - 1) &&
                            (j >= selectedYSeries.size() - 1), flow, pageDimension,
                            constrain_height);

                        // move the 1st attribute to the last
                        GtValue element = (GtValue) selectedYSeries.elementAt(0);
                        selectedYSeries.removeElementAt(0);
                        selectedYSeries.insertElementAt(element, selectedYSeries.size());
                        // update our chart object
                        chartEx.buildControlAndDataColumns(cmeta.getValueList()
                            .valueAt(0).getAttrListValue());
                        }
                    }
                else
                {
                    printOneChart(row, chartNumber++, dataAttr, cmeta, chartEx,
                        selectedYSeries, (i >= rows.size() - 1), flow, pageDimension,
                        constrain_height);
                    }
                }
        }

        /**
         * Builds a chart from the data rows matching one control value. It adds a header of the
         * text lines from the chart helper in the optional "header font" and sizes the chart to
         * the page. The chart is then either embedded as a component or drawn as an image for
         * HTML. A page break follows in landscape, a new paragraph in portrait.
         */
        protected void printOneChart(GtValue chart, int chartNumber, GtAttr dataAttr,
            GtAttr cmeta, ChartExGtAttrDisplay chartEx, GtValueList selectedYSeries,
            boolean lastChart, JCFlow flow, JCUnit.Dimension pageDimension,
            JCUnit.Measure constrain_height)
        {
            // get all matching data rows to control selection
            GtAttr tmpData = new GtAttr(dataAttr.getName(), chart);
            GtAttr nextAttr = chartEx.generateMatchingData(dataAttr, tmpData, false);

            Vector headerText = chartEx.generateChartHeader(chart.getAttrListValue());

            // create our chart component
            ChartGtAttrDisplay chartDisp = new ChartGtAttrDisplay();
            chartDisp.setFontList(fontList);
            chartDisp.initialize(cmeta, null, null, null);
            chartDisp.setMaxRowsInLegend((landscape) ? ChartGtAttrDisplay.LONG_LEGEND :
                ChartGtAttrDisplay.SHORT_LEGEND);

            // Enable the correct views to display the appropriate data
            chartDisp.enableViews(null, false);
            chartDisp.enableViews(selectedYSeries, true);
            chartDisp.setValue(nextAttr);
            JCChart jcchart = chartDisp.getChart();
            // Charts in the preview match the preview page's background; other outputs use white.
            if( printer instanceof JCAWTScreenPrinter )
                jcchart.setBackground(background);
            else
                    jcchart.setBackground(Color.white);

            if( headerText != null )
            {
                JTextArea header = new JTextArea();
                for( int i = 0; i < headerText.size(); i++ )
                {
                    String text = (String) headerText.elementAt(i);
                    header.append(text);
                    header.append("\n");
                }
                GtValue fontVal = meta.getSingleValueForAttr("header font");
                if( fontVal != null )
                {
                    JCTextStyle style =
                        (JCTextStyle) fontList.get(fontVal.getStringValue());
                    header.setFont(style.getFont());
                    }

                header.setBackground(jcchart.getBackground());
                jcchart.setHeader(header);
                }

            // calculate a resize for the chart based on our available page height
            // subtracting for header text height
            int height = (int) pageDimension.getHeight().getAs(JCUnit.POINTS);
            // Only the first chart loses the constraint table's height. In portrait the halved
            // height is doubled first, so 4.375 inches (315 points) becomes 630, and a 72 point
            // constraint table leaves 558.
            if( chartNumber < 1 && constrain_height != null )
            {
                if( !landscape )
                height *= 2;
                height -= (int) constrain_height.getAs(JCUnit.POINTS);
                }

            jcchart.setSize((int) pageDimension.getWidth().getAs(JCUnit.POINTS),
                height);

            // The HTML printer cannot hold live components, so the chart is drawn with the
            // printer's graphics and embedded as a snapshot image, which MyGraphics2DHTML saves as
            // a JPEG.
            if( printer instanceof JCHTMLPrinter )
            {
                Graphics gr = printer.getGraphics();
                jcchart.setGraphics(gr);
                if( gr instanceof Graphics2DBase )
                {
                    ((Graphics2DBase) gr).setFrameRoot();
                    }
                jcchart.addNotify();
                flow.embedImage(jcchart.snapshot());
                }
            else
            {
                flow.embedComponent(jcchart);
                }

            // Landscape gives every chart its own page, while portrait charts, sized to half a
            // page, follow each other in the same flow.
            if( !lastChart )
            {
                if( landscape )
                flow.newPage();
                else
                {
                    flow.newParagraph();
                    }
                }
            }

        /**
         * Swaps width and height for landscape and scales both by zoomFactor; letter in landscape
         * at zoom 1.5 gives 1188 by 918 points.
         */
        public JCUnit.Dimension getPageDimensions(boolean landscape, Rectangle2D pageSize)
        {
            JCUnit.Dimension pageDimension = new JCUnit.Dimension();
            if( landscape )
            {
                pageDimension = new JCUnit.Dimension(JCUnit.POINTS, pageSize.getHeight(),
                    pageSize.getWidth());
            }
            else
            {
                pageDimension = new JCUnit.Dimension(JCUnit.POINTS, pageSize.getWidth(),
                    pageSize.getHeight());
                }

            JCUnit.Measure width = pageDimension.getWidth();
            JCUnit.Measure height = pageDimension.getHeight();

            width.multiply(zoomFactor);
            height.multiply(zoomFactor);

            pageDimension.setWidth(width);
            pageDimension.setHeight(height);

            return(pageDimension);
        }

        public JCUnit.Measure flowConstrains(JCFlow flow)
        {
            // Prints the constraint lines as a centered one-column table in the current flow and
            // returns the vertical space used, or null when there are no lines. The column is as
            // wide as the widest line in the printer's font metrics plus the default table
            // margins. As a side effect, headerStyle is reset to the default font's style.
            super.flowConstrains();

            if( constrains.size() == 0 )
            {
                return(null);
                }

            JCUnit.Measure begin = flow.getCurrentFrame().getFlowInfo().insertion.getY();

            headerStyle = (defaultFontVl != null) ?
                (JCTextStyle) fontList.get(defaultFontVl.getStringValue()) :
                JCTextStyle.stringToStyle("default text");

            Graphics2D gc = (Graphics2D) document.getPrinterGraphics();
            FontMetrics fm = gc.getFontMetrics(headerStyle.getFont());

            int maxWidth = 0;
            Enumeration<String> enm = constrains.elements();

            while( enm.hasMoreElements() )
            {
                String str = enm.nextElement();
                int strWidth = fm.stringWidth(str);
                if( strWidth > maxWidth )
                maxWidth = strWidth;
                }

            JCPageTable headerTable = new JCPageTable(document, 1,
                JCTableStyle.STYLE_0);
            JCUnit.Measure rightMargin = headerTable.getDefaultRightMargin();
            JCUnit.Measure leftMargin = headerTable.getDefaultLeftMargin();

            JCUnit.Measure w = new JCUnit.Measure(JCUnit.POINTS, maxWidth);
            w.add(rightMargin);
            w.add(leftMargin);

            headerTable.setColumnWidth(0, w);

            for( int row = 0; row < constrains.size(); row++ )
            {
                String str = (String) constrains.elementAt(row);
                headerTable.printToCell(row, 0, headerStyle, str);
                }

            headerTable.setAlignment(4);
            flow.print(headerTable);
            flow.newParagraph();

            // Return the height taken by the constraints table
            JCUnit.Measure end = flow.getCurrentFrame().getFlowInfo().insertion.getY();
            end.subtract(begin);
            return(end);
        }

        /**
         * AWT printer whose getGraphics starts the print job on demand. It optionally shows the
         * print dialog with the page orientation preset and starts the printer thread. It then
         * polls every 100 ms until graphics is set or the job aborts. A cancelled dialog makes it
         * return null.
         */
        static public class MyJCAWTPrinter extends JCAWTPrinter
        {
            public MyJCAWTPrinter(PageFormat pageFormat, boolean showDialog)
                throws PrinterJobCancelledException, PrinterException
            {
                super(pageFormat, showDialog);
            }

            public Graphics getGraphics()
            {
                if( graphics == null )
                {
                    initPrinterJob();

                    // Display a print dialog if showDialog is set to true
                    if( showDialog )
                    {
                        PrintRequestAttributeSet printAttributes =
                            new HashPrintRequestAttributeSet();

                        printAttributes.add((pageFormat.getOrientation() ==
                            PageFormat.PORTRAIT) ? OrientationRequested.PORTRAIT :
                            OrientationRequested.LANDSCAPE);

                        if( !printerJob.printDialog(printAttributes) )
                        return(null);
                        }

                    // Set up a Thread to do the printing
                    thread = new Thread(printerThread, "PageLayout print thread");
                    thread.start();

                    // Wait until the print thread supplies the graphics or aborts.
                    while( graphics == null )
                    {
                        if( abort )
                        break;

                        try
                        {
                            Thread.currentThread().sleep(100);
                        }
                        catch( InterruptedException e )
                        {
                            Debug.println(e);
                            }
                        }
                    }
                return(graphics);
            }

            /**
             * Stores the graphics that getGraphics polls for; once this is non-null its wait loop
             * ends.
             */
            protected void setGraphics(Graphics2D g)
            {
                graphics = g;
            }
        }

        /**
         * Page table whose rows are MyRow, so row heights can be measured while rows are still
         * being filled. Its header table is also a MyJCPageTable, which lets getAvailableHeight
         * cast it.
         */
        static public class MyJCPageTable extends JCPageTable
        {
            public MyJCPageTable(JCDocument doc, List columnWidths,
                JCTableStyle tableStyle)
            {
                super(doc, columnWidths, tableStyle);
            }

            protected MyJCPageTable(JCDocument doc, List columnWidths,
                JCPageTable mainTable, JCTableStyle tableStyle)
            {

                super(doc, columnWidths, mainTable, tableStyle);
            }

            /**
             * Space left for body rows on the current frame: the frame height minus the insertion
             * point, the bottom margin and all header rows. A 468 point frame with the insertion
             * point at 72, no bottom margin and 20 points of headers leaves 376.
             */
            public JCUnit.Measure getAvailableHeight()
            {
                int end_row = 0;
                JCFlow flow = document.getFlow();
                JCFrame frame = flow.getCurrentFrame();
                JCUnit.Measure header_height;
                if( hasHeaders() )
                {
                    MyJCPageTable header_table = (MyJCPageTable) getHeaders();

                    for( int r = 0; r < header_table.getRowCount(); r++ )
                    {
                        MyRow rw = (MyRow) header_table.getRow(r);
                        rw.basicHeight();
                    }

                    int header_rows = header_table.getRowCount() - 1;

                    header_height = header_table.getRowRangeHeight(0, header_rows);
                }
                else
                {
                    header_height = new JCUnit.Measure();
                    }

                JCUnit.Measure frame_height = frame.getSize().getHeight();
                frame_height.subtract(frame.getFlowInfo().insertion.getY());
                frame_height.subtract(frame.getMargins().getBottom());
                frame_height.subtract(header_height);

                return(frame_height);
            }

            /**
             * Builds the header table with the same column widths as this table and the header
             * style of its table style; a header table cannot have headers of its own.
             */
            public JCPageTable createHeaders()
            {
                if( isHeader )
                {
                    throw new IllegalArgumentException(I18N.JI18N(17188,
                        "Can't create headers for headers"));
                    }

                List column_widths = new java.util.Vector();
                for( int i = 0; i < columnCount; i++ )
                {
                    Column column = (Column) columnList.get(i);
                    column_widths.add(column.getWidth());
                    }

                header = new MyJCPageTable(document, column_widths, this,
                    tableStyle.getHeaderStyle());

                return(header);
            }

            /**
             * Returns the row object, creating it lazily as a MyRow. A request past the end pads
             * the list with placeholder rows: with 2 rows, getRow(5) adds placeholders at 2, 3 and
             * 4, then the new row, giving 6. Row-oriented alternate colours use c1 for even rows
             * and c2 for odd ones.
             */
            public JCPageTable.Row getRow(int row)
            {
                if( row < 0 )
                {
                    throw new IllegalArgumentException(I18N.JI18N(17189,
                        "row out of range"));
                    }

                JCPageTable.Row rowObj;
                if( row < rowCount )
                {
                    rowObj = (JCPageTable.Row) rowList.get(row);
                    if( rowObj == UNINITIALISED_ROW )
                    {
                        // Replace object in rowList
                        rowObj = new MyRow(row);
                        rowList.set(row, rowObj);
                        }
                    }
                else
                {
                    // Fill rowList up to this row with blanks
                    while( rowCount < row )
                    {
                        rowList.add(UNINITIALISED_ROW);
                        rowCount++;
                        }

                    // Append object to rowList
                    rowObj = new MyRow(row);
                    rowList.add(rowObj);

                    // Row count has changed!
                    rowCount = rowList.size();
                    }

                if( (tableStyle.getAlternate() != null) &&
                    (tableStyle.getAlternate().rowOriented) )
                {
                    if( row % 2 == 0 )
                    rowObj.setBackgroundColor(tableStyle.getAlternate().c1);
                    else
                    rowObj.setBackgroundColor(tableStyle.getAlternate().c2);
                    }

                return(rowObj);
            }

            /**
             * Row type whose basicHeight is public and delegates to the inherited one, so
             * checkForPageBreak and getAvailableHeight can call it.
             */
            public class MyRow extends JCPageTable.Row
            {
                public MyRow(int position)
                {
                    super(MyJCPageTable.this, position);
                }

                public JCUnit.Measure basicHeight()
                {
                    return(super.basicHeight());
                }
            }

        }

        /**
         * Preview page that can sit in a scroll pane: it asks for a 450 by 200 viewport, scrolls
         * 20 pixels per unit and a full visible height per block, and never stretches to the
         * viewport, so scroll bars appear for a larger page.
         */
        static public class MyJCPrintPage extends JCPrintPage implements Scrollable
        {
            protected Dimension preferredViewportSize;

            public MyJCPrintPage(JCAWTScreenPrinter printer)
            {
                super(printer);
                setPreferredScrollableViewportSize(new Dimension(450, 200));
                }

            public Dimension getPreferredScrollableViewportSize()
            {

                return(preferredViewportSize);
            }

            public void setPreferredScrollableViewportSize(Dimension size)
            {
                preferredViewportSize = size;
            }

            public int getScrollableUnitIncrement(Rectangle visibleRect,
                int orientation, int direction)
            {
                return 20;
            }

            public int getScrollableBlockIncrement(Rectangle visibleRect,
                int orientation, int direction)
            {
                return visibleRect.height;
            }

            public boolean getScrollableTracksViewportWidth()
            {
                return false;
            }

            public boolean getScrollableTracksViewportHeight()
            {
                return false;
            }
        }

        /**
         * Screen printer whose component is a scrollable MyJCPrintPage, which buildNoneHtmlReport
         * sizes and attaches to the document.
         */
        static public class MyJCAWTScreenPrinter extends JCAWTScreenPrinter
        {
            public MyJCAWTScreenPrinter()
            {
                super();

                component = new MyJCPrintPage(this);
            }
        }

        /**
         * CSS font-family entry for a style. The family "couriernew" gives an empty string, and
         * names with spaces are quoted, so "Times New Roman" gives font-family: "Times New
         * Roman";.
         */
        private String getFontFamily(JCTextStyle styleInfo)
        {
            String fontFamilyStr = "";
            String fontFamily = styleInfo.getFontFamily();
            if( !fontFamily.equals("couriernew") )
            {
                if( fontFamily.indexOf(" ") == -1 )
                fontFamilyStr = "font-family: " + styleInfo.getFontFamily() + "; ";
                else
                fontFamilyStr =
                    "font-family: \"" + styleInfo.getFontFamily() + "\"; ";
                }
            return fontFamilyStr;
        }

        private String getFontSize(JCTextStyle styleInfo)
        {
            return "font-size: " + styleInfo.getFont().getSize() + "pt; ";
        }

        /**
         * CSS italic and bold entries taken from the AWT style bits.
         */
        private String getFontStyle(JCTextStyle styleInfo)
        {
            String styleStr = "";
            int fstyle = styleInfo.getFontStyle();
            if( (fstyle & Font.ITALIC) == java.awt.Font.ITALIC )
            styleStr += "font-style: italic; ";

            if( (fstyle & Font.BOLD) == java.awt.Font.BOLD )
            styleStr += "font-weight:bold; ";

            return styleStr;
        }

        /**
         * CSS text-align from the alignment code: 2 gives left, 3 right and any other code center.
         */
        private String getAlignment(JCTextStyle styleInfo)
        {
            String outStr = "";
            int alignment = styleInfo.getAlignment();

            // 2 = left, 3 = right, anything else is centered
            String alignmentString = "center";
            if( alignment == 2 )
            alignmentString = "left";
            else if( alignment == 3 )
            alignmentString = "right";

            outStr += "text-align: " + alignmentString + "; ";
            return outStr;
        }

        /**
         * Finds the raw font entry with the given identifier and returns its "justification" text,
         * used directly as a CSS value; null or an unknown identifier gives "left".
         */
        private String getAlignmentFromFontList(GtValue cFont)
        {
            String alignString = "left";
            if( cFont == null )
            {
                return alignString;
                }

            for( int i = 0; i < origFontList.size(); i++ )
            {
                GtAttrList fontAl = origFontList.valueAt(i).getAttrListValue();
                String dontId = fontAl.getSingleValueForAttr("font identifier").
                    getStringValue();

                if( dontId.equals(cFont.getStringValue()) )
                {
                    alignString = fontAl.getSingleValueForAttr("justification").
                        getStringValue();

                    break;
                    }
                }

            return alignString;
        }

        /**
         * Indexed by point size 0 to 41; getFontString maps larger sizes to the last entry. The
         * values are used as HTML font size steps.
         */
        protected final static int[] pointMapping = new int[]
        { 1, 1, 1, 1, 1, 1, 1, 1, 1, 2,
            2, 2, 3, 3, 4, 4, 4, 5, 5, 5,
            5, 5, 6, 6, 6, 6, 6, 6, 6, 6,
            6, 7, 7, 7, 7, 7, 7, 7, 7, 7,
            7, 7
        };

        /**
         * HTML font tag for a point size, relative to the default text size. Equal sizes, or sizes
         * with the same mapped step, give the absolute tag for the default's step. Otherwise a
         * signed step difference, capped at 4, is used. With a 12 point default (step 3), 20
         * points (step 5) gives size=+2 and 8 points (step 1) gives size=-2. Sizes above 41 use
         * the last step.
         */
        private String getFontString(int fontSize)
        {

            Font defaultFont = JCTextStyle.DEFAULT_TEXT.getFont();
            int defaultFontSize = defaultFont.getSize();
            int base = pointMapping[defaultFontSize];
            String fontString = "<font size=" + base + ">";

            if( fontSize != defaultFontSize )
            {
                int size = pointMapping[Math.min(fontSize, pointMapping.length - 1)];
                if( base != size )
                {
                    int sizeDelta;
                    String posNeg;
                    if( base > size )
                    {
                        posNeg = "-";
                        sizeDelta = base - size;
                        }
                    else
                    {
                        posNeg = "+";
                        sizeDelta = size - base;
                        }

                    if( sizeDelta > 4 )
                    sizeDelta = 4;

                    fontString = "<font size=" + posNeg + sizeDelta + ">";
                    }
                }
            return fontString;
        }

        /**
         * Replaces the five HTML special characters with entities; null stays null.
         */
        private static String encodeHtml(String s)
        {
            if( s == null )
            return null;

            StringBuffer sb = new StringBuffer(s.length() + 16);
            for( int i = 0; i < s.length(); i++ )
            {
                char c = s.charAt(i);
                switch( c )
                {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&#39;"); break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }

        /**
         * HTML chart export: a blank letter document on the HTML printer from startStream, the
         * title in the title style, then the charts, without taking the constraint height off the
         * first chart. Any exception is only reported through Debug, so the report still counts as
         * generated.
         */
        public void exportChartHTML()
        {
            document = new JCDocument(printer, JCDocument.BLANK_8p5X11);
            JCFlow myflow = new JCFlow(document);
            try
            {
                myflow.setCurrentTextStyle(titleStyle);
                myflow.newParagraph();
                myflow.print(reportTitle);
                myflow.newParagraph();

                flowChart(bodyStyle, false);
                document.print();
            }
            catch( Exception e )
            {
                Debug.println(e);
                }
            }
        }

}
