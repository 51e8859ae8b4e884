/*
 * Records and plays voice clips. getRecordPath builds a timestamped .amr path under an imcc/record
 * directory, startRecord records from the microphone into it, and stopRecord ends and releases the
 * recorder. getAmplitude reports the input level while recording. startPlay toggles playback
 * through one MediaPlayer per instance, while the static playState flag is shared by every
 * instance.
 */
package com.welvivik.contactActivity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.welvivik.service.Constant;
import com.welvivik.utils.VibratorUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class MediaRecord {

	private static int SAMPLE_RATE_IN_HZ = 8000;

	Activity activity;

	Context context;

	private File mRecAudioFile;

	private File mRecAudioPath;

	private MediaRecorder mMediaRecorder;

	private String filePrefix = "recaudio_";
	
	private MediaPlayer  mediaPlayer;
	
	public static boolean playState;

	public MediaRecord(Activity activity) {
		super();
		this.activity = activity;
	}

	public String getRecordPath() {

		// When external storage is not mounted, the path falls back to /imcc/record/ at the
		// filesystem root.
		if (Constant.SD_STATUS.equals(android.os.Environment.MEDIA_MOUNTED)) {
			mRecAudioPath = new File(Constant.SD_FILE_PATH + "/imcc/record/");
		} else {
			mRecAudioPath = new File("/imcc/record/");
		}

		if (!mRecAudioPath.exists())
			mRecAudioPath.mkdirs();

		// HH is the 24-hour clock, e.g. recaudio_20240101_130509.amr.
		String fileName = filePrefix
				+ DateFormat.format("yyyyMMdd_HHmmss",
						Calendar.getInstance(Locale.CHINA)) + ".amr";
		
		return mRecAudioPath.getAbsolutePath() + "/" + fileName;

	}

	/**
	 * Returns the target file even when prepare or start failed, because those errors are only
	 * printed; the failed recorder is released.
	 */
	public File startRecord(String path) {
		try {
			
			mMediaRecorder = new MediaRecorder();
			mRecAudioFile = new File(path);

			System.out.println("mMediaRecorder is: " + mMediaRecorder);

			// MediaRecorder needs this order: source, output format, then the encoder and its
			// settings, output file, prepare and start; setting the encoder before the format
			// throws IllegalStateException.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setAudioEncodingBitRate(5000);
			mMediaRecorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());

			mMediaRecorder.prepare();

			// The vibration runs only after prepare succeeded, so a failed setup gives no
			// vibration cue.
			VibratorUtil.Vibrate(activity, 200);

			mMediaRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// Nulling the field makes getAmplitude return 0 and makes stopRecord skip the stop.
			mMediaRecorder.release();
			mMediaRecorder = null;
		} catch (IOException e) {
			e.printStackTrace();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}

		return mRecAudioFile;
	}

	public void stopRecord() {
		try {
			// stop() throws if nothing was recorded; the catch below keeps that from escaping and
			// still releases the recorder.
			if (mRecAudioFile != null && mMediaRecorder != null) {
				mMediaRecorder.setPreviewDisplay(null);
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * 播放语音
	 */
	public void startPlay(String path) {

		// Calls alternate: with playState false the path is played, with it true the call only
		// stops, e.g. startPlay(a) plays a, startPlay(b) stops a without playing b, and a third
		// call plays b.
		if (!playState) {
			stopPlaying();
			mediaPlayer = new MediaPlayer();
			try {
				System.out.println("<==========>播放的文件路径为： "+path);
				
				mediaPlayer.setDataSource(path); // 设置播放录音来源
				mediaPlayer.prepare(); // 准备就绪
				mediaPlayer.start(); // 开始播放
				
				// Reached only when prepare and start succeeded; on any caught error playState
				// stays false and a Toast names the exception type.
				playState = true;
				
				// Clearing playState on completion lets the next call play again instead of acting
				// as a stop.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						if(playState){
							playState = false;
						}
					}
				});

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Toast.makeText(activity, "IllegalArgumentException无法播放", Toast.LENGTH_LONG).show();
			} catch (SecurityException e) {
				e.printStackTrace();
				Toast.makeText(activity, "SecurityException无法播放", Toast.LENGTH_LONG).show();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Toast.makeText(activity,"IllegalStateException无法播放",Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(activity, "IOException无法播放", Toast.LENGTH_LONG).show();
			}
			
		} else {
			
			// playState is shared, so this instance may have no player of its own.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// stop() leaves the player unreleased; stopPlaying releases it before the next
				// play.
				mediaPlayer.stop();
				playState = false;
			} else {
				playState = false;
			}
	
		} 
	}
	
	/**
	 * 停止播放语音
	 */
	public void stopPlaying() {	
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}


	public double getAmplitude() {
		if (mMediaRecorder != null) {
			return mMediaRecorder.getMaxAmplitude();
		}

		return 0;
	}
}
