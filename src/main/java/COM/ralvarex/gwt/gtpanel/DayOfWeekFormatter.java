package COM.ralvarex.gwt.gtpanel;

/**
 * Formatter for days of the week. Objects passed to this formatter are GtValues and they are
 * formatted as Strings. A table gives each column of this kind a renderer of its own.
 */
public class DayOfWeekFormatter extends StringFormatter
    {
    }
