/*
 * Builds the schema index of one .gx model. The constructor reads the model's bytes and parses
 * them, and the root element type is built on its first request from the model's node tree and the
 * Java type it names. Each property becomes a child element whose content follows the matching
 * Java property: a branch recurses, a leaf with a referenced model reuses that model's root
 * content, and any other leaf gets a simple value type. Each "[]" pair adds one wrapper level, and
 * code generation adds an enhancement only for the top-level element.
 */
package gw.internal.xml.gx;

import gw.internal.xml.BinaryDataProvider;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlSchemaChildElementProperty;
import gw.internal.xml.XmlSchemaIndex;
import gw.internal.xml.XmlSchemaTypeToJavaTypeMappings;
import gw.internal.xml.XmlTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.deprecated.CodegenWriter;
import gw.internal.xml.module.XmlModule;
import gw.internal.xml.util.ClassUtil;
import gw.xml.TypeRef;
import gw.xml.TypeRefProperty;
import gw.xml.gx.GxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The schema index of a .gx model: its parsed model and the element types that the model's schema
 * declares.
 */
public class GxIndex extends XmlSchemaIndex {

  private final ParsedGxModel _parsedGxModel;
  /**
   * Built lazily under the instance lock by getRootElementTypeData; it is null until then and
   * again after a failed build.
   */
  private XmlElementTypeDataImpl _rootElementTypeData;

