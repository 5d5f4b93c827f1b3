// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import com.klg.jclass.page.html.Graphics2DHTML;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A table whose cells are frames. Rows are created on demand through getRow (which subclasses
 * may override); cells can span rows and columns. Printed into a JCFlow, the table breaks across
 * pages between rows and repeats its header rows on every page.
 */
public class JCPageTable
{
    /** Space between a cell's edge and its text, left and right / top and bottom. */
    static final double MARGIN_X = 4;
    static final double MARGIN_Y = 2;

    /** Stands in rowList for rows not created yet. */
    protected static final Row UNINITIALISED_ROW = new Row(null, -1);

    protected JCDocument document;
    protected List rowList = new ArrayList();
    protected int rowCount;
    protected List columnList = new ArrayList();
    protected int columnCount;
    protected JCPageTable header;
    protected boolean isHeader;
    protected JCTableStyle tableStyle;
    int alignment = JCTextStyle.LEFT;

    public static class Column
    {
        JCUnit.Measure width;

        Column(JCUnit.Measure width)
        {
            this.width = (JCUnit.Measure) width.clone();
        }

        public JCUnit.Measure getWidth()
        {
            return (JCUnit.Measure) width.clone();
        }
    }

    public static class Cell
    {
        final JCPageTable table;
        final int column;
        final JCFrame frame = new JCFrame("cell", false);
        int rowSpan = 1;
        int columnSpan = 1;
        /** Hidden under a spanning cell. */
        boolean covered;

        Cell(JCPageTable table, int column)
        {
            this.table = table;
            this.column = column;
            frame.w = table.spanWidth(column, 1) - 2 * MARGIN_X;
        }

        /** Width across all the columns it spans, margins included. */
        public JCUnit.Measure getWidth()
        {
            return JCUnit.Measure.points(table.spanWidth(column, columnSpan));
        }
    }

    public static class Row
    {
        final JCPageTable table;
        final int position;
        final List cells = new ArrayList();
        Color background;
        double height;

        public Row(JCPageTable table, int position)
        {
            this.table = table;
            this.position = position;
        }

        public void setBackgroundColor(Color color)
        {
            background = color;
        }

        Cell cell(int column)
        {
            while( cells.size() <= column )
            cells.add(null);
            Cell c = (Cell) cells.get(column);
            if( c == null )
            {
                c = new Cell(table, column);
                cells.set(column, c);
            }
            return c;
        }

        /** Works out and keeps the row's height: its highest cell plus the cell margins. */
        protected JCUnit.Measure basicHeight()
        {
            LineMetrics lm = Block.metrics(JCTextStyle.DEFAULT_TEXT.getFont());
            double content = lm.getAscent() + lm.getDescent() + lm.getLeading();
            boolean any = false;
            for( int i = 0; i < cells.size(); i++ )
            {
                Cell c = (Cell) cells.get(i);
                if( c == null || c.covered || c.rowSpan > 1 || c.frame.contentHeight() == 0 )
                continue;
                content = any ? Math.max(content, c.frame.contentHeight()) :
                    c.frame.contentHeight();
                any = true;
            }
            height = content + 2 * MARGIN_Y;
            return JCUnit.Measure.points(height);
        }
    }

    public JCPageTable(JCDocument document, int columns, JCTableStyle tableStyle)
    {
        this(document, inches(columns), tableStyle);
    }

    public JCPageTable(JCDocument document, List columnWidths, JCTableStyle tableStyle)
    {
        this.document = document;
        this.tableStyle = tableStyle;
        for( int i = 0; i < columnWidths.size(); i++ )
        columnList.add(new Column((JCUnit.Measure) columnWidths.get(i)));
        columnCount = columnList.size();
    }

    /** Makes the header table of mainTable. */
    protected JCPageTable(JCDocument document, List columnWidths, JCPageTable mainTable,
        JCTableStyle tableStyle)
    {
        this(document, columnWidths, tableStyle);
        isHeader = true;
        alignment = mainTable.alignment;
    }

