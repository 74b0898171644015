/*
 * Converts player callbacks, which arrive on the playback thread, into messages for the
 * controller's handler. Start sends 1, completion sends 0 with the path, and an error sends -1
 * with the exception's text.
 */
package com.jd.im.seller.audio;

import android.os.Message;

class PlayerCallbackBridge implements PlaybackCallback{
	final AudioPlaybackController owner;
	PlayerCallbackBridge(AudioPlaybackController playbackController){
		this.owner=playbackController;
	}
	
	@Override
	public void onStart() {
		owner.handler.sendEmptyMessage(1);
	}
	
	@Override
	public void onError(Exception e) {
		Message message = Message.obtain();
		message.what = -1;
		message.obj = e.toString();
		owner.handler.sendMessage(message);
	}
	
	@Override
	public void onComplete(String filepath) {
		Message message = Message.obtain();
		message.what = 0;
		message.obj = filepath;
		owner.handler.sendMessage(message);
	}
}
