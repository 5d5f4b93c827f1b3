package COM.ralvarex.gwt.components;
public class GCheckBoxHeaderRenderer extends javax.swing.JPanel implements javax.swing.table.TableCellRenderer {
public java.awt.Component getTableCellRendererComponent(javax.swing.JTable t,Object v,boolean s,boolean f,int r,int c){return this;}
}
