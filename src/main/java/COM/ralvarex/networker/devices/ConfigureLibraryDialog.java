package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.util.I18N;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Dialog that chooses, for each library drive, the storage node devices to configure it on. The
 * table has one row per storage node device. Each drive adds a check box column named after the
 * drive, followed by a hidden device column.
 */
class ConfigureLibraryDialog extends ConfigureDeviceDialog implements GtActionListener
{
    /**
     * Index 0 belongs to the warning column. Drive i, counted from 0, uses hidden_column(i + 1).
     */
    public static final String WARN_ICON_COL = "hidden_column0";
    protected Model m_model;

    protected static Pattern s_snodePathRegex; // to find snode name in path

    static
    {
        // Group 1 is greedy, so it runs to the last colon followed by a non-space character.
        // "rd=sn1:/dev/nst0" gives "sn1" and "/dev/nst0", while "rd=a:b:c" gives "a:b" and "c".
        s_snodePathRegex =
            Pattern.compile("^rd=(\\S+):(\\S+.*)");
    }
 
    /**
     * Suffixed with the drive's 1-based column index, e.g. "original device name1" for the first
     * drive.
     */
    protected static final String GTA_ORIGINAL_DEVICE_NAME =
                                                     "original device name";

    /**
     * device_type is sent renamed as "model", and the others are copied under their own names.
     */
    protected static final String[] s_neededDrvAttrs =
        {"element_address", "drive_serial_no", "device_type"};

    /**
     * Encapsulates the data for a request to configure a library.
     */
    public class Model
    {
        protected String  m_serverName;
        /**
         * 1 for Configure and 0 for Re-configure. Any other action leaves the int default 0.
         */
        protected int     m_confType;
        protected String  m_deviceName;
        protected String  m_snodeName;
        protected String  m_message;
        protected GtValueList m_driveData;


        /**
         * Creates an empty model.
         */
        public Model()
        {
        }

        public Model(String p_serverName,
                     String p_action,
                     String p_deviceName,
                     String p_snodeName,
                     GtValueList p_driveData)
        {
            m_serverName = p_serverName;

            // p_action must not be null.
            if(p_action.equals(CONFIGURE))
            {
                m_confType = 1; // configure
            }
            else if(p_action.equals(RECONFIGURE))
            {
                m_confType = 0; // re-config
            }

            // Both actions use the same message, and only library_conf_type tells them apart.
            m_message = "networker/reconfig_storage_node_library";
            m_deviceName = p_deviceName;
            m_snodeName = p_snodeName;
            m_driveData = p_driveData;
        }

        /**
         * @return The message type
         */
        public String getMessage()
        {
            return m_message;
        }

