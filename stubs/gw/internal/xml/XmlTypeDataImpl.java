// Stand-in for the XML framework's type of a schema component; its instances are XmlElements.
package gw.internal.xml;

import gw.xml.TypeRef;
import gw.xml.XmlElement;

public class XmlTypeDataImpl extends TypeRef {

  private final String _name;
  private final XmlSchemaIndex _schemaIndex;

  public XmlTypeDataImpl(String name, XmlSchemaIndex schemaIndex) {
    super(XmlElement.class, null);
    _name = name;
    _schemaIndex = schemaIndex;
  }

  public String getName() {
    return _name;
  }

  public XmlSchemaIndex getSchemaIndex() {
    return _schemaIndex;
  }
}
