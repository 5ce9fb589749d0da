// Stand-in for the XML framework's helper that rethrows checked exceptions unchecked.
package gw.internal.xml.util;

public class ExceptionUtil {

  /**
   * Never returns; the return type lets callers write "throw ExceptionUtil.forceThrow(ex)".
   */
  public static RuntimeException forceThrow(Throwable throwable) {
    ExceptionUtil.<RuntimeException>throwUnchecked(throwable);
    return null;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> void throwUnchecked(Throwable throwable) throws T {
    throw (T)throwable;
  }
}