  /**
   * Reads the outer dialog's m_instance at call time. The message therefore reflects the current
   * check boxes, including a Reset that replaced the instance.
   */
  public GtObject getConfigMsg()
        {
            GtAttr l_drives = new GtAttr("drive_data");
            // Retrieve the instance data to figure out what to configure
            GtValueList l_snodeInstances =
                m_instance.getAttrList().
                    findAttr("table_display").
                    getValueList();

            // Gather the instances selected by the user and remember their
            // configured path
            // also have the drive info from the input
            for(int i = 0; m_driveData != null && i < m_driveData.size(); i++)
            {
                GtAttrList l_drv = new GtAttrList();
                GtAttrList l_drvData =
                    ((GtValue)m_driveData.elementAt(i)).getAttrListValue();

                // Add the structures for needed drive info from above
                for(int j= 0; j < s_neededDrvAttrs.length; j++)
                {
                    if(s_neededDrvAttrs[j].equals("device_type"))
                    {
                        l_drv.addAttr(
                            GtAttr.createSimple(
                                "model",
                                l_drvData.
                                    findSingleValueForAttr("device_type").
                                    getStringValue()));
                    }
                    else
                    {
                        l_drv.addAttr(l_drvData.findAttr(s_neededDrvAttrs[j]));
                    }
                }

                // For each drive, we search for all the paths (storage node
                // drive name)
                GtValueList l_snodePathList = new GtValueList();

                // For each drive, indicated by the column, find the snodes
                // marked yes for that drive.  Do this by searching column for
                // column.  (Not an efficient search, but since we expect the
                // number of snodes to be small, we shouldn't be too concerned
                // about performance.)
                String l_drvName =
                    l_drvData.findSingleValueForAttr("name").getStringValue();
                for(int j = 0; j < l_snodeInstances.size(); j++)
                {
                    GtAttrList l_snodeInstance =
                        ((GtValue)l_snodeInstances.elementAt(j)).getAttrListValue();
                    // Save found (row) attrs in temp
                    GtAttrList l_pathList = new GtAttrList();

                    // Search for a column match and for the "yes" state
                    for(int k = 0; k < l_snodeInstance.size(); k++)
                    {
                        GtAttr l_attr = (GtAttr)l_snodeInstance.elementAt(k);
                        // The check box column is found by the drive's name, so drive names must
                        // be unique and differ from the fixed column names.
                        if(l_drvName.equals(l_attr.getName()) &&
                           l_attr.getValueList().getFirstValue().
                              getBooleanValue())
                        {
                            l_pathList.addAttr(
                                GtAttr.createSimple(
                                    "storage_node",
                                    l_snodeInstance.
                                        findSingleValueForAttr(
                                            "storage node").
                                        getStringValue()));
                            // Position k + 2 is the original device name column only in
                            // getInstance's layout: check box, hidden_column, then original device
                            // name. That column holds the full device string when the drive was
                            // already configured, and the parsed path otherwise.
                            l_pathList.addAttr(
                                GtAttr.createSimple(
                                    "device_name",
                                    ((GtAttr)l_snodeInstance.elementAt(k + 2)).
                                        getValueList().
                                        getFirstValue().
                                        getStringValue()));
                            // One entry per row and drive. A storage node holding two devices of a
                            // drive has two rows, so it yields two entries.
                            break;
                        }
                    }

                    // Rows where this drive is unchecked are left out.
                    if(!l_pathList.isEmpty())
                    {
                        // Add temp row attrs to list if we have stuff
                        l_snodePathList.addValue(new GtValue(l_pathList));
                    }
                }

                // Add attr to drv if we have stuff
                if(!l_snodePathList.isEmpty())
                {
                    // A drive with nothing checked gets no devices attribute but is still sent
                    // below.
                    GtAttr l_snodePaths = new GtAttr("devices");
                    l_snodePaths.addValueList(l_snodePathList);
                    l_drv.addAttr(l_snodePaths);
                }

                // Add drive to list
                l_drives.addValue(new GtValue(l_drv));
            }

            // Create sublist containing top level data
            GtAttrList l_msgAttrs = new GtAttrList();
            l_msgAttrs.addAttr(
                GtAttr.createSimple("server_name", m_serverName));

            GtAttr l_attr = new GtAttr("library_conf_type");
            // The configuration type is sent as an integer value.
            l_attr.addValue(new GtValue(m_confType));
            l_msgAttrs.addAttr(l_attr);
            l_msgAttrs.addAttr(
                GtAttr.createSimple("library_name", m_deviceName));
            l_msgAttrs.addAttr(
                GtAttr.createSimple("storage_node", m_snodeName));
            // Add drive list to data
            l_msgAttrs.addAttr(l_drives);
            GtObject l_msg = new GtObject();
            l_msg.addAttrList(l_msgAttrs);

            return(l_msg);
        }
    }

    /*
     * Builds the dialog's meta and instance data and the model for the
     * configuration request.
     */
    public ConfigureLibraryDialog(ServiceProvider p_svcProv,
                                  boolean modal,
                                  String p_serverName,
                                  String p_snodeName,
                                  String p_deviceName,
                                  String p_deviceRefName,
                                  GtValueList p_driveData,
                                  String p_action)
    {
        // getDlgMeta and getInstance are static because they run before super. Any action other
        // than CONFIGURE gets the Re-configure title. m_model stays null until this constructor
        // finishes.
        super(p_svcProv,
              CONFIGURE.equals(p_action)?
                  I18N.JI18N("Configure Library") :
                  I18N.JI18N("Re-configure Library"),
              modal,
              getDlgMeta(p_deviceName, p_driveData, p_action),
              getInstance(p_serverName, p_snodeName, p_deviceRefName, p_driveData, p_action));

        // Save the data needed for the configuration request
        m_model =
            new Model(p_serverName, p_action, p_deviceName, p_snodeName,
                      p_driveData);
    }

