// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

/**
 * Breaks text into lines at spaces (or inside a word wider than a line) and hands every
 * finished line to place. The open line stays here until a newline, a wrap or flush.
 */
abstract class TextComposer
{
    Block.Line open;

    abstract double lineWidth();

    abstract void place(Block block) throws EndOfFrameException;

    void print(JCTextStyle style, String text) throws EndOfFrameException
    {
        int start = 0;
        while( true )
        {
            int nl = text.indexOf('\n', start);
            String part = (nl < 0) ? text.substring(start) : text.substring(start, nl);
            int i = 0;
            while( i < part.length() )
            {
                int j = i;
                while( j < part.length() && part.charAt(j) != ' ' )
                j++;
                while( j < part.length() && part.charAt(j) == ' ' )
                j++;
                add(style, part.substring(i, j));
                i = j;
            }
            if( nl < 0 )
            break;
            newLine(style);
            start = nl + 1;
        }
    }

    void print(JCTextStyle style, TextMacro macro) throws EndOfFrameException
    {
        double w = Block.width(style.getFont(), macro.sample());
        if( open != null && !open.isEmpty() && open.width + w > lineWidth() )
        flush();
        if( open == null )
        open = new Block.Line();
        open.add(style, macro, w);
    }

    private void add(JCTextStyle style, String token) throws EndOfFrameException
    {
        if( open == null )
        open = new Block.Line();
        double avail = Math.max(1, lineWidth());
        if( !open.isEmpty() && open.width + Block.width(style.getFont(), token.stripTrailing()) > avail )
        {
            flush();
            open = new Block.Line();
            token = token.stripLeading();
            if( token.length() == 0 )
            return;
        }
        // a word wider than a whole line is cut where it reaches the edge
        while( token.length() > 1 &&
            open.width + Block.width(style.getFont(), token.stripTrailing()) > avail )
        {
            int k = 1;
            while( k < token.length() &&
                open.width + Block.width(style.getFont(), token.substring(0, k + 1)) <= avail )
            k++;
            String head = token.substring(0, k);
            open.add(style, head, Block.width(style.getFont(), head));
            flush();
            open = new Block.Line();
            token = token.substring(k);
        }
        open.add(style, token, Block.width(style.getFont(), token));
    }

    /** Ends the open line; without one, adds an empty line in the given style. */
    void newLine(JCTextStyle style) throws EndOfFrameException
    {
        if( open == null )
        open = new Block.Line();
        if( open.isEmpty() )
        open.emptyStyle = style;
        flush();
    }

    void flush() throws EndOfFrameException
    {
        if( open != null )
        {
            Block.Line line = open;
            open = null;
            line.measure();
            place(line);
        }
    }
}
