package gw.internal.xml.gx;

import static gw.internal.xml.gx.GxTestSupport.bean;
import static gw.internal.xml.gx.GxTestSupport.options;
import static gw.internal.xml.gx.GxTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gx.example.GxExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
