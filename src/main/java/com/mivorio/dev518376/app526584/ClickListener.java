/*
 * One-method callback interface that passes an int index to openDetail.
 */
package com.mivorio.dev518376.app526584;

public interface ClickListener {
    void openDetail(int index);
}