    /*
     * Builds the dialog's meta data.
     */
    protected static GtObject  getDlgMeta(String p_libraryName,
                                          GtValueList p_driveData,
                                          String p_action)
    {
        MetaHelper l_dlgHlp = new MetaHelper();

        /*
         * PART 1 (Library Identification)
         * - Create panel with Library/Storage Node label/text/
         * - add to dlg help's named panels as "Library to configure"
         */

        // Outer Group for top panels attach panels to this 
        MetaHelper l_panelHlp = new MetaHelper();
        String l_panelName = null;
        // For any other action the panel name stays null.
        if(p_action.equals(CONFIGURE))
        {
            l_panelName = I18N.JI18N("Library to configure");
        }
        else if(p_action.equals(RECONFIGURE))
        {
            l_panelName = I18N.JI18N("Library to re-configure");
        }
        l_panelHlp.addAttr(GtAttr.createSimple("display_name", l_panelName));
        l_panelHlp.addAttr(GtAttr.createSimple("label_type", "group_box"));

        // snode name
        MetaHelper l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_currCmpnt.addAttr(GtAttr.createSimple("display_name",
                                                I18N.JI18N("Storage node name")));
        l_currCmpnt.addAttr(GtAttr.createSimple("flags", "ro"));
        // These component names must match the attribute names getInstance puts on the instance.
        l_panelHlp.addComponent("storage node", l_currCmpnt.getMeta());

        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_currCmpnt.addAttr(GtAttr.createSimple("display_name",
                                                I18N.JI18N("Library name")));
        l_currCmpnt.addAttr(GtAttr.createSimple("flags", "ro"));
        l_panelHlp.addComponent("library_name", l_currCmpnt.getMeta());

        // After containee and parent have been filled in, add the
        // panel to the dialog meta
        l_dlgHlp.addComponent(l_panelName, l_panelHlp.getMeta());

        /*
         * PART II (Drives to configure)
         * - Create the table helper
         * - add panel using table to Dlg Meta
         */
        ArrayList l_colNames = new ArrayList();
        ArrayList l_colMeta = new ArrayList();

        // add Storage Node Name Column
        l_colNames.add("storage node");
        l_currCmpnt = MetaHelper.getSingleTxtHlp();

        // The storage node cell takes its icon from the same row's WARN_ICON_COL value, which must
        // be "Yes" or "No" to fit the domain below.
        l_currCmpnt.addAttr(GtAttr.createSimple("icon_reference_column",
                                                WARN_ICON_COL));
        l_colMeta.add(l_currCmpnt.getMeta());

        // Add another column with no header which will NEVER show
        // Used as a target for icon_reference_column to drive
        // dynamic icon column behaviour ..
        //NOTE: std. name has to have 0 (start at 0 for "no hidden")
        l_colNames.add(WARN_ICON_COL);

        // Warning icon column is single text with a Yes/No domain ...
        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_currCmpnt.addAttr(GtAttr.createSimple("display_name",
                                                "dummy value"));
        // Add domain attr to text component
        GtAttr l_domain = new GtAttr("domain");
        l_domain.addValue(new GtValue("Yes"));
        l_domain.addValue(new GtValue("No"));
        l_currCmpnt.addAttr(l_domain);

        // Add Icon and Domain key to text Component
        l_domain = new GtAttr("icon_domain");
        l_domain.addValue(new GtValue("i_table_notify_16"));
        l_currCmpnt.addAttr(l_domain);

        // add display mode
        l_currCmpnt.addAttr(GtAttr.createSimple("icon_display_mode",
                                                "icon_labeled"));

        // Add text component now with icon-domain/domain and display mode
        l_colMeta.add(l_currCmpnt.getMeta());

        GtAttr l_width = new GtAttr("widths");
        // Widths cover the name column plus one 125 entry per drive check box, and hidden columns
        // get none. With 3 drives the widths are 100,125,125,125 against 8 column names.
        l_width.addValue(new GtValue(100)); // name
        GtAttr l_editableCols = new GtAttr("editable_columns");

        for(int i = 0; p_driveData != null && i < p_driveData.size(); i++)
        {
            GtAttrList l_drvData = ((GtValue)p_driveData.elementAt(i)).getAttrListValue();
            GtValue l_drvName = l_drvData.findSingleValueForAttr("name");

            // add the drive name
            l_colNames.add(l_drvName.getStringValue());
            // Only the drive check boxes are editable. They are listed by drive name, which is
            // also the row attribute name that getInstance and setAll use.
            l_editableCols.addValue(l_drvName);

            // Add check box
            l_currCmpnt = MetaHelper.getCheckBoxHlp();

            // This merely associates this column as a check box, with a column
            // that should have the value displayed and the check box name used
            // just as a place holder for checkbox features, two columns

            // Add helper column for now.
            // Column 1 is Storage Node/Column 0 is the icon header, should
            // never be shown
            l_currCmpnt.addAttr(
                GtAttr.createSimple("display_reference_column",
                                    "hidden_column" + (i + 1)));

            // Add Check Box component
            l_colMeta.add(l_currCmpnt.getMeta());

            // Add corresponding hidden Column

            // For now use jtable naming scheme
            l_colNames.add("hidden_column" + (i + 1));
            // The hidden device column for drive i is hidden_column(i + 1), the same name that
            // getInstance and addColInstance write to.
            l_currCmpnt = MetaHelper.getSingleTxtHlp();
            l_colMeta.add(l_currCmpnt.getMeta());

            // Add width for checkbox
            l_width.addValue(new GtValue(125));
        } //done dragging in drive data

        // Build Helper
        GtAttrList l_al = new GtAttrList();
        l_al.addAttr(GtAttr.createSimple("label_type", "label_skip"));
        l_al.addAttr(l_editableCols);
        l_al.addAttr(l_width);
        GtAttr l_attr =
            GtAttr.createSimple("flags", "extended_data_mapping");
        l_al.addAttr(l_attr);

        l_currCmpnt =
            MetaHelper.getTableHelper(l_al, l_colNames, l_colMeta);
        l_currCmpnt.setPos(0, 0);

        // The table component and its frame panel share this name at different levels.
        String l_tableAttrName = "table1";

        // Create big "frame" panel for table
        l_panelHlp = new MetaHelper();
        l_panelHlp.addAttr(
            GtAttr.createSimple(
                "display_name",
                I18N.JI18N("Configure devices on various storage nodes using ") +
                I18N.JI18N("existing drive connectivity")));
        l_panelHlp.addAttr(
            GtAttr.createSimple("label_type", "group_box_extend"));

        // Add table to frame panel , with table provided by builder
        l_panelHlp.addComponent(l_tableAttrName, l_currCmpnt.getMeta());

        // PART III -- Create Table Legend Panel
        // Create warn-icon Panel, and 2 labels, place in main frame below

        // Create panel for icon and text
        MetaHelper l_warnLegend = new MetaHelper();

        // Create icon and Panel
        l_currCmpnt = new MetaHelper();
        l_currCmpnt.setPos(0,1);
        l_currCmpnt.addAttr(GtAttr.createSimple("ornament", "Image"));
        l_currCmpnt.addAttr(GtAttr.createSimple("icon_name",
                                                "i_table_notify_16"));
        // make panel
        l_warnLegend.addComponent("warning_icon", l_currCmpnt.getMeta());

        // Create Text Label for icon
        l_currCmpnt = new MetaHelper();
        l_currCmpnt.addAttr(GtAttr.createSimple("label_type", "label_left"));
        l_currCmpnt.setPos(1,1);
        l_currCmpnt.addAttr(GtAttr.createSimple("ornament", "Comment"));
        l_currCmpnt.addAttr(GtAttr.createSimple("text",
                                                I18N.JI18N("This storage node's configuration may not be ") +
                                                I18N.JI18N("up-to-date.  A re-scan operation is suggested to ") +
                                                I18N.JI18N("ensure the configuration is current.")));
        // add label to panel
        l_warnLegend.addComponent("warning_text", l_currCmpnt.getMeta());

        // add legend/key panel to main panel under table
        // as a key to icon used
        l_panelHlp.addComponent("warning_legend", l_warnLegend.getMeta());

        // add frame panel (incl. table) to Dialog Meta
        l_dlgHlp.addComponent(l_tableAttrName, l_panelHlp.getMeta());

        // Add common table selection buttons
        addBttnPanel(l_dlgHlp);

        return(l_dlgHlp.getDispDesc());
    }

