// Stand-in for the XML framework's actions on the entries of an array.
package gw.xml.xsd;

public enum ArrayAction {
  ADD,
  REMOVE
}
