/*
 * Uploads the stored connection-probe results for the current user, then deletes them. It reads
 * the user name from ServiceSettings as the pin and loads the tracked server entries for it. It
 * turns those entries into JSON and posts them together with a key from JDToolkit. Nothing is sent
 * when the user name is empty or no entries exist, and any exception is only logged.
 */
package com.jd.im.seller.server;

import android.text.TextUtils;

import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.entity.ServerEntity;
import com.jd.im.seller.utils.ChatTextUtils;
import com.jd.im.seller.utils.HttpUtils;
import com.jd.im.seller.utils.JDToolkit;
import com.jd.im.seller.utils.Logger;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DiagnosisUploadTask implements Runnable {
    private static final String tag = DiagnosisUploadTask.class.getSimpleName();

    @Override
    public void run() {
        if (ChatConfig.debugMode) {
        }
        try {
            ServiceSettings settings = ServiceSettings.getInstance();
            String pin = settings.userName;
            if (!TextUtils.isEmpty(pin)) {
                SellerDbHelper dbHelper = SellerDbHelper.getInstance();
                ArrayList<ServerEntity> trackerInfo = dbHelper.getTrackInfo(pin);
                // A null or empty list means there is nothing to report, and the stored data is
                // left untouched.
                if (trackerInfo != null && trackerInfo.size() > 0) {
                    String trackerJson = ChatTextUtils.buildSendResultJson(pin,
                            trackerInfo);
                    ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
                    nvp.add(new BasicNameValuePair("token", JDToolkit.getKey()));
                    nvp.add(new BasicNameValuePair("trakcerInfo", trackerJson));
                    HttpUtils
                            .httpPost(
                                    "http://support.chat.example/tracker/addTrackerInfo.action",
                                    nvp);

                    // Clearing happens only after httpPost returns. If building the JSON or
                    // posting throws, the catch skips this step and the entries stay stored for a
                    // later run.
                    dbHelper.clearTrackInfo(pin);
                }
            }
        } catch (Exception e) {
            Logger.error(tag, "上传诊断信息出错", e);
        }
    }
}
