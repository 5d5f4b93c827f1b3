package COM.ralvarex.gems;

import COM.ralvarex.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.Date;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

//XXX XXX maybe this code should really go into the EBaLaunch action
public class EBA
{

  private static final int EBA_DL_PORT= 9002;
  private static final String EBA_DL_FILENAME= "/eba.jnlp";

  // XXX XXX are we doing service lookups now every time we want to update the
  //         resource status?
  public static
  BasicService getBasicService()
  {
      BasicService basic = null;
      try
      {
          basic = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
      }
      catch (UnavailableServiceException ex)
      {
      }
      return basic;
  }

  public static
  Object getEbaJnlp()
  {
      Object retval = null;

      BasicService basic = getBasicService();

      if (basic == null)
      {
          // XXX error?
          return retval;
      }

      URL my_url = basic.getCodeBase();
      try
      {
          URL eba_url = new URL(my_url.getProtocol(),
                                my_url.getHost(),
                                EBA_DL_PORT,
                                EBA_DL_FILENAME);

          Debug.println(1,
              "eba_url is "+eba_url.toString());

          Object eba_jnlp_obj = eba_url.getContent();

          Debug.println(3,
              "eba_url.getContent() returns object '"+eba_jnlp_obj.toString()+"'");

          retval = eba_jnlp_obj;
      }
      catch (Exception e)
      {
          // ignored
          //XXX pop up error?
      }
      return retval;
  }

  public static
  //XXX return type Boolean and return null on failure?
  boolean isAvailable()
  {
      Object eba_jnlp = getEbaJnlp();
      if (eba_jnlp instanceof InputStream)
      {
          try
          {
              ((InputStream)eba_jnlp).close();
          }
          catch (IOException e)
          {
          }
      }
      // return true if we got the jnlp data, false otherwise
      return eba_jnlp != null;
  }

  public static
  boolean SerializeToFile(
    Document d,
    Writer w,
    String encoding,
    String indent)
  {
      //output the DOM to the given writer
      try
      {
          TransformerFactory tf = TransformerFactory.newInstance();
          Transformer serializer = tf.newTransformer();
          serializer.setOutputProperty(OutputKeys.ENCODING, encoding);
          // indent = yes|no
          serializer.setOutputProperty(OutputKeys.INDENT, indent);
          serializer.transform(new DOMSource(d), new StreamResult(w));
      }
      catch (Exception e)
      {
          e.printStackTrace();
          return false;
      }

      return true;
  }

  public static
  boolean AppendTaggedText(Node parent, String tag_name, String text)
  {
      Document the_doc = parent.getOwnerDocument();

      Element elem = the_doc.createElement(tag_name);
      Node text_node = the_doc.createTextNode(text);
      elem.appendChild(text_node);

      parent.appendChild(elem);

      return true;
  }

  // This computes user authentication data for the EBA launch. It is recomputed whenever
  // the user launches EBA.
  public static
  long XorDateWithUser(long now, String userlogin)
  {
      long retval = now;
      long xor_userlogin = 0;
      byte[] userlogin_bytes = new byte[0];
      try
      {
          userlogin_bytes = userlogin.getBytes("utf-8");
      }
      catch (UnsupportedEncodingException e)
      {
          e.printStackTrace();
      }

      // 'xor' userlogin into xor_userlogin
      int i = 0;
      int long_bytes = 8;
      int max_bytes = (long_bytes > userlogin_bytes.length)?
                        long_bytes : userlogin_bytes.length;
      for (i = 0; i<max_bytes; i++)
      {
          int byte_pos = i%long_bytes;
          int user_pos = i%userlogin_bytes.length;

          long longbyte = (long)userlogin_bytes[user_pos];

          xor_userlogin ^= (longbyte << (8 * byte_pos));
      }
      retval = now ^ xor_userlogin;

      return retval;
  }

  // This modifies the .jnlp in memory, adding the current user's user name
  // as well an authentication token - the current time, xor'ed with the
  // user name as a 8-byte long word, converted into a hex string.
  public static
  boolean AddJnlpArguments(Document jnlp_xml, String userlogin, long authorization)
  {
      boolean retval = false;

      // find <jnlp> tag
      Node n = jnlp_xml.getFirstChild();
      while ((n != null) && !"jnlp".equals(n.getNodeName()))
          n = n.getNextSibling();

      if (n == null)
      {
          // XXX no jnlp tag?
          return retval;
      }

      Element jnlp = (Element)n;

      if (jnlp.hasAttribute("href"))
          jnlp.removeAttribute("href");

      // find <application-desc> tag
      NodeList app_desc_nl = jnlp.getElementsByTagName("application-desc");
      if (app_desc_nl.getLength()!=1)
      {
          Error e = new Error(
            "error: have "+app_desc_nl.getLength()+" application-desc sections in .jnlp file.");
          e.printStackTrace();
          return false;
      }

      Element app_desc = (Element)app_desc_nl.item(0);

      retval = AppendTaggedText(app_desc, "argument", "-T");
      retval = retval && AppendTaggedText(app_desc, "argument", "NMC");
      retval = retval && AppendTaggedText(app_desc, "argument", "-u");
      retval = retval && AppendTaggedText(app_desc, "argument", userlogin);
      retval = retval && AppendTaggedText(app_desc, "argument", "-a");
      retval = retval && AppendTaggedText(app_desc, "argument", Long.toHexString(authorization));

      return retval;
  }

  public static
  String saveJnlp(String userlogin)
  {
      String retval = null;

      Object eba_jnlp_obj = getEbaJnlp();

      if (eba_jnlp_obj == null)
          return retval;

      // eba_jnlp_obj is the download stream; the reader below closes it.

      // parse the jnlp file we got from the server and add username + auth tag
      try
      {
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          // do not resolve external entities or DTDs from the downloaded file
          dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
          dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          DocumentBuilder        db  = dbf.newDocumentBuilder();

          BufferedReader rdr =
            new BufferedReader(
                new InputStreamReader((InputStream)eba_jnlp_obj, "utf-8"));

          StringBuffer eba_jnlp_str_buf = new StringBuffer();

          String next_line = null;
          try
          {
              while ((next_line = rdr.readLine()) != null)
              {
                  eba_jnlp_str_buf.append(next_line);
                  eba_jnlp_str_buf.append('\n');
              }
          }
          finally
          {
              rdr.close();
          }

          // XXX is there a way to just pass the InputStream to the db.parse call?
          StringReader srdr = new StringReader(eba_jnlp_str_buf.toString());

          InputSource in_src = new InputSource(srdr);

          Document d = db.parse(in_src);

          // add username and encoded current date as arguments.
          Date now = new Date();
          long auth = XorDateWithUser(now.getTime(), userlogin);
          if (!AddJnlpArguments(d, userlogin, auth))
              return retval;

          // write this jnlp to a temporary file, and return pathname
          File jnlp_file = File.createTempFile("eba_", ".jnlp");
          jnlp_file.deleteOnExit();

          Writer jnlp = new OutputStreamWriter(new FileOutputStream(jnlp_file), "utf-8");
          boolean written = SerializeToFile(d, jnlp, "utf-8", "yes");
          jnlp.flush();
          jnlp.close();
          if (!written)
              return retval;

          retval = jnlp_file.getCanonicalPath();

          Debug.println(3,
            "EBA: temporary (fixed) .jnlp file has been written to '"+retval+
            "'; please check its content.");

      }
      catch (Exception e)
      {
          e.printStackTrace();
      }

      return retval;
  }

}
