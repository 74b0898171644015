/*
 * Base class for one background HTTP call that reports its outcome through a Handler. A caller
 * sets url and listener, then start() queues the task on the shared single-thread executor. run()
 * appends the form-encoded params from onPrepare to url and opens a connection, making up to five
 * attempts; for POST it writes the postParams body built by prepareParams, then reads the reply.
 * On success onResponse parses the text on the worker thread. A message carrying resultCode is
 * then posted to the listener unless the task was cancelled. Subclasses fill params, postParams
 * and their own result fields through the overridable hooks.
 */
package com.jd.im.seller.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jd.im.seller.utils.DateUtils;
import com.jd.im.seller.utils.Md5Utils;
import com.jd.im.seller.utils.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Android Http请求基类
 */
@SuppressLint("HandlerLeak")
public class HttpRequestTask implements Runnable {
    public final String tag = HttpRequestTask.class.getSimpleName();
    //网络编码
    protected String charset = "UTF-8";
    //网络请求方法
    public String method = "POST";
    //网络请求链接
    protected String url = "";

    /**
     * RequestHandler reads this on the handler's thread; while it is null the result message is
     * ignored.
     */
    public ResponseListener listener = null;
    /**
     * Query parameters appended to url; filled only by subclasses in onPrepare, and cleared by
     * fetchResponse first so entries don't pile up across runs.
     */
    protected ArrayList params;
    /**
     * Form fields for the POST body; created on the first addParam and rebuilt through
     * prepareParams before every attempt.
     */
    protected ArrayList postParams;
    /**
     * Built with the default Handler constructor, so it binds to the Looper of the thread that
     * constructs the task, and result messages are handled there.
     */
    protected Handler handler = new RequestHandler(this);
    /**
     * reset() clears this token at the start of run(), so a cancel issued before the worker picks
     * up the task has no effect.
     */
    private CancelToken cancelToken = new CancelToken(this);
    public String errorMessage;
    /**
     * Stays -1 until the loop sets it; run() leaves 0 on success, 2 on cancellation, -1000 when
     * onResponse throws JSONException, and a negative code for each transport failure.
     */
    protected int resultCode = -1;

    /**
     * Decodes with the task charset and joins lines with "\n", adding none after the last line, so
     * "a\nb\n" comes back as "a\nb". The cancel check runs before each line is appended, so a
     * cancel stops a long read with InterruptedException.
     */
    private String readStream(InputStream inputStream) throws IOException, InterruptedException {
        if (inputStream == null) {
            throw new NullPointerException();
        }

        BufferedReader reader;
        String line;
        StringBuffer buffer;
        reader = new BufferedReader(new InputStreamReader(inputStream, this.charset));
        buffer = new StringBuffer();

        line = reader.readLine();
        while (line != null) {
            cancelToken.throwIfCancelled();
            buffer.append(line);
            line = reader.readLine();
            if (line != null) {
                buffer.append("\n");
            }
        }
        return buffer.toString();
    }

    /**
     * run() always passes what = 1 and the result code as arg1; obj is the task itself.
     */
    private void sendHandlerMessage(int what, int arg1, int arg2) {
        if (this.handler != null) {
            Message message = this.handler.obtainMessage();
            message.what = what;
            message.obj = this;
            message.arg1 = arg1;
            message.arg2 = arg2;
            this.handler.sendMessage(message);
        }
    }

    // 日志中隐藏access_token
    private static String maskToken(String text) {
        // Matches the token only where it follows "&access_token=", the form buildUrl writes.
        return text.replace("&access_token=" + OAuthTokenRequest.accessToken, "&access_token=***");
    }

