package com.dradavex.hydra.sound;

import android.media.AudioFormat;

/*
 *  A loaded wave: its description, the whole file's bytes and the clips that use it
 */
final class WaveFile {
	/** Ids grow with each use, so the lowest id in the cache is the least recently used */
	static int mNextID = 1;

	final WaveDesc mDesc;
	final byte[] mData;
	int mID;
	/** The AudioFormat constants an AudioTrack made for this wave reports */
	final int channelConfig;
	final int encodingFormat;

	private int mRef;

	@SuppressWarnings("deprecation")
	WaveFile(WaveDesc desc, byte[] data) {
		mDesc = desc;
		mData = data;
		mID = mNextID++;
		channelConfig = (desc.channels == 2) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
		encodingFormat = (desc.bitsPerSample == 16) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		mRef = 0;
	}

	// Clips take and drop references on their own threads
	synchronized void incRef() {
		mRef++;
	}

	synchronized void decRef() {
		mRef--;
	}

	synchronized int getRef() {
		return mRef;
	}
}
