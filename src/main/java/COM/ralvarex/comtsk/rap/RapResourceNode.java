package COM.ralvarex.comtsk.rap;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtAttrListPanel;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.MBT;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Specialized superclass for nodes that represent RAP configuration APIs.
 *  Subclasses of this object will typically represent the nodes for a
 *  specific resources type.
 */

public abstract class RapResourceNode extends NavigationNode
{
	/**
	 * this message is used for getting the instance of a resource.
	 * @see RapResourceNode#getMessage
	 * @see RapResourceNode#getRapProgramNumber
	 * @see RapResourceNode#getRapProgramVersion
	 */
	public static final int MSG_GET_DETAILS_INSTANCE = 1;
	/**
	 * this message is used for getting the meta information for a resource
	 * when we need to display it in a panel on the properties page.
	 * @see RapResourceNode#getMessage
	 * @see RapResourceNode#getRapProgramNumber
	 * @see RapResourceNode#getRapProgramVersion
	 */
	public static final int MSG_GET_DETAILS_META = 2;
	/**
	 * this message is used for getting the meta information from
	 * the server for a resource type in order to display it in a
	 * dialog for creating/changing resources
	 * @see RapResourceNode#getMessage
	 * @see RapResourceNode#getRapProgramNumber
	 * @see RapResourceNode#getRapProgramVersion
	 */
	public static final int MSG_GET_RESOURCE_INFO = 3;
	/**
	 * this message is used for creating a resource.
	 * @see RapResourceNode#getMessage
	 * @see RapResourceNode#getRapProgramNumber
	 * @see RapResourceNode#getRapProgramVersion
	 */
	public static final int MSG_GET_CREATE_RESOURCE = 4;
	/**
	 * this message is used for updating a resource.
	 * @see RapResourceNode#getMessage
	 * @see RapResourceNode#getRapProgramNumber
	 * @see RapResourceNode#getRapProgramVersion
	 */
	public static final int MSG_GET_UPDATE_RESOURCE = 5;
	/**
	 * this message is used for deleting a resource.
	 * @see RapResourceNode#getMessage
	 * @see RapResourceNode#getRapProgramNumber
	 * @see RapResourceNode#getRapProgramVersion
	 */
	public static final int MSG_GET_DELETE_RESOURCE = 6;

	/**
	 * Field Help button identifier
	 */
	public static final String FIELD_HELP_BUTTON = I18N.JI18N("Field Help");

	public static String [] editorButtons = new String[4];

	static {
		editorButtons[0] = GwtDialog.OK_BUTTON;
		editorButtons[1] = GwtDialog.RESET_BUTTON;
		editorButtons[2] = GwtDialog.CANCEL_BUTTON;
		editorButtons[3] = FIELD_HELP_BUTTON;
	}

	// is administrator in diagnostic mode or regular mode?
	public static boolean diagnosticMode = false;

	protected static final String GTA_RESNUM = "resnum";
	protected static final int GTA_ERRNUM_FAILED_RETRIEVE_ON_UPDATE = 12;

	protected GtAttr attrNameSelected = null;
	protected GtAttr attrResidSelected = null;
	protected GtAttrList resAttributes = null;

	protected GtObject meta;
	protected GtObject instance;
	protected GtAttrList showList;
	protected BasicGtAction[] gtActions = null;
	private GwtDialog editorDialog;

	private Hashtable helpTable;
	private String serverName;
	private String resourceType;
	private String otdName;
	private String iconName;
	private String cryptKey = "\010\001\007\006\007\011\002";
	private String NSR_ATTR_PASSWORD = "password";

	/**
	 * default constructor.
	 */
	public RapResourceNode() {}

	/**
	 * constructor that takes the server, resource type, node name, icon and otd name
	 */
	public RapResourceNode(
		String serverName,
		String resourceType,
		String nodeName,
		String iconName,
		String otdName,
		RootNavigationNode rootNode,
		ServiceProvider serviceProvider)
	{
	    super(nodeName, rootNode, serviceProvider);

	    this.serverName = serverName;
	    this.resourceType = resourceType;
	    this.iconName = iconName;
		this.otdName = (otdName != null) ? otdName : "rap_resource_summary";

		gtActions = new BasicGtAction[1];
		gtActions[0] = new NavigationNode.DefaultTableGtAction(this);

		helpTable =	new Hashtable();
	}

