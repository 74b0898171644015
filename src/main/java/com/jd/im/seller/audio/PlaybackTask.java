/*
 * Decodes and plays one Speex file on the player's thread. It reads the fixed-size header for the
 * chunk size, sample rate and duration, then opens a streaming AudioTrack at that rate. It reads,
 * decodes and writes one chunk at a time until the file ends or the shared playing flag is
 * cleared. Cleanup stops the track, closes the codec and stream and reports completion. The
 * remembered path is cleared only when playback lasted the clip's full duration.
 */
package com.jd.im.seller.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class PlaybackTask implements Runnable{
    final AudioPlayer player;

    public PlaybackTask(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
            SpeexHeader speexHeader = null;
            Long startTime = System.currentTimeMillis();
            // onStart fires before the file is checked, so a missing file gives start and then
            // error, with no completion.
            if (player.callback != null) {
                    player.callback.onStart();
            }
            
            File file = new File(player.filePath);
            if (!file.exists()) {
                    player.setPlaying(false);
                    if (player.callback != null) {
                            player.callback.onError(new Exception("file not exists"));
                    }
            } 
            else {
                    player.speex = new Speex();
                    player.speex.openDefault();
                   
                    try {
                            int payloadSize = 0;
                            // Set before reading, so AudioPlayer.play can recognise a repeat tap
                            // on this file.
                            AudioPlayer.currentPath = this.player.filePath;
                            this.player.inputStream = new FileInputStream(new File(player.filePath));
                            
                            byte[] header = new byte[SpeexHeader.getHeaderSize()];
                            if (player.inputStream != null) {
                                    Arrays.fill(header, (byte)0);
                                    // The buffer is zeroed first, so a file shorter than the
                                    // header leaves zeros in the unread tail.
                                    player.inputStream.read(header, 0, header.length);
                            }
                            
                            speexHeader = SpeexHeader.parse(header);
                            // Header reserved1 is the chunk size, rate is the sample rate, and
                            // reserved2 is the duration in seconds.
                            payloadSize = speexHeader.reserved1;
                            // Output is 16-bit mono at the header's rate, and the track uses the
                            // minimum buffer size for that format.
                            player.minBufferSize = AudioTrack.getMinBufferSize(speexHeader.rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                            player.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            		speexHeader.rate,AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, player.minBufferSize, AudioTrack.MODE_STREAM);
                            player.audioTrack.play();
                            
                            // One chunk buffer of reserved1 bytes is reused for every read.
                            byte[] encoded = new byte[payloadSize];
                            // Clearing the shared flag from anywhere, such as AudioPlayer.reset or
                            // a new play, ends this loop after the current chunk.
                            while (player.isPlaying()) {
                            	int bufferLen = 0;
                            	if (player.inputStream != null) {
                            		Arrays.fill(encoded, (byte)0);
                            		// At end of file read returns -1, which takes the branch below
                            		// that ends the loop.
                            		bufferLen = player.inputStream.read(encoded, 0, payloadSize);
                            		player.bytesRead += bufferLen;
                            	}
                            	
                            	if (bufferLen > 0) {
                            		int length = 1024;
                                		// Decoded samples go into a 1024-short buffer, and only
                                		// decodeLen of them are written to the track.
                                		short[] buffer = new short[length];
                                		int decodeLen = player.speex.decode(encoded, payloadSize, buffer);
                                		player.audioTrack.write(buffer, 0, decodeLen);
                                } 
                            	else {
                            		player.setPlaying(false);
                                }
                            }
                    } 
                    catch (Exception e) {
                        // After an error the cleanup below still runs, so the callback receives
                        // onError and then onComplete.
                        e.printStackTrace();
                        if (player.callback != null) {
                        		player.callback.onError(e);
                        }
                    }
                    
                    // Runs after both a normal end and an error, also one before the track was made.
                    player.setPlaying(false);
                    if (player.audioTrack != null) {
                            player.audioTrack.stop();
                            player.audioTrack.release();
                    }
                    player.speex.close();
                    
                    try {
                        if (player.inputStream != null) {
                        	player.inputStream.close();
                        }
                        if (player.callback != null) {
                                player.callback.onComplete(this.player.filePath);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        if (player.callback != null) {
                            player.callback.onError(e);
                        }
                    }
                    
                    // 完整播放结束后清除当前路径
                    Long endTime = System.currentTimeMillis();
                    // Whole seconds of wall time are compared with the header duration. A 5-second
                    // clip that played for 5.2 s gives 5 >= 5 and clears the path, so the next
                    // play starts it again. A clip stopped at 3 s keeps the path, so the next play
                    // of that file only clears it.
                    if (speexHeader != null && ((endTime - startTime) / 1000L) >= speexHeader.reserved2 ) {
                    	AudioPlayer.currentPath = null;
                    }
                           
            }
    }

}