    /**
     * 构建签名 App Secret +"360buy_param_json"+参数+ "access_token"+ app的access_token的值 +"app_key"+授权给app的app_key的值
     * +"method"+方法名+"timestamp"+时间戳+"v"+2.0+ App Secret，
     * 两次摘要后转为大写
     */
    @SuppressLint("DefaultLocale")
    public String buildSign(String method, String paramJson, String timestamp) {
        // The pieces go in key order (param json, access_token, app_key, method, timestamp, v)
        // between two copies of the secret. The raw timestamp and paramJson are signed, not their
        // URL-encoded forms.
        StringBuilder sbBasicsign = new StringBuilder();
        sbBasicsign.append(OAuthTokenRequest.josAppSecret);
        sbBasicsign.append("360buy_param_json" + paramJson);
        sbBasicsign.append("access_token" + OAuthTokenRequest.accessToken);
        sbBasicsign.append("app_key" + OAuthTokenRequest.josAppKey);
        sbBasicsign.append("method" + method);
        sbBasicsign.append("timestamp" + timestamp);
        sbBasicsign.append("v2.0");
        sbBasicsign.append(OAuthTokenRequest.josAppSecret);
        String basicSign = Md5Utils.digest(sbBasicsign.toString());
        return Md5Utils.digest(basicSign).toUpperCase();
    }

    public void onPrepare() {
    }

    public void setListener(ResponseListener responseListener) {
        this.listener = responseListener;
    }

    public void onResponse(String str) throws JSONException {

    }

    public void addParam(String name, String value) {
        if (!TextUtils.isEmpty(name)) {
            if (postParams == null) {
                postParams = new ArrayList();
            }
            postParams.add(new BasicNameValuePair(name, value));
        }
    }

