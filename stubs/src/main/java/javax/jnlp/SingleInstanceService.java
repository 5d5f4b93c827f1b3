// Stand-in for the JNLP API (javax.jnlp), which is not served: only the members this program calls.
package javax.jnlp;

/** Routes a second launch of the program to the instance already running. */
public interface SingleInstanceService
{
    void addSingleInstanceListener(SingleInstanceListener listener);

    void removeSingleInstanceListener(SingleInstanceListener listener);
}
