/*
 * Drives the chat screen's voice recording overlay from the audio button's callbacks. A press
 * shows the overlay and starts the volume animation. Then countdown and slide events update the
 * icon and prompt text. Release or completion hides the overlay and stops the animation.
 * Completion also decides whether the recorded file at the given path is deleted or sent.
 */
package com.jd.im.seller.activity;

import android.view.View;

import com.jd.im.seller.R;
import com.jd.im.seller.audio.OnAudioButtonTouchedListener;

import java.io.File;

class ChatVoiceRecordListener implements OnAudioButtonTouchedListener{
	final ChatActivity activity;

	ChatVoiceRecordListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPress() {

		activity.audioRecordLayout.setVisibility(View.VISIBLE);
		activity.audioRecordMiddleIcon.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic);

		// Clears any background that onSlideCancelChanged(true) may have put on the prompt text.
		activity.audioRecordText.setBackgroundDrawable(null);
		activity.audioRecordText.setText("手指上滑，取消发送");

		activity.startRecordAnimation(activity.audioRecordVolumeIcon);
	}

	@Override
	public void onCountdown(int second) {
		activity.audioRecordMiddleIcon.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic);

		activity.audioRecordText.setBackgroundDrawable(null);
		activity.audioRecordText.setText("你还可以说" + second + "秒");
	}

	/**
	 * 录音结束事件：cleanup 为 true 时删除录音文件，否则发送
	 */
	@Override
	public void onRecordComplete(int code, String jfsUrl, boolean cleanup) {

		// Hides the overlay and stops the animation the same way onRelease does, before the file
		// is handled.
		activity.audioRecordLayout.setVisibility(View.GONE);
		activity.stopRecordAnimation(activity.audioRecordVolumeIcon);

		// The file is used only if it exists. With cleanup set it is deleted, otherwise it goes to
		// sendImageMessage with the code and 4.
		File audioFile = new File(jfsUrl);
		if (audioFile.exists()) {
			if (cleanup) {
				audioFile.delete();
			} else {
				activity.sendImageMessage(code, 4, jfsUrl);
			}
		}
	}

	@Override
	public void onSlideCancelChanged(boolean isCancel) {
		// The cancel state swaps in the stop icon and gives the prompt a background resource.
		// Leaving that state restores the mic icon, removes the background and shows the slide-up
		// hint again, matching onPress.
		if (isCancel) {
			activity.audioRecordMiddleIcon.setImageResource(R.drawable.jd_dongdong_sdk_record_middle_stop);
			activity.audioRecordText.setBackgroundResource(R.drawable.jd_dongdong_sdk_record_tv_bg);
			activity.audioRecordText.setText("松开手指，取消发送");
		} else {
			activity.audioRecordMiddleIcon.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic);
			activity.audioRecordText.setBackgroundDrawable(null);
			activity.audioRecordText.setText("手指上滑，取消发送");
		}
	}

	@Override
	public void onRelease() {

		activity.audioRecordLayout.setVisibility(View.GONE);

		activity.stopRecordAnimation(activity.audioRecordVolumeIcon);

	}
	
}
