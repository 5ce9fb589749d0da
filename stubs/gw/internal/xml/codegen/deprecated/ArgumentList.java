// Stand-in for the XML framework's list of generated parameters or arguments.
package gw.internal.xml.codegen.deprecated;

import java.util.ArrayList;
import java.util.List;

public class ArgumentList {

  private final List<String> _arguments = new ArrayList<>();

  public ArgumentList add(String argument) {
    _arguments.add(argument);
    return this;
  }

  @Override
  public String toString() {
    return String.join(", ", _arguments);
  }
}
