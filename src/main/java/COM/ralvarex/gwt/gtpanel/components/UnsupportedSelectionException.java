package COM.ralvarex.gwt.gtpanel.components;

/**
 * Thrown by an action that cannot work on the current selection. It is unchecked, so
 * BasicAction.actionPerformed shows it in a dialog like any other failure.
 */
public class UnsupportedSelectionException extends RuntimeException {

    public UnsupportedSelectionException() {
        super();
    }

    public UnsupportedSelectionException(String message) {
        super(message);
    }
}
