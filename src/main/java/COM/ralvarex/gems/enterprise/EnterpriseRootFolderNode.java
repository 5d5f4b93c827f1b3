package COM.ralvarex.gems.enterprise;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;

public class EnterpriseRootFolderNode extends EnterpriseFolderNavigationNode
{

    public EnterpriseRootFolderNode() {}

    public EnterpriseRootFolderNode(String title, GtObject data, RootNavigationNode rootNode,
                                    ServiceProvider sp)
    {
      super(title, data, rootNode, sp);
    } // EnterpriseRootFolderNode constructor

    /**
     * Returns the icon name for the closed path of tree.
     */
    public String getClosedIcon()
    {
        return "i_tree_enterprise_16";
    } // getClosedIcon

    /**
     * Returns the details panel title
     */
    public String getDetailsTitle()
    {
        return getText();
    } // getDetailsTitle

    /**
     * Returns the node specific actions to be added to the popup menu.
     */
    public Class[] getNodeActionClasses() 
    {
        // A new array is built on each call, and each slot is resolved once and cached in its
        // static field. The strings must keep matching the nested classes' binary names, with '$'.
        Class[] classes = new Class[4];
        classes[0] = createHostActionClass 
            != null
            ? createHostActionClass 
            : (createHostActionClass =
               classForName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$CreateHostAction"));
        classes[1] = createFolderActionClass != null
            ? createFolderActionClass : (createFolderActionClass =
                                         classForName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$CreateFolderAction"));
        classes[2] = pasteActionClass != null
            ? pasteActionClass
            : (pasteActionClass =
               classForName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$PasteAction"));
        classes[3] = chooseColumnsActionClass != null
            ? chooseColumnsActionClass
            : (chooseColumnsActionClass =
               classForName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$EnterpriseNodeChooseColumnsAction"));
        return classes;
    } // getNodeActionClasses

    /**
     * Uses the simple name of the superclass as the preferences key,
     * so that the preferences are shared with the enterprise folder nodes.
     */
    public String getPreferencesKey() {
        // The key is taken from the superclass, so inserting another class between this one and
        // its parent changes the key and detaches saved preferences. For example
        // COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode gives
        // EnterpriseFolderNavigationNode; a name without a dot is returned whole.
        String cName = getClass().getSuperclass().getName();
        int index = cName.lastIndexOf('.');
        return cName.substring(index+1);
    }

    /**
     * Returns the icon name for the open path of tree. Just returns the closed icon.
     */
    public String getOpenIcon()
    {
        return getClosedIcon();
    } // getOpenIcon

    /**
     * Return true if this node is editable.
     * EnterpriseRootFolderNode is not editable.
     */
    public boolean isEditable() {
      return false;
    } // isEditable 

    static Class createHostActionClass;
    static Class createFolderActionClass;
    static Class pasteActionClass;
    static Class chooseColumnsActionClass;

    /**
     * This class keeps its own copy of the helper; the checked ClassNotFoundException becomes an
     * Error so it can be used in the expressions above.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} // class EnterpriseRootFolderNode