  public GxIndex(String packageName, XmlModule module, BinaryDataProvider binaryDataProvider, URI relativePathUri) throws IOException {
    super(packageName, module);
    // The whole stream is copied into memory because ParsedGxModel reads the bytes twice, once to
    // validate them and once to parse them.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (InputStream inputStream = binaryDataProvider.getInputStream()) {
      byte[] buffer = new byte[8192];
      for (int count; (count = inputStream.read(buffer)) > 0; ) {
        bytes.write(buffer, 0, count);
      }
    }
    _parsedGxModel = new ParsedGxModel(bytes.toByteArray(), packageName);
  }

  public ParsedGxModel getParsedGxModel() {
    return _parsedGxModel;
  }

  /**
   * The namespace is "urn:" plus the package name, set by ParsedGxModel, not read from the file.
   */
  public String getTargetNamespaceAsDeclaredInSchema() {
    return _parsedGxModel.getTargetNamespace().getNamespaceURI();
  }

  /**
   * The top-level element, named after the simple name of the model's root type (of a nested class
   * too).
   */
  public synchronized XmlElementTypeDataImpl getRootElementTypeData() {
    if(_rootElementTypeData == null) {
      // For gx.example.Person the name is Person, which gives the element
      // gx.example.personmodel.Person; the '$' of a nested class becomes '.' so that only the
      // inner name is kept.
      String rootName = ClassUtil.getNameNoPackage(_parsedGxModel.getRootType().replace('$', '.'));
      Map<QName, XmlSchemaChildElementProperty> children = new HashMap<>();
      // assigned before it is filled, so that a model that references itself finds its own root
      _rootElementTypeData = new XmlElementTypeDataImpl(getPackageName() + "." + rootName, this,
          _parsedGxModel.getTargetNamespace().qualify(rootName), true, new XmlTypeInstanceTypeDataImpl(children, null));
      try {
        // An unknown root type or subtype fails here, so the reset below runs.
        addChildElements(children, _parsedGxModel.getRootNode(), TypeRef.getByName(_parsedGxModel.getRootType()), _rootElementTypeData.getName());
      } catch (RuntimeException ex) {
        // a model whose types can't be found fails each time it is asked, not only the first
        _rootElementTypeData = null;
        throw ex;
      }
    }
    return _rootElementTypeData;
  }

  /**
   * One child element per node of branch, whose properties are read from javaType.
   */
  private void addChildElements(Map<QName, XmlSchemaChildElementProperty> children, GxBranchNode branch, TypeRef javaType, String typeName) {
    // Keys are the names as written, such as "Scores[]" or "(gx-example-Employee)".
    for (Map.Entry<String, GxNode> childEntry : branch.getChildren().entrySet()) {
      String elementName = childEntry.getKey().replace("[]", "");
      // Each "[]" is two characters, so "Scores[]" gives Scores at level 1 and "Grid[][]" gives
      // Grid at level 2.
      int arrayLevel = (childEntry.getKey().length() - elementName.length()) / 2;
      TypeRef childType;
      // A parenthesised name is a subtype with '-' in place of '.': "(gx-example-Employee)"
      // becomes the element gx-example-Employee and the type gx.example.Employee, whose properties
      // are then read from that type.
      if(elementName.startsWith("(")) {
        elementName = elementName.substring(1, elementName.length() - 1);
        childType = TypeRef.getByName(elementName.replace('-', '.'));
      } else {
        TypeRefProperty property = javaType.getProperty(elementName);
        // A name with no matching Java property leaves childType null, which makeContent records
        // on a leaf as a Gx.NoProperty failure.
        childType = property == null ? null : property.getPropertyType();
      }
      // Each level steps to the component type, so Scores of type int[] becomes int; the loop
      // stops early if a level has no component type.
      for (int level = 0; level < arrayLevel && childType != null; level++) {
        childType = childType.getComponentType();
      }
      // Type names chain with '_', for example gx.example.personmodel.Person_Scores, and its
      // entries are Person_Scores_Entry.
      String childTypeName = typeName + "_" + elementName;
      XmlTypeInstanceTypeDataImpl content = makeContent(childEntry.getValue(), childType, elementName, javaType, childTypeName);
      // each "[]" level wraps the content in an element whose only child is a repeated Entry
      for (int level = 0; level < arrayLevel; level++) {
        Map<QName, XmlSchemaChildElementProperty> entry = new HashMap<>();
        QName entryQName = _parsedGxModel.getTargetNamespace().qualify("Entry");
        // The Entry property is plural (true), so an array maps to a sequence of Entry children;
        // with two levels, the outer Entry wraps the inner wrapper.
        entry.put(entryQName, new XmlSchemaChildElementProperty(new XmlElementTypeDataImpl(childTypeName + "_Entry", this, entryQName, false, content), true));
        content = new XmlTypeInstanceTypeDataImpl(entry, null);
      }
      QName childQName = _parsedGxModel.getTargetNamespace().qualify(elementName);
      // The property element itself is singular; it is keyed by its QName, so a second key with
      // the same element name would replace the first.
      children.put(childQName, new XmlSchemaChildElementProperty(new XmlElementTypeDataImpl(childTypeName, this, childQName, false, content), false));
    }
  }

  /**
   * Works out the content of one child element; javaType is null when no Java property matched,
   * and ownerType names the type that was searched, for the error.
   */
  private XmlTypeInstanceTypeDataImpl makeContent(GxNode node, TypeRef javaType, String propertyName, TypeRef ownerType, String typeName) {
    if(node instanceof GxBranchNode) {
      Map<QName, XmlSchemaChildElementProperty> children = new HashMap<>();
      addChildElements(children, (GxBranchNode)node, javaType, typeName);
      return new XmlTypeInstanceTypeDataImpl(children, null);
    }
    GxLeafNode leaf = (GxLeafNode)node;
    try {
      if(leaf.getReferencedModel() != null) {
        // The referenced model's root content is shared, not copied, which is why GxModelTest
        // finds the Address content equal to the address model's root content.
        return GxRuntime.resolveReferencedModelSpecification(leaf.getReferencedModel(), getModule()).getRootElementTypeData().getTypeInstanceTypeData();
      }
      if(javaType == null) {
        throw new GxException(null, "Gx.NoProperty", propertyName, ownerType);
      }
      // Maps the Java type name to an XML Schema type, for example int to xs:int and an enum to
      // xs:string; an unmappable type throws GxException, which is caught below.
      QName xmlType = GxRuntime.resolveXmlType(javaType.toString());
      return new XmlTypeInstanceTypeDataImpl(new HashMap<>(), XmlSchemaTypeToJavaTypeMappings.getSimpleValueFactory(xmlType));
    } catch (GxException ex) {
      // a leaf that can't be typed fails only itself, when it is sent
      leaf.setRuntimeValidationException(ex);
      // The leaf is left with neither children nor a value factory.
      return new XmlTypeInstanceTypeDataImpl(new HashMap<>(), null);
    }
  }

  @Override
  public void generateAdditionalCode(XmlTypeDataImpl typeData, List<GeneratedFileInfo> generatedFiles, CodegenWriter out) throws IOException {
    // Nested element types, such as Bean_Text, get nothing; the root element gets one enhancement
    // file.
    if(typeData instanceof XmlElementTypeDataImpl && ((XmlElementTypeDataImpl)typeData).getXsdElement().isTopLevel()) {
      // Labels found anywhere through referenced models decide whether the generator adds the
      // label overloads.
      boolean modelHierarchyHasLabels = _parsedGxModel.getRootNode().modelHierarchyHasLabels(getModule());
      generatedFiles.add(new GxIndexEnhancementGenerator(typeData.getName(), _parsedGxModel.getRootType(), modelHierarchyHasLabels).generate());
    }
  }
}
