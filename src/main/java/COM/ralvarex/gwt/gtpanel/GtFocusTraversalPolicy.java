package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gwt.components.GList;
import COM.ralvarex.gwt.components.GTextArea;
import COM.ralvarex.gwt.gtpanel.components.CheckBoxPanelGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.GtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.ListGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.OrderedMultiSelectListGtAttrDisplay;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.util.Comparator;

import javax.swing.JScrollPane;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * This class fixes up some issues with LayoutFocusTraversalPolicy.
 * 
 */
public class GtFocusTraversalPolicy extends LayoutFocusTraversalPolicy {

     /** The default comparator. */
     Comparator layoutComparator = getComparator();

     /** Exposes the accept check of DefaultFocusTraversalPolicy. */
     private static final GtAcceptWrapper acceptWrapper = new GtAcceptWrapper();

     /**
      * Default constructor.
      */
     public GtFocusTraversalPolicy() {
	      // Get orderer around comparator
	      Comparator oc = new GtFocusTraversalComparator( this );

	      // Set ourselves to use it, but also remember default
	      setComparator( oc );
     }

     /**
      * Accept the component for focus.
      * @param aComponent the component to accept.
      * @return true if the component is ready to accept focus.
      */
     public boolean accept(Component aComponent) {
	      // The base policy's checks run first; the display filters below can only narrow its
	      // result.
	      if( !super.accept(aComponent) ) {
	          return false;
	      }
	      
	      //  If the component is not a GT Display, it may be inside one.
	      if( !(aComponent instanceof GtOrnamentDisplay) ) {
			  // A component inside a read-only display never takes focus. Display components
			  // themselves skip these filters.
			  GtOrnamentDisplay od = getOrnamentDisplay( aComponent );
			  if( od != null && od.isReadOnly() ){
			      return false;
			  }
			  
			  // Only the first button of a check box panel is a stop, so traversal enters the
			  // group once.
			  if( od instanceof CheckBoxPanelGtAttrDisplay &&
				    aComponent != 
				    ((CheckBoxPanelGtAttrDisplay)od).getButtons().elementAt(0) ) {
			      return false;
			  }
			  
			  // A GList inside a ListGtAttrDisplay is never a stop.
			  if( aComponent instanceof GList && od instanceof ListGtAttrDisplay ){
			      return false;
			  }
	      }
	      
	      return true;
     }

     /**
      * This class exposes the accept method.
      */
     public static class GtAcceptWrapper extends DefaultFocusTraversalPolicy {
          public boolean accept(Component aComponent) {
	          return super.accept( aComponent );
          }
     }

     /**
      * This class orders components.
      */
     public static class GtFocusTraversalComparator implements Comparator {

	      GtFocusTraversalPolicy policy;

	      /** Constructor */
	      public GtFocusTraversalComparator( GtFocusTraversalPolicy policy ) {
	          this.policy = policy;
	      }

