/*
 * Tests whether the bit with value 8 is set in an int of flags.
 */
package com.mivorio.dev518376.app526584;

public final class FlagUtils {
    public static boolean isFlag8Set(int flags) {
        return (flags & 8) != 0;
    }
}
