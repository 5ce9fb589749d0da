// Stand-in for the XML framework's factory of the simple values of one XSD type.
package gw.internal.xml.simplevaluefactory;

import gw.xml.TypeRef;

import java.math.BigDecimal;

public class XmlSimpleValueFactory {

  private final TypeRef _valueType;

  public XmlSimpleValueFactory(TypeRef valueType) {
    _valueType = valueType;
  }

  public TypeRef getValueType() {
    return _valueType;
  }

  /**
   * The lexical form of value.
   */
  public String makeSimpleValue(Object value) {
    return value instanceof BigDecimal ? ((BigDecimal)value).toPlainString() : String.valueOf(value);
  }
}
