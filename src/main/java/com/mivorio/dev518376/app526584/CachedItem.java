/*
 * An empty class with no members or behaviour of its own.
 */
package com.mivorio.dev518376.app526584;

public class CachedItem {
}
