/*
 * Contract for a managed view: initialize, show, hide, refresh and release it, expose the View,
 * and react to configuration changes.
 */
package com.lt.plugin;

import android.content.res.Configuration;
import android.view.View;

/**
 * 负责view的生命周期管理
 */
public interface ViewLifecycle {
    void initView();

    void showView();

    void hideView();

    void refresh();

    void release();

    /**
     * 获取view对象
     *
     * @return view对象
     */
    View getView();

    /**
     * 配置改变处理
     * @param config 新的配置对象
     */
    void onConfigurationChanged(Configuration config);
}
