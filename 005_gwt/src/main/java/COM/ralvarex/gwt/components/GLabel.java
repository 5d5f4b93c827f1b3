package COM.ralvarex.gwt.components;
public class GLabel extends javax.swing.JLabel {
}
