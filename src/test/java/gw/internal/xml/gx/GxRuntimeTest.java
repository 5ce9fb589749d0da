package gw.internal.xml.gx;

import static gw.internal.xml.gx.GxModelTest.assertGxFailure;
import static gw.internal.xml.gx.GxTestSupport.bean;
import static gw.internal.xml.gx.GxTestSupport.label;
import static gw.internal.xml.gx.GxTestSupport.module;
import static gw.internal.xml.gx.GxTestSupport.newRoot;
import static gw.internal.xml.gx.GxTestSupport.options;
import static gw.internal.xml.gx.GxTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gw.internal.xml.module.RuntimeModule;
import gw.xml.XmlElement;
import gx.example.ExampleModule;
import gx.example.GxExample;
import gx.example.Person;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class GxRuntimeTest {

  private static final String LEAVES = "<Property name='Text'/><Property name='Number'/><Property name='Flag'/><Property name='Kind'/>"
      + "<Property name='Child'><Property name='Text'/></Property>";

  @Test
  public void aFullSendCopiesLeavesAndBranches() {
    GxTestSupport.Bean source = bean("a\u0001b\uFFFFc", 42);
    source.flag = true;
    source.kind = GxTestSupport.Kind.LARGE;
    source.child = bean("inner", 0);
    assertEquals(xml("<Bean xmlns='urn:t.m'><Text>abc</Text><Number>42</Number><Flag>true</Flag><Kind>LARGE</Kind><Child><Text>inner</Text></Child></Bean>"),
        body(send(LEAVES, source)));

    String nils = "<Bean xmlns='urn:t.m'><Text xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:nil='true'/><Number>0</Number>"
        + "<Flag>false</Flag><Kind xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:nil='true'/>"
        + "<Child xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:nil='true'/></Bean>";
    assertEquals(xml(nils), body(send(LEAVES, new GxTestSupport.Bean(), options(true, false, false), null, null)));
    assertEquals(xml("<Bean xmlns='urn:t.m'><Number>0</Number><Flag>false</Flag></Bean>"), body(send(LEAVES, new GxTestSupport.Bean())));
    assertEquals(xml("<Bean xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:nil='true' xmlns='urn:t.m'/>"), body(send(LEAVES, null)));
  }

  @Test
  public void arraysSendOneEntryPerItemWithData() {
    GxTestSupport.Bean source = new GxTestSupport.Bean();
    source.list = Arrays.asList("a", null, "b");
    source.array = new String[] {"c"};
    source.numbers = new int[] {1, 2};
    source.nested = Arrays.asList(Arrays.asList("d", "e"), Arrays.asList("f"));
    assertEquals(xml("<Bean xmlns='urn:t.m'><List><Entry>a</Entry><Entry>b</Entry></List><Array><Entry>c</Entry></Array>"
            + "<Numbers><Entry>1</Entry><Entry>2</Entry></Numbers><Nested><Entry><Entry>d</Entry><Entry>e</Entry></Entry><Entry><Entry>f</Entry></Entry></Nested></Bean>"),
        body(send("<Property name='List[]'/><Property name='Array[]'/><Property name='Numbers[]'/><Property name='Nested[][]'/>", source)));
    assertGxFailure("Gx.Coerce", () -> send("<Property name='Text[]'/>", bean("x", 0)));
  }

  @Test
  public void aSubtypeBranchIsSentOnlyForItsSubtype() {
    XmlElement root = newRoot(ExampleModule.INSTANCE, "gx.example.personmodel");
    GxRuntime.marshal(new Person("Bo", 3, null, null, null, null), root, null, null, null);
    assertEquals(xml("<Person xmlns='urn:gx.example.personmodel'><Name>Bo</Name><Age>3</Age></Person>"), body(root.asUTFString()));
  }

  @Test
  public void referencedModelsMapTheValueThroughTheirRoot() {
    // t.S is found by its path, then by its package when it references itself; it has no labels, so sends all
    RuntimeModule module = module("t.M", "<Property name='Text' labels='top'/><Property name='Number'/><Property name='Child' model='t.S' labels='top'/>",
        "t.S", "<Property name='Text'/><Property name='Child' model='t.s'/>");
    GxTestSupport.Bean source = bean("a", 1);
    source.child = bean("b", 2);
    source.child.child = bean("c", 3);
    source.child.child.child = bean("d", 4);
    XmlElement root = newRoot(module, "t.m");
    GxRuntime.marshal(source, root, null, Arrays.asList(label("t.m", "top")), null);
    assertEquals(xml("<Bean xmlns='urn:t.m'><Text>a</Text><Child><Text xmlns='urn:t.s'>b</Text><Child xmlns='urn:t.s'><Text>c</Text>"
        + "<Child><Text>d</Text></Child></Child></Child></Bean>"), body(root.asUTFString()));
    assertGxFailure("Gx.UnableToResolveModel", () -> send("<Property name='Child' model='t.Nowhere'/>", source));
  }

  @Test
  public void theExampleSendsAnEmployee() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      GxExample.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String text = printed.toString("UTF-8");
    assertTrue(text, text.contains("public static gx.example.personmodel.Person create(gx.example.Person source) {"));
    String expected = "<Person xmlns='urn:gx.example.personmodel'><Name>Ada</Name><Age>36</Age><Role>ENGINEER</Role>"
        + "<Scores><Entry>90</Entry><Entry>85</Entry></Scores>"
        + "<Address><City xmlns='urn:gx.example.addressmodel'>London</City><Street xmlns='urn:gx.example.addressmodel'>1 Main St</Street></Address>"
        + "<Children><Entry><Name>Tom</Name><Age>7</Age></Entry></Children>"
        + "<gx-example-Employee><Company>Acme</Company></gx-example-Employee></Person>";
    assertEquals(xml(expected), body(text.substring(text.indexOf("<?xml"))));
  }

  /**
   * The XML without its declaration and the whitespace between elements.
   */
  static String body(String xml) {
    return xml.substring(xml.indexOf("?>") + 2).replaceAll(">\\s+<", "><").trim();
  }

  static String xml(String singleQuoted) {
    return singleQuoted.replace('\'', '"');
  }
}
