/*
 * Tests how .gx models are read: the example person model's node tree and element types, failures
 * from the schema and from inclusion values, repeated failure for an unknown subtype, XML type
 * resolution, the inclusion type list, and a label search across referenced models that stops on
 * cycles.
 */
package gw.internal.xml.gx;

import static gw.internal.xml.gx.GxTestSupport.index;
import static gw.internal.xml.gx.GxTestSupport.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlSchemaChildElementProperty;
import gw.internal.xml.XmlSchemaChildElementSimpleValueProperty;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.module.RuntimeModule;
import gw.xml.TypeRef;
import gw.xml.gx.GxException;
import gx.example.ExampleModule;

import java.util.Arrays;

import javax.xml.namespace.QName;

import org.junit.Test;

public class GxModelTest {

  @Test
  public void loadsARegisteredModelIntoItsIndex() {
    // The registered example model keeps its properties in file order, named as written, with
    // brackets and parentheses included.
    GxIndex index = index(ExampleModule.INSTANCE, "gx.example.personmodel");
    assertEquals("gx.example.Person", index.getParsedGxModel().getRootType());
    assertEquals(Arrays.asList("Name", "Age", "Role", "Scores[]", "Address", "Children[]", "(gx-example-Employee)"),
        Arrays.asList(index.getParsedGxModel().getRootNode().getChildren().keySet().toArray()));
    GxLeafNode name = (GxLeafNode)index.getParsedGxModel().getRootNode().getChildren().get("Name");
    assertEquals(GxPropertyInclusionType.KEY, name.getPropertyInclusionType());
    GxBranchNode employee = (GxBranchNode)index.getParsedGxModel().getRootNode().getChildren().get("(gx-example-Employee)");
    // The dot path starts at the root's child, so the subtype branch's name leads and the root
    // adds nothing.
    assertEquals("(gx-example-Employee).Company", employee.getChildren().get("Company").getFullDotPath());

    XmlElementTypeDataImpl root = index.getRootElementTypeData();
    // The root type's name is the package plus the root type's simple name, in the namespace
    // "urn:" plus the package.
    assertEquals("gx.example.personmodel.Person", root.getName());
    assertEquals(new QName("urn:gx.example.personmodel", "Person"), root.getQName());
    assertTrue(root.getXsdElement().isTopLevel());
    XmlTypeInstanceTypeDataImpl content = root.getTypeInstanceTypeData();
    XmlSchemaChildElementProperty age = content.getChildElementPropertyByElementName(new QName("urn:gx.example.personmodel", "Age"));
    // Age is an int in Java, yet the element's property type is Integer.
    assertEquals(TypeRef.getByJavaClass(Integer.class), age.getPropertyType());
    XmlSchemaChildElementProperty scores = content.getChildElementPropertyByElementName(new QName("urn:gx.example.personmodel", "Scores"));
    XmlTypeInstanceTypeDataImpl scoresContent = ((XmlElementTypeDataImpl)scores.getPropertyType()).getTypeInstanceTypeData();
    // "Scores[]" gives a Scores element that wraps a plural Entry.
    assertTrue(scoresContent.getChildElementPropertyByElementName(new QName("urn:gx.example.personmodel", "Entry")).isPlural());
    XmlSchemaChildElementProperty address = content.getChildElementPropertyByElementName(new QName("urn:gx.example.personmodel", "Address"));
    // Address refers to the address model, so it is not a simple value and shares that model's
    // root content.
    assertFalse(address instanceof XmlSchemaChildElementSimpleValueProperty);
    assertEquals(index(ExampleModule.INSTANCE, "gx.example.addressmodel").getRootElementTypeData().getTypeInstanceTypeData(),
        ((XmlElementTypeDataImpl)address.getPropertyType()).getTypeInstanceTypeData());
  }

