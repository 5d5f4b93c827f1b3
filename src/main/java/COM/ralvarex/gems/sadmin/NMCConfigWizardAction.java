/*
 * Runs a multi-page setup wizard that only the user named administrator may open. performAction
 * fetches the page layout with getWizardMeta and the starting values with getInstance, then shows
 * a GwtWizard that sends its button and field events back to gtActionPerformed. getInstance stores
 * the current license host, backup server and administrator user object in fields, and
 * commitChanges later compares the submitted pages against those fields so that license and backup
 * settings are sent only when they changed. verifyPassword runs on Next from the password page,
 * commitChanges runs on Finish, and addServer registers each host typed on the hosts page. When
 * initial_launch is set, performAction polls every 500 ms until Finish, Cancel or a setup error
 * clears the flag.
 */
package COM.ralvarex.gems.sadmin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JFrame;

/* NAME:         NMCConfigWizardAction.java
 *
 * DESCRIPTION:  Manages Configuration Wizard for setting
 *               various console options
 */
public class NMCConfigWizardAction extends BasicAction 
                                   implements GtActionListener
{
    /**
     * Created anew by each performAction and set to null on Finish or Cancel; gtActionPerformed
     * reads the current page and the edited object through it.
     */
    private GwtWizard wizard;
    /**
     * Administrator user object returned by acm/getuser in getInstance; commitChanges adds the new
     * password attribute to it and sends the whole object back with acm/setuser.
     */
    GtObject adminUser = null;
    /**
     * License host value read by getInstance, or null when none was returned; commitChanges sends
     * llm_hosts only when the submitted value differs from this one.
     */
    GtValue llmServer = null;
    /**
     * Backup server value read by getInstance, or null when the reply had no nmc_db_bkp_server;
     * compared in commitChanges in the same way as llmServer.
     */
    GtValue bkpServer = null;
    /**
     * Backup client attribute taken off the page when the create option is turned off, kept so it
     * can be put back when the option is turned on again.
     */
    GtAttr client = null;
    /**
     * Set whenever the edited object carries a password page and cleared once both password fields
     * match, so a later check still insists on the fields even if they were removed from the page.
     */
    boolean pwdModified = false;
    /**
     * Read by the polling loop in performAction and cleared from the wizard handlers, so the field
     * is volatile to make the cleared value visible to the looping thread.
     */
    volatile boolean initial_launch = false;

    /**
     * Menu entry under Task with initial_launch left false, so performAction returns as soon as
     * the wizard is shown.
     */
    public NMCConfigWizardAction(){
        super(I18N.JI18N("Configuration Wizard..."), null,
              new NamedMenuLocation("Task",0,10),
              null, null);
     }

    /**
     * Passing true makes the wizard ignore the window close control and makes performAction wait
     * until the wizard ends.
     */
    public NMCConfigWizardAction(boolean launch){
        super(I18N.JI18N("Configuration Wizard..."), null,
              new NamedMenuLocation("Task",0,10),
              null, null);
        initial_launch = launch;
    }

    /**
     * Refuses to run for any other user, resets the per-run state, builds and shows the wizard,
     * and on the initial launch stays in a sleep loop until a handler clears initial_launch.
     */
    public void performAction(ActionEvent event){
        GtObject wizardmeta = null;
        GtObject wizardinstance = null;
        String currentUser = getServiceProvider().getCurrentUser();
        // The name check ignores case, so "Administrator" and "ADMINISTRATOR" both pass.
        if (!currentUser.equalsIgnoreCase("administrator")) {
            GwtDialog.messageDialog(getServiceProvider(),
                                    I18N.JI18N("The Configuration " +
                                               "wizard can be run " +
                                               "only by the " +
                                               "Administrator"));
            return;
        }
        try
        {
            // getInstance sets llmServer and bkpServer only when the server returns them, so
            // without this reset a second run would compare against values left over from an
            // earlier run.
            pwdModified = false;
            llmServer = null;
            bkpServer = null;
            wizardmeta = getWizardMeta();
            wizardinstance = getInstance();
            // Passing this as the listener routes every button and field event of the wizard to
            // gtActionPerformed.
            wizard = new GwtWizard(getServiceProvider(),
                                   I18N.JI18N("Configuration Wizard"),
                                   false, this, wizardmeta,
                                   wizardinstance, true);
            if(initial_launch)
            {
              // With closing disabled, the user can leave only through Finish or Cancel, which are
              // the handlers that clear initial_launch and end the loop below.
              wizard.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            }
            wizard.show();
       }
       catch(Exception e)
       {
           GwtDialog.exceptionDialog(getServiceProvider(), e);
           // Cleared so the wait loop does not spin forever when the wizard never appeared.
           initial_launch = false;
       }
       // Block until the wizard is finished or cancelled on initial launch
       while (initial_launch)
           {
               try
               {
                   // Checks the flag every 500 ms; an interrupted sleep is shown in a dialog and
                   // the loop keeps going.
                   Thread.sleep(500);
               }catch (Exception e)
               {
                   GwtDialog.exceptionDialog(getServiceProvider(), e);
               }
           }
    }

    /**
     * Fetches the gwtmeta object named nmc_config_wizard_meta via psm/fetch, keeps only the first
     * result and passes it through Rebrand.convertObject; when nothing is found it prints a note
     * and returns null, and performAction still builds the wizard with that null.
     */
    public GtObject getWizardMeta() throws Exception
    {

        GtObject query = new GtObject();
        GtObjectList res = null;
        GtObject meta = null;

        query.addAttr(new GtAttr("object_type", new GtValue("gwtmeta")));
        query.addAttr(new GtAttr("name",
                                      new GtValue("nmc_config_wizard_meta")));

        res = getServiceProvider().sendMessage("psm/fetch",
                       query,"gwtmeta");
        if (res!=null && res.size()>0)
        {
            // Gather MetaData
            meta = res.objectAt(0);
            // Translate panel based on rebrand
            Rebrand.convertObject(meta, null);
        }
        else
        {
            System.out.println("Wizard meta information not found");
        }
        return meta;

    }

    /**
     * Builds the starting object with one attribute per page, each holding an attribute list whose
     * object_type names the page. The welcome and password pages start empty, the license page is
     * added only when a license host comes back, the backup page only when the backup query
     * returns an object, and the hosts page starts with both feature flags true. It returns only
     * after the administrator user has been fetched; otherwise it throws, performAction shows the
     * error, and the wizard never opens.
     */
    public GtObject getInstance() throws Exception
    {
        GtObject instance = new GtObject();
        GtAttrList welcome = new GtAttrList();
        welcome.addAttr(new GtAttr("object_type",
                                   new GtValue("Page_Welcome")));
        instance.addAttr(new GtAttr("Page_Welcome",
                                    new GtValue(welcome)));
        GtAttrList ps = new GtAttrList();
        ps.addAttr(new GtAttr("object_type",
                                   new GtValue("Page_Password")));
        instance.addAttr(new GtAttr("Page_Password",
                                    new GtValue(ps)));

        // Any failure of the license lookup is swallowed, so the wizard still opens, just without
        // the license page.
        try {
            GtAttrList llmList = new GtAttrList();
            llmList.addAttr(new GtAttr("object_type",
                                       new GtValue("Page_LLM")));
            GtObject query = new GtObject();
            GtObjectList objs = getServiceProvider().sendMessage(
                "lem/get_lic_server", query, "lem/get_lic_server");
            if (objs != null && objs.size() > 0) {
                llmServer = objs.objectAt(0).getAttrList()
                    .getSingleValueForAttr("llm_hosts");
                llmList.addAttr(new GtAttr("llm_hosts",llmServer));
                instance.addAttr(new GtAttr("Page_LLM",
                                            new GtValue(llmList)));
            }
        }
        catch (Exception exception) {}
        GtAttrList bkpSrvList = new GtAttrList();
        bkpSrvList.addAttr(new GtAttr("object_type",
                                   new GtValue("Page_Backup")));

        GtObject query = new GtObject();
        GtObjectList objs = getServiceProvider().sendMessage(
            "generic/get_dbbkp_server", query, "generic/get_dbbkp_server");
        if (objs != null && objs.size() > 0)
        {
            // Each backup attribute is copied only when the reply holds it, so a reply missing
            // some of them gives a shorter page instead of an error.
            if(objs.objectAt(0).getAttrList().findAttr("nmc_db_bkp_server") != null)
            {
                bkpServer = objs.objectAt(0).getAttrList()
                    .getSingleValueForAttr("nmc_db_bkp_server");
                bkpSrvList.addAttr(new GtAttr("nmc_db_bkp_server", bkpServer));
            }
            if (objs.objectAt(0).getAttrList().findAttr("nmc_db_bkp_client") != null)
            {
                bkpSrvList.addAttr(new GtAttr("nmc_db_bkp_client",
                                              objs.objectAt(0).getAttrList().getSingleValueForAttr("nmc_db_bkp_client")));
            }
            if (objs.objectAt(0).getAttrList().findAttr("nmc_db_create_res") != null)
            {
                bkpSrvList.addAttr(new GtAttr("nmc_db_create_res",
                                              objs.objectAt(0).getAttrList().getSingleValueForAttr("nmc_db_create_res")));
            }
            instance.addAttr(new GtAttr("Page_Backup",
                                        new GtValue(bkpSrvList)));
        }
        GtAttrList nwSrv = new GtAttrList();
        // No host attribute is preset; commitChanges reads these two flags with getBooleanValue,
        // and they start as true.
        nwSrv.addAttr(new GtAttr("managed_event",
                                 new GtValue(true)));
        nwSrv.addAttr(new GtAttr("reporting_data",
                                 new GtValue(true)));
        instance.addAttr(new GtAttr("Page_Hosts",
                                    new GtValue(nwSrv)));

        //Get Admin user
        query = new GtObject();
        query.addAttr(new GtAttr("name", new GtValue("administrator")));
        objs = getServiceProvider().sendMessage("acm/getuser",
           query, "user");
        if (objs != null && objs.size() > 0) {

            // Kept for commitChanges; this is the only path that returns the instance.
            adminUser = objs.objectAt(0);
            return instance;
        }
        instance = null;
        throw new Exception(I18N.JI18N("Failed to get Administrator user details"));
    }

    /**
     * Registers one host through a chain of requests: fetch the hierarchy root, create a managed
     * node named after the host under it, create a managed application under the node, and finally
     * set the application's features when featureAttr has values. Each step takes the id meta
     * attribute from the previous reply, renames it to parent and attaches it to the next request
     * as the link. An empty reply at any step throws a message naming that step, and nothing here
     * removes a node already created when a later step fails.
     */
    public void addServer(String server, GtAttr featureAttr) throws Exception
    {
       GtAttr refAttr = new GtAttr("id",
                         GtValue.createGtValueRef(
                         "/product/legato/gconsole/Hierarchy"));
       GtObject query = new GtObject();
       query.addMetaAttr(refAttr);
       GtObjectList objs = getServiceProvider().sendMessage(
                               "psm/fetch", query, "hdir");

       if (objs != null && objs.size() > 0)
       {
            // The returned id attribute is renamed in place and reused as the parent reference of
            // the new node.
            refAttr = objs.objectAt(0).getMetaAttrList()
                          .getAttr("id");
            refAttr.setName("parent");
            GtObject mgdNode = new GtObject();
            mgdNode.addAttr(new GtAttr("name", new GtValue(server)));
            mgdNode.addAttr(new GtAttr("aliases",6));
            mgdNode.addMetaAttr(refAttr);
            objs = getServiceProvider().sendMessage(
                               "hierarchy/create_managed_node",
                                mgdNode, "host");

            if (objs != null && objs.size() > 0)
            {
                refAttr = objs.objectAt(0).getMetaAttrList()
                              .getAttr("id");
                refAttr.setName("parent");
                GtObject mgdApp = new GtObject();
                mgdApp.addAttr(new GtAttr("name",new GtValue("NetWorker")));
                mgdApp.addAttr(new GtAttr("object_type",
                                       new GtValue("managed_app")));

                mgdApp.addAttr(new GtAttr("url",new GtValue("gwt://localhost/?product=nwadmin&server=$server")));
                mgdApp.addMetaAttr(refAttr);
                objs = getServiceProvider().sendMessage(
                                   "managed_app/create",
                                   mgdApp, "managed_app");
                if (objs != null && objs.size() > 0)
                {
                    refAttr = objs.objectAt(0).getMetaAttrList()
                                  .getAttr("id");
                    refAttr.setName("parent");
                    // commitChanges adds a value only for each ticked feature box; when the value
                    // list is null, the features request is skipped.
                    if (featureAttr.getValueList() != null)
                    {
                        GtObject features = new GtObject();
                        features.addAttr(featureAttr);
                        features.addAttr(new GtAttr("server_name",
                                                    new GtValue(server)));
                        features.addAttr(new GtAttr("managed_app",
                                         new GtValue("NetWorker")));
                        features.addMetaAttr(refAttr);
                        getServiceProvider().sendMessage("base/set_app_features",
                                                     features);
                    }
                }
                else
                {
                    throw (new Exception(I18N.JI18N("Failed to create Managed Application")));
                }
            }
            else
            {
                throw (new Exception(I18N.JI18N("Failed to create Managed Node")));
            }

       }
       else
       {
            throw (new Exception(I18N.JI18N("Failed to get Object hierarchy")));
       }
    }

    /**
     * Checks the password page when the user presses Next on it. Finding the page sets
     * pwdModified, so both fields must then hold a value and their first values must be equal;
     * otherwise the thrown message reaches gtActionPerformed, which shows it and cancels the Next
     * so the user stays on the page. An object without a password page passes only while
     * pwdModified is still false.
     */
    public void verifyPassword(GtObject newObj) throws Exception
    {

        GtAttr passwd = null;
        GtAttr confirm =  null;
        GtAttrList pswdAttrList = null;

        if ((newObj != null) && (newObj.getAttrList() != null) &&
            (newObj.getAttrList().getSingleValueForAttr("Page_Password") != null))
        {
            pswdAttrList = newObj.getAttrList().getSingleValueForAttr("Page_Password").getAttrListValue();
            passwd = pswdAttrList.getAttr("password");
            confirm = pswdAttrList.getAttr("confirm_password");
            pwdModified = true;
        }

        if ((passwd != null) || (confirm != null) || (pwdModified))
        {
            if (passwd == null || passwd.getValueList() == null)
            {
                throw (new Exception(I18N.JI18N("Password Field is empty")));
            }
            if (confirm == null || confirm.getValueList() == null)
            {
                throw (new Exception(I18N.JI18N("Confirm Password Field is empty")));
            }

            if(!passwd.getValueList().getFirstValue().equals(confirm.getValueList().getFirstValue()))
            {
                 throw (new Exception(I18N.JI18N("Passwords entered do not match")));
            }
            // Cleared only after a successful match, so a failed check leaves the flag set for the
            // next attempt.
            pwdModified = false;
        }
    }

    /**
     * Applies the password, license host, backup server and host pages one after another. Each
     * request failure is caught and appended to errors so the later steps still run, and
     * partialSuccess records that at least one request went through. A failure outside those
     * catches, such as a page missing from newObj, escapes to gtActionPerformed, which shows it
     * and cancels Finish so the wizard stays open.
     */
    public void commitChanges(GtObject newObj) throws Exception
    {
        String errors = "";
        boolean partialSuccess = false;
        GtAttrList procList =  newObj.getAttrList().getSingleValueForAttr("Page_Password").getAttrListValue();
        GtAttr passwd = procList.getAttr("password");
        if (passwd.getValueList() != null)
        {
            // The password attribute is added to the stored administrator object, and that object
            // is sent back whole.
            adminUser.addAttr(passwd);
            try
            {
                getServiceProvider().sendMessage("acm/setuser", adminUser);
                partialSuccess = true;
            }catch (Exception e)
            {
                Object[] arguments = { e.getMessage() };
                errors = MessageFormat.format(I18N.JI18N("Failed to set the password: {0}\n"),
                    arguments);

            }
        }

        procList =  newObj.getAttrList().getSingleValueForAttr("Page_LLM").getAttrListValue();
        GtAttr llmSrv = procList.getAttr("llm_hosts");
        // Sent when the field was cleared while a host existed at start, or when it holds a value
        // other than the starting one. For example, starting with hostA: leaving hostA sends
        // nothing, typing hostB sends hostB, and clearing the field sends the empty attribute;
        // with no starting host, an empty field sends nothing.
        if (llmSrv != null && 
            ((llmSrv.getValueList() == null && llmServer != null) || 
             ((llmSrv.getValueList() != null && 
               !llmSrv.getValueList().getFirstValue().equals(llmServer)))))
        {
            GtObject request = new GtObject();
            request.addAttr(llmSrv);
            try
            {
                getServiceProvider().sendMessage("lem/set_lic_server",
                                                 request);
                partialSuccess = true;
            }catch (Exception e)
            {
                Object[] arguments = { e.getMessage() };
                errors += MessageFormat.format(I18N.JI18N("Failed to set the license manager: {0}\n"),
                    arguments);
            }
        }

        procList =  newObj.getAttrList().getSingleValueForAttr("Page_Backup").getAttrListValue();
        GtAttr bkpSrv = procList.getAttr("nmc_db_bkp_server");
        if (bkpSrv !=null &&
            ((bkpSrv.getValueList() == null && bkpServer != null) ||
             ((bkpSrv.getValueList() != null && 
               !bkpSrv.getValueList().getFirstValue().equals(bkpServer) ))))
        {
            GtObject request = new GtObject();
            request.addAttr(bkpSrv);
            // The create option is always added to the request; the client is added only when the
            // page still has that attribute.
            request.addAttr(procList.getAttr("nmc_db_create_res"));
            if(procList.getAttr("nmc_db_bkp_client") != null)
            {
                request.addAttr(procList.getAttr("nmc_db_bkp_client"));
            }
            try
            {
                getServiceProvider().sendMessage("generic/set_dbbkp_server",
                                                 request);
                partialSuccess = true;
            }catch (Exception e)
            {
                Object[] arguments = { e.getMessage() };
                errors += MessageFormat.format(I18N.JI18N("Failed to set the database backup server: {0}\n"),
                   arguments);
            }
        }

        procList =  newObj.getAttrList().getSingleValueForAttr("Page_Hosts").getAttrListValue();
        GtAttr hosts = procList.getAttr("host");
        // One feature attribute is built here and shared by every host in the loop below.
        GtAttr featureAttr = new GtAttr("app_feature",6);
        if(procList.getAttr("managed_event").getValueList().getFirstValue().getBooleanValue())
            featureAttr.addValue(new GtValue("managed_event"));
        if(procList.getAttr("reporting_data").getValueList().getFirstValue().getBooleanValue())
            featureAttr.addValue(new GtValue("reporting_data"));

        if (hosts.getValueList() != null)
        {
            // The host field holds one string with one host per line; String.split drops trailing
            // empty pieces, and each piece is trimmed before use. For example, "srv1\n srv2\n"
            // gives srv1 and srv2.
            String[] servers = hosts.getValueList().getFirstValue().getStringValue().split("\n");
            for (int i=0; i<servers.length; i++)
            {
                try
                {
                    addServer(servers[i].trim(), featureAttr);
                    partialSuccess = true;
                }catch (Exception e)
                {
                    // The error text shows the host as typed, before trimming.
                    Object[] arguments =
                            {
                                servers[i],
                                e.getMessage()
                            };

          errors += MessageFormat.format(Rebrand.convert(I18N.JI18N("Failed to add NetWorker server {0}: {1}\n")),
                                  arguments);
                }
            }
          
        }
        // All failures are shown in one dialog after every step has run; for example, a failed
        // password change plus a successful host addition gives the list of failures followed by
        // the line saying the remaining operations completed.
        if(errors.length() != 0)
        {
            Object[] arguments = {
                errors
            };

            errors = MessageFormat.format(I18N.JI18N("The following operation(s) failed:\n {0}"),
                arguments);
            if (partialSuccess)
            {
                errors += I18N.JI18N("\nThe remaining operation(s) completed successfully.");
            }
            GwtDialog.messageDialog(getServiceProvider(),errors);
        }

    }
    /**
     * Handles wizard events in order: Next on the password page is validated, toggling the backup
     * create option edits the client field, Finish commits and closes, and Cancel closes after an
     * optional confirmation. Any exception is shown in a dialog and the event is cancelled, so the
     * wizard neither advances nor closes.
     */
    @Override
        public void gtActionPerformed(GtActionEvent event)
        {
            try
            {
                String button = event.getCommand();

                if (button.equals(GwtWizard.NEXT_BUTTON))
                {
                    // Only the password page is validated on Next; every other page advances
                    // without checks.
                    if (wizard.getPageName(wizard.getCurrentPage()).equals("Page_Password")){

                        GtObject newObj = wizard.getObject(null, true);
                        verifyPassword(newObj);
                    }
                }
                else if (event.getName().equals("Page_Backup.nmc_db_create_res") && event.getCommand().equals("selectionChanged")) {
                    GtObject detailsObj = wizard.getObject(null);
                    GtAttrList procList =  detailsObj.getAttrList().getSingleValueForAttr("Page_Backup").getAttrListValue();
                    // The event data carries the new state of the create option as a Boolean. When
                    // it turns off, the current client attribute is saved in client, replaced with
                    // a fresh attribute and the field is marked read-only; when it turns on, the
                    // saved attribute is put back and the field's flags are replaced.
                    if (!(Boolean)((GtActionEvent)event).getData()) {
                        client = procList.getAttr("nmc_db_bkp_client");
                        if (client != null) {
                            procList.removeElement(client);
                            procList.addAttr(new GtAttr("nmc_db_bkp_client",6));
                            wizard.getPanel().displayObject(detailsObj);
                        }
                        GtAttrList al = new GtAttrList();
                        al.addAttr(new GtAttr("flags", new GtValue("ro")));
                        wizard.getPanel().updateMeta(new GtAttr("Page_Backup.nmc_db_bkp_client", new GtValue(al)));
                    }
                    else {
                        if (client != null) {
                            GtAttr oldAttr = procList.getAttr("nmc_db_bkp_client");
                            if (oldAttr != null) {
                                procList.removeElement(oldAttr);
                            }
                            procList.addAttr(client);
                            wizard.getPanel().displayObject(detailsObj);
                        }
                        GtAttrList al = new GtAttrList();
                        al.addAttr(new GtAttr("flags", 6));
                        wizard.getPanel().updateMeta(new GtAttr("Page_Backup.nmc_db_bkp_client", new GtValue(al)));
                    }
                }
                else if (button.equals(GwtWizard.FINISH_BUTTON))
                {
                    // commitChanges runs before dispose, so if it throws, the catch cancels the
                    // event and the wizard stays open with initial_launch still set.
                    commitChanges(wizard.getObject(null));
                    wizard.dispose();
                    wizard = null;
                    initial_launch = false;
                }
                else if(button.equals(GwtDialog.CANCEL_BUTTON))
                {
                    // On the initial launch the user is asked to confirm; answering No cancels the
                    // event and keeps the wizard open, while any other answer, or any Cancel
                    // outside the initial launch, closes it and ends the wait loop.
                    if(initial_launch &&
                       GwtDialog.questionDialog(getServiceProvider(),
                                                I18N.JI18N("Are you sure you want to cancel Configuration?\n\n" + "Note: You may access this wizard again by selecting the Setup task and\nSetup/Configuration Wizard in the menu.")).equals(GwtDialog.NO_BUTTON))
                    {
                        event.cancelEvent();
                    }
                    else
                    {
                        wizard.dispose();
                        wizard = null;
                        initial_launch = false;
                    }
                }
            }
            catch (Exception e)
            {
                GwtDialog.exceptionDialog(getServiceProvider(),e);
                event.cancelEvent();
            }

        }
}
