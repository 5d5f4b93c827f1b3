/*
 * Builds a report from a settings list (meta) and a list of data rows (instance), and writes it as
 * CSV, HTML, PDF, PostScript, a screen preview or a print job. constructReport picks a subclass
 * from the "printer" setting. The caller then runs generateReport, which opens the output through
 * startStream (showing a save dialog when no filename is set), calls buildReport and then always
 * calls closeStream. PageLayoutGReport lays out either a table, with indents, rollup rows and
 * page-break tracking, or one or more charts using page frames and flows; for table-view HTML it
 * writes the markup itself. CSVGReport writes quoted, comma-separated lines. The open stream,
 * fileDir, constrains and columnFormatters are filled by earlier steps and read by later ones, so
 * buildReport depends on startStream having run first.
 */
package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.FixedAmountFormatter;
import COM.ralvarex.gwt.gtpanel.GtDecimalFormatter;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.StringFormatter;
import COM.ralvarex.gwt.gtpanel.components.ChartExGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.ChartGtAttrDisplay;
import COM.ralvarex.util.I18N;

import com.klg.jclass.chart.JCChart;
import com.klg.jclass.page.EndOfFrameException;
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
import java.security.AccessController;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.Scrollable;
import javax.swing.filechooser.FileFilter;

import sun.security.action.GetPropertyAction;

/************************************************************************************
*
* This class creates a report from a GtAttrList of report settings and a GtValueList
* of report data. The report can be sent to a printer, a preview, a PDF file, a html
* file, a Postscript file or CSV file.
*
************************************************************************************/
public class GReport {
    // List of columns (report headers)
    GtValueList displayColumns;

    // Stream where outputted information will be flowed
    FileOutputStream stream = null;
    /**
     * Absolute path of the output file with its extension removed, set at the end of startStream.
     * HTML chart export appends "_images" to it to name the image directory, so /tmp/sales.html
     * gives /tmp/sales and then /tmp/sales_images.
     */
    String fileDir = null;

    // Constrain description
    Vector constrains;

    /**
     * One entry per component, in componentList order, rebuilt by flowTable and by
     * CSVGReport.buildReport. A null entry means the cell value is formatted with no formatter;
     * string formatters are replaced by null on purpose.
     */
    Format columnFormatters[];

    // List of columns attributes (for each column: column header font, column font,
    // display name, control_column, etc...)
    GtAttrList componentList;

    // Report settings
    GtAttrList meta;

    // Report data
    GtValueList instance;

    // Export type (pdf, html, postscript, csv, preview, print)
    String printerType;

    // If TRUE then the report layout is table_view else the layout is chart
    boolean tableView;

    /**
     * Owner of the save dialog. For the "print" type, whether it is null also decides if a print
     * dialog is shown.
     */
    Component parentComponent;

    /**
     * Created on first use and kept in a static field, so every report in the JVM reuses the same
     * chooser and keeps its state between exports.
     */
    private static JFileChooser fileChooser;

    /**
     * Factory that reads the "printer" setting and returns the matching subclass, or null for any
     * type it does not know, so callers must check for null before calling generateReport.
     */
    public static GReport constructReport(GtAttrList meta,
                                          GtValueList instance,Component comp)
    {
        // When the "printer" attribute is missing, the type falls back to "preview".
        GtValue ptVal=meta.getSingleValueForAttr("printer");
        String printerType="preview";

        if(ptVal!=null) printerType=ptVal.getStringValue();

        // "csv" is the only type handled by CSVGReport; the five page-based types all go to
        // PageLayoutGReport.
        if(printerType.equals("csv")) {
            return new CSVGReport(meta,instance,printerType,comp);
        } else if(printerType.equals("html") || printerType.equals("pdf") ||
                   printerType.equals("postscript") || printerType.equals("preview") ||
                   printerType.equals("print")) {
            return new PageLayoutGReport(meta,instance,printerType,comp);
        }
        return null;
    }

    /**
     * Requires a "display_mode" attribute, since its string value is read with no null check. The
     * "components" list is loaded only in table view, so getComponentList's IllegalStateException
     * can only arise there, and later code that reads componentList relies on table view.
     */
    public GReport(GtAttrList meta,GtValueList instance,String printerType,Component parentComponent) {
        this.meta=meta;
        this.instance=instance;
        this.printerType=printerType;
        this.parentComponent=parentComponent;
        // tableView is true only for the exact string "table_view"; any other mode is laid out as
        // charts.
        this.tableView=meta.getSingleValueForAttr("display_mode").getStringValue().equals("table_view");


        this.displayColumns=meta.getValueListForAttr("columns");

        if(tableView)
            componentList=getComponentList();
    }

    /**
     * Returns the written file name, or null when nothing was written to a file (preview and
     * print) or when the user cancelled the save dialog.
     */
    public String generateReport() throws Exception {
        String fName= null;
            // startStream must run before buildReport, because buildReport writes to the stream
            // and may use fileDir, both of which startStream sets.
            try {
                fName= startStream();
                buildReport();
            } catch (FileNotFoundException fnf) {
                throw fnf;
            } catch (OperationCanceledException oce) {
                // do nothing
            } finally {
                // Runs on success, on cancel and on any exception, so a stream opened before a
                // failed build is still closed.
                closeStream();
            }

        return fName;
    }

    /**
       Starts stream for writting report.

       @return name of the file where report stream information will be outputted (only for
               printer formats csv, html, pdf and postscript).

    */
    public String startStream() throws FileNotFoundException, OperationCanceledException {
        // A "filename" setting skips the dialog entirely; with it set, export runs without user
        // interaction.
        GtValue filename=meta.getSingleValueForAttr("filename");
        ExportFilter filter = new ExportFilter(printerType);
        File file=null;
        String fullName = null;

        if(filename==null) {
            if(fileChooser==null) fileChooser=new JFileChooser();

            // Leaves only this export's filter in the chooser, so a chooser reused from a CSV
            // export does not keep offering CSV files for a PDF.
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.resetChoosableFileFilters();
            fileChooser.addChoosableFileFilter(filter);

            // Null out the name field, if the chooser UI supports it
            try {
                // Calls setFileName(null) on the chooser UI through reflection, so a name typed in
                // an earlier export is cleared. Not every look and feel has this method, so any
                // failure is ignored and the dialog still opens.
                Object ui=fileChooser.getUI();
                Class[] pTypes=new Class[1];

                // Caches the String class in the static stringClass on first use.
                pTypes[0]= stringClass==null? (stringClass=classForName("java.lang.String")): stringClass;

                Method setFN=ui.getClass().getMethod("setFileName",pTypes);
                String[] args=new String[1];
                args[0]=null;
                setFN.invoke(ui,args);
            } catch(Exception e) {
            }

            // Repeats until a file is opened for writing; the only other way out is the
            // OperationCanceledException thrown when the dialog is not approved.
            while(true) {
                int returnVal = fileChooser.showSaveDialog(parentComponent);

                // Any result other than approve, including a dialog error, counts as a cancel.
                if(returnVal != JFileChooser.APPROVE_OPTION) {
                    throw new OperationCanceledException();
                }

                file=fileChooser.getSelectedFile();

                // The chosen name gets the export's extension unless it already has it, so
                // choosing "sales" for PDF writes "sales.pdf".
                fullName=filter.extendFilename(file);
                file=new File(fullName);

                // The overwrite check runs on the extended name. Answering No reopens the dialog
                // instead of aborting.
                if (file.exists()) {
                    Object[] arguments= {file.getName()};
                    String btn =
                        GwtDialog.questionDialog(null,
                                                 MessageFormat.format(I18N.
                                                  JI18N("File {0} already exists. Do you want to replace it?"),arguments));
                    if(btn.equals(GwtDialog.NO_BUTTON)) {
                        continue;
                    }
                }

                try {
                    // If opening fails, the problem is shown in an error dialog and the loop shows
                    // the save dialog again.
                    stream=new FileOutputStream(file);
                    break;
                } catch (FileNotFoundException fnf) {
                    Object[] arguments= {fnf.getMessage()};
                    FileNotFoundException fail = new FileNotFoundException(MessageFormat.format(I18N.
                            JI18N("Problem encountered with file: {0}"),
                            arguments));
                    GwtDialog.exceptionDialog(null, fail);
                }
            }
        } else {
            try {
                // With a preset filename there is no retry: an open failure is rethrown with the
                // original exception as its cause.
                fullName= filter.extendFilename(filename.getStringValue());
                file=new File(fullName);
                stream=new FileOutputStream(file);
            } catch (FileNotFoundException fnf) {
                Object[] arguments= {file.getName()};
                FileNotFoundException fail = new FileNotFoundException(MessageFormat.format(I18N.
                        JI18N("Problem encountered with file: {0}"),
                        arguments));
                fail.initCause(fnf);
                throw fail;
            }
        }
        // Uses the absolute path of the file actually opened. Because extendFilename always leaves
        // the export extension last, removeExtention strips exactly that extension.
        fileDir= filter.removeExtention(file.getAbsolutePath());
        return fullName;
    }

    /**
     * No-op in the base class; each subclass supplies the real output for its type.
     */
    public void buildReport() throws Exception {}

    /**
       This method closes the current stream.
    */
    public void closeStream() {
        // Every exception is ignored, including the case where no stream was ever opened (stream
        // still null).
        try{stream.close();}catch(Exception e){}
    }

    /**
       This method flows constrain information within the current stream.
    */
    public void flowConstrains() {
        // Recreated on each call, so the vector is empty rather than stale when the "text" setting
        // is missing or empty.
        constrains = new Vector();


        GtValue textVal= meta.getSingleValueForAttr("text");

        // Build the constrain string
        if(textVal==null || textVal.getStringValue().equals("")) {
            return;
        }

        String text= textVal.getStringValue();
        int start= 0;
        int end= 0;
        String str;
        // Splits the text on '\n', keeping empty pieces. "a\nb\n" gives "a", "b" and then "" from
        // the final substring(4), so a trailing newline adds one empty line.
        while(end!=-1){
            end=text.indexOf('\n',start);
            if(end==-1){
                str=text.substring(start);
            }
            else{
                str=text.substring(start,end);
            }
            constrains.addElement(str);
            start=end+1;
        }
    }

    /**
       Gets the string corresponding to the specified value list formatted with the
       specified format.

       @param vl GtValueList containing the values to be formatted
       @param columnFormat format to be applied to the GtValueList values
       @param removeNonAscii if true all non ascii characters are removed.

       @return string with all vl values formatting with "columnFormat"
    */
    public String getCellValue(GtValueList vl, Format columnFormat,
                               boolean removeNonAscii) {
        String str;
        // Only the first value of the list is shown; a null or empty list gives "" and no
        // formatter is called.
        if(vl==null || vl.size()==0) return "";

        GtValue val=vl.valueAt(0);

        //Format the value
        str= GtUtils.formatValue(vl.valueAt(0), columnFormat);

        // Remove the non-ascii characters if needed (only for PDF and postscript exports)
        if(removeNonAscii) {
            // Non-ASCII removal is applied only to values whose type code is 6; values of other
            // types keep their characters even when removeNonAscii is true.
            if (val != null && val.getType() == 6) {
                str= GtUtils.removeNonAsciiCharacters(str);
            }
        }
        return str;
    }

    /**
       This method returns the column index corresponding to the specified column name.

       @param columns column list to be searched
       @param key column name

       @return the column index corresponding to the specified column name of -1 if the
               column cannot found.
    */
    public int getColumnIndex(GtValueList columns, String key) {
        // Linear search that returns the first column whose string value equals key exactly
        // (case-sensitive). Callers such as the rollup and CSV code index arrays with the result,
        // so a key that is not found gives -1 and an index error there.
        for(int i=0; i<columns.size(); i++){
            if(columns.valueAt(i).getStringValue().equals(key)){
                return i;
            }
        }
        return -1;
    }


