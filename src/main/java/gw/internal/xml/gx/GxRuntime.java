/*
 * Marshals a Java object graph into XML elements by walking a parsed GX model tree. marshal reads
 * the options, marks the root as not to be sent, and either sets nil for a null source or hands
 * the model's root node to createElement. createElement recurses through branch nodes (one child
 * element per model property), array levels (Entry elements) and leaf nodes (simple values or
 * referenced models), filtering by labels. In incremental mode it asks the shared static
 * changeAwareService which properties changed. Mock mode makes marshal record each call in a
 * static list instead, so setMockMode must precede marshal and resetMockMode drops the list.
 */
package gw.internal.xml.gx;

import gw.api.gx.GXOptions;
import gw.internal.xml.XmlSchemaChildElementProperty;
import gw.internal.xml.XmlSchemaChildElementSimpleValueProperty;
import gw.internal.xml.XmlSchemaTypeToJavaTypeMappings;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.module.SchemaResource;
import gw.internal.xml.module.XmlModule;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.internal.xml.util.ExceptionUtil;
import gw.xml.TypeRef;
import gw.xml.TypeRefEnumConstant;
import gw.xml.TypeRefProperty;
import gw.xml.XmlElement;
import gw.xml.gx.GxException;
import gw.xml.gx.PropertyLabel;
import gw.xml.util.Pair;
import gw.xml.xsd.ArrayAction;

import java.lang.reflect.Array;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

public class GxRuntime {

  /**
   * Public and mutable; createElement reads it on each call, so replacing it changes how
   * identities, changes and property values are looked up in incremental sends.
   */
  public static GxChangeAwareService changeAwareService = new DefaultGxChangeAwareService();

  private static boolean mockMode = false;
  private static List<GxRuntimeInvocation> invocations;

  /**
   * Replaces any earlier recorded invocations with a fresh empty list.
   */
  public static void setMockMode() {
    mockMode = true;
    invocations = new ArrayList<>();
  }

  public static void resetMockMode() {
    mockMode = false;
    invocations = null;
  }

  /**
   * Returns null unless mock mode has been set.
   */
  public static List<GxRuntimeInvocation> getInvocations() {
    return invocations;
  }

  /**
   * A null options object leaves verbose, incremental and suppressExceptions all false. When the
   * model has labels, labels is streamed by modelHasSuitableLabels, so it must then be non-null.
   */
  public static void marshal(Object source, XmlElement rootElement, GXOptions options, Collection<? extends PropertyLabel> labels, Collection<String> throughLabels) {
    if(mockMode) {
      invocations.add(new GxRuntimeInvocation(source, rootElement, options, labels, throughLabels));
      return;
    }

    // Assumes the root element's schema index is a GxIndex; any other index fails the cast.
    GxIndex gxIndex = (GxIndex)rootElement.get$TypeData().getSchemaIndex();
    ParsedGxModel parsedGxModel = gxIndex.getParsedGxModel();
    boolean verbose = false;
    boolean incremental = false;
    boolean suppressExceptions = false;
    if(options != null) {
      verbose = options.getVerbose();
      incremental = options.getIncremental();
      suppressExceptions = options.getSuppressExceptions();
    }

    GxElementAdditionalData additionalData = GxElementAdditionalData.forNode(rootElement);
    // The root starts as not to be sent. Only a changed change-aware property, which passes
    // shouldSendIfNotFilteredOutByLabels as true, sets it back to true.
    additionalData.setShouldSend(false);

    if(source == null) {
      rootElement.set$Nil(true);
    } else {
      GxBranchNode rootNode = parsedGxModel.getRootNode();
      // The top call starts at array level 0, uses the index's package name as the model name, and
      // treats the model as labelled only when the root node has labels.
      createElement(rootElement, additionalData, rootNode, source, verbose, incremental, 0, suppressExceptions, gxIndex, labels, throughLabels, false, gxIndex.getPackageName(), !rootNode.getCurrentModelLabels().isEmpty());
    }
  }

