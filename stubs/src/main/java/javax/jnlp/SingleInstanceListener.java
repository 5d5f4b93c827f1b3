// Stand-in for the JNLP API (javax.jnlp), which is not served: only the members this program calls.
package javax.jnlp;

/** Told about a second launch of the program, with that launch's arguments. */
public interface SingleInstanceListener
{
    void newActivation(String[] params);
}
