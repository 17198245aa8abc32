/*
 * Stand-in for the APK expansion zip library's ZipResourceFile: opens a zip file and hands out an
 * AssetFileDescriptor over the bytes of an entry stored without compression.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class ZipResourceFile {
	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final int CENTRAL_SIGNATURE = 0x02014b50;
	private static final int LOCAL_SIGNATURE = 0x04034b50;
	private static final int EOCD_SIZE = 22;

	private final File mFile;
	/** Stored entries by name: { data offset, length } */
	private final HashMap<String, long[]> mEntries = new HashMap<String, long[]>();

	public ZipResourceFile(String zipFileName) throws IOException {
		mFile = new File(zipFileName);
		RandomAccessFile raf = new RandomAccessFile(mFile, "r");
		try {
			// The end record is at the end of the file, before a comment of up to 64 KB
			final long length = raf.length();
			final int tail = (int) Math.min(length, EOCD_SIZE + 0xffff);
			final byte[] b = new byte[tail];
			raf.seek(length - tail);
			raf.readFully(b);
			int eocd = -1;
			for (int i = tail - EOCD_SIZE; i >= 0; i--) {
				if (readInt(b, i) == EOCD_SIGNATURE) {
					eocd = i;
					break;
				}
			}
			if (eocd == -1) {
				throw new IOException("Not a zip file: " + zipFileName);
			}
			final int count = readShort(b, eocd + 10);
			final byte[] dir = new byte[readInt(b, eocd + 12)];
			raf.seek(readInt(b, eocd + 16) & 0xffffffffL);
			raf.readFully(dir);

			final byte[] local = new byte[30];
			int off = 0;
			for (int n = 0; n < count; n++) {
				if (readInt(dir, off) != CENTRAL_SIGNATURE) {
					throw new IOException("Bad central directory in " + zipFileName);
				}
				final int method = readShort(dir, off + 10);
				final long size = readInt(dir, off + 20) & 0xffffffffL;
				final int nameLength = readShort(dir, off + 28);
				final int extraLength = readShort(dir, off + 30);
				final int commentLength = readShort(dir, off + 32);
				final long localOffset = readInt(dir, off + 42) & 0xffffffffL;
				final String name = new String(dir, off + 46, nameLength, "UTF-8");
				off += 46 + nameLength + extraLength + commentLength;

				// Only stored entries can be read in place
				if (method == 0) {
					raf.seek(localOffset);
					raf.readFully(local);
					if (readInt(local, 0) != LOCAL_SIGNATURE) {
						throw new IOException("Bad local header for " + name + " in " + zipFileName);
					}
					final long data = localOffset + 30 + readShort(local, 26) + readShort(local, 28);
					mEntries.put(name, new long[] { data, size });
				}
			}
		} finally {
			raf.close();
		}
	}

	/** A descriptor over the entry's bytes, or null when there is no such stored entry */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		final long[] entry = mEntries.get(assetPath);
		if (entry == null) {
			return null;
		}
		try {
			return new AssetFileDescriptor(ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY), entry[0], entry[1]);
		} catch (IOException e) {
			return null;
		}
	}

	private static int readShort(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
	}

	private static int readInt(byte[] b, int off) {
		return readShort(b, off) | (readShort(b, off + 2) << 16);
	}
}
