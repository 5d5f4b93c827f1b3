/*
 * Builds the top of the enterprise navigation tree. buildChildren fetches one hierarchy directory
 * object through the service provider and wraps it in a single root folder node titled
 * "Enterprise". getAllNodeClasses reports the three node classes the tree can hold, loading each
 * by name on first use and caching it in a static field. A failed fetch is shown in an exception
 * dialog instead of being thrown to the caller.
 */
package COM.ralvarex.gems.enterprise;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.util.I18N;

public class EnterpriseRootNode extends RootNavigationNode
{
    public NavigationNode[] buildChildren()
    {
        // The array always has one slot; when the fetch fails it is returned with a null entry,
        // because the catch block only shows a dialog.
        NavigationNode children[] = new NavigationNode[1];
        try {
            GtObject query;
            GtObjectList res = null;
            query = new GtObject();
            query.addMetaAttr(new GtAttr("id", GtValue.createGtValueRef("/product/legato/gconsole/Hierarchy")));
            res = (GtObjectList)getServiceProvider().sendMessage("psm/fetch", query, "hdir");
            // A null or empty result is turned into an exception so it reaches the same dialog as
            // a failed fetch.
            if (res == null || res.size() <= 0) {
                throw new Exception(I18N.JI18N("Illegal State"));
            }
            EnterpriseRootFolderNode folder = new EnterpriseRootFolderNode("Enterprise", 
                                                                            res.objectAt(0),
                                                                            this,
                                                                            getServiceProvider());
            children[0] = folder;
        } catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
        return children;
    } // buildChildren

    /**
     * Returns the various node classes associated with this navigation node.
     */
    public Class[] getAllNodeClasses() 
    {
        Class[] classes = new Class[3];
        // Each class is resolved only on the first call; later calls reuse the value cached in the
        // static field.
        classes[0] = rootFolderNodeClass != null
            ? rootFolderNodeClass
            : (rootFolderNodeClass =
               classForName("COM.ralvarex.gems.enterprise.EnterpriseRootFolderNode"));
        classes[1] = folderNavigationNodeClass != null
            ? folderNavigationNodeClass
            : (folderNavigationNodeClass =
               classForName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode"));
        classes[2] = hostNavigationNodeClass != null
            ? hostNavigationNodeClass
            : (hostNavigationNodeClass =
               classForName("COM.ralvarex.gems.enterprise.EnterpriseHostNavigationNode"));
        return classes;
    } // getAllNodeClasses


    public boolean isEditable()
    {
        return true;
    } // isEditable

    static Class rootFolderNodeClass;
    static Class folderNavigationNodeClass;
    static Class hostNavigationNodeClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError, an Error, so callers catching Exception
     * will not catch it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

} // class EnterpriseRootNode
