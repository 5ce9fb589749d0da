// Stand-in for the XML framework's schema resource of a module.
package gw.internal.xml.module;

import gw.internal.xml.BinaryDataProvider;
import gw.internal.xml.XmlSchemaIndex;
import gw.internal.xml.gx.GxIndex;
import gw.internal.xml.util.ExceptionUtil;
import gw.internal.xml.util.LockingLazyVar;

import java.net.URI;

public class SchemaResource {

  private final XmlModule _module;
  private final String _schemaPackage;
  private final String _relativePath;
  private final BinaryDataProvider _binaryDataProvider;

  private final LockingLazyVar<XmlSchemaIndex> _schemaIndex = new LockingLazyVar<XmlSchemaIndex>() {
    protected XmlSchemaIndex init() {
      // A resource whose path does not end in .gx gives a null index in this stub, unlike the
      // framework, which also indexes other schema kinds such as .xsd.
      if(!_relativePath.endsWith(".gx")) {
        return null;
      }
      try {
        return new GxIndex(_schemaPackage, _module, _binaryDataProvider, new URI(_relativePath));
      } catch (Exception ex) {
        throw ExceptionUtil.forceThrow(ex);
      }
    }
  };

  SchemaResource(XmlModule module, String schemaPackage, String relativePath, BinaryDataProvider binaryDataProvider) {
    _module = module;
    _schemaPackage = schemaPackage;
    _relativePath = relativePath;
    _binaryDataProvider = binaryDataProvider;
  }

  String getSchemaPackage() {
    return _schemaPackage;
  }

  String getRelativePath() {
    return _relativePath;
  }

  public BinaryDataProvider getBinaryDataProvider() {
    return _binaryDataProvider;
  }

  /**
   * Made once: a GxIndex for a .gx resource, null for others.
   */
  public XmlSchemaIndex getSchemaIndex() {
    return _schemaIndex.get();
  }
}
