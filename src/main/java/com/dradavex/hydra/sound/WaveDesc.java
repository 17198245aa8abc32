package com.dradavex.hydra.sound;

import java.io.IOException;

/*
 *  Description of a RIFF/WAVE file: its format and where its sample data lies
 */
final class WaveDesc {
	private final static int WAVE_FORMAT_PCM = 1;

	public final String name;
	public int rate;
	public int channels;
	public int bitsPerSample;
	/** Offset of the first sample byte within the file */
	public int dataOffset;
	/** Length of the sample data in bytes */
	public int dataSize;

	public WaveDesc(String name) {
		this.name = name;
	}

	/**
	 * Reads the fmt and data chunks; any other chunk is skipped. Only 8 or 16 bit PCM with one or
	 * two channels can be played, anything else throws.
	 */
	public void parse(byte[] b) throws IOException {
		if ((b.length < 12) || !tag(b, 0, "RIFF") || !tag(b, 8, "WAVE")) {
			throw new IOException("ERROR: '" + name + "' is not a RIFF/WAVE file");
		}

		boolean fmt = false;
		int off = 12;
		// Each chunk is an id, a little endian length and the data, padded to an even length
		while (off + 8 <= b.length) {
			final int size = readInt(b, off + 4);
			final int start = off + 8;
			if ((size < 0) || (size > b.length - start)) {
				throw new IOException("ERROR: Chunk of " + size + " bytes runs past the end of '" + name + "'");
			}

			if (tag(b, off, "fmt ")) {
				if (size < 16) {
					throw new IOException("ERROR: Short fmt chunk in '" + name + "'");
				}
				final int format = readShort(b, start);
				channels = readShort(b, start + 2);
				rate = readInt(b, start + 4);
				bitsPerSample = readShort(b, start + 14);
				if ((format != WAVE_FORMAT_PCM) || (channels < 1) || (channels > 2)
						|| ((bitsPerSample != 8) && (bitsPerSample != 16))) {
					throw new IOException("ERROR: Unsupported wave format " + format + " (" + channels + " channels, "
							+ bitsPerSample + " bits) in '" + name + "'");
				}
				fmt = true;
			} else if (tag(b, off, "data")) {
				if (!fmt) {
					throw new IOException("ERROR: data chunk before fmt chunk in '" + name + "'");
				}
				dataOffset = start;
				dataSize = size;
				return;
			}

			off = start + size + (size & 1);
		}

		throw new IOException("ERROR: No " + (fmt ? "data" : "fmt") + " chunk in '" + name + "'");
	}

	private static boolean tag(byte[] b, int off, String id) {
		for (int i = 0; i < 4; i++) {
			if (b[off + i] != id.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private static int readShort(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
	}

	private static int readInt(byte[] b, int off) {
		return readShort(b, off) | (readShort(b, off + 2) << 16);
	}
}
