package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.util.SHA1;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Class for representing PasswordTextT as a ValueComponent.
 *
 */
public class PasswordTextGtAttrDisplay extends SingleTextGtAttrDisplay {

  private boolean changed = false;

  private static final String BLANK_STRING =
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018" +
      "\u0018";

      /**
       * If the type is opaque, return an opaque string value (a 20-byte sha value); otherwise
       * return a PasswordTextT
       *
       * Note: if blank_password is true, returns an attribute without a value if the text
       * has not been set by the user.  Returns null if read only.
       */
      public GtAttr getValue(boolean selectedOnly) {
        if (isReadOnly()) {
          return null;
        }

        GtAttr ret = new GtAttr();
        ret.setName(getName());
        ret.setType(getType());

        if (getFlag("blank_password") && !changed) {
          return ret;
        }

        GtValue val = getTypeInfo().getSingleValueForAttr("type");
        if (val != null && val.getStringValue().equals("opaque")) {
          String value = textField.getText();
          if (!value.equals("")) {
            SHA1 s1 = new SHA1();
            s1.init();
            s1.updateASCII(value);
            s1.finish();
            ret.addValue(new GtValue(s1.digestBits));
          }
        } else {
          ret = super.getValue(selectedOnly);
        }

        return ret;
      }

      // If blank_password is set, set text to the placeholder string and clear changed flag.
      // If blank_password is not set, call superclass reset.
      public void reset() {
        if (getFlag("blank_password")) {
          textField.setText(BLANK_STRING);
          changed = false;
        } else {
          super.reset();
        }
      }

      protected JTextField buildTextField() {
        JTextField tf = new JPasswordField(10);
        if (getFlag("blank_password")) {
          ((AbstractDocument)tf.getDocument()).setDocumentFilter(new PasswordDocumentFilter(this));
        }
        return tf;
      }

      /**
       * On the first edit, clears the placeholder text and marks the password as changed.
       */
      public static class PasswordDocumentFilter extends DocumentFilter {
        private final PasswordTextGtAttrDisplay owner;

        public PasswordDocumentFilter(PasswordTextGtAttrDisplay owner) {
          this.owner = owner;
        }

        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
          if (!owner.changed && !owner.isReadOnly()) {
            owner.changed = true;
            fb.remove(0, owner.textField.getText().length());
            owner.processModified(true);
          } else {
            super.remove(fb, offset, length);
          }
        }

        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
          if (!owner.changed && !owner.isReadOnly()) {
            owner.changed = true;
            fb.remove(0, owner.textField.getText().length());
            fb.insertString(0, string, attr);
            owner.processModified(true);
          } else {
            super.insertString(fb, offset, string, attr);
          }
        }

        public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attr) throws BadLocationException {
          if (!owner.changed && !owner.isReadOnly()) {
            owner.changed = true;
            fb.remove(0, owner.textField.getText().length());
            fb.insertString(0, string, attr);
            owner.processModified(true);
          } else {
            super.replace(fb, offset, length, string, attr);
          }
        }
      }


}
