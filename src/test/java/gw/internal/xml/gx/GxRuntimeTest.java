package gw.internal.xml.gx;

import static gw.internal.xml.gx.GxModelTest.assertGxFailure;
import static gw.internal.xml.gx.GxTestSupport.bean;
import static gw.internal.xml.gx.GxTestSupport.label;
import static gw.internal.xml.gx.GxTestSupport.module;
import static gw.internal.xml.gx.GxTestSupport.newRoot;
import static gw.internal.xml.gx.GxTestSupport.options;
import static gw.internal.xml.gx.GxTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gw.api.gx.GXOptions;
import gw.internal.xml.module.RuntimeModule;
import gw.xml.XmlElement;
import gw.xml.gx.PropertyLabel;
import gx.example.ExampleModule;
import gx.example.GxExample;
import gx.example.Person;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
  public void labelsSelectTheNodesThatCarryThem() {
    String model = "<Property name='Text' labels='summary'/><Property name='Number' labels='audit'/><Property name='Child'><Property name='Text' labels='audit'/></Property>";
    GxTestSupport.Bean source = bean("a", 1);
    source.child = bean("b", 2);
    assertEquals(xml("<Bean xmlns='urn:t.m'><Text>a</Text></Bean>"), body(send(model, source, null, Arrays.asList(label("t.m", "summary")), null)));
    String audit = xml("<Bean xmlns='urn:t.m'><Number>1</Number><Child><Text>b</Text></Child></Bean>");
    assertEquals(audit, body(send(model, source, null, Arrays.asList(label("t.m", "audit"), label("t.other", "summary")), null)));
    assertEquals(audit, body(send(model, source, null, Collections.emptyList(), Arrays.asList("audit"))));
    String all = xml("<Bean xmlns='urn:t.m'><Text>a</Text><Number>1</Number><Child><Text>b</Text></Child></Bean>");
    assertEquals(all, body(send(model, source, null, Arrays.asList(label("t.m", "default_label")), null)));
    assertEquals(all, body(send(model.replaceAll(" labels='\\w+'", ""), source, null, Arrays.asList(label("t.m", "summary")), null)));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void anIncrementalSendSendsTheChanges() {
    String model = "<Property name='Text' inclusion='KEY'/><Property name='Number'/><Property name='Kind'/><Property name='Flag'/>"
        + "<Property name='Child'><Property name='Text' inclusion='KEY'/><Property name='Flag'/></Property>"
        + "<Property name='Children[]'><Property name='Text' inclusion='KEY'/><Property name='Number'/></Property>";
    GxTestSupport.Bean source = bean("r", 1);
    source.flag = true;
    source.child = bean("c", 0);
    GxTestSupport.Bean changed = bean("x", 1);
    changed.changed.add("Number");
    GxTestSupport.Bean added = bean("y", 2);
    added.changed.add("Number"); // sent whole, not as a change
    source.children = (Iterable)new GxArrayWrapper(Arrays.asList(changed, added, bean("z", 3)), Arrays.asList(added), Arrays.asList(bean("w", 4)));
    source.changed.addAll(Arrays.asList("Number", "Kind", "Children"));
    GxRuntime.changeAwareService = new GxTestSupport.ChangedProperties();
    try {
      XmlElement root = newRoot(module("t.M", model), "t.m");
      GxRuntime.marshal(source, root, options(false, true, false), null, null);
      assertEquals(xml("<Bean xmlns='urn:t.m'><Text>r</Text><Number>1</Number><Kind xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:nil='true'/><Children>"
          + "<Entry action='ADD'><Text>y</Text><Number>2</Number></Entry><Entry><Text>x</Text><Number>1</Number></Entry>"
          + "<Entry action='REMOVE'><Text>w</Text></Entry></Children></Bean>"), body(root.asUTFString()));
      assertTrue(GxElementAdditionalData.forNode(root).getShouldSend());
      GxRuntime.marshal(bean("r", 1), root, options(false, true, false), null, null);
      assertFalse(GxElementAdditionalData.forNode(root).getShouldSend());
    } finally {
      GxRuntime.changeAwareService = new DefaultGxChangeAwareService();
    }
    assertEquals(xml("<Bean xmlns='urn:t.m'><Text>r</Text><Number>1</Number></Bean>"),
        body(send("<Property name='Text' inclusion='KEY'/><Property name='Number'/>", bean("r", 1), options(false, true, false), null, null)));
  }

  @Test
  public void failuresThrowOrAreRecordedUnderTheirDotPaths() {
    GxTestSupport.Bean source = bean("a", 1);
    source.child = bean("b", 2);
    source.other = new Object();
    assertGxFailure("Gx.NoProperty", () -> send("<Property name='Missing'/>", source));
    assertGxFailure("Gx.CouldNotMap [Child.Broken]", () -> send("<Property name='Child'><Property name='Broken'/></Property>", source));
    assertGxFailure("Gx.UnableToMap", () -> send("<Property name='Other'/>", source));

    XmlElement root = newRoot(module("t.M", "<Property name='Text'/><Property name='Child'><Property name='Broken'/></Property>"
        + "<Property name='Missing'/><Property name='Other'/><Property name='Broken'/><Property name='Number'/>"), "t.m");
    GxRuntime.marshal(source, root, options(false, false, true), null, null);
    assertEquals(xml("<Bean xmlns='urn:t.m'><Text>a</Text><Number>1</Number></Bean>"), body(root.asUTFString()));
    assertTrue(GxElementAdditionalData.forNode(root).hasExceptions());
    assertEquals(Arrays.asList("Child.Broken", "Broken"), new ArrayList<>(GxElementAdditionalData.forNode(root).getErrors().keySet()));
    assertTrue(GxElementAdditionalData.forNode(root).getErrors().get("Broken") instanceof IllegalStateException);
  }

  @Test
  public void mockModeOnlyRecordsTheArguments() {
    XmlElement root = newRoot(module("t.M", "<Property name='Text'/>"), "t.m");
    GXOptions options = new GXOptions();
    List<PropertyLabel> labels = Arrays.asList(label("t.m", "default_label"));
    List<String> throughLabels = Arrays.asList("audit");
    GxRuntime.setMockMode();
    try {
      GxRuntime.marshal(bean("a", 1), root, options, labels, throughLabels);
      assertEquals(1, GxRuntime.getInvocations().size());
      GxRuntimeInvocation invocation = GxRuntime.getInvocations().get(0);
      assertEquals("a", ((GxTestSupport.Bean)invocation.getSource()).text);
      assertEquals(Arrays.asList(root, options, labels, throughLabels),
          Arrays.asList(invocation.getRootElement(), invocation.getOptions(), invocation.getLabels(), invocation.getThroughLabels()));
      assertEquals(xml("<Bean xmlns='urn:t.m'/>"), body(root.asUTFString()));
    } finally {
      GxRuntime.resetMockMode();
    }
    assertNull(GxRuntime.getInvocations());
    GxRuntime.marshal(bean("a", 1), root, null, null, null);
    assertEquals(xml("<Bean xmlns='urn:t.m'><Text>a</Text></Bean>"), body(root.asUTFString()));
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
