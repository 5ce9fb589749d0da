package gw.internal.xml.gx;

import gw.xml.XmlElement;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What a send leaves beside the root element it filled: whether a changed property was sent, and
 * the failures recorded while exceptions were suppressed. Generated code reads it.
 */
public class GxElementAdditionalData {

  // weakly held, so the data goes with its element
  private static final Map<XmlElement, GxElementAdditionalData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

  private boolean _shouldSend;
  private final Map<String, Throwable> _errors = new LinkedHashMap<>();

  public static GxElementAdditionalData forNode(XmlElement element) {
    return DATA.computeIfAbsent(element, key -> new GxElementAdditionalData());
  }

  public boolean getShouldSend() {
    return _shouldSend;
  }

  public void setShouldSend(boolean shouldSend) {
    _shouldSend = shouldSend;
  }

  public void addException(String dotPath, Throwable throwable) {
    _errors.put(dotPath, throwable);
  }

  public boolean hasExceptions() {
    return !_errors.isEmpty();
  }

  /**
   * By dot path, in the order recorded.
   */
  public Map<String, Throwable> getErrors() {
    return _errors;
  }
}
