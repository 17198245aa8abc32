package com.dradavex.hydra.sound;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * An AudioTrack whose write lasts as long as the written bytes take to play, as on a device.
 * Robolectric's returns at once, so each AudioClip thread would spin on a core. Its playback rate
 * is kept, as Robolectric keeps none.
 */
@Implements(AudioTrack.class)
public class ShadowPacedAudioTrack extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;
	private int playbackRate;

	@Implementation
	@Override
	protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
		int written = super.native_write_byte(data, offset, size, format, blocking);
		long nanos = 1000000000L * written / track.getFormat().getFrameSizeInBytes() / track.getPlaybackRate();
		try {
			Thread.sleep(nanos / 1000000, (int) (nanos % 1000000));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return written;
	}

	@Implementation
	protected int native_set_playback_rate(int rate) {
		playbackRate = rate;
		return AudioTrack.SUCCESS;
	}

	/** The track plays at its sample rate until a playback rate is set */
	@Implementation
	protected int native_get_playback_rate() {
		return playbackRate > 0 ? playbackRate : track.getSampleRate();
	}
}
