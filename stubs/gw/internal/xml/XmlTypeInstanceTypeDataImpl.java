// Stand-in for the XML framework's content type of an element: simple, or its child elements.
package gw.internal.xml;

import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;

import java.util.Map;

import javax.xml.namespace.QName;

public class XmlTypeInstanceTypeDataImpl {

  private final Map<QName, XmlSchemaChildElementProperty> _childElementProperties;
  private final XmlSimpleValueFactory _simpleValueFactory;

  public XmlTypeInstanceTypeDataImpl(Map<QName, XmlSchemaChildElementProperty> childElementProperties, XmlSimpleValueFactory simpleValueFactory) {
    _childElementProperties = childElementProperties;
    _simpleValueFactory = simpleValueFactory;
  }

  /**
   * A single child with simple content is answered by its simple value property.
   */
  public XmlSchemaChildElementProperty getChildElementPropertyByElementName(QName elementName) {
    XmlSchemaChildElementProperty property = _childElementProperties.get(elementName);
    if(property != null && !property.isPlural()) {
      XmlSimpleValueFactory factory = ((XmlElementTypeDataImpl)property.getPropertyType()).getTypeInstanceTypeData().getSimpleValueFactory();
      if(factory != null) {
        return new XmlSchemaChildElementSimpleValueProperty(property, factory.getValueType());
      }
    }
    return property;
  }

  /**
   * Null for complex content.
   */
  public XmlSimpleValueFactory getSimpleValueFactory() {
    return _simpleValueFactory;
  }
}