	private void buildHelpTable(GtObject dialogMeta)
	{
		helpTable.clear();

		GtAttrList displayDesc = null;
		GtValue value = dialogMeta.getAttrList()
				.getSingleValueForAttr("display_desc");
		if (value == null) {
	        return;
		}
		else {
		   	displayDesc = value.getAttrListValue();
		}

		if (displayDesc == null) {
	        return;
		}

		GtValueList tabNames = null;
		GtValueList components = null;
		GtAttr attr = displayDesc.findAttr("tab_names");
		if (attr != null) {
		   	tabNames = attr.getValueList();
		}
		attr = displayDesc.findAttr("components");
		if (attr != null) {
		  components = attr.getValueList();
		}

		if (tabNames == null || components == null) {
		return;
		}

		for (int i = 0; i < tabNames.size(); i++)
		{
			String tab = tabNames.valueAt(i).getStringValue();
			String help = buildHelpForTab(components.valueAt(i).getAttrListValue().findAttr("components").getValueList().valueAt(0).getAttrListValue());
			helpTable.put(tab, help);
		}
	}

	private String buildHelpForTab(GtAttrList components)
	{
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<components.size(); i++) {
			GtAttr component = (GtAttr)components.elementAt(i);
			GtAttrList attributes = component.getValueList()
					.valueAt(0).getAttrListValue();

			GtAttr helpAttr = attributes.getAttr("help");
			if(helpAttr != null) {
				char [] name = component.getName().toCharArray();
				name[0] = Character.toUpperCase(name[0]);
				buffer.append(name);
				buffer.append(" - ");

				StringBuffer temp =
					new StringBuffer(helpAttr.getValueList()
						.valueAt(0).getStringValue());

				for( int j=0; j<temp.length(); j++) {
				   if(temp.charAt(j) == '\n')
						temp.setCharAt(j, ' ');
				}
				buffer.append(temp.toString());
				buffer.append("\n\n");
			}
		}
		if(buffer.length() >= 2) {
			buffer.setLength(buffer.length() - 2);
		}
		return buffer.toString();
	}

	/**
	 *  This method is a generic xor function that takes an encrypted
	 *  password and decrypts it. This is for the use of
	 *  NSR client passwords contained in the resources that have
	 *  'password' attr
	 */
	private String decrypt(String pswd)
	{
		char [] pswdArr = pswd.toCharArray();
		for (int i = 0, j = 0; i < pswd.length(); i++, j++)
		{
			if (j == cryptKey.length())
			{
				j = 0;
			}
			if (pswdArr[i] != cryptKey.charAt(j))
			{
				pswdArr[i] ^= cryptKey.charAt(j);
			}
		}
		pswd = new String(pswdArr);

		return pswd;
	}

	public BasicAction [] detailsActionsToEnable() {
		BasicAction [] actions = new BasicAction [1];

		actions[0] = getRootNode().getDetailsActionForNode(getClass(), RapResourceNewAction.class);

		return actions;
	}

	/**
	 * Gets called when this object gets selected in the navigation panel.
	 * Gets the details data and displays it in the table panel.
	 */
	public void displayObject() {
		// do nothing if no panel as to display on
		if (getPanel() != null) {
			super.displayObject(getDetailsInstanceObject(), "table_display", GTA_RESNUM);
		}
	}

	protected void generateResnum(GtObjectList resList)
	{
		if (resList != null)
		{
			for (int i = 0; i < resList.size(); i++)
			{
				GtAttrList attributes =	resList.objectAt(i).getAttrList();
				GtValue valResid = attributes.getSingleValueForAttr("resource identifier");
				if (valResid != null)
				{
					String stringResid = valResid.getStringValue();
					int indexSeqnum = stringResid.indexOf("(");
					String stringResnum = stringResid.substring(0, indexSeqnum);
					attributes.addAttr(new GtAttr(GTA_RESNUM, new GtValue(stringResnum)));
				}
			}
		}
	}

	/**
	 * Gets closed-state icon name
	 */
	public String getClosedIcon() {
        return iconName != null ? iconName : super.getClosedIcon();
	}

	/**
	 * Gets BasicAction for Copy Resource
	 */
	protected BasicAction getCopyResourceAction()
	{
		return getRootNode().getDetailsActionForNode(getClass(), RapResourceCopyAction.class);
	}

	public Class getDefaultDetailsActionClass() {
		return RapResourcePropertiesAction.class;
	}

	/**
	 * Gets BasicAction for Delete Resource
	 */
	protected BasicAction getDeleteResourceAction()
	{
		return getRootNode().getDetailsActionForNode(getClass(), RapResourceDeleteAction.class);
	}

	public Class [] getDetailsActionClasses() {
		Class [] classes = new Class[4];

		classes[0] = RapResourceNewAction.class;
		classes[1] = RapResourcePropertiesAction.class;
		classes[2] = RapResourceDeleteAction.class;
		classes[3] = RapResourceCopyAction.class;

		return classes;
	}

	/**
	 * Gets collection of user-defined actions.
	 */
	public BasicGtAction [] getDetailsGtActions() {
		return gtActions;
	}

	public GtAttrList getShowList() {
		return showList;
	}

	/**
	 * Do the query with the specified resource type and attributes.
	 * @param rapType type of resource
	 * @param queryAttributes query attributes
	 * @param message RAP message to use
	 * @param showList wanted attributes, may be null
	 * @return result object
	 */
	public GtObjectList performRapQuery(String rapType, GtAttrList queryAttributes, String message,
		GtAttrList showList)
		throws Exception
	{
		GtObject instanceData = null;
		GtObject query = new GtObject();
		if (getServer() != null)
		{
			query.addAttr(new GtAttr("server_name",
					new GtValue(getServer())));
		}
		if( getRapProgramNumber() != null )
		{
			query.addAttr(new GtAttr("ONC program number", new GtValue(getRapProgramNumber())));
		}

		if( getRapProgramVersion() != null )
		{
			query.addAttr(new GtAttr("ONC version number", new GtValue(getRapProgramVersion())));
		}

		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("type", new GtValue(rapType)));

		GtObject.mergeAttrLists(queryAttrs, queryAttributes);
		query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

		if( showList != null )
		{
			query.addAttr(new GtAttr("wanted_attributes", new GtValue(showList)));
		}

		// always send the message/type with the query
		GtObjectList res = getServiceProvider().sendMessage(message, query, message);

		return res;

	}

	/**
	 * Do the query for the selected resource with the specified resource type.
	 * @param rapType type of resource
	 * @param showList wanted attributes
	 * @return result object
	 */
	public GtObject getResourceInstanceObject(String rapType, GtAttrList showList)
	{
		GtObject instanceData = null;
		GtAttrList queryAttrs = new GtAttrList(getResidSelected());
		GtAttrList optAttrs = getOptionalAttributes(MSG_GET_DETAILS_INSTANCE);
		GtObject.mergeAttrLists(queryAttrs, optAttrs);

		try
		{
			GtObjectList res = performRapQuery(rapType, queryAttrs, getMessage(MSG_GET_DETAILS_INSTANCE),
								showList);
			if( res != null && res.size() > 0 )
			{
				instanceData = res.objectAt(0);
			}
		}
		catch (Exception e)
		{
			Exception e1 = processException(e);
			GwtDialog.exceptionDialog(getServiceProvider(), e1);
		}

		return instanceData;
	}

	/**
	 * Gets displayable object data a.k.a. the details data.
	 */
	public GtObject getDetailsInstanceObject()
	{
		GtObject instanceData = null;
		try
		{
			GtObjectList res = performRapQuery(getResourceType(),
							getOptionalAttributes(MSG_GET_DETAILS_INSTANCE),
							getMessage(MSG_GET_DETAILS_INSTANCE),
							showList);
			if( res != null && res.size() > 0 )
			{
				generateResnum(res);
				instanceData = Util.convertGtObjectListToGtObject(res,"table_display");
			}
		}
		catch (Exception e)
		{
			Exception e1 = processException(e);
			GwtDialog.exceptionDialog(getServiceProvider(), e1);
		}

		setNodeData(instanceData);
		return instanceData;
	}

	/**
	 * gets the meta information for this resource type
	 */
	public GtObject getDetailsMetaInfo() throws Exception
	{
		// always get the meta information for this data from the server
		meta = retreiveResourceMeta(false, getResourceType(), MSG_GET_DETAILS_META, null);
		if (showList == null)
		{
			showList = makeShowList(meta);
		}

		return meta;
	}

	/**
	 * process meta and make a list of wanted attributes
	 */
	protected GtAttrList makeShowList(GtObject inputMeta)
	{
		GtAttrList showList = new GtAttrList();
	    	GtValueList vl = inputMeta.getAttrList().getSingleValueForAttr("display_desc").getAttrListValue()
					   .getSingleValueForAttr("attribute_display").getAttrListValue()
					   .getValueListForAttr("components");

		for( int i = 0; i < vl.size(); i++ )
		{
			 GtAttrList comp = vl.valueAt(i).getAttrListValue();
			 GtAttrList al = ((GtAttr)comp.elementAt(0)).getValueList().valueAt(0).getAttrListValue();
			 al = al.getSingleValueForAttr("components").getAttrListValue();
			 for( int j = 0; j < al.size(); j++ )
			 {
				    GtAttr attr = (GtAttr)al.elementAt(j);
				    GtValue val = attr.getValueList().valueAt(0).getAttrListValue().
						getSingleValueForAttr("control");
				    if( val != null )
				    {
					 	val = attr.getValueList().valueAt(0).getAttrListValue().
									getSingleValueForAttr("type");
					 	GtAttr show = new GtAttr(attr.getName(), val);

						if(val.getStringValue().equals("boolean"))
						{
						   GtValueList domain = attr.getValueList().valueAt(0).getAttrListValue()
						   			.getValueListForAttr("domain");
						   show.getValueList().merge(domain);
						}

					 	showList.addAttr(show);
				     }
			  }

			 		showList.addAttr(new GtAttr("type", new GtValue("string")));

		}

		return showList;
	}

  	/**
	 * retrieve resource meta either in "create" or in "update" mode
	 * depending on "create" parameter
	 * @param create true if create otherwise false
	 * @param type type of resource
	 * @param messageID message to send
	 * @param createInstance receives the default instance in create mode, may be null
	 */
	protected GtObject retreiveResourceMeta(boolean create, String type, int messageID, Vector createInstance)
	throws Exception
	{
		GtObject metaObj = null;
		GtObject query = new GtObject();

		if (getServer() != null)
		{
			query.addAttr(new GtAttr("server_name",
					new GtValue(getServer())));
		}

		if( getRapProgramNumber() != null )
		{
			query.addAttr(new GtAttr("ONC program number", new GtValue(getRapProgramNumber())));
		}

		if( getRapProgramVersion() != null )
		{
			query.addAttr(new GtAttr("ONC version number", new GtValue(getRapProgramVersion())));
		}

		query.addAttr(new GtAttr("type", new GtValue(type)));

		GtValue op;
		if (create)
		{
			op = new GtValue("create_resource");
		}
		else
		{
			op = new GtValue("edit_resource");
		}
		query.addAttr(new GtAttr("operation", op));

		if (diagnosticMode)
		{
			query.addAttr(new GtAttr("diagnostic_mode", new GtValue(diagnosticMode)));
		}

		query.addAttrList(getOptionalAttributes(messageID));

		// always send the object types with the query
		Vector objectTypes = new Vector();
		objectTypes.addElement("otd");
		objectTypes.addElement(getResourceType());

		GtObjectList res = getServiceProvider().sendMessage(getMessage(messageID), query, objectTypes);
		if (res != null && res.size() > 0)
		{
			metaObj = res.objectAt(0);
			if( create && (res.size() > 1) && (createInstance != null) )
			{
				createInstance.addElement(res.objectAt(1));
			}
		}

		return metaObj;
	}

	public String getDetailsTitle()
	{
		return getText();
	}

	/**
	 * getMessage takes a messageID (e.g. MSG_GET_DETAILS_INSTANCE)
	 * and returns the message string required by the RAP server to
	 * return the appropriate information.
	 */
	public String getMessage(int messageID) {
		String message = null;
		switch (messageID)
		{
			case MSG_GET_DETAILS_INSTANCE:
				message = "rapex/query";
				break;
			case MSG_GET_DETAILS_META:
				message = "rapex/get_info";
				break;
			case MSG_GET_RESOURCE_INFO:
				message = "rapex/get_info";
				break;
			case MSG_GET_CREATE_RESOURCE:
				message = "rapex/create";
				break;
			case MSG_GET_UPDATE_RESOURCE:
				message = "rapex/update";
				break;
			case MSG_GET_DELETE_RESOURCE:
				message = "rapex/delete";
				break;
			default:
				GwtDialog.exceptionDialog(getServiceProvider(), new IllegalStateException(I18N.JI18N("Wrong message ID")));
				break;
		}

		return message;
	}

	public GtAttr getNameSelected() {
		return attrNameSelected;
	}

	public Class [] getNodeActionClasses() {
		Class [] classes = new Class[2];

		classes[0] = RapResourceNewAction.class;
		classes[1] = TableGtAttrDisplay.ChooseColumnsAction.class;

		return classes;
	}

	public Class [] getSubtaskActionClasses() {
		Class [] classes = new Class[1];

		classes[0] = DiagnosticModeAction.class;

		return classes;
	}

	/**
	 * Gets open-state icon name
	 */
	public String getOpenIcon() {
		return getClosedIcon(); //always the same
	}

	/**
	 * Gets the key to be used for storing preferences.
	 */
	public String getPreferencesKey() {
		return super.getPreferencesKey() + "/" + getNodeName();
	}

	public String getOtdName() {
		return otdName;
	}

	/**
	 * Gets BasicAction for New Resource
	 */
	protected BasicAction getNewResourceAction()
	{
		return getRootNode().getDetailsActionForNode(getClass(), RapResourceNewAction.class);
	}

	/**
	 * Can be overridden by the subclass
	 */
	protected GtAttrList getOptionalAttributes(int messageID)
	{
		return null;
	}

	/**
	 * Can be overridden by the subclass
	 */
	protected GtAttrList getIntialCreateAttrs()
	{
		return null;
	}

	/**
	 * This method is abstract because it must be implemented by a subclass.
	 */
	protected abstract String getRapProgramNumber();

	/**
	 * This method is abstract because it must be implemented by a subclass.
	 */
	protected abstract String getRapProgramVersion();

	public GtAttr getResidSelected() {
		return attrResidSelected;
	}

	public String [] getResourceEditorButtons() {
		return editorButtons;
	}

	public BasicAction [] getResourceEditorActions() {
		return null;
	}

	protected GwtDialog getResourceEditorDialog() {
		return editorDialog;
	}

	public BasicAction [] getResourceEditorDisabledActions() {
		return null;
	}

	/**
	 * Gets BasicAction for Resource Properties
	 */
	protected BasicAction getResourcePropertiesAction()
	{
		return getRootNode().getDetailsActionForNode(getClass(), RapResourcePropertiesAction.class);
	}

	/**
	 * Gets the resource type.
	 */
	public String getResourceType() {
		return resourceType;
	}

	/**
	 * Gets the resource type for display.
	 */
	protected String getResourceTypeForDisplay() {
		return null;
	}

	/**
	 * Gets current resource instance (even if not saved) -
	 * allows subclasses to use instance.
	 */
	protected GtObject getResourceInstance() {
		return instance;
	}

	/**
	 * Gets current resource meta (even if not saved) -
	 * allows subclasses to use instance during creation of the dialog.
	 */
	protected GtObject getResourceMeta() {
		return meta;
	}

	public GtAttrList getSelectedResourceAttributes() {
		return resAttributes;
	}

	public String getServer()
	{
		return serverName;
	}

	/**
	 * Does this subtask meet the requirements to be used in the Copy wizard?
	 */
	public boolean isCopyMetaCompliant()
	{
		return true;
	}

	public boolean isFolder() {
		return true;
	}

	public boolean identifySelectedResource() {
		attrNameSelected = null;
		attrResidSelected = null;

	    	GtAttr attr = getPanel().getAttr("table_display", true);
		if (attr != null) {
			resAttributes = attr.getValueList().valueAt(0).getAttrListValue();
			attrNameSelected = resAttributes.getAttr("name");
			attrResidSelected = resAttributes.getAttr("resource identifier");
		}

		return attrResidSelected != null;
	}

	public RapResourceNode identifyNodeInParentFolder() {
        RapResourceNode parent = (RapResourceNode)getParent();
    	GtValueList vl = parent.getNodeData().getAttrList().getValueListForAttr("table_display");
		parent.attrNameSelected = null;
		parent.attrResidSelected = null;

		for( int i = 0; i < vl.size(); i++ ) {
			GtAttrList al = vl.valueAt(i).getAttrListValue();
			if( getNodeName().equals(
			    al.getSingleValueForAttr("name").getStringValue()) ) {
			    	parent.resAttributes = al;
					parent.attrNameSelected = al.getAttr("name");
					parent.attrResidSelected = al.getAttr("resource identifier");
			}
		}

		if (parent.attrResidSelected == null) {
			return null;
		}
		else {
			return parent;
		}
	}

	public GtObject getResourceEditorMetaAndInstance(
		String operation, Vector reInstance) throws Exception {
		GtObject dialogMeta = null;

		//Get meta info for the resource
		if (operation.equals("create_resource"))
		{
			dialogMeta = retreiveResourceMeta(true, getResourceType(),
							MSG_GET_RESOURCE_INFO, reInstance);

		}
		else 	//editResource Or Copy
		{
			//Get the meta (to display the resource properties
			//on the panel)
			meta = getDetailsMetaInfo();

			//Make a copy of it to pass to the properties dialog
			dialogMeta = meta.makeCopy();

			//Filter the meta object to remove table_display from it.
			Util.removeTableDisplayFromMeta(dialogMeta);

			//Now to the instance
			GtObject instanceData = getResourceInstanceObject(
						getResourceType(), getShowList());

			if( instanceData != null )
			{
				reInstance.addElement(instanceData);
			}
		}

		return dialogMeta;
	}

	void customizeForCopy(GtObject instance, GtObject meta, GtAttrList initialValues)
	{
		boolean skip;
		GtValue displayDesc = meta.getAttrList().getSingleValueForAttr("display_desc");
		GtAttrList attrDisplay = displayDesc.getAttrListValue().
		                                           getSingleValueForAttr("attribute_display").getAttrListValue();

		//we have to remove "name" and "Resource Id" while copying
		for (int j = 0; j < initialValues.size(); j++)
		{
			//if it has "password" attribute, we have to decrypt it and send back
			if (((GtAttr)initialValues.elementAt(j)).getName().equals(NSR_ATTR_PASSWORD)
				&& ((GtAttr)initialValues.elementAt(j)).getValueList() != null)
			{
				String pswd = ((GtAttr)initialValues.elementAt(j)).getValueList().valueAt(0).getStringValue();
				if (pswd != null)
				{
					pswd = decrypt(pswd);
					((GtAttr)initialValues.elementAt(j)).getValueList().removeAllElements();
					((GtAttr)initialValues.elementAt(j)).getValueList().addValue(new GtValue(pswd));

				}
			}

			skip = false;
			GtAttr foundInMeta = attrDisplay.findAttr(((GtAttr)initialValues.elementAt(j)).getName());
			if (foundInMeta != null)
			{
				// skip read-only attributes
				if (foundInMeta.getValueList() != null && foundInMeta.getValueList().getFirstValue() != null &&
					foundInMeta.getValueList().getFirstValue().getType() == 9 &&
					foundInMeta.getValueList().getFirstValue().getAttrListValue() != null)
				{
					GtAttr flags =
					foundInMeta.getValueList().getFirstValue().getAttrListValue().findAttr("flags");
					if (flags != null && flags.getValueList() != null)
					{
						GtValueList flagValues = flags.getValueList();
						for (int k = 0; k < flagValues.size(); k++)
						{
							if (flagValues.valueAt(k).getStringValue().equals("ro"))
							{
								skip = true;
								break;
							}
						}
					}
				}

				if (!skip &&
			    !((GtAttr)initialValues.elementAt(j)).getName().equals(RapResourceNode.GTA_RESNUM) &&
			    !((GtAttr)initialValues.elementAt(j)).getName().equals("resource identifier") &&
			   !((GtAttr)initialValues.elementAt(j)).getName().equals("name"))
				{
				   instance.getAttrList().addAttr((GtAttr)initialValues.elementAt(j));
				}
			}
		}

		//initialize the name of copied resource to "<Copy of orig_resource_name>"
		String name = initialValues.getSingleValueForAttr("name").getStringValue();
		instance.getAttrList().addAttr(new GtAttr("name", new GtValue("<Copy of " + name + ">")));
	}

	void launchResourceEditor(BasicGtAction editorListener, String operation, GtAttrList initialValues)
	{
		//do the default, not a copy like
		launchResourceEditor(editorListener, operation, initialValues, false);
	}

	/**
	 * If an initial set of attributes is passed then it is inserted into the
	 * Resource dialog instance data
	 */
	void launchResourceEditor(BasicGtAction editorListener, String operation, GtAttrList initialValues,
				  boolean isCopyAction)
	{
		try
		{
			Vector newInstance = new Vector();
			GtObject dialogMeta = getResourceEditorMetaAndInstance(operation, newInstance);

			//Get an instance if newly created, it will contain atleast the
			//default values, else an existing instance
			if( newInstance.size() > 0 )
			{
				instance = (GtObject)newInstance.elementAt(0);
			}
			else
			{
				instance = new GtObject();
			}

			// If we were passed a set of initial attribute values, insert them here
			if( initialValues != null )
			{
				if (isCopyAction)
				{
					customizeForCopy(instance, dialogMeta, initialValues);
				}
				else
				{
				   instance.addAttrList(initialValues);
				}

			}

			processMeta(dialogMeta);
			processInstance();

			//Create a help information table
			buildHelpTable(dialogMeta);

			editorDialog = new GwtDialog(getServiceProvider(), null, false,
						     null,
						     getResourceEditorButtons(),
						     GwtDialog.okrstcanCloseButtons,
						     GwtDialog.okrstcanModifiedButtons,
						     GwtDialog.OK_BUTTON,
						     editorListener,
						     dialogMeta,
						     instance,
						     getResourceEditorActions(),
						     getResourceEditorDisabledActions(),
						     null);
			editorDialog.show();
		} catch (Exception ge) {
		           GwtDialog.exceptionDialog(getServiceProvider(), ge);
		 }
	}

	/**
	 * Pops up the field help dialog.
	 */
	protected void popupHelpDialog(Object obj) {

		String selectedTab = (String)obj;

		GtObject metaHelp = null;
		GtObject query = new GtObject();
		query.addAttr(new GtAttr("object_type",
								 new GtValue("gwtmeta")));
		query.addAttr(new GtAttr("name",
								 new GtValue("rap_resource_help_dialog")));
		try {
			GtObjectList res =
				getServiceProvider().sendMessage("psm/fetch", query,
												 "gwtmeta");
			if (res != null && res.size() >0) {
				metaHelp = res.objectAt(0);
			}
		} catch(Exception e) {
		 	GwtDialog.exceptionDialog(getServiceProvider(), e);
		 	return;
		}

		String[] transAttrs = {"display_name"};
		I18N.translateObject(metaHelp, transAttrs);

		GtObject instanceHelp = new GtObject();

		String help = (String)helpTable.get(selectedTab);
		instanceHelp.addAttr(new GtAttr("help", new GtValue(help)));

		String [] okButton = new String[1];
		okButton[0] = GwtDialog.OK_BUTTON;

		// Create a dialog
		GwtDialog dialog = new GwtDialog(getServiceProvider(), null, false,
				I18N.getLocalizedString("The following text describes all properties on the selected tab:"),
				okButton, okButton, null, GwtDialog.OK_BUTTON,
				null, metaHelp, instanceHelp);

		// Pop up the help dialog
		dialog.show();
	}

	/**
	 * process Event sent from the dialog associated with the editor
	 */
	protected void processEvent(GtActionEvent e) {
		// do nothing.
	}

	/**
	 * process meta before creating the dialog
	 */
	protected void processMeta(GtObject metaObj) throws Exception {
		// do nothing
	}

	/**
	 * initialize instance before creating the dialog
	 */
	protected void processInstance() throws Exception {
		// do nothing
	}

	/**
	 * process exception occured in the process of;
	 * retrieving instance, retrieving meta,
	 * querying, createing or updating
	 */
	protected Exception processException(Exception e) {
		return e;
	}

	/**
	 * process the case when the user selects "cancel" command
	 */
	protected void processCancelCommand() {
		// do nothing
	}

	/**
	 * process resource before it will be created or edited
	 */
	protected void processResult(GtObject resource, GtObject resMeta)
	{
		GtAttrList attrList = resource.getAttrList();
		GtAttr newattr = null;

		// we should remove "object_type" because it was added by
		// default
		GtAttr objectType = attrList.getAttr("object_type");
		if (objectType != null)
		{
			attrList.removeElement(objectType);
		}

		// traverse thru all attrlist to find a domain attrlist
		GtValue displayDesc = resMeta.getAttrList().getSingleValueForAttr("display_desc");
		GtAttrList attrDisplay = displayDesc.getAttrListValue().
		                                           getSingleValueForAttr("attribute_display").getAttrListValue();


		for (Enumeration attributes = attrList.attributes();
		     attributes.hasMoreElements();)
		{
			GtAttr attr = (GtAttr)attributes.nextElement();

			// get all int values and convert to a string
			if (attr.getType() == 1)
			{
				GtValueList vlist = attr.getValueList();
				if (vlist != null && vlist.size() != 0)
				{
					GtValue intValue = vlist.getFirstValue();
					intValue.setStringValue(intValue.toString());
				}
				attr.setType(6);
			}

			// translate boolean values to strings first
			else if (attr.getType() == 5)
			{
				GtValueList vlist = attr.getValueList();
				// check if empty or not
				if (vlist != null && vlist.size() != 0)
				{
					// find corresponding enum from meta
					GtValueList domain = attrDisplay.findAttr(attr.getName()).
					                                           getValueList().valueAt(0).getAttrListValue().
												   getValueListForAttr("domain");
					GtValue boolValue = vlist.getFirstValue();
					boolValue.setStringValue(domain.valueAt(boolValue.getBooleanValue() ? 0:1).getStringValue());
					attr.setType(6);
				}
			}

			// string attributes flagged "echombt" get an additional " MBT"
			// attribute holding the converted values
			else if (attr.getType() == 6)
			{
				//loop through the flags and check if the attribute is MBT
				boolean isMBTEcho = false;
				GtValueList vlist = attr.getValueList();
				if (vlist != null && vlist.size() != 0)
				{
					if (attrDisplay.findAttr(attr.getName()) != null &&
					   attrDisplay.findAttr(attr.getName()).getValueList() != null)
					{
						GtValueList valList = attrDisplay.findAttr(attr.getName()).getValueList();
						if (valList != null && valList.size() != 0 &&
					   	    valList.valueAt(0) != null &&
					   	    valList.valueAt(0).getType() == 9
					  	   )
					  	{
					  		GtAttrList aList = valList.valueAt(0).getAttrListValue();
					  		if (aList != null)
					  		{
					  			GtValueList flags = aList.getValueListForAttr("flags");
					  			if (flags != null)
					  			{
					  				//loop thru
					  				for (int index = 0; index < flags.size(); index++)
					  				{
					   					GtValue flagVal = (GtValue)flags.elementAt(index);
					   					if (flagVal.getStringValue() != null &&
					   					    flagVal.getStringValue().equals("echombt")
					   					   )
					   					{
					   						isMBTEcho = true;
					   					}
					   				}
					  			}
					  		}
					    }
					}
				}

			  	if (isMBTEcho)
			  	{
			  		GtValueList vList = attr.getValueList();
			  		GtValueList newVList = new GtValueList();

			  		if (vList != null)
			  		{
			  			for (int i = 0; i < vList.size(); i++)
			  			{
			  				newVList.addValue(new GtValue(
			  								  MBT.mbstombts(vList.valueAt(i).getStringValue())));
			  			}
			  		}

			  		newattr = new GtAttr(attr.getName() + " MBT");
			  		newattr.addValueList(newVList);

			  		//if the MBT attr already exists, delete it from attrlist
			  		//because later we will add an updated MBT attr to the gtobjlist
			  		GtAttr tmpAttr = attrList.findAttr(attr.getName() + " MBT");
			  		if (tmpAttr != null)
			  		{
			  			attrList.removeElement(tmpAttr);
			  		}
			  		attrList.addAttr(newattr);
			  	}
			}
		} // end of for loop
	}

	public void setServer(String serverName)
	{
		this.serverName = serverName;
	}

	public void tableSignedOn(TableGtAttrDisplay table) {
		((TableGtAttrDisplay.ChooseColumnsAction)getRootNode().
		    getNodeActionForNode(getClass(),
		        TableGtAttrDisplay.ChooseColumnsAction.class)).setTable(table);
	}

	/**
	 * Edit resource dialog Listener:
	 */
	public static class ResourceEditorListener extends BasicGtAction {
		private String selectedTab = null;
		private RapResourceNode node = null;
		private boolean newResource;

		public ResourceEditorListener(RapResourceNode node, boolean newResource) {
			super("Resource Editor Listener", null);
			this.node = node;
			this.newResource = newResource;
		}

		public void gtActionPerformed(GtActionEvent e)
		{
			// let node sniff at events
			node.processEvent(e);

			if (e.getSource() instanceof GtAttrListPanel)
			{
			 	// remember the selected tab
			 	if (e.getCommand().equals("selectionChanged"))
			 	{
				 	selectedTab = e.getName();
				}
			} //end of if srcobject is a panel
			else if (e.getSource() instanceof ButtonGtOrnamentDisplay)
			{
				if (e.getCommand().equals(GwtDialog.OK_BUTTON))
				{
					// get instance from the old dialog
					GtObject resource = null;
					try
					{
						resource = getPanel().getObject(null, !newResource);
					}
					catch (Exception gte)
					{
						GwtDialog.exceptionDialog(node.getServiceProvider(), gte);
						e.cancelEvent();
						return; 		// there is no point going past an exception
					}

					if(resource != null)
					{
					   // process meta and instance
					   node.processResult(resource, node.meta);

					   // perform the create or update...
					   int opMessage = newResource ? MSG_GET_CREATE_RESOURCE : MSG_GET_UPDATE_RESOURCE;
					   GtObject query = new GtObject();

					   if (node.getServer() != null)
					   {
					       query.addAttr(new GtAttr("server_name",
						   new GtValue(node.getServer())));
					   }
					   if( node.getRapProgramNumber() != null )
					   {
					       query.addAttr(new GtAttr("ONC program number", new GtValue(node.getRapProgramNumber())));
					   }

					   if( node.getRapProgramVersion() != null )
					   {
					       query.addAttr(new GtAttr("ONC version number", new GtValue(node.getRapProgramVersion())));
					   }

					   query.addAttr(new GtAttr("type", new GtValue(node.getResourceType())));
					   query.addAttrList(resource.getAttrList());
					   query.addAttrList(node.getOptionalAttributes(opMessage));

					   if( !newResource )
					   {
					   	query.addAttr(node.attrResidSelected);
					   }

					   try
					   {
					       node.getServiceProvider().sendMessage(node.getMessage(opMessage),  query);
					   }
					   catch (Exception exception)
					   {
					       Exception exception1 = node.processException(exception);
					       if (exception1 != null)
					       {
						   GwtDialog.exceptionDialog(node.getServiceProvider(), exception1);
						   e.cancelEvent();
						   return;
					       }
					   }

					   // refresh because either created new or updated
					   if( !node.isFolder() || node.allowsChildren() )
					   {
					   	node.getSelectionManager().refreshSelection();
					   }
		 			   node.displayObject();
		 			   node.editorDialog = null;
					} //end of if resource is not null
				} //end of if command "OK"
				else if (e.getCommand().equals(GwtDialog.CANCEL_BUTTON))
				{
					// process cancel event
					node.processCancelCommand();

					// refresh navigation panel
					if( !node.isFolder() )
					{
					  node.getSelectionManager().refreshSelection();
					}
					node.editorDialog = null;
				} //end of if command "Cancel"
				else if (e.getCommand().equals(FIELD_HELP_BUTTON))
				{
					node.popupHelpDialog(selectedTab);
				} //end of if command "field help" button is pressed
	            else if (e.getCommand().equals(GwtDialog.HELP_BUTTON))
	            {
					node.popupHelpDialog(selectedTab);
	            }
			} //end of if srcobject is a button
		} //end of gtActionPerformed
	} //end of inner class ResourceEditorListener


	/**
	 *   Toggles diagnostic mode.
	 */
	public static class DiagnosticModeAction extends SelectedAction {
		public DiagnosticModeAction() {
			super("Diagnostic Mode", null,
				new NamedMenuLocation("View", 40L, 10L),
				null, null, false);
		}

		public boolean getSelected() {
			return diagnosticMode;
		}

		public void setSelected(boolean selected) {
			diagnosticMode = selected;
			super.setSelected(selected);
		}

		public void performAction(ActionEvent e) {
			super.performAction(e);

			getSelectionManager().resetAllTreesInAllWindows();
		}
	}
}
