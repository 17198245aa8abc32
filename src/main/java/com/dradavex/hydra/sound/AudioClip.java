/*
 * Plays PCM wave data through a single streaming AudioTrack on a dedicated thread, driven by a
 * queue of commands. Other threads enqueue Command objects with addCommand, and run() repeatedly
 * calls update(), which writes a buffer of wave bytes or silence, then drains the queue under its
 * lock through processCommand. Most commands act only when their ID matches the clip's current
 * stream ID, which PLAY sets. The track stays started and is fed zeros while the clip is stopped
 * or paused. Once quit() ends the loop, release() stops the clip, drops the wave reference and
 * frees the track.
 */
package com.dradavex.hydra.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

final class AudioClip implements Runnable {
	/**
	 * Immutable message. Fields a command type does not use are left at 0 or false.
	 */
	public static final class Command {
		final CommandType mCommand;
		final int mID;
		final float mfVal;
		final float mfVal2;
		final boolean mbVal;
		
		Command(CommandType t, int id) {
			mCommand = t;
			mID = id;
			mfVal = 0.0f;
			mfVal2 = 0.0f;
			mbVal = false;
		}
		
		Command(CommandType t, int id, float f) {
			mCommand = t;
			mID = id;
			mfVal = f;
			mfVal2 = 0.0f;
			mbVal = false;
		}
		
		Command(CommandType t, int id, boolean b) {
			mCommand = t;
			mID = id;
			mfVal = 0.0f;
			mfVal2 = 0.0f;
			mbVal = b;
		}
		
		Command(CommandType t, int id, float f1, float f2) {
			mCommand = t;
			mID = id;
			mfVal = f1;
			mfVal2 = f2;
			mbVal = false;
		}
		
		Command(CommandType t, int id, float f, boolean b) {
			mCommand = t;
			mID = id;
			mfVal = f;
			mfVal2 = 0.0f;
			mbVal =b;
		}
	}
	/**
	 * Locks the same list that run() drains and streamID() scans, so enqueueing never overlaps
	 * processing.
	 */
	public void addCommand(AudioClip.Command c) {
		synchronized(mCommands) {
			try {
				mCommands.add(c);
			} catch (IllegalStateException e) {
				//discard command
			}
		}
	}

	public enum CommandType {
		PLAY,
		STOP,
		PAUSE,
		UNLOAD,
		VOLUME,
		PITCH,
		LOOP,
		PAN,
		SUSPEND,
		RESUME
	}
	
	
	private final SoundMan mSoundMan;
	private final String mAppTag;
	
	/**
	 * Fixed for the clip's lifetime; setDataSrc accepts only waves whose rate, channels and
	 * encoding match the track.
	 */
	private final int mRate;
	private final int mChannelConfig;
	private final int mEncodingFormat;
	
	private AudioTrack mTrack;
	
	/**
	 * Reference counted; setDataSrc increments the count on the new file and decrements it on the
	 * old one.
	 */
	private WaveFile mFile;
	public boolean mLoop;
	public boolean mAutokill;
	
	/**
	 * Master gain in 0..1. mLVolume and mRVolume are pan gains, and the track receives their
	 * products with it.
	 */
	private float mVolume;
	private float mLVolume;
	private float mRVolume;
	
	// Stopped, paused or playing, as AudioTrack's PLAYSTATE values
	private int mState;
	/**
	 * Byte position within the wave's sample data, relative to mDesc.dataOffset rather than to the
	 * start of mData.
	 */
	private int mDataOffset;
	/**
	 * -1 until the first PLAY is processed.
	 */
	private int mStreamID;
	
	private final int mBufferSize;
	private final byte[] mZeros;
	
	private LinkedList<Command> mCommands;
	
	/**
	 * While true, run() sleeps 200 ms per pass instead of writing to the track.
	 */
	private boolean mSuspended;
	private boolean mRunning;
	/**
	 * update() writes wave data only while this is false. An autokill stop sets it back to true.
	 */
	public volatile boolean available;
	
	private void processCommand(Command c) {
		switch(c.mCommand) {
		case PLAY:
			play(c.mID, c.mfVal, c.mbVal);
			break;
		case STOP:
			if (getStreamID() == c.mID) {
				stop();
			}
			break;
		case PAUSE:
			// ID 0 pauses or resumes whatever stream is current.
			if (getStreamID() == c.mID
					|| c.mID == 0) {
				pause(c.mbVal);
			}
			break;
		case UNLOAD:
			unload(c.mbVal);
			break;
		case VOLUME:
			if (getStreamID() == c.mID) {
				setVolume(c.mfVal);
			}
			break;
		case PITCH:
			if (getStreamID() == c.mID) {
				// The track's rate is the wave's, which supports() requires.
				mTrack.setPlaybackRate((int) (mRate * c.mfVal));
			}
			break;
		case LOOP:
			if (getStreamID() == c.mID) {
				mLoop = c.mbVal;
			}
			break;
		case PAN:
			if (getStreamID() == c.mID) {
				setPan(c.mfVal, c.mfVal2);
			}
			break;
		case SUSPEND:
			suspend();
			break;
		case RESUME:
			resume();
			break;
		}
	}
	
