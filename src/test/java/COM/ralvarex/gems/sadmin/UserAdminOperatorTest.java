/*
 * Logs in as operator and checks the Users view: no New, and no Permissions or Delete on the
 * administrator row. On its own row it opens Edit User with a disabled host list but can still
 * change its full name.
 */
package COM.ralvarex.gems.sadmin;

import static org.junit.Assert.*;

import COM.ralvarex.gwt.components.GList;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/** J34 as an ordinary user: only the administrator creates users; others edit only themselves. */
public class UserAdminOperatorTest extends ConsoleTaskTest {

    @BeforeClass
    public static void start() throws Exception {
        open("operator", "Setup");
    }

    @Test
    public void theOperatorCannotCreateUsersButEditsItself() throws Exception {
        select("Users");
        waitColumn("name", "administrator", "operator");
        assertNull(menuItem("File", "New"));

        selectRow("name", "administrator");
        // Absent menu items cannot be waited for, so a short pause lets the menus follow the new
        // selection before the nulls are asserted.
        Thread.sleep(300);
        assertNull(menuItem("Edit", "Permissions"));
        assertNull(menuItem("File", "Delete"));

        selectRow("name", "operator");
        menu("Edit", "Permissions");
        JDialog p = Console.dialog("Edit User");
        // The operator sees the hosts it manages but cannot change them.
        GList hosts = Console.waitFor(() -> Console.onEdt(() -> Console.find(p, GList.class, l -> l.isShowing())));
        assertFalse(Console.onEdt(() -> hosts.isEnabled()));
        tab(p, "General");
        type(p, "Full Name", "Night Operator");
        Console.clickAndWaitClosed(p, "OK");
        Console.waitFor(() -> "Night Operator".equals(cell("name", "operator", "full_name")));
        waitColumn("name", "administrator", "operator");
    }
}
