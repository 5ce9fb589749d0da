// Stand-in for the XML framework's reference to a Java type.
package gw.xml;

import gw.internal.xml.util.ExceptionUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Wraps a reflected Java type, or only a name when parse cannot load the class; such a reference
 * reports exists() false and answers every class query as Object. Properties are found only by
 * reflecting a public no-argument instance getter, and equality needs both the type and the name
 * to match.
 */
public class TypeRef {

  public static final TypeRef STRING = new TypeRef(String.class, null);

  private static final Class<?>[] PRIMITIVES = {int.class, long.class, boolean.class, double.class, float.class, short.class, byte.class, char.class};

  private final Type _type; // null when the name resolves to no type
  private final String _name;

  protected TypeRef(Type type, String name) {
    _type = type;
    _name = type == null ? name : type.getTypeName();
  }

  public static TypeRef getByJavaClass(Class<?> javaClass) {
    return new TypeRef(javaClass, null);
  }

  public static TypeRef getFromObject(Object object) {
    return object == null ? null : getByJavaClass(object.getClass());
  }

  public static TypeRef parse(String name) {
    for (Class<?> primitive : PRIMITIVES) {
      if(primitive.getName().equals(name)) {
        return getByJavaClass(primitive);
      }
    }
    try {
      return getByJavaClass(Class.forName(name));
    } catch (ClassNotFoundException ex) {
      return new TypeRef(null, name);
    }
  }

  public static TypeRef getByName(String name) {
    TypeRef typeRef = parse(name);
    if(!typeRef.exists()) {
      throw new IllegalArgumentException("No type named " + name);
    }
    return typeRef;
  }

  public boolean exists() {
    return _type != null;
  }

  private Class<?> getJavaClass() {
    if(_type instanceof ParameterizedType) {
      return (Class<?>)((ParameterizedType)_type).getRawType();
    }
    return _type instanceof Class ? (Class<?>)_type : Object.class;
  }

  public boolean isArray() {
    return getJavaClass().isArray();
  }

  /**
   * The component of an array, or the type argument of an Iterable (Object when it has none).
   */
  public TypeRef getComponentType() {
    if(isArray()) {
      return getByJavaClass(getJavaClass().getComponentType());
    }
    if(_type instanceof ParameterizedType && Iterable.class.isAssignableFrom(getJavaClass())) {
      return new TypeRef(((ParameterizedType)_type).getActualTypeArguments()[0], null);
    }
    return getByJavaClass(Object.class);
  }

  public boolean isPrimitive() {
    return getJavaClass().isPrimitive();
  }

  public boolean isEnum() {
    return getJavaClass().isEnum();
  }

  public boolean isAssignableFrom(TypeRef other) {
    return getJavaClass().isAssignableFrom(other.getJavaClass());
  }

  /**
   * The public getter "get" or "is" followed by the name with its first letter upper-cased, or null.
   */
  public TypeRefProperty getProperty(String name) {
    String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (Method method : getJavaClass().getMethods()) {
      if(method.getParameterCount() == 0 && !Modifier.isStatic(method.getModifiers())
          && (method.getName().equals("get" + capitalized) || method.getName().equals("is" + capitalized))) {
        return new TypeRefProperty(name, method, new TypeRef(method.getGenericReturnType(), null));
      }
    }
    return null;
  }

  public TypeRefEnumConstant getEnumConstantFromObject(Object object) {
    return ((Enum<?>)object)::name;
  }

  public Object newInstance() {
    try {
      return getJavaClass().newInstance();
    } catch (ReflectiveOperationException ex) {
      throw ExceptionUtil.forceThrow(ex);
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypeRef && Objects.equals(_type, ((TypeRef)o)._type) && _name.equals(((TypeRef)o)._name);
  }

  @Override
  public int hashCode() {
    return _name.hashCode();
  }

  @Override
  public String toString() {
    return _name;
  }
}
