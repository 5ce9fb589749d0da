// Stand-in for the XML framework's module: schema resources, the modules it depends on, settings.
package gw.internal.xml.module;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Keeps schema resources and finds one by relative path or schema package, checking its own list
 * before searching each dependency depth-first; settings are read as booleans with a default.
 */
public abstract class XmlModule {

  private final List<XmlModule> _dependencies;
  private final Map<String, String> _settings;
  private final List<SchemaResource> _resources = new ArrayList<>();

  protected XmlModule(List<XmlModule> dependencies, Map<String, String> settings) {
    _dependencies = dependencies;
    _settings = settings;
  }

  void addResource(SchemaResource resource) {
    _resources.add(resource);
  }

  public SchemaResource findResourceByRelativePath(URI relativePath) {
    return findResource(resource -> resource.getRelativePath().equals(relativePath.toString()));
  }

  public SchemaResource findResourceBySchemaPackage(String schemaPackage) {
    return findResource(resource -> resource.getSchemaPackage().equals(schemaPackage));
  }

  /**
   * Own resources first, then those of the dependencies.
   */
  private SchemaResource findResource(Predicate<SchemaResource> matches) {
    for (SchemaResource resource : _resources) {
      if(matches.test(resource)) {
        return resource;
      }
    }
    for (XmlModule dependency : _dependencies) {
      SchemaResource resource = dependency.findResource(matches);
      if(resource != null) {
        return resource;
      }
    }
    return null;
  }

  public boolean getBooleanSetting(String name, boolean defaultValue) {
    String value = _settings.get(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }
}
