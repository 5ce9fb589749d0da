// Stand-in for the XML framework's namespace.
package gw.xml;

import javax.xml.namespace.QName;

/**
 * Pairs a URI with local names.
 */
public class XmlNamespace {

  private final String _uri;

  public XmlNamespace(String uri) {
    _uri = uri;
  }

  public String getNamespaceURI() {
    return _uri;
  }

  public QName qualify(String localPart) {
    return new QName(_uri, localPart);
  }
}