  /**
   * Returns whether the destination received data that should count for the parent. Callers use
   * this result to decide whether to attach the child element at all.
   */
  private static boolean createElement(
      XmlElement destinationElement,
      GxElementAdditionalData additionalData,
      GxNode gxNode,
      Object source,
      boolean verbose,
      boolean incremental,
      int arrayLevel,
      boolean suppressExceptions,
      GxIndex gxIndex,
      Collection<? extends PropertyLabel> labels,
      Collection<String> throughLabels,
      boolean shouldSendIfNotFilteredOutByLabels,
      String modelName,
      boolean modelHasLabels) {

    // nodes whose labels don't match are skipped entirely
    if(!modelHasSuitableLabels(gxNode, labels, throughLabels, modelHasLabels, modelName)) {
      // The label check runs before the null check, so a filtered-out node yields false even for a
      // null source.
      return false;
    }

    // only mark as to be sent once the label filter has passed
    if(shouldSendIfNotFilteredOutByLabels) {
      additionalData.setShouldSend(true);
    }

    TypeRef sourceType = TypeRef.getFromObject(source);
    boolean hasData = false;

    // A null source is written as nil only when verbose and not incremental. A changed
    // change-aware property set to null reaches this point with incremental turned off and verbose
    // forced on, so the un-assignment is still sent.
    if(source == null) {
      if(verbose && !incremental) {
        destinationElement.set$Nil(true);
        return true;
      } else {
        return false;
      }
    } else if(arrayLevel > 0) {
      // Each trailing "[]" on a model property adds one array level. Entries are elements named
      // Entry in the model's target namespace, and each recursive call lowers the level by one, so
      // "items[][]" gives Entry elements nested inside Entry elements.
      XmlTypeInstanceTypeDataImpl typeInstanceType = destinationElement.get$TypeInstance().get$TypeData();
      QName entryQName = gxIndex.getParsedGxModel().getTargetNamespace().qualify("Entry");
      XmlSchemaChildElementProperty entryProperty = typeInstanceType.getChildElementPropertyByElementName(entryQName);
      TypeRef entryPropertyType = entryProperty.getPropertyType();
      List<XmlElement> entries = new ArrayList<>();
      IdentityHashMap<Object, Object> alreadyAddedBeans = new IdentityHashMap<>();

      // Added entries come first, tagged ADD, and are marshalled with incremental off so their
      // full content is sent. Their identities are recorded so the main loop below skips them.
      if(incremental && source instanceof GxArrayWrapper) {
        GxArrayWrapper changes = (GxArrayWrapper)source;
        for (Object bean : changes.getAddedEntries()) {
          alreadyAddedBeans.put(changeAwareService.getIdentity(bean), bean);
          hasData = true;
          XmlElement childElement = (XmlElement) entryPropertyType.newInstance();
          createElement(childElement, additionalData, gxNode, bean, verbose, false, arrayLevel - 1, suppressExceptions, gxIndex, labels, throughLabels, false, modelName, modelHasLabels);
          entries.add(childElement);
          childElement.setAttributeValue("action", ArrayAction.ADD.name());
        }
      }

      // Object[] is wrapped with Arrays.asList, and primitive arrays with a boxing iterator. Any
      // other non-Iterable source fails with Gx.Coerce.
      if(!(source instanceof Iterable)) {
        if(source instanceof Object[]) {
          source = Arrays.asList((Object[])source);
        } else if(sourceType.isArray() && sourceType.getComponentType().isPrimitive()) {
          // wrap a primitive java array as an Iterable
          Object primitiveArray = source;
          // Each call to iterator() starts a new iterator at index 0, and Array.get boxes each
          // element.
          source = (Iterable<Object>) () -> new Iterator<Object>() {
            private int _idx;

            @Override
            public boolean hasNext() {
              return Array.getLength(primitiveArray) > _idx;
            }

            @Override
            public Object next() {
              return Array.get(primitiveArray, _idx++);
            }

            @Override
            public void remove() {
              throw new UnsupportedOperationException();
            }
          };
        } else {
          throw new GxException(null, "Gx.Coerce", source, sourceType);
        }
      }

      // Entries are kept only if they produced data. In incremental mode, entries already written
      // as ADD are skipped by identity; in non-incremental mode the identity map stays empty, so
      // nothing is skipped.
      for (Object childObject : (Iterable<?>)source) {
        if (!(source instanceof GxArrayWrapper) || !alreadyAddedBeans.containsKey(changeAwareService.getIdentity(childObject))) {
          XmlElement childElement = (XmlElement) entryPropertyType.newInstance();
          boolean entryHasData = createElement(childElement, additionalData, gxNode, childObject, verbose, incremental, arrayLevel - 1, suppressExceptions, gxIndex, labels, throughLabels, false, modelName, modelHasLabels);
          if(entryHasData) {
            hasData = true;
            entries.add(childElement);
          }
        }
      }

      // Removed entries come last, tagged REMOVE, and always count as data. Unlike ADD, they keep
      // the current incremental flag.
      if(incremental && source instanceof GxArrayWrapper) {
        GxArrayWrapper changes = (GxArrayWrapper)source;
        for (Object bean : changes.getRemovedEntries()) {
          hasData = true;
          XmlElement childElement = (XmlElement) entryPropertyType.newInstance();
          createElement(childElement, additionalData, gxNode, bean, verbose, incremental, arrayLevel - 1, suppressExceptions, gxIndex, labels, throughLabels, false, modelName, modelHasLabels);
          entries.add(childElement);
          childElement.setAttributeValue("action", ArrayAction.REMOVE.name());
        }
      }

      // The entry list is attached only when some entry had data, so an array with nothing to send
      // leaves the destination untouched.
      if(hasData) {
        entryProperty.setValue(destinationElement.get$TypeInstance(), entries);
      }
    } else {
      XmlTypeInstanceTypeDataImpl destinationTypeData = destinationElement.get$TypeInstance().get$TypeData();

      if(gxNode instanceof GxBranchNode) {
        // copy from a complex source type to a complex destination type
        GxBranchNode gxBranchNode = (GxBranchNode) gxNode;
        // Property names carry syntax: each trailing "[]" adds an array level, and a name in
        // parentheses selects a subtype. For example, "(a-b-C)[]" gives array level 1 and element
        // name "a-b-C", looked up as the type "a.b.C".
        for (Map.Entry<String, GxNode> childEntry : gxBranchNode.getChildren().entrySet()) {
          String propertyName = childEntry.getKey();
          GxNode childNode = childEntry.getValue();

          try {
            int childArrayLevel = 0;
            while (propertyName.endsWith("[]")) {
              propertyName = propertyName.substring(0, propertyName.length() - 2);
              childArrayLevel++;
            }

            boolean isSubtype = propertyName.startsWith("(") && propertyName.endsWith(")");

            String elementName;
            if(isSubtype) {
              elementName = propertyName.substring(1, propertyName.length() - 1);
            } else {
              elementName = propertyName;
            }

            QName childQName = new QName(gxIndex.getTargetNamespaceAsDeclaredInSchema(), elementName);
            XmlSchemaChildElementProperty childElementPropertyByElementName = destinationTypeData.getChildElementPropertyByElementName(childQName);
            // A simple-value property is swapped for its wrapping element property, so that an
            // XmlElement child can be created and set.
            if(childElementPropertyByElementName instanceof XmlSchemaChildElementSimpleValueProperty) {
              childElementPropertyByElementName = ((XmlSchemaChildElementSimpleValueProperty)childElementPropertyByElementName).getWrappingElementProperty();
            }
            TypeRef destinationPropertyType = childElementPropertyByElementName.getPropertyType();
            XmlElement childElement = (XmlElement) destinationPropertyType.newInstance();

            // This is true unless the send is incremental and the child is a leaf whose inclusion
            // type does not cause structure. For example, an incremental KEY leaf is still
            // written, but it does not make this level count as having data.
            boolean childCausesStructure = !incremental || !(childNode instanceof GxLeafNode) || ((GxLeafNode)childNode).getPropertyInclusionType().causesStructure();
            boolean childHasData;
            if(isSubtype) {
              // For a subtype node, the same source object is marshalled again under the child
              // node, but only if its runtime type is assignable to the named subtype.
              TypeRef subtype = TypeRef.getByName(elementName.replace('-', '.'));
              if(subtype.isAssignableFrom(sourceType)) {
                childHasData = createElement(childElement, additionalData, childNode, source, verbose, incremental, childArrayLevel, suppressExceptions, gxIndex, labels, throughLabels, false, modelName, modelHasLabels);
              } else {
                childHasData = false;
              }
            } else {
              TypeRefProperty property = sourceType.getProperty(propertyName);
              if(property == null) {
                // A model property with no matching property on the source type is a GxException,
                // which is thrown unless exceptions are suppressed.
                throw new GxException(null, "Gx.NoProperty", propertyName, sourceType);
              } else {
                // Labels are checked before the property is read, so filtered-out properties are
                // never read.
                if(!modelHasSuitableLabels(childNode, labels, throughLabels, modelHasLabels, modelName)) {
                  childHasData = false;
                } else {
                  Object childCopyFrom = incremental ? changeAwareService.getPropertyValue(source, property) : property.getValue(source);
                  boolean childIncremental = incremental && childCausesStructure;
                  boolean childVerbose = verbose;
                  boolean shouldSendProperty = false;

                  // A changed change-aware property is marked to send. Unless the value is a
                  // GxArrayWrapper, it also makes this level have data and is sent in full. A
                  // property that is not change-aware is also sent in full, but it is not marked
                  // to send.
                  if (changeAwareService.isChangeAware(sourceType, property)) {
                    if (changeAwareService.isChanged(source, property)) {
                      shouldSendProperty = true;
                      // if it's an array, the processing below will determine if it should send anything.
                      if (!(childCopyFrom instanceof GxArrayWrapper)) {
                        hasData = true;
                        if (childIncremental) {
                          childIncremental = false;
                          if (childCopyFrom == null) {
                            // handle "un-assignments"
                            childVerbose = true;
                          }
                        }
                      }
                    }
                  } else {
                    // changes can't be tracked, so send the property in full
                    if (childIncremental) {
                      childIncremental = false;
                    }
                  }
                  childHasData = createElement(childElement, additionalData, childNode, childCopyFrom, childVerbose, childIncremental, childArrayLevel, suppressExceptions, gxIndex, labels, throughLabels, shouldSendProperty, modelName, modelHasLabels);
                }
              }
            }

            // The child element is attached only when it had data. Its class must be assignable to
            // the declared property type.
            if(childHasData) {
              if(childCausesStructure) {
                hasData = true;
              }
              TypeRef childElementType = TypeRef.getByJavaClass(childElement.getClass());
              if(destinationPropertyType.isAssignableFrom(childElementType)) {
                childElementPropertyByElementName.setValue(destinationElement.get$TypeInstance(), childElement);
              } else {
                throw new IllegalStateException(childElementType + " cannot be cast to " + destinationPropertyType);
              }
            }
          } catch (Throwable throwable) {
            // This catch covers one property at a time, so under suppression a failing property
            // does not stop its siblings. A GxException is rethrown or, when suppressed, dropped
            // without being recorded. Any other throwable is either wrapped with the node's dot
            // path or recorded against that path in additionalData.
            if(throwable instanceof GxException) {
              if (!suppressExceptions) {
                throw (GxException)throwable;
              }
            } else {
              if (suppressExceptions) {
                additionalData.addException(childNode.getFullDotPath(), throwable);
              } else {
                throw new GxException(throwable, "Gx.CouldNotMap", childNode.getFullDotPath());
              }
            }
          }
        }
      } else {
        // copy from a simple source type to a simple destination type
        GxLeafNode gxLeafNode = (GxLeafNode)gxNode;
        gxLeafNode.performRuntimeValidation();

        String referencedModel = gxLeafNode.getReferencedModel();
        // A leaf that references another model resolves that model's index and marshals into the
        // same destination element from its root node. The model name and label flag switch to the
        // referenced model's.
        if(referencedModel != null) {
          GxIndex referencedGxIndex = resolveReferencedModelSpecification(referencedModel, gxIndex.getModule());
          ParsedGxModel referencedParsedGxModel = referencedGxIndex.getParsedGxModel();
          GxBranchNode referencedModelRootNode = referencedParsedGxModel.getRootNode();
          hasData = createElement(destinationElement, additionalData, referencedModelRootNode, source, verbose, incremental, 0, suppressExceptions, referencedGxIndex, labels, throughLabels, false, referencedGxIndex.getPackageName(), !referencedModelRootNode.getCurrentModelLabels().isEmpty());
        } else {
          // Incremental leaves write nothing and return false. Their values reach the XML only
          // after a caller has turned incremental off, as happens for changed or non-change-aware
          // properties.
          if(incremental) {
            // no-op: in incremental mode the leaf value is not set here
          } else {
            hasData = true;

            // strip characters that are not legal in XML
            boolean foundMatch = false;
            if(source instanceof String) {
              String copyFromString = (String)source;
              for (int idx = 0; idx < copyFromString.length(); idx++) {
                if(isIllegalXmlChar(copyFromString.charAt(idx))) {
                  StringBuilder sb = new StringBuilder(copyFromString.length());
                  sb.append(copyFromString.substring(0, idx));
                  idx++;
                  for (; idx < copyFromString.length(); idx++) {
                    char ch = copyFromString.charAt(idx);
                    if(!isIllegalXmlChar(ch)) {
                      sb.append(ch);
                    }
                  }
                  source = sb.toString();
                  break;
                }
              }
            }

            XmlSimpleValueFactory destinationSimpleValueFactory = destinationTypeData.getSimpleValueFactory();
            TypeRef destinationValueType = destinationSimpleValueFactory.getValueType();

            // a straight-forward match
            if (destinationValueType.equals(sourceType) || destinationValueType.isAssignableFrom(sourceType)) {
              destinationElement.set$SimpleValue(destinationSimpleValueFactory.makeSimpleValue(source));
              foundMatch = true;
            }

            // an enum to String
            if (!foundMatch && sourceType.isEnum() && destinationValueType.equals(TypeRef.STRING)) {
              TypeRefEnumConstant sourceEnum = sourceType.getEnumConstantFromObject(source);
              String sourceEnumName = sourceEnum.name();
              destinationElement.set$SimpleValue(destinationSimpleValueFactory.makeSimpleValue(sourceEnumName));
              foundMatch = true;
            }

            if (!foundMatch) {
              throw new RuntimeException("Unable to map property " + destinationElement.get$QName().getLocalPart() + ", destination has wrong type, expected " + sourceType + ", but was " + destinationValueType);
            }
          }
        }

      }
    }

    return hasData;
  }

