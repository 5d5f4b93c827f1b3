/*
 * Shows one host's "NSR peer information" resources (its certificates) under a server. It offers
 * four node actions: new resource, choose columns, configure port ranges and configure local
 * agent. The last two build a fresh ConfigNWHostPortRangesNode or ConfigNWHostLocalAgentNode for
 * the same server and host. They then run a RapResourcePropertiesAction whose performAction is
 * overridden so the editor opens for that node's resource instead of the tree selection. Action
 * classes are resolved on first use and cached in static fields.
 */
package COM.ralvarex.networker.config;

import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/**
   ConfigNWHostLeaf gets displayed in the navigation tree area.

*/
public
class ConfigNWHostLeaf extends ConfigNWHostChildBase {

    public
    ConfigNWHostLeaf() {
    }

    public
    ConfigNWHostLeaf(String server, String serverName, RootNavigationNode root,
			       ServiceProvider provider) {
	// serverName becomes both the node name and the host name that the base class sends as
	// "client".
	super(server, "NSR peer information", serverName, "i_tree_localhost_16",
	      "nw_config_peerinfo.gstchat", root, provider);
    }


    public String
    getSupportError() { return "System does not support certificate authorization."; }

    public String
    getDisplayName() {
	 return I18N.JI18N("Certificates");
    }


    public Class[]
    getNodeActionClasses()
    {
	// Replaces the superclass list instead of extending it, so exactly these four actions appear,
	// in this order.
	Class[] classes = new Class[4];
        classes[0] = rapResourceNewClass != null ? rapResourceNewClass
	    : (rapResourceNewClass = classForName(
		"COM.ralvarex.comtsk.rap.RapResourceNewAction"));
	classes[1] = chooseColumnsActionClass != null ? chooseColumnsActionClass
                        : (chooseColumnsActionClass =
                               classForName("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction"));
	classes[2] = configurePortRangesClass != null ? configurePortRangesClass
                        : (configurePortRangesClass =
                               classForName("COM.ralvarex.networker.config.ConfigNWHostLeaf$ConfigurePortRanges"));
        classes[3] = configureLocalAgentClass != null ? configureLocalAgentClass
                        : (configureLocalAgentClass =
			   classForName("COM.ralvarex.networker.config.ConfigNWHostLeaf$ConfigureLocalAgent"));
        return classes;
    }


    //  Turn on data mapping for the certificates table.
    public
    void
    tableSignedOn(TableGtAttrDisplay table) {

	// Calling the superclass first keeps its table setup before the extended mapping is switched
	// on.
	super.tableSignedOn(table);
	table.setExtendedDataMapping( true );
    }

    // The preferences key is the simple class name.
    public String
    getPreferencesKey() {
	// Example: "COM.ralvarex.networker.config.ConfigNWHostLeaf" gives "ConfigNWHostLeaf"; with no
	// dot, lastIndexOf returns -1 and the whole name is kept.
	String cName = getClass().getName();
	int index = cName.lastIndexOf('.');
	return cName.substring(index + 1);
    }


    public static class ConfigureLocalAgent extends BasicAction {

	public ConfigureLocalAgent() {
	    // Placed at Task position 40, 20, just after Configure Port Ranges at 40, 10.
	    super("Configure Local Agent", null, new NamedMenuLocation("Task", 40, 20 ),
		  null, new MenuLocation(40, 20));
	}

	public boolean
	hasEllipsis() { return true; }

	public void
	performAction(ActionEvent e) {

	    // Needs a selected ConfigNWHostLeaf; with nothing selected the action does nothing.
	    ConfigNWHostLeaf host = (ConfigNWHostLeaf)getSelection();
	    if (host == null) {
		return;
	    }
	    // A new node is built on each invocation, sharing the host's server, host name, root node
	    // and service provider.
	    final ConfigNWHostLocalAgentNode agentNode = new ConfigNWHostLocalAgentNode(host.getServer(),
							      host.getHostName(),
							      host.getRootNode(),
							      host.getServiceProvider());
	    RapResourcePropertiesAction propertiesAction = new RapResourcePropertiesAction() {
		public void performAction(ActionEvent event) {
		    // Points the inherited node field at the local agent node so the editor edits it
		    // rather than the selection. The editor opens only when the first "table_display"
		    // entry yields a resource identifier.
		    node = agentNode;
		    if (node.identifySelectedResource()) {
			launchResourceEditor();
		    }
		}
	    };
	    // Runs the wrapped properties action with the original event.
	    propertiesAction.actionPerformed( e );
	}
    }



    public static class ConfigurePortRanges extends BasicAction {

	public ConfigurePortRanges() {
	    super("Configure Port Ranges", null, new NamedMenuLocation("Task", 40, 10 ),
		  null, new MenuLocation(40, 10));
	}

	public boolean
	hasEllipsis() { return true; }

	public void
	performAction(ActionEvent e) {

	    ConfigNWHostLeaf host = (ConfigNWHostLeaf)getSelection();
	    if (host == null) {
		return;
	    }
	    // Built the same way as the local agent node, but for the port ranges resource of this
	    // host.
	    final ConfigNWHostPortRangesNode portsNode = new ConfigNWHostPortRangesNode(host.getServer(),
	                                                          host.getHostName(),
							   	  host.getRootNode(),
							   	  host.getServiceProvider());
	    RapResourcePropertiesAction propertiesAction = new RapResourcePropertiesAction() {
		    public void performAction(ActionEvent event) {
			// The editor opens only if the port ranges node can identify a selected resource.
			node = portsNode;
			if (node.identifySelectedResource()) {
			    launchResourceEditor();
			}
		    }
	     };
	    propertiesAction.actionPerformed( e );
	}
    }

    // Private Data Members
    private static Class rapResourceNewClass;
    private static Class chooseColumnsActionClass = null;
    private static Class configurePortRangesClass = null;
    private static Class configureLocalAgentClass = null;

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so a missing action class fails
     * as an unchecked Error while building the action list.
     */
    static
    Class
    classForName(String className)
    {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