    /** PageLayoutGReport */
    public static class PageLayoutGReport extends GReport {
        // true -> Landscape view, false -> Portrait view
        boolean landscape=true;
        /**
         * Zoom setting as a fraction, for example "zoom" 150 gives 1.5. It scales page sizes in
         * getPageDimensions and font sizes in parseFonts.
         */
        double zoomFactor;

        /**
         * Setting that names the default font identifier. When present, it selects the body and
         * header styles and the chart font.
         */
        GtValue defaultFontVl;
        /**
         * Maps font identifiers to styles built by parseFonts with the zoom already applied. The
         * lookups below assume every referenced identifier is present.
         */
        Hashtable fontList;

        /**
         * Output device for page layouts. It is set in startStream for HTML charts, in buildReport
         * for PDF, PostScript and preview, and in buildNoneHtmlReport for print.
         */
        JCPrinter printer;
        /**
         * Created in buildNoneHtmlReport or exportChartHTML. flowTable, flowChart and
         * flowConstrains(JCFlow) all draw into it, so they need it to exist first.
         */
        JCDocument document;

        // If TRUE all Non-Ascii characters will be removed
        boolean stripNonAscii;

        // Default values for printed pages
        static final Color background = new Color(254,255,248);
        /**
         * US Letter in points at 72 per inch (8.5 by 11 inches). It is the page size used unless a
         * subclass changes pageSize.
         */
        static final Rectangle2D.Double letter = new Rectangle2D.Double(0.0, 0.0, 612.0, 792.0);
        /**
         * A4 in points, kept as an alternative value for pageSize.
         */
        static final Rectangle2D.Double a4     = new Rectangle2D.Double(0.0, 0.0, 595.3, 841.9);
        /**
         * Portrait page rectangle in points; getPageDimensions swaps its sides for landscape.
         */
        protected Rectangle2D pageSize = letter;

        // Template of a simple report with a header, a body and a footer written in xml format
        static String template =
"<?xml version=\"1.0\"?><!DOCTYPE JCPAGETEMPLATE SYSTEM \"JCPageTemplate.dtd\">\n" +
"<JCPAGETEMPLATE TITLE=\"8p5x11\">\n" +
"    <PAGE NAME=\"8p5x11\" UNIT=\"inches\" FIRST=\"true\">" +
"        <LOCATION X=\"0\" Y=\"0\"/>" +
"        <SIZE WIDTH=\"8.5\"  HEIGHT=\"11\"/>" +
"        <FRAME NAME=\"header\" UNIT=\"inches\">" +
"            <LOCATION X=\"1\" Y=\"0.25\"/>" +
"            <SIZE WIDTH=\"6.5\"  HEIGHT=\"0.75\"/>" +
"        </FRAME>" +
"        <FRAME NAME=\"body\" UNIT=\"inches\">" +
"            <LOCATION X=\"1\" Y=\"1\"/>" +
"            <SIZE WIDTH=\"6.5\"  HEIGHT=\"9\"/>" +
"        </FRAME>" +
"        <FRAME NAME=\"footer\" UNIT=\"inches\">" +
"            <LOCATION X=\"1\" Y=\"10.25\"/>" +
"            <SIZE WIDTH=\"6.5\"  HEIGHT=\"0.75\"/>" +
"        </FRAME>" +
"        <FLOWFRAME NAME=\"body\"/>" +
"        <FLOWPAGE NAME=\"8p5x11\"/>" +
"        <FLOWSECTION NAME=\"8p5x11\"/>" +
"    </PAGE>" +
"</JCPAGETEMPLATE>\n" ;

        /**
         * Placeholder value, replaced by the required "title" setting in getFontsAndData.
         */
        String reportTitle="title";

        // Report body style (see JCTextStyle for more description)
        JCTextStyle bodyStyle=null;

        // Report footer style (see JCTextStyle for more description)
        JCTextStyle footerStyle=null;

        // Report title style (see JCTextStyle for more description)
        JCTextStyle titleStyle=null;

        // Report header style (see JCTextStyle for more description)
        JCTextStyle headerStyle=null;

        // Table header style (see JCTextStyle for more description)
        JCTextStyle tableHeaderStyle=null;

        // Out stream for the HTML file
        BufferedOutputStream out = null;

        // Font list as given in the report settings
        GtValueList origFontList = null;

        // Components of the HTML file
        String htmlheader="";
        /**
         * HTML title paragraph plus the constraint table. exportHTML fills it and flowTable writes
         * it after the head.
         */
        String reportheader="";
        /**
         * Opening body tag, written by flowTable between the head and reportheader.
         */
        String reportbody="";

        // Tags for the HTML file
        String bodyFontTag = null;
        /**
         * HTML font-size tags made by getFontString from the title and table-header style sizes;
         * they are used around the title and around each column header.
         */
        String titleFontTag = null;
        String tableHeaderFontTag = null;



        /**
         * Orientation defaults to landscape, and is portrait only when "orientation" is present
         * and not "landscape". Zoom defaults to 1.
         */
        public PageLayoutGReport(GtAttrList meta,GtValueList instance,String printerType,Component parentComponent) {
            super(meta,instance,printerType,parentComponent);

            GtValue orientation=meta.getSingleValueForAttr("orientation");
            if(orientation!=null) this.landscape= orientation.getStringValue().equals("landscape");

            GtValue zoom=meta.getSingleValueForAttr("zoom");
            // Integer percent to factor: 75 gives 0.75.
            if(zoom!=null) zoomFactor= zoom.getIntValue()/100.0;
            else zoomFactor=1;
        }

        /**
           Starts stream for writting report.

           @return name of the file where report information will be written.
        */
        public String startStream() throws FileNotFoundException, OperationCanceledException {
            // Returns null for preview and print, which write to no file, so generateReport also
            // returns null for them.
            String ret= null;

            // HTML chart export needs an image directory beside the page, because each chart is
            // written as a JPEG file and linked from the HTML; "/tmp/r.html" gives
            // "/tmp/r_images". Table-view HTML only opens the file here and builds its markup
            // later.
            if(printerType.equals("html") && !tableView) {
                ret= super.startStream();

                File imageDir= new File(fileDir+"_images");
                imageDir.mkdirs();
                printer= new MyJCHTMLPrinter(this, stream, imageDir.getAbsolutePath());
            } else if(!(printerType.equals("preview") || printerType.equals("print"))) {
                ret= super.startStream();
            }

            return ret;
        }

        /**
           This method closes the current stream.
        */
        public void closeStream() {
             // Preview and print never opened a file, so the base close is skipped for them.
             if(!(printerType.equals("preview") || printerType.equals("print"))) {
                super.closeStream();
             }
        }

        /**
         * Returns whichever printer the export path has set; it is null before startStream or
         * buildReport has assigned one.
         */
        public JCPrinter getPrinter() {
            return printer;
        }

        /**
         * Null until buildNoneHtmlReport or exportChartHTML has run.
         */
        public JCDocument getDocument() {
            return document;
        }

        /**
         * Resets all five styles to "default text" and then overrides them from the font settings.
         * The order matters: fontList must be built before any lookup, and each named font
         * replaces only its own style.
         */
        private void getFontsAndData(){
            this.bodyStyle=JCTextStyle.stringToStyle("default text");
            this.footerStyle=JCTextStyle.stringToStyle("default text");
            this.titleStyle=JCTextStyle.stringToStyle("default text");
            this.headerStyle=JCTextStyle.stringToStyle("default text");
            this.tableHeaderStyle=JCTextStyle.stringToStyle("default text");

            this.defaultFontVl= meta.getSingleValueForAttr("default font");
            this.origFontList = meta.getValueListForAttr("font list");

            // Parses the whole "font list" with the current zoom, so every style size already
            // includes the zoom factor.
            this.fontList= GReport.parseFonts(meta,zoomFactor);

            // The default font drives both the body and header styles; the title, column-header
            // and footer styles stay on "default text" unless their own settings exist.
            if(this.defaultFontVl!=null){
                bodyStyle=(JCTextStyle)fontList.get(this.defaultFontVl.getStringValue());
                headerStyle=(JCTextStyle)fontList.get(this.defaultFontVl.getStringValue());
            }

            GtValue fVal;
            if((fVal= meta.getSingleValueForAttr("title font"))!=null){
                titleStyle=(JCTextStyle)fontList.get(fVal.getStringValue());
            }

            if((fVal= meta.getSingleValueForAttr("default column header font"))!=null){
                tableHeaderStyle=(JCTextStyle)fontList.get(fVal.getStringValue());
            }

            if((fVal= meta.getSingleValueForAttr("footer font"))!=null) {
                footerStyle=(JCTextStyle) fontList.get(fVal.getStringValue());
            } else { //Create a new style based on the default
                // Without a footer font, the footer gets a copy of the default style set to
                // alignment 4 (the value parseFonts uses when justification is neither left nor
                // right), so other styles built from "default text" are not changed.
                footerStyle=(JCTextStyle)footerStyle.clone();
                footerStyle.setAlignment(4);
            }

            // "title" is required; a missing attribute fails here before any output is produced.
            this.reportTitle= meta.getSingleValueForAttr("title").getStringValue();

       }

        /**
         * getFontsAndData must run first, because every export path reads the styles and title it
         * sets. HTML is split by layout; the other types choose a printer and share
         * buildNoneHtmlReport.
         */
        public void buildReport() throws Exception {
            getFontsAndData();

            // Table-view HTML is written by hand, while chart HTML goes through the
            // MyJCHTMLPrinter created in startStream.
            if(printerType.equals("html")) {
                if(tableView) {
                    exportHTML();
                } else {
                    exportChartHTML();
                }
            } else {
                // PDF and PostScript turn on stripNonAscii, which getCellValue and
                // flowConstrains(JCFlow) use to drop non-ASCII characters from the text they
                // print.
                if(printerType.equals("pdf")) {
                    printer = new JCPDFPrinter(stream);
                    stripNonAscii = true;
                } else if(printerType.equals("postscript")) {
                    printer = new JCPostScriptPrinter(stream);
                    stripNonAscii = true;
                } else if(printerType.equals("preview")) {
                    // For "print" no printer is chosen here; buildNoneHtmlReport creates it once
                    // the page size and orientation are known.
                    printer = new MyJCAWTScreenPrinter();
                }
                buildNoneHtmlReport();
            }
        }

