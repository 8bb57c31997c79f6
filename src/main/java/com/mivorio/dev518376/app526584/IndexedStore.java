/*
 * Contract for storing and looking up CachedItem objects by integer index.
 */
package com.mivorio.dev518376.app526584;

public interface IndexedStore {
    CachedItem get(int index);
    void put(int index, CachedItem item);
}
