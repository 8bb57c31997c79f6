/*
 * Lets an object store and hand back one Glide Request.
 */
package com.mivorio.dev518376.app526584;

import com.bumptech.glide.request.Request;

public interface RequestHolder {
    Request getRequest();

    void setRequest(Request request);
}
