/*
 * Declares one callback that receives a Response.
 */
package com.lt.app.bridge;

import com.lt.app.data.Response;

public interface ResultListener {
    void onResponse(Response resp);
}
