/*
 * Logs in once with a wrong password and once with the right one, all through the console helper.
 * The failure message must be closed before the login dialog can be looked up again. That dialog
 * must come back with the name kept and the password emptied. The right password then opens the
 * main window for that user on the Enterprise task.
 */
package COM.ralvarex.gwt.framework;

import static org.junit.Assert.*;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;
import testsupport.Console;

/** J3: the login dialog of the console. */
public class LoginTest {
    @Test
    public void aWrongPasswordShowsTheFailureAndTheDialogAgainAndTheRightOneOpensTheSession() throws Exception {
        Console.launch();
        Console.login("operator", "wrong");

        JDialog failure = Console.dialog("Message");
        assertTrue(Console.text(failure).contains("Could not authenticate"));
        // Waiting for the message to close keeps the next lookup from finding it instead of the
        // reopened login dialog.
        Console.clickAndWaitClosed(failure, "OK");

        // The dialog comes back with the user name kept and the password cleared.
        JDialog again = Console.dialog("Login");
        // JPasswordField extends JTextField, so the name field is picked as the text field that is
        // not a password field.
        assertEquals("operator", Console.onEdt(() ->
            Console.find(again, JTextField.class, f -> !(f instanceof JPasswordField)).getText()));
        // getPassword returns a char array, turned into a String so an empty password compares
        // equal to "".
        assertEquals("", Console.onEdt(() -> new String(Console.find(again, JPasswordField.class, f -> true).getPassword())));

        Console.login("operator", "operator");
        JFrame frame = Console.enter();
        assertEquals("operator", Console.find(frame, LMainWindow.class, w -> true).provider.getCurrentUser());
        assertTrue(Console.text(frame).contains("Enterprise"));
    }
}
