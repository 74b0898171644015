/*
 * Records 8 kHz 16-bit mono audio from the microphone and Speex-encodes it frame by frame into a
 * cache file, writing the file header last. The loop runs while the recorder's shared flag is set.
 * Once the flag is cleared, the header is built from the encoded byte count and the duration is
 * read back from it. After success or failure alike, it releases the mic and codec, closes the
 * file and reports completion with the duration and path.
 */
package com.jd.im.seller.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import com.jd.im.seller.utils.CacheDirUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class RecordingTask implements Runnable{
	final AudioRecorder recorder;
	public RecordingTask(final AudioRecorder recorder){
		this.recorder=recorder;
	}
	@Override
	public void run() {
		// Reported first, so the button's timer starts before the mic opens.
		if (recorder.listener != null )
			recorder.listener.onRecordStart();
		AudioRecorder.speex = new Speex();
		AudioRecorder.speex.openDefault();
		AudioRecorder.bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecorder.audioRecord = new AudioRecord(AudioSource.MIC, 8000,  AudioFormat.CHANNEL_IN_MONO,  AudioFormat.ENCODING_PCM_16BIT,  AudioRecorder.bufferSize);
		try {
		      int frameSize;
				  // Named first, so that a completion after a failed start names a file too.
				  recorder.filePath = CacheDirUtils.createAudioFilePath();
			 	  AudioRecorder.audioRecord.startRecording();
				  // Set only after the mic has started; clearing it ends the loop below.
				  recorder.setRecording(true);
				  recorder.outputFile = new RandomAccessFile(new File(recorder.filePath), "rw");
				  // 先空出文件头的位置，录音结束后再写入文件头
				  recorder.outputFile.seek(SpeexHeader.getHeaderSize());
				  // Each read takes one encoder frame of samples, and the encoded bytes reuse an
				  // array of the same length.
				  frameSize = AudioRecorder.speex.getEncodeFrameSize();
				  short[] buffer = new short[frameSize];
				  byte[] encoded = new byte[frameSize];
				  int payloadLen = 0;
						
				  while (recorder.isRecording()) {
					  int encodeLen = 0;
					  Arrays.fill(buffer, (short)0);
					  AudioRecorder.audioRecord.read(buffer, 0, frameSize);
					  encodeLen = AudioRecorder.speex.encode(buffer, frameSize, encoded);
					  if (recorder.outputFile != null) {
						  payloadLen += encodeLen;
						  recorder.outputFile.write(encoded, 0, encodeLen);
					  }
				  }
						
				  // With no encoded bytes the header is not written and durationSeconds stays 0,
				  // which the button treats as too short.
				  if (payloadLen != 0) {
					  // The buffer is twice the header size for the native writer, but only
					  // getHeaderSize bytes go to the file.
					  byte[] header = new byte[SpeexHeader.getHeaderSize() * 2];
					  // Passes rate 8000, channel count 2 and the payload length; the duration is
					  // then read back from the parsed header.
					  AudioRecorder.speex.creatSpeexHeader(8000, 2, payloadLen, header);
					  SpeexHeader speexHeader = SpeexHeader.parse(header);
					  recorder.durationSeconds = speexHeader.reserved2;
					  recorder.outputFile.seek(0);
					  if (recorder.outputFile != null) {
						  recorder.outputFile.write(header, 0, SpeexHeader.getHeaderSize());
					  }
				  }
			}
			catch (Exception e) {
				e.printStackTrace();
				if (recorder.listener != null) {
					recorder.listener.onRecordError(e);
				}
			}
			
			// Runs after both success and failure. It releases the mic and codec before closing
			// the file; a mic that never initialised has nothing to stop.
			if (AudioRecorder.audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
				AudioRecorder.audioRecord.stop();
			AudioRecorder.audioRecord.release();
			AudioRecorder.speex.close();
			try {
					if (recorder.outputFile != null) {
							recorder.outputFile.close();
					}
					
					if (recorder.listener != null) {
						recorder.listener.onRecordComplete(recorder.durationSeconds, recorder.filePath);
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					if (recorder.listener != null) {
						recorder.listener.onRecordError(e);
					}
			}
	}
}
