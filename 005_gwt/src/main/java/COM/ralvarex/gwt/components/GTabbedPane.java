package COM.ralvarex.gwt.components;
public class GTabbedPane extends javax.swing.JTabbedPane {
}
