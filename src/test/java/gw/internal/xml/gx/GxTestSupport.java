/*
 * Builds GX models of Bean from inline property XML, registers each in a fresh RuntimeModule that
 * depends on the gw.gx module, and marshals a source object into a new root element of that model.
 * module turns name and property pairs into .gx resources, index and newRoot find a resource by
 * its schema package, and send chains the three and returns the serialized XML. ChangedProperties
 * swaps in change tracking driven by each Bean's changed set, and label builds the PropertyLabels
 * that select labelled nodes.
 */
package gw.internal.xml.gx;

import gw.api.gx.GXOptions;
import gw.internal.xml.module.RuntimeModule;
import gw.internal.xml.module.XmlModule;
import gw.internal.xml.modules.XmlModule_gw_gx;
import gw.xml.TypeRef;
import gw.xml.TypeRefProperty;
import gw.xml.XmlElement;
import gw.xml.gx.PropertyLabel;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Models written inline, registered in a RuntimeModule as a host registers them, and a bean to send.
 */
class GxTestSupport {

  public enum Kind {
    SMALL,
    LARGE
  }

  public static class Bean {
    public String text;
    public int number;
    public boolean flag;
    public Kind kind;
    public Bean child;
    public List<String> list;
    public String[] array;
    public int[] numbers;
    public List<List<String>> nested;
    public Object other;
    public Iterable<Bean> children;
    public Set<String> changed = new HashSet<>(); // the properties that ChangedProperties reports

    public String getText() { return text; }
    public int getNumber() { return number; }
    public boolean isFlag() { return flag; }
    public Kind getKind() { return kind; }
    public Bean getChild() { return child; }
    public List<String> getList() { return list; }
    public String[] getArray() { return array; }
    public int[] getNumbers() { return numbers; }
    public List<List<String>> getNested() { return nested; }
    public Object getOther() { return other; }
    public Iterable<Bean> getChildren() { return children; }
    /**
     * Throws on every call, so a model property named Broken always fails; the tests use it to
     * check that the failure is thrown as Gx.CouldNotMap or recorded under its dot path.
     */
    public String getBroken() { throw new IllegalStateException("broken getter"); }
  }

  static Bean bean(String text, int number) {
    Bean bean = new Bean();
    bean.text = text;
    bean.number = number;
    return bean;
  }

  /**
   * Each name "t.M" registers its model of Bean, given by its properties, at "t/M.gx" under the
   * package "t.m".
   */
  static RuntimeModule module(String... namesAndProperties) {
    return module(RuntimeModule.makeStringStringMap(), namesAndProperties);
  }

  static RuntimeModule module(java.util.Map<String, String> settings, String... namesAndProperties) {
    RuntimeModule module = new RuntimeModule("test", GxTestSupport.class.getClassLoader(), Arrays.<XmlModule>asList(XmlModule_gw_gx.INSTANCE), settings);
    // namesAndProperties alternates a model name and its properties, so an odd count throws
    // ArrayIndexOutOfBoundsException when it reads the last name's missing partner.
    for (int idx = 0; idx < namesAndProperties.length; idx += 2) {
      // The bytes are built once per model, and each call of the provider below opens a new stream
      // over them, so the resource can be read more than once.
      byte[] model = ("<Model xmlns='urn:gx' type='" + Bean.class.getName() + "'>" + namesAndProperties[idx + 1] + "</Model>").getBytes(StandardCharsets.UTF_8);
      String name = namesAndProperties[idx];
      // The .gx extension of the path is what makes SchemaResource build a GxIndex for the
      // resource; for example "t.M" gives package "t.m" and path "t/M.gx".
      module.addRuntimeResource(name.toLowerCase(), name.replace('.', '/') + ".gx", () -> new ByteArrayInputStream(model));
    }
    return module;
  }

  static GxIndex index(XmlModule module, String schemaPackage) {
    // The cast throws ClassCastException if the index for the package is not a GxIndex.
    return (GxIndex)module.findResourceBySchemaPackage(schemaPackage).getSchemaIndex();
  }

  static XmlElement newRoot(XmlModule module, String schemaPackage) {
    return new XmlElement(index(module, schemaPackage).getRootElementTypeData());
  }

  /**
   * Sends source through the model "t.M" of a module holding only it, and answers the XML.
   */
  static String send(String properties, Object source, GXOptions options, Collection<? extends PropertyLabel> labels, Collection<String> throughLabels) {
    // A new module is built on each call, so models from one send never mix with those of another
    // and the root element always starts empty.
    XmlElement root = newRoot(module("t.M", properties), "t.m");
    GxRuntime.marshal(source, root, options, labels, throughLabels);
    return root.asUTFString();
  }

  static String send(String properties, Object source) {
    return send(properties, source, null, null, null);
  }

  /**
   * All three flags are set explicitly, so the result does not depend on GXOptions defaults.
   */
  static GXOptions options(boolean verbose, boolean incremental, boolean suppressExceptions) {
    GXOptions options = new GXOptions();
    options.setVerbose(verbose);
    options.setIncremental(incremental);
    options.setSuppressExceptions(suppressExceptions);
    return options;
  }

  /**
   * Tracks the changes that each Bean lists.
   */
  static class ChangedProperties extends DefaultGxChangeAwareService {
    @Override
    public boolean isChangeAware(TypeRef type, TypeRefProperty property) {
      // Every property of every type counts as change aware, so each one is judged by isChanged
      // below.
      return true;
    }

    @Override
    public boolean isChanged(Object bean, TypeRefProperty property) {
      // The cast means every bean in an incremental send must be a Bean; for example, a bean whose
      // changed set holds "Number" reports its Number property as changed and no other.
      return ((Bean)bean).changed.contains(property.getName());
    }
  }

  static PropertyLabel label(String model, String value) {
    // model is the schema package of the model, such as "t.m", and value is the label itself, such
    // as "audit".
    return new PropertyLabel() {
      public String getModel() {
        return model;
      }

      public String getValue() {
        return value;
      }
    };
  }
}
