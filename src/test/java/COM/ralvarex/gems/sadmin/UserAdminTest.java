/*
 * Exercises user management as the administrator, checking the console's results with direct
 * messages to the same server. The first test creates alice after a refused password mismatch and
 * unchecks one host. It then checks that she can log in and owns every other host, edits her,
 * deletes her, and checks that her ownerships and login are gone. The other tests check that
 * Permissions opens the Permissions tab, that the administrator cannot be deleted, and that a
 * mismatch keeps Edit User open with its edits. hosts and owners read host objects and their owner
 * lists.
 */
package COM.ralvarex.gems.sadmin;

import static org.junit.Assert.*;

import COM.ralvarex.gwt.components.GList;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtSession;
import COM.ralvarex.gst.GtValue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/** J34 as the administrator: users are listed, created, edited, given hosts and deleted. */
public class UserAdminTest extends ConsoleTaskTest {

    @BeforeClass
    public static void start() throws Exception {
        open("administrator", "Setup");
    }

    @Test
    public void aUserIsCreatedOnlyWithMatchingPasswordsThenEditedAndDeleted() throws Exception {
        select("Users");
        waitColumn("name", "administrator", "operator");

        menu("File", "New");
        JDialog d = Console.dialog("Create User");
        type(d, "User Name", "alice");
        type(d, "Full Name", "Alice Smith");
        type(d, "Password", "s3cret");
        type(d, "Confirm Password", "secret");
        Console.click(d, "OK");
        error("Passwords entered do not match");
        // The mismatch leaves the dialog open, so the fields already typed are kept and only the
        // confirmation is retyped.
        assertTrue(d.isShowing());
        type(d, "Confirm Password", "s3cret");
        // Every known host is offered and checked; the first is unchecked here.
        tab(d, "Permissions");
        GList hosts = Console.waitFor(() -> Console.onEdt(() -> Console.find(d, GList.class, l -> l.isShowing())));
        // The first host starts checked; unchecking it on the event thread and taking its label
        // gives the one host alice must not own.
        String notManaged = Console.onEdt(() -> {
            assertTrue(hosts.isItemChecked(0));
            hosts.setItemCheckedState(0, false);
            return String.valueOf(hosts.getModel().getElementAt(0));
        });
        Console.clickAndWaitClosed(d, "OK");
        waitColumn("name", "administrator", "alice", "operator");
        assertEquals("Alice Smith", cell("name", "alice", "full_name"));

        // alice logs in with her password and owns every host but the unchecked one.
        GtSession alice = Console.session("alice", "s3cret");
        // The session only proves that the login works, and it is closed at once.
        alice.disconnect();
        for (GtObject h : hosts()) {
            String name = h.getAttrList().getSingleValueForAttr("name").getStringValue();
            // For each host, ownership must match its checkbox: owned exactly when its name
            // differs from the unchecked one.
            assertEquals(name, !name.equals(notManaged), owners(h).contains("/sys/groups/Priv_alice"));
        }

        selectRow("name", "alice");
        menu("File", "Properties");
        JDialog e = Console.dialog("Edit User");
        type(e, "Full Name", "Alice Jones");
        Console.clickAndWaitClosed(e, "OK");
        Console.waitFor(() -> "Alice Jones".equals(cell("name", "alice", "full_name")));

        selectRow("name", "alice");
        menu("File", "Delete");
        JDialog q = Console.dialog("Question");
        assertTrue(Console.text(q).contains("alice"));
        Console.clickAndWaitClosed(q, "Yes");
        waitColumn("name", "administrator", "operator");
        for (GtObject h : hosts())
            assertFalse(owners(h).contains("/sys/groups/Priv_alice"));
        // The deleted user's login must end in IllegalStateException; reaching fail means the
        // login succeeded.
        try {
            Console.session("alice", "s3cret");
            fail("a deleted user logged in");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void permissionsOpensTheUserOnItsPermissionsTabAndTheAdministratorCannotBeDeleted() throws Exception {
        select("Users");
        selectRow("name", "operator");
        menu("Edit", "Permissions");
        JDialog d = Console.dialog("Edit User");
        assertEquals("Permissions", Console.onEdt(() -> {
            JTabbedPane p = Console.find(d, JTabbedPane.class, x -> x.isShowing());
            return p.getTitleAt(p.getSelectedIndex());
        }));
        Console.clickAndWaitClosed(d, "Cancel");

        selectRow("name", "administrator");
        // Waiting for Permissions to appear first makes sure the menus follow the administrator
        // row before Delete's absence is asserted.
        Console.waitFor(() -> menuItem("Edit", "Permissions") != null);
        assertNull(menuItem("File", "Delete"));
    }

    @Test
    public void editUserStaysOpenWithItsEditsWhenThePasswordsDoNotMatch() throws Exception {
        select("Users");
        selectRow("name", "operator");
        menu("File", "Properties");
        JDialog d = Console.dialog("Edit User");
        type(d, "Full Name", "Otto Operator");
        type(d, "Password", "s3cret");
        type(d, "Confirm Password", "secret");
        Console.click(d, "OK");
        error("Passwords entered do not match");
        assertTrue(Console.onEdt(d::isShowing));
        assertTrue(Console.text(d).contains("Otto Operator"));
        Console.clickAndWaitClosed(d, "Cancel");
    }

    static List<GtObject> hosts() throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("object_type", new GtValue("host")));
        GtObjectList l = send("psm/fetch", q);
        List<GtObject> out = new ArrayList<>();
        for (int i = 0; i < l.size(); i++)
            out.add(l.objectAt(i));
        // An empty host list would let the ownership loops pass without checking anything.
        assertFalse(out.isEmpty());
        return out;
    }

    static List<String> owners(GtObject host) {
        List<String> l = new ArrayList<>();
        GtAttr a = host.getMetaAttrList().getAttr("owners");
        if (a != null && a.getValueList() != null)
            for (int i = 0; i < a.getValueList().size(); i++)
                l.add(a.getValueList().valueAt(i).toString().replace("\0", ""));
        return l;
    }
}
