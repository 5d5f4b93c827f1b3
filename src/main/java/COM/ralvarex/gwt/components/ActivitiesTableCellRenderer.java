package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToolTipUI;
import javax.swing.table.TableCellRenderer;

/**
 * Swing reuses this single instance to stamp every cell of the column. Each call to
 * getTableCellRendererComponent must therefore reset the pattern and background left by the
 * previous cell.
 */
public class ActivitiesTableCellRenderer extends GActivityCalendar
                                         implements TableCellRenderer
{
    // Color of a selected cell in the column under the mouse when several
    // rows are selected.
    private static Color TABLE_CELL_MULTISELECT_COLOR = new Color( 79, 106, 143 );

    /**
     * Caches activity lists keyed by the text of the domain list. The cache lives per renderer
     * instance, so it only saves work across calls on this object.
     */
    private Map<String, java.util.List<GActivityCalendar.DayActivity>> domainActivityMap =
                                 new HashMap<String, java.util.List<GActivityCalendar.DayActivity>>();


    // ----------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------

    public ActivitiesTableCellRenderer( GtAttrList attrList )
    {
        super( CalendarType.MONTHLY, false );

        // The "domain" and "icon_name" lists are paired by index. domainNames must be non-null
        // because getDayActivities reads it first.
        GtValueList domainNames = attrList.getValueListForAttr( "domain" );
        GtValueList iconNames = attrList.getValueListForAttr( "icon_name" );
        GtValueList displayDomainNames = attrList.getValueListForAttr( "display_domain" ); // unused

        setAvailableDayActivities( getDayActivities( domainNames, iconNames ) );
    }

    // ----------------------------------------------------------------------
    // TableCellRenderer
    // ----------------------------------------------------------------------

    public Component getTableCellRendererComponent( JTable table, Object value,
                                                    boolean isSelected, boolean hasFocus,
                                                    int row, int column)
    {
        if ( value instanceof GtValue )
        {
            // Pick out the activities pattern that has been assigned to this table cell.
            GtValueList patternNames = ((GtValue)value).getAttrListValue()
                                                              .getValueListForAttr( "activities_pattern" );

            // Pick out the calendar pattern that has been assigned to this table cell.
            GtValueList overrides = ((GtValue)value).getAttrListValue()
                                         .getValueListForAttr( "calendar_pattern_override" );

            // Show the activity pattern within a calendar pattern then highlight
            // the activity days that can be clicked.

            String[] pattern = getAsArray( patternNames );

            // A non-empty override list selects the two-array form. A null or empty one falls back
            // to the plain pattern, which is itself null when the cell has no
            // "activities_pattern".
            if ( overrides != null && !overrides.isEmpty() )    // override or no pattern at all
            {
                setPattern( pattern, getAsArray( overrides ) );
            }
            else
            {
                setPattern( pattern, true );
            }
        }
        else
        {
            // A value that is not a GtValue, null included, leaves the shared renderer with no
            // children, so the previous cell's calendar does not show through.
            removeAll();
        }

        // Handle multi-select column coloring

        setBackground( getBackground( table, isSelected, table.isEnabled(),
                                      row, column ) );

        // The children change on every call, so layout is marked stale before the component is
        // painted for this cell.
        invalidate();
        repaint();

        return this;
    }

    // Return some non-null tooltip text when the period has activities so
    // that JTable calls createToolTip() to build the tooltip.
    //
    public String getToolTipText()
    {
        String[] activities = getDayActivitesForPeriod();

        if ( activities != null )   // one or more selected
        {
            return "";  // just suppress some default processing
        }

        return null;    // use the default
    }

    //
    // Create a tooltip showing the icons of the period's activities.
    //
    public JToolTip createToolTip()
    {
        String[] activities = getDayActivitesForPeriod();
        List icons = new ArrayList();

        if ( activities != null )   // one or more selected
        {
            for ( String name : activities )
            {
                // The activities array may carry trailing null slots, and the first null ends the
                // list.
                if ( name == null ) break;

                DayActivity dayActivity = getDayActivityByName( name );
                // Note the secondarily-sized icon since the cell contains
                // alot of information.
                ImageIcon icon = Util.getSVGImageIcon( this.getClass(),
                                                       dayActivity.getIconName(),
                                                       50,
                                                       40 );
                icons.add( icon );
            }

            JToolTip tooltip = new GTable.MyToolTip( this )
            {
                // Installing ActivitiesToolTipUI whatever ui is passed in keeps the icon painter
                // in place whenever setUI is called again, for example by updateUI.
                public void setUI( ComponentUI ui )
                {
                    super.setUI( new ActivitiesToolTipUI( icons ) );
                }

                // This cast holds because setUI above only ever installs an ActivitiesToolTipUI.
                public ActivitiesToolTipUI getUI()
                {
                    return (ActivitiesToolTipUI)ui;
                }
            };

            return tooltip;
        }

        return null;
    }


    /**
     * This class implements the paint and getPreferredSize() methods of a
     * tooltip for this JTable's cell renderer.
     */
    static class ActivitiesToolTipUI extends MetalToolTipUI
    {
        private final List<ImageIcon> icons;


        public ActivitiesToolTipUI ( final List<ImageIcon> icons )
        {
            this.icons = icons;
        }


        public void paint( final Graphics g, final JComponent c )
        {
            if ( icons != null && !icons.isEmpty() )
            {
                c.setBorder( UIManager.getBorder( "ToolTip.border" ) );
                c.setBackground( UIManager.getColor( "ToolTip.background" ) );

                // Icons are laid out seven per row, starting 5 pixels down. Because i counts from
                // 1, the wrap happens after the 7th, 14th, ... icon. With 40-pixel-high icons, the
                // 8th icon is drawn at x = 0, y = 45.
                int x = 0;
                int y = 5;
                int i = 1;

                for ( final ImageIcon icon : icons )
                {
                    // A null icon stops the painting, and the rest of the list is skipped.
                    if ( icon == null ) break;

                    g.drawImage( icon.getImage(), x, y, c );

                    if ( i % 7 == 0 )    // end of row?
                    {
                        x = 0;
                        y += icon.getIconHeight();
                    }
                    else                                                // next icon
                    {
                        x += icon.getIconWidth();
                    }

                    ++i;
                }
            }
        }


        /**
         * The width is always seven icons, and every icon is sized from the first one. The extra
         * 10 pixels are the 5-pixel top offset plus the same below. Exactly seven icons get one
         * row; any other count reserves five rows. With 40-pixel icons that gives a height of 50
         * versus 210.
         */
        public Dimension getPreferredSize( final JComponent c )
        {
            if ( icons.isEmpty() )
            {
                return new Dimension( 0, 0 );
            }

            final ImageIcon icon = icons.get( 0 );

            if ( icons.size() == 7 )
            {
                return new Dimension( icon.getIconWidth() * 7,
                                                      icon.getIconHeight() + 10 );
            }
            else
            {
                return new Dimension( icon.getIconWidth() * 7,
                                      5 * icon.getIconHeight() + 10 );
            }
        }
    }


    /**
     * Results are cached under the domain list alone. A later call with the same domains but
     * different image names returns the list built first.
     */
    private java.util.List<GActivityCalendar.DayActivity> getDayActivities( GtValueList domainNames, GtValueList imageNames )
    {
        final String key = domainNames.valueListToString();

        if ( domainActivityMap.containsKey( key ) )
        {
            return domainActivityMap.get( key );
        }

        java.util.List domainActivities = new ArrayList<GActivityCalendar.DayActivity>();

        // When the two lists differ in length, the extra entries in the longer one are ignored.
        int size = Math.min( domainNames.size(), imageNames.size() );   // avoid any mismatches

        for( int i = 0; i < size; ++i )
        {
            final String domainName = ((GtValue)domainNames.get( i )).getStringValue();
            final String imageName = ((GtValue)imageNames.get( i )).getStringValue();

            GActivityCalendar.DayActivity activity = new DayActivityImpl( domainName, null, imageName );
            domainActivities.add( activity );
        }

        domainActivityMap.put( key, domainActivities );

        return domainActivities;
    }

    /**
     * Null in gives null out. Every element is expected to be a GtValue.
     */
    private String[] getAsArray( GtValueList vl )
    {
        if( vl != null )
        {
            String[] values = new String [ vl.size() ];
            for( int i = 0; i < vl.size(); i++ )
            {
                values[ i ] = ((GtValue)vl.get( i )).getStringValue();
            }
            return values;
        }
        return null;
    }

    private static Color getBackground( JTable table, boolean isSelected, boolean enabled, int row, int column )
    {
        // If the cell is selected, check for multi-select mouseover coloring.
        if ( enabled && isSelected)
        {
            // The table must be a GTable once more than one row is selected. The row-count check
            // runs first and short-circuits the cast otherwise.
            if ( table.getSelectedRowCount() > 1 && ((GTable)table).isMouseOverColumn( column ) )
            {
                return TABLE_CELL_MULTISELECT_COLOR;
            }

            return table.getSelectionBackground();
        }

        // If it isn't selected, set the cell's background color.

        Color bgColor = enabled ? table.getBackground() : UIManager.getColor( "control" );

        // Odd rows use the table grid color.

        if (( row % 2 ) == 1 )
        {
            // Odd view rows (1, 3, 5, ...) take the grid color even when the table is disabled,
            // replacing the "control" color chosen above.
            Color rColor = UIManager.getColor( "Table.gridColor" );
            bgColor = rColor;
        }

        return bgColor;
    }
}
