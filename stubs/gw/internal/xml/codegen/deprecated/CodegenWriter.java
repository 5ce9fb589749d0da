// Stand-in for the XML framework's writer of generated source text.
package gw.internal.xml.codegen.deprecated;

public class CodegenWriter {

  private final StringBuilder _text = new StringBuilder();

  public CodegenWriter append(String text) {
    _text.append(text);
    return this;
  }

  public CodegenWriter appendln(String text) {
    return append(text).appendln();
  }

  public CodegenWriter appendln() {
    return append("\n");
  }

  public CodegenWriter appendClassRef(Class<?> javaClass) {
    return append(javaClass.getName());
  }

  public void println(String text) {
    appendln(text);
  }

  public void println() {
    appendln();
  }

  public String buildResult() {
    return _text.toString();
  }
}
