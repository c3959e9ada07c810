package com.ixtanex.kangarooread.utils.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.czt.mp3recorder.DataEncodeThread;
import com.czt.mp3recorder.PCMFormat;
import com.czt.mp3recorder.util.LameUtil;
import com.ixtanex.kangarooread.utils.Logs;

import java.io.File;
import java.io.IOException;

/**
 * Used to record audio and encode to MP3 format
 *
 */
public class MP3RecorderV2 {
	// 麦克风
	private final static int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	// 量化精度
	private static final PCMFormat DEFAULT_AUDIO_FORMAT = PCMFormat.PCM_16BIT;

	private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	/**
	 * These are the quality, input channel count and bit rate in kbps passed to LameUtil.init. The
	 * channel count matches the mono input config.
	 */
	private static final int DEFAULT_LAME_MP3_QUALITY = 7;
	private static final int DEFAULT_LAME_IN_CHANNEL = 1;
	private static final int DEFAULT_LAME_MP3_BIT_RATE = 32;
	private int sampleRateInHz = 44100; //默认44.1KHz
	private static final int FRAME_COUNT = 160;
	private AudioRecord mAudioRecord = null;
	private int mBufferSize;
	private short[] mPCMBuffer;
	private DataEncodeThread mEncodeThread;
	private volatile boolean mIsRecording = false;
	private boolean mIsRecordingPause = false;
	private File mRecordFile;

	private int  mVolume;
	private final static int MAX_VOLUME = 2000;

	/**
	 * Initialize audio recorder
	 * @throws IOException 
	 */
	private void initAudioRecorder() throws IOException {
		//根据设定的采样率，通道和精度，估算一个缓冲区大小
		mBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz,
				DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT.getAudioFormat());//量化精度已定为16bit

		int bytesPerFrame = DEFAULT_AUDIO_FORMAT.getBytesPerFrame();
		// Converts the minimum buffer from bytes to 16-bit samples, then rounds up to a multiple
		// of FRAME_COUNT. For example, 3528 bytes is 1764 samples, which rounds to 1760 + 160 =
		// 1920 samples, giving 3840 bytes.
		int frameSize = mBufferSize / bytesPerFrame;
		if (frameSize % FRAME_COUNT != 0) {
			frameSize += (FRAME_COUNT - frameSize % FRAME_COUNT);
			mBufferSize = frameSize * bytesPerFrame;
		}
		//创建一个AudioRecord
		mAudioRecord = new AudioRecord(DEFAULT_AUDIO_SOURCE,
				sampleRateInHz, DEFAULT_CHANNEL_CONFIG,
				DEFAULT_AUDIO_FORMAT.getAudioFormat(),
				mBufferSize);

