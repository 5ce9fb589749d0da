// Stand-in for the XML framework's index of one schema resource.
package gw.internal.xml;

import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.deprecated.CodegenWriter;
import gw.internal.xml.module.XmlModule;

import java.io.IOException;
import java.util.List;

public class XmlSchemaIndex {

  private final String _packageName;
  private final XmlModule _module;

  public XmlSchemaIndex(String packageName, XmlModule module) {
    _packageName = packageName;
    _module = module;
  }

  public String getPackageName() {
    return _packageName;
  }

  public XmlModule getModule() {
    return _module;
  }

  /**
   * Called while the class of typeData is generated; out writes into that class.
   */
  public void generateAdditionalCode(XmlTypeDataImpl typeData, List<GeneratedFileInfo> generatedFiles, CodegenWriter out) throws IOException {
  }
}
