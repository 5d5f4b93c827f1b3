package COM.ralvarex.gwt.components;
public class GInternalFrame extends javax.swing.JInternalFrame {
}
