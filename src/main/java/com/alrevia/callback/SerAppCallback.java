/*
 * Delivers one SerApp object to whoever implements it.
 */
package com.alrevia.callback;

import com.alrevia.data.serapp.SerApp;

public interface SerAppCallback {
    void onSerApp(SerApp app);
}