		//申明一个pcm数据buffer
		mPCMBuffer = new short[mBufferSize];
		/*
		 * Initialize lame buffer
		 * mp3 sampling rate is the same as the recorded pcm sampling rate
		 * The bit rate is 32kbps
		 * 设置录音编码
		 */
		LameUtil.init(sampleRateInHz, DEFAULT_LAME_IN_CHANNEL, sampleRateInHz, DEFAULT_LAME_MP3_BIT_RATE, DEFAULT_LAME_MP3_QUALITY);
		Logs.e("MP3RecorderV2", "LameUtil init");
		//创建编码线程
		mEncodeThread = new DataEncodeThread(mRecordFile, mBufferSize);
		//开启编码线程
		mEncodeThread.start();
		//设置AudioRecord 回调监听，传递给编码线程
		mAudioRecord.setRecordPositionUpdateListener(mEncodeThread, mEncodeThread.getHandler());
		// The period is FRAME_COUNT samples, so the encode thread is notified every 160 samples.
		// That evenly divides the rounded buffer size.
		mAudioRecord.setPositionNotificationPeriod(FRAME_COUNT);

	}

	/**
	 * Constructor
	 *
	 * @param recordFile The target file used to record audio
	 */
	public MP3RecorderV2(File recordFile) {
		mRecordFile = recordFile;
	}

	/**
	 * Constructor
	 *
	 * @param recordFile The target file used to record audio
	 */
	public MP3RecorderV2(File recordFile, int sampleRate) {
		mRecordFile = recordFile;
		sampleRateInHz = sampleRate;
	}

	public File getRecordFile() {
		return mRecordFile;
	}

	/**
	 * Start recording. Create an encoding thread. Start record from this
	 * thread.
	 *
	 * @throws IOException initAudioRecorder throws
	 */
	public void start() throws IOException {
		// A second start() while recording returns at once. This keeps a second AudioRecord and
		// encode thread from being created.
		if (mIsRecording) {
			return;
		}
		mIsRecording = true;

		DataEncodeThread previousEncodeThread = mEncodeThread;
		try {
			// 初始化录音器
			initAudioRecorder();
			// 开始录音
			mAudioRecord.startRecording();
		} catch (IOException | RuntimeException e) {
			if (mAudioRecord != null) {
				mAudioRecord.release();
				mAudioRecord = null;
			}
			if (mEncodeThread != null && mEncodeThread != previousEncodeThread) {
				mEncodeThread.sendStopMessage();
			}
			mIsRecording = false;
			throw e;
		}
		new Thread() {
			@Override
			public void run() {
				//设置线程权限为音频
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				// While paused this loop keeps spinning without reading. Audio captured during the
				// pause is never handed to the encoder.
				while (mIsRecording) {
					if (!mIsRecordingPause) {
						// Reads up to mBufferSize shorts into a buffer sized in shorts. Only the
						// first readSize values hold fresh data on each pass.
						int readSize = mAudioRecord.read(mPCMBuffer, 0, mBufferSize);
						if (readSize > 0) {
							mEncodeThread.addTask(mPCMBuffer, readSize);
							// 录音时计算平均振幅
							calculateRealVolume(mPCMBuffer, readSize);
						}
					}
				}
				// release and finalize audioRecord
				mAudioRecord.stop();
				mAudioRecord.release();
				mAudioRecord = null;
				// flush all data left in lame buffer to file
				mEncodeThread.sendStopMessage();
			}

			/**
			 * 计算音量（均方根）
			 *
			 * @param buffer pcm data
			 * @param readSize read size
			 */
			private void calculateRealVolume(short[] buffer, int readSize) {
				// The volume is the root mean square of the samples just read. For example,
				// samples 100 and -300 give sqrt((10000 + 90000) / 2), about 223.
				double sum = 0;
				for (int i = 0; i < readSize; i++) {
					sum += buffer[i] * buffer[i];
				}
				if (readSize > 0) {
					double amplitude = sum / readSize;
					mVolume = (int) Math.sqrt(amplitude);
				}
			}

		}.start();
	}

	/**
	 * 获取真实的音量。
	 *
	 * @return 真实音量
	 */
	public int getRealVolume(){
		return mVolume;
	}

	/**
	 * 获取相对音量。 超过最大值时取最大值。
	 *
	 * @return 音量
	 */
	public int getVolume(){
		// Readings at or above MAX_VOLUME are capped at 2000 so callers can scale against
		// getMaxVolume().
		if(mVolume >= MAX_VOLUME){
			return MAX_VOLUME;
		}
		return mVolume;
	}

	/**
	 * 获取最大音量值。
	 *
	 * @return 最大音量值。
	 */
	public int getMaxVolume(){
		return MAX_VOLUME;
	}

	public void pause() {
		mIsRecordingPause = true;
	}

	public void resume() {
		mIsRecordingPause = false;
	}

	/**
	 * Stop recording. Release all resources.
	 */
	public void stop() {
		mIsRecording = false;
	}

	public boolean isRecording() {
		return mIsRecording;
	}
}
