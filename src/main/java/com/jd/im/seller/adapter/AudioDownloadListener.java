/*
 * Drives a voice message's icon through its download: a spinning loading image while fetching,
 * then the resId icon restored once loading ends, whether or not it worked. On success a new
 * playback controller plays the file. The message is handed on to AudioPlayListener, which flips
 * its isSending flag as playback starts and stops.
 */
package com.jd.im.seller.adapter;

import android.widget.ImageView;
import android.widget.Toast;

import com.jd.im.seller.R;
import com.jd.im.seller.audio.AudioPlaybackController;
import com.jd.im.seller.audio.AudioLoadListener;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.utils.Logger;

class AudioDownloadListener implements AudioLoadListener {
    final ChatMessageAdapter owner;
    private final SendWebMessage message;
    private final boolean isComing;
    /**
     * Drawable shown once loading stops; onLoaded, onLoadFailed and onLoadDone all restore it.
     */
    private final int resId;

    AudioDownloadListener(ChatMessageAdapter owner, int resId, boolean isComing, SendWebMessage message) {
        this.owner = owner;
        this.resId = resId;
        this.isComing = isComing;
        this.message = message;
    }

    @Override
    public void onLoadStart(ImageView view) {
        // The background is cleared so only the spinner image shows during the download.
        view.setBackgroundDrawable(null);
        view.setImageResource(R.drawable.jd_dongdong_sdk_loading);
        this.owner.startLoadingAnimation(view);
        Logger.info(ChatMessageAdapter.tag, "DownloadAudio 开始下载");
    }

    @Override
    public void onLoaded(String filePath, ImageView view) {
        this.owner.clearImageAnimation(view);
        view.setImageResource(this.resId);
        Logger.info(ChatMessageAdapter.tag, "DownloadAudio 下载成功" + filePath);
        // Each successful download gets a new controller, with isComing passed through to it.
        AudioPlaybackController playbackController = new AudioPlaybackController(this.owner.context,
                this.isComing, filePath, view);
        playbackController.setListener(new AudioPlayListener(this, this.isComing, this.message));
        playbackController.play();
    }

    @Override
    public void onLoadFailed(ImageView view) {
        this.owner.clearImageAnimation(view);
        view.setImageResource(this.resId);
        Toast.makeText(this.owner.context, "DownloadAudio 取消下载", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadDone(String filePath, ImageView view) {
        // A null path means the download produced no file, so a network error toast is added; both
        // branches stop the spinner and restore the icon.
        if (filePath == null) {
            this.owner.clearImageAnimation(view);
            view.setImageResource(this.resId);
            Toast.makeText(this.owner.context, "下载出错,请检查网络!", Toast.LENGTH_SHORT).show();
        } else {
            this.owner.clearImageAnimation(view);
            view.setImageResource(this.resId);
        }
    }
}
