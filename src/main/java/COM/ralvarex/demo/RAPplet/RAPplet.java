/*
 * A Swing applet for building a query as attribute/value rows, sending it over a GtSession, and
 * showing the returned objects in a results table. init builds the form and connects the session;
 * the Execute button runs loadData, which copies the query rows into a GtObject payload and shows
 * a progress dialog, then queues run, which sends the message. The session calls back into
 * response, status and error on this same object, and response fills the results vectors. The two
 * table models read the applet's public vectors directly, so replacing those vectors changes what
 * the tables show. A Cancel click sets a flag that status hands back to the session.
 */
package COM.ralvarex.demo.RAPplet;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtMessageHandler;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtMessageStatus;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtSession;
import COM.ralvarex.gst.GtSessionHandler;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gui.ProgressDialog;
import COM.ralvarex.gui.common.gtpanel.BasicJPanel;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * One object serves as the UI listener, the session and message handler, and the Runnable queued
 * by loadData, so every callback shares these instance fields.
 */
public class RAPplet extends JApplet
    implements ActionListener, WindowListener, GtMessageHandler,
    GtSessionHandler, Runnable {


// Public Static Constants

public final static String SELECT_SERVICE =
                               I18N.JI18N("Select Service");
public final static String EXECUTE_QUERY =
                               I18N.JI18N("Execute Query");
public final static String CANCEL =
                               I18N.JI18N("Cancel");
public final static String ATTRIBUTE_COLUMN =
                               I18N.JI18N("Attribute");
public final static String VALUES_COLUMN =
                               I18N.JI18N("Values");
/**
 * The query table model always reports this many rows, whatever the query vectors hold; rows past
 * the end of a vector read as null.
 */
public final static int INITIAL_ROWS = 100;
/**
 * Fixed heights applied by the overridden size methods of the two scroll panes.
 */
public final static int QUERY_TABLE_HEIGHT = 100;
public final static int RESULTS_TABLE_HEIGHT = 275;
/**
 * Used as both the minimum and maximum width of each table's attribute column, so that column
 * cannot be resized.
 */
public final static int ATTRIBUTE_COLUMN_WIDTH = 150;
public final static int HORIZONTAL_SPACING = 5;

public final static int RUBYRAPD_PORT = 1970;

/**
 * Prefixed to a 1-based object count to make the results header row, e.g. "Object: 1"; the results
 * renderer finds header rows with startsWith on this prefix.
 */
public final static String OBJECT_TAG = "Object: ";

/**
 * Card names registered on resultsPanel and passed to displayCard.
 */
public final static String DISPLAY_NOTHING = "Nothing";
public final static String DISPLAY_DATA = "Data";
public final static String DISPLAY_NO_RESULTS = "NoResults";

public final static String APPLET_TITLE =
                               I18N.JI18N("GST RAPplet Demo");
public final static String RUN_DEMO =
                               I18N.JI18N("Show Demo");
public final static int HORIZONTAL_GAP = 10;
public final static int VERTICAL_GAP = 10;

public final static String BACKGROUND_FLAG = "background";

private final static boolean OWN_FRAME = false;


// Static Data

   private static final String[][] serviceValues = {
/* Application names and service parameter values
   {name, program, version}
*/
   {"Any", null, null},
   {"nsrstat", "390109", "2"},
   {"gemslm", "390115", "1"}
};


// Instance Variables

    JTextField server;
    /**
     * Its selected index is a row of serviceValues, and its action command routes selections to
     * insertRAPAttrs.
     */
    JComboBox service;
    JButton execute;
    /**
     * Stays null until init has built the query pane; insertRAPAttrs checks it because adding the
     * first combo item fires an action event earlier in init.
     */
    JScrollPane queryScrollPane = null;
    JScrollPane resultsScrollPane;

    /**
     * resultsAttributes and resultsValues are parallel: index i of each is one results row.
     * response replaces both vectors on every foreground reply.
     */
    public JTable resultsTable;
    public JTable queryTable;
    /**
     * Parallel with queryValues: index i of each holds one query row's name and value, null for a
     * blank cell. The table model edits them in place and insertRAPAttrs inserts and removes rows.
     */
    public Vector queryAttributes;
    public Vector queryValues;
    public Vector resultsAttributes;
    public Vector resultsValues;

    /**
     * Set after the first successful foreground response and never cleared; the results renderer
     * highlights header rows only while it is true.
     */
    boolean dataLoaded = false;
    /**
     * Created in init and set to null by destroy; it stays null if the constructor throws.
     */
    GtSession session;
    /**
     * A new dialog is made for each query in loadData and disposed by response, error or Cancel.
     */
    ProgressDialog progressDialog = null;
    CardLayout resultsLayout;
    JPanel resultsPanel;

    // needed to test modeless query panel
    JFrame appletFrame;
    JButton runDemo;

    /**
     * Set by the Cancel button, reset at the start of run, and returned from every status
     * callback.
     */
    boolean canceled = false;
    /**
     * Built by loadData and read later by run, after the invokeLater hop.
     */
    GtObject payload;
    /**
     * Set from the "background" and "test_update" switches in init; only the exact string "true"
     * turns them on.
     */
    boolean testBackground = false;
    boolean testUpdate = false;

/**
 * Builds the whole form first, then creates and connects the session; a failure in either step is
 * reported in a dialog and leaves the UI in place.
 */
public void init() {
    JPanel topPanel;
    JPanel queryPanel;
    
    // Both query vectors start with INITIAL_ROWS (100) nulls. That way every visible row has an
    // element to read.
    queryAttributes = new Vector();
    for (int i = 0; i < 100; i++)
        queryAttributes.addElement(null);
    queryValues = new Vector();
    for (int i = 0; i < 100; i++)
        queryValues.addElement(null);
    resultsAttributes = new Vector();
    resultsValues = new Vector();

    topPanel = new BasicJPanel();
    topPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    /* create and add top panel */

    final GridBagLayout layout = new GridBagLayout();
    // One constraints object is reused for every component; setConstraints copies it, so any field
    // not reset (anchor, gridwidth, gridx, insets) carries over from the previous component.
    final GridBagConstraints cons = new GridBagConstraints();

    topPanel.setLayout(layout);

    /* server label */
    JLabel serverLabel = new JLabel(I18N.JI18N("RAP Server:"));
    // Row 1 holds label, field, label, combo in grid columns 1 to 4; the query and results panels
    // later span all four.
    cons.gridx = 1;
    cons.gridy = 1;
    cons.anchor = GridBagConstraints.EAST;
    cons.insets = new Insets(0, 0, 5, 0);
    layout.setConstraints(serverLabel, cons);
    topPanel.add(serverLabel);

    /* server text field */
    server = new JTextField(20);
    cons.gridx = 2;
    cons.anchor = GridBagConstraints.WEST;
    cons.insets = new Insets(0, 5, 5, 0);
    layout.setConstraints(server, cons);
    topPanel.add(server);

    /* service label */
    JLabel serviceLabel = new JLabel(I18N.JI18N("Service:"));
    cons.gridx = 3;
    cons.anchor = GridBagConstraints.EAST;
    cons.insets = new Insets(0, 5, 5, 0);
    layout.setConstraints(serviceLabel, cons);
    topPanel.add(serviceLabel);

    /* service combo box */
    service = new JComboBox();
    service.setActionCommand(SELECT_SERVICE);
    // The listener is registered before the items are added, so adding the first item fires
    // SELECT_SERVICE and runs insertRAPAttrs with index 0 and an empty server field.
    service.addActionListener(this);
    for (int i = 0; i < serviceValues.length; i++)
        service.addItem(serviceValues[i][0]);

    cons.gridx = 4;
    cons.anchor = GridBagConstraints.WEST;
    cons.insets = new Insets(0, 5, 5, 0);
    layout.setConstraints(service, cons);
    topPanel.add(service);

    /* create query label */
    JLabel queryLabel = new JLabel(I18N.JI18N("Query:"));
    cons.gridx = 1;
    cons.gridy = 2;
    cons.insets = new Insets(0, 0, 3, 0);
    layout.setConstraints(queryLabel, cons);
    topPanel.add(queryLabel);

    // The model holds the applet and reads its query vectors on each call, not a copy.
    MyQueryTableModel queryModel = new MyQueryTableModel(this);

    /* create query table */
    queryTable = new JTable(queryModel);

    /* set up the columns */
    TableColumn attributeColumn =
            queryTable.getColumn(ATTRIBUTE_COLUMN);
    // Only the attribute column gets the padded, right-aligned renderer; the values column keeps
    // the table's default renderer.
    DefaultTableCellRenderer attributeColumnRenderer =
            new MyQueryTableCellRenderer(this);
    attributeColumnRenderer.setHorizontalAlignment(
            DefaultTableCellRenderer.RIGHT);
    attributeColumn.setCellRenderer(attributeColumnRenderer);

    /* wrap scroller around table */
    queryScrollPane = new JScrollPane(queryTable,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
        // Each override keeps the preferred width but pins the height; minimum and maximum also
        // start from the preferred size, so the pane's height never changes.
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            d.height = QUERY_TABLE_HEIGHT;
            return d;
        }
        public Dimension getMinimumSize() {
            Dimension d = super.getPreferredSize();
            d.height = QUERY_TABLE_HEIGHT;
            return d;
        }
        public Dimension getMaximumSize() {
            Dimension d = super.getPreferredSize();
            d.height = QUERY_TABLE_HEIGHT;
            return d;
        }
    };
       
   queryScrollPane.setColumnHeaderView(queryTable.getTableHeader());
   queryScrollPane.getViewport().setBackingStoreEnabled(true);
   queryScrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
   // A FlowLayout with zero gaps lays out the scroll pane at its preferred size inside the lowered
   // bevel.
   queryPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
   queryPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
   queryPanel.add(queryScrollPane);
   // gridx is still 1 from the query label, so with gridwidth 4 the panel spans columns 1 to 4.
   cons.gridy = 3;
   cons.gridwidth = 4;
   cons.insets = new Insets(0, 0, 5, 0);
   layout.setConstraints(queryPanel, cons);
   topPanel.add(queryPanel);

    /* create results label */
    JLabel resultsLabel = new JLabel(I18N.JI18N("Results:"));
    cons.gridy = 4;
    // gridwidth must go back to 1 or the label would span the whole row like the panel above.
    cons.gridwidth = 1;
    cons.insets = new Insets(0, 0, 3, 0);
    layout.setConstraints(resultsLabel, cons);
    topPanel.add(resultsLabel);

    /* create results table */
    MyResultsTableModel resultsModel = new MyResultsTableModel(this);
    resultsTable = new JTable(resultsModel);

    /* set up the columns */
    attributeColumn = resultsTable.getColumn(ATTRIBUTE_COLUMN);
    // Both results columns use this renderer, so a header row is highlighted in its attribute cell
    // and in its null value cell.
    attributeColumnRenderer =
            new MyResultsTableCellRenderer(this);
    attributeColumnRenderer.setHorizontalAlignment(
            DefaultTableCellRenderer.RIGHT);
    attributeColumn.setCellRenderer(attributeColumnRenderer);
    TableColumn valuesColumn = resultsTable.getColumn(VALUES_COLUMN);
    DefaultTableCellRenderer valuesColumnRenderer =
            new MyResultsTableCellRenderer(this);
    valuesColumn.setCellRenderer(valuesColumnRenderer);

    /* wrap scroller around table */
    resultsScrollPane = new JScrollPane(resultsTable,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
        // Same height pinning as the query pane, using RESULTS_TABLE_HEIGHT.
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            d.height = RESULTS_TABLE_HEIGHT;
            return d;
        }
        public Dimension getMinimumSize() {
            Dimension d = super.getPreferredSize();
            d.height = RESULTS_TABLE_HEIGHT;
            return d;
        }
        public Dimension getMaximumSize() {
            Dimension d = super.getPreferredSize();
            d.height = RESULTS_TABLE_HEIGHT;
            return d;
        }
    };
       
   resultsScrollPane.setColumnHeaderView(resultsTable.getTableHeader());
   resultsScrollPane.getViewport().setBackingStoreEnabled(true);
   resultsScrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));

    /* setup results card layout */
    resultsLayout = new CardLayout();
    resultsPanel = new JPanel(resultsLayout);
    resultsPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    // wrapPanel gives each message card 30 pixels of vertical gap above and below the label.
    resultsPanel.add(wrapPanel(new JLabel(I18N.JI18N("No Data Loaded"))),
            DISPLAY_NOTHING);
    resultsPanel.add(wrapPanel(new JLabel(I18N.JI18N("No Results For Your Query"))),
            DISPLAY_NO_RESULTS);
    // this is a kluge -- scrollPanel is already wrapped
    resultsPanel.add(resultsScrollPane, DISPLAY_DATA);

    // hack to get card layout to be height of table
    cons.gridx = 1;
    // Spans the same four columns as the query panel.
    cons.gridy = 5;
    cons.gridwidth = 4;
    cons.insets = new Insets(0, 0, 0, 0);
    layout.setConstraints(resultsPanel, cons);
    topPanel.add(resultsPanel, cons);
    // Shows the "No Data Loaded" card until a query has returned.
    displayCard(DISPLAY_NOTHING);

    // A JButton's action command defaults to its label, so this button reports EXECUTE_QUERY and
    // actionPerformed can compare against that constant.
    execute = new JButton(EXECUTE_QUERY);
    cons.gridy = 6;
    cons.anchor = GridBagConstraints.CENTER;
    cons.insets = new Insets(5, 0, 0, 0);
    layout.setConstraints(execute, cons);
    topPanel.add(execute);
    execute.addActionListener(this);

    // Setting min and max to the same value fixes each attribute column at 150 pixels; the values
    // columns take the rest of the width.
    attributeColumn = queryTable.getColumn(ATTRIBUTE_COLUMN);
    attributeColumn.setMinWidth(ATTRIBUTE_COLUMN_WIDTH);
    attributeColumn.setMaxWidth(ATTRIBUTE_COLUMN_WIDTH);
    attributeColumn = resultsTable.getColumn(ATTRIBUTE_COLUMN);
    attributeColumn.setMinWidth(ATTRIBUTE_COLUMN_WIDTH);
    attributeColumn.setMaxWidth(ATTRIBUTE_COLUMN_WIDTH);

    // add top panel to applet window
    getContentPane().add(topPanel);

    String host = getDocumentBase().getHost();
    if (host == null || host.equals(""))
        host = "localhost";

    try {
        URL doc = getDocumentBase();
        // establish connection to RubyRAPD
        session = new GtSession(doc, getCodeBase(), this);
    
        // handle BACKGROUND, UPDATE test args
        {
            String background = null, update = null;

            // Kind of a kluge -- somebody has to decide which class supports
            // convenience functions like getURLArguments
            GtSession session = this.session;
            // URL arguments of the document take precedence; an applet parameter is read only when
            // the URL does not carry that key.
            Hashtable args = GtSession.getURLArguments(doc);
            if (args != null) {
                background = (String)args.get("background");
                if (background != null && background.equals("true"))
                    testBackground = true;
                update = (String)args.get("test_update");
                if (update != null && update.equals("true"))
                    testUpdate = true;
            }
            if (background == null) {
                background = getParameter("background");
                if (background != null && background.equals("true"))
                    testBackground = true;
            }
            if (update == null) {
                update = getParameter("test_update");
                if (update != null && update.equals("true"))
                    testUpdate = true;
            }
            if (testBackground)
                Debug.println(1, "background test ENABLED");
            if (testUpdate)
                Debug.println(1, "update test ENABLED");
        }

        // connect to RubyRAPD, authenticating with a name/pass store; the page's "user" and
        // "password" parameters name the account, administrator when the page names none
        String user = getParameter("user"), password = getParameter("password");
        // A non-zero return from connect is treated as failure; nothing retries, so the session
        // object stays but is not authenticated.
        if (session.connect(user != null ? user : "administrator",
                            password != null ? password : "administrator", null) != 0)
            errorDialog("Warning",
                        I18N.JI18N("Unable to authenticate session. "
                        + "You must reload the applet to make another "
                        + "connection attempt."));
    } catch (IOException e) {
        errorDialog("IOException", e.getMessage());
    }
}

