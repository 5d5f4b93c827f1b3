// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads page templates from XML: JCPAGETEMPLATE holds PAGE elements (NAME, UNIT, FIRST) with a
 * LOCATION, a SIZE, FRAME elements (NAME, UNIT, LOCATION, SIZE), a FLOWFRAME naming the frame
 * text flows into and a FLOWPAGE naming the template of the following pages.
 */
public class JCPageTemplate
{
    private JCPageTemplate()
    {
    }

    /** Returns the templates as a list of JCPage. */
    public static List loadTemplates(Reader reader)
    {
        Document xml;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The DTD is not needed and may not exist: resolve it to nothing.
            builder.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            xml = builder.parse(new InputSource(reader));
        }
        catch( ParserConfigurationException e )
        {
            throw new IllegalArgumentException(e.toString());
        }
        catch( SAXException e )
        {
            throw new IllegalArgumentException("Bad page template: " + e.getMessage());
        }
        catch( IOException e )
        {
            throw new IllegalArgumentException("Cannot read page template: " + e.getMessage());
        }

        List templates = new ArrayList();
        NodeList pages = xml.getElementsByTagName("PAGE");
        for( int i = 0; i < pages.getLength(); i++ )
        {
            Element pe = (Element) pages.item(i);
            JCUnit unit = JCUnit.forName(pe.getAttribute("UNIT"));
            JCPage page = new JCPage();
            page.name = pe.getAttribute("NAME");
            page.first = "true".equalsIgnoreCase(pe.getAttribute("FIRST"));
            for( Node n = pe.getFirstChild(); n != null; n = n.getNextSibling() )
            {
                if( !(n instanceof Element) )
                continue;
                Element e = (Element) n;
                String tag = e.getTagName();
                if( tag.equals("SIZE") )
                {
                    page.width = unit.toPoints(number(e, "WIDTH"));
                    page.height = unit.toPoints(number(e, "HEIGHT"));
                }
                else if( tag.equals("FRAME") )
                page.frames.add(frame(e));
                else if( tag.equals("FLOWFRAME") )
                page.flowFrameName = e.getAttribute("NAME");
                else if( tag.equals("FLOWPAGE") )
                page.flowPageName = e.getAttribute("NAME");
            }
            templates.add(page);
        }
        return templates;
    }

    private static JCFrame frame(Element fe)
    {
        JCUnit unit = JCUnit.forName(fe.getAttribute("UNIT"));
        JCFrame frame = new JCFrame(fe.getAttribute("NAME"), true);
        for( Node n = fe.getFirstChild(); n != null; n = n.getNextSibling() )
        {
            if( !(n instanceof Element) )
            continue;
            Element e = (Element) n;
            if( e.getTagName().equals("LOCATION") )
            {
                frame.x = unit.toPoints(number(e, "X"));
                frame.y = unit.toPoints(number(e, "Y"));
            }
            else if( e.getTagName().equals("SIZE") )
            {
                frame.w = unit.toPoints(number(e, "WIDTH"));
                frame.h = unit.toPoints(number(e, "HEIGHT"));
            }
        }
        return frame;
    }

    private static double number(Element e, String attribute)
    {
        String s = e.getAttribute(attribute).trim();
        return (s.length() == 0) ? 0 : Double.parseDouble(s);
    }
}
