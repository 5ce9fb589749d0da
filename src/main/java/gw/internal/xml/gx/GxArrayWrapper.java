/*
 * Holds an array property's current entries together with the entries added and removed, for an
 * incremental send; iterating the wrapper walks only the current entries.
 */
package gw.internal.xml.gx;

import java.util.Collection;
import java.util.Iterator;

/**
 * An array value with its changes, for incremental sends: entries iterates the current entries.
 */
public class GxArrayWrapper implements Iterable<Object> {

  private final Iterable<?> _entries;
  private final Collection<?> _addedEntries;
  private final Collection<?> _removedEntries;

  public GxArrayWrapper(Iterable<?> entries, Collection<?> addedEntries, Collection<?> removedEntries) {
    _entries = entries;
    _addedEntries = addedEntries;
    _removedEntries = removedEntries;
  }

  public Collection<?> getAddedEntries() {
    return _addedEntries;
  }

  public Collection<?> getRemovedEntries() {
    return _removedEntries;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Iterator<Object> iterator() {
    // The cast only widens the element type to Object, so any source iterable can be read through
    // it.
    return (Iterator<Object>)_entries.iterator();
  }
}
