package com.rendara.interfaces;

import java.io.File;

/**
 * Told of the activation result, the server's image and notice, and a downloaded update.
 */
public interface OnActListener {
    void onAct(boolean ok, String tips);

    void onImg(String img);

    void onInfo(String title, String content);

    void onUpdate(File apk, String tips);
}
