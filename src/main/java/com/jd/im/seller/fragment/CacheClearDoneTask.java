/*
 * Runs on the UI thread once cache deletion finishes: closes the fragment's progress dialog, then
 * shows a short success Toast, reaching the fragment through the deleter's listener.
 */
package com.jd.im.seller.fragment;

import android.widget.Toast;

class CacheClearDoneTask implements Runnable {

    final CacheDeleter cacheDeleter;

    CacheClearDoneTask(CacheDeleter cacheDeleter) {
        this.cacheDeleter = cacheDeleter;
    }

    @Override
    public void run() {
        cacheDeleter.clearListener.fragment.dismissProgressDialog();
        Toast.makeText(cacheDeleter.clearListener.fragment.getActivity(), "成功完成", Toast.LENGTH_SHORT).show();
    }

}
