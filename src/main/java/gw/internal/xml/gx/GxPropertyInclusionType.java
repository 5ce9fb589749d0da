/*
 * Defines a closed set of property inclusion kinds, NORMAL and KEY, each with a built-in flag and
 * a flag for whether its data counts as structure for its parent in an incremental send. The
 * private constructor allows no other instances. A lazily built map keyed by id backs forId, and
 * instances order by id, so sorted sets list KEY before NORMAL.
 */
package gw.internal.xml.gx;

import gw.internal.xml.util.LockingLazyVar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class GxPropertyInclusionType implements Comparable<GxPropertyInclusionType> {

  public static final GxPropertyInclusionType NORMAL = new GxPropertyInclusionType("NORMAL", true, true);
  /**
   * KEY does not cause structure, so in an incremental send a key value alone never makes its
   * parent count as having data.
   */
  public static final GxPropertyInclusionType KEY = new GxPropertyInclusionType("KEY", true, false);

  private final String _id;
  private final boolean _builtIn;
  private final boolean _causesStructure; // in an incremental send, whether data in this property counts as data for its parent

  /**
   * The map is built on the first get call, from the two constants declared above it.
   */
  private static final LockingLazyVar<Map<String, GxPropertyInclusionType>> TYPES = new LockingLazyVar<Map<String, GxPropertyInclusionType>>() {
    protected Map<String, GxPropertyInclusionType> init() {
      Map<String, GxPropertyInclusionType> map = new HashMap<>();
      addToMap(map, NORMAL);
      addToMap(map, KEY);
      return map;
    }
  };

  private static void addToMap(Map<String, GxPropertyInclusionType> map, GxPropertyInclusionType propertyInclusionType) {
    map.put(propertyInclusionType.getId(), propertyInclusionType);
  }


  private GxPropertyInclusionType(String id, boolean builtIn, boolean causesStructure) {
    _id = id;
    _builtIn = builtIn;
    _causesStructure = causesStructure;
  }

  public boolean causesStructure() {
    return _causesStructure;
  }

  public boolean isBuiltIn() {
    return _builtIn;
  }

  public String getId() {
    return _id;
  }

  /**
   * An unknown id, including null, finds no entry and throws IllegalArgumentException with the id
   * as its message.
   */
  public static GxPropertyInclusionType forId(String id) {
    GxPropertyInclusionType type = TYPES.get().get(id);
    if(type == null) {
      throw new IllegalArgumentException(id);
    }
    return type;
  }

  @Override
  public int compareTo(GxPropertyInclusionType o) {
    return _id.compareTo(o._id);
  }

  /**
   * Each call returns a new TreeSet, so callers may change it without affecting the registry.
   */
  public static SortedSet<GxPropertyInclusionType> getTypes() {
    return new TreeSet<>(TYPES.get().values());
  }

  public static SortedSet<GxPropertyInclusionType> getDefaultTypes() {
    return new TreeSet<>(Arrays.asList(KEY, NORMAL));
  }

  @Override
  public String toString() {
    return _id;
  }
}