  @Test
  public void aModelThatBreaksTheSchemaFailsWithTheParsersMessage() {
    try {
      // A Property without a name breaks gx.xsd, and the parser's message names the missing 'name'
      // attribute.
      index(module("t.M", "<Property labels='a'/>"), "t.m");
      fail();
    } catch (Exception ex) {
      assertTrue(ex.getMessage(), ex.getMessage().contains("'name'"));
    }
    try {
      // The value passes the schema and then fails in GxPropertyInclusionType.forId, with the
      // value itself as the message.
      index(module("t.M", "<Property name='Text' inclusion='SOMETIMES'/>"), "t.m");
      fail();
    } catch (IllegalArgumentException ex) {
      assertEquals("SOMETIMES", ex.getMessage());
    }
    // The index itself builds; the unknown subtype no.such.Type fails only when the root type is
    // built.
    GxIndex unknownSubtype = index(module("t.M", "<Property name='(no-such-Type)'/>"), "t.m");
    // Asked twice because a failed build clears the cached root, so the second call fails the same
    // way instead of returning a half-built type.
    for (int call = 0; call < 2; call++) {
      try {
        unknownSubtype.getRootElementTypeData();
        fail();
      } catch (IllegalArgumentException ex) {
        assertTrue(ex.getMessage(), ex.getMessage().contains("no.such.Type"));
      }
    }
  }

  @Test
  public void resolvesTheXmlTypeOfAJavaType() {
    assertEquals(new QName("http://www.w3.org/2001/XMLSchema", "string"), GxRuntime.resolveXmlType("java.lang.String"));
    assertEquals(new QName("http://www.w3.org/2001/XMLSchema", "int"), GxRuntime.resolveXmlType("int"));
    // An enum type maps to xs:string, like String.
    assertEquals(new QName("http://www.w3.org/2001/XMLSchema", "string"), GxRuntime.resolveXmlType(GxTestSupport.Kind.class.getName()));
    // Object has no XML type, and an unknown class name fails with a different key.
    assertGxFailure("Gx.UnableToMap", () -> GxRuntime.resolveXmlType("java.lang.Object"));
    assertGxFailure("Gx.UnableToResloveType.Xml", () -> GxRuntime.resolveXmlType("no.such.Type"));
  }

  @Test
  public void listsAndFindsThePropertyInclusionTypes() {
    assertEquals(GxPropertyInclusionType.KEY, GxPropertyInclusionType.forId("KEY"));
    try {
      GxPropertyInclusionType.forId("OPTIONAL");
      fail();
    } catch (IllegalArgumentException ex) {
      assertEquals("OPTIONAL", ex.getMessage());
    }
    // There are exactly two inclusion types, KEY then NORMAL, and both are defaults.
    assertEquals(Arrays.asList(GxPropertyInclusionType.KEY, GxPropertyInclusionType.NORMAL), Arrays.asList(GxPropertyInclusionType.getTypes().toArray()));
    assertEquals(GxPropertyInclusionType.getTypes(), GxPropertyInclusionType.getDefaultTypes());
    // Only NORMAL causes structure.
    assertTrue(GxPropertyInclusionType.NORMAL.causesStructure());
    assertFalse(GxPropertyInclusionType.KEY.causesStructure());
  }

  @Test
  public void modelHierarchyHasLabelsFollowsReferencedModelsOnce() {
    // t.A and t.B reference each other and t.B has a label; t.C and t.D form a cycle with no
    // labels.
    RuntimeModule module = module("t.A", "<Property name='Child' model='t.B'/>", "t.B", "<Property name='Child' model='t.A'/><Property name='Text' labels='x'/>",
        "t.C", "<Property name='Child' model='t.D'/>", "t.D", "<Property name='Child' model='t.C'/>");
    // Found by following t.A's Child into t.B.
    assertTrue(index(module, "t.a").getParsedGxModel().getRootNode().modelHierarchyHasLabels(module));
    // The visited set ends the t.C and t.D cycle, so the search returns false instead of looping.
    assertFalse(index(module, "t.c").getParsedGxModel().getRootNode().modelHierarchyHasLabels(module));
  }

  /**
   * Passes when the message is the key alone, or the key followed by a space and the arguments, as
   * GxException builds it.
   */
  static void assertGxFailure(String key, Runnable runnable) {
    try {
      runnable.run();
      fail("expected " + key);
    } catch (GxException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().startsWith(key + " ") || ex.getMessage().equals(key));
    }
  }
}
