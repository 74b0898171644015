package com.jd.im.seller.fragment;

import android.os.AsyncTask;

import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.message.UserGroupMessage;
import com.jd.im.seller.utils.SettingsStore;

// 向服务端重新发送请求获得好友列表
class FriendListRefreshTask extends AsyncTask<Void, Void, Void> {
    final PullRefreshListener pullListener;

    FriendListRefreshTask(PullRefreshListener listener) {
        this.pullListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        UserGroupMessage ugm = new UserGroupMessage();
        ugm.from = new SettingsStore(pullListener.fragment.getActivity(), ChatConfig.userKey).getName();
        pullListener.fragment.app.sendMessageToService(ugm);
        pullListener.fragment.handler.postDelayed(pullListener.fragment.refreshTimeoutTask, 10000L);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
}
