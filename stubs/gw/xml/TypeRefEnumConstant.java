// Stand-in for the XML framework's constant of an enum type.
package gw.xml;

public interface TypeRefEnumConstant {

  String name();
}
