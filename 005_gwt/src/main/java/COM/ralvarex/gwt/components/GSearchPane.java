package COM.ralvarex.gwt.components;
public class GSearchPane extends javax.swing.JPanel {
}
