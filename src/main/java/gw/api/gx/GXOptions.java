package gw.api.gx;

/**
 * How GxRuntime.marshal sends: verbose writes null properties as nil, incremental sends only
 * changes, suppressExceptions records failures instead of throwing them.
 */
public class GXOptions {

  private boolean _verbose;
  private boolean _incremental;
  private boolean _suppressExceptions;

  public boolean getVerbose() {
    return _verbose;
  }

  public void setVerbose(boolean verbose) {
    _verbose = verbose;
  }

  public boolean getIncremental() {
    return _incremental;
  }

  public void setIncremental(boolean incremental) {
    _incremental = incremental;
  }

  public boolean getSuppressExceptions() {
    return _suppressExceptions;
  }

  public void setSuppressExceptions(boolean suppressExceptions) {
    _suppressExceptions = suppressExceptions;
  }
}
