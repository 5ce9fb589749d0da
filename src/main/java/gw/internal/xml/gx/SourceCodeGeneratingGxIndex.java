/*
 * Generates extra source members for the top-level element class of a GX model: an optional Label
 * enum, deprecated constructors that marshal an Object source into the new element, static create
 * factories, and accessors for send and error state. generateAdditionalCode drives everything; the
 * helpers write to a shared CodegenWriter. Factories go either into the element class as Java or
 * into a separate Gosu enhancement file, depending on a module setting. Constructors and factories
 * both end in a GxRuntime.marshal call whose five positional arguments come in the same order as
 * the generated parameters.
 */
package gw.internal.xml.gx;

import gw.api.gx.GXOptions;
import gw.internal.xml.BinaryDataProvider;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeDataImpl;
import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.deprecated.ArgumentList;
import gw.internal.xml.codegen.deprecated.CodegenWriter;
import gw.internal.xml.codegen.deprecated.DeprecatedCodegenUtil;
import gw.internal.xml.module.XmlModule;
import gw.internal.xml.util.ClassUtil;
import gw.xml.gx.GxModelExceptionBlock;
import gw.xml.gx.PropertyLabel;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

@Deprecated
public class SourceCodeGeneratingGxIndex extends GxIndex {

  /**
   * Appended after "get" in additionalTopElement, so the generated getters are get$HasExceptions
   * and get$ShouldSend.
   */
  public static final String HAS_EXCEPTIONS_PROPERTY_NAME = "$HasExceptions";
  private static final String SHOULD_SEND_PROPERTY_NAME = "$ShouldSend";
  private static final String EACH_EXCEPTION_METHOD_NAME = "eachException";
  /**
   * Always emitted as the first constant of the generated Label enum, ahead of the model's own
   * labels.
   */
  public static final String DEFAULT_LABEL = "default_label";

  public SourceCodeGeneratingGxIndex(String packageName, XmlModule module, BinaryDataProvider binaryDataProvider, URI relativePathUri)
          throws IOException {
    super(packageName, module, binaryDataProvider, relativePathUri);
  }

