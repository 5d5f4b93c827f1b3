package COM.ralvarex.gwt.components;
public class GLayeredPane extends javax.swing.JLayeredPane {
}
