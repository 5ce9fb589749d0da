package gw.internal.xml.gx;

import gw.api.gx.GXOptions;
import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.util.ClassUtil;
import gw.internal.xml.util.ExceptionUtil;
import gw.xml.gx.PropertyLabel;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

class GxIndexEnhancementGenerator {

  private final String enhancedClassName;
  private final String rootTypeName;
  private final boolean modelHierarchyHasLabels;

  GxIndexEnhancementGenerator(String enhancedClassName, String rootTypeName, boolean modelHierarchyHasLabels) {
    this.enhancedClassName = enhancedClassName;
    this.rootTypeName = rootTypeName;
    this.modelHierarchyHasLabels = modelHierarchyHasLabels;
  }

  GeneratedFileInfo generate() {
    String enhancementSimpleName = ClassUtil.getNameNoPackage(enhancedClassName) + "Enhancement";
    String enhancementPackage = ClassUtil.getPackage(enhancedClassName) + ".enhancements";
    String enhancementFullName = enhancementPackage + "." + enhancementSimpleName;
    
    StringBuilder source = new StringBuilder();
    source.append("package ").append(enhancementPackage).append("\n\n");
    source.append("@javax.annotation.Generated(\"gw.xml.codegen.XmlCodeGenerator\")").append("\n");
    source.append("enhancement ").append(enhancementSimpleName).append(" : ").append(enhancedClassName);
    source.append(" {\n");

    createEnhancementFactoryMethod(source, false, modelHierarchyHasLabels, false);
    createEnhancementFactoryMethod(source, true, modelHierarchyHasLabels, false);
    if (modelHierarchyHasLabels) {
      createEnhancementFactoryMethod(source, false, true, true);
      createEnhancementFactoryMethod(source, true, true, true);
    }
    source.append("}");

    try {
      byte[] bytes = source.toString().getBytes("UTF-8");
      String path = CodegenRuntimeSupport.generateClassFilePath(enhancementFullName, "gsx");
      return new GeneratedFileInfo(bytes, path, GeneratedFileInfo.Type.SOURCE);
    } catch (UnsupportedEncodingException e) {
      throw ExceptionUtil.forceThrow(e);
    }
  }

  private void createEnhancementFactoryMethod(StringBuilder source, boolean includeGxOptions, boolean includeLabels, boolean includeThroughLabels) {
    source.append("  public static function create(object : ").append(rootTypeName);
    if (includeGxOptions) {
      source.append(", options : ").append(GXOptions.class.getName());
    }
    if (includeLabels) {
      source.append(", labels : ").append(Collection.class.getName()).append('<').append(PropertyLabel.class.getName()).append('>');
    }
    if (includeThroughLabels) {
      source.append(", throughLabels : ").append(Collection.class.getName()).append('<').append(String.class.getName()).append('>');
    }
    source.append(") : ").append(enhancedClassName).append(" {\n");
    source.append("    return new ").append(enhancedClassName).append("(object");
    if (includeGxOptions) {
      source.append(", options");
    }
    if (includeLabels) {
      source.append(", labels");
    }
    if (includeThroughLabels) {
      source.append(", throughLabels");
    }
    source.append(")\n");
    source.append("  }\n\n");
  }

}
