/*
 * Receives the results of an app-list load: kind groups, simple app lists, single apps, text
 * messages and a final success flag.
 */
package com.alrevia.callback;

import com.alrevia.data.serapp.Kind;
import com.alrevia.data.serapp.SimpleApp;

import java.util.List;

public interface AppListCallback {
    void onFinished(boolean success);

    /**
     * 分類群組列表
     *
     * @param kindList 分類列表
     */
    void onKindList(List<Kind> kindList);

    /**
     * 簡易app列表
     *
     * @param list
     */
    void onSimpleAppList(List<SimpleApp> list);


    void onMessage(String msg);

    void onSimpleApp(SimpleApp simpleApp);
}
