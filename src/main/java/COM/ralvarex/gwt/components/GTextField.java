package COM.ralvarex.gwt.components;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.Document;

/** 
 * A textfield extension to 
 * make it look good in GWT
 */
public class GTextField extends JTextField { 
 
	/**
	 * The JTextField constructor calls updateUI before this initializer runs, so created is still
	 * false then and the look and feel can install its default border.
	 */
	private boolean created = false;
	
	public GTextField() {
		super();
        created = true;
	}
	
	public GTextField(String text) {
		super(text);
        created = true;
	}
	
	public GTextField(int columns) {
		super(columns);
        created = true;
	}
	
	public GTextField(String text, int columns) {
		super(text, columns);
        created = true;
	}
	
	public GTextField(Document doc, String text, int columns) {
		super(doc, text, columns);
        created = true;
	}

     /*
        Overridden so that a field without a border keeps
        having no border after a look and feel update
     */     
	public void updateUI() {
        Border oldBorder = getBorder();
        super.updateUI();
        if (created) {
            // Restores the missing border only if the field had no border before the update.
            if (oldBorder == null) {
                setBorder(null);//no border
            }
        }
    }
	
	
}
