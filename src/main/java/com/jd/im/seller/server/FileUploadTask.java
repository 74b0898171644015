/*
 * Uploads the file attached to an outgoing message to a storage service on a background thread,
 * then either sends the message or reports the failure. doInBackground runs uploadFile. uploadFile
 * creates the storage client once from the XML configuration and caches it on SessionManager,
 * picks a bucket by displayType, uploads the file and rewrites the message content to the file's
 * URL. onPostExecute passes the result to handleResult on the UI thread. The fields
 * currentMessage, uploadFailed and errorMessage carry the outcome from the background step to
 * handleResult and onCancelled.
 */
package com.jd.im.seller.server;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.message.JssConfigMessage;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.message.StatusMessage;
import com.jd.im.seller.utils.Logger;
import com.jd.storage.sdk.client.ServiceConfig;
import com.jd.storage.sdk.exception.ServiceException;
import com.jd.storage.api.StorageClientBase;
import com.jd.storage.sdk.api.config.ClientConfig;
import com.jd.storage.sdk.api.model.StorageObject;
import com.jd.storage.rest.DefaultRestClient;

import java.io.File;
import java.lang.ref.WeakReference;

public class FileUploadTask extends
        AsyncTask<SendWebMessage, Integer, SendWebMessage> {
    private static final String tag = FileUploadTask.class.getSimpleName();
    /**
     * The weak reference means the task does not keep the progress bar alive.
     */
    private final WeakReference<ProgressBar> progressBarRef;

    /**
     * Set in uploadFile so that onCancelled can report which message failed.
     */
    private SendWebMessage currentMessage = null;
    /**
     * Written on the background thread and read on the UI thread; it is reset in onPreExecute and
     * after the result is handled.
     */
    private boolean uploadFailed = false;
    private String errorMessage = null;

    public FileUploadTask(ProgressBar progressBar) {
        progressBarRef = new WeakReference<ProgressBar>(progressBar);
    }

    /**
     * Images become a gallery anchor around a 150x53 thumbnail of the URL. Other files become an
     * anchor with a fixed icon and the file name, escaped with TextUtils.htmlEncode.
     */
    private String buildLinkHtml(String url, String fileName,
                                 boolean isTypeImage) {
        if (isTypeImage) {
            return String
                    .format("<a rel=\"gallery\" title=\"\" href=\"%s\" ><img class=\"message-img\" src=\"%s\" width='150px' height='53px'/></a>",
                            url, url);
        } else {
            return String
                    .format("<a href='%s' target=\"_blank\"><img style=\"width:20px; height:20px;\" src=\"http://chat-legacy.example/img/send_file_icon.gif\" />%s</a>",
                            url, TextUtils.htmlEncode(fileName));
        }
    }

    protected SendWebMessage uploadFile(SendWebMessage... params) {
        // Only the first message is handled, and at least one must be passed.
        SendWebMessage param = params[0];
        currentMessage = param;

        // A null message or displayType 1 is returned unchanged, so handleResult sends a type-1
        // message as it is.
        if (param == null || param.displayType == 1) {
            return param;
        }

        // displayContent is treated as the local file path.
        CharSequence path = param.displayContent;
        SessionManager manager = SessionManager.getInstance();

        StorageClientBase conn = manager.storageClient;
        // The client is created only when none is cached; later tasks reuse manager.storageClient
        // and manager.jssConfig.
        if (conn == null) {
            try {
                JssConfigMessage jssConfig = new JssConfigMessage();
                jssConfig.loadConfig(BaseApplication.getInstance());
                // Missing keys are thrown into the catch below, so they fail the same way as an
                // unreadable configuration and mark the message state as 2.
                if (TextUtils.isEmpty(jssConfig.jssAccessKey)
                        || TextUtils.isEmpty(jssConfig.jssSercretkey)) {
                    throw new RuntimeException("读取xml文件中的配置出现问题");
                }
                manager.jssConfig = jssConfig;
                ClientConfig.getInstance().setHostConfig(
                        jssConfig.jssHostName, jssConfig.jssTimeout);
                ServiceConfig credential = new ServiceConfig(
                        jssConfig.jssAccessKey, jssConfig.jssSercretkey);
                manager.storageClient = conn = new DefaultRestClient(credential);
            } catch (Exception e) {
                errorMessage = "系统获取配置信息出错";
                uploadFailed = true;
                SellerDbHelper.getInstance().updateMsgState(param.timestamp, 2);
                return param;
            }
        }

        // With an empty path nothing is uploaded and uploadFailed stays false, so handleResult
        // sends the message with its content unchanged.
        if (!TextUtils.isEmpty(path) && conn != null) {
            File file = new File(path.toString());
            // A missing or zero-length file is a failure without an errorMessage, so no toast is
            // shown.
            if (file.exists() && file.length() > 0) {
                StorageObject uploadObj = new StorageObject(file);
                try {
                    // Type 2 uses the image bucket and types 3 and 4 use the file bucket; any
                    // other type sets no bucket here.
                    switch (param.displayType) {
                        case 2:
                            uploadObj.setBucketName(manager.jssConfig.jssImgBucketName);
                            break;
                        case 3:
                        case 4:
                            uploadObj.setBucketName(manager.jssConfig.jssFileBucketName);
                            break;
                    }
                    conn.putObject(uploadObj.getBucketName(), uploadObj);
                } catch (Exception e) {
                    if (e instanceof ServiceException) {
                        ServiceException ex = (ServiceException) e;
                        if (ex.getRequestId() != null) {
                            Logger.error(tag, ex.getRequestId());
                        }
                        // A ServiceException with error code "106" is not counted as a failure, so
                        // the URL is still generated and the message is sent.
                        if (!"106".equals(ex.getErrorCode())) {
                            errorMessage = ex.getErrorMessage();
                            uploadFailed = true;
                        }
                    } else {
                        errorMessage = "网络故障";
                        uploadFailed = true;
                    }
                }

                if (!uploadFailed) {
                    String url = conn.generateUrl(uploadObj.getBucketName(),
                            uploadObj.getKey(), 0);

                    // Type 4 carries the bare URL as its content, while types 2 and 3 carry the
                    // HTML link built above.
                    if (param.displayType == 4) {
                        param.content = url;
                    } else {
                        boolean isTypeImage = (param.displayType == 2);
                        param.content = buildLinkHtml(url, file.getName(),
                                isTypeImage);
                    }
                } else {
                    SellerDbHelper.getInstance().updateMsgState(
                            param.timestamp, 2);
                }
            } else {
                uploadFailed = true;
                SellerDbHelper.getInstance().updateMsgState(param.timestamp, 2);
            }
        }

        return param;
    }

    protected void handleResult(SendWebMessage sendMessage) {
        // If the task was cancelled, nothing is sent or reported here.
        if (isCancelled()) {
            return;
        }

        if (sendMessage != null) {
            BaseApplication application = BaseApplication.getInstance();
            if (uploadFailed) {
                // On failure, a level-0 StatusMessage with the message's timestamp and session id
                // is dispatched with code 25; the toast appears only when there is an error text.
                StatusMessage statusMsg = new StatusMessage();
                statusMsg.timestamp = sendMessage.timestamp;
                statusMsg.sid = sendMessage.sessionId;
                statusMsg.level = 0;
                application.dispatchMessage(statusMsg, 25);
                if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(application, "文件上传失败，错误原因:" + errorMessage, Toast.LENGTH_LONG).show();
                }
            } else {
                application.sendMessageToService(sendMessage);
            }
            uploadFailed = false;
            super.onPostExecute(sendMessage);
        }
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        Logger.debug(tag, "文件上传进度:" + values[0]);

        // The bar is updated only while it is still referenced; values must hold at least one
        // element.
        ProgressBar progressBar = progressBarRef.get();
        if (progressBar != null) {
            progressBar.setProgress(values[0]);
        }
    }

    @Override
    protected SendWebMessage doInBackground(SendWebMessage... params) {
        return uploadFile(params);
    }

    @Override
    protected void onCancelled() {
        // A failure is reported only if uploadFile had already set uploadFailed before
        // cancellation; otherwise the cancellation is silent.
        if (uploadFailed && currentMessage != null) {
            StatusMessage statusMsg = new StatusMessage();
            statusMsg.timestamp = currentMessage.timestamp;
            statusMsg.sid = currentMessage.sessionId;
            statusMsg.level = 0;
            BaseApplication.getInstance().dispatchMessage(statusMsg,
                    25);
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(SendWebMessage result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        // The flag is cleared on the UI thread before doInBackground starts.
        uploadFailed = false;
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
