/*
 * Shows managed events polled from servers as a table and offers row actions to launch a server's
 * application, annotate an event and dismiss it, plus a node action to choose table columns. The
 * constructor registers the node as the "managed_event" observer; getDetailsMetaInfo loads the
 * table meta info and then asks the provider for a notification. updateChanged receives each
 * response, records unreachable servers in the "unavailable servers" provider property, and stores
 * the rows in polledData, which it displays once meta info exists. Action classes are resolved by
 * name into static fields shared with the nested classes. The selection GtAction sets editingNote
 * between "dataChanging" and "dataChanged", and updateChanged ignores responses while it is set.
 */
package COM.ralvarex.gems.events;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Vector;

/**
 ** Managed Events
 */
public class ManagedEventsLeafNode extends NavigationNode implements ChangeObserver {

    /**
     * The message states the limit as text, so changing NOTE_MAX_LENGTH also needs this message
     * changed.
     */
    private static final String ERR_NOTE_LENGTH = I18N.JI18N("Note cannot exceed 30 characters.");
    private static final int NOTE_MAX_LENGTH = 30;
    /**
     * ANNOT_MAX_LENGTH is 12 * 1024 = 12288 and is compared with the String length of the new
     * annotation in AnnotationAction.gtActionPerformed.
     */
    private static final String ERR_ANNOT_LENGTH = I18N.JI18N("A single annotation cannot exceed 12 kB.");
    private static final int ANNOT_MAX_LENGTH = 12 * 1024;

    /**
     * updateChanged compares each row's "msg" value with this string to find servers that could
     * not be contacted.
     */
    private static final String GT_STR_NOCONNECT = I18N.JI18N("Unable to connect to server");
    /**
     * Holds the latest rows converted into one object under "table_display"; it stays null until a
     * response with data arrives, and getDetailsInstanceObject returns it as is.
     */
    private GtObject polledData;

    /**
     * Set by getDetailsMetaInfo; while it is null, updateChanged stores incoming data but does not
     * display it.
     */
    GtObject metaInfo = null;
    /**
     * Has one element, built in the constructor; returned as is by getDetailsGtActions.
     */
    BasicGtAction[] gtActions;
    /**
     * Written only by ManagedEventsSelectionGtAction; while true, updateChanged drops responses
     * instead of queuing them, so the rows under edit are not replaced.
     */
    private boolean editingNote = false;

    public ManagedEventsLeafNode() {
    }

    /**
     ** You are required to supply the constructor that follows:
     */
    public ManagedEventsLeafNode(String whatToCallMe,
                                 RootNavigationNode rootNode, ServiceProvider p) {
        super(whatToCallMe, rootNode, p);
        // Registration routes "managed_event" changes to updateChanged on this node.
        p.registerObserver("managed_event", null, this);
        // The single selection action keeps a reference to this node so it can toggle editingNote
        // and reach the root node's actions.
        gtActions = new BasicGtAction[1];
        gtActions[0] = new ManagedEventsSelectionGtAction(this);

    }

    //
    //
    // simple menuActions for Details panel
    //
    //
    /**
     ** Return the default action for the details panel double click
     */
    public Class getDefaultDetailsActionClass() {
        // The name uses the '$' form of a nested class name; classForName turns a missing class
        // into NoClassDefFoundError instead of a checked exception.
        if (spawnManagedAppActionClass == null) {
            spawnManagedAppActionClass = classForName("COM.ralvarex.gems.events.ManagedEventsLeafNode$SpawnManagedAppAction");
        }

        return spawnManagedAppActionClass;
    }

    // your own set of menuActions
    public Class[] getDetailsActionClasses() {
        // The array holds Launch Application, Annotation and Dismiss in that order, each resolved
        // lazily into its static cache; their menu positions come from their own constructors.
        Class[] classes = new Class[3];
        if (spawnManagedAppActionClass == null) {
            spawnManagedAppActionClass = classForName("COM.ralvarex.gems.events.ManagedEventsLeafNode$SpawnManagedAppAction");
        }
        classes[0] = spawnManagedAppActionClass;
        if (annotationActionClass == null) {
            annotationActionClass = classForName("COM.ralvarex.gems.events.ManagedEventsLeafNode$AnnotationAction");
        }
        classes[1] = annotationActionClass;
        if (dismissActionClass == null) {
            dismissActionClass = classForName("COM.ralvarex.gems.events.ManagedEventsLeafNode$DismissAction");
        }
        classes[2] = dismissActionClass;
        return classes;
    }

