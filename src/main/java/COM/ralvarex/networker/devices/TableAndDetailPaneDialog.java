package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;

import java.util.ListIterator;

//=============================================================================
/**
 * Dialog showing a table pane (attribute <code>"table_display"</code>)
 * together with a detail pane for the selected row.
 */
//-----------------------------------------------------------------------------
abstract class TableAndDetailPaneDialog extends GwtDialog
{
    //-------------------------------------------------------
    protected GtObject m_instance;

    //-------------------------------------------------------
    protected TableAndDetailPaneDialog(
        ServiceProvider         p_provider,
        String                  p_title,
        boolean                 p_modal,
        String                  p_message,
        String[]                p_buttons,
        String[]                p_closeButtons,
        String[]                p_modifiedButtons,
        String                  p_defaultButton,
        GtActionListener        p_callback,
        GtObject                p_meta,
        GtObject                p_instance,
        BasicAction[]           p_actions,
        BasicAction[]           p_disableActions,
        boolean                 p_create)
    {
        // The last argument is the preferences key (the slot MediaNWIndexShowSaveSetsAction fills
        // with node.getPreferencesKey()). This dialog always passes null.
        super(
            p_provider,
            p_title,
            p_modal,
            p_message,
            p_buttons,
            p_closeButtons,
            p_modifiedButtons,
            p_defaultButton,
            p_callback,
            p_meta,
            p_instance,
            p_actions,
            p_disableActions,
            p_create,
            null);
    }

    //=======================================================================
    /**
     * Model encapsulates the two perspectives on data.
     * <UL>
     *  <LI>The table view consumes a table attribute and
     *  <LI>The detail pane view consumes a row's attribute list.
     * </UL>
     */
    //-----------------------------------------------------------------------
    public
    class Model
    {
        //-------------------------------------------------------
        protected String      m_keyAttr;
        /**
         * Names of the attributes that the null-argument branch of reconcilePanes copies from the
         * instance's detail data into the matching table row.
         */
        protected String[]    m_detailAuthoritative;
        
        //-------------------------------------------------------
        public Model(
            String      p_keyAttr,
            String[]    p_detailAuthoritative)
        {
            // m_keyAttr names the attribute that identifies a row. It is used to match rows, to
            // choose the row to select and as the key column in displayObject.
            m_keyAttr              = p_keyAttr;
            m_detailAuthoritative  = p_detailAuthoritative;
        }

        //-------------------------------------------------------
        /**
         * Selects the first row of the table.
         */
        public
        void selectFirstRow()
        {
            // Passing false reads the whole table. Passing true, as in updateStorageNodeNameFlags,
            // reads the selected rows instead. The first row is taken, so the table must have at
            // least one.
            GtAttr table = getPanel().getAttr("table_display", false);
            GtAttrList l_row = table.getValueList().getFirstValue().getAttrListValue();
            selectRow(l_row);
        }
            
        //-------------------------------------------------------
        /**
         * Display table and detail pane rows of the given selection.
         */
        public
        void selectRow(GtAttrList p_selection)
        {
            GtValueList l_data;

            // Reconcile table and detail panes using the selected row.
            l_data = new GtValueList();
            // The row is wrapped as a one-value list so that reconcilePanes takes the
            // table-authoritative branch, which uses only the first value.
            l_data.addValue(new GtValue(p_selection));
            // This must come before setSelection: reconcilePanes redisplays the whole instance,
            // and the selection is then set on the redisplayed table.
            reconcilePanes(l_data);

            // Do the table selection for the given key.
            getPanel().setSelection(
                "table_display", (GtAttr)p_selection.firstElement());
            
        } // selectRow(GtAttrList.)

        //-------------------------------------------------------
        /**
         * Display table and detail pane rows of the given selection.
         */
        public
        void selectRow(String p_selection)
        {
            // Find the row having the given key value.
            GtAttr table = getPanel().getAttr("table_display", false);
            // Rows are checked in order and the first row whose key value matches ignoring case
            // wins. If none matches, nothing is reconciled or selected.
            GtValueList rows = table.getValueList();
            GtAttrList r;
            ListIterator rcvs_i = rows.listIterator();
            while (rcvs_i.hasNext()) {
                r = ((GtValue)rcvs_i.next()).getAttrListValue();
                GtAttr key = r.findAttr(m_keyAttr);
                if (key.getValueList().getFirstValue().getStringValue().
                    equalsIgnoreCase(p_selection) == true) {
                    selectRow(r);
                    return;
                }
            }
        } // selectRow(String.)

