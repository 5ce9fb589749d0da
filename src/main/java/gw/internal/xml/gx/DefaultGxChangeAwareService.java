/*
 * Change-aware service that never reports a property as change aware or changed, identifies an
 * array entry by the bean itself, and reads values straight through the property.
 */
package gw.internal.xml.gx;

import gw.xml.TypeRef;
import gw.xml.TypeRefProperty;

/**
 * Tracks nothing, so an incremental send sends everything.
 */
public class DefaultGxChangeAwareService implements GxChangeAwareService {

  @Override
  public Object getIdentity(Object bean) {
    // Because the identity is the object, array entries are told apart by the objects' own
    // equality.
    return bean;
  }

  @Override
  public Object getPropertyValue(Object bean, TypeRefProperty property) {
    return property.getValue(bean);
  }

  @Override
  public boolean isChangeAware(TypeRef type, TypeRefProperty property) {
    return false;
  }

  @Override
  public boolean isChanged(Object bean, TypeRefProperty property) {
    return false;
  }
}