        /**
         * Lays out a single named page from the XML template, resizes its frames to the oriented,
         * zoomed page, prints the title and page number, flows the table or chart into the body,
         * and then either prints the document or attaches it to the preview component.
         */
        public void buildNoneHtmlReport() throws Exception {

            List templateList;

            // Parses the template string defined above; the page, frame and flow names used below
            // must match names in that XML.
            templateList = JCPageTemplate.loadTemplates(new StringReader(template));

            document = new JCDocument(printer, templateList);

            JCPage page = document.stringToTemplate("8p5x11");

            page.setFirstTemplate(true);


            // Overrides the template's fixed 8.5 by 11 inch size with the page size after
            // orientation and zoom are applied.
            JCUnit.Dimension pageDimension= getPageDimensions(landscape, pageSize);
            page.setSize(pageDimension);

            // For printing, switch the document to an AWT printer set up
            // with the page size and orientation.
            if(printerType.equals("print")) {
                // The print page format uses the whole page rectangle as its imageable area and
                // carries the report orientation to the print job.
                Rectangle2D r2d=page.getPageSize();

                PageFormat pageFormat=new PageFormat();
                Paper paper=new Paper();

                paper.setImageableArea(r2d.getX(),r2d.getY(),r2d.getWidth(),r2d.getHeight());
                pageFormat.setPaper(paper);
                pageFormat.setOrientation((landscape)?PageFormat.LANDSCAPE:PageFormat.PORTRAIT);

                try {
                    // The print dialog is shown only when a parent component exists. If the
                    // printer cannot be created, for example because the user cancelled the job,
                    // the report stops here without printing or throwing.
                    printer=new MyJCAWTPrinter(pageFormat,parentComponent != null);
                } catch(Exception e) {
                    return;
                }
                // Fetching the graphics starts the print job and its worker thread before the
                // document is switched to this printer.
                printer.getGraphics();

                document.setPrinter(printer);
            }

            JCFrame headerFrame= page.stringToFrame("header");
            JCFrame footerFrame= page.stringToFrame("footer");
            JCFrame bodyFrame= page.stringToFrame("body");


            // Header, footer and body keep 1-inch side margins. For landscape Letter at zoom 1 (11
            // by 8.5 inches), the frames are 9 inches wide, the footer sits at y 7.75 and the body
            // is 9 by 6.5 inches.
            headerFrame.setSize(new JCUnit.Dimension(JCUnit.INCHES, pageDimension.getWidth().getAs(JCUnit.INCHES)-2.0, 0.75));
            footerFrame.setSize(new JCUnit.Dimension(JCUnit.INCHES, pageDimension.getWidth().getAs(JCUnit.INCHES)-2.0, 0.75));
            footerFrame.setLocation(new JCUnit.Point(JCUnit.INCHES, 1.0, pageDimension.getHeight().getAs(JCUnit.INCHES)-0.75));

            JCUnit.Point point = new JCUnit.Point(JCUnit.INCHES, 1.0, 1.0);
            bodyFrame.setLocation(point);
            bodyFrame.setSize(new JCUnit.Dimension(JCUnit.INCHES, pageDimension.getWidth().getAs(JCUnit.INCHES)-2.0, pageDimension.getHeight().getAs(JCUnit.INCHES)-2.0));

            // The header frame holds only the title, and the footer prints the page-number macro
            // on each page.
            headerFrame.print(titleStyle, reportTitle);

            footerFrame.print(footerStyle, TextMacro.PAGE_NUMBER);

            // A flow is created on the document here; flowTable and flowChart get theirs through
            // document.getFlow().
            JCFlow flow = new JCFlow(document);
            // In page layouts, chart mode counts the constraint height when sizing the first
            // chart; table mode subtracts it from the first page's available height inside
            // flowTable.
            if(tableView) {
                flowTable(bodyStyle,false);
            } else {
                flowChart(bodyStyle,true);
            }
            // Print the document, or display the Preview in the GUI.
            if(printerType.equals("pdf") || printerType.equals("postscript")||
                printerType.equals("print"))
                    document.print(printer);
            else {
                // screen size might not be 8.5 by 11 inches - compensate
                Dimension d = new Dimension(
                                                (int)(flow.getCurrentPage().getPageSize().getWidth()*1.05),
                                                (int)(flow.getCurrentPage().getPageSize().getHeight()*1.05)
                                            );
                // Preview is shown as the first page on the custom print page, enlarged by 5%; for
                // example a 792-point wide page asks for int(831.6) = 831 pixels.
                JCPrintPage printPage= (JCPrintPage)((MyJCAWTScreenPrinter)printer).getComponent();
                printPage.setBackground(background);
                printPage.setPreferredSize(d);
                printPage.setSize(d);
                printPage.setDocument(document);
                printPage.setPage(0);

                printPage.revalidate();
            }
        }

        /**
         * Prepares the HTML head styles, font tags, title and constraint table in fields and hands
         * over to flowTable, which finishes the head, writes everything and closes the stream. The
         * style block is deliberately left open here because flowTable appends the per-column
         * classes before closing it.
         */
        public void exportHTML() {
            // create the html file output stream
            out = new BufferedOutputStream(stream);

            // Create Styles block
            String titleStyleStr = "p#title { " +  getFontFamily(titleStyle) + getFontStyle(titleStyle) +
                                   getAlignment(titleStyle) + "}\n";
            // Each block is a CSS rule built from the style's family, bold or italic flags and
            // alignment.
            String bodyStyleStr = "td#body { " + getFontFamily(bodyStyle) + getFontStyle(bodyStyle)
                                  + getAlignment(bodyStyle) + "}\n";
            String headerStyleStr = "td#header {" + getFontFamily(headerStyle) + getFontStyle(headerStyle)
                                    + getAlignment(headerStyle) + "}\n";

            // Sizes become relative HTML font tags based on the default text size; see
            // getFontString.
            bodyFontTag = getFontString(bodyStyle.getFont().getSize());
            titleFontTag = getFontString(titleStyle.getFont().getSize());
            tableHeaderFontTag = getFontString(tableHeaderStyle.getFont().getSize());

            // The document date comes from the current time truncated to whole seconds, formatted
            // with the shared date-time formatter.
            htmlheader = "<html>\n" +
                         "<head>\n" +
                         "<title>Exported report data. Document dated: " +
                         GtUtils.formatValue(GtValue.createGtValueTime(
                         (long)(new Date().getTime())/1000), GtUtils.dateTimeFormatter) + "</title>\n" +
                         "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                         "<style type=\"text/css\">\n" +
                         titleStyleStr +headerStyleStr +bodyStyleStr;

            reportbody = "<body>\n";

            // The title is escaped, so characters such as < or & in it do not break the markup.
            reportheader = "<p id=title align=center>" + titleFontTag + "<b>\n" + escapeHtml(reportTitle) + "\n</b></font></p>\n";

            // Add controlling conditions to the report
            flowConstrains();

            // Each constraint line becomes one row of a centered table in the header style. With
            // no "text" setting the table is emitted empty.
            reportheader += "<p align=\"center\">\n<table>\n";

            for(int row=0; row<constrains.size(); row++){
                  String text=(String)constrains.elementAt(row);
                  reportheader += "<tr><td id=header>"+ bodyFontTag + escapeHtml(text) + "</font></td></tr>\n";
            }
            reportheader += "</table></p>\n";
            flowTable(bodyStyle,true);
        }

        // Escapes the characters that have a special meaning in HTML text
        private static String escapeHtml(String text) {
            // Replaces the four characters <, >, & and " with entities, for example a<b & "c"
            // becomes a&lt;b &amp; &quot;c&quot;. A null input returns null.
            if(text==null) return null;
            StringBuffer escaped = new StringBuffer(text.length());
            for(int i=0; i<text.length(); i++) {
                char c = text.charAt(i);
                switch(c) {
                    case '<': escaped.append("&lt;"); break;
                    case '>': escaped.append("&gt;"); break;
                    case '&': escaped.append("&amp;"); break;
                    case '"': escaped.append("&quot;"); break;
                    default: escaped.append(c);
                }
            }
            return escaped.toString();
        }