  /**
   * Returns true for unlabelled models. Otherwise it is true if any through label is among the
   * node's labels, or if any label for this model is "default_label" or among the node's labels.
   * For example, node labels {"a"} with the label (M, "a") match when modelName is M but not when
   * it is another model.
   */
  private static boolean modelHasSuitableLabels(GxNode node, Collection<? extends PropertyLabel> labels, Collection<String> throughLabels, boolean modelHasLabels, String modelName) {
    if(!modelHasLabels) {
      return true;
    }
    Set<String> modelLabels = node.getCurrentModelLabels();
    return (throughLabels != null && throughLabels.stream().anyMatch(modelLabels::contains)) || labels.stream()
        .filter(label -> label.getModel().equals(modelName))
        .map(PropertyLabel::getValue)
        .anyMatch(label -> label.equals("default_label") || modelLabels.contains(label));
  }

  /**
   * Matches characters below 0x20 other than tab, line feed and carriage return, plus 0xFFFE and
   * 0xFFFF.
   */
  private static boolean isIllegalXmlChar(char ch) {
    switch (ch) {
      case 0x00:
      case 0x01:
      case 0x02:
      case 0x03:
      case 0x04:
      case 0x05:
      case 0x06:
      case 0x07:
      case 0x08:
      case 0x0B:
      case 0x0C:
      case 0x0E:
      case 0x0F:
      case 0x10:
      case 0x11:
      case 0x12:
      case 0x13:
      case 0x14:
      case 0x15:
      case 0x16:
      case 0x17:
      case 0x18:
      case 0x19:
      case 0x1A:
      case 0x1B:
      case 0x1C:
      case 0x1D:
      case 0x1E:
      case 0x1F:
      case 0xFFFF:
      case 0xFFFE:
        return true;
    }
    return false;
  }