/**
 * Shows the applet whenever the browser starts it.
 */
public void start() {
    setVisible(true);
}

/**
 * Dispatches on the action command string, which is the localized label for the buttons and
 * SELECT_SERVICE for the combo.
 */
public void actionPerformed(ActionEvent event) {
    String command = event.getActionCommand();

    if (command.equals(EXECUTE_QUERY)) {
        // A cell still being edited has not gone through setValueAt, so its text is not yet in the
        // query vectors and would be left out of the payload.
        if (queryTable.isEditing()) {
            JOptionPane.showMessageDialog(null,
                    I18N.JI18N("Please finish editing in the query table."),
                    I18N.JI18N("Query Error"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        loadData();
    } else if (command.equals(SELECT_SERVICE))
        insertRAPAttrs();
    else if (command.equals(CANCEL)) {
        if (session != null) {
            // Cancellation only takes effect when the session next calls status and receives true;
            // the dialog and card are cleared at once.
            canceled = true;
            displayCard(DISPLAY_NOTHING);
            progressDialog.dispose();
        }
    } else if (command.equals(RUN_DEMO)) {
        appletFrame.setVisible(true);
    }
}

/**
 * Keeps the query rows matching the selected service: for "Any" (index 0) it removes the program
 * and version rows, otherwise it sets or adds them and a server_name row. E.g. index 1, server
 * "hostA", empty table: nothing matches, so three rows are inserted at the top in the order
 * server_name=hostA, program, version, with values serviceValues[1][1] and [1][2].
 */
private void insertRAPAttrs() {
    String cellval;
    int idx = service.getSelectedIndex();
    // Tag i is filled from serviceValues column i+1, so index 0 pairs with the program value and
    // index 1 with the version value.
    String[] tags = {"ONC program number", "ONC version number"};
    boolean gotProg = false, gotVers = false, gotHost = false;
    String rapServer = server.getText();

    // A null server means any existing server_name row is removed rather than updated.
    if (rapServer.length() == 0)
        rapServer = null;

    // server_name rows are handled on the first tag pass only, so each is updated or removed once.
    for (int i = 0; i < tags.length; i++) {
        // Scans every row currently held in the query vectors.
        for (int j = 0; j < queryAttributes.size(); j++) {
            cellval = (String)queryAttributes.elementAt(j);
            if (cellval != null) {
                if (cellval.equals(tags[i])) {
                    // Removing shifts later rows up, so j is stepped back to re-check the row that
                    // moved into slot j; the vectors shrink below 100 and the model reads the
                    // missing rows as null.
                    if (idx == 0) {
                        queryAttributes.removeElementAt(j);
                        queryValues.removeElementAt(j);
                        j--;
                    } else {
                        queryAttributes.setElementAt(tags[i], j);
                        // Every row with a matching tag is overwritten, so duplicates keep their
                        // positions and all take the service's value.
                        queryValues.setElementAt(serviceValues[idx][i+1], j);
                        switch (i) {
                            case 0: gotProg = true;
                                break;
                            case 1: gotVers = true;
                                break;
                        }
                    }
                } else if (i == 0 && cellval.equals("server_name")) {
                    if (rapServer != null) {
                        queryValues.setElementAt(rapServer, j);
                        gotHost = true;
                    } else {
                        queryAttributes.removeElementAt(j);
                        queryValues.removeElementAt(j);
                        j--;
                    }
                }
            }
        }
    }
    // Inserts at index 0 in reverse order, so the resulting top rows read server_name, program,
    // version; existing rows move down and the vectors grow.
    if (idx > 0) {
        if (!gotVers) {
            queryAttributes.insertElementAt("ONC version number", 0);
            queryValues.insertElementAt(serviceValues[idx][2], 0);
        }
        if (!gotProg) {
            queryAttributes.insertElementAt("ONC program number", 0);
            queryValues.insertElementAt(serviceValues[idx][1], 0);
        }
        if (!gotHost && rapServer != null) {
            queryAttributes.insertElementAt("server_name", 0);
            queryValues.insertElementAt(rapServer, 0);
        }
    }

    // paint immediately to avoid cell editor evaluation problems
    if (queryScrollPane != null)
        queryScrollPane.paintImmediately(queryScrollPane.getVisibleRect());
}

public void windowOpened(WindowEvent e) {
}

/**
 * Hides the demo frame instead of disposing it, so RUN_DEMO can show it again.
 */
public void windowClosing(WindowEvent e) {
  Object o = e.getWindow();
  if (o.equals(appletFrame)) {
      appletFrame.setVisible(false);
  }
}

public void windowClosed(WindowEvent e) {
}

public void windowIconified(WindowEvent e) {
}

public void windowDeiconified(WindowEvent e) {
}

public void windowActivated(WindowEvent e) {
}

public void windowDeactivated(WindowEvent e) {
}

/**
 * Builds the payload from the query rows and starts a query; it returns without sending when the
 * server is empty or a row has a value but no name.
 */
private void loadData() {
    int i;
    String attrName;

    String rapServer = server.getText();
    if (rapServer == null || rapServer.length() == 0) {
        errorDialog(I18N.JI18N("No server specified."));
        return;
    }

    // Runs before the payload is built so the server_name row reflects the current server text and
    // the selected service.
    insertRAPAttrs();

    payload = new GtObject();
    // Names are trimmed; a row with a blank name and no value is skipped, a row with a name and no
    // value becomes an attribute with no values, and each value string is parsed by
    // GtValueList.valueListFromString.
    for (i = 0; i < queryAttributes.size(); i++) {
        attrName = (String)queryAttributes.elementAt(i);
        if (attrName != null)
            attrName = attrName.trim();
        if (attrName != null && attrName.length() > 0) {
            GtAttr attr = new GtAttr();
            attr.setName(attrName);
            String valueString = (String)queryValues.elementAt(i);
            if (valueString != null)
                attr.addValueList(GtValueList.valueListFromString(valueString));
            payload.addAttr(attr);
        } else if (queryValues.elementAt(i) != null) {
            JOptionPane.showMessageDialog(null,
                    I18N.JI18N("An entry exists in the \"Values\" column\n" +
                    "with no corresponding attribute name.\n" +
                    "Please specify a name for this attribute."),
                    I18N.JI18N("Query Error"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
    }

    displayCard(DISPLAY_NOTHING);

    // The Cancel button reports CANCEL as its action command to this applet.
    JButton cancel = new JButton(CANCEL);
    cancel.addActionListener(this);
    progressDialog = new ProgressDialog(new Frame(),
        I18N.JI18N("Query Progress"), I18N.JI18N("Processing..."), cancel);
    progressDialog.setVisible(true);
    progressDialog.invalidate();
    progressDialog.validate();

    // threading kluge -- allow Panel component repainting to occur
    SwingUtilities.invokeLater(this);
}

/**
 * Runs on the event thread after the queued repaint; payload is already built, and the test_update
 * meta attribute carries the testUpdate flag with the query.
 */
public void run() {
    canceled = false;

    payload.addMetaAttr(new GtAttr("test_update",
                                            new GtValue(testUpdate)));

    // priority 1 sends the query in the background, 0 in the foreground
    session.sendmsg("lgtorap/query", payload,
                    (testBackground ? 1 : 0),
                    this);
}

/**
 * Priority 0 is the foreground reply; any other priority is only logged and shows the "no results"
 * card. Foreground replies with result code 1 and data fill the results vectors; anything else
 * shows an error dialog.
 */
public void response(GtMessageResponse response) {
    if (response.priority != 0) {
        System.out.println("background response code = " +
                response.resultCode);
        if (response.responseData != null)
            System.out.println("background response = " +
                    response.responseData.toString());
        displayCard(DISPLAY_NO_RESULTS);
    } else {
        GtObjectList objectList = response.responseData;
        if (objectList == null ||
                response.resultCode != 1) {
            // The dialog is disposed here because the early return skips the dispose at the end of
            // the method.
            progressDialog.dispose();

            GtObject errorObject;
            String errorObjectText = null;
            if ((errorObject = response.errorObject) != null)
                errorObjectText = errorObject.toString();
            else
                errorObjectText = "<unknown>";
            Object[] arguments = {errorObjectText};
            errorDialog(MessageFormat.format(
                    I18N.JI18N("Query Error: {0}"), arguments));
            return;
        }

        // New vectors replace the old ones, and the model reads these fields on each call, so the
        // previous results vanish on the next repaint.
        resultsAttributes = new Vector();
        resultsValues = new Vector();

        Enumeration objectEnum = objectList.objects();
        GtObject object;
        GtAttr attr;
        Enumeration attrEnum;
        // Starts at 1 so the first header row reads "Object: 1".
        int objectsProcessed = 1;

        while (objectEnum.hasMoreElements()) {
            object = (GtObject)objectEnum.nextElement();
            // Each object opens with a header row whose value is null; the renderer highlights it
            // because of the tag and the null value.
            resultsAttributes.addElement(OBJECT_TAG + objectsProcessed);
            resultsValues.addElement(null);

            attrEnum = object.attributes();

            while (attrEnum.hasMoreElements()) {
                attr = (GtAttr)attrEnum.nextElement();
                resultsAttributes.addElement(attr.getName());
                Enumeration valueEnum = attr.values();
                GtValue value;
                // Values are joined with ", ": values a, b, c give "a, b, c", and an attribute
                // with no values gives "".
                String valueString = "";
                int j = 0;

                while (valueEnum != null &&
                       valueEnum.hasMoreElements()) {
                    value = (GtValue)valueEnum.nextElement();
                    valueString += ((j > 0) ? ", " : "") +
                        value.getStringValue();
                    j++;
                }
                resultsValues.addElement(valueString);
            }
            objectsProcessed++;
        }

        dataLoaded = true;
        resultsScrollPane.setViewportView(resultsTable);
        resultsScrollPane.invalidate();
        resultsScrollPane.validate();
        // Header rows count toward resultsValues, so any returned object, even one with no
        // attributes, shows the data card; only an empty object list shows "no results".
        if (resultsValues.size() > 0)
             displayCard(DISPLAY_DATA);
        else
             displayCard(DISPLAY_NO_RESULTS);
    }

    // paint immediately to avoid cell editor evaluation problems
    // without this, during re-execution of query that results
    // in a swap from DISPLAY_DATA card to DISPLAY_NO_RESULTS card,
    // cell editor continues to exist
    resultsScrollPane.paintImmediately(resultsScrollPane.getVisibleRect());
    progressDialog.dispose();
}

/**
 * Session-level failure: closes the progress dialog and reports the numeric code.
 */
public void error(int code) {
    progressDialog.dispose();
    errorDialog("Session error: " + code);
}

/**
 * Logs and forwards progress to the dialog, then hands the session the canceled flag, which is
 * true once Cancel has been clicked for this query.
 */
public boolean status(GtMessageStatus status) {
    Debug.println(2, "RAPplet.status: text = \"" + status.text +
            "\", complete = " + status.complete);
    progressDialog.updateProgress(status.complete, status.text);

    return canceled;
}

/**
 * finished once the message has been sent to the server
 */
public void finished() {
    Debug.println(2, "RAPplet.finished called");
}


/**
 * Called to allow user interaction. For example, if the
 * initial results contained warnings, the user could be
 * asked to confirm them so execution can continue.
 */
public void interaction(GtObject meta, GtObject params,
                        GtObject initial, String[] pushed,
                        GtObject[] userdata) {
    // Logs the three objects at debug level 2, then fills the first slot of each output array;
    // both arrays need at least one element.
    Debug.println(2, "RAPplet.interaction called");

    Debug.print(2, "meta = ");
    if (meta != null)
        Debug.println(2, meta.toString());
    Debug.print(2, "params = ");
    if (params != null)
        Debug.println(2, params.toString());
    Debug.print(2, "initial = ");
    if (initial != null)
        Debug.println(2, initial.toString());

    // The pushed text and the unchanged initial object are handed back through the caller's
    // arrays.
    pushed[0] = "I'm impressed!";
    userdata[0] = initial;
}

public void lostConnection() {
    errorDialog(I18N.JI18N("The connection to the server was lost."));
}

/**
 * Server events are shown as modal dialogs whatever their priority.
 */
public void serviceDisplay(int priority, String message) {
    errorDialog(I18N.JI18N("Server Event"), message);
}

/**
 * Closes the session when the applet is destroyed.
 */
public void destroy() {
    // Nulling the field stops finalize from disconnecting a second time.
    if (session != null) {
        session.disconnect();
        session = null;
    }
}

/**
 * Disconnects only if destroy has not already done so.
 */
public void finalize() {
    if (session != null)
        session.disconnect();
}

/**
 * Centers one component in a FlowLayout panel with the given gaps; it serves the message cards.
 */
private JPanel wrapPanel(JComponent comp, int hGap, int vGap) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, hGap, vGap));
    panel.add(comp);
    return panel;
}

private JPanel wrapPanel(JComponent comp) {
    return wrapPanel(comp, 0, 30);
}

/**
 * Does nothing until the results panel and its layout exist.
 */
private void displayCard(String name) {
    if (resultsPanel == null || resultsLayout == null)
        return;
    resultsLayout.show(resultsPanel, name);
}

private void errorDialog(String msg) {
        errorDialog(I18N.JI18N("Error"), msg);
}

/**
 * A null message is replaced with fixed text so the dialog is never blank.
 */
private void errorDialog(String title, String msg) {
    JOptionPane.showMessageDialog(null, (msg != null ? msg : "No message."),
            title, JOptionPane.ERROR_MESSAGE);
}

/**
 * Editable query model over the applet's query vectors, with a fixed INITIAL_ROWS row count
 * regardless of their size.
 */
static class MyQueryTableModel extends AbstractTableModel {
    final String[] columnNames;

    private final RAPplet applet;

    MyQueryTableModel(RAPplet applet) {
        this.applet = applet;
        columnNames = new String[] {ATTRIBUTE_COLUMN, VALUES_COLUMN };
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return INITIAL_ROWS;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * Rows past a vector's end read as null, which covers rows lost to removals in insertRAPAttrs.
     */
    public Object getValueAt(int row, int col) {
        Object o = null;
        switch (col) {
            case 0: if (row < applet.queryAttributes.size())
                o = applet.queryAttributes.elementAt(row);
                break;
            case 1: if (row < applet.queryValues.size())
                o = applet.queryValues.elementAt(row);
                break;
            default: break;
        }
        return o;
    }

    /*
     * Don't need to implement this method unless your table's
     * editable.
     */
    public boolean isCellEditable(int row, int col) {
        // Every cell, names and values, can be edited.
        return true;
    }

    /*
     * Don't need to implement this method unless your table's
     * data can change.
     */
    public void setValueAt(Object value, int row, int col) {
        // Grows the vector with null padding when the edited row lies past its end; an empty
        // string is stored as null so loadData treats the cell as blank.
        switch (col) {
            case 0: if (row + 1 > applet.queryAttributes.size())
                applet.queryAttributes.setSize(row + 1);
                if (((String)value).length() > 0)
                    applet.queryAttributes.setElementAt(value, row);
                else
                    applet.queryAttributes.setElementAt(null, row);
                
                break;
            case 1: if (row + 1 > applet.queryValues.size())
                applet.queryValues.setSize(row + 1);
                if (((String)value).length() > 0)
                    applet.queryValues.setElementAt(value, row);
                else
                    applet.queryValues.setElementAt(null, row);
                break;
            default: break;
        }
    }
}

/**
 * Read-only results model whose row count follows resultsAttributes, so it changes whenever
 * response replaces the vectors.
 */
static class MyResultsTableModel extends AbstractTableModel {
    final String[] columnNames;

    private final RAPplet applet;

    MyResultsTableModel(RAPplet applet) {
        this.applet = applet;
        columnNames = new String[] { ATTRIBUTE_COLUMN, VALUES_COLUMN };
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return applet.resultsAttributes.size();
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        Object o = null;
        switch (col) {
            // Rows past either vector's end read as an empty string rather than null, so they are
            // never drawn as header rows.
            case 0: if (applet.resultsAttributes != null &&
                    row < applet.resultsAttributes.size())
                o = applet.resultsAttributes.elementAt(row);
                else
                    o = new String("");
                break;
            case 1: if (applet.resultsValues != null &&
                    row < applet.resultsValues.size())
                o = applet.resultsValues.elementAt(row);
                else
                    o = new String("");
                break;
            default: break;
        }
        return o;
    }
}

/**
 * Pads each cell's label with HORIZONTAL_SPACING pixels on both sides.
 */
static class MyQueryTableCellRenderer extends DefaultTableCellRenderer {

    private final RAPplet applet;

    MyQueryTableCellRenderer(RAPplet applet) {
        this.applet = applet;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass returns the same label for every cell, so the border is set again on each
        // call.
        Component comp = super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
        ((JLabel)comp).setBorder(new EmptyBorder(0, HORIZONTAL_SPACING, 0,
                HORIZONTAL_SPACING));
        return comp;
    }
}

static class MyResultsTableCellRenderer extends DefaultTableCellRenderer {

    private final RAPplet applet;

    MyResultsTableCellRenderer(RAPplet applet) {
        this.applet = applet;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The value cell of a header row is null and the attribute cell starts with OBJECT_TAG;
        // both are recolored only after data has loaded. The else branch resets the colors because
        // the one shared label is reused for every cell.
        Component comp = super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
        // object header rows (tag in the attribute column, empty value) are highlighted
        if ((value == null || ((String)value).startsWith(OBJECT_TAG)) &&
                applet.dataLoaded) {
            // specific to JLabels
            ((JLabel)comp).setBackground(Color.blue);
            ((JLabel)comp).setForeground(Color.white);
            ((JLabel)comp).setOpaque(true);
        } else {
            // specific to JLabels
            ((JLabel)comp).setBackground(Color.white);
            ((JLabel)comp).setForeground(Color.black);
            ((JLabel)comp).setOpaque(false);
        }
        ((JLabel)comp).setBorder(new EmptyBorder(0, HORIZONTAL_SPACING, 0,
                HORIZONTAL_SPACING));
        return comp;
    }
}

}

// end RAPplet
