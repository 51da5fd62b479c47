package com.services.aidl;

import com.services.aidl.IProgressListener;

// The download and install service that H3Service serves to the store's screens.
interface IAppService {
    void clearProcess();
    void getTaskStatus(String taskId);
    List<String> getCurTaskList();
    void load(String taskId, String apkUrl);
    void pauseTask(String taskId);
    void cancelTask(String taskId);
    void uninstall(String packageName);
    void registerProgressListener(IProgressListener listener);
    void unregisterProgressListener(IProgressListener listener);
    void clearOldF();
}
