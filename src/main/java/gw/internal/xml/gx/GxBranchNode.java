package gw.internal.xml.gx;

import gw.internal.xml.module.XmlModule;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Model, or a Property with Property children.
 */
public class GxBranchNode extends GxNode {

  private final LinkedHashMap<String, GxNode> _children = new LinkedHashMap<>();

  GxBranchNode(GxBranchNode parent, Element element) {
    super(parent, element);
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if(child instanceof Element) {
        Element property = (Element)child;
        GxNode node;
        if(property.getElementsByTagNameNS("urn:gx", "Property").getLength() > 0) {
          node = new GxBranchNode(this, property);
        } else {
          node = new GxLeafNode(this, property);
        }
        _children.put(property.getAttribute("name"), node);
        getCurrentModelLabels().addAll(node.getCurrentModelLabels());
      }
    }
  }

  /**
   * In file order, keyed by the name as written.
   */
  public LinkedHashMap<String, GxNode> getChildren() {
    return _children;
  }

  /**
   * Whether this model, or any model reached through the leaves' referenced models, has labels.
   */
  public boolean modelHierarchyHasLabels(XmlModule module) {
    return modelHierarchyHasLabels(module, new HashSet<>());
  }

  private boolean modelHierarchyHasLabels(XmlModule module, Set<GxBranchNode> visited) {
    // each branch is visited once, so models that reference each other end
    if(!visited.add(this)) {
      return false;
    }
    if(!getCurrentModelLabels().isEmpty()) {
      return true;
    }
    for (GxNode child : _children.values()) {
      GxBranchNode next = null;
      if(child instanceof GxBranchNode) {
        next = (GxBranchNode)child;
      } else if(((GxLeafNode)child).getReferencedModel() != null) {
        next = GxRuntime.resolveReferencedModelSpecification(((GxLeafNode)child).getReferencedModel(), module).getParsedGxModel().getRootNode();
      }
      if(next != null && next.modelHierarchyHasLabels(module, visited)) {
        return true;
      }
    }
    return false;
  }
}
