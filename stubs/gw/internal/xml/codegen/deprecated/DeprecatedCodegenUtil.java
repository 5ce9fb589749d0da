// Stand-in for the XML framework's annotations and markers of generated code.
package gw.internal.xml.codegen.deprecated;

public class DeprecatedCodegenUtil {

  public static void addCommonClassAnnotations(CodegenWriter out) {
    out.println("@javax.annotation.Generated(\"gw.xml.codegen.XmlCodeGenerator\")");
  }

  public static void addBackwardsCompatibilityReference(CodegenWriter out, String replacement) {
    out.println("  // kept for backwards compatibility; use " + replacement);
  }

  public static void addVerifiedApi(CodegenWriter out) {
    out.println("  // verified API");
  }
}
