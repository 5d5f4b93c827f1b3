package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class GAutoCompletingTextField extends GTextField {

	private static final long serialVersionUID = 1L;
	
	private static final int VISIBLE_ROWS = 14;

	private JList list;

	private JPopupMenu popup;

	private DocumentListener documentListener;

	private Vector<String> listModel = new Vector<String>();

	private List<String> domainValues = new ArrayList<String>();

	private boolean valueAccepted = false;

	private boolean ignoreDocumentEvents = false;

	public GAutoCompletingTextField(int columns) {
		this();
		setColumns(columns);
		setFocusTraversalKeysEnabled(false);
	}

	public GAutoCompletingTextField() {
		initGUI();
	}

	public void setDomainValues(GtValueList domain) {
		// Replaces all previous values; a null domain leaves the list empty. An open popup keeps
		// its old entries until the next refresh.
		domainValues.clear();
		if (domain != null) {
			for (Object val : domain) {
				domainValues.add(((GtValue) val).getStringValue());
			}
		}
	}
	
	/**
	 * Diese Methode entscheidet, ob die übergebene Auswahl in der Eietext
	 * übernommen werden darf. Dies ist der Fall, wenn der übergebene String eine 
	 * gültige Domain-Ausprägung ist.
	 * 
	 * @param dVal Der Domain-Wert, welcher geprüft und evtl. übernommen werden soll.
	 * @return true, wenn der String tatsächlich übernommen wird, sonst false
	 */
	public boolean acceptValue(String dVal) {
		// Requires an exact, case-sensitive match. The popup is closed only when the value is
		// accepted.
		boolean accept = domainValues.contains(dVal);
		if (accept) {
			popup.setVisible(false);
		}
		return accept;
	}

	public void setIgnoreDocumentEvents(boolean ignore) {
		ignoreDocumentEvents = ignore;
	}

	protected boolean isIgnoreDocumentEvents() {
		return ignoreDocumentEvents;
	}

	public boolean isValueAccepted() {
		return valueAccepted;
	}

	protected void setValueAccepted(boolean accepted) {
		valueAccepted = accepted;
	}

	/**
	 * Initialisiert alle notwendigen Listener und Actions
	 */
	protected void initGUI() {
		list = initListUI();
		popup = initPopupMenu(list);
		registerActions();
		initDocumentListener();
		initMouseListener();
	}

	/**
	 * Instanziiert den MouseListener, welches Testfeld spezifische Mausinput auswertet.
	 */
	protected void initMouseListener() {
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 1) {
					showPopup();
				}
				if (evt.getClickCount() == 2) {
					showPopup();
				}
			}
		});
	}

	/**
	 * Instanziiert den Listener für alle Eingabeereignisse im Texfeld.
	 * Berücksichtigt das Ignorieren des auslösenden Events, z.B., wenn das Testfeld 
	 * gerade programmatisch verändert wird.
	 */
	protected void initDocumentListener() {
		documentListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				if (!isIgnoreDocumentEvents())
					showPopup();
			}

			public void removeUpdate(DocumentEvent e) {
				if (!isIgnoreDocumentEvents())
					showPopup();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		};
		// The listener is attached to the current Document only.
		getDocument().addDocumentListener(documentListener);
	}

	/**
	 * Initialisiert das Dropdown, welches bei Eingaben im Text aufgeklappt wird.
	 * @return Das vorbereitete und eingestellte Dropdown.			 
	 */
	protected JList initListUI() {
		JList list = new JList();
		MouseListener ml = new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				int index = list.locationToIndex(me.getPoint());
				if (index >= 0) {
					acceptSelection((String) list.getModel().getElementAt(index));
				}
			}
		};
		list.addMouseListener(ml);
		MouseMotionListener mml = new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				int current = list.getSelectedIndex(), next = list
						.locationToIndex(e.getPoint());
				// Avoids firing selection events when the pointer stays on the same row.
				if (current != next) {
					list.setSelectedIndex(next);
				}
			}
		};
		list.addMouseMotionListener(mml);
		return list;
	}

	/**
	 * Richtet das Dropdown-Menü und seine Elemente ein und registriert es.
	 * @param list Die JList, welche die Einträge des Popups enthält.
	 * @return Das vollständig konfigurierte JPopup-Element.
	 */
	protected JPopupMenu initPopupMenu(JList list) {
		JScrollPane scroll = new JScrollPane(list);
		scroll.setBorder(null);
		scroll.getVerticalScrollBar().setFocusable(false);
		scroll.getHorizontalScrollBar().setFocusable(false);
		JPopupMenu popup = new JPopupMenu();
		popup.setBorder(BorderFactory.createLineBorder(Color.black));
		popup.add(scroll);
		return popup;
	}

	/**
	 * Registriert Actions für bestimmte Tasten in bestimmten Steuerelementen
	 */
	protected void registerActions() {
		registerAction(this, KeyEvent.VK_DOWN, new DownAction(this));
		registerAction(this, KeyEvent.VK_UP, new UpAction(this));
		registerAction(this, KeyEvent.VK_ESCAPE, new EscapePopupAction(this));
		registerAction(list, KeyEvent.VK_ENTER, new AcceptAction(this));
		registerAction(this, KeyEvent.VK_ENTER, new AcceptAction(this));
		// Tab only reaches this binding when focus traversal keys are disabled, which only the int
		// constructor does.
		registerAction(this, KeyEvent.VK_TAB, new AcceptAction(this));
	}
	
	/**
	 * Öffnet das Popup, wenn in der Domain Ausprägungen enthalten sind, welche
	 * mit der Suchzeichenkette beginnen.
	 */
	protected void showPopup() {
		// Any attempt to show the popup resets the accepted flag. Only acceptSelection and the
		// Escape action set it back to true.
		valueAccepted = false;
		if (isEnabled()) {
			// The popup opens only when at least one value matches and it is not already open. An
			// open popup still gets its list data refreshed.
			if (updateListData() && !popup.isVisible()) {
				int size = domainValues.size();
				// The row count is capped by the size of the whole domain, not by the number of
				// matches. With 5 domain values it is 5; with 30 it is 14.
				list.setVisibleRowCount(size < VISIBLE_ROWS ? size: VISIBLE_ROWS);
				Dimension d = popup.getPreferredSize();
				// Makes the popup exactly as wide as the text field.
				d.width = getSize().width;
				popup.setPopupSize(d);
				if (!popup.isShowing()) {
					try {
						// show throws this exception when the field is not on screen. The
						// exception is swallowed, so the popup simply stays hidden.
						popup.show(this, 0, getHeight());
					} catch (IllegalComponentStateException e) {}
				}
				// Selects the whole text so the next keystroke replaces it.
				select(0, getText().length());
			}
		} else {
			popup.setVisible(false);
		}
		// Focus returns to the field even when it is disabled.
		requestFocus();
	}

	/**
	 * Selektiert den nächsten Eintrag im Popup, wenn vorhanden.
	 */
	protected void selectNextPossibleValue() {
		int index = list.getSelectedIndex();
		// With no selection (index -1) this moves to the first entry. Focus moves into the list,
		// which is why Enter is also bound on the list.
		if (index < list.getModel().getSize() - 1) {
			list.setSelectedIndex(index + 1);
			list.ensureIndexIsVisible(index + 1);
			// Only the downward move shifts focus into the list; moving up leaves focus where it
			// is.
			list.requestFocus();
		}
	}

	/**
	 * Selektiert den vorhergehenden Eintrag im Popup, wenn vorhanden.
	 */
	protected void selectPreviousPossibleValue() {
		int index = list.getSelectedIndex();
		// At the first entry, or with nothing selected, nothing changes.
		if (index > 0) {
			list.setSelectedIndex(index - 1);
			list.ensureIndexIsVisible(index - 1);
		}
	}

	/**
	 * Die darunterliegende Liste wird mit den Domain-Werten gefüllt, die mit dem
	 * Text beginnen. Ist Text vorhanden, wird das erste Element selektiert.
	 * @return true, sobald wenigstens ein Eintrag enthalten ist.
	 */
	protected boolean updateListData() {
		// The old selection is cleared so a stale index is never accepted after refiltering.
		list.clearSelection();
		String text = getText();
		listModel.clear();
		for (String str : domainValues) {
			// Matching is a case-sensitive prefix test. Empty text matches every domain value.
			if (str.startsWith(text)) {
				listModel.add(str);
			}
		}
		list.setListData(listModel);
		if (listModel.isEmpty()) {
			return false;
		}
		// With empty text nothing is preselected, so Enter falls back to the typed text.
		if (!text.isEmpty())
			list.setSelectedValue(listModel.get(0), true);
		return true;
	}

	/**
	 * Nimmt den übergebenen Wert an, falls dieser existiert. Ergänzt den 
	 * Inhalt des Textfeldes um den restlichen Teil des Werts.<br/>
	 * Innerhalb der Methode wird {@link GTextComponent#fireActionPerformed()} 
	 * gerufen, um alle Listener des Textfeldes zu benachrichtigen.<br/>
	 * Das Popup wird geschlossen.
	 * @param selected Der Wert, welcher übernommen wird.
	 */
	protected void acceptSelection(String selected) {
		// A null value is ignored and the popup stays open.
		if (selected == null)
			return;
		int prefixlen = getDocument().getLength();
		boolean ignore = isIgnoreDocumentEvents();
		try {
			valueAccepted = true;
			// Completes the typed text by inserting only the part of the selected value beyond the
			// current document length, at the end of the text. For example, with "Ber" typed and "Berlin"
			// selected, prefixlen is 3 and "lin" is inserted.
			setIgnoreDocumentEvents(true);
			try {
				if (prefixlen < selected.length())
					getDocument()
							.insertString(prefixlen,
									selected.substring(prefixlen), null);
			} finally {
				setIgnoreDocumentEvents(ignore);
			}
			fireActionPerformed();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		popup.setVisible(false);
	}

	/**
	 * Registriert eine Swing-Action für einen bestimmten KeyEvent in einer 
	 * bestimmten Komponente.
	 * @param component Die Komponente, in welcher die Action registriert wird.
	 * @param keyEvent Der bestimmte KeyEvent.
	 * @param action Die durchzuführende Aktion, welche registriert wird.
	 */
	private void registerAction(JComponent component, int keyEvent, Action action) {
		// No modifiers, so combinations such as Shift+Down are not bound.
		KeyStroke key = KeyStroke.getKeyStroke(keyEvent, 0);
		// The key code doubles as the action name. Binding the same key twice on one component
		// replaces the earlier action.
		String command = "" + keyEvent;
		component.getInputMap().put(key, command);
		component.getActionMap().put(command, action);
	}

	private static abstract class AutoCompleteAction extends AbstractAction {

		protected GAutoCompletingTextField textField;
		protected AutoCompleteAction(GAutoCompletingTextField textField) {
			this.textField = textField;
		}

		public void actionPerformed(ActionEvent e) {
			if (textField == null)
				return;
			doAction(e);
		}

		protected abstract void doAction(ActionEvent e);
	}

	/**
	 * <code>DownAction</code> weist shift auf das darunterliegende Listenelement. 
	 * Das Popup wird geöffnet, wenn es geschlossen ist.
	 */
	private static class DownAction extends AutoCompleteAction {
		
		private static final long serialVersionUID = 1L;

		DownAction(GAutoCompletingTextField textField) {
			super(textField);
		}

		protected void doAction(ActionEvent e) {
			if (textField.isEnabled()) {
				if (textField.popup.isVisible()) {
					textField.selectNextPossibleValue();
				}
				else {
					textField.showPopup();
				}
			}
		}
	}

	/**
	 * <code>UpAction<code> weist shift auf das vorhergehende Listenelement. 
	 * Das Popup wird jedoch nicht geöffnet, wenn es geschlossen ist.
	 */
	private static class UpAction extends AutoCompleteAction {
		
		private static final long serialVersionUID = 1L;

		UpAction(GAutoCompletingTextField textField) {
			super(textField);
		}

		protected void doAction(ActionEvent e) {
			if (textField.isEnabled() && textField.popup.isVisible())
				textField.selectPreviousPossibleValue();
		}
		
	}

	/**
	 * <code>AcceptAction<code> akzeptiert das aktuell selektierte Listenelement, 
	 * wenn vorhanden. Verwendet andernfalls den aktuellen Text der JTextComponent.<br/>
	 * Versetzt außerdem das Popup, das die Liste enthält, in den invisible-Zustand.
	 */
	private static class AcceptAction extends AutoCompleteAction {
		
		private static final long serialVersionUID = 1L;

		AcceptAction(GAutoCompletingTextField textField) {
			super(textField);
		}
		
		protected void doAction(ActionEvent e) {
			// The popup is hidden before the selection is read. Hiding it does not clear the list
			// selection.
			textField.popup.setVisible(false);
			
			String txt = (String) textField.list.getSelectedValue();
			if (txt == null) {
				// With no list selection, the field's own text is used. Its remainder is then
				// empty, so nothing is inserted, but listeners are still notified.
				txt = textField.getText();
			}
			textField.acceptSelection(txt);
		}
		
	}

	/**
	 * <code>HidePopupAction<code> setzt das Popup in den Zustand invisible, wenn das Textfeld aktiv ist.
	 */
	private static class HidePopupAction extends AutoCompleteAction {
		
		private static final long serialVersionUID = 1L;

		HidePopupAction(GAutoCompletingTextField textField) {
			super(textField);		
		}
		
		protected void doAction(ActionEvent e) {
			if (textField.isEnabled())
				textField.popup.setVisible(false);
		}
		
	}

	/**
	 * Versetzt das Popup, das die Liste enthält, in den invisible-Zustand.
	 */
	private static class EscapePopupAction extends AutoCompleteAction {

		private static final long serialVersionUID = 1L;

		EscapePopupAction(GAutoCompletingTextField textField) {
			super(textField);
		}
		
		protected void doAction(ActionEvent e) {
			// Escape marks the value as accepted even when the field is disabled.
			textField.setValueAccepted(true);
			if (textField.isEnabled()) {
				textField.popup.setVisible(false);
			}
		}
	}
}