    /*
     * Builds the instance data: the storage node and library names plus one
     * table row per storage node holding each drive's check box and device
     * name columns.
     */
    protected static GtObject getInstance(String p_serverName,
                                          String p_snodeName,
                                          String p_deviceName,
                                          GtValueList p_driveData,
                                          String p_action)
    {
        // Unlike in getDlgMeta, p_driveData must not be null here.
        GtObject ret = new GtObject();
        ret.addAttr(GtAttr.createSimple("storage node", p_snodeName));
        ret.addAttr(GtAttr.createSimple("library_name", p_deviceName));
        
        int i, j;
        // Each entry is an attribute named after the storage node, whose single value is the row.
        // Rows keep the order in which nodes are first seen.
        Vector rowCache = new Vector();
        for (i = 0; i < p_driveData.size(); i++)
        {
            GtAttrList drvData = ((GtValue)p_driveData.valueAt(i)).
                                 getAttrListValue();
            GtValueList devices =
                (GtValueList)drvData.getValueListForAttr("devices");
            String driveName = drvData.getSingleValueForAttr("name").
                               getStringValue();
            if (devices != null)
            {
                //get inLibrary cols for each row (if re-config)
                GtValueList inLibrary =
                    drvData.getValueListForAttr("config_in_lib");
                for (j = 0; j < devices.size(); j++)
                {
                    // ar[0] becomes the row's storage node name, and ar[1] the device shown in the
                    // drive's hidden column.
                    String[] ar = DevicesNWUtil.parseDeviceName(p_serverName,
                        ((GtValue)devices.valueAt(j)).getStringValue());
                    GtAttr attr = null;
                    // A row is reused only if it has no column for this drive yet. A drive with
                    // two devices on sn1 therefore yields two sn1 rows, and the next drive fills
                    // the first of them first.
                    for (int k = 0; k < rowCache.size(); k++)
                    {
                        GtAttr tmp = (GtAttr)rowCache.elementAt(k);
                        if (tmp.getName().equals(ar[0]))
                        {
                            //make sure this row has no entry for this drive yet
                            GtAttrList t = ((GtValue)tmp.getValueList().
                                valueAt(0)).getAttrListValue();
                            if (t.getAttr(driveName) == null)
                            {
                                attr = tmp;
                                break;
                            }
                        }
                    }
                    if (attr == null)
                    {
                        //create new row
                        GtAttrList alnew = new GtAttrList();
                        alnew.addAttr(new GtAttr("storage node", 
                                                 new GtValue(ar[0])));
                        // New rows start without a warning and hold only the drives that have a
                        // device on that node, so rows can have different columns.
                        alnew.addAttr(new GtAttr(WARN_ICON_COL, new GtValue("No")));
                        attr = new GtAttr(ar[0], new GtValue(alnew));
                        rowCache.addElement(attr);
                    }
                    GtAttrList al = ((GtValue)attr.getValueList().
                            valueAt(0)).getAttrListValue();
                    boolean configured = false;
                    // Only the exact string "Yes" marks the drive as configured on that device.
                    if (inLibrary != null &&
                        ((GtValue)inLibrary.valueAt(j)).getStringValue().
                            equals("Yes"))
                        configured = true;
                    al.addAttr(new GtAttr(driveName, new GtValue(configured)));
                    al.addAttr(new GtAttr("hidden_column" +
                                          (i + 1), new GtValue(ar[1])));
                    // Three attributes per drive, in this order. getConfigMsg reads the third one
                    // at offset 2 from the check box.
                    al.addAttr(new GtAttr(GTA_ORIGINAL_DEVICE_NAME + (i + 1),
                                          new GtValue(configured?
                                            ((GtValue)devices.valueAt(j)).
                                                getStringValue() :
                                            ar[1])));
                }
            }
        }

        // Construct empty main array of list values
        GtAttr tbl_instance =  new GtAttr("table_display", 9);
        // Only the row lists go into table_display, and the storage node key attributes are
        // dropped. setAll and getConfigMsg read this name.
        for (i = 0; i < rowCache.size(); i++)
        {
            tbl_instance.addValue(((GtAttr)rowCache.elementAt(i)).getValueList().
                        valueAt(0));
        }
        ret.addAttr(tbl_instance);
        return(ret);
    }

