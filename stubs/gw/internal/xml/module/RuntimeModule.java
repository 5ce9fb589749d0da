// Stand-in for the XML framework's module whose resources are registered at runtime.
package gw.internal.xml.module;

import gw.internal.xml.BinaryDataProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuntimeModule extends XmlModule {

  public RuntimeModule(String name, ClassLoader classLoader, List<XmlModule> dependencies, Map<String, String> settings) {
    super(dependencies, settings);
  }

  public void addRuntimeResource(String schemaPackage, String relativePath, BinaryDataProvider binaryDataProvider) {
    addResource(new SchemaResource(this, schemaPackage, relativePath, binaryDataProvider));
  }

  public static Map<String, String> makeStringStringMap(String... keysAndValues) {
    Map<String, String> map = new HashMap<>();
    for (int idx = 0; idx < keysAndValues.length; idx += 2) {
      map.put(keysAndValues[idx], keysAndValues[idx + 1]);
    }
    return map;
  }
}
