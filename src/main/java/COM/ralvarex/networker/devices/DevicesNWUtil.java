/*
 * Gathers static helpers and two actions for the devices tree. The helpers ask the server for a
 * pool's next volume label, split `host:device` names, fetch the storage-node resources and
 * compare host names. They also turn storage-node type words into bit flags. `EnableAction` flips
 * the selected resource's enabled flag through a server message and then refreshes the view.
 * `ChangeSelection` builds a path of node names ending in the first row of the node's table, then
 * reselects the tree along it.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.networker.NetWorkerResourceNode;

import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DevicesNWUtil
{
  /**
   * Group 1 is the first dot-free label and group 2 is the rest after the first dot. For example,
   * "host.example.com" gives "host" and "example.com". Because `matches()` is used, a name with no
   * dot does not match.
   */
  protected static Pattern s_fullQualifiedServerPathRegex = Pattern.compile("([\\S&&[^\\.]]+)\\.(\\S+)");

  public static String getNextLabelForPool(ServiceProvider serviceProvider, String serverName, String pool)
    throws Exception
  {
    // Returns null when the reply is null or empty. Otherwise it reads the `volume_pool` attribute
    // of the first result object as the label. Failures from `sendMessage` propagate to the
    // caller.
    String nextLabel = null;
    GtObject query = new GtObject();
    query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
    query.addAttr(new GtAttr("volume_pool", new GtValue(pool)));
    GtObjectList res = serviceProvider.sendMessage("networker/get_next_label_for_pool", query, "networker/get_next_label_for_pool");
    if ((res != null) && (res.size() > 0)) {
      nextLabel = res.objectAt(0).getAttrList().getSingleValueForAttr("volume_pool").getStringValue();
    }
    return nextLabel;
  }

  public static String[] parseDeviceName(String serverName, String deviceName)
  {
    // Returns {host, device}. For example, "rd=hostA:/dev/nst0" gives {"hostA", "/dev/nst0"}, and
    // "/dev/nst0" with server "srv" gives {"srv", "/dev/nst0"}. The "rd=" prefix is removed only
    // when a colon part exists. Tokens after the second one are ignored. An empty or all-colon
    // name makes `nextToken` throw.
    StringTokenizer st = new StringTokenizer(deviceName, ":");
    String[] ret = new String[2];
    ret[0] = st.nextToken();
    if (st.hasMoreTokens()) {
      ret[1] = st.nextToken();
      if (ret[0].startsWith("rd="))
        ret[0] = ret[0].substring(3);
    }
    else {
      ret[1] = ret[0];
      ret[0] = serverName;
    }
    return ret;
  }

  public static class EnableAction extends BasicAction
  {
    public EnableAction()
    {
      super("Enable/Disable", "null", new NamedMenuLocation("Task", 30L, 110L), null, new MenuLocation(30L, 110L));
    }

    public void performAction(ActionEvent e)
    {
      // The node is read before `refreshSelection`, and the same node is redisplayed afterward
      // whether or not the toggle succeeded.
      NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();
      toggleEnable();
      getSelectionManager().refreshSelection();
      if (node != null) {
        node.displayObject();
      }
    }

    protected boolean toggleEnable()
    {
      // Returns false when nothing is selected, the resource cannot be identified, or its enabled
      // value is null. A selected node that does not implement `DeviceOperations` fails the cast
      // with a `ClassCastException`.
      NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();
      if ((node == null) || (!node.identifySelectedResource())) {
        return false;
      }
      String strEnabled = ((DevicesNWUtil.EnableAction.DeviceOperations)node).getEnabled();
      if (strEnabled == null) {
        return false;
      }
      // Any value other than exactly "Yes" becomes "Yes". For example, "No" becomes "Yes", and so
      // does "yes".
      strEnabled = strEnabled.equals("Yes") ? "No" : "Yes";
      GtObject query = new GtObject();
      query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
      query.addAttr(new GtAttr("type", new GtValue(node.getResourceType())));
      query.addAttr(new GtAttr("enabled", new GtValue(strEnabled)));
      query.addAttr(node.getResidSelected());
      try {
        node.getServiceProvider().sendMessage(node.getMessage(5), query);
      } catch (Exception exception) {
        GwtDialog.exceptionDialog(node.getServiceProvider(), exception);
        return false;
      }
      return true;
    }

    /**
     * Implemented by device nodes so the toggle can read the current enabled value as text.
     */
    public static abstract interface DeviceOperations
    {
      public abstract String getEnabled();
    }
  }

  public static GtObjectList getSnodes(NetWorkerResourceNode node)
  {
    // Asks for every resource of type "NSR Storage Node" on the node's server. On any failure it
    // shows a dialog and returns null, so callers must check for null.
    GtObjectList res = null;
    try {
      GtObject query = new GtObject();
      query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
      GtAttrList queryAttrs = new GtAttrList();
      GtAttr at = new GtAttr("type", new GtValue("NSR Storage Node"));
      queryAttrs.addAttr(at);
      query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
      String message = "networker/query_resources";
      res = node.getServiceProvider().sendMessage(message, query, message);
    } catch (Exception e) {
      GwtDialog.exceptionDialog(node.getServiceProvider(), e);
    }
    return res;
  }

  // A short host name counts as equal to a longer name whose first label it is.
  public static boolean sameServerNames(String svrName1, String svrName2)
    throws Exception
  {
    // Both names pass through `InetAddress` resolution first. An unknown host throws out of this
    // method.
    String s1 = InetAddress.getByName(svrName1).getHostName();

    String s2 = InetAddress.getByName(svrName2).getHostName();

    int l1 = s1.length();
    int l2 = s2.length();

    // Stays false when the names differ but have the same length, since neither branch below runs.
    // For example, "hostA" against "hostB" gives false.
    boolean result = false;
    Matcher svrMatcher = null;

    if (s1.equals(s2))
    {
      result = true;

    }
    else if (l1 > l2)
    {
      // The longer name must split at a dot and its first label must equal the shorter name. For
      // example, "db1.corp.local" against "db1" gives true, but against "db2" gives false.
      svrMatcher = s_fullQualifiedServerPathRegex.matcher(s1);

      if (svrMatcher.matches())
      {
        if (svrMatcher.group(1).equals(s2))
        {
          result = true;
        }
        else
        {
          result = false;
        }
      }
      else
      {
        result = false;
      }
    }
    else if (l1 < l2)
    {
      // Mirrors the branch above with the roles of the two names swapped.
      svrMatcher = s_fullQualifiedServerPathRegex.matcher(s2);

      if (svrMatcher.matches())
      {
        if (svrMatcher.group(1).equals(s1))
        {
          result = true;
        }
        else
        {
          result = false;
        }
      }
      else
      {
        result = false;
      }
    }
    return result;
  }

  public static int convertSNodeTypeFromValueList(GtValueList valueList)
  {
    // ORs together scsi=1, ndmp=2 and silo=4, and skips other words. For example, ["scsi", "silo"]
    // gives 5. Repeated words do not add twice, and an empty list gives 0.
    int SnodeType = 0;
    for (int i = 0; i < valueList.size(); i++)
    {
      if (valueList.valueAt(i).toString().equals("scsi"))
      {
        SnodeType |= 1;
      }
      else {
        if (valueList.valueAt(i).toString().equals("ndmp"))
        {
          SnodeType |= 2;
        }
        else {
          if (!valueList.valueAt(i).toString().equals("silo"))
            continue;
          SnodeType |= 4;
        }
      }

    }

    return SnodeType;
  }

  public static int convertSNodeTypeFromString(String type)
  {
    // Gives the same codes as the list version, but for a single word and with 0 for anything
    // else. A null type throws.
    if (type.equals("scsi"))
      return 1;
    if (type.equals("ndmp"))
      return 2;
    if (type.equals("silo")) {
      return 4;
    }
    return 0;
  }

  public static class ChangeSelection extends BasicAction
  {
    public ChangeSelection()
    {
      super("Change Selection", null, null, null, null);
    }

    public ChangeSelection(String name, String iconRootName, NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation)
    {
      super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }

    public Vector buildPath(DevicesNWNavigationNode node)
    {
      // Returns null when the panel has no `table_display` attribute. Otherwise it takes the
      // `name` of the first table row.
      GtAttr attr = node.getPanel().getAttr("table_display", true);
      if (attr == null)
        return null;
      String name = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("name").getStringValue();

      Vector path = new Vector();
      // Walks up through the parents and inserts each name at the front, so the path runs root
      // first. The row name goes last, for example [root, server, folder, row].
      for (NavigationNode currentNode = node; ; currentNode = currentNode.getParent()) {
        if (currentNode == null) {
          break;
        }
        path.insertElementAt(currentNode.getNodeName(), 0);
      }

      path.addElement(name);
      return path;
    }

    public void performAction(ActionEvent event)
    {
      DevicesNWNavigationNode node = (DevicesNWNavigationNode)getSelection();
      if (node == null) {
        return;
      }
      Vector path = buildPath(node);
      if (path == null) {
        return;
      }
      String[] strPath = new String[path.size()];
      path.copyInto(strPath);
      // Returns early when nothing is selected or no path can be built. Otherwise it reselects in
      // the "Devices" tree along the path as a string array.
      node.setSelection("Devices", null, strPath);
    }
  }
}