        //-------------------------------------------------------
        /**
         * Reconcile the table pane and the detail pane.
         * <P>
         * With a null argument the detail attributes listed in
         * <code>m_detailAuthoritative</code> are copied into the matching
         * table row. Otherwise the first value of the argument becomes
         * the detail data of the instance.
         */
        public
        void reconcilePanes(GtValueList p_vallist)
        {
            // The instance holds "table_display" plus the detail attributes of the current row.
            // Both branches keep that table attribute and rebuild the displayed state from it.
            GtAttrList l_instanceAttrs = m_instance.getAttrList();
            GtAttr l_tblDisp = l_instanceAttrs.findAttr("table_display");
            GtObjectPanel l_panel  = getPanel();
            
            // With null, the detail pane's values are written back into the table. With a list,
            // its first value replaces the detail data.
            if (p_vallist == null) {
                // Detail pane is authoritative.
                GtAttrList        l_curRow;
                GtValueList       l_rows;
                ListIterator      l_attrs;
                
                int               l_i;
                
                // Find the corresponding row in the table attribute
                // and update it from the detail attributes.
                l_rows = l_tblDisp.getValueList();
                l_attrs = l_rows.listIterator();
                while (l_attrs.hasNext()) {
                    l_curRow = ((GtValue)l_attrs.next()).getAttrListValue();
                    // Compare key values.
                    if (!l_curRow.findAttr(m_keyAttr).getValueList().
                        getFirstValue().getStringValue().equals(
                        l_instanceAttrs.findAttr(m_keyAttr, null).
                        getValueList().getFirstValue().getStringValue())) {
                        // Not corresponding rows.
                        continue;
                    }
                    // Each listed attribute is read from the instance and added to the row. Only
                    // these names are copied; other detail attributes are not written back.
                    for (l_i = 0; l_i < m_detailAuthoritative.length; l_i++) {
                        l_curRow.addAttr(
                            l_instanceAttrs.findAttr(
                                m_detailAuthoritative[l_i], null));
                    }// end loop for each detail authoritative attribute.  
                    // Only the first matching row is updated.
                    break;
                } // for each row until the corresponding row has been found

                // Both branches set this flag just before the panel calls and reset it just after,
                // so it is true only while the model itself drives the display.
                selectingInTable = true;

                // Redisplay the updated table and reselect the row.
                l_panel.setAttr("table_display", m_instance.getAttrList().getAttr("table_display"));
                // The row is reselected by the instance's key attribute because setAttr has just
                // replaced the table contents.
                l_panel.setSelection("table_display", m_instance.getAttrList().getAttr(m_keyAttr));

                // The name flags depend on the selected row, so they are recomputed only after the
                // reselection.
                updateStorageNodeNameFlags();

                selectingInTable = false;
            } // (p_vallist == null) detail overrides table.
            else {
                // Table row is authoritative.
            
                // Keep only the table attribute in the instance,
                // add the row's attributes and display the instance.
                GtAttrList l_al = new GtAttrList();
                // The instance is rebuilt to hold only the table attribute, so no detail
                // attributes from a previously selected row carry over.
                l_al.addAttr(l_tblDisp);
                m_instance.setAttrList(l_al);

                // Only the first value is used. If it is missing or is not an attribute list (type
                // 9), the instance shows the table with no detail data.
                GtValue l_data = p_vallist.getFirstValue();
                // Type 9: attribute list value.
                if (l_data != null && l_data.getType() == 9) {
                    m_instance.addAttrList(l_data.getAttrListValue());
                }
                selectingInTable = true;
                // The key attribute tells the panel which column identifies rows when the instance
                // is redisplayed.
                l_panel.displayObject(
                    m_instance, "table_display", m_keyAttr);

                // This runs after displayObject so that it reads the selection the redisplay left
                // behind.
                updateStorageNodeNameFlags();

                selectingInTable = false;
            } // !(p_vallist == null) table overrides detail.
        } // reconcilePanes

        // If the selection has a "new storage node" flag set to true, it is allowed to change the name of the node
        // else it is not allowed to change the name
        protected void updateStorageNodeNameFlags() {
            // Passing true returns only the selected rows. An empty result leaves the meta
            // unchanged.
            GtAttr selected = getPanel().getAttr("table_display", true);
            if (selected == null || selected.getValueList() == null || selected.getValueList().size() == 0) {
                // No row selected
                return;
            }

            // When several rows are selected, only the first one decides the flags.
            GtAttrList al = selected.getValueList().valueAt(0).getAttrListValue();
            GtValue val = al.getSingleValueForAttr(NEW_STORAGE_NODE);
            // A missing flag counts as false, so a row without the attribute is read-only.
            boolean readOnly = val == null || val.getBooleanValue() == false;

            al = new GtAttrList();
            // "keypress_events" is always set. "ro" is added only for rows that are not new, so
            // only a new storage node can have its name edited.
            GtAttr attr = new GtAttr("flags", new GtValue("keypress_events"));
            if (readOnly)
                attr.addValue(new GtValue("ro")); // make node name read only. Cannot rename it.
            al.addAttr(attr);
            // The flags are wrapped as the meta of "hidden_column" and handed to the enclosing
            // dialog's updateMeta.
            GtAttr meta = new GtAttr("hidden_column", new GtValue(al));
            TableAndDetailPaneDialog.this.updateMeta(meta);

        } // updateStorageNodeNameFlags
        
    } // class Model

    //-------------------------------------------------------
    // Set while the model changes the table display or selection.
    boolean selectingInTable;

    /**
     * Boolean row attribute read by updateStorageNodeNameFlags to decide whether the name field is
     * editable.
     */
    static final String NEW_STORAGE_NODE = "new storage node"; // Attr telling whether the storage node is new
    // Attribute name for the hidden column that shows the unique id
    // for each row.
    static final String ID_COLUMN        = "hidden_column_id";

    //=======================================================================
    protected Model     m_model;
    protected ServiceProvider m_provider;
};
