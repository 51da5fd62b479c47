package com.alrevia.data;

/**
 * An app's state in the store; stored and sent by name.
 */
public enum DataType {
    NONE, PAUSE, INSTALL, UNINSTALL, DOWNLOADING, UPDATE
}
