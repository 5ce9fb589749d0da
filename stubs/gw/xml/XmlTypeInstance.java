// Stand-in for the XML framework's content of an element: its child elements by property.
package gw.xml;

import gw.internal.xml.XmlSchemaChildElementProperty;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;

import java.util.LinkedHashMap;
import java.util.Map;

public class XmlTypeInstance {

  private final XmlTypeInstanceTypeDataImpl _typeData;
  private final Map<XmlSchemaChildElementProperty, Object> _childValues = new LinkedHashMap<>();

  public XmlTypeInstance(XmlTypeInstanceTypeDataImpl typeData) {
    _typeData = typeData;
  }

  public XmlTypeInstanceTypeDataImpl get$TypeData() {
    return _typeData;
  }

  /**
   * Each value is an XmlElement, or a List of them for a repeated element, in the order first set.
   */
  public Map<XmlSchemaChildElementProperty, Object> getChildValues() {
    return _childValues;
  }
}
