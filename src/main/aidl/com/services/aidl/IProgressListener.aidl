package com.services.aidl;

// What H3Service reports to a screen about its download and install tasks.
interface IProgressListener {
    void onProgress(String pkg, int progress);
    void onStatus(String pkg, boolean isSuccess, String message);
    void onUpdateTaskNum(int taskNum);
    void onUpdateCurTask(String curTask);
    void onDataTypeChange(String type);
}