  @Override
  public void generateAdditionalCode(XmlTypeDataImpl typeData, List<GeneratedFileInfo> generatedFiles, CodegenWriter out) throws IOException {
    // Only element types declared at the top level of the schema get these members; any other type
    // data passes through with nothing added.
    if (typeData instanceof XmlElementTypeDataImpl) {
      XmlElementTypeDataImpl elementTypeData = (XmlElementTypeDataImpl) typeData;
      if (elementTypeData.getXsdElement().isTopLevel()) {
        // The root type name becomes the declared type of the source parameter in every generated
        // factory.
        String rootTypeName = getParsedGxModel().getRootType();
        String typeDataName = typeData.getName();
        XmlModule module = typeData.getSchemaIndex().getModule();
        GxBranchNode rootNode = getParsedGxModel().getRootNode();
        Set<String> currentModelLabels = rootNode.getCurrentModelLabels();
        // The enum is written only when the current model declares labels, so no model produces an
        // enum with default_label alone.
        if (!currentModelLabels.isEmpty()) {
          generateLabelsEnum(out, currentModelLabels);
        }
        // Whether labels parameters appear is decided by this separate hierarchy call, not by the
        // enum check above.
        boolean modelHierarchyHasLabels = rootNode.modelHierarchyHasLabels(module);
        // With labels the four overloads take (source, labels), (source, options, labels),
        // (source, labels, throughLabels) and (source, options, labels, throughLabels). Without
        // labels only (source) and (source, options) are produced.
        createCompatibilityGxConstructor(out, false, typeDataName, modelHierarchyHasLabels, false);
        createCompatibilityGxConstructor(out, true, typeDataName, modelHierarchyHasLabels, false);
        if(modelHierarchyHasLabels) {
          createCompatibilityGxConstructor(out, false, typeDataName, modelHierarchyHasLabels, true);
          createCompatibilityGxConstructor(out, true, typeDataName, modelHierarchyHasLabels, true);
        }
        // Defaults to false, so Java factories are generated unless the module turns this setting
        // on.
        boolean useGosuEnhancementsSetting = module.getBooleanSetting("gx.use-gosu-enhancements", false);
        if (useGosuEnhancementsSetting) {
          // For a type named a.b.Foo this yields a.b.enhancements.FooEnhancement.
          String enhancementName = ClassUtil.getPackage(typeDataName) + ".enhancements." +
            ClassUtil.getNameNoPackage(typeDataName) + "Enhancement";
          // A separate writer is needed because the enhancement is its own file; the element class
          // writer receives no factories in this branch.
          CodegenWriter eOut = new CodegenWriter();
          String packageName = ClassUtil.getPackage(enhancementName);
          String nameNoPackage = ClassUtil.getNameNoPackage(enhancementName);
          eOut.println("package " + packageName);
          eOut.println();
          DeprecatedCodegenUtil.addCommonClassAnnotations(eOut);
          eOut.println( "enhancement " + nameNoPackage + " : " + typeDataName + " {");
          createGxFactoryMethod_Gosu(eOut, rootTypeName, false, typeDataName, modelHierarchyHasLabels, false);
          createGxFactoryMethod_Gosu(eOut, rootTypeName, true, typeDataName, modelHierarchyHasLabels, false);
          if(modelHierarchyHasLabels) {
            createGxFactoryMethod_Gosu(eOut, rootTypeName, false, typeDataName, modelHierarchyHasLabels, true);
            createGxFactoryMethod_Gosu(eOut, rootTypeName, true, typeDataName, modelHierarchyHasLabels, true);
          }
          eOut.println();
          eOut.println( "}");
          // The enhancement text is stored as UTF-8 bytes and registered as a source file with the
          // gsx extension, next to the other generated files.
          byte[] bytes = eOut.buildResult().getBytes("UTF-8");
          generatedFiles.add(new GeneratedFileInfo(bytes,
                  CodegenRuntimeSupport.generateClassFilePath(enhancementName, "gsx"),
                  GeneratedFileInfo.Type.SOURCE));
        } else {
          // Create factory methods for Java.
          createGxFactoryMethod_Java(out, rootTypeName, false, typeDataName, modelHierarchyHasLabels, false);
          createGxFactoryMethod_Java(out, rootTypeName, true, typeDataName, modelHierarchyHasLabels, false);
          if(modelHierarchyHasLabels) {
            createGxFactoryMethod_Java(out, rootTypeName, false, typeDataName, modelHierarchyHasLabels, true);
            createGxFactoryMethod_Java(out, rootTypeName, true, typeDataName, modelHierarchyHasLabels, true);
          }
        }
        // Reached in both branches, so every top-level element class gets the send and exception
        // accessors.
        additionalTopElement(out);
      }
    }
  }

  private void generateLabelsEnum(CodegenWriter out, Set<String> labels) {
    out.appendln()
      .append("  public enum Label implements ").append(PropertyLabel.class.getName()).appendln(" {")
      .append("    ").append(DEFAULT_LABEL).appendln(", // Every property of this model is implicitly annotated with this label. Use it if you want to marshal every single property in the model");
    // Copying and sorting makes constant order independent of set iteration order. Labels {b, a}
    // come out as "a," then "b;" after default_label.
    List<String> labelStrings = new ArrayList<>(labels);
    labelStrings.sort(Comparator.naturalOrder());
    for (int i = 0; i < labelStrings.size(); i++) {
      out
        .append("    ").append(labelStrings.get(i));
      // The last constant gets no comma and no line break, so the ";" appended next ends its line.
      if (i != labels.size() - 1) {
        out.appendln(",");
      }
    }
    // getModel returns this index's package name as a string literal, and getValue returns the
    // constant's name.
    out.appendln(";").appendln().appendln("    @Override").appendln("    public String getModel() {")
      .append("      return \"").append(getPackageName()).appendln("\";")
      .appendln("    }").appendln().appendln("    @Override").appendln("    public String getValue() {").appendln("      return name();")
      .appendln("    }").appendln("  }");
  }