    /*
     * Utility to add rows to p_rows based on paths
     * return index after last entry in p_rows
     */
    private static int addRow(GtValueList p_rows,
                              GtValueList p_paths,
                              GtAttrList  p_drvData,
                              String p_snName,
                              int    rowIndex,
                              int    colIndex,
                              boolean check)
    {
        // Loop through paths for this drive
        for(int k = 0; k < p_paths.size(); k++)
        {
            // The row search resumes at rowIndex instead of restarting. Rows for a storage node
            // are therefore filled in order, and p_rows must list them in that order.
            String l_path = p_paths.valueAt(k).getStringValue();
            GtAttrList l_curRow = null;
            boolean found = false;

            // Search for the row to add this drive instance to by matching
            // the snode name only
            for(; rowIndex < p_rows.size(); rowIndex++)
            {
                String l_name = p_rows.valueAt(rowIndex).getAttrListValue().
                                    getSingleValueForAttr("storage node").
                                    getStringValue();
                if(l_name.equals(p_snName))
                {
                    l_curRow = p_rows.valueAt(rowIndex).getAttrListValue();
                    found = true;
                    // Moving past the match makes the next path for the same node look at later
                    // rows or start a new one.
                    rowIndex++; // Next row start after this
                                // (assuming 1 row per named storage node)
                    break;
                }
            }

            // Add a row for the instance if this storage node was not found
            if(!found)
            {
                l_curRow = new GtAttrList();

                // Add the name column which is identical for all rows
                // Storage Node (name only) storage node used as key to find rows
                addNameCol(l_curRow, p_snName);
            }

            // Add this drive instance information on this row
            // column 0 is the warning column, drive instances start at "1"
            addColInstance(p_drvData, check, l_curRow, colIndex + 1, l_path);

            // A new row is appended only after its columns are filled, while a found row was
            // changed in place. colIndex 0 writes hidden_column1, since column 0 is the warning
            // column.
            if(!found)
            {
                // Add the new row
                p_rows.addValue(new GtValue(l_curRow));
                // The appended row sits at the old rowIndex, the end of the list, so stepping once
                // puts the index just past it.
                rowIndex++;
            }
        }

        // Callers pass this back in to continue the search after the last row used.
        return(rowIndex);
    }

