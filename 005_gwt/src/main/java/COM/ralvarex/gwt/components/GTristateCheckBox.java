package COM.ralvarex.gwt.components;
public class GTristateCheckBox extends javax.swing.JCheckBox {
}