    private static List inches(int columns)
    {
        List list = new ArrayList();
        for( int i = 0; i < columns; i++ )
        list.add(new JCUnit.Measure(JCUnit.INCHES, 1));
        return list;
    }

    public void setColumnWidth(int column, JCUnit.Measure width)
    {
        ((Column) columnList.get(column)).width = (JCUnit.Measure) width.clone();
        if( header != null )
        header.setColumnWidth(column, width);
    }

    /** Shrinks the columns in proportion when the table is wider than the frame. */
    public void fitToFrame(JCFrame frame, JCTextStyle style)
    {
        double total = tableWidth();
        if( total > frame.w && total > 0 )
        {
            for( int i = 0; i < columnCount; i++ )
            ((Column) columnList.get(i)).width.multiply(frame.w / total);
        }
    }

    /** 2 = left, 3 = right, 4 = centred in the frame. */
    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
        if( header != null )
        header.alignment = alignment;
    }

    public JCUnit.Measure getDefaultRightMargin()
    {
        return JCUnit.Measure.points(MARGIN_X);
    }

    public JCUnit.Measure getDefaultLeftMargin()
    {
        return JCUnit.Measure.points(MARGIN_X);
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public boolean hasHeaders()
    {
        return header != null;
    }

    public JCPageTable getHeaders()
    {
        return header;
    }

    /** Makes (once) the table of header rows, which has the same columns. */
    public JCPageTable createHeaders()
    {
        if( isHeader )
        throw new IllegalArgumentException("Can't create headers for headers");
        if( header == null )
        {
            List widths = new ArrayList();
            for( int i = 0; i < columnCount; i++ )
            widths.add(((Column) columnList.get(i)).getWidth());
            header = new JCPageTable(document, widths, this, tableStyle.getHeaderStyle());
        }
        return header;
    }

    /**
     * The row at that index, created (with any missing rows before it) when needed. Row-oriented
     * alternate colours are applied on every call.
     */
    public Row getRow(int row)
    {
        if( row < 0 )
        throw new IllegalArgumentException("row out of range");
        Row rowObj;
        if( row < rowCount )
        {
            rowObj = (Row) rowList.get(row);
            if( rowObj == UNINITIALISED_ROW )
            {
                rowObj = new Row(this, row);
                rowList.set(row, rowObj);
            }
        }
        else
        {
            while( rowCount < row )
            {
                rowList.add(UNINITIALISED_ROW);
                rowCount++;
            }
            rowObj = new Row(this, row);
            rowList.add(rowObj);
            rowCount = rowList.size();
        }
        JCTableStyle.Alternate alt = tableStyle.getAlternate();
        if( alt != null && alt.rowOriented )
        rowObj.setBackgroundColor((row % 2 == 0) ? alt.c1 : alt.c2);
        return rowObj;
    }

    public Cell getCell(int row, int column)
    {
        return getRow(row).cell(column);
    }

    public JCFrame getCellFrame(int row, int column)
    {
        Cell c = getCell(row, column);
        c.frame.w = spanWidth(column, c.columnSpan) - 2 * MARGIN_X;
        return c.frame;
    }

    public void printToCell(int row, int column, JCTextStyle style, String text)
    {
        try
        {
            getCellFrame(row, column).print(style, text);
        }
        catch( EndOfFrameException e )
        {
            // cells grow with their content
            throw new IllegalStateException(e.toString());
        }
    }

    /** Joins rows x columns cells into the one at (row, column). */
    public void spanCells(int row, int column, int rows, int columns)
    {
        for( int r = row; r < row + rows; r++ )
        {
            for( int c = column; c < Math.min(columnCount, column + columns); c++ )
            getCell(r, c).covered = (r != row || c != column);
        }
        Cell origin = getCell(row, column);
        origin.rowSpan = rows;
        origin.columnSpan = Math.min(columns, columnCount - column);
        origin.frame.w = spanWidth(column, origin.columnSpan) - 2 * MARGIN_X;
    }

    /** Sum of the heights of rows first..last (0 when last < first). */
    public JCUnit.Measure getRowRangeHeight(int first, int last)
    {
        double sum = 0;
        for( int i = first; i <= last && i < rowCount; i++ )
        sum += getRow(i).basicHeight().points;
        return JCUnit.Measure.points(sum);
    }

    /** Room for body rows in the flow's current frame, less the header rows. */
    public JCUnit.Measure getAvailableHeight()
    {
        JCFrame frame = document.getFlow().getCurrentFrame();
        return JCUnit.Measure.points(frame.h - frame.used - frame.bottomMargin - headerHeight());
    }

    double spanWidth(int column, int columns)
    {
        double w = 0;
        for( int i = column; i < column + columns && i < columnCount; i++ )
        w += ((Column) columnList.get(i)).width.points;
        return w;
    }

    double tableWidth()
    {
        return spanWidth(0, columnCount);
    }

    double headerHeight()
    {
        return (header != null) ? header.getRowRangeHeight(0, header.rowCount - 1).points : 0;
    }

    /** Draws the header rows and rows from..to-1 with the top-left corner at (x, y). */
    void draw(Graphics2D g, double x, double y, int from, int to, int pageNumber)
    {
        if( header != null )
        y = header.drawRows(g, x, y, 0, header.rowCount, pageNumber);
        drawRows(g, x, y, from, to, pageNumber);
    }

    private double drawRows(Graphics2D g, double x, double y, int from, int to, int pageNumber)
    {
        for( int r = from; r < to; r++ )
        {
            Row row = getRow(r);
            double h = row.basicHeight().points;
            Color bg = (row.background != null) ? row.background : tableStyle.background;
            if( bg != null )
            {
                g.setColor(bg);
                g.fill(new Rectangle2D.Double(x, y, tableWidth(), h));
            }
            for( int c = 0; c < columnCount; c++ )
            {
                Cell cell = (c < row.cells.size()) ? (Cell) row.cells.get(c) : null;
                if( cell != null && cell.covered )
                continue;
                int span = (cell != null) ? cell.columnSpan : 1;
                double cx = x + spanWidth(0, c);
                double cw = spanWidth(c, span);
                if( cell != null )
                {
                    cell.frame.w = cw - 2 * MARGIN_X;
                    cell.frame.draw(g, cx + MARGIN_X, y + MARGIN_Y, pageNumber);
                }
                if( tableStyle.lineColor != null )
                {
                    g.setColor(tableStyle.lineColor);
                    g.setStroke(new java.awt.BasicStroke(0.5f));
                    g.draw(new Rectangle2D.Double(cx, y, cw, h));
                }
            }
            y += h;
        }
        return y;
    }

    /** Writes the header rows and rows from..to-1 as an HTML table. */
    void html(Graphics2DHTML out, int from, int to, int pageNumber)
    {
        out.output("<table cellspacing=\"0\" cellpadding=\"" + (int) MARGIN_X + "\" border=\"" +
            ((tableStyle.lineColor != null) ? 1 : 0) + "\" align=\"" + Block.align(alignment) +
            "\" style=\"border-collapse:collapse\">");
        if( header != null )
        header.htmlRows(out, 0, header.rowCount, pageNumber);
        htmlRows(out, from, to, pageNumber);
        out.output("</table>");
    }

    private void htmlRows(Graphics2DHTML out, int from, int to, int pageNumber)
    {
        for( int r = from; r < to; r++ )
        {
            Row row = getRow(r);
            Color bg = (row.background != null) ? row.background : tableStyle.background;
            out.output((bg != null) ? "<tr style=\"background:" + Block.color(bg) + "\">" : "<tr>");
            for( int c = 0; c < columnCount; c++ )
            {
                Cell cell = (c < row.cells.size()) ? (Cell) row.cells.get(c) : null;
                if( cell != null && cell.covered )
                continue;
                int span = (cell != null) ? cell.columnSpan : 1;
                out.output("<td" + ((span > 1) ? " colspan=\"" + span + "\"" : "") +
                    " style=\"width:" + Math.round(spanWidth(c, span)) + "pt\">");
                if( cell != null )
                cell.frame.html(out, pageNumber);
                out.output("</td>");
            }
            out.output("</tr>");
        }
    }
}
