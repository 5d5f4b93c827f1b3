package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.util.I18N;

/**
 * Base for dialogs that send one configuration request. Subclasses supply the message name and its
 * data. Start Configuration sends them and closes the dialog, while a failed send leaves it open.
 */
public abstract class ConfigureDeviceDialog extends GwtDialog
{
    // Button names
    public static final String START_CONF_BUTTON =
                                         I18N.JI18N("Start Configuration");
    public static final String CONFIGURE = I18N.JI18N("Configure");
    public static final String CHK_ALL_BTTN = I18N.JI18N("Check All");
    public static final String CLR_ALL_BTTN = I18N.JI18N("Clear All");

    public static final String RECONFIGURE = I18N.JI18N("Re-configure");

    // Instance data
    protected GtObject m_instance;            // Instance data
    protected GtObject m_origInstance;        // Originally received instance
                                              // data
    protected ServiceProvider m_provider;     // The service provider we're
                                              // connected to

    // dialog data
    private static String[] buttons = new String[2];
    private static String[] closeButtons;

    // static initializers
    static
    {
        // Shared by every instance: Start Configuration is the first button and Cancel the second.
        buttons[0] = START_CONF_BUTTON;
        buttons[1] = CANCEL_BUTTON;

        // The close-only button set offers just Cancel.
        closeButtons = new String[1];
        closeButtons[0] = CANCEL_BUTTON;
    }

    /**
     * This constructor is used to set up the generic action commands for the
     * select all/clear all check box features.
     *
     * @param provider  The service provider we're connected to
     * @param p_title   The title of the dialog
     * @param modal     The modal flag
     * @param metaData  The dialog's meta data
     * @param instance  The dialog's instance data
     */
    protected ConfigureDeviceDialog(ServiceProvider provider,
                                    String p_title,
                                    boolean modal,
                                    GtObject metaData,
                                    GtObject instance)
    {
        // The callback comes from a static factory because this cannot be used before super
        // returns. The next statement binds it to this dialog, so until then its dialog field is
        // null.
        super(provider, p_title, modal, null,
              buttons, closeButtons, null, CANCEL_BUTTON,
              makeCallback(),
              metaData, instance, null, null,
              true, null);

        ((DialogCallback)callback).dialog = this;
        m_provider = provider;
        m_instance = instance;

        if(instance != null)
        {
            // Kept unchanged for Reset, which clones it again. With a null instance it stays null,
            // so Reset relies on instance data being given here.
            m_origInstance = (GtObject)instance.clone();
        }
    }

    /**
     * Creates the callback that handles the dialog's commands.
     */
    protected static DialogCallback makeCallback()
    {
        return new DialogCallback();
    }

    /**
     * Type safe callback.
     */
    protected static class DialogCallback implements GtActionListener
    {
        /**
         * Set once by the constructor, right after super returns.
         */
        ConfigureDeviceDialog dialog;

        public void gtActionPerformed(GtActionEvent p_event)
        {
            String l_command = p_event.getCommand();
            String l_srcName = p_event.getName();


            // Both the command and the source name must match, so another component firing the
            // same command text is ignored.
            if(l_command.equals(CLR_ALL_BTTN) &&
               l_srcName.equals(CLR_ALL_BTTN))
            {
                dialog.clearAll();
            }
            else if(l_command.equals(CHK_ALL_BTTN) &&
               l_srcName.equals(CHK_ALL_BTTN))
            {
                dialog.selectAll();
            }
            else if(l_command.equals("Reset") && l_srcName.equals("Reset"))
            {
                // Cloned again so later edits never reach the saved original and Reset can be
                // repeated.
                dialog.m_instance = (GtObject)dialog.m_origInstance.clone();
                dialog.refreshInstance();
            }
            else if(l_command.equals(START_CONF_BUTTON) &&
               l_srcName.equals(START_CONF_BUTTON))
            {
                try
                {
                    // setResult and dispose run only if sendMessage returns without throwing. On
                    // failure the error is shown and the user can try again.
                    dialog.m_provider.sendMessage(dialog.getConfigMessage(),
                                                  dialog.getConfigData());
                    dialog.setResult(l_command);
                    dialog.dispose();
                }
                catch(Exception e)
                {
                    exceptionDialog(dialog.m_provider, e);
                }
            }
        }
    }

