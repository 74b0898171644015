/*
 * A thread whose run only calls the fragment's application.sendLogoutMessage, so that call runs
 * off the thread that calls start().
 */
package com.jd.im.seller.fragment;

/**
 * SettingsFragment's logoutSendTask: sends the logout to the service, which answers with event 31
 * once it has gone out. LogoutTimeoutTask takes over if that answer does not come.
 */
class LogoutSendTask extends Thread {

    final SettingsFragment fragment;

    LogoutSendTask(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.application.sendLogoutMessage();
    }
}
