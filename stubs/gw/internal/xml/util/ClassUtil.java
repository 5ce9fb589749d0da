// Stand-in for the XML framework's helpers on dotted class names.
package gw.internal.xml.util;

public class ClassUtil {

  public static String getPackage(String className) {
    int lastDot = className.lastIndexOf('.');
    return lastDot < 0 ? "" : className.substring(0, lastDot);
  }

  public static String getNameNoPackage(String className) {
    return className.substring(className.lastIndexOf('.') + 1);
  }
}
