package com.jd.im.seller.fragment;

import android.app.Activity;

import com.jd.im.seller.utils.CacheDirUtils;
import com.jd.im.seller.utils.Logger;

import java.io.File;

/**
 * Runs on the fragment's executor thread. It deletes only the direct entries of the cache
 * directory.
 */
class CacheDeleter implements Runnable {
    final ClearCacheConfirmListener clearListener;

    CacheDeleter(ClearCacheConfirmListener clearListener) {
        this.clearListener = clearListener;
    }

    @Override
    public void run() {
        // listFiles returns null when the directory is missing or unreadable. In that case nothing
        // is deleted, but completion is still posted.
        File[] fs = CacheDirUtils.getCacheDir().listFiles();
        if (fs != null) {
            for(File file : fs){
                try {
                    Logger.debug(SettingsFragment.TAG, "del the file -> " + file.toString());
                    // File.delete returns false for a non-empty directory, so such entries remain.
                    file.delete();
                    Logger.debug(SettingsFragment.TAG, "----------------------------->>");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Switch to the UI thread for the dialog and the Toast; a fragment that has detached
        // meanwhile has no screen left to tell.
        Activity activity = clearListener.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new CacheClearDoneTask(this));
        }
    }
}