    /**
     * 构建请求链接
     */
    public String buildUrl(String method, String paramJson) {
        // One timestamp feeds both the signature and the query, so the two always agree.
        String timestamp = DateUtils.format(new Date());
        String sign = buildSign(method, paramJson, timestamp);
        String encodeTimestamp = null;
        String encodedParamJson = null;
        try {
            encodeTimestamp = URLEncoder.encode(timestamp, "UTF-8");
            encodedParamJson = URLEncoder.encode(paramJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append("https://gw.api.360buy.com/routerjson?");
        sbUrl.append("sign=" + sign);
        sbUrl.append("&timestamp=" + encodeTimestamp);
        sbUrl.append("&v=2.0");
        sbUrl.append("&app_key=" + OAuthTokenRequest.josAppKey);
        sbUrl.append("&method=" + method);
        sbUrl.append("&access_token=" + OAuthTokenRequest.accessToken);
        sbUrl.append("&360buy_param_json=" + encodedParamJson);
        // run() reads this field, so the URL built here is the one requested.
        url = sbUrl.toString();
        Logger.error(tag, "mUrl: " + maskToken(url));
        return url;
    }

    public void clearParams() {
        if (params != null) {
            params.clear();
        }
    }

    /**
     * Rebuilds the query each run: clears params, lets the subclass refill them in onPrepare, then
     * reads the form-encoded entity back as name=value pairs joined by "&". Any exception yields
     * null, which run() treats as no query.
     */
    public String fetchResponse() {
        clearParams();
        onPrepare();
        String str = null;
        try {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(this.params, this.charset);
            str = readStream(formEntity.getContent());
        } catch (Exception e) {
        }
        return str;
    }

    public void prepareParams() {
    }

    public void clearPostParams() {
        if (postParams != null) {
            postParams.clear();
        }
    }

    /**
     * Works like fetchResponse but on postParams via prepareParams. Clearing first matters because
     * addParam appends, and without it each retry would send every field again.
     */
    public String buildPostBody() {
        String str = null;
        clearPostParams();
        prepareParams();
        try {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(this.postParams, this.charset);
            str = readStream(formEntity.getContent());
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * The cancel flag and errorMessage are cleared; resultCode is left for run() to set.
     */
    public void reset() {
        this.errorMessage = null;
        this.cancelToken.resetCancel();
    }

    public void cancel() {
        this.cancelToken.cancel();
    }

    /**
     * Because the executor has a single thread, queued tasks run one after another. Returns false
     * only when submission throws.
     */
    public boolean start() {
        try {
            TaskExecutor.getInstance().execute(this);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public void setNetworkError() {
        this.errorMessage = "网络请求发生异常，请确认网络正常";
    }

    /**
     * The base class never reports success; subclasses decide from their own fields.
     */
    public boolean isSuccessful() {
        return false;
    }

    @Override
    public void run() {
        // Clears the error text and cancel flag left by an earlier run, so the same task object
        // can be started again.
        reset();
        resultCode = -1;
        StringBuffer requestUrl = new StringBuffer();
        requestUrl.append(this.url);
        // The query is computed once per run and reused by every attempt, while the POST body is
        // rebuilt inside the loop.
        String body = fetchResponse();
        if (!TextUtils.isEmpty(body)) {
            requestUrl.append(body);
        }
        Logger.debug(tag, "request url is =>" + maskToken(requestUrl.toString()));
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        String result = null;
        // Up to 5 attempts. The loop stops early once resultCode is 0 or the task is cancelled.
        int retries = 5;// 错误重试的次数
        while ((resultCode != 0) && retries-- > 0) {
            // A null connection (empty or malformed URL, or an I/O failure while opening) sets -2,
            // and the loop tries again.
            urlConnection = NetworkUtils.openConnectionWithApnProxy(requestUrl.toString());
            if (urlConnection != null) {
                try {
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.1-update1; en-us; sdk Build/ECLAIR) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
                    // For POST with an empty body nothing is written and setRequestMethod is
                    // skipped, so the connection keeps HttpURLConnection's default GET.
                    if (method.equals("POST")) {
                        String postBody = buildPostBody();
                        if (!TextUtils.isEmpty(postBody)) {
                            urlConnection.setDoOutput(true);
                            urlConnection.setUseCaches(false);
                            urlConnection.setRequestMethod(method);
                            urlConnection.setInstanceFollowRedirects(true);
                            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                            byte[] data = postBody.getBytes(this.charset);
                            // Measured in encoded bytes, not characters: two Chinese characters in
                            // UTF-8 give a length of 6.
                            urlConnection.setRequestProperty("Content-Length", Integer.toString(data.length));

                            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                            dos.write(data);
                            dos.flush();
                            dos.close();
                        }
                    }

                    // Checked after the upload and again after getResponseCode, the two blocking
                    // steps, so a cancel during either ends the loop with code 2.
                    cancelToken.throwIfCancelled();

                    int responseCode = urlConnection.getResponseCode();
                    Logger.debug(tag, "DefaultClient->httpRequest->responseCode is ->" + responseCode);
                    cancelToken.throwIfCancelled();

                    // Any status from 200 through 206 counts as success; every other status, 3xx
                    // included, sets -500 and the loop tries again.
                    if ((responseCode >= 200) && (responseCode <= 206)) {
                        in = urlConnection.getInputStream();
                        if (in != null) {
                            result = readStream(in);
                            resultCode = 0;
                        } else {
                            resultCode = -3;
                        }
                    } else {
                        resultCode = -500;
                    }
                } catch (NullPointerException e) {
                    Logger.debug(tag, "NullPointerException->" + e.toString());
                    resultCode = -20;
                } catch (IOException ex) {
                    Logger.debug(tag, "IOException->" + ex.toString());
                    resultCode = -40;
                } catch (InterruptedException e) {
                    Logger.debug(tag, "InterruptedException->" + e.toString());
                    resultCode = 2;
                    break;
                } catch (Exception e) {
                    Logger.debug(tag, "Exception->" + e.toString());
                    resultCode = -50;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                        in = null;
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            } else
                resultCode = -2;
        }
        Logger.debug(tag, "http task request error code is -> " + resultCode);
        // With code 0, onResponse may still receive null or empty text. A JSONException it throws
        // turns the code into -1000 but does not set errorMessage.
        if (resultCode == 0) {
            if (!TextUtils.isEmpty(result)) {
                Logger.debug(tag, result);
            } else
                Logger.debug(tag, "ret is null--------------------------------");
            try {
                onResponse(result);
            } catch (JSONException e) {
                resultCode = -1000;
            }
        } else
            setNetworkError();
        // A task cancelled by this point sends no message, so the listener hears nothing. This
        // check also consumes any pending thread interrupt.
        try {
            cancelToken.throwIfCancelled();
        } catch (InterruptedException ex) {
            return;
        }
        // The listener gets only the code in arg1 and the task in obj, and reads parsed results
        // from the task's fields.
        sendHandlerMessage(1, resultCode, 0);
    }
}
