/*
 * Keeps the five arguments of one marshal call made in mock mode, as passed and in call order, so
 * a test can read back what was sent, into which element, and with which options and labels.
 */
package gw.internal.xml.gx;

import gw.api.gx.GXOptions;
import gw.xml.XmlElement;
import gw.xml.gx.PropertyLabel;

import java.util.Collection;

/**
 * The arguments of one GxRuntime.marshal made in mock mode.
 */
public class GxRuntimeInvocation {

  private final Object _source;
  private final XmlElement _rootElement;
  private final GXOptions _options;
  private final Collection<? extends PropertyLabel> _labels;
  /**
   * Through-labels are held as plain strings, while labels are PropertyLabel values that also name
   * their model.
   */
  private final Collection<String> _throughLabels;

  /**
   * Package-private, so only code in this package creates these records.
   */
  GxRuntimeInvocation(Object source, XmlElement rootElement, GXOptions options, Collection<? extends PropertyLabel> labels, Collection<String> throughLabels) {
    _source = source;
    _rootElement = rootElement;
    _options = options;
    _labels = labels;
    _throughLabels = throughLabels;
  }

  public Object getSource() {
    return _source;
  }

  public XmlElement getRootElement() {
    return _rootElement;
  }

  public GXOptions getOptions() {
    return _options;
  }

  public Collection<? extends PropertyLabel> getLabels() {
    return _labels;
  }

  public Collection<String> getThroughLabels() {
    return _throughLabels;
  }
}
