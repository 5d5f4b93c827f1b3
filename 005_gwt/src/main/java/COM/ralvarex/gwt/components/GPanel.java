package COM.ralvarex.gwt.components;
public class GPanel extends javax.swing.JPanel {
}
