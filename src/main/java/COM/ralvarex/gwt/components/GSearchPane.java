package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.util.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

/**
 * A find bar: a text field for the phrase, "Next", "Previous", "Highlight All" and "Sort
 * Selected" buttons, "Match case" and "Regular expression" check boxes, a label that tells when
 * the phrase was not found, and a button that closes the bar.
 * <P>
 * The pane does no searching itself. Its buttons, and Enter in the text field, send an
 * ActionEvent whose source is this pane and whose command is GtConstants.GTV_NEXT,
 * GTV_PREVIOUS, GTV_HIGHLIGHT_ALL or GTV_SORT_SELECTED_STR to the listeners added with
 * addActionListener. A subclass usually listens to itself, handles those commands and hands any
 * other command on to actionPerformed here, which closes the pane for CLOSE_COMMAND.
 */
public class GSearchPane extends GPanel implements ActionListener {

    /** Command of the close button. */
    public static final String CLOSE_COMMAND = "close_search";

    private static final String NOT_FOUND_TEXT = I18N.JI18N("Phrase not found");

    private JTextField findText;
    private JCheckBox matchCase;
    private JCheckBox regEx;
    private GLabel notFoundLabel;
    private Color findTextBackground;

    /** Listeners told about the pane's commands. */
    private EventListenerList actionListeners = new EventListenerList();

    public GSearchPane() {
        super();

        findText = new JTextField(20);
        findTextBackground = findText.getBackground();
        // Enter in the field finds the next match.
        findText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireActionPerformed(GtConstants.GTV_NEXT);
            }
        });

        getConstraints().weightx = 0.0;
        getConstraints().weighty = 0.0;
        getConstraints().fill = GridBagConstraints.NONE;
        getConstraints().anchor = GridBagConstraints.WEST;
        getConstraints().insets = new Insets(0, 2, 0, 2);

        AbstractButton close = createButton("X", CLOSE_COMMAND);
        close.setToolTipText(I18N.JI18N("Close"));
        addItem(close);

        addItem(new GLabel(I18N.JI18N("Find:")));
        getConstraints().fill = GridBagConstraints.HORIZONTAL;
        addItem(findText);
        getConstraints().fill = GridBagConstraints.NONE;

        addItem(createButton(I18N.JI18N("Next"), GtConstants.GTV_NEXT));
        addItem(createButton(I18N.JI18N("Previous"), GtConstants.GTV_PREVIOUS));
        addItem(createButton(I18N.JI18N("Highlight All"), GtConstants.GTV_HIGHLIGHT_ALL));
        addItem(createButton(I18N.JI18N("Sort Selected"), GtConstants.GTV_SORT_SELECTED_STR));

        matchCase = new JCheckBox(I18N.JI18N("Match case"));
        matchCase.setOpaque(false);
        addItem(matchCase);
        regEx = new JCheckBox(I18N.JI18N("Regular expression"));
        regEx.setOpaque(false);
        addItem(regEx);

        notFoundLabel = new GLabel(NOT_FOUND_TEXT);
        notFoundLabel.setForeground(Color.red);
        notFoundLabel.setVisible(false);
        // The last item takes the spare width, so the bar stays packed at the left.
        getConstraints().weightx = 1.0;
        addItem(notFoundLabel);
    }

    private AbstractButton createButton(String text, String command) {
        JButton button = new JButton(text);
        button.setActionCommand(command);
        button.setFocusable(false);
        button.setMargin(new Insets(1, 4, 1, 4));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireActionPerformed(e.getActionCommand());
            }
        });
        return button;
    }

    /** Puts the component in the next column. */
    private void addItem(Component comp) {
        setConstraints(comp);
        add(comp);
        getConstraints().gridx++;
    }

    /**
     * Returns the phrase to look for.
     */
    public String getFindText() {
        return findText.getText();
    }

    /**
     * True when the phrase is a regular expression.
     */
    public boolean isRegEx() {
        return regEx.isSelected();
    }

    /**
     * True when the case of the phrase must match.
     */
    public boolean isMatchCase() {
        return matchCase.isSelected();
    }

    /**
     * Tells the user that the last search found nothing.
     */
    public void setPhraseNotFound() {
        notFoundLabel.setVisible(true);
        findText.setBackground(new Color(255, 200, 200));
    }

    /**
     * Takes the "not found" notice away.
     */
    public void clearPhraseNotFound() {
        notFoundLabel.setVisible(false);
        findText.setBackground(findTextBackground);
    }

    /**
     * Showing the pane puts the cursor in the text field, with the old phrase selected.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible && findText != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    findText.selectAll();
                    findText.requestFocusInWindow();
                }
            });
        }
    }

    public void updateUI() {
        super.updateUI();
        if (findText != null) {
            findTextBackground = UIManager.getColor("TextField.background");
            if (!notFoundLabel.isVisible()) {
                findText.setBackground(findTextBackground);
            }
        }
    }

    public void addActionListener(ActionListener l) {
        actionListeners.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        actionListeners.remove(ActionListener.class, l);
    }

    /**
     * Sends an ActionEvent with this pane as source and the given command to every listener.
     */
    protected void fireActionPerformed(String command) {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        ActionListener[] listeners = (ActionListener[]) actionListeners.getListeners(ActionListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].actionPerformed(event);
        }
    }

    /**
     * Handles the commands a subclass leaves to this pane: CLOSE_COMMAND hides the pane and
     * clears the "not found" notice. Other commands are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (CLOSE_COMMAND.equals(e.getActionCommand())) {
            clearPhraseNotFound();
            setVisible(false);
        }
    }
}