  private void createGxFactoryMethod_Java(CodegenWriter out, String rootTypeName, boolean includeGxOptions, String typeDataName, boolean includeLabels, boolean includeThroughLabels)
      throws IOException {
    // The same four flags drive both lists, so each declared parameter has its name in the
    // matching argument slot.
    ArgumentList parameterList = getParameterList(rootTypeName, includeGxOptions, includeLabels, includeThroughLabels);
    ArgumentList argumentList = getArgumentList(includeGxOptions, includeLabels, "xml", includeThroughLabels);
    out.println();
    // For example: public static a.b.Foo create(x.Root source, gw.api.gx.GXOptions options) {
    out.println("  public static " + typeDataName + " create(" + parameterList + ") {");
    // The checks run before the element is created, so a null collection fails with a message
    // naming the parameter. Omitted parameters get no check.
    addParameterNullabilityCheck(out, includeLabels, "labels");
    addParameterNullabilityCheck(out, includeThroughLabels, "throughLabels");
    // The new element is the marshal target, named xml to match the target argument passed above.
    out.println("    " + typeDataName + " xml = new " + typeDataName + "();");
    out.println("    " + GxRuntime.class.getName() + ".marshal(" + argumentList + ");");
    out.println("    return xml;");
    out.println("  }");
  }

  private void addParameterNullabilityCheck(CodegenWriter out, boolean addCheck, String parameterName) {
    if(addCheck) {
      out.println("    if(" + parameterName + " == null) {");
      out.println("      throw new NullPointerException(\"" + parameterName + " should not be null\");");
      out.println("    }");
    }
  }
  private void addParameterTypeCheck(CodegenWriter out, String typeName) {
    // The generated check compares the runtime type of source against the type name passed as a
    // string literal.
    out.println("    gw.internal.xml.portabletype.PortableTypeSystem.throwIfNotAssignable(\""+typeName+"\", source);");
  }

  /**
   * The source parameter is typed Object here, so the generated constructor checks its runtime
   * type against the model's root type before marshalling into this.
   */
  private void createCompatibilityGxConstructor(CodegenWriter out, boolean includeGxOptions, String typeDataName,
                                                boolean includeLabels, boolean includeThroughLabels)
    throws IOException {
    // Declaring source as Object lets one constructor accept any value, which is why the type
    // check below is emitted.
    ArgumentList parameterList = getParameterList("Object", includeGxOptions, includeLabels, includeThroughLabels);
    ArgumentList argumentList = getArgumentList(includeGxOptions, includeLabels, "this", includeThroughLabels);
    out.println();
    out.println("@Deprecated() // use create method");
    DeprecatedCodegenUtil.addBackwardsCompatibilityReference(out, "create");
    DeprecatedCodegenUtil.addVerifiedApi(out);
    out.println("  public " + ClassUtil.getNameNoPackage(typeDataName) + "(" + parameterList + ") {");
    // The generated body calls this() first, since Java requires it at the top of a constructor,
    // and the null and type checks follow.
    out.println("    this();");
    addParameterNullabilityCheck(out, includeLabels, "labels");
    addParameterNullabilityCheck(out, includeThroughLabels, "throughLabels");
    addParameterTypeCheck(out, getParsedGxModel().getRootType());
    out.append("    ").appendClassRef(GxRuntime.class).append(".marshal(" + argumentList + ");").appendln();
    out.println("  }");
  }

  /**
   * Always five arguments in the fixed order source, target, options, labels, throughLabels. A
   * parameter that is left out is passed as a literal null to keep every position.
   */
  private ArgumentList getArgumentList(boolean includeGxOptions, boolean includeLabels, String targetArgument, boolean includeThroughLabels) {
    return new ArgumentList()
      .add("source")
      .add(targetArgument)
      .add(includeGxOptions ? "options" : "null")
      .add(includeLabels ? "labels" : "null")
      .add(includeThroughLabels ? "throughLabels" : "null");
  }