    // This node contains an additional action to choose table columns.
    // Specify this action and we'll know that the details panel you
    // want is a list.
    public Class[] getNodeActionClasses() {
        // Only the column chooser is returned; tableSignedOn later fetches this same action from
        // the root node and attaches the table to it.
        Class[] classes = new Class[1];
        if (chooseColumnsActionClass == null) {
            chooseColumnsActionClass = classForName("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction");
        }
        classes[0] = chooseColumnsActionClass;
        return classes;
    }

    // encapsulate GtActions
    public BasicGtAction[] getDetailsGtActions() {
        return gtActions;
    }

    /**
     ** Build a global GtObject that the details panel can display.
     */
    public GtObject getDetailsInstanceObject() {
        // Returns null before the first response with data has been received.
        return polledData;
    }

    /**
     * Fetches the "managed_event" definition through "psm/fetch"; if the fetch returns nothing,
     * metaInfo keeps its earlier value, which may be null, and an exception skips the notification
     * request below.
     */
    public GtObject getDetailsMetaInfo() throws Exception {
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("object_type", new GtValue("otd")));
        query.addAttr(new GtAttr("name", new GtValue("managed_event")));
        GtObjectList res = getServiceProvider().sendMessage("psm/fetch", query, "otd");
        if (res != null && res.size() > 0) {
            metaInfo = res.objectAt(0);
        }
        // Requested only after metaInfo is set, so that when updateChanged runs for this request
        // its display step is not skipped.
        getServiceProvider().notifyOnRequest("managed_event", null, this);
        return metaInfo;
    }

    // No toolbar. No problem.
    public boolean hasDetailsToolbar() {
        return false;
    }

    //
    // This lets the NodeAction that pops up the table column
    // chooser know that we have a display tied to this node.
    // And it also lets the node have information like the details action works.
    //
    public void tableSignedOn(TableGtAttrDisplay table) {
        // The column chooser class is resolved inline if it is still null, and the action
        // registered for this node class is cast and given the table so it can change the table's
        // columns.
        TableGtAttrDisplay.ChooseColumnsAction action =
                (TableGtAttrDisplay.ChooseColumnsAction) getRootNode().
                        getNodeActionForNode(
                                this.getClass(),
                                chooseColumnsActionClass == null
                                        ? (chooseColumnsActionClass = classForName("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction"))
                                        : chooseColumnsActionClass
                        );
        action.setTable(table);
    }

    //
    // this gets called when managed_event gets changed
    //
    public void updateChanged(String objectType, Object value) {
        // A null response and a response during a note edit are both ignored, leaving polledData
        // and the display unchanged.
        GtMessageResponse resp = (GtMessageResponse) value;
        if (resp == null) {
        }

        // don't change the list while a note is being edited
        else if (editingNote) {
        }

        else {

            // When the response carries no data, polledData and the property keep their previous
            // values, but the previous polledData is still redisplayed below.
            GtObjectList data = resp.responseData;
            Vector errServers = new Vector();

            if (data == null) {

            } else {
                // Scan list to see if a server could not be contacted.
                for (int i = 0; i < data.size(); i++) {
                    GtAttrList attributes = data.objectAt(i).getAttrList();
                    // The comparison uses the raw message, because capitalizeString runs on it
                    // only after this check.
                    String msg = attributes.getSingleValueForAttr("msg").getStringValue();
                    if (msg.equals(GT_STR_NOCONNECT)) {
                        String serverType = attributes.getSingleValueForAttr("server_type").getStringValue();
                        String serverName = attributes.getSingleValueForAttr("server_name").getStringValue();
                        // The key joins type and name with no separator, for example "NetWorker"
                        // and "alpha" give "NetWorkeralpha"; SpawnManagedAppAction builds the same
                        // key to look servers up.
                        errServers.addElement(serverType + serverName);
                    }
                    GtUtils.capitalizeString(attributes, "msg");
                }

                // Store the error list for use when selection is made
                getServiceProvider().setProperty("unavailable servers", errServers);

                // The server_type values are converted after storing; SpawnManagedAppAction
                // applies Rebrand.revert to the displayed value before using it in queries and
                // keys.
                polledData = Util.convertGtObjectListToGtObject(data, "table_display");
                String[] convertedAttributes1 = new String[]{"server_type"};
                Rebrand.convertObject(polledData, convertedAttributes1);
            }

            if (metaInfo == null) {
            } else {
                // Rows are displayed under "table_display", using "id" as the row key.
                displayObject(getDetailsInstanceObject(), "table_display", "id");
            }
        }
    }

    //
    //
    // custom actions
    //
    //

    public static class DismissAction extends BasicAction {
        /**
         * Holds the id of the event being dismissed; it is set only after the user confirms.
         */
        private GtAttr attrID;
        private ManagedEventsLeafNode node;

        public DismissAction() {
            // Sits in the "Task" menu after Launch Application and Annotation, matching
            // MenuLocation positions 0, 1 and 2.
            super("Dismiss", null, new NamedMenuLocation("Task", 30L, 10L),
                    null, new MenuLocation(2L, 0L));
        }

        public void performAction(ActionEvent ev) {
            // The selection is this node, not a row; with no node nothing happens.
            node = (ManagedEventsLeafNode) getSelection();
            if (node == null) {
            } else {
                Object answer = GwtDialog.questionDialog(node.getServiceProvider(),
                        I18N.JI18N("Warning: Clicking Yes removes the event from the\nEvents window of all Console users.\n\nAre you sure you want to dismiss the event?"));
                // Only YES proceeds; any other answer, including closing the dialog, leaves the
                // event in place.
                if (answer.equals(GwtDialog.YES_BUTTON)) {
                    // Only the first value of the panel's "table_display" attribute is used, so
                    // one event id is sent per dismissal.
                    GtAttrList attributes =
                            node.getPanel().getAttr("table_display", true).getValueList().valueAt(0).getAttrListValue();
                    attrID = attributes.getAttr("id");

                    GtObject obj = new GtObject();
                    // The id travels as a meta attribute, the same way the annotation and note
                    // requests identify their event.
                    obj.addMetaAttr(attrID);

                    try {
                        node.getServiceProvider().sendMessage("polling/dismiss", obj);
                    } catch (Exception exception) {
                        // A failed request is only reported; the table is left as it is.
                        GwtDialog.exceptionDialog(node.getServiceProvider(), exception);
                    }
                }
            }
        }
    }

    /**
     * The action also listens to its own dialog, so dialog, attrID and node are set by
     * performAction and read later by gtActionPerformed; performAction must run first.
     */
    public static class AnnotationAction extends BasicAction implements GtActionListener {
        private GwtDialog dialog;
        private GtAttr attrID;
        private ManagedEventsLeafNode node;

        public AnnotationAction() {
            super("Annotation", null, new NamedMenuLocation("Task", 20L, 10L),
                    null, new MenuLocation(1L, 0L));
        }

        public boolean hasEllipsis() {
            return true;
        }

        // get instance object
        protected GtObject getDialogInstance(String annotations) {
            // "annotations" carries the existing history, or no value when the event has none, and
            // "annotation" starts empty for the new entry.
            GtObject instance = new GtObject();
            GtAttr attr = new GtAttr("annotations", 6);
            if (annotations != null) {
                attr.addValue(new GtValue(annotations));
            }
            instance.addAttr(attr);
            instance.addAttr(new GtAttr("annotation", 6));
            return instance;
        }

        // get meta information
        protected GtObject getDialogMeta() throws Exception {
            // The dialog meta is fetched on every invocation; it is null if the fetch returns no
            // objects.
            GtObject meta = null;
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("object_type", new GtValue("gwtmeta")));
            query.addAttr(new GtAttr("name", new GtValue("event_annotation_meta")));
            GtObjectList res = node.getServiceProvider().sendMessage("psm/fetch", query, "gwtmeta");
            if (res != null && res.size() > 0) {
                meta = res.objectAt(0);
            }
            return meta;
        }

        public void performAction(ActionEvent ev) {
            node = (ManagedEventsLeafNode) getSelection();
            if (node == null) {
            } else {
                // The first value of "table_display" supplies both the event id and its stored
                // annotation list.
                GtAttrList attributes = node.getPanel().getAttr("table_display", true).getValueList().valueAt(0).getAttrListValue();

                attrID = attributes.getAttr("id");
                GtAttr attrAnnotation = attributes.getAttr("annotations");

                String annotations = buildAnnotationList(attrAnnotation);
                try {
                    // A failure to build the dialog, including a failed meta fetch, is reported
                    // and printed, and the dialog is not shown.
                    dialog = new GwtDialog(node.getServiceProvider(), null, false,
                            null, GwtDialog.okrstcanButtons, null,
                            GwtDialog.okrstcanModifiedButtons, GwtDialog.OK_BUTTON,
                            this, getDialogMeta(), getDialogInstance(annotations));
                } catch (Exception exc) {
                    GwtDialog.exceptionDialog(node.getServiceProvider(), exc);
                    exc.printStackTrace();
                    return;
                }
                dialog.show();
            }
        }

        /**
         * Example: stored values "a", "b", "c" give "c\n\nb\n\na"; a null attribute returns null
         * and an empty list returns an empty string.
         */
        private String buildAnnotationList(GtAttr attrAnnotation) {
            if (attrAnnotation == null)
                return null;

            StringBuffer str = new StringBuffer();
            GtValueList val = attrAnnotation.getValueList();
            // The annotation list stored in the attribute is ordered with
            // oldest first; newest last.  Before display, we reverse the
            // list, so that the newest is first, oldest is last.
            for (int i = val.size() - 1; i >= 0; i--) {
                String annotation = val.valueAt(i).getStringValue();
                str.append(annotation);
                str.append("\n\n");
            }
            // Removes only the trailing separator; an empty list leaves the buffer empty and skips
            // the cut.
            if (str.length() >= 2) {
                str.setLength(str.length() - 2);
            }
            return str.toString();
        }

        public void gtActionPerformed(GtActionEvent ev) {
            // Commands other than CANCEL and OK, such as reset, are left to the dialog.
            if (ev.getCommand().equals(GwtDialog.CANCEL_BUTTON)) {
                dialog.dispose();
            } else if (ev.getCommand().equals(GwtDialog.OK_BUTTON)) {
                try {
                    GtObject annotation = dialog.getPanel().getObject(null, true);
                    if (annotation != null) {
                        GtAttrList annotationAttrList = annotation.getAttrList();
                        GtValue annotationV = annotationAttrList.getSingleValueForAttr("annotation");

                        // A new annotation longer than 12288 characters is rejected; the event is
                        // cancelled and the method returns before dispose, so the dialog is not
                        // disposed.
                        if (annotationV != null && annotationV.getStringValue().length() > ANNOT_MAX_LENGTH) {
                            GwtDialog.exceptionDialog(getServiceProvider(), new Exception(ERR_ANNOT_LENGTH));
                            ev.cancelEvent();
                            return;
                        } else {
                            // The id captured in performAction ties the new annotation to its
                            // event before it is sent as "polling/add_annotation".
                            annotation.addMetaAttr(attrID);
                            node.getServiceProvider().sendMessage("polling/add_annotation", annotation);
                        }
                    }
                    // The dialog is also disposed when the panel returns no object, without
                    // sending anything.
                    dialog.dispose();
                } catch (Exception exception) {
                    // On a failed send the event is cancelled and the dialog is not disposed.
                    ev.cancelEvent();
                    GwtDialog.exceptionDialog(getSelection().getServiceProvider(), exception);
                }
            }
        }
    }

    //
    //
    // Inner class for the Spawn Managed Application NodeAction.
    //
    //
    public static class SpawnManagedAppAction extends BasicAction {

        /**
         * Only the first occurrence of this token in the fetched URL is replaced with the server
         * name.
         */
        final static String DOLLAR_SERVER = "$server";

        public SpawnManagedAppAction() {
            // First entry in the "Task" menu; its class is also the node's default details action.
            super(I18N.JI18N("Launch Application"), null, new NamedMenuLocation("Task", 10L, 10L),
                    null, new MenuLocation(0L, 0L));

        }

        public boolean hasEllipsis() {
            return true;
        }

        public void performAction(ActionEvent ev) {
            GtAttr parent = null;
            GtAttr obj_name = null;
            ManagedEventsLeafNode obj = (ManagedEventsLeafNode) getSelection();

            if (obj == null) {
                return;
            }

            // Works on the first value of "table_display", the same row the other actions read.
            GtAttrList attributes = obj.getPanel().getAttr("table_display", true).getValueList().valueAt(0).getAttrListValue();
            if (attributes != null) {
                String serverType = attributes.getSingleValueForAttr("server_type").getStringValue();
                // "Console" rows have no application to launch; the selection action also disables
                // this action for them.
                if (serverType.equals("Console")) {
                    return;
                }
                String server = attributes.getSingleValueForAttr("server_name").getStringValue();
                String server_type = Rebrand.revert(attributes.getSingleValueForAttr("server_type").getStringValue());
                // The list written by updateChanged is checked with the same type plus name key,
                // so the user is asked before connecting to a server that last failed to answer.
                Vector errServers = (Vector) obj.getServiceProvider().getProperty("unavailable servers");
                Object[] arguments1 = {server_type, server};
                if ((errServers != null) && (errServers.size() > 0) && errServers.contains(server_type + server)) {
                    if (!GwtDialog.questionDialog(obj.getServiceProvider(),
                            MessageFormat.format(I18N.JI18N("{0} server {1} is not available. Would you like to attempt to connect to it anyway?"), arguments1)).equals(GwtDialog.YES_BUTTON)) {
                        return;
                    }
                }
                GtObject query_obj = new GtObject();
                StringBuffer parent_str = new StringBuffer(80);
                // The parent reference has the form "/etc/hosts/<server>", and the query name is
                // the reverted server type.
                parent_str.append("/etc/hosts/");
                parent_str.append(server);

                parent = new GtAttr("parent", GtValue.createGtValueRef(parent_str.toString()));
                obj_name = new GtAttr("name", new GtValue(server_type));
                query_obj.addMetaAttr(parent);
                query_obj.addAttr(obj_name);

                try {
                    // Any exception from here on, including a fetch with no usable first result,
                    // is printed and shown in an error dialog.
                    GtObjectList mapps = obj.getServiceProvider().sendMessage("psm/fetch", query_obj, "managed_app");
                    String window_icon = "i_tree_nwlogo_16";

                    String window_title;
                    // The "NetWorker" type gets a converted administration title; any other type
                    // gets "<server> - <type>".
                    if (server_type.equals("NetWorker")) {
                        window_title = server + Rebrand.convert(" - NetWorker Administration");
                    } else {
                        window_title = server + " - " + server_type;
                    }

                    // Only the first fetched object's "url" is used.
                    String url = mapps.objectAt(0).getAttrList().getSingleValueForAttr("url").getStringValue();

                    // Replace the first occurrence of "$server" with the server
                    // name
                    StringBuffer newUrl = new StringBuffer(60);
                    int serverIndex = url.indexOf(DOLLAR_SERVER);
                    if (serverIndex < 0) {
                        newUrl.append(url);
                    } else {
                        newUrl.append(url.substring(0, serverIndex));
                        newUrl.append(server);
                        newUrl.append(url.substring(serverIndex + DOLLAR_SERVER.length(), url.length()));
                    }
                    // The window uses the computed title, the fixed icon name and the rewritten
                    // URL.
                    obj.getServiceProvider().spawnApplicationWindow(window_title, window_icon, newUrl.toString());
                } catch (Exception excp) {
                    GwtDialog.exceptionDialog(obj.getServiceProvider(), excp);
                    excp.printStackTrace();
                }
            }
        }
    }

    //
    //
    // Inner class for the table GtAction: selection state and note editing.
    //
    //
    public static class ManagedEventsSelectionGtAction extends DefaultTableGtAction {
        /**
         * The node whose editingNote flag and actions this listener controls.
         */
        private final ManagedEventsLeafNode owner;


        public ManagedEventsSelectionGtAction(ManagedEventsLeafNode node) {
            super(node);
            owner = node;
        }

        public void gtActionPerformed(GtActionEvent actionEvent) {
            // do default table actions too
            super.gtActionPerformed(actionEvent);
            // do my thing

            ManagedEventsLeafNode owner1 = owner;
            String cmd = actionEvent.getCommand();
            GtAttrList selectedAttrList = null;
            // table select to change action enable state
            if (cmd.equals("selectionChanged")) {
                // Stays true when the first value or its attribute list is missing; only a null
                // list or a "Console" row disables the launch action.
                boolean enabled = true;

                GtValueList selectedVallist = actionEvent.getValueList();
                if (selectedVallist == null) {
                    enabled = false;
                } else {
                    if (selectedVallist.getFirstValue() != null) {
                        selectedAttrList = selectedVallist.getFirstValue().getAttrListValue();
                    }
                    if (selectedAttrList != null) {
                        String type = selectedAttrList.getSingleValueForAttr("server_type").getStringValue();
                        if (type.equals("Console")) {
                            enabled = false;
                        }
                    }
                }
                // Fetches the Launch Application action registered for this node class, resolving
                // its class lazily, so selecting a Console row greys it out.
                BasicAction action = owner1.getRootNode().getDetailsActionForNode(owner1.getClass(), COM.ralvarex.gems.events.ManagedEventsLeafNode.spawnManagedAppActionClass == null ? (COM.ralvarex.gems.events.ManagedEventsLeafNode.spawnManagedAppActionClass = COM.ralvarex.gems.events.ManagedEventsLeafNode.classForName("COM.ralvarex.gems.events.ManagedEventsLeafNode$SpawnManagedAppAction")) : COM.ralvarex.gems.events.ManagedEventsLeafNode.spawnManagedAppActionClass);
                action.setEnabled(enabled);
            } else if (cmd.equals("dataChanging")) {
                // Starts blocking updateChanged until the edit ends.
                owner1.editingNote = true;
            } else if (cmd.equals("dataChanged")) {
                // Cleared before any checks, so every early return below still lets polling
                // updates through again.
                owner1.editingNote = false;
                Object data = actionEvent.getData();
                TableGtAttrDisplay.TableDataChange change = (TableGtAttrDisplay.TableDataChange) data;

                // New note value entered in the table
                GtAttr newNoteAttr = (GtAttr) change.getNewValue();
                String newNote = newNoteAttr.getValueList().getFirstValue().getStringValue();
                TableGtAttrDisplay src = (TableGtAttrDisplay) actionEvent.getSource();
                // The changed row is read from the table by row index to get that event's
                // attributes.
                GtValue val = src.getRowData(change.getRow());
                if (val != null) {
                    selectedAttrList = val.getAttrListValue();
                }
                if (selectedAttrList == null) return;

                // A note longer than 30 characters is refused and nothing is sent to the server.
                if (newNote != null && newNote.length() > ManagedEventsLeafNode.NOTE_MAX_LENGTH) {
                    // Display max length error message
                    GwtDialog.exceptionDialog(owner1.getServiceProvider(), new Exception(ERR_NOTE_LENGTH));

                    // Restore old note value in the table
                    GtAttr oldNoteAttr = change.getOldValue();
                    if (oldNoteAttr == null) {
                        // With no previous note, an empty attribute of the same name and type
                        // replaces the rejected text.
                        oldNoteAttr = new GtAttr(newNoteAttr.getName(), newNoteAttr.getType());
                    }
                    // Puts the old value back into the row's attribute list.
                    selectedAttrList.addAttr(oldNoteAttr);
                    return;
                }

                GtAttr idAttr = selectedAttrList.getAttr("id");

                // The whole row goes in the request, with its id added again as a meta attribute
                // for "polling/edit_note".
                GtObject obj = new GtObject();
                obj.addAttrList(selectedAttrList);
                obj.addMetaAttr(idAttr);

                try {
                    owner1.getServiceProvider().sendMessage("polling/edit_note", obj);
                } catch (Exception exception) {
                    GwtDialog.exceptionDialog(owner1.getServiceProvider(), exception);
                }
            }
        }
    }

    /**
     * Class caches stay null until first requested, and are shared by the node and its nested
     * action classes.
     */
    static Class spawnManagedAppActionClass;
    static Class annotationActionClass;
    static Class dismissActionClass;
    static Class chooseColumnsActionClass;
    //
    // static utility to get a class
    //
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