    /*
     * Adds the storage node name column portion of a row, has
     * to be the same for all rows
     */
    private static void addNameCol(GtAttrList p_curRow, String p_snName)
    {
        // The name goes in first so snodeWarn can see it, and the warning value follows.
        p_curRow.add(GtAttr.createSimple("storage node", p_snName));

        // Set the warning state
        if(snodeWarn(p_curRow))
        {
            p_curRow.add(GtAttr.createSimple(WARN_ICON_COL, "Yes"));
        }
        else
        {
            p_curRow.add(GtAttr.createSimple(WARN_ICON_COL, "No"));
        }
    }

    /*
     * Finds the path for a given drive found in the list of drives which it is
     * not configured on. The serial number is used as the drive identifier.
     *
     * @param p_drvData  The drive instance
     * @param p_snodeData  The storage node data associated with this drive (for
     *                     configuration status)
     *
     * @return The list of paths for this drive instance.
     */
    private static GtValueList
    getUnconfiguredPath(GtAttrList p_drvData, GtAttrList p_snodeData)
    {

        // Serial numbers and device names are parallel lists, and entries beyond the shorter list
        // are ignored.
        GtValueList l_paths = new GtValueList();

        // Get serial number for this drive
        String l_driveSerialNo = p_drvData.getAttr(
                                     "drive_serial_no").
                                         getValueList().
                                         getFirstValue().
                                         getStringValue();

        // Get the serial numbers of the unconfigured devices on this
        // storage node
        GtValueList l_unconfDrvSNLst =
                        p_snodeData.getAttr("unconfig device serial numbers").
                                        getValueList();

        if(l_unconfDrvSNLst == null || l_unconfDrvSNLst.isEmpty())
        {
            return(null);
        }

        GtValueList l_unconfDrvPathLst =
                        p_snodeData.getAttr("unconfig device names").
                                        getValueList();

        if(l_unconfDrvPathLst == null || l_unconfDrvPathLst.isEmpty())
        {
            return(null);
        }

        // Collect paths
        for(int i = 0;
            i < l_unconfDrvSNLst.size() && i < l_unconfDrvPathLst.size();
            i++)
        {
            // Serials {A, B, A} with names {p1, p2, p3} give {p1, p3} for drive A.
            if(l_driveSerialNo.equals(
                l_unconfDrvSNLst.valueAt(i).getStringValue()))
            {
                l_paths.addValue(
                    new GtValue(
                        l_unconfDrvPathLst.valueAt(i).getStringValue()));
            }
        }

        // No match returns null rather than an empty list, as the early exits do, so callers check
        // for null.
        if(l_paths.size() == 0)
        {
            l_paths = null;
        }

        return(l_paths);
    }

