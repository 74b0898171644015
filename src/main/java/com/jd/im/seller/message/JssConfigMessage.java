/*
 * Holds storage-service settings and persists six of them in the private SharedPreferences file
 * named by ChatConfig.jssKey. saveConfig writes each field under a fixed string key, and
 * loadConfig reads the same keys back, so both key lists must match exactly. serverTime is neither
 * saved nor loaded.
 */
package com.jd.im.seller.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.model.BaseMessage;

public class JssConfigMessage extends BaseMessage {

    public String jssHostName;
    public String jssImgBucketName;
    public String jssFileBucketName;
    public String jssTimeout;
    public String jssAccessKey;
    public String jssSercretkey;
    public String serverTime;

    public void saveConfig(Context context) {
        // A single editor batches all six puts, and commit writes them synchronously before the
        // method returns.
        SharedPreferences.Editor e = context.getSharedPreferences(ChatConfig.jssKey, Context.MODE_PRIVATE).edit();
        // Putting a null value removes the key, so loadConfig then gets its null default for that
        // field.
        e.putString("jss_host", jssHostName);
        e.putString("jss_timeout", jssTimeout);
        e.putString("jss_img", jssImgBucketName);
        e.putString("jss_file", jssFileBucketName);
        e.putString("jss_access_key", jssAccessKey);
        // The key copies the field's spelling, and loadConfig reads back this exact string.
        e.putString("jss_sercret_key", jssSercretkey);
        e.commit();
    }

    /**
     * Reads the same keys back, and a key never saved yields null. Fields that are not stored,
     * such as serverTime, keep their current value.
     */
    public void loadConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ChatConfig.jssKey, Context.MODE_PRIVATE);
        this.jssHostName = sp.getString("jss_host", null);
        this.jssTimeout = sp.getString("jss_timeout", null);
        this.jssImgBucketName = sp.getString("jss_img", null);
        this.jssFileBucketName = sp.getString("jss_file", null);
        this.jssAccessKey = sp.getString("jss_access_key", null);
        this.jssSercretkey = sp.getString("jss_sercret_key", null);
    }

    @Override
    public String toString() {
        // Prints the six stored fields under the label JSSConfigMessage. serverTime is not shown.
        return "JSSConfigMessage [jssAccessKey=" + jssAccessKey + ", jssFileBucketName=" + jssFileBucketName + ", jssHostName=" + jssHostName + ", jssImgBucketName="
                + jssImgBucketName + ", jssSercretkey=" + jssSercretkey + ", jssTimeout=" + jssTimeout + "]";
    }
}
