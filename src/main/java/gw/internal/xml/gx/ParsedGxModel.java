/*
 * Validates a .gx file against gx.xsd, then parses it with a namespace-aware DOM parser and builds
 * the node tree from the document element. The root Java type comes from that element's type
 * attribute. The target namespace is "urn:" plus the package name, for example
 * urn:gx.example.personmodel, so it does not depend on the file's content.
 */
package gw.internal.xml.gx;

import gw.internal.xml.modules.XmlModule_gw_gx;
import gw.internal.xml.util.ExceptionUtil;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlNamespace;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A .gx model, validated against gx.xsd and read into its node tree.
 */
public class ParsedGxModel {

  private final String _rootType;
  private final GxBranchNode _rootNode;
  private final XmlNamespace _targetNamespace;

  // gx.xsd is read and compiled once, for every model
  private static final LockingLazyVar<Schema> GX_SCHEMA = new LockingLazyVar<Schema>() {
    // Loaded from the gx module's registered gx.xsd resource; a read failure or a schema failure
    // is rethrown unchecked from the call to get that runs this.
    protected Schema init() {
      try (InputStream gxXsd = XmlModule_gw_gx.INSTANCE.findResourceBySchemaPackage("gw.xsd.config.gx").getBinaryDataProvider().getInputStream()) {
        return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(gxXsd));
      } catch (IOException | SAXException ex) {
        throw ExceptionUtil.forceThrow(ex);
      }
    }
  };

  public ParsedGxModel(byte[] bytes, String packageName) throws IOException {
    try {
      // Validation runs before parsing, so a file that breaks the schema fails with the parser's
      // message before any node is built; each model gets a fresh validator from the shared
      // schema.
      GX_SCHEMA.get().newValidator().validate(new StreamSource(new ByteArrayInputStream(bytes)));
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness is needed because GxBranchNode tells branches from leaves by looking
      // for Property elements in the urn:gx namespace.
      factory.setNamespaceAware(true);
      Element model = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
      _rootType = model.getAttribute("type");
      _rootNode = new GxBranchNode(null, model);
    } catch (SAXException | ParserConfigurationException ex) {
      // Parser and configuration failures come out as IOException carrying the parser's message,
      // and GxModelTest checks that message.
      throw new IOException(ex.getMessage(), ex);
    }
    _targetNamespace = new XmlNamespace("urn:" + packageName);
  }

  public String getRootType() {
    return _rootType;
  }

  public GxBranchNode getRootNode() {
    return _rootNode;
  }

  public XmlNamespace getTargetNamespace() {
    return _targetNamespace;
  }
}
