// Stand-in for the XML framework's element type.
package gw.internal.xml;

import gw.xml.XmlElement;

import javax.xml.namespace.QName;

public class XmlElementTypeDataImpl extends XmlTypeDataImpl {

  private final QName _qName;
  private final boolean _topLevel;
  private final XmlTypeInstanceTypeDataImpl _typeInstanceTypeData;

  public XmlElementTypeDataImpl(String name, XmlSchemaIndex schemaIndex, QName qName, boolean topLevel, XmlTypeInstanceTypeDataImpl typeInstanceTypeData) {
    super(name, schemaIndex);
    _qName = qName;
    _topLevel = topLevel;
    _typeInstanceTypeData = typeInstanceTypeData;
  }

  public QName getQName() {
    return _qName;
  }

  /**
   * The element declaration; here the type answers for it.
   */
  public XmlElementTypeDataImpl getXsdElement() {
    return this;
  }

  public boolean isTopLevel() {
    return _topLevel;
  }

  public XmlTypeInstanceTypeDataImpl getTypeInstanceTypeData() {
    return _typeInstanceTypeData;
  }

  @Override
  public XmlElement newInstance() {
    return new XmlElement(this);
  }
}
