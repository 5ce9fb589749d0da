package gw.internal.xml.gx;

import gw.xml.gx.GxException;

import org.w3c.dom.Element;

/**
 * A Property without Property children: a value, or one mapped through a referenced model.
 */
public class GxLeafNode extends GxNode {

  private final GxPropertyInclusionType _propertyInclusionType;
  private final String _referencedModel;
  private GxException _runtimeValidationException;

  GxLeafNode(GxBranchNode parent, Element element) {
    super(parent, element);
    if(element.hasAttribute("inclusion")) {
      _propertyInclusionType = GxPropertyInclusionType.forId(element.getAttribute("inclusion"));
    } else {
      _propertyInclusionType = GxPropertyInclusionType.NORMAL;
    }
    _referencedModel = element.hasAttribute("model") ? element.getAttribute("model") : null;
  }

  public GxPropertyInclusionType getPropertyInclusionType() {
    return _propertyInclusionType;
  }

  /**
   * The dotted name of the model that maps the value, or null.
   */
  public String getReferencedModel() {
    return _referencedModel;
  }

  /**
   * Set by GxIndex when it could not give the leaf an XML type, so that only this property fails,
   * when it is sent.
   */
  void setRuntimeValidationException(GxException runtimeValidationException) {
    _runtimeValidationException = runtimeValidationException;
  }

  public void performRuntimeValidation() {
    if(_runtimeValidationException != null) {
      throw _runtimeValidationException;
    }
  }
}
