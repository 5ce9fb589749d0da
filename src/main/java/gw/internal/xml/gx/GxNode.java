package gw.internal.xml.gx;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A Property of a gx model, or the Model itself (the root, which has no parent and no name).
 */
public abstract class GxNode {

  private final GxBranchNode _parent;
  private final String _name;
  private final Set<String> _currentModelLabels = new HashSet<>();

  GxNode(GxBranchNode parent, Element element) {
    _parent = parent;
    _name = element.getAttribute("name");
    for (String label : element.getAttribute("labels").trim().split("\\s+")) {
      if(!label.isEmpty()) {
        _currentModelLabels.add(label);
      }
    }
  }

  /**
   * The names from the root's child down to this node, as written, joined by ".".
   */
  public String getFullDotPath() {
    if(_parent == null || ((GxNode)_parent)._parent == null) {
      return _name;
    }
    return _parent.getFullDotPath() + "." + _name;
  }

  /**
   * The node's own labels; a branch adds those of its children, so the root holds every label of
   * the model.
   */
  public Set<String> getCurrentModelLabels() {
    return _currentModelLabels;
  }
}
