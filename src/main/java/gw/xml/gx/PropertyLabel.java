package gw.xml.gx;

/**
 * A label given to marshal: it selects the nodes of the model named by getModel (its package) that
 * carry getValue.
 */
public interface PropertyLabel {

  String getModel();

  String getValue();
}
