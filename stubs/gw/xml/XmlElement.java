// Stand-in for the XML framework's element, written out through the JDK's DOM.
package gw.xml;

import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.util.ExceptionUtil;

import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps attributes, a nil flag, a text value and child elements, and serializes them by building a
 * JDK DOM tree and running an indenting identity transform; children come from the type instance's
 * child values in insertion order, each value either one element or a list.
 */
public class XmlElement {

  private final XmlElementTypeDataImpl _typeData;
  private final XmlTypeInstance _typeInstance;
  private final Map<String, String> _attributes = new LinkedHashMap<>();
  private boolean _nil;
  private String _simpleValue;

  public XmlElement(XmlElementTypeDataImpl typeData) {
    _typeData = typeData;
    _typeInstance = new XmlTypeInstance(typeData.getTypeInstanceTypeData());
  }

  public XmlElementTypeDataImpl get$TypeData() {
    return _typeData;
  }

  public XmlTypeInstance get$TypeInstance() {
    return _typeInstance;
  }

  public QName get$QName() {
    return _typeData.getQName();
  }

  public void set$Nil(boolean nil) {
    _nil = nil;
  }

  public void set$SimpleValue(String simpleValue) {
    _simpleValue = simpleValue;
  }

  public void setAttributeValue(String name, String value) {
    _attributes.put(name, value);
  }

  public String asUTFString() {
    try {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      document.appendChild(toDom(document));
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      StringWriter writer = new StringWriter();
      transformer.transform(new DOMSource(document), new StreamResult(writer));
      return writer.toString();
    } catch (Exception ex) {
      throw ExceptionUtil.forceThrow(ex);
    }
  }

  private Element toDom(Document document) {
    Element element = document.createElementNS(get$QName().getNamespaceURI(), get$QName().getLocalPart());
    for (Map.Entry<String, String> attribute : _attributes.entrySet()) {
      element.setAttribute(attribute.getKey(), attribute.getValue());
    }
    if(_nil) {
      element.setAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "xsi:nil", "true");
    }
    if(_simpleValue != null) {
      element.setTextContent(_simpleValue);
    }
    for (Object value : _typeInstance.getChildValues().values()) {
      for (Object child : value instanceof List ? (List<?>)value : Collections.singletonList(value)) {
        element.appendChild(((XmlElement)child).toDom(document));
      }
    }
    return element;
  }
}
