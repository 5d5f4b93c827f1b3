package COM.ralvarex.gwt.components;
public class GIconPanel extends javax.swing.JPanel {
public interface IconView {}
}