  /**
   * Parameters follow the argument order, and each flag adds exactly one parameter. The labels
   * type accepts subtypes, so a collection of the generated Label enum can be passed.
   */
  private ArgumentList getParameterList(String rootTypeName, boolean includeGxOptions, boolean includeLabels, boolean includeThroughLabels) {
    ArgumentList parameterList = new ArgumentList();
    parameterList.add(rootTypeName + " source");
    if (includeGxOptions) {
      parameterList.add(GXOptions.class.getName() + " options");
    }
    if(includeLabels) {
      parameterList.add("java.util.Collection<? extends " + PropertyLabel.class.getName() + "> labels");
    }
    if(includeThroughLabels) {
      parameterList.add("java.util.Collection<String> throughLabels");
    }
    return parameterList;
  }


  private void additionalTopElement(CodegenWriter out) throws IOException {
    out.println();
    // Both getters read from GxElementAdditionalData.forNode(this), so their values come from data
    // kept for this element instance.
    out.append("  public final boolean get").append(SHOULD_SEND_PROPERTY_NAME).append("() {").appendln();
    out.append("    return gw.internal.xml.gx.GxElementAdditionalData.forNode(this).getShouldSend();").appendln();
    out.println("  }");
    out.println();
    out.append("  public final boolean get").append(HAS_EXCEPTIONS_PROPERTY_NAME).append("() {").appendln();
    out.append("    return gw.internal.xml.gx.GxElementAdditionalData.forNode(this).hasExceptions();").appendln();
    out.println("  }");
    out.println();
    out.append("  public final void ").append(EACH_EXCEPTION_METHOD_NAME).append("(").appendClassRef(GxModelExceptionBlock.class).append(" block){").appendln();
    // Each recorded error is passed to the block as (Throwable, key), with the value first and the
    // map key second.
    out.append("    for (java.util.Map.Entry<String, Throwable> entry : gw.internal.xml.gx.GxElementAdditionalData.forNode(this).getErrors().entrySet()) {").appendln();
    out.append("      block.execute(entry.getValue(), entry.getKey());").appendln();
    out.println("    }");
    out.println("  }");
    out.println();
  }

  private void createGxFactoryMethod_Gosu(CodegenWriter out, String rootTypeName, boolean includeGxOptions, String typeDataName, boolean includeLabels,
                                          boolean includeThroughLabels)
    throws IOException {
    // Gosu declares parameters as "name : Type". Unlike the Java version, the labels collection
    // type here has no wildcard.
    ArgumentList parameterList = new ArgumentList();
    parameterList.add("source : " + rootTypeName);
    if (includeGxOptions) {
      parameterList.add("options : " + GXOptions.class.getName());
    }
    if(includeLabels) {
      parameterList.add("labels : java.util.Collection<" + PropertyLabel.class.getName() + ">");
    }
    if(includeThroughLabels) {
      parameterList.add("throughLabels: java.util.Collection<String>");
    }
    // Builds the same five-slot list that getArgumentList gives with "xml" as the target.
    ArgumentList argumentList = new ArgumentList()
      .add("source")
      .add("xml")
      .add(includeGxOptions ? "options" : "null")
      .add(includeLabels ? "labels" : "null")
      .add(includeThroughLabels ? "throughLabels" : "null");
    out.println();
    out.println("  static function create(" + parameterList + ") : " + typeDataName + " {");
    addParameterNullabilityCheck(out, includeLabels, "labels");
    addParameterNullabilityCheck(out, includeThroughLabels, "throughLabels");
    out.println("    var xml = new " + typeDataName + "()");
    // Gosu statements need no semicolons, so the marshal call and the return are emitted without
    // them.
    out.append("    ").appendClassRef(GxRuntime.class).append(".marshal(" + argumentList+")").appendln();
    out.println("    return xml");
    out.println("  }");
  }
}
