// Stand-in for the XML framework's property that holds the simple value of a child element.
package gw.internal.xml;

import gw.xml.TypeRef;

public class XmlSchemaChildElementSimpleValueProperty extends XmlSchemaChildElementProperty {

  private final XmlSchemaChildElementProperty _wrappingElementProperty;

  public XmlSchemaChildElementSimpleValueProperty(XmlSchemaChildElementProperty wrappingElementProperty, TypeRef valueType) {
    super(valueType, false);
    _wrappingElementProperty = wrappingElementProperty;
  }

  public XmlSchemaChildElementProperty getWrappingElementProperty() {
    return _wrappingElementProperty;
  }
}