  /**
   * Parses the type specification, which must exist. It is then mapped to a schema type QName; an
   * unmapped enum becomes the xs:string QName, and any other unmapped type throws Gx.UnableToMap.
   */
  public static QName resolveXmlType(String typeSpecification) {
    TypeRef typeRef = TypeRef.parse(typeSpecification);
    if(!typeRef.exists()) {
      throw new GxException(null, "Gx.UnableToResloveType.Xml", typeSpecification);
    }

    Pair<QName, ? extends XmlSimpleValueFactory> pair = XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(typeRef);
    if(pair == null) {
      if(typeRef.isEnum()) {
        return gw.xsd.w3c.xmlschema.types.simple.String.$QNAME;
      }
      throw new GxException(null, "Gx.UnableToMap", typeRef);
    }
    return pair.getFirst();
  }

  /**
   * First looks up the model by relative path, for example "a.b.C" becomes "a/b/C.gx", then by
   * schema package. If both lookups fail it throws Gx.UnableToResolveModel.
   */
  static GxIndex resolveReferencedModelSpecification(String referencedModel, XmlModule xmlModule) {
    URI path;
    try {
      path = new URI(referencedModel.replace('.', '/') + ".gx");
    } catch (URISyntaxException ex) {
      throw ExceptionUtil.forceThrow(ex);
    }

    SchemaResource schemaResource = xmlModule.findResourceByRelativePath(path);
    if(schemaResource == null) {
      schemaResource = xmlModule.findResourceBySchemaPackage(referencedModel);
    }
    if(schemaResource == null) {
      throw new GxException(null, "Gx.UnableToResolveModel", path, referencedModel);
    }
    return (GxIndex)schemaResource.getSchemaIndex();
  }
}
