/*
 * Contract for opening a page from an Activity, choosing mode and page type, carrying request and
 * result data plus string parameters, and reporting through a two-value callback.
 */
package com.lt.plugin;

import android.app.Activity;

import java.io.Serializable;
import java.util.HashMap;

public interface PageOpener {

    enum OpenMode {
        Auto,
        Native,
        H5
    }

    /**
     * Nested classes in an interface are implicitly public static; both are empty Serializable
     * types.
     */
    class RequestData implements Serializable {
    }

    class ResultData implements Serializable {
    }

    enum PageType {
        Detail,
        Shop,
        Url,
        AddCart,
        Cart,
        Order
    }

    /**
     * 打开页面
     */
    void open(Activity activity, OpenMode openMode, PageType pageType,
              String pageUrl,
              RequestData requestData,
              ResultData resultData,
              HashMap<String, String> params,
              BiCallback<Integer, String> callback);
}
