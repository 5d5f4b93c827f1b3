/*
 * Each test gets a new frame holding a GtObjectPanel that is built from meta() and filled by
 * users() with three rows. The table display is found by walking the component tree, and @After
 * disposes every window so a dialog left open cannot reach the next test. Swing state is read and
 * written on the event thread with invokeAndWait. Actions and clicks that may open modal dialogs
 * are queued with invokeLater, so the test thread stays free to find and answer the dialogs
 * through showing. Results are then polled from the table's headers and cells.
 */
package COM.ralvarex.gwt.gtpanel.components;

import static org.junit.Assert.*;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GList;
import COM.ralvarex.gwt.components.GSearchPane;
import COM.ralvarex.gwt.components.GTable;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.framework.LMainWindow;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The details-table actions of TableGtAttrDisplay on a table built from a small display meta the
 * way GtObjectPanel builds the users table of Setup.
 */
public class TableGtAttrDisplayTest {
    /**
     * Set on the event thread by open before each test and read by the helpers below.
     */
    static JFrame frame;
    static GtObjectPanel panel;
    static TableGtAttrDisplay table;

    /**
     * The attribute's single value is an attribute list with control, a string type and the
     * display name; the radio button test reuses this helper.
     */
    static GtAttr component(String name, String display, String control) {
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("control", new GtValue(control)));
        al.addAttr(new GtAttr("type", new GtValue("string")));
        al.addAttr(new GtAttr("display_name", new GtValue(display)));
        return new GtAttr(name, new GtValue(al));
    }

    /**
     * All given strings go into one value list on a single attribute; with none given, the
     * attribute holds an empty list.
     */
    static GtAttr strings(String name, String... values) {
        GtAttr a = new GtAttr(name);
        GtValueList vl = new GtValueList();
        for (String v : values)
            vl.addValue(new GtValue(v));
        a.addValueList(vl);
        return a;
    }

    /**
     * Three columns are described, but the columns list names only name and full_name, so
     * description starts hidden; the export and column-choosing tests rely on that.
     */
    static GtObject meta() {
        GtAttrList columns = new GtAttrList();
        columns.addAttr(component("name", "User Name", "SingleText"));
        columns.addAttr(component("full_name", "Full Name", "SingleText"));
        columns.addAttr(component("description", "Description", "SingleText"));
        GtAttrList td = new GtAttrList();
        td.addAttr(new GtAttr("control", new GtValue("Table")));
        td.addAttr(new GtAttr("display_name", new GtValue("Users")));
        td.addAttr(new GtAttr("xPos", new GtValue(0)));
        td.addAttr(new GtAttr("yPos", new GtValue(0)));
        td.addAttr(strings("columns", "name", "full_name"));
        td.addAttr(strings("flags", "enable_search"));
        td.addAttr(new GtAttr("components", new GtValue(columns)));
        GtAttrList comps = new GtAttrList();
        comps.addAttr(new GtAttr("table_display", new GtValue(td)));
        return displayMeta(comps);
    }

    /** A display meta that lays out the given components. */
    static GtObject displayMeta(GtAttrList comps) {
        GtAttrList ad = new GtAttrList();
        ad.addAttr(new GtAttr("components", new GtValue(comps)));
        GtAttrList dd = new GtAttrList();
        dd.addAttr(new GtAttr("attribute_display", new GtValue(ad)));
        GtObject meta = new GtObject();
        meta.addAttr(new GtAttr("display_desc", new GtValue(dd)));
        return meta;
    }

    /**
     * Each row is an attribute list of name, full_name and description taken from positions 0, 1
     * and 2 of its array, so every array needs at least three entries.
     */
    static GtObject users(String[][] rows) {
        GtAttr td = new GtAttr("table_display");
        GtValueList vl = new GtValueList();
        for (String[] r : rows) {
            GtAttrList row = new GtAttrList();
            row.addAttr(new GtAttr("name", new GtValue(r[0])));
            row.addAttr(new GtAttr("full_name", new GtValue(r[1])));
            row.addAttr(new GtAttr("description", new GtValue(r[2])));
            vl.addValue(new GtValue(row));
        }
        td.addValueList(vl);
        GtObject o = new GtObject();
        o.addAttr(td);
        return o;
    }

    @BeforeClass
    public static void locale() {
        // Set once before any panel is built, since the table code reads it.
        LMainWindow.originalLocale = Locale.getDefault();      // as the console's main sets it
    }

    @Before
    public void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("table");
            // The console's provider, reduced to what a table asks of it: its parent window.
            ServiceProvider provider = (ServiceProvider)Proxy.newProxyInstance(
                TableGtAttrDisplayTest.class.getClassLoader(),
                new Class<?>[] {ServiceProvider.class, GwtDialog.ModalDialogHack.class},
                (proxy, m, args) -> m.getName().equals("getParentWindow") ? frame
                    : m.getReturnType() == boolean.class ? Boolean.FALSE
                    : m.getReturnType() == int.class ? 0 : null);
            panel = new GtObjectPanel(meta(), provider, null);
            // Rows are given in the order operator, administrator, auditor; the tests expect the
            // table to show them sorted by name: administrator, auditor, operator.
            panel.displayObject(users(new String[][] {
                {"operator", "Night Operator", "runs the backups"},
                {"administrator", "Console Administrator", "manages the console"},
                {"auditor", "Audit Reader", "reads reports"}}));
            frame.getContentPane().add(panel);
            frame.setSize(600, 300);
            frame.setVisible(true);
            table = find(frame, TableGtAttrDisplay.class, new ArrayList<>()).get(0);
            // Nodes register View > Choose Table Columns for their details table like this.
            new TableGtAttrDisplay.ChooseColumnsAction().setTable(table);
        });
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Disposes every window, dialogs included, so each test starts with only the frame
            // that open builds.
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /**
     * Walks depth first and appends every match to into, which it returns. A menu's popup is not
     * one of its children, so it is searched explicitly; without that, header menu items would
     * never be found.
     */
    static <T extends Component> List<T> find(Container c, Class<T> type, List<T> into) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                into.add(type.cast(child));
            if (child instanceof Container)
                find((Container)child, type, into);
        }
        if (c instanceof JMenu)
            find(((JMenu)c).getPopupMenu(), type, into);
        return into;
    }

    /**
     * Tries up to 100 times, 100 ms apart (about 10 s), searching showing windows on the event
     * thread and returning the first match. On timeout the texts of all showing buttons go into
     * the error to show what was on screen.
     */
    static <T extends Component> T showing(Class<T> type, Predicate<T> p) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<T> l = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing())
                        for (T t : find(w, type, new ArrayList<>()))
                            if (p.test(t))
                                l.add(t);
            });
            if (!l.isEmpty())
                return l.get(0);
            Thread.sleep(100);
        }
        List<String> seen = new ArrayList<>();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                for (AbstractButton b : find(w, AbstractButton.class, new ArrayList<>()))
                    seen.add(b.getText());
        throw new AssertionError("nothing showing of " + type.getSimpleName() + "; buttons " + seen);
    }

    static void click(AbstractButton b) throws Exception {
        // Queued rather than run directly, so a modal dialog the click opens does not block the
        // test thread.
        SwingUtilities.invokeLater(b::doClick);
    }

    static AbstractButton button(String text) throws Exception {
        return showing(AbstractButton.class, b -> b.isShowing() && text.equals(b.getText()));
    }

    static void perform(BasicAction a) {
        // Queued for the same reason as click; the table is the event's source.
        SwingUtilities.invokeLater(() -> a.performAction(new ActionEvent(table, 0, "")));
    }

    /** The cells of one column in view order, read as the table shows them. */
    static List<String> column(String id) throws Exception {
        List<String> l = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            GTable t = table.getTable();
            int c = t.convertColumnIndexToView(table.getColumnByIdName(id));
            for (int r = 0; r < t.getRowCount(); r++)
                l.add(String.valueOf(t.getValueAt(r, c)));
        });
        return l;
    }

    /**
     * Lists the column identifiers in view order; the tests compare them with the ids given in
     * meta().
     */
    static List<Object> headers() throws Exception {
        List<Object> l = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            TableColumnModel m = table.getTable().getColumnModel();
            for (int i = 0; i < m.getColumnCount(); i++)
                l.add(m.getColumn(i).getIdentifier());
        });
        return l;
    }

    /** Runs an export action and answers its save dialog with the given file. */
    static File export(BasicAction action, String suffix) throws Exception {
        // The temp name is reserved and then deleted, so the file existing later means the export
        // wrote it. The wait gives up after about 10 s.
        File file = File.createTempFile("users", suffix);
        file.delete();
        perform(action);
        JFileChooser chooser = showing(JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        for (int i = 0; i < 100 && !file.exists(); i++)
            Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> { });       // the export ran on the event thread
        file.deleteOnExit();
        return file;
    }

    static String read(File f) throws Exception {
        // ISO-8859-1 maps every byte to one char, so PostScript and PDF bytes read without
        // decoding errors.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** The strings a PostScript file shows, decoded from their hex form. */
    static String postScriptText(String ps) {
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("<([0-9a-fA-F]+)>").matcher(ps);
        while (m.find()) {
            String hex = m.group(1);
            for (int i = 0; i + 1 < hex.length(); i += 2)
                sb.append((char)Integer.parseInt(hex.substring(i, i + 2), 16));
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * indexOf from at + 1 returns either -1 or a position past the previous match, so next > at
     * fails only when a cell is missing from the remaining text. For "ab" with cells "a", "b", at
     * goes 0 then 1.
     */
    static void assertRowsInOrder(String text, String... cells) {
        int at = -1;
        for (String c : cells) {
            int next = text.indexOf(c, at + 1);
            assertTrue(c + " missing or out of order in:\n" + text, next > at);
            at = next;
        }
    }

    @Test
    public void exportsHoldTheShownRowsAndColumns() throws Exception {
        // The expected order is by user name, the order the table shows at the start.
        String[] rows = {"administrator", "Console Administrator", "auditor", "Audit Reader", "operator", "Night Operator"};
        String csv = read(export(new TableGtAttrDisplay.TableExportCSVAction(table), ".csv"));
        assertRowsInOrder(csv, rows);
        // The description column is hidden, so none of its text may appear.
        assertFalse("a hidden column was exported", csv.contains("runs the backups"));
        assertRowsInOrder(read(export(new TableGtAttrDisplay.TableExportHTMLAction(table), ".html")), rows);
        assertRowsInOrder(postScriptText(read(export(new TableGtAttrDisplay.TableExportPSAction(table), ".ps"))), rows);
        PdfReader reader = new PdfReader(export(new TableGtAttrDisplay.TableExportPDFAction(table), ".pdf").getPath());
        // Only page 1 is read; the three rows are expected to fit on it.
        assertRowsInOrder(new PdfTextExtractor(reader).getTextFromPage(1), rows);
    }

    @Test
    public void chooseTableColumnsShowsAndSortsByTheChosenColumns() throws Exception {
        // Only the two columns named in the meta show at first.
        assertEquals(List.of("name", "full_name"), headers());
        perform(table.chooseColumnsAction);
        GList chooser = showing(GList.class, l -> true);
        SwingUtilities.invokeAndWait(() -> {
            // Description is checked by its display name, the text the chooser list shows.
            for (int i = 0; i < chooser.getModel().getSize(); i++)
                if (String.valueOf(chooser.getModel().getElementAt(i)).equals("Description"))
                    chooser.setItemCheckedState(i, true);
        });
        // The first showing combo box is taken to be the sort column.
        JComboBox<?> sortColumn = showing(JComboBox.class, c -> true);
        SwingUtilities.invokeAndWait(() -> sortColumn.setSelectedItem("Full Name"));
        click(button("Descending"));
        Thread.sleep(200);
        click(button(GwtDialog.OK_BUTTON));
        // Polls for up to 5 s until the third column appears.
        for (int i = 0; i < 50 && headers().size() < 3; i++)
            Thread.sleep(100);
        assertEquals(List.of("name", "full_name", "description"), headers());
        // Descending by full name: Night, Console, Audit.
        assertEquals(List.of("Night Operator", "Console Administrator", "Audit Reader"), column("full_name"));
    }

    @Test
    public void theHeaderMenuRemovesAndAddsColumns() throws Exception {
        // Column 1 is Full Name; removing it leaves only name.
        popupHeaderMenu(1);
        click(button(GwtMenuConstants.GTV_MENU_VIEW_RM_COL));
        for (int i = 0; i < 50 && headers().size() > 1; i++)
            Thread.sleep(100);
        assertEquals(List.of("name"), headers());
        popupHeaderMenu(0);
        // The header menu offers the hidden Full Name column by its display name, and choosing it
        // adds the column back.
        click(showing(JMenuItem.class, m -> "Full Name".equals(m.getText())));
        for (int i = 0; i < 50 && headers().size() < 2; i++)
            Thread.sleep(100);
        assertEquals(List.of("name", "full_name"), headers());
    }

    /**
     * Builds a right-button press 5 px inside the header cell, marked as a popup trigger, and
     * hands it straight to popupTableHeaderMenu instead of dispatching it.
     */
    static void popupHeaderMenu(int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTableHeader h = table.getTable().getTableHeader();
            java.awt.Rectangle r = h.getHeaderRect(column);
            table.popupTableHeaderMenu(new MouseEvent(h, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                0, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
        });
    }

    /**
     * getSelectedRows gives view rows, so the name column is read at its view index too.
     */
    static List<String> selectedNames() throws Exception {
        List<String> l = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            GTable t = table.getTable();
            int c = t.convertColumnIndexToView(table.getColumnByIdName("name"));
            for (int r : t.getSelectedRows())
                l.add(String.valueOf(t.getValueAt(r, c)));
        });
        return l;
    }

    static void type(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    @Test
    public void findSelectsTheNextAndAllMatchingRows() throws Exception {
        SwingUtilities.invokeAndWait(() -> table.getTable().getActionMap().get("EnableSearch")
            .actionPerformed(new ActionEvent(table.getTable(), 0, "")));
        GSearchPane pane = showing(GSearchPane.class, p -> p.isShowing());
        JTextField text = find(pane, JTextField.class, new ArrayList<>()).get(0);
        // "night" finds "Night Operator", so the search ignores case here; Next selects that one
        // row.
        type(text, "night");
        click(button("Next"));
        for (int i = 0; i < 50 && selectedNames().isEmpty(); i++)
            Thread.sleep(100);
        assertEquals(List.of("operator"), selectedNames());
        // As a regular expression, "^a" matches cells starting with a, and Highlight All selects
        // both rows whose names start that way.
        type(text, "^a");
        click(button("Regular expression"));
        click(button("Highlight All"));
        for (int i = 0; i < 50 && selectedNames().size() < 2; i++)
            Thread.sleep(100);
        assertEquals(List.of("administrator", "auditor"), selectedNames());
    }

    @Test
    public void theFilterRowShowsOnlyMatchingRowsUntilHidden() throws Exception {
        popupHeaderMenu(0);
        click(button("Show Filters"));
        // Each filter field is identified by a tooltip equal to its column's display name.
        JTextField fullName = showing(JTextField.class, f -> "Full Name".equals(f.getToolTipText()));
        // "admin" matches only "Console Administrator", despite the case difference, so one row
        // remains.
        type(fullName, "admin");
        for (int i = 0; i < 50 && column("name").size() > 1; i++)
            Thread.sleep(100);
        assertEquals(List.of("administrator"), column("name"));
        popupHeaderMenu(0);
        click(button("Hide Filters"));
        for (int i = 0; i < 50 && column("name").size() < 3; i++)
            Thread.sleep(100);
        // Hiding the filters brings back all three rows, still sorted by name.
        assertEquals(List.of("administrator", "auditor", "operator"), column("name"));
    }

    @Test
    public void exportWhileFilteredHoldsOnlyTheShownRows() throws Exception {
        popupHeaderMenu(0);
        click(button("Show Filters"));
        type(showing(JTextField.class, f -> "Full Name".equals(f.getToolTipText())), "admin");
        for (int i = 0; i < 50 && column("name").size() > 1; i++)
            Thread.sleep(100);
        assertEquals(List.of("administrator"), column("name"));
        String csv = read(export(new TableGtAttrDisplay.TableExportCSVAction(table), ".csv"));
        assertRowsInOrder(csv, "administrator", "Console Administrator");
        // Neither of the filtered-out names may appear anywhere in the file.
        assertFalse("a filtered-out row was exported:\n" + csv, csv.contains("auditor") || csv.contains("operator"));
    }

    @Test
    public void printSendsTheRowsToThePrinter() throws Exception {
        // A PostScript print service stands in for the printer the user picks in the print dialog.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The first factory that writes PostScript from printable output sends the job into the
        // byte array. The lookup registered below makes that service the default and the only one
        // offered, so the print dialog picks it.
        StreamPrintService printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
            DocFlavor.SERVICE_FORMATTED.PRINTABLE, DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType())[0]
            .getPrintService(printed);
        PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
            public PrintService getPrintService() { return printer; }
            public PrintService getDefaultPrintService() { return printer; }
            public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
                // Offered for any flavor it supports, or when no flavor is asked for.
                return flavor == null || printer.isDocFlavorSupported(flavor) ? new PrintService[] {printer} : new PrintService[0];
            }
            public PrintService[] getPrintServices() { return new PrintService[] {printer}; }
            public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
                return new MultiDocPrintService[0];
            }
        });
        // Queued because the print dialog it opens is modal; the test then presses Print in it.
        SwingUtilities.invokeLater(() -> table.getTable().getActionMap().get("PrintAction")
            .actionPerformed(new ActionEvent(table.getTable(), 0, "")));
        click(button("Print"));
        // %%EOF ends a PostScript document, so its presence means the job is complete; the wait
        // gives up after about 10 s.
        for (int i = 0; i < 100 && !printed.toString(StandardCharsets.ISO_8859_1).contains("%%EOF"); i++)
            Thread.sleep(100);
        // The table's display name Users is expected before the rows.
        assertRowsInOrder(postScriptText(printed.toString(StandardCharsets.ISO_8859_1)), "Users",
            "administrator", "Console Administrator", "auditor", "Audit Reader", "operator", "Night Operator");
    }

    @Test
    public void clickingAHeaderSortsByItsColumnAndAgainReversesTheOrder() throws Exception {
        // At the start the rows are sorted by name, so the full names follow administrator,
        // auditor, operator.
        assertEquals(List.of("Console Administrator", "Audit Reader", "Night Operator"), column("full_name"));
        clickHeader(1);
        for (int i = 0; i < 50 && !column("full_name").get(0).equals("Audit Reader"); i++)
            Thread.sleep(100);
        assertEquals(List.of("Audit Reader", "Console Administrator", "Night Operator"), column("full_name"));
        // assertSame requires the header to hold the very icon object that Util.getImageIcon
        // returns for the up arrow.
        assertSame(Util.getImageIcon(GTable.class, "i_cont_arrowup_16"), headerIcon(1));
        // A second click on the same header reverses the order and switches to the down arrow.
        clickHeader(1);
        for (int i = 0; i < 50 && !column("full_name").get(0).equals("Night Operator"); i++)
            Thread.sleep(100);
        assertEquals(List.of("Night Operator", "Console Administrator", "Audit Reader"), column("full_name"));
        assertSame(Util.getImageIcon(GTable.class, "i_cont_arrowdwn_16"), headerIcon(1));
    }

    /** The arrow the header of a column shows. */
    static Icon headerIcon(int column) throws Exception {
        Icon[] icon = new Icon[1];
        SwingUtilities.invokeAndWait(() -> {
            GTable t = table.getTable();
            icon[0] = ((AbstractButton)t.getColumnModel().getColumn(column).getHeaderRenderer()
                .getTableCellRendererComponent(t, "", false, false, -1, column)).getIcon();
        });
        return icon[0];
    }

    /**
     * Sends a press, release and click with one timestamp, 5 px inside the header cell, straight
     * to the header, as a real left click would arrive.
     */
    static void clickHeader(int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTableHeader h = table.getTable().getTableHeader();
            java.awt.Rectangle r = h.getHeaderRect(column);
            long now = System.currentTimeMillis();
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                h.dispatchEvent(new MouseEvent(h, id, now, InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
        });
    }
}
