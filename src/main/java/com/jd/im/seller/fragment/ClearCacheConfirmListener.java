/*
 * Handles the clear-cache dialog's positive button: closes that dialog, shows the fragment's
 * progress dialog, then queues a CacheDeleter on the fragment's single-thread executor, which
 * later dismisses it.
 */
package com.jd.im.seller.fragment;

import android.content.DialogInterface;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener{

    final SettingsFragment fragment;

    ClearCacheConfirmListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.showProgressDialog();
        // 执行删除本地缓存的操作
        fragment.executor.execute(new CacheDeleter(this));
    }

}