	public void run() {
		Log.d(mAppTag, "Starting Audio Clip thread (" + this + ") ...");
		while(mRunning) {
			if (!mSuspended) {
				update();
			} else {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			// Commands are applied after the write, so a newly queued PLAY starts sounding on the
			// next pass.
			synchronized(mCommands) {
				while(!mCommands.isEmpty()) {
					processCommand(mCommands.remove());
				}
			}
			Thread.yield();
		}
		Log.d(mAppTag, "Stopping Audio Clip thread (" + this + ") ...");
		
		// Runs on the clip thread after the loop ends, so the track is never freed while update()
		// is still writing.
		release();
	}
	public void quit() {
		// The loop sees this only after finishing its current pass, so release() follows shortly
		// after.
		mRunning = false;
	}
	public AudioClip(SoundMan soundMan, int rate, int channelConfig, int encodingFormat, String APP_TAG) throws IllegalStateException {
		mSoundMan = soundMan;
		mAppTag = APP_TAG;
		
		mRate = rate;
		mChannelConfig = channelConfig;
		mEncodingFormat = encodingFormat;
		
		mFile = null;
		mLoop = false;
		mAutokill = false;
		
		mVolume = mLVolume = mRVolume = 1.0f;
		
		mState = AudioTrack.PLAYSTATE_STOPPED;
		mDataOffset = 0;
		mStreamID = -1;
		int bufferSize = AudioTrack.getMinBufferSize(rate, channelConfig, encodingFormat);
		if (bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
			throw new IllegalStateException("Unable to determine minimum buffer size for AudioTrack (" + bufferSize + ")");
		} else if (bufferSize <= 0) {
			// A size of zero or another non-error value that is not positive falls back to a
			// format-based estimate.
			bufferSize = guessMinimumBufferSize(rate, channelConfig, encodingFormat);
		}
		
		//use double the minimum buffer size
		mBufferSize = bufferSize * 2;
		mZeros = new byte[mBufferSize];
		Log.d(mAppTag, "Constructing audio clip with buffer of size " + mBufferSize + " bytes");
		
		acquireAudioTrack();
		
		mCommands = new LinkedList<Command>();
		mSuspended = false;
		mRunning = true;
		available = true;
	}
	/**
	 * Changes the source only while stopped. Null is accepted and just drops the current
	 * reference. Passing the file already set leaves its count unchanged.
	 */
	public boolean setDataSrc(WaveFile waveFile) {
		boolean ret = false;
		if (mState != AudioTrack.PLAYSTATE_STOPPED) {
			Log.e(mAppTag, "ERROR: Attempting to change data source on non-stopped audioclip");
		} else if (!supports(waveFile)) {
			Log.e(mAppTag, "ERROR: Attempted to set invalid wave file as data source for audio clip");
		} else {
			if (waveFile != mFile) {
				if (mFile != null) {
					mFile.decRef();
				}
				if(waveFile != null) {
					waveFile.incRef();
				}
				mFile = waveFile;
			}
			ret = true;
		}
		return ret;
	}
	public boolean streamID(int id) {
		boolean ret = getStreamID() == id;
		
		//if the stream ID hasn't been set yet, but is in the queue, return true as well
		if (!ret) {
			synchronized(mCommands) {
				ListIterator<Command> iter = mCommands.listIterator();
				
				while(iter.hasNext()) {
					Command c = iter.next();
					
					if (c.mCommand == CommandType.PLAY && c.mID == id) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}
	public String toString() {
		String ret = "";
		// Read once into a local so both file lines describe the same file.
		WaveFile f = mFile;
		
		ret += "File: " +  (f == null ? "<unknown>" : f.mDesc.name);
		ret += " State: " + (mState == AudioTrack.PLAYSTATE_PLAYING ? "PLAYING" : mState == AudioTrack.PLAYSTATE_STOPPED ? "STOPPED" : "PAUSED");
		ret += " Stream ID: " + mStreamID;
		ret += " loop: " + mLoop + " autokill: " + mAutokill;
		ret += " offset: " + mDataOffset + (f == null ? "" : " of " + f.mDesc.dataSize);
		
		ret += " buf size: " + mBufferSize;
		
		return ret;
	}
	private void release() {
		// Stopping first raises any pending completion event while the stream ID is still set.
		stop();
		setDataSrc(null);
		releaseAudioTrack();
	}
	@SuppressWarnings("deprecation")
	private void acquireAudioTrack() throws IllegalStateException {
		try {
			mTrack = new AudioTrack(
						AudioManager.STREAM_MUSIC,
						mRate,
						mChannelConfig,
						mEncodingFormat,
						mBufferSize,
						AudioTrack.MODE_STREAM);
			if (mTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				throw new IllegalStateException("AudioTrack in invalid state " + mTrack.getState());
			}
			// Started immediately; update() keeps it fed with silence until something plays.
			mTrack.play();
		} catch(IllegalArgumentException e) {
			Log.e(mAppTag,  "ERROR: Unable to create AudioTrack with rate " + mRate + ", channelConfig " + mChannelConfig + ", encoding " + mEncodingFormat, e);
			if (mTrack != null) {
				mTrack.release();
			}
			throw new IllegalStateException();
		} catch (IllegalStateException e) {
			// Frees the native track after a construction that left it uninitialized.
			mTrack.release();
			throw e;
		}
	}
	private void releaseAudioTrack() {
		if (mTrack != null) {
			mTrack.stop();
			mTrack.release();
			mTrack = null;
		}
	}
	private boolean supports(WaveFile waveFile) {
		// Null means "no source" and is always allowed, so release() and autokill can clear mFile.
		return waveFile == null
				? true
				: supports(waveFile.mDesc.rate, waveFile.channelConfig, waveFile.encodingFormat);
	}
	private boolean supports(int rate, int channelConfig, int encodingFormat) {
		// Compares against the track's actual configuration, so it returns false if the track has
		// been released.
		AudioTrack track = mTrack;
		return track != null
			&& track.getSampleRate() == rate
			&& track.getChannelConfiguration() == channelConfig
			&& track.getAudioFormat() == encodingFormat;
	}
	private int getState() {
		return mState;
	}
	private int getStreamID() {
		return mStreamID;
	}
	private void update() {
		try {
			// Fills one whole buffer per pass. Example: with 1000 data bytes and a 4096-byte
			// buffer, a looping clip writes 1000, resets the offset and repeats. A non-looping
			// clip writes 1000, pads 3096 zeros, then stops.
			if (!available && mState == AudioTrack.PLAYSTATE_PLAYING) {
				int remaining = mBufferSize;
				while(remaining > 0) {
					int count = writeData(remaining);
					mDataOffset += count;
					remaining -= count;
					// The data is not yet exhausted, so remaining is 0 unless the write came up
					// short. Padding keeps each pass at a full buffer.
					if (mDataOffset < mFile.mDesc.dataSize) {
						//fill the rest of the buffer with silence
						writeZeros(remaining);
						break;
					} else if (!mLoop) {
						writeZeros(remaining);
						stop();
						break;
					} else {
						mDataOffset = 0;
					}
				}
			} else if (mState == AudioTrack.PLAYSTATE_STOPPED) {
				writeZeros();
			} else if(mState == AudioTrack.PLAYSTATE_PAUSED) {
				writeZeros();
			}
		} catch (IOException e) {
			Log.e(mAppTag, "ERROR: Unable to write data to audio stream", e);
			// Autokill makes stop() reset the clip and release the file, making it available
			// again.
			mAutokill = true;
			stop();
		}
	}
	private void suspend() {
		if (!mSuspended) {
			Log.d(mAppTag, "Suspending Audio Stream");
			try {
				// Pauses the hardware track. mState is left alone, so resume() continues from the
				// same offset.
				mTrack.pause();
			} catch (IllegalStateException e) {
				Log.e(mAppTag, "ERROR: Unable to suspend audio stream", e);
			}
			mSuspended = true;
		}
	}
	private void resume() {
		if (mSuspended) {
			Log.d(mAppTag, "Resuming Audio Stream");
			try {
				mTrack.play();
			} catch (IllegalStateException e) {
				Log.e(mAppTag, "ERROR: Unable to resume audio stream", e);
			}
			mSuspended = false;
		}
	}
	private void play(int streamID, float volume, boolean loop) {
		// A PLAY with no source is dropped, and the stream ID stays unchanged.
		if (mFile == null) {
			Log.e(mAppTag, "ERROR: Attempting to play audio clip with no data source");
		} else {
			setVolume(volume);
			mState = AudioTrack.PLAYSTATE_PLAYING;
			mLoop = loop;
			
			mDataOffset = 0;
			mStreamID = streamID;
		}
	}
	private void stop() {
		//only raise a completion event if the clip wasn't already stopped
		boolean aborted = mState != AudioTrack.PLAYSTATE_STOPPED;
		if (aborted) {
			mSoundMan.onSoundCompletion(getStreamID());
		}
		mState = AudioTrack.PLAYSTATE_STOPPED;
		mDataOffset = 0;
		// Autokill returns the clip to its default volume, pan and pitch with no data source,
		// ready for reuse.
		if (mAutokill){
			mRVolume = mLVolume = mVolume = 1.0f;
			// Restores normal pitch, undoing any PITCH command.
			mTrack.setPlaybackRate(mRate);
			setDataSrc(null);
			available = true;
		}
	}
	private void pause(boolean pause) {
		// Only toggles between playing and paused. A stopped clip is unaffected.
		if (pause && mState == AudioTrack.PLAYSTATE_PLAYING) {
			mState = AudioTrack.PLAYSTATE_PAUSED;
		} else if (!pause && mState == AudioTrack.PLAYSTATE_PAUSED) {
			mState = AudioTrack.PLAYSTATE_PLAYING;
		}
	}
	private void unload(boolean force) {
		mLoop = false;
		mAutokill = true;
		// Without force, a playing clip finishes its data, and with looping cleared, its final
		// stop() autokills it.
		if (force || getState() != AudioTrack.PLAYSTATE_PLAYING) {
			stop();
		}
	}
	/**
	 * Clamps to 0..1. For example, 1.5 becomes 1.0, giving left 0.5 when mLVolume is 0.5.
	 */
	private void setVolume(float volume) {
		if (volume < 0.0f) {
			volume = 0.0f;
		}
		if (volume > 1.0f) {
			volume = 1.0f;
		}
		
		mVolume = volume;
		
		mTrack.setStereoVolume(mVolume * mLVolume, mVolume * mRVolume);
	}
	private void setPan(float lvolume, float rvolume) {
		// Only negative values are clamped; there is no upper bound here.
		if (lvolume < 0.0f) {
			lvolume = 0.0f;
		}
		if (rvolume < 0.0f) {
			rvolume = 0.0f;
		}
		
		mLVolume = lvolume;
		mRVolume = rvolume;
		
		mTrack.setStereoVolume(mVolume * mLVolume, mVolume * mRVolume);
	}
	/**
	 * Writes at most the smallest of bytes left in the wave, the buffer size and maximum. Returns
	 * 0 once the data is exhausted.
	 */
	private int writeData(int maximum) throws IOException {
		int total = 0;
		if (maximum > 0) {
			int remaining = mFile.mDesc.dataSize - mDataOffset;
			if (remaining > mBufferSize) {
				remaining = mBufferSize;
			}
			if (remaining > maximum) {
				remaining = maximum;
			}
			
			if (remaining != 0) {
				total = mTrack.write(mFile.mData, mFile.mDesc.dataOffset + mDataOffset, remaining);
				if (total == AudioTrack.ERROR_INVALID_OPERATION
					|| total == AudioTrack.ERROR_BAD_VALUE) {
					throw new IOException(
							(total == AudioTrack.ERROR_INVALID_OPERATION
									? "ERROR_INVALID_OPERATION"
									: "ERROR_BAD_VALUE")
						+ " encountered while attempting to write " + remaining + " bytes to audio stream");
				}
			}
		}
		return total;
	}
	private void writeZeros() throws IOException {
		writeZeros(mZeros.length);
	}
	private void writeZeros(int maximum) throws IOException {
		if (maximum > 0) {
			// Capped at the zero buffer's length, which equals mBufferSize.
			int remaining = Math.min(mZeros.length, maximum);
			int total = mTrack.write(mZeros, 0, remaining);
			if (total == AudioTrack.ERROR_INVALID_OPERATION
				|| total == AudioTrack.ERROR_BAD_VALUE) {
				throw new IOException(
						(total == AudioTrack.ERROR_INVALID_OPERATION
								? "ERROR_INVALID_OPERATION"
								: "ERROR_BAD_VALUE")
					+ " encountered while attempting to write zerios to audio stream");
			}
		}
	}
	@SuppressWarnings("deprecation")
	private static int guessMinimumBufferSize(int rate, int channelConfig, int encodingFormat) {
		int bufferSize = 1024;
		
		switch(encodingFormat){
		case AudioFormat.ENCODING_PCM_16BIT:
			bufferSize *= 2;
			break;
		case AudioFormat.ENCODING_PCM_8BIT:
		default:
			bufferSize *= 1;
		}
		switch(channelConfig) {
		case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
		case AudioFormat.CHANNEL_OUT_STEREO:
			bufferSize *= 2;
			break;
		case AudioFormat.CHANNEL_OUT_SURROUND:
			bufferSize *= 8;
			break;
		case AudioFormat.CHANNEL_OUT_QUAD:
			bufferSize *= 4;
			break;
		case AudioFormat.CHANNEL_CONFIGURATION_MONO:
		default:
			bufferSize *= 1;
		}
		if (rate > 22050) {
			bufferSize *= 4;
		} else if (rate > 11025) {
			bufferSize *= 2;
		} else {
			bufferSize *= 1;
		}
		
		return bufferSize;
	}
}