	      /** Compare two objects */
	      public int compare( Object first, Object second ) {
	          // Arguments that are not Components throw ClassCastException.
	          Component firstComp = (Component)first;
	          Component secondComp = (Component)second;

			  //  Equality first short cut.
			  if( firstComp == secondComp ) {
			      return 0;
			  }
			
			  //  Get each component's OrnamentDisplay for second and
			  //  third tests.
			  GtOrnamentDisplay odA = getOrnamentDisplay( firstComp );
			  GtOrnamentDisplay odB = getOrnamentDisplay( secondComp );
			  
			  if( odA != null && odB != null ) {
			      // Both components are in the same display, so that display orders them itself;
			      // an ornament that is no GtAttrDisplay has no order of its own.
			      if( odA == odB ) {
					  // 	Second short cut.
					  return (odA instanceof GtAttrDisplay) ? ((GtAttrDisplay)odA).compareInternalFocusOrder( firstComp, secondComp ) : 0;
				  } else {
					  //  test 2 - look at Form constraints.
					  Container par = odA.getParent();
					  LayoutManager layout = par.getLayout();
					  // FormLayout order applies only when both displays share this parent. Column
					  // is compared before row, so a whole column comes before the next; equal
					  // cells fall through to the later tests.
					  if( layout instanceof FormLayout &&
						    odA.getParent() == odB.getParent() ) {
					      FormLayout form = (FormLayout)layout;
					      CellConstraints ccA = form.getConstraints( odA );
					      CellConstraints ccB = form.getConstraints( odB );
					      if( ccA != null && ccB != null ) {
							  if( ccA.gridX < ccB.gridX ) {
							      return -1;
							  } else if( ccA.gridX > ccB.gridX ) {
							      return 1;
							  } else if( ccA.gridY < ccB.gridY ) {
							      return -1;
							  } else if( ccA.gridY > ccB.gridY ) {
							      return 1;
							  }
					      }
					  }

					  //  test 3 - look at GridBagConstraints on displays.
					  if( layout instanceof GridBagLayout ) {
					      GridBagLayout gb = (GridBagLayout)layout;
					      GridBagConstraints gcA = null;
					      GridBagConstraints gcB = null;
					      // Looks for a common ancestor up to three levels above each display,
					      // then compares the two children of that ancestor that contain them.
					      // Example: if odA's grandparent is odB's parent, the search stops at i =
					      // 1, j = 0 and compares odA's parent with odB.
					      if( odA.getParent() != odB.getParent() ) {
							  //  Get constraints from higher level containers that contain
							  //  the respective firstComp and secondComp.
							  Container cChA = odA;
							  Container cA = odA.getParent();
							  Container cChB = null;
							  Container cB = null;
							  boolean found = false;
							  for( int i = 0; cA != null && !found && i < 3; i++ ) {
							      cChB = odB;
								  cB = odB.getParent();
								  for( int j = 0; cB != null && !found && j < 3; j++ ) {
								      if( cA == cB ) {
									      found = true;
									      break;
									  }
									  cChB = cB;
									  cB = cB.getParent();
								  }
								  if( found ) {
								      break;
								  }
								  cChA = cA;
								  cA = cA.getParent();
							  }
							  
							  if( found ) {
							      layout = cA.getLayout();
							      // If the common ancestor does not use GridBagLayout, no
							      // constraints are set and the default ordering decides.
							      if( layout instanceof GridBagLayout ) {
								      gb = (GridBagLayout)layout;
								      gcA = gb.getConstraints( cChA );
								      gcB = gb.getConstraints( cChB );
								  }
							  }
						  } else {
						      gcA = gb.getConstraints( odA );
							  gcB = gb.getConstraints( odB );
						  }

					      if( gcA != null && gcB != null ) {
							  // When the east edges line up but the widths differ, gridx is
							  // ignored and only gridy decides.
							  if( gcA.gridwidth == gcB.gridwidth ||
								    (gcA.gridx + gcA.gridwidth) != (gcB.gridx + gcB.gridwidth) ) {
								  //  If both have the same width,
								  //  or if their east edges are not co-aligned,
								  if( gcA.gridx < gcB.gridx ) {
								      return -1;
								  } else if( gcA.gridx > gcB.gridx ) {
								      return 1;
								  }
							  }
							  if( gcA.gridy < gcB.gridy ){
							      return -1;
							  } else if( gcA.gridy > gcB.gridy ) {
							      return 1;
							  }
					      }
					  }
				  }
			  }
			  // layoutComparator was captured by its field initializer before the constructor
			  // installed this comparator, so it holds the default layout ordering. Calling
			  // getComparator() here would call back into this method.
			  return policy.layoutComparator.compare( first, second );
	      }
     }

     /**
      * Fetch the component itself or its nearest ancestor which is a
      * GtOrnamentDisplay.
      */
     public static GtOrnamentDisplay getOrnamentDisplay( Component comp ) {
          // The component itself counts as the first of the four levels; null is returned when no
          // display is found within them.
          GtOrnamentDisplay od = null;
	      Component c = comp;
	      JScrollPane scrollPane;
	      
	      //  Look at no more than four levels.
	      for( int i = 0; i < 4 && c != null; i++ ) {
	          if( c instanceof GtOrnamentDisplay ) {
			      od = (GtOrnamentDisplay)c;
				  // A list inside an ordered multi-select display resolves to the outer display,
				  // so both count as one display.
				  if( od instanceof ListGtAttrDisplay ) {
				      Container p = od.getParent();
					  if( p instanceof OrderedMultiSelectListGtAttrDisplay ) {
					      od = (GtOrnamentDisplay)p;
					  }
				  }
				  break;
			  } else {
			      scrollPane = null;
				  // A GList or GTextArea with a scroll pane continues the walk from that pane
				  // instead of its own parent.
				  if( c instanceof GList && (scrollPane = ((GList)c).getScrollPane()) != null) {
				      c = scrollPane;
				  } else if( c instanceof GTextArea && (scrollPane = ((GTextArea)c).getScrollPane()) != null) {
				      c = scrollPane;
				  } else {
				      c = c.getParent();
				  }
			  }
	      }
	      return od;
     }
}
