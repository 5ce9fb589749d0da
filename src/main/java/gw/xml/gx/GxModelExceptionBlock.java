package gw.xml.gx;

/**
 * Called by the generated eachException once for each failure recorded in a send, with its key.
 */
public interface GxModelExceptionBlock {

  void execute(Throwable throwable, String key);
}
