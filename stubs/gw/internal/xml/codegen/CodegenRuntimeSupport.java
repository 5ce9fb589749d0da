// Stand-in for the XML framework's support of generated code: file paths and schema loading.
package gw.internal.xml.codegen;

import gw.internal.xml.BinaryDataProvider;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class CodegenRuntimeSupport {

  /**
   * "a.b.C" and "gsx" give "a/b/C.gsx".
   */
  public static String generateClassFilePath(String className, String extension) {
    return className.replace('.', '/') + "." + extension;
  }

  public static BinaryDataProvider loadSchema(Class<?> relativeTo, String path) {
    return () -> {
      InputStream inputStream = relativeTo.getClassLoader().getResourceAsStream(path);
      if(inputStream == null) {
        throw new FileNotFoundException(path);
      }
      return inputStream;
    };
  }
}