    /**
     * Adds the table selection button panel to the dialog's meta data.
     */
    protected static void addBttnPanel(MetaHelper p_dlgMeta)
    {
        // The table selection buttons
        MetaHelper l_bttnPanel = new MetaHelper();
        l_bttnPanel.setPos(1,1);
        MetaHelper l_currCmpnt = MetaHelper.getButtonHlp(CHK_ALL_BTTN);
        l_bttnPanel.addComponent(CHK_ALL_BTTN, l_currCmpnt.getMeta());
        l_currCmpnt = MetaHelper.getButtonHlp(CLR_ALL_BTTN);
        l_bttnPanel.addComponent(CLR_ALL_BTTN, l_currCmpnt.getMeta());
        // "Reset" is not localized, and this name must match the literal compared in the callback.
        l_currCmpnt = MetaHelper.getButtonHlp("Reset");
        l_bttnPanel.addComponent("Reset", l_currCmpnt.getMeta());
        p_dlgMeta.addComponent("selection buttons", l_bttnPanel.getMeta());
    }

    /**
     * Sets all the select check boxes to true or false based on the new value.
     *
     * @param p_newVal The new check box value
     */
    protected void setAll(GtValue p_newVal)
    {
        // Get the table data
        GtValueList l_snodeInstances =
                m_instance.getAttrList().
                                   findAttr("table_display").
                                   getValueList();

        // Changes m_instance in place and does not redisplay it, so callers follow with
        // refreshInstance.
        for(int i = 0; i < l_snodeInstances.size(); i++)
        {
            GtAttrList l_snodeInstance =
                           ((GtValue)l_snodeInstances.elementAt(i)).getAttrListValue();

            // Loop through the current row's select columns and set them
            // appropriately
            for(int j = 0; j < l_snodeInstance.size(); j++)
            {
                GtAttr l_attr = (GtAttr)l_snodeInstance.elementAt(j);
                // Only the check box (boolean) columns
                if(l_attr.getValueList().getFirstValue().getType() == 5)
                {
                    GtAttr l_newAttr = new GtAttr(l_attr.getName());
                    l_newAttr.addValue(p_newVal);
                    l_snodeInstance.addAttr(l_newAttr);
                }
            }

        }
    }

    /**
     * This method refreshes the report panel using the current instance data.
     */
    protected void refreshInstance()
    {
        // Redisplay the panel with the new instance data
        GtObjectPanel l_panel = getPanel();
        // Listeners are taken off before the new instance is displayed and put back after it. Keep
        // any new redisplay step inside this pair.
        l_panel.removeAllGtActionListeners();
        l_panel.displayObject(m_instance);
        addListeners();
    }

    /**
     * Sets all the select check boxes to true
     */
    protected void selectAll()
    {
        setAll(new GtValue(true));

        // Redisplay the panel with the new instance data
        refreshInstance();
    }

    /**
     * Sets all the select check boxes to false
     */
    protected void clearAll()
    {
        setAll(new GtValue(false));

        // Redisplay the panel with the new instance data
        refreshInstance();
    }

    /**
     * This method returns the message name to send to the server for
     * configuration.
     */
    protected abstract String getConfigMessage();

    /**
     * This method returns the data to pass to the server during configuration.
     */
    protected abstract GtObject getConfigData();

    /**
     * This method returns true if we should put the snode in a warning state.
     */
    protected static boolean snodeWarn(GtAttrList p_snodeData)
    {
        // Always false, so every row built by addNameCol gets a WARN_ICON_COL value of "No". Being
        // static, it is hidden rather than overridden by a subclass method of the same name.
        return(false);
    }
}
