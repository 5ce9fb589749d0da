// Stand-in for the XML framework's type of xs:string.
package gw.xsd.w3c.xmlschema.types.simple;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

public class String {

  public static final QName $QNAME = new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "string");
}
