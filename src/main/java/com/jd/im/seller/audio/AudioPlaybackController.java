/*
 * Ties one voice message's file and ImageView to an AudioPlayer and relays its events to a
 * PlaybackStateListener. Player callbacks pass through PlayerCallbackBridge into PlaybackHandler,
 * which calls the listener with the view.
 */
package com.jd.im.seller.audio;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

public class AudioPlaybackController {
	Context context = null;
	private String path = null;
	ImageView imageView = null;
	private AudioPlayer player = null;
	private boolean isComing;
	public PlaybackStateListener listener;

	public AudioPlaybackController(Context ctx, boolean isComing, String path, ImageView view) {
		this.context = ctx;
		this.path = path;
		this.imageView = view;
		this.isComing = isComing;
	}

	private final PlaybackCallback playerCallback = new PlayerCallbackBridge(this);
	public Handler handler = new PlaybackHandler(this);

	/**
	 * Only the first call builds and starts a player; later calls on the same controller do
	 * nothing.
	 */
	public void play() {
		if (player == null) {
			player = new AudioPlayer(context, path);
			player.setCallback(playerCallback);
			player.play();
		}
	}
	
	public void setListener(final PlaybackStateListener listener) {
		this.listener = listener;
	}
}
