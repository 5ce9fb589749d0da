// Stand-in for the XML framework's property of a Java type, read through its getter.
package gw.xml;

import gw.internal.xml.util.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads the property by invoking the stored getter and rethrows the getter's own exception
 * unchecked.
 */
public class TypeRefProperty {

  private final String _name;
  private final Method _getter;
  private final TypeRef _propertyType;

  TypeRefProperty(String name, Method getter, TypeRef propertyType) {
    _name = name;
    _getter = getter;
    _propertyType = propertyType;
  }

  public String getName() {
    return _name;
  }

  public Object getValue(Object bean) {
    try {
      return _getter.invoke(bean);
    } catch (InvocationTargetException ex) {
      throw ExceptionUtil.forceThrow(ex.getCause());
    } catch (IllegalAccessException ex) {
      throw ExceptionUtil.forceThrow(ex);
    }
  }

  public TypeRef getPropertyType() {
    return _propertyType;
  }
}
