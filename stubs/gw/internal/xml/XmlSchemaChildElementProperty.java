// Stand-in for the XML framework's property that holds a child element, or a list of them.
package gw.internal.xml;

import gw.xml.TypeRef;
import gw.xml.XmlTypeInstance;

public class XmlSchemaChildElementProperty {

  private final TypeRef _propertyType;
  private final boolean _plural;

  public XmlSchemaChildElementProperty(TypeRef propertyType, boolean plural) {
    _propertyType = propertyType;
    _plural = plural;
  }

  public TypeRef getPropertyType() {
    return _propertyType;
  }

  public boolean isPlural() {
    return _plural;
  }

  public void setValue(XmlTypeInstance typeInstance, Object value) {
    typeInstance.getChildValues().put(this, value);
  }
}