    /*
     * Finds the path for a given drive found in the configured drive list.
     * Using the devices found in the configured drive attribute
     * Return the configured device name
     *
     * @param p_drvData  The drive instance
     * @param p_snodeData  The storage node data associated with this drive (for
     *                     configuration status)
     *
     * @return The list of paths for this drive instance.
     */
    private static GtValueList getDrivePath(GtAttrList p_drvData, GtAttrList p_snodeData)
    {
        // Keeps the drive's devices that appear in the configured list. A device listed twice
        // there is added twice.
        GtValueList paths = new GtValueList();
        // Find out whether this storage node has a configured drive list
        GtValueList l_confDrvLst =
                        p_snodeData.getAttr("list of configured devices").
                                    getValueList();

        if(l_confDrvLst == null || l_confDrvLst.isEmpty())
        {
            return(null);
        }

        // Get devices for this drive
        GtValueList l_paths =
                        p_drvData.getAttr("devices").getValueList();

        if(l_paths == null || l_paths.isEmpty())
        {
            return(null);
        }

        // Collect paths
        for(int i = 0; i < l_paths.size(); i++)
        {
            String l_path = l_paths.valueAt(i).getStringValue();
            for(int j = 0; j < l_confDrvLst.size(); j++)
            {
                String drive = l_confDrvLst.valueAt(j).getStringValue();
                if(l_path.equals(drive))
                {
                    paths.addValue(new GtValue(l_path));
                }
            }
        }

        // Null, never an empty list, when nothing matches.
        if(paths.size() == 0)
        {
            paths = null;
        }

        return(paths);
    }

    /*
     * Adds a drive's check box column, set to the given configured state,
     * and its hidden device path column to a table row.
     */
    private static void addColInstance(GtAttrList p_currDrive,
                                       boolean p_configured,
                                       GtAttrList p_curRow,
                                       int p_colIdx,
                                       String p_drvPath)
    {
        // Add the check box column corresponding
        // to the drive being added
        // Add Selection column instance which is boolean Yes/No
        GtAttr l_currAttr =
                new GtAttr(
                    p_currDrive.findSingleValueForAttr("name").getStringValue());
        // Writes only the check box and hidden columns, not the original device name that
        // getConfigMsg reads after them.
        l_currAttr.addValue(new GtValue(p_configured));
        p_curRow.add(l_currAttr);

        // And add the column corresponding to the "hidden Column"
        // which is a single text field
        p_curRow.add(
            GtAttr.createSimple(
                "hidden_column" + p_colIdx,
                p_drvPath));
    }

    /**
     * This method returns the message name to send to the server for
     * configuration.
     */
    protected String getConfigMessage()
    {
        return(m_model.getMessage());
    }

    /**
     * This method returns the data to pass to the server during configuration.
     */
    protected GtObject getConfigData()
    {
        // A fresh message is built on each call from the current instance data.
        return(m_model.getConfigMsg());
    }
}
