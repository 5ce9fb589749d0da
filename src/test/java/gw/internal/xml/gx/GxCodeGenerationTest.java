/*
 * Checks the code generated for a model's root element by SourceCodeGeneratingGxIndex and GxIndex:
 * the constructors and create factories, how labels double them and add a Label enum, the
 * Gosu-enhancement variant, and that nested elements get nothing. Models are built through
 * GxTestSupport around its Bean type, and the output is checked by counting exact substrings.
 */
package gw.internal.xml.gx;

import static gw.internal.xml.gx.GxTestSupport.index;
import static gw.internal.xml.gx.GxTestSupport.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.deprecated.CodegenWriter;
import gw.internal.xml.module.RuntimeModule;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.junit.Test;

public class GxCodeGenerationTest {

  /**
   * The labels pub, zeta and alpha sit on a plain leaf and a referencing leaf, so the model itself
   * has labels.
   */
  private static final String LABELLED = "<Property name='Text' labels='pub zeta'/><Property name='Child' model='t.m' labels='alpha'/>";

  @Test
  public void addsFactoriesAndMembersToTheTopLevelElementClass() throws Exception {
    // Without labels, the constructor and create each appear twice.
    String plain = generate(module("t.M", "<Property name='Text'/>"), true);
    assertEquals(2, count(plain, "  public Bean(Object source"));
    assertEquals(2, count(plain, ".throwIfNotAssignable(\"" + GxTestSupport.Bean.class.getName() + "\", source);"));
    assertEquals(2, count(plain, "  public static t.m.Bean create(" + GxTestSupport.Bean.class.getName() + " source"));
    assertFalse(plain.contains("enum Label"));
    assertTrue(plain.contains("public final boolean get$ShouldSend()") && plain.contains("public final boolean get$HasExceptions()")
        && plain.contains("public final void eachException(gw.xml.gx.GxModelExceptionBlock block)"));

    String labelled = generate(module("t.M", LABELLED), true);
    // Labels double each overload, from two to four.
    assertEquals(4, count(labelled, "  public Bean(Object source"));
    assertEquals(4, count(labelled, "  public static t.m.Bean create("));
    // The expected enum order, alpha, pub, zeta, differs from the written order, pub, zeta, alpha;
    // the model is named t.m.
    assertTrue(labelled, labelled.contains("\n    alpha,\n    pub,\n    zeta;\n") && labelled.contains("return \"t.m\";"));
    // default_label comes before the model's own labels.
    assertTrue(labelled.indexOf("    default_label, //") < labelled.indexOf("    alpha,"));

    // labels only in a referenced model: the overloads take labels, but the model has no Label enum
    String referencing = generate(module("t.M", "<Property name='Child' model='t.S'/>", "t.S", "<Property name='Text' labels='x'/>"), true);
    assertEquals(4, count(referencing, "  public static t.m.Bean create("));
    assertFalse(referencing.contains("enum Label"));

    // A nested element yields no text and no files.
    assertEquals("", generate(module("t.M", "<Property name='Text'/>"), false));
  }

  @Test
  public void withGosuEnhancementsTheFactoriesGoIntoAnEnhancement() throws Exception {
    // The gx.use-gosu-enhancements module property moves create into a generated .gsx enhancement,
    // while the constructors stay in the class.
    RuntimeModule module = module(RuntimeModule.makeStringStringMap("gx.use-gosu-enhancements", "true"), "t.M", LABELLED);
    String generated = generate(module, true);
    assertEquals(4, count(generated, "  public Bean(Object source"));
    assertEquals(0, count(generated, "public static t.m.Bean create("));
    assertEquals(1, count(generated, "t/m/enhancements/BeanEnhancement.gsx SOURCE\npackage t.m.enhancements\n"));
    assertEquals(1, count(generated, "enhancement BeanEnhancement : t.m.Bean {"));
    assertEquals(4, count(generated, "  static function create(source : "));
  }

  @Test
  public void aGxIndexAddsTheEnhancementOfItsGenerator() throws Exception {
    for (String model : new String[] {"<Property name='Text'/>", LABELLED}) {
      GxIndex index = index(module("t.M", model), "t.m");
      List<GeneratedFileInfo> files = new ArrayList<>();
      index.generateAdditionalCode(index.getRootElementTypeData(), files, new CodegenWriter());
      assertEquals("t/m/enhancements/BeanEnhancement.gsx", files.get(0).getPath());
      String enhancement = new String(files.get(0).getBytes(), StandardCharsets.UTF_8);
      // GxIndex's own enhancement has two create functions without labels and four with them.
      assertEquals(model == LABELLED ? 4 : 2, count(enhancement, "  public static function create(object : "));
    }
  }

  /**
   * What SourceCodeGeneratingGxIndex writes for the root element of "t.M", or for one of its nested
   * elements, then each generated file as its path, type and text.
   */
  private static String generate(RuntimeModule module, boolean topLevel) throws Exception {
    SourceCodeGeneratingGxIndex index = new SourceCodeGeneratingGxIndex("t.m", module, module.findResourceBySchemaPackage("t.m").getBinaryDataProvider(), new URI("t/M.gx"));
    // For the nested case, the type data is built by hand: named t.m.Bean_Text, not top level, and
    // with no content.
    XmlElementTypeDataImpl typeData = topLevel ? index.getRootElementTypeData() : new XmlElementTypeDataImpl("t.m.Bean_Text", index, new QName("urn:t.m", "Text"), false, null);
    CodegenWriter out = new CodegenWriter();
    List<GeneratedFileInfo> files = new ArrayList<>();
    index.generateAdditionalCode(typeData, files, out);
    StringBuilder generated = new StringBuilder(out.buildResult());
    for (GeneratedFileInfo file : files) {
      generated.append(file.getPath()).append(' ').append(file.getType()).append('\n').append(new String(file.getBytes(), StandardCharsets.UTF_8));
    }
    return generated.toString();
  }

  private static int count(String text, String part) {
    // A split with limit -1 keeps trailing empty strings, so pieces minus one counts the
    // non-overlapping matches: "abab" split on "ab" gives three pieces, so the count is 2.
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }
}
