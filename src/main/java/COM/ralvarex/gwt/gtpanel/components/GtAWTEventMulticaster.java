package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;

/**
 * Chains GtActionListeners the way java.awt.AWTEventMulticaster chains AWT listeners: a chain of
 * two or more listeners is a tree of multicasters, and an event goes to every listener in the
 * order they were added.
 */
public class GtAWTEventMulticaster implements GtActionListener
{
  protected GtActionListener a;
  protected GtActionListener b;

  protected GtAWTEventMulticaster(GtActionListener a, GtActionListener b)
  {
    this.a = a;
    this.b = b;
  }

  public void gtActionPerformed(GtActionEvent e)
  {
    // Both sides may have been cleared by removeAll while an event was going out.
    if (a != null)
      a.gtActionPerformed(e);
    if (b != null)
      b.gtActionPerformed(e);
  }

  /**
   * Returns the chain a with listener b added at its end.
   */
  public static GtActionListener add(GtActionListener a, GtActionListener b)
  {
    if (a == null)
      return b;
    if (b == null)
      return a;
    return new GtAWTEventMulticaster(a, b);
  }

  /**
   * Returns the chain l without oldl; only the first occurrence found is taken out.
   */
  public static GtActionListener remove(GtActionListener l, GtActionListener oldl)
  {
    if (l == oldl || l == null)
      return null;
    if (l instanceof GtAWTEventMulticaster)
      return ((GtAWTEventMulticaster)l).remove(oldl);
    return l;
  }

  /**
   * Unlinks every multicaster of the chain l, so its listeners are no longer reached through it.
   */
  public static void removeAll(GtActionListener l)
  {
    if (l instanceof GtAWTEventMulticaster)
    {
      GtAWTEventMulticaster m = (GtAWTEventMulticaster)l;
      GtActionListener first = m.a;
      GtActionListener second = m.b;
      m.a = null;
      m.b = null;
      removeAll(first);
      removeAll(second);
    }
  }

  protected GtActionListener remove(GtActionListener oldl)
  {
    if (oldl == a)
      return b;
    if (oldl == b)
      return a;
    GtActionListener a2 = remove(a, oldl);
    if (a2 != a)
      return add(a2, b);
    GtActionListener b2 = remove(b, oldl);
    if (b2 != b)
      return add(a, b2);
    return this;
  }
}
