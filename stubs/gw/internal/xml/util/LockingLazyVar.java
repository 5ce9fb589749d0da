// Stand-in for the XML framework's value that is made once, under a lock, on first use.
package gw.internal.xml.util;

public abstract class LockingLazyVar<T> {

  private T _value;
  private boolean _initialized;

  protected abstract T init();

  public synchronized T get() {
    if(!_initialized) {
      _value = init();
      _initialized = true;
    }
    return _value;
  }
}
