// Stand-in for the XML framework's source of a resource's bytes.
package gw.internal.xml;

import java.io.IOException;
import java.io.InputStream;

public interface BinaryDataProvider {

  InputStream getInputStream() throws IOException;
}
