// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import java.awt.Graphics;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A document: page templates, the pages laid out so far and the flow that fills them. Printing
 * hands the finished pages to a JCPrinter.
 */
public class JCDocument
{
    /** One 8.5 x 11 inch page with a single 6.5 x 9 inch frame at 1 inch, which text flows into. */
    public static final List BLANK_8p5X11 = JCPageTemplate.loadTemplates(new StringReader(
        "<JCPAGETEMPLATE TITLE=\"blank\"><PAGE NAME=\"blank8p5x11\" UNIT=\"inches\" FIRST=\"true\">" +
        "<LOCATION X=\"0\" Y=\"0\"/><SIZE WIDTH=\"8.5\" HEIGHT=\"11\"/>" +
        "<FRAME NAME=\"body\" UNIT=\"inches\"><LOCATION X=\"1\" Y=\"1\"/>" +
        "<SIZE WIDTH=\"6.5\" HEIGHT=\"9\"/></FRAME><FLOWFRAME NAME=\"body\"/>" +
        "<FLOWPAGE NAME=\"blank8p5x11\"/></PAGE></JCPAGETEMPLATE>"));

    JCPrinter printer;
    final List templates = new ArrayList();
    final List pages = new ArrayList();
    JCFlow flow;

    /** The templates (JCPage objects) are copied, so a shared list is never changed. */
    public JCDocument(JCPrinter printer, List templates)
    {
        this.printer = printer;
        for( int i = 0; i < templates.size(); i++ )
        this.templates.add(((JCPage) templates.get(i)).copyTemplate());
    }

    /** The template of that name, or null. */
    public JCPage stringToTemplate(String name)
    {
        for( int i = 0; i < templates.size(); i++ )
        {
            JCPage p = (JCPage) templates.get(i);
            if( p.name.equals(name) )
            return p;
        }
        return null;
    }

    JCPage firstTemplate()
    {
        for( int i = 0; i < templates.size(); i++ )
        {
            JCPage p = (JCPage) templates.get(i);
            if( p.first )
            return p;
        }
        if( templates.isEmpty() )
        throw new IllegalStateException("The document has no page template");
        return (JCPage) templates.get(0);
    }

    /** The template that follows a page made from the given one. */
    JCPage nextTemplate(JCPage template)
    {
        JCPage next = (template.flowPageName != null) ? stringToTemplate(template.flowPageName) :
            null;
        return (next != null) ? next : template;
    }

    JCPage addPage(JCPage template)
    {
        JCPage page = template.newPage();
        pages.add(page);
        return page;
    }

    JCPage page(int index)
    {
        return (JCPage) pages.get(index);
    }

    public JCFlow getFlow()
    {
        if( flow == null )
        new JCFlow(this);
        return flow;
    }

    /** Ends any open line of the flow and counts the pages; there is always at least one. */
    public int getPageCount()
    {
        getFlow().flush();
        if( pages.isEmpty() )
        flow.getCurrentFrame();
        return pages.size();
    }

    /** The graphics the printer measures with, or a plain offscreen one. */
    public Graphics getPrinterGraphics()
    {
        Graphics g = (printer != null) ? printer.getMeasuringGraphics() : null;
        return (g != null) ? g : JCPrinter.createMeasuringGraphics();
    }

    public void setPrinter(JCPrinter printer)
    {
        this.printer = printer;
    }

    public void print() throws IOException, PrinterException
    {
        print(printer);
    }

    /** Renders every page on the printer. */
    public void print(JCPrinter printer) throws IOException, PrinterException
    {
        if( printer == null )
        throw new IllegalStateException("The document has no printer");
        getPageCount();
        printer.printDocument(this);
    }
}
