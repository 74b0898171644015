/*
 * Plays one recorded Speex file. The constructor picks the audio mode from the headset state and
 * the session's output setting. play() then hands a PlaybackTask to one shared thread. The static
 * playing flag and currentPath are shared by every instance and by PlaybackTask: clearing playing
 * ends the running decode loop, and currentPath holds the file being played or last played.
 */
package com.jd.im.seller.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.Toast;

import com.jd.im.seller.SessionManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPlayer {
  AudioTrack audioTrack = null;
  int minBufferSize = 0;
  private SessionManager session = SessionManager.getInstance();
  private Context context = null;
  PlaybackCallback callback = null;
  String filePath = null;
  FileInputStream inputStream = null;
  int bytesRead = 0;
  Speex speex = null;
  private AudioManager audioManager;
  /**
   * One thread serves all players, so playback tasks run one at a time in the order they are
   * submitted.
   */
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();
  private static boolean playing = false;
  static String currentPath = null;

  @SuppressWarnings("deprecation")
  public AudioPlayer(Context context, String filePath) {
    this.filePath = filePath;
    this.context = context;
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Without a headset, the speaker setting gives normal mode and the other setting gives in-call
    // mode. With a headset the two modes are swapped, and the non-speaker setting also turns the
    // speakerphone on.
    if (!isHeadsetPlugged()) {
      if (session.audioOutput == SessionManager.AUDIO_SPEAKER)
        audioManager.setMode(AudioManager.MODE_NORMAL);
      else {
        Toast.makeText(context, "听筒模式", Toast.LENGTH_SHORT).show();
        audioManager.setMode(AudioManager.MODE_IN_CALL);
      }
    } else {
      Toast.makeText(context, "耳机插上了", Toast.LENGTH_SHORT).show();
      if (session.audioOutput == SessionManager.AUDIO_SPEAKER) {
        audioManager.setMode(AudioManager.MODE_IN_CALL);
      } else {
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_NORMAL);
      }
    }
  }

  /**
   * Clears the shared flags, so a running PlaybackTask leaves its loop.
   */
  public static void reset() {
    AudioPlayer.playing = false;
    AudioPlayer.currentPath = null;
  }

  /**
   * 读取系统耳机状态文件判断是否插入了耳机
   */
  private boolean isHeadsetPlugged() {
    FileReader reader = null;
    int state = 0;
    try {
      reader = new FileReader("/sys/class/switch/h2w/state");
      char[] buffer = new char[1024];
      // Any failure leaves state at 0 and so reports no headset. This includes a missing file and
      // an empty one, where read returns -1 and new String throws. Any non-zero number means a
      // headset is plugged in.
      int len = reader.read(buffer, 0, 1024);
      String text = new String(buffer, 0, len).trim();
      state = Integer.valueOf(text);
    } catch (FileNotFoundException e) {
    } catch (Exception e) {

    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    if (state == 0) {
      return false;
    }
    return true;
  }

  public void setCallback(PlaybackCallback callback) {
    this.callback = callback;
  }

  public synchronized void setPlaying(boolean playing) {
    AudioPlayer.playing = playing;
  }

  public synchronized boolean isPlaying() {
    return AudioPlayer.playing;
  }

  /**
   * 正在播放时先停止；再次播放同一文件时只清除当前路径，不重新播放。
   */
  public void play() {

    if (isPlaying()) {
      setPlaying(false);
      try {
        // Gives the running PlaybackTask time to see the cleared flag before the flag is set
        // again.
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    setPlaying(!isPlaying());
    if (!isPlaying())
      return;
    // A repeat play of the path currently held only clears that path. So tapping a playing message
    // stops it, and the next tap plays it again.
    if (!filePath.equals(AudioPlayer.currentPath)) {
      executor.execute(new PlaybackTask(this));
    } else {
      AudioPlayer.currentPath = null;
    }
  }
}
