/*
 * Wraps one named SharedPreferences file, chosen by the key passed to the constructor, with typed
 * getters and setters for fixed entries plus generic string access by key. One editor is created
 * up front and reused. Each setter puts a single value and commits immediately, so the write
 * finishes before the setter returns and later reads see it. Missing entries read as "" for
 * strings, 0 for vibrator and sound, -1 for col_type and true for isStart.
 */
package com.jd.im.seller.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

@SuppressLint("CommitPrefEdits")
public class SettingsStore {

    private SharedPreferences             prefs;
    private SharedPreferences.Editor      editor;

    public SettingsStore(Context context, String key) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // SDK levels 11 and above open the file with MODE_MULTI_PROCESS; levels 10 and below use
        // MODE_PRIVATE.
        if (currentAPIVersion > 10)
            prefs = context.getSharedPreferences(key, Context.MODE_MULTI_PROCESS);
        else
            prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getTo() {
        return prefs.getString("to", "");
    }

    public void setTo(final String to) {
        editor.putString("to", to);
        // commit writes to disk synchronously, so calling any setter on the UI thread performs
        // disk I/O there.
        editor.commit();
    }

    public void putString(final String key, final String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(final String key) {
        return prefs.getString(key, "");
    }

    public void remove(final String key) {
        editor.remove(key);
        editor.commit();
    }

    public void setStarted(boolean isStart) {
        editor.putBoolean("isStart", isStart);
        editor.commit();
    }

    public boolean isStarted() {
        // Reads true until setStarted(false) has been stored.
        return prefs.getBoolean("isStart", true);
    }

    public void setName(String name) {
        editor.putString("name", name);
        editor.commit();
    }

    public String getName() {
        return prefs.getString("name", "");
    }

    public int getVibrator() {
        return prefs.getInt("vibrator", 0);
    }

    public void setVibrator(int i) {
        editor.putInt("vibrator", i);
        editor.commit();
    }

    public int getSound() {
        return prefs.getInt("sound", 0);
    }
    public void setSound(int i) {
        editor.putInt("sound", i);
        editor.commit();
    }
    public int getColType(){
        return prefs.getInt("col_type", -1);
    }
    public void setColType(int type){
        editor.putInt("col_type", type);
        editor.commit();
    }
    public void setSid(String skill, String sid) {
        // The key is "sid" followed by the skill; skill "42" gives "sid42", and a null skill gives
        // "sidnull".
        editor.putString("sid" + skill, sid);
        editor.commit();
    }

    public String getSid(String skill) {
        return prefs.getString("sid" + skill, "");
    }
}
