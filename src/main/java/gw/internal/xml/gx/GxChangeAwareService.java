package gw.internal.xml.gx;

import gw.xml.TypeRef;
import gw.xml.TypeRefProperty;

/**
 * Tells an incremental send what changed. The caller of the library hands its own in through
 * GxRuntime.changeAwareService.
 */
public interface GxChangeAwareService {

  /**
   * What tells the entries of an array apart.
   */
  Object getIdentity(Object bean);

  Object getPropertyValue(Object bean, TypeRefProperty property);

  boolean isChangeAware(TypeRef type, TypeRefProperty property);

  boolean isChanged(Object bean, TypeRefProperty property);
}
