/*
 * Runs playback events on the controller's thread. Messages 1 and 0 tell the listener that
 * playback started or finished. Message -1 reports an error and shows the message text as a long
 * toast.
 */
package com.jd.im.seller.audio;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class PlaybackHandler extends Handler {
	final AudioPlaybackController owner;
	PlaybackHandler(AudioPlaybackController playbackController){
		this.owner=playbackController;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		default:break;
		case 0:
			if(owner.listener!=null)
				owner.listener.onPlayFinished(owner.imageView);
			break;
		case 1:
			if(owner.listener!=null)
				owner.listener.onPlayStarted(owner.imageView);
			break;
		case -1:
			if (owner.listener!= null)
				owner.listener.onPlayError(owner.imageView);
			Toast.makeText(owner.context,(CharSequence) message.obj, Toast.LENGTH_LONG).show();
		}
		super.handleMessage(message);
	}
	
	
}
