/*
 * Turns the feedback server's HTTP reply into UI actions for FeedbackActivity. A reply whose code
 * is 1 runs FeedbackSentRunnable on the UI thread with the decoded info text. Any other code, an
 * empty body, a JSON or decoding error, or a transport failure sends activity.state to the
 * activity's handler and shows a toast.
 */
package com.jd.im.seller.activity;

import android.text.TextUtils;

import com.jd.im.seller.json.JsonObjectProxy;
import com.jd.im.seller.utils.HttpCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;

class FeedbackResponseHandler implements HttpCallback {

  final FeedbackActivity activity;

  FeedbackResponseHandler(FeedbackActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(String json) {
    if (!TextUtils.isEmpty(json)) {
      final JsonObjectProxy jsonObj = new JsonObjectProxy(json.toString());
      try {
        String msg = jsonObj.getString("info");
        // The info text is URL-decoded as UTF-8 before it is shown or passed on.
        msg = json != null ? URLDecoder.decode(msg, "utf-8") : "";
        if (jsonObj.getIntegerSafe("code").intValue() == 1) {
          activity.runOnUiThread(new FeedbackSentRunnable(this, msg));
        } else {
          activity.handler.sendEmptyMessage(activity.state);
          activity.showToast(msg);
        }
      } catch (UnsupportedEncodingException | JSONException e) {
        activity.handler.sendEmptyMessage(activity.state);
        activity.showToast("系统错误:" + e.getMessage());
      }
    } else {
      activity.handler.sendEmptyMessage(activity.state);
      activity.showToast("服务端返回数据错误");
    }
  }

  @Override
  public void onFailure(Throwable error) {
    activity.handler.sendEmptyMessage(activity.state);
    activity.showToast("系统错误:" + error.getMessage());
  }
}