        /**
         * Builds the data table in one of two modes. With isHTML it writes HTML rows straight to
         * out; otherwise it fills a page table cell by cell and prints it into the flow at the
         * end. Rows can carry an indent (leading blank control cells) and be followed by rollup
         * rows and horizontal rules, so the table row index actualTableIndex runs ahead of the
         * data row index. Printing problems in page mode abandon the table without printing it.
         */
        private void flowTable(JCTextStyle bodyStyle, boolean isHTML) {
            // Get the width list for the columns
            GtValueList widths=meta.getValueListForAttr("widths");

            // Get the indent list for the columns
            GtValueList indents=meta.getValueListForAttr("indents");

            // Get the rollups ArrayList for the table
            GtValueList rollups=meta.getValueListForAttr("rollups");

            // Get the control columns ArrayList
            GtValueList controlColumns=meta.getValueListForAttr("control_column");

            // Get the data columns ArrayList
            GtValueList dataColumns=meta.getValueListForAttr("data_column");

            JCFlow flow = null;
            JCTableStyle tableStyle = null;
            MyJCPageTable table = null;
            JCPageTable header = null;
            Vector columnFonts = null;
            Vector columnHeaderFonts = null;

            // Variable used to create HTML output
            String tableheader = "";
            String alignment = "";
            String stylesTH = "";
            String stylesTD = "";
            // Save away the alignment
            Vector alignList = null;

            // For each control column, its position among the display columns. For example,
            // display columns [Region, City, Sales] with controls [Region, City] give [0, 1]; a
            // control name that is not found keeps the default 0.
            int controlIndexs[] = null;

            if(controlColumns != null) {
                controlIndexs = new int[controlColumns.size()];

                for(int i=0; i<controlColumns.size(); i++){
                    String cname=controlColumns.valueAt(i).getStringValue();
                    for(int j=0; j<displayColumns.size(); j++){
                        if(displayColumns.valueAt(j).getStringValue().equals(cname)){
                            controlIndexs[i]=j;
                            break;
                        }
                    }
                }
            }

            // Page mode: each column width is in points, taken from "widths" by position and 100
            // points when the list is missing or shorter than the column list.
            if(!isHTML) {
                Vector columns = new Vector(displayColumns.size());
                // Build the columns array
                for(int i=0; i<displayColumns.size(); i++) {
                    int w;
                    if(widths!=null && i<widths.size())
                        w= widths.valueAt(i).getIntValue();
                    else w = 100;
                    JCUnit.Measure width = new JCUnit.Measure(JCUnit.POINTS, w);
                    columns.add(width);
                }
                // Create the table
                // formatters are applied by the table when created
                flow = document.getFlow();
                // The shared table style is cloned, so settings on this table do not change the
                // library's predefined style.
                tableStyle = (JCTableStyle) JCTableStyle.STYLE_1.clone();
                table = new MyJCPageTable(document, columns, tableStyle);

                table.setAlignment(4);
                // Fits the column widths to the current body frame before the header table is
                // created from them.
                table.fitToFrame(flow.getCurrentFrame(), bodyStyle);
                header = table.createHeaders();

                // Page mode only: per-column text styles, kept in componentList order.
                columnFonts = new Vector(componentList.size());
                columnHeaderFonts = new Vector(componentList.size());
            } else {
                // HTML mode: the table header row is collected here and written together with the
                // head once all column styles are known.
                tableheader = "<p align=center>\n<table border=\"1\" frame=\"below\" rules=\"groups\"><thead><tr><br>\n";
                alignList = new Vector(componentList.size());
            }


            // Rebuilt for this table in componentList order. The data loop later indexes it by the
            // position of a value within a row, so rows must list their values in component order.
            columnFormatters = new Format[componentList.size()];

            for(int i=0; i < componentList.size(); i++) {
                JCFrame frame = null;
                if(!isHTML)
                    frame = header.getCellFrame(0, i);
                GtAttr component = (GtAttr)componentList.elementAt(i);
                GtAttrList componentAttr = component.getValueList().valueAt(0).getAttrListValue();
                // The formatter comes from the component's own attributes. String formatters are
                // dropped so text prints unchanged.
                columnFormatters[i] = GtUtils.getFormatter(componentAttr);

                //Get rid of null string formatters
                if(columnFormatters[i] instanceof StringFormatter)
                    columnFormatters[i] = null;

                // A fixed-amount formatter first scans the whole data set for column i, and its
                // units are added to the header, for example "Sales (K)".
                if(columnFormatters[i] instanceof FixedAmountFormatter) {
                   ((FixedAmountFormatter)columnFormatters[i]).calculateFixedPosition(instance, i);
                }

                String colName=  componentAttr.getSingleValueForAttr("display_name").getStringValue();

                if(columnFormatters[i] instanceof FixedAmountFormatter) {
                    String units=((FixedAmountFormatter)columnFormatters[i]).getUnits();
                    if(units != null)
                        colName += " (" + units +")";
                }

                GtValue colHeaderFont=componentAttr.getSingleValueForAttr("column header font");
                GtValue colFont=componentAttr.getSingleValueForAttr("column font");

                // A column-specific font overrides the shared table-header or body style; both
                // vectors stay aligned with component positions.
                if(!isHTML) {
                    if(colHeaderFont==null){
                        columnHeaderFonts.addElement(tableHeaderStyle);
                    } else {
                        columnHeaderFonts.addElement(fontList.get(colHeaderFont.getStringValue()));
                    }

                    if(colFont==null) {
                        columnFonts.addElement(bodyStyle);
                    } else {
                        columnFonts.addElement(fontList.get(colFont.getStringValue()));
                    }

                    // A header that does not fit its frame prints a stack trace and abandons the
                    // whole table.
                    try {
                        frame.print((JCTextStyle)columnHeaderFonts.elementAt(i), colName);
                    }
                    catch(EndOfFrameException e) {
			            e.printStackTrace();
                        return;
                    }
                } else {
                    // Formatting for HTML output
                    stylesTH = stylesTH +"th.c" + i + " { text-align: " + getAlignmentFromFontList(colHeaderFont) +
                               "; " + getFontFamily(tableHeaderStyle) + "}\n";
                    // Each column gets CSS classes cN for th and td, with the alignment looked up
                    // from the original font settings; this is what lets cells refer to class "c"
                    // + j.
                    stylesTD = stylesTD + "td.c" + i + " { text-align: " + getAlignmentFromFontList(colFont) +
                               "; " + getFontFamily(bodyStyle) + "}\n";

                    int w;
                    if(widths!=null && i<widths.size())
                        w= widths.valueAt(i).getIntValue();
                    else w = 100;

                    // Uses the same width rule as page mode (list value or 100) as the th width.
                    tableheader +="<th class=\"c" + i + "\" width=" +w +
                                  ">" + tableHeaderFontTag + escapeHtml(colName) +  "</font></th>\n";
                }
            }

            JCUnit.Measure table_height=null;
            JCUnit.Measure available_height=null;
            JCUnit.Measure constrain_height=null;

            // Page mode tracks the height left on the current page. The constraint table is flowed
            // now, so its height is taken off the first page only.
            if(!isHTML) {
                table_height= table.getAvailableHeight();
                available_height= (JCUnit.Measure)table_height.clone();

                constrain_height=flowConstrains(flow);
                if(constrain_height!=null){
                    available_height.subtract(constrain_height);
                }
            } else {
                // HTML mode closes the style block and head that exportHTML left open, then writes
                // head, body start, title, constraints and column headers in one UTF-8 write.
                tableheader +="</tr></thead>\n";

                htmlheader +=stylesTH;
                htmlheader +=stylesTD;
                htmlheader +="</style>\n";
                htmlheader +="</head>\n";

                htmlheader += reportbody + reportheader + tableheader;
                try {
                    byte[] bytes = htmlheader.getBytes("UTF-8");
                    out.write(bytes);
                } catch(IOException e) {
                    e.printStackTrace();
                 }
            }

            // A null instance still yields the headers and an empty table.
            if(instance!=null) {
                MyJCPageTable.MyRow curRow=null;
                String tmpstr = "";
                int rollupIndex=0;
                int actualTableIndex=0;
                GtAttrList currentRollup=null;
                int rollupRow=-1;

                // Rollups are consumed in order; rollupRow holds the data row after which the next
                // rollup appears, and -1 means none remain.
                if(rollups!=null) {
                    currentRollup=rollups.valueAt(rollupIndex).getAttrListValue();
                    rollupRow=currentRollup.getSingleValueForAttr("row number").getIntValue();
                }

                int numRows=instance.size();
                JCUnit.Measure rowHeight=null;
                boolean tbody = true;
                // Each data row may add extra table rows (rollups, rules), so actualTableIndex is
                // advanced separately from dataRow.
                for(int dataRow=0;dataRow<numRows; dataRow++) {
                    tmpstr = "";
                    rowHeight=null;
                    GtAttrList colValues=instance.valueAt(dataRow).getAttrListValue();
                    int indent=0;

                    // When "indents" is present it must have an entry for every data row. An
                    // indent of 2 leaves the first two columns blank, showing that the row repeats
                    // the control values above it.
                    if(indents!=null)indent=indents.valueAt(dataRow).getIntValue();

                    if(isHTML) {
                        if(tbody) {
                            tmpstr += "<tbody>\n";
                            tbody = false;
                        }

                        // HTML rows emit explicit blank cells for the indent, so later cells stay
                        // under their headers.
                        tmpstr += "<tr>\n";
                        for(int j=0; j<indent; j++)
                            tmpstr += "<td>&nbsp</td>\n";
                    }

                    for(int j=indent;j<colValues.size();j++) {
                        GtAttr attr=(GtAttr)colValues.elementAt(j);
                        GtValueList vl=attr.getValueList();
                        if(isHTML) {
                            // HTML cells keep non-ASCII characters and use the column class; an
                            // empty value becomes a non-breaking blank cell.
                            String val= getCellValue(vl,columnFormatters[j],false);
                            if(!val.equals(""))
                                tmpstr = tmpstr + "<td class=\"c" + j + "\">" + bodyFontTag + escapeHtml(val) + "</font></td>\n";
                            else
                                tmpstr +="<td>&nbsp</td>\n";
                        } else {
                            // Page cells may strip non-ASCII, and a value can span several lines;
                            // an empty value is printed as a single space.
                            String val=getCellValue(vl,columnFormatters[j],stripNonAscii);
                            if(val.equals("")) val=" ";

                            try {
                                this.printWithNewlines(table.getCellFrame(actualTableIndex, j), (JCTextStyle)columnFonts.elementAt(j), val);
                            }
                            catch(EndOfFrameException e) {
				                e.printStackTrace();
                                return;
                            }
                        }
                    }

                    if(!isHTML) {
                        // Page-break tracking runs only when indents exist, because only then can
                        // a page break reprint the skipped control cells.
                        if(indents!=null){
                            try {
                                available_height = checkForPageBreak(table, actualTableIndex,
                                                                     available_height, table_height, colValues, indent, columnFonts);
                            }
                            catch(EndOfFrameException e) {
			                    e.printStackTrace();
                                return;
                            }
                        }

                    } else {
                        tmpstr +="</tr>\n";
                    }

                    // This data row closes a group, so one table row is added for each rollup
                    // value set.
                    if(rollupRow==dataRow){
                        GtValueList rollupVals=currentRollup.getValueListForAttr("rollup values");
                        boolean grandTotal = false;
                        for(int rv=0;rv<rollupVals.size();rv++) {
                            GtAttrList rval=rollupVals.valueAt(rv).getAttrListValue();
                            actualTableIndex++;
                            // Column number 0 is the grand total; 1 is labelled TOTAL and higher
                            // numbers SUBTOTAL, and both are then reduced by one to index
                            // controlIndexs. For example, 2 becomes SUBTOTAL at the second control
                            // column.
                            int rollColumn=rval.getSingleValueForAttr("column number").getIntValue();
                            String subtstr = "GRAND TOTAL";
                            if(rollColumn==0) {
                                grandTotal = true;
                                if(isHTML)
                                    tmpstr = tmpstr + "<tfoot><tr>";
                            } else {
                                if(isHTML)
                                    tmpstr = tmpstr + "<tr>";

                                if(rollColumn==1) {
                                    subtstr = "TOTAL";
                                } else {
                                    subtstr = "SUBTOTAL";
                                    if(isHTML) {
                                        for(int j = 0; j < indent-1; j++) {
                                                tmpstr += "<td>&nbsp</td>";
                                        }
                                    }
                                }
                                rollColumn--;
                            }

                            if(isHTML)
                                tmpstr = tmpstr + "<td class=body>" + bodyFontTag + subtstr + "</font></td>\n";
                            else {
                                // The label spans from its control column for controlIndexs.length
                                // minus that column's position columns; with controls at [0, 1]
                                // and a label at position 1, it spans 1 column.
                                table.spanCells(actualTableIndex,controlIndexs[rollColumn],1,
                                		        controlIndexs.length-controlIndexs[rollColumn]);

                                JCTextStyle style=(JCTextStyle)columnFonts.elementAt(controlIndexs[rollColumn]);

                                try {
                                    table.getCellFrame(actualTableIndex,controlIndexs[rollColumn]).print(style,subtstr);
                                }
                                catch(EndOfFrameException e) {
			                        e.printStackTrace();
                                    return;
                                }
                            }
                            if(!isHTML) {

                                try {
                                    for(int j=0;j<rval.size();j++) {
                                        GtAttr attr=(GtAttr)rval.elementAt(j);
                                        GtValueList vl=attr.getValueList();
                                        if(attr.getName().equals("column number")) continue;

                                        // Each rollup attribute other than "column number" is
                                        // named after a display column, and its value is printed
                                        // under that column with that column's formatter.
                                        int dcIndx=getColumnIndex(displayColumns,attr.getName());
                                        String val=getCellValue(vl,columnFormatters[dcIndx],false);

                                        if(val.equals("")) val=" ";
                                        table.getCellFrame(actualTableIndex,dcIndx).print((JCTextStyle)columnFonts.elementAt(dcIndx),val);
                                    }

                                    if(indents!=null){
                                        available_height=checkForPageBreak(table,actualTableIndex,available_height,table_height, null, 0, null);
                                    }

                                    // Every rollup except the grand total is followed by its own
                                    // table row holding a horizontal rule from the control column
                                    // to the last column.
                                    if(!grandTotal) {
                                        actualTableIndex++;
                                        outputHRule(actualTableIndex,controlIndexs[rollColumn],
                                                    displayColumns.size()-controlIndexs[rollColumn],table,tableHeaderStyle);
                                        available_height=checkForPageBreak(table,actualTableIndex,available_height,
                                                                           table_height, null, 0, null);
                                    }
                                }
                                catch(EndOfFrameException e) {
			                        e.printStackTrace();
                                    return;
                                }
                            } else {
                                // HTML rollups walk the row's columns after the label and print
                                // the rollup value whose name matches each column, or a blank cell
                                // when there is none.
                                boolean skipCol = true;
                                for(int k = rollColumn+1; k<colValues.size(); k++){
                                    skipCol = true;
                                    GtAttr attrOrig=(GtAttr)colValues.elementAt(k);
                                    GtValueList vlOrig=attrOrig.getValueList();
                                    for(int j=0;j<rval.size();j++) {
                                        GtAttr attr=(GtAttr)rval.elementAt(j);
                                        GtValueList vl=attr.getValueList();
                                        if(attr.getName().equals("column number")) continue;

                                        if(!attr.getName().equals(attrOrig.getName())) continue;

                                        skipCol = false;
                                        int dcIndx=getColumnIndex(displayColumns,attr.getName());
                                        String val=getCellValue(vl,columnFormatters[k],false);
                                        if(!val.equals(""))
                                            tmpstr = tmpstr + "<td class=\"c" + k +"\">" + bodyFontTag + escapeHtml(val) + "</font></td>\n";
                                        else
                                            tmpstr +="<td>&nbsp</td>\n";
                                        break;
                                    }
                                    if(skipCol)
                                          tmpstr +="<td>&nbsp</td>\n"; //No rollup value for this column
                                }
                                tmpstr +="</tr>\n";
                                // A grand total goes into tfoot; any other rollup closes the
                                // current tbody and opens a new one, so each group is its own row
                                // group.
                                if(grandTotal) {
                                    tmpstr = tmpstr + "</tfoot>\n";
                                } else {
                                    tmpstr = tmpstr + "</tbody>\n";
                                    // Add an extra section of the table
                                    tmpstr = tmpstr + "<tbody>\n";
                                }
                            }
                        }
                        // Reached only when rollups is non-null, because rollupRow stays -1
                        // otherwise.
                        rollupIndex++;
                        if(rollupIndex<rollups.size()) {
                            currentRollup=rollups.valueAt(rollupIndex).getAttrListValue();
                            rollupRow=currentRollup.getSingleValueForAttr("row number").getIntValue();
                        } else rollupRow=-1;
                    } else if(rollups!=null && indents!=null && !isHTML) {
                        try {
                            // On the last data row the next indent is 0, so a rule follows only if
                            // that row itself has indent 0.
                            int nextIndent=0;
                            if((dataRow+1)<instance.size()) //Make sure we are not at the end of the list
                                nextIndent=indents.valueAt(dataRow+1).getIntValue();
                            // Draws a rule under a row when the next row starts at the same or a
                            // shallower level and there is still a deeper control level. For
                            // example, with 3 control columns and current and next indents of 1, a
                            // rule is drawn from column 1 across the remaining columns.
                            if(nextIndent>=indent && (nextIndent+1)<controlColumns.size()) { //Next group is at same level or lower (use >= because last group rolls exactly with previous)
                                actualTableIndex++;
                                outputHRule(actualTableIndex,nextIndent,displayColumns.size()-nextIndent,table,tableHeaderStyle);
                                available_height=checkForPageBreak(table,actualTableIndex,available_height,table_height,null,0,null);
                            }
                        }
                        catch(EndOfFrameException e) {
			                e.printStackTrace();
                            return;
                        }
                    }
                    // Each HTML row is written as soon as it is built. A write failure is turned
                    // into a RuntimeException, which generateReport passes on after closing the
                    // stream.
                    if(isHTML) {
                        try {
                            byte[] bytes = tmpstr.getBytes("UTF-8");
                            out.write(bytes);
                        } catch(IOException e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                    }

                    // Counts the data row itself in the table row index.
                    actualTableIndex++;
                }
            }
            // In page mode the table reaches the document only here, so any earlier abort leaves
            // it out entirely.
            if(!isHTML)
                flow.print(table);
            else {
                // Closing out also closes the underlying file stream; the later closeStream call
                // then ignores any error.
                String htmlfooter="</table></p>\n</body>\n</html>\n";
                try {
                    byte[] bytes = htmlfooter.getBytes("UTF-8");
                    out.write(bytes);
                    out.flush();
                    out.close();
                } catch(IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        }

        /**
         * Prints each '\n'-separated piece on its own line within the cell. Consecutive newlines
         * collapse because the tokenizer skips empty tokens, and a null text prints nothing.
         */
        private void printWithNewlines(JCFrame frame, JCTextStyle style, String text) throws EndOfFrameException {
            String token;

            if(text==null) return;
            StringTokenizer st = new StringTokenizer(text, "\n");
            while(st.hasMoreTokens()) {
                token=st.nextToken();
                frame.print(style, token);
                if(st.hasMoreTokens())
                    frame.newLine(style);
            }
        }

        /**
         * Merges numberOfColumns cells starting at column and draws one line across the merged
         * width.
         */
        private void outputHRule(int row,int column,int numberOfColumns,JCPageTable table,JCTextStyle style) throws EndOfFrameException {
            table.spanCells(row, column, 1, numberOfColumns);
            JCUnit.Measure width =table.getCell(row, column).getWidth();
            table.getCellFrame(row, column).hRule(style, JCDrawStyle.LINE, width);
        }

        /**
         * Takes the new row's natural height off the page budget. When the budget goes negative
         * the row is taken to start a new page: the budget resets to a full page, and the indented
         * control cells are filled in so the row is readable without the rows above it. The row
         * height is then measured again before subtracting. For example, 20 points left and a
         * 30-point row gives -10, which resets to the full height minus 30.
         */
        private JCUnit.Measure checkForPageBreak(MyJCPageTable table, int row,
                                                 JCUnit.Measure available_height, JCUnit.Measure table_height,
                                                 GtAttrList colValues, int indent, Vector columnFonts) throws EndOfFrameException {
            MyJCPageTable.MyRow curRow = (MyJCPageTable.MyRow)table.getRow(row);
            curRow.basicHeight();

            JCUnit.Measure rowHeight=table.getRowRangeHeight(row,row);
            available_height.subtract(rowHeight);

            if(available_height.isNegative()) {
                available_height= (JCUnit.Measure)table_height.clone();
                // Rule and rollup rows pass null values, so only data rows get their control cells
                // reprinted after a break.
                if(colValues!=null) {
                    for(int j=0;j<indent;j++) {
                        GtValueList vl=((GtAttr)colValues.elementAt(j)).getValueList();
                        String val=getCellValue(vl,columnFormatters[j],stripNonAscii);
                        if(val.equals("")) val=" ";
                        table.getCellFrame(row,j).print((JCTextStyle)columnFonts.elementAt(j),val);
                    }
                    curRow.basicHeight();
                    rowHeight=table.getRowRangeHeight(row,row);
                }
                available_height.subtract(rowHeight);
            }
            return available_height;
        }


        /**
           This method flows the chart information into the current stream.

           @param bodyStyle style for the body of the report
           @param accountForConstrains boolean indicating whether the constrains space should be considered.
        */
        public void flowChart(JCTextStyle bodyStyle, boolean accountForConstrains){
            // The chart area is the page less 2 inches of width; the height also loses 2.25
            // inches, and in portrait it is halved so two charts fit on each page. Portrait Letter
            // at zoom 1 gives 6.5 by 4.375 inches; landscape gives 9 by 6.25.
            JCUnit.Dimension pageDimension= getPageDimensions(landscape,pageSize);

            pageDimension=new JCUnit.Dimension(JCUnit.INCHES, pageDimension.getWidth().getAs(JCUnit.INCHES)-2.0,
                landscape?(pageDimension.getHeight().getAs(JCUnit.INCHES)-2.25):(pageDimension.getHeight().getAs(JCUnit.INCHES)-2.25)/2 );

            // The chart helper is given the data rows as a "chart" attribute and the whole report
            // settings as its metadata; it then splits the data into one control row per chart.
            ChartExGtAttrDisplay chartEx= new ChartExGtAttrDisplay();

            GtAttr dataAttr=new GtAttr("chart",9);
            dataAttr.addValueList(instance);

            GtAttr cmeta=new GtAttr(dataAttr.getName(),9);
            cmeta.addValue(new GtValue(meta));

            chartEx.initialize(cmeta, null, null, null);

            chartEx.setValue(dataAttr);

            // Create the view
            JCFlow flow = document.getFlow();
            // The constraint table is always flowed first. accountForConstrains only decides
            // whether its height shortens the first chart.
            JCUnit.Measure constrain_height=flowConstrains(flow);
            if(!accountForConstrains) constrain_height=null;

            GtAttr controlData=chartEx.generateControlData(dataAttr);

            // With no control data, nothing but the constraints is output.
            if(controlData==null)return;

            String chartType= meta.getSingleValueForAttr("chart type").getStringValue();

            // The selected series are read from the settings list carried by cmeta. The rotation
            // below reorders this same list and feeds it back to buildControlAndDataColumns.
            GtValueList selectedYSeries=cmeta.getValueList().valueAt(0).getAttrListValue().getValueListForAttr("selected_y_series");

            GtValueList rows=controlData.getValueList();
            int chartNumber= 0;

            // "Pie" and "Stacking bar" charts have more than one series and must be repeated for each series
            for(int i=0; i<rows.size(); i++) {
                GtValue row= rows.valueAt(i);

                // Pie and stacking-bar charts get one chart per selected series for each control
                // row; other types draw one chart per control row.
                if(chartType.equals("Pie") || chartType.equals("Stacking bar")) { // Draw one chart for each series
                   for(int j=0; j<selectedYSeries.size(); j++) {
                        printOneChart(row,chartNumber++,dataAttr,cmeta,chartEx,selectedYSeries,
                                      (i>=rows.size()-1 && j>=selectedYSeries.size()-1),flow,pageDimension,constrain_height);

                        // Move the first element to the end of the list
                        Object element= selectedYSeries.elementAt(0);
                        // Moves the first series to the end, so each pass leads with the next
                        // series: [A,B,C] becomes [B,C,A] and returns to [A,B,C] after a full
                        // pass.
                        selectedYSeries.removeElementAt(0);
                        selectedYSeries.insertElementAt(element,selectedYSeries.size());

                        //Now setup for next time around
                        chartEx.buildControlAndDataColumns(cmeta.getValueList().valueAt(0).getAttrListValue());
                   }
                } else {
                  // lastChart is true only for the final control row, and for the final series in
                  // the per-series case, so no break follows the last chart.
                  printOneChart(row,chartNumber++,dataAttr,cmeta,chartEx,selectedYSeries,i>=rows.size()-1,flow,pageDimension,constrain_height);
                }
            }
        }

        /**
         * Draws one chart for a single control row: it selects the matching data, builds the chart
         * with header text, sizes and colours it for the output type, and embeds it in the flow,
         * followed by a page or paragraph break unless it is the last chart.
         */
        protected void printOneChart(GtValue chart,int chartNumber, GtAttr dataAttr,GtAttr cmeta,
                                     ChartExGtAttrDisplay chartEx,GtValueList selectedYSeries,
                                     boolean lastChart,JCFlow flow,JCUnit.Dimension pageDimension,JCUnit.Measure constrain_height){

            // Wraps the control row under the data attribute's name, so the helper can pick the
            // data rows that match it.
            GtAttr tmpData=new GtAttr(dataAttr.getName(),chart);
            GtAttr nextAttr=chartEx.generateMatchingData(dataAttr,tmpData,false);

            Vector headerText= chartEx.generateChartHeader(chart.getAttrListValue());

            // Create the chart
            ChartGtAttrDisplay chartDisp= new ChartGtAttrDisplay();
            chartDisp.initialize(cmeta, null, null, null);
            // Landscape charts get the long legend and portrait charts the short one.
            chartDisp.setMaxRowsInLegend(landscape?ChartGtAttrDisplay.LONG_LEGEND: ChartGtAttrDisplay.SHORT_LEGEND);

            // Reset all views before enabling the selected ones
            chartDisp.enableViews(null, false);

            // Enable the selected y series - from table editor
            chartDisp.enableViews(selectedYSeries,true);

            chartDisp.setValue(nextAttr);

            JCChart jcchart= chartDisp.getChart();

            // Previews use the preview page background color,
            // print/pdf and html use white as the background color.
            if(printer instanceof JCAWTScreenPrinter) { // Preview mode
                // Preview charts match the preview page colour; every other output uses white.
                jcchart.setBackground(background); //Same as master
            } else { // PDF, Print, HTML mode
                jcchart.setBackground(Color.white);
            }

            // Add header
            if(headerText!=null) {
                // Header lines are shown in a list, using the "header font" when it is set and the
                // chart background colour.
                JList header= new JList(headerText);
                GtValue fontVal= meta.getSingleValueForAttr("header font");
                if(fontVal!=null) {
                    JCTextStyle style=(JCTextStyle)fontList.get(fontVal.getStringValue());
                    header.setFont(style.getFont());
                }

                header.setBackground(jcchart.getBackground());

                jcchart.setHeader(header);
            }

            int height = (int)pageDimension.getHeight().getAs(JCUnit.POINTS);
            // Only the first chart gives up the constraint height. In portrait it first regains
            // the full page height, so a 315-point half height becomes 630, minus 72 points of
            // constraints gives 558.
            if(chartNumber<1 && constrain_height!=null) {
                if(!landscape) height *= 2;
                height -=(int)constrain_height.getAs(JCUnit.POINTS);
            }

            // Width and height are set in points from the page dimensions.
            jcchart.setSize((int)pageDimension.getWidth().getAs(JCUnit.POINTS),height);

            if(defaultFontVl!=null){
                 JCTextStyle style=(JCTextStyle)fontList.get(defaultFontVl.getStringValue());
                 jcchart.setFont(style.getFont());
              }  // Applies to theTicks and others

            // For HTML output the chart is drawn off-screen as an image; MyGraphics2DHTML then
            // saves it as a JPEG file and links it. Other printers embed the live component.
            if(printer instanceof JCHTMLPrinter) {
                Graphics gr = printer.getGraphics();
                jcchart.setGraphics(gr);

                if((gr instanceof Graphics2DBase))
                    ((Graphics2DBase)gr).setFrameRoot();

                jcchart.addNotify();
                flow.embedImage(jcchart.snapshot());
            } else{
                flow.embedComponent(jcchart);
            }
            // Landscape puts one chart on each page; portrait puts the next chart in the following
            // paragraph on the same page.
            if(!lastChart) {
                if(landscape)
                    flow.newPage();
                else flow.newParagraph();
            }
        }

        /**
         * Swaps the sides for landscape and scales both by zoomFactor. Letter in landscape at zoom
         * 1.5 becomes 1188 by 918 points. The landscape parameter hides the field of the same
         * name.
         */
        public JCUnit.Dimension getPageDimensions(boolean landscape,Rectangle2D pageSize) {
            JCUnit.Dimension pageDimension=new JCUnit.Dimension();
            if (landscape) {
                 pageDimension = new JCUnit.Dimension(JCUnit.POINTS, pageSize.getHeight(),pageSize.getWidth());
            } else {
                 pageDimension = new JCUnit.Dimension(JCUnit.POINTS,pageSize.getWidth(), pageSize.getHeight());
            }

            JCUnit.Measure width=pageDimension.getWidth();
            JCUnit.Measure height=pageDimension.getHeight();

            width.multiply(zoomFactor);
            height.multiply(zoomFactor);

            pageDimension.setWidth(width);
            pageDimension.setHeight(height);

            return pageDimension;
        }

        /**
           This method flows constrain information into the current stream of the report
           (and returns the area that this consumes)

           @return Measure equal to the area used by the constrain information

           @note This area can be used to size the chart so that is will fit on the page.
        */
        public JCUnit.Measure flowConstrains(JCFlow flow){
            // Fills the constraint lines from the "text" setting; with none, nothing is flowed and
            // null is returned, so callers skip the subtraction.
            super.flowConstrains();

            // No constrain values
            if(constrains.size()==0) return null;

            // The flow insertion point before and after printing gives the height the constraint
            // table used.
            JCUnit.Measure begin= flow.getCurrentFrame().getFlowInfo().insertion.getY();

            // Replaces the headerStyle field with the default-font style (or "default text") for
            // the constraint table.
            headerStyle=this.defaultFontVl!=null?(JCTextStyle)fontList.get(defaultFontVl.getStringValue()):JCTextStyle.stringToStyle("default text");

            // Calculate the maximum width of the constrain entries
          	Graphics2D gc= (Graphics2D)document.getPrinterGraphics();
            // Widths are measured with the printer's own graphics, so the single column is as wide
            // as the longest line.
            FontMetrics fm= gc.getFontMetrics(headerStyle.getFont());

        	int maxWidth = 0;
        	for (int i = 0; i<constrains.size(); i++){
                String str = (String)constrains.elementAt(i);

                // For PDF and PostScript the stripped text is stored back, so the line that is
                // printed is the one that was measured.
                if(stripNonAscii) { // Get rid of non-Ascii chars for Pdf/PostScript format
                    str= GtUtils.removeNonAsciiCharacters(str);
                    constrains.setElementAt(str, i);
                }
           		int strWidth = fm.stringWidth(str);
        		if (strWidth > maxWidth){
        			maxWidth = strWidth;
        		}
        	}

            // A one-column table, as wide as the widest line plus the table's default left and
            // right margins, with one row per constraint line.
            JCPageTable headerTable = new JCPageTable(document, 1, JCTableStyle.STYLE_0);

            JCUnit.Measure rightMargin = headerTable.getDefaultRightMargin();
        	JCUnit.Measure leftMargin = headerTable.getDefaultLeftMargin();
            JCUnit.Measure w =new JCUnit.Measure(JCUnit.POINTS, maxWidth);
        	w.add(rightMargin);
        	w.add(leftMargin);
        	headerTable.setColumnWidth(0, w);

            for(int row=0; row<constrains.size(); row++){
                String str=(String)constrains.elementAt(row);

                headerTable.printToCell(row,0, headerStyle,str);
            }
            // Uses the same alignment code 4 that the page table in flowTable uses.
            headerTable.setAlignment(4);

            flow.print(headerTable);
            flow.newParagraph();

            // Returns the vertical distance from the insertion point before the table to the one
            // after the paragraph break, which callers use as the height taken by the constraints.
            JCUnit.Measure end= flow.getCurrentFrame().getFlowInfo().insertion.getY();
            end.subtract(begin);
            return end;
        }

/** MyJCAWTPrinter for PageLayoutGReport */
    public static class MyJCAWTPrinter extends JCAWTPrinter {
        /**
         * showDialog decides whether getGraphics shows the print dialog before starting the job.
         */
        public MyJCAWTPrinter(PageFormat pageFormat, boolean showDialog) throws JCAWTPrinter.PrinterJobCancelledException, PrinterException {
            super(pageFormat, showDialog);
        }

        /**
         * Get the Graphics object associated with this JCPrinter.
         * @return Graphics, or null if the user cancelled the print dialog
         */
        public Graphics getGraphics() {
            // Starts the print job once; later calls return the graphics already stored.
            if (graphics == null) {
                initPrinterJob();

                // The print dialog starts with the page format's orientation.
                if (showDialog) {
                    PrintRequestAttributeSet printAttributes = new HashPrintRequestAttributeSet();
                    printAttributes.add(pageFormat.getOrientation() == PageFormat.PORTRAIT ? OrientationRequested.PORTRAIT : OrientationRequested.LANDSCAPE);


                    // Returns null when the dialog is cancelled; the job thread is then never
                    // started.
                    if  (!printerJob.printDialog(printAttributes)) {
                        return null; //user cancelled
                    }
                }

                //set up work thread and get started
                thread = new Thread(printerThread, "PageLayout print thread");
                // The worker thread supplies the page graphics through setGraphics, so this method
                // polls until graphics is set or abort is raised.
                thread.start();

                //wait
                while (graphics == null && !abort) {
                    // Polls every 100 ms. An interrupt prints a trace and the polling goes on.
                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return graphics;
        }

        /**
         * The print thread stores its page graphics here, which ends the wait in getGraphics.
         */
        protected void setGraphics(Graphics2D g) {
            graphics = g;
        }
    }

/** MyJCPageTable for PageLayoutGReport */
    public static class MyJCPageTable extends JCPageTable {
        /**
         * Page table whose header table and rows are also of the My types, so their row heights
         * can be measured during layout.
         */
        public MyJCPageTable(JCDocument doc, List columnWidths, JCTableStyle tableStyle) {
             super(doc, columnWidths,tableStyle);
        }

        /**
         * Used only by createHeaders to build the header table linked to its main table.
         */
        protected MyJCPageTable(JCDocument doc, List columnWidths, JCPageTable mainTable, JCTableStyle tableStyle) {
             super(doc,  columnWidths, mainTable, tableStyle);
        }

        /**
           Returns the available height in the current frame. This method will
           be called right after the column headers and table header have been defined.
        */
        public JCUnit.Measure getAvailableHeight() {
            JCUnit.Measure header_height;
            int end_row = 0;
            JCFlow flow = document.getFlow();
            JCFrame frame = flow.getCurrentFrame();

            // Measures every header row first, so the header height is counted.
            if(hasHeaders()) {
                MyJCPageTable header_table = (MyJCPageTable)getHeaders();
                for(int r = 0; r < header_table.getRowCount(); r++) {
                    MyRow rw = (MyRow)header_table.getRow(r);
                    rw.basicHeight();
                }

                end_row = header_table.getRowCount()-1;
                header_height = header_table.getRowRangeHeight(0, end_row);
            } else
                header_height = new JCUnit.Measure();

            // Free height = frame height - insertion y - bottom margin - header rows. A 468-point
            // frame with the insertion at 72, no margin and an 18-point header leaves 378 points.
            JCUnit.Measure frame_height = frame.getSize().getHeight();
            frame_height.subtract(frame.getInfo().insertion.getY());
            frame_height.subtract(frame.getMargins().getBottom());
            frame_height.subtract(header_height);

            return frame_height;
        }

        /**
           Override the creation of the headers so that the created header table
           is an instance of MyJCPageTable (and not an instance of JCPageTable).
         */
        public JCPageTable createHeaders() {
            // A header table cannot have its own headers.
            if(isHeader) throw new IllegalArgumentException(I18N.JI18N("Can't create headers for headers"));
            List column_widths = new Vector();
            for(int i = 0; i < columnCount; i++) {
                JCPageTable.Column column = (JCPageTable.Column)columnList.get(i);
                column_widths.add( column.getWidth() );
            }
            // Copies the current column widths, so the header lines up with the body; its class is
            // what allows the cast in getAvailableHeight.
            header = new MyJCPageTable(document, column_widths, this, tableStyle.getHeaderStyle());
            return header;
        }

        /**
           Override this method so that it returns an object of the new MyRow class.
         */
        public JCPageTable.Row getRow(int row) {
            // Negative rows are rejected; rows past the end extend the table.
            if(row < 0) throw new IllegalArgumentException(I18N.JI18N("row out of range"));
            JCPageTable.Row rowObj;

            // Rows are created lazily; placeholder slots are replaced by a MyRow the first time
            // they are asked for.
            if(row < rowCount) {
                rowObj = (JCPageTable.Row)rowList.get(row);
                if(rowObj == UNINITIALISED_ROW) {
                    rowObj = new MyRow(this, row);
                    rowList.set(row, (Object)rowObj);
                }
            } else {
                // Pads with placeholders up to the requested row. With rowCount 2, asking for row
                // 5 adds placeholders 2 to 4 and a new row 5, leaving rowCount at 6.
                while(rowCount < row) {
                    rowList.add(UNINITIALISED_ROW);
                    rowCount++;
                }
                rowObj = new MyRow(this, row);
                rowList.add(rowObj);
                rowCount = rowList.size();
            }

            // Row-oriented alternate styles give even rows colour c1 and odd rows colour c2.
            if(tableStyle.getAlternate() != null) {
                if(tableStyle.getAlternate().rowOriented) {
                    if(row % 2 == 0) rowObj.setBackgroundColor(tableStyle.getAlternate().c1);
                    else rowObj.setBackgroundColor(tableStyle.getAlternate().c2);
                }
            }

            return rowObj;
        }

    /**
     * Row type created by MyJCPageTable, used only to make basicHeight public.
     */
    public static class MyRow extends JCPageTable.Row {

        public MyRow(MyJCPageTable table, int position) {
            super(table, position);
        }

       /**
        * This method can be used to get the self-determined height of
        * the Row, which is used to determine how much vertical space
        * is available in a frame for drawing.
        */
        public JCUnit.Measure basicHeight() {
            // The table code calls this before getRowRangeHeight, so the row's height reflects its
            // current contents.
            return super.basicHeight();
        }

    }// END MyJCPageTable.MyRow

}

/** MyJCAWTScreenPrinter for PageLayoutGReport */
    public static class MyJCAWTScreenPrinter extends JCAWTScreenPrinter {

        /**
         * Replaces the printer's display component with a scrollable page; buildNoneHtmlReport
         * later reads it back and casts it.
         */
        public MyJCAWTScreenPrinter() {
            this.component = (JCPrintPage)(new MyJCPrintPage(this));
        }
    }

/** MyJCPrintPage for PageLayoutGReport */
    public static class MyJCPrintPage extends JCPrintPage implements Scrollable{

        /**
         * Size reported to an enclosing scroll pane, set to 450 by 200 in the constructor.
         */
        protected Dimension preferredViewportSize;

        /**
         * The preview page is a scroll-pane client with a fixed initial viewport size.
         */
        public MyJCPrintPage(JCAWTScreenPrinter printer) {
            super(printer);
            setPreferredScrollableViewportSize(new Dimension(450, 200));
        }

        public Dimension getPreferredScrollableViewportSize() {
            return preferredViewportSize;
        }

        public void setPreferredScrollableViewportSize(Dimension size) {
            this.preferredViewportSize = size;
        }

        /**
         * Each scroll step moves 20 pixels, whatever the orientation or direction.
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 20;  //Scroll 20 pixels
        }

        /**
         * A block scroll moves one visible height.
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return visibleRect.height;
        }

        /**
         * Neither dimension follows the viewport, so a page larger than the view gets scrollbars
         * instead of being squeezed.
         */
        public boolean getScrollableTracksViewportWidth() {
            return false;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }

/** MyJCHTMLPrinter for PageLayoutGReport */
    public static class MyJCHTMLPrinter extends JCHTMLPrinter {
        /**
         * The report that created this printer.
         */
        PageLayoutGReport pageLayoutGReport;

        /**
         * dir is the image directory made in startStream; chart images are written into it.
         */
        public MyJCHTMLPrinter(PageLayoutGReport pageLayoutGReport, OutputStream os, String dir) {
            super(os, dir);
            this.pageLayoutGReport = pageLayoutGReport;
        }

        /**
         * Creates the custom HTML graphics once and reuses it, so all images go through
         * outputImage below.
         */
        public java.awt.Graphics getGraphics() {
          if(graphics == null) graphics = new MyGraphics2DHTML(this, os, directoryName);
          return graphics;
        }

        /**
         * HTML graphics that writes each image as its own JPEG file and outputs a matching img
         * tag.
         */
        public static class MyGraphics2DHTML extends Graphics2DHTML{
            private MyJCHTMLPrinter myJCHTMLPrinter;
            /**
             * One encoder per graphics object, reused for every image.
             */
            private JPEGEncoder myJpegWriter;

            public MyGraphics2DHTML(MyJCHTMLPrinter myJCHTMLPrinter,OutputStream os, String directory){
                super(os, directory);

                this.myJCHTMLPrinter = myJCHTMLPrinter;
                myJpegWriter = new JPEGEncoder();
            }

            //Writes the image, scaled if needed, to a JPEG file and outputs an <img> tag referring to it
            public boolean outputImage(Image img,int width,int height, Color bgcolor, ImageObserver obs,String hAlign,String vAlign){
                Image outImage = null;

                // A size of 0 means "take it from the image". When both are 0 the image is used as
                // it is.
                int oHeight=img.getHeight(obs);
                int oWidth=img.getWidth(obs);

                if (height==0 && width==0) {
                    height=oHeight;
                    width = oWidth;
                    outImage = img;
                } else if (height==0) {
                    // A single missing side keeps the aspect ratio: a 400 by 300 image asked for
                    // width 200 gets height 400 * 200 / 300... no, 300 * 200 / 400 = 150.
                    height= oHeight*width/oWidth;
                } else if (width==0) {
                    // Height fixed, width follows: a 400 by 300 image at height 150 gets width 150
                    // * 400 / 300 = 200.
                    width= oWidth*height/oHeight;
                } else if (height==oHeight && width==oWidth) {
                    outImage= img;
                }
                // Any other size is produced by scaling. The scaled image may load in the
                // background, so the loop waits in 5 ms steps until its reported size matches.
                if (outImage==null) {
                    //scale the image
                    outImage = img.getScaledInstance(width, height, java.awt.Image.SCALE_DEFAULT);
                    while (outImage.getHeight(obs) != height ||
                           outImage.getWidth(obs) != width) {
                        try {Thread.sleep(5);} catch (InterruptedException ie) {}
                    }
                }

                // The returned path is relative to the HTML file; see myCreateImageFile.
                String filename= myCreateImageFile(outImage);

                StringBuffer imgTag = new StringBuffer("<img src=\""+filename+"\"");

                // Horizontal alignment wraps the image in an aligned paragraph; vertical alignment
                // is used only when there is no horizontal alignment.
                if (hAlign != null) {
                    // hAlign - use a <p> tag to align if no vAlign

                    output("<p align="+hAlign+">");
                }
                else if (vAlign != null) {
                    imgTag.append(" align="+vAlign);
                }

                // The tag always carries the final width and height.
                imgTag.append(" width=" + width + " height=" + height + ">");

                output(imgTag.toString());

                if (hAlign != null)
                    output("</p>");

                return true;
            }

            /**
             * Writes the image as a JPEG named after the current millisecond, and returns the
             * image directory's last path segment joined to the file name, for example "r_images"
             * + separator + "plimg1234.jpg". Any failure returns null and removes a partly written
             * file.
             */
            private String myCreateImageFile(Image image){
                if (directoryName==null) return null;

                // Two images in the same millisecond share a name; createNewFile then fails and
                // this image gets no file.
                String filename= new String("plimg" + System.currentTimeMillis() + ".jpg");

                File imageFile= new File(directoryName, filename);

                try {
                    if (!imageFile.createNewFile()) return null;
                } catch(IOException ioe) {
                    return null;
                }

                FileOutputStream img_out = null;

                try {
                    img_out= new FileOutputStream(imageFile);
                    // The file is closed after the write whether it succeeded or not; on a write
                    // or encoder failure it is also deleted.
                    myJpegWriter.saveImage(image, img_out);
                } catch (IOException ioe) {
                    try { if (img_out != null) img_out.close(); } catch (IOException e2) {}
                    imageFile.delete();
                    return null;
                } catch (EncoderException ee) {
                    try { if (img_out != null) img_out.close(); } catch (IOException e2) {}
                    imageFile.delete();
                    return null;
                }

                try { img_out.close(); } catch (IOException ioe) {}

                // Only the directory's last segment is kept, so the link works when the HTML file
                // sits beside its _images directory.
                String ret= getDirectory();
                int index= ret.lastIndexOf(File.separatorChar);

                return ret.substring(index+1)+ File.separatorChar+ filename;
            }
        }
    }
        /**
         * Builds the CSS font-family declaration, putting names with spaces in quotes: "Times New
         * Roman" gives font-family: "Times New Roman";. The family "couriernew" produces no
         * declaration at all.
         */
        private String getFontFamily(JCTextStyle styleInfo) {
           String fontFamilyStr= "";
           String fontFamily= styleInfo.getFontFamily();
           if(!fontFamily.equals("couriernew")) { // Application Fonts not supported in HTML
                 if (fontFamily.indexOf(" ") == -1) { // No spaces, no quotes
                     fontFamilyStr= "font-family: " + styleInfo.getFontFamily() + "; ";
                 } else {
                     fontFamilyStr= "font-family: \"" + styleInfo.getFontFamily() + "\"; ";
                 }
            }
            return fontFamilyStr;
        }

        /**
         * Builds a CSS size declaration in points from the style's font.
         */
        private String getFontSize(JCTextStyle styleInfo) {
            return "font-size: " + styleInfo.getFont().getSize() + "pt; ";
        }

        /**
         * Tests the AWT style bits separately, so bold italic yields both declarations.
         */
        private String getFontStyle(JCTextStyle styleInfo) {
            String styleStr = "";
            int fstyle= styleInfo.getFontStyle();

            if((fstyle & Font.ITALIC) == Font.ITALIC) {
                styleStr += "font-style: italic; ";
            }

            if ((fstyle & Font.BOLD) == Font.BOLD) {
                styleStr += "font-weight:bold; ";
            }
            return styleStr;
        }

        /**
         * Uses the same codes that parseFonts sets: 2 gives left, 3 gives right, and any other
         * value, including 4, gives center.
         */
        private String getAlignment(JCTextStyle styleInfo) {
            String outStr="";
            int alignment= styleInfo.getAlignment();
            String alignmentString="center";

            if(alignment== 2) {
                alignmentString= "left";
            } else if(alignment== 3) {
                alignmentString= "right";
            }
            outStr += "text-align: " + alignmentString + "; ";

            return outStr;
        }

        /**
         * Returns the raw "justification" string of the font entry whose identifier matches cFont,
         * or "left" when there is no column font or no match. A non-null cFont needs origFontList
         * to be set.
         */
        private String getAlignmentFromFontList(GtValue cFont) {
            String alignString = "left";
            if(cFont != null) {
                for(int i=0; i<origFontList.size(); i++) {
                    GtAttrList fontAl = origFontList.valueAt(i).getAttrListValue();
                    String dontId = fontAl.getSingleValueForAttr("font identifier").getStringValue();
                    if(dontId.equals(cFont.getStringValue())) {
                        alignString = fontAl.getSingleValueForAttr("justification").getStringValue();
                        return alignString;
                    }
                }
            }
            return alignString;
        }

        /**
         * Indexed by point size and giving an HTML font size from 1 to 7; index 12 gives 3 and
         * index 20 gives 5, and the table ends at index 41.
         */
        protected static final int[] pointMapping =
        { 1, 1, 1, 1, 1, 1, 1, 1, 1,
          2, 2, 2,
          3, 3,
          4, 4, 4,
          5, 5, 5, 5, 5,
          6, 6, 6, 6, 6, 6, 6, 6, 6,
          7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };

        /**
         * Turns a point size into an HTML font tag relative to the default text size. If the
         * default were 12 (base 3), a 20-point font maps to 5 and gives size=+2, and a 6-point
         * font maps to 1 and gives size=-2. The size is clamped to the table, and the step is
         * limited to 4.
         */
        private String getFontString(int fontSize) {
            // Determine the remapping size from the default font to the new fontSize
            Font defaultFont = JCTextStyle.DEFAULT_TEXT.getFont();
            int defaultFontSize = defaultFont.getSize();
            // The default size itself is used as an index without clamping.
            int base = pointMapping[ defaultFontSize ];

            String fontString = "<font size=" + base + ">";
            // A font of the default size, or one that maps to the same HTML size, gets the
            // absolute base tag.
            if (fontSize != defaultFontSize) {
                // Sizes beyond the table map to the largest HTML font size
                int size = pointMapping[ Math.min(fontSize, pointMapping.length - 1) ];
                if (base != size) {
                    String posNeg;
                    int sizeDelta;
                    if (base > size) {
                        posNeg = "-";
                        sizeDelta = base - size;
                    } else {
                        posNeg = "+";
                        sizeDelta = size - base;
                    }
                    // Steps are limited to plus or minus 4.
                    if (sizeDelta > 4) {
                        sizeDelta = 4;
                    }
                    fontString =  "<font size=" + posNeg + sizeDelta + ">";
                }
            }
            return fontString;
        }

        /**
         * Chart HTML goes through the page library's HTML printer: a blank Letter document gets
         * the title paragraph and the charts, then print writes the page into the stream opened by
         * startStream.
         */
        public void exportChartHTML() {

            // The printer here is the MyJCHTMLPrinter created in startStream, so charts are saved
            // as image files in the _images directory.
            document = new JCDocument(printer, JCDocument.BLANK_8p5X11);

            JCFlow myflow= new JCFlow(document);

            try {
                // Set before flowing, so the constraint lines lose non-ASCII characters in this
                // output as well.
                stripNonAscii = true; // Strip non-Ascii characters from the HTML output

                myflow.setCurrentTextStyle(titleStyle);
                myflow.newParagraph();
                myflow.print(reportTitle);
                myflow.newParagraph();
                // Constraints are flowed, but their height does not shorten the first chart.
                flowChart(bodyStyle,false);

                // Any exception while building or printing is printed and not passed on, so
                // generateReport still returns the file name.
                document.print();

            }catch(Exception e) {
			  e.printStackTrace();
		    }
        }
    }/** PageLayoutGReport */

/** CSVGReport */
    public static class CSVGReport extends GReport {
        /**
         * CSV output needs componentList, which the base constructor loads only in table view.
         */
        public CSVGReport(GtAttrList meta,GtValueList instance,String printerType,Component parentComponent) {
            super(meta,instance, printerType,parentComponent);
        }

        /**
         * Writes, in order: the title, a blank line, one line for each constraint, a blank line,
         * the header row and one line per data row, all ending with the platform line separator.
         */
        public void buildReport() {

	    // create the output stream
	    BufferedOutputStream out = new BufferedOutputStream(stream);

            // Use this instead of the newline char so that this program will run on any platform.
            String lineSeparator = (String)
                AccessController.
                    doPrivileged(new GetPropertyAction("line.separator"));
            // The separator bytes use the platform default charset, while cell text is written as
            // UTF-8 by writeCSVString.
            byte[] lineSBytes = lineSeparator.getBytes();

            try {
                // "title" is required, as in the page layouts.
                String title =meta.getSingleValueForAttr("title").getStringValue();

                writeCSVString(out, title);
                out.write(lineSBytes);
                out.write(lineSBytes);

                // Add conrolling conditions to the report
                flowConstrains();

                // Each constraint line is written as its own quoted-as-needed record.
                for(int row=0; row<constrains.size(); row++){
                    writeCSVString(out, (String)constrains.elementAt(row));
                    out.write(lineSBytes);
                }
                out.write(lineSBytes);

                // Headers follow componentList order, with commas only between names.
                columnFormatters = new Format[componentList.size()];
                for(int i=0; i < componentList.size(); i++) {
                    GtAttr component = (GtAttr)componentList.elementAt(i);
                    GtAttrList componentAttr = component.getValueList().valueAt(0).getAttrListValue();
                    columnFormatters[i] = GtUtils.getFormatter(componentAttr);

                    // Strings are written without a formatter
                    if(columnFormatters[i] instanceof StringFormatter)
                        columnFormatters[i] = null;

                    String name=  componentAttr.getSingleValueForAttr("display_name").getStringValue();

                    writeCSVString(out, name);
                    if(i != (componentList.size()-1)) {
                        out.write(',');
                    }
                }

                out.write(lineSBytes);

                // Add table data
                if(instance!=null) {

                    // Rows are written in data order; a null instance leaves only the headers.
                    int numRows=instance.size();

                    for(int i=0;i<numRows; i++) {
                        GtAttrList colValues=instance.valueAt(i).getAttrListValue();

                        for(int j=0;j<colValues.size();j++) {
                            GtAttr attr=(GtAttr)colValues.elementAt(j);
                            GtValueList vl=attr.getValueList();
                            // Unlike flowTable, the formatter is chosen by matching the value's
                            // name to a display column, so value order inside a row does not
                            // matter here; every value name must be a display column.
                            int dcIndx=getColumnIndex(displayColumns,attr.getName());
                            // Decimal formatters are skipped, so numbers are written unformatted,
                            // while other formatters such as dates still apply.
                            String str=getCellValue(vl,columnFormatters[dcIndx] instanceof GtDecimalFormatter? null: columnFormatters[dcIndx],false);

                            writeCSVString(out, str);

                            // Commas go between values and never after the last one.
                            if(j != (colValues.size()-1))
                                out.write(',');
                        }

                        out.write(lineSBytes);
                    }
                }
	        out.flush();
                out.close();
            } catch(IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
             }
       }
       /**
        * Writes one CSV field in UTF-8. Every " is doubled and the field is quoted, so a"b becomes
        * "a""b". A field with a comma or a newline but no quote is only wrapped in quotes, and a
        * null field writes nothing.
        */
       private void writeCSVString(BufferedOutputStream out, String str) throws IOException {
            if(str == null) return;
            StringBuffer escaped = null;
            int beginIndex = 0;
            int endIndex = 0;
            // Each pass copies up to and including the next quote and adds a second quote after
            // it; for "x the pieces are ", then ", then x and a closing ", giving """x".
            while( (endIndex = str.indexOf('"', beginIndex)) >= 0) {
                if(escaped == null) {
                    escaped = new StringBuffer(30);
                    escaped.append('"');
                }

                // Increment index for inclusion
                endIndex++;

                escaped.append(str.substring(beginIndex, endIndex));
                escaped.append('"');
                beginIndex = endIndex;
            }
            // beginIndex above 0 means at least one quote was found, so the rest of the text and
            // the closing quote are added.
            if(beginIndex > 0) {
                // Insert double quote appearing at end
                escaped.append(str.substring(beginIndex, str.length()));
                escaped.append('"');
            } else {
                // Check if it simply should be enclosed in quotes (exists without quotes)
                if((str.indexOf(',') >= 0) || (str.indexOf("\n") >= 0)) {
                    // Commas and newlines need enclosing quotes even when there is nothing to
                    // double.
                    escaped = new StringBuffer(30);
                    escaped.append('"');
                    escaped.append(str);
                    escaped.append('"');
                }
            }
            if(escaped != null) str = escaped.toString();
            // The output is either the original text or its quoted form, encoded as UTF-8.
            out.write(str.getBytes("UTF-8"));
       }
    } /** CSVGReport */

/** ExportFilter */
    public static class ExportFilter extends FileFilter {
        /**
         * One of pdf, html, csv or postscript. Any other type leaves extension null, so no file
         * would match the filter.
         */
        private String fileType;
        private String extension;
        private static final String pdfExtension= "pdf";
        private static final String postscriptExtension="ps";
        private static final String htmlExtension="html";
        private static final String csvExtension="csv";

        /**
         * Maps the export type to the file extension used to filter and complete file names.
         */
        public ExportFilter(String fileType) {
            this.fileType= fileType;

            if (fileType.equals("pdf")) {
                extension = pdfExtension;
            } else if (fileType.equals("html")) {
                extension = htmlExtension;
            } else if (fileType.equals("csv")) {
                extension = csvExtension;
            } else if (fileType.equals("postscript")) {
                extension = postscriptExtension;
            }
        }

        /** Checks if this file is accepted by this filter. */
        public boolean accept(File f) {
            // Directories are always shown so the user can browse. Files match when their
            // lowercased extension equals this filter's, so "R.PDF" is accepted.
            if(f.isDirectory()) return true;
            String currentExtension= getExtension(f);
            if(currentExtension == null) return false;
            if(currentExtension.equals(extension)) return true;
            return false;
        }

        /** The description of this filter */
        public String getDescription() {
            // Any type other than pdf, html or csv is described as PostScript.
            if (fileType.equals("pdf")) {
                return "PDF (*.pdf)";
            } else if (fileType.equals("html")) {
                return "HTML (*.html)";
            } else if (fileType.equals("csv")) {
                return "CSV (*.csv)";
            } else return "Postscript (*.ps)";
        }

        /** Returns the extension of the specified file */
        public String getExtension(File f) {
            return getExtension(f.getName());
        }

        /** Returns the extension of the specified file name*/
        public String getExtension(String s) {
            // Needs a dot that is neither first nor last: ".pdf" and "a." give null, and "a.PDF"
            // gives "pdf".
            String ext = null;
            int i = s.lastIndexOf('.');

            // The result is lowercased, so comparisons with the lowercase constants ignore case.
            if (i > 0 &&  i < s.length() - 1) {
                ext = s.substring(i+1).toLowerCase();
            }
            return ext;
        }

        /** Remove the extension of the specified file neame*/
        public String removeExtention(String fName) {
            // Cuts at the last dot anywhere in the text, including one in a directory name when
            // the file name itself has no dot.
            int i = fName.lastIndexOf('.');
            if (i >= 0) {
                fName = fName.substring(0, i);
            }
            return fName;
        }


        public String getExtentionString() { return extension; }

        /**
         * "report" gives "report.pdf", "report.PDF" is returned unchanged, and "report.txt" gives
         * "report.txt.pdf".
         */
        public String extendFilename(String filename)  {
            String currentExtension= getExtension(filename);
            if(currentExtension!=null && currentExtension.equals(extension))
                return filename;
            return (filename+ "." + extension);
        }

        /**
         * Same rule as the string version, applied to the file's full path.
         */
        public String extendFilename(File f) {
            String currentExtension= getExtension(f);
            String filename=f.getPath();
            if(currentExtension!=null && currentExtension.equals(extension))
                return filename;
            return (filename+ "." + extension);
        }
    } /** ExportFilter */

    /**
     * Thrown by startStream when the save dialog is not approved; generateReport catches it and
     * returns null.
     */
    public static class OperationCanceledException extends Exception {}

    /**
       This method parses the font list associated to the specified GtAttrList and returns
       a Hashtable of corresponding JCTextStyle objects.

       @param typeInfo GtAttrList containing information about the report in general.
       @param zoom factor applied to the font sizes
       @returns Hashtable containing JCTextStyle associated to each font identifier.
    */
    public static Hashtable parseFonts(GtAttrList typeInfo, double zoom){
        // "font list" must be present. Each entry becomes a cloned default style keyed by its
        // "font identifier"; a repeated identifier replaces the earlier entry.
        GtValueList fontVl= typeInfo.getValueListForAttr("font list");
        GtValue override= typeInfo.getSingleValueForAttr("font family override");
        JCTextStyle defStyle=JCTextStyle.stringToStyle("default text");

        Hashtable fList= new Hashtable();
        for (int i = 0; i < fontVl.size(); i++) {
            GtAttrList fontAl = fontVl.valueAt(i).getAttrListValue();
            JCTextStyle style = (JCTextStyle)defStyle.clone();

            GtValue familyToUse = null;
            // A "font family override" replaces every entry's own font name.
            if(override != null) {
                familyToUse = override;
            } else {
                familyToUse = fontAl.getSingleValueForAttr("font name");
            }
            style.setFontFamily(familyToUse.getStringValue());

            // The size is parsed from text as a double and scaled by the zoom, so "10" at zoom 1.5
            // gives 15 points.
            double pointSize = Double.valueOf(fontAl.getSingleValueForAttr("font size").getStringValue()).doubleValue();
            style.setPointSize(pointSize*zoom);

            GtValueList vl= fontAl.getValueListForAttr("font style");
            // Style words are combined as AWT bits; words other than bold and italic are ignored.
            int styleVal=0;
            if(vl!=null){
                for(int j=0; j<vl.size(); j++){
                    String styleString=vl.valueAt(j).getStringValue();
                    if(styleString.equals("bold")){
                        styleVal|=Font.BOLD;
                    }
                    else if(styleString.equals("italic")){
                        styleVal|=Font.ITALIC;
                    }
                }
            }

            style.setFontStyle(styleVal);

            // Justification "left" gives 2, "right" gives 3, and anything else stays at 4;
            // getAlignment renders 4 as center in HTML.
            int alignment=4;

            String alignmentString=fontAl.getSingleValueForAttr("justification").getStringValue();

            if(alignmentString.equals("left")) {
                alignment=2;
            } else if(alignmentString.equals("right")) {
                alignment=3;
            }

            style.setAlignment(alignment);

            // The identifier is the key that settings such as "default font" and "column font" use
            // to look styles up.
            fList.put(fontAl.getSingleValueForAttr("font identifier").getStringValue(),style);
        }
        return fList;
    }

    /**
     * Returns the attribute list stored in the "components" setting, one entry per table column.
     */
    protected GtAttrList getComponentList() throws IllegalStateException {
        GtAttrList typeInfoList= this.meta;
        GtValue components= typeInfoList.getSingleValueForAttr("components");
        // A missing "components" setting is reported as IllegalStateException, which the
        // constructor passes on for table view.
        if(components==null) throw new IllegalStateException();
        GtAttrList componentList=components.getAttrListValue();
        return componentList;
    }


    /**
     * Set lazily by startStream when it builds the reflective setFileName call.
     */
    static Class stringClass;

    /**
     * Loads a class by name, turning a missing class into NoClassDefFoundError, so callers do not
     * need to catch a checked exception.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
