// Stand-in for the XML framework's table of XSD simple types and the Java types they map.
package gw.internal.xml;

import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.xml.TypeRef;
import gw.xml.util.Pair;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

public class XmlSchemaTypeToJavaTypeMappings {

  private static final Map<QName, XmlSimpleValueFactory> FACTORIES = new HashMap<>();
  private static final Map<TypeRef, QName> SCHEMA_TYPES = new HashMap<>();

  static {
    // Only six XSD types are mapped in this stub; the framework's table also maps the other XSD
    // built-in types, such as float, short and dateTime.
    add("string", String.class);
    add("int", Integer.class, int.class);
    add("long", Long.class, long.class);
    add("boolean", Boolean.class, boolean.class);
    add("double", Double.class, double.class);
    add("decimal", BigDecimal.class);
  }

  /**
   * The first Java type is the value type of the simple values.
   */
  private static void add(String schemaType, Class<?>... javaTypes) {
    QName qName = new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, schemaType);
    FACTORIES.put(qName, new XmlSimpleValueFactory(TypeRef.getByJavaClass(javaTypes[0])));
    for (Class<?> javaType : javaTypes) {
      SCHEMA_TYPES.put(TypeRef.getByJavaClass(javaType), qName);
    }
  }

  public static Pair<QName, XmlSimpleValueFactory> javaToSchemaIfValid(TypeRef javaType) {
    QName qName = SCHEMA_TYPES.get(javaType);
    return qName == null ? null : new Pair<>(qName, FACTORIES.get(qName));
  }

  public static XmlSimpleValueFactory getSimpleValueFactory(QName schemaType) {
    return FACTORIES.get(schemaType);
  }
}
