package com.dradavex.hydra.sound;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * An AudioTrack whose write lasts as long as the written bytes take to play, as on a device.
 * Robolectric's returns at once, so each AudioClip thread would spin on a core.
 */
@Implements(AudioTrack.class)
public class ShadowPacedAudioTrack extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;

	@Implementation
	@Override
	protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
		int written = super.native_write_byte(data, offset, size, format, blocking);
		long nanos = 1000000000L * written / track.getFormat().getFrameSizeInBytes() / track.getSampleRate();
		try {
			Thread.sleep(nanos / 1000000, (int) (nanos % 1000000));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return written;
	}
}
