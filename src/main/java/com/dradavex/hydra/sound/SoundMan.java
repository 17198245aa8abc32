/*
 * Mixes short sound effects over a pool of AudioClip workers, each started on its own thread, and
 * plays one music track through a MediaPlayer. Sound files are read whole from the app assets or
 * an optional expansion zip, parsed into WaveFile objects, and kept in a small cache that evicts
 * the least recently used unreferenced entry. A loaded sound is identified by its pool slot plus
 * one, and each play gets a stream ID from a separate counter. Every later per-stream control is
 * passed as a Command to the clip that matches that stream. Music looping, completion callbacks
 * and audio focus all route through this object, and the optional EventListener is guarded by
 * mListenerLock.
 */
package com.dradavex.hydra.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/*
 *  Sound Manager
 */
public final class SoundMan implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
	/**
	 * Returned by loadSound and by the ID-returning playSound on failure; sound IDs are slot index
	 * plus one and stream IDs start above STREAM_ID_START, so neither is ever 0.
	 */
	public static final int INVALID_ID = 0;
	private final static int INVALID_INDEX = -1;
	/**
	 * generateStreamID pre-increments, so the first stream ID is 101, and after wraparound it is
	 * 101 again.
	 */
	private final static int STREAM_ID_START = 100; // This helps ensure that a stream id will never equal a sound id
	/**
	 * Worker pool whose index plus one is a sound ID; its size is however many clips were actually
	 * created, which can be fewer than requested.
	 */
	private ArrayList<AudioClip> mSounds;
	private MediaPlayer mMusicPlayer;
	private float mMusicVolume;
	/**
	 * Remaining replays of the current track: a positive value counts down in onCompletion, zero
	 * ends the track, and a negative value means the player loops by itself.
	 */
	private int mMusicLoopCount;
	/**
	 * WaveFile cache searched by file name; when it is full, the unreferenced entry with the
	 * smallest mID is replaced.
	 */
	private WaveFile mCache[];

	/**
	 * When non-null, assets are looked up here first under an "assets/" prefix.
	 */
	private ZipResourceFile mResourceFile;
	
	/**
	 * Checked when focus is taken or abandoned and in onAudioFocusChange; when false, all focus
	 * events are ignored.
	 */
	private boolean mRequestFocus = true;

	private AudioManager am;
	
	/**
	 * Guards mListener so setEventListener never swaps it in the middle of a callback.
	 */
	private final Object mListenerLock;
	private EventListener mListener;
	private final Context mContext;
	private int mStreamIDGenerator = STREAM_ID_START;
	private final String mAppTag;

	public interface EventListener {
		public void soundFinished(int streamID);
		public void musicFinished();
	}
	
	/**
     * Internal file descriptor abstraction layer
     */
    class HydraFileDescriptor 
    {
    	/**
    	 * Exactly one of afd and fd is set; a length or offset of -1 marks the plain descriptor,
    	 * and playMusic uses that to pick the whole-file data source.
    	 */
    	final AssetFileDescriptor afd;
    	final FileDescriptor fd;
    	
    	HydraFileDescriptor(AssetFileDescriptor assetFd) 
    	{
    		afd = assetFd;
    		fd = null;
    	}
    	
    	HydraFileDescriptor(FileDescriptor fileDescriptor) 
    	{
    		afd = null;
    		fd = fileDescriptor;
    	}
    	
    	long getLength()
    	{
    		return (afd == null) ? -1L : afd.getLength();
    	}
    	
    	long getOffset()
    	{
    		return (afd == null) ? -1L : afd.getStartOffset();
    	}
    	
    	FileDescriptor getDescriptor()
    	{
    		return (afd == null) ? fd : afd.getFileDescriptor();
    	}
    	
    	void close()
    		throws IOException
    	{
    		if (afd != null) afd.close();
    	}
    }
	
	/**
	 * Constructor
	 * @param simultaneous_sounds Number of simultaneous sounds
	 */
	public SoundMan(Context c, int simultaneous_sounds, int cache_size, int sample_rate, boolean stereo) {
		// The log tag comes from a string resource named logtag in the app's own package; if no
		// such resource exists, getIdentifier yields 0 and getString throws
		// Resources.NotFoundException.
		mContext = c;
		
		final Resources res = mContext.getResources();
		mAppTag = res.getString(res.getIdentifier("logtag", "string", mContext.getPackageName()));
		
		Log.d(mAppTag, "Your logtag is '" + mAppTag + "'");

		mMusicVolume = 1.0f;

		// The cache is never smaller than the pool; for example, cache_size 4 with 8 simultaneous
		// sounds becomes 8.
		if (cache_size <= simultaneous_sounds) {
			cache_size = simultaneous_sounds;
		}

		Log.d(mAppTag, "Creating audio cache of " + cache_size + " files");
		mCache = new WaveFile[cache_size];

		Log.d(mAppTag, "Creating audio pool capable of " + simultaneous_sounds + " simultaneous sounds");
		createAudioClips(simultaneous_sounds, sample_rate, stereo);
		
		mListenerLock = new Object();
		
		am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
	}

	public void release() {
		// Clearing the listener first means no soundFinished or musicFinished call reaches the old
		// listener from here on.
		setEventListener(null);
		stopMusic();

		for (int i = 0; i < mSounds.size(); i++) {
			mSounds.get(i).quit();
		}
	}

	public void pause() {
		pauseMusic();
		pauseAllSounds(true);
	}

	public void resume() {
		resumeMusic();
		pauseAllSounds(false);
	}

	public void setExternalAssetFile(String path) {
		// Cleared first, so a null, empty or unopenable path leaves every lookup falling back to
		// the app's own assets.
		mResourceFile = null;
		if ((path != null) && (path.length() > 0)) {
			try {
				mResourceFile = new ZipResourceFile(path);
				Log.d(mAppTag, "Using '" + path + "' as external asset file");
			} catch (IOException e) {
				Log.e(mAppTag, "ERROR: Unable to open external asset file '" + path + "' as a ZipResourceFile");
				e.printStackTrace();
			}
		}
	}

	protected AssetFileDescriptor getAssetFileDescriptor(String filename) throws IOException {
		AssetFileDescriptor afd;

		if (mResourceFile == null) {
			// Either there was an error or no resource file specified
			afd = mContext.getAssets().openFd(filename);
		} else {
			// Expansion zip entries are stored under assets/, so the prefix is added; a missing
			// entry falls back to the APK assets, whose openFd throws an IOException if that
			// lookup fails too.
			afd = mResourceFile.getAssetFileDescriptor("assets/" + filename);
			if (afd == null) {
				// Try the application assets
				afd = mContext.getAssets().openFd(filename);
			}
		}

		return (afd);
	}

	protected FileDescriptor getFileDescriptor(String filename) throws IOException {
		FileInputStream fis;

		fis = new FileInputStream(filename);
		return(fis.getFD());
	}

	protected HydraFileDescriptor getHydraFileDescriptor(String filename) throws IOException {
		// A leading slash means an absolute file-system path that is opened directly; any other
		// name is treated as an asset.
		return ((filename.startsWith("/")) ? new HydraFileDescriptor(getFileDescriptor(filename)) : new HydraFileDescriptor(getAssetFileDescriptor(filename)));
	}

	public EventListener setEventListener(EventListener listener) {
		// Returns whichever listener was set before, or null.
		synchronized (mListenerLock) {
			final EventListener old;
			old = mListener;
			mListener = listener;
			return (old);
		}
	}

	public void onSoundCompletion(int streamID) {
		synchronized (mListenerLock) {
			if (mListener != null) {
				mListener.soundFinished(streamID);
			}
		}
	}

	public void onCompletion(MediaPlayer mp) {
		// Music finished
		if (mMusicPlayer == mp) {
			// Only counted loops reach this branch, because a player with setLooping(true) does
			// not report completion. For example, loop 2 replays twice for three plays in all, and
			// then the zero branch ends the track.
			if (mMusicLoopCount > 0) {
				// Play again if needed
				mMusicLoopCount--;
				try {
					mMusicPlayer.start();
				} catch (IllegalStateException e) {
					Log.e(mAppTag, "ERROR: Unable to loop music", e);
	      		} 
			} else if (mMusicLoopCount == 0) {
				// Finished: released as stopMusic does, so a resume can't start it again
				stopMusic();
				// Call event listener
				synchronized (mListenerLock) {
					if (mListener != null) {
						mListener.musicFinished();
					}
				}
			}
		}
	}

	public void playMusic(String filename, int loop) {
		try {
			// Any current track is released first, so only one MediaPlayer exists at a time.
			stopMusic();

			final HydraFileDescriptor afd = getHydraFileDescriptor(filename);
			if (afd == null) {
				throw new IOException(String.format("ERROR: Unable to get hydra file descriptor for file '%s'", filename));
			}
			
			if (mRequestFocus) am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			
			mMusicLoopCount = loop;
			mMusicPlayer = new MediaPlayer();
			// A length of -1 means a plain file descriptor, played from its current position; an
			// asset descriptor gives the slice of the APK or zip that holds the file.
			if(afd.getLength() == -1L) {
				mMusicPlayer.setDataSource(afd.getDescriptor());
			} else {
				mMusicPlayer.setDataSource(afd.getDescriptor(), afd.getOffset(), afd.getLength());
			}
			mMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMusicPlayer.setLooping(loop < 0);
			mMusicPlayer.setOnCompletionListener(this);
			mMusicPlayer.setVolume(mMusicVolume, mMusicVolume);
			// prepare is synchronous; a failure at any step is caught and logged below rather than
			// thrown to the caller.
			mMusicPlayer.prepare();
			mMusicPlayer.start();
			afd.close();
		} catch (IllegalStateException e) {
			Log.e(mAppTag, "ERROR: Unable to play music file: '" + filename + "'", e);
  		} catch (IOException e) {
 			Log.e(mAppTag, "ERROR: Unable to play music file: '" + filename + "'", e);
		}
	}

	public void stopMusic() {
		if (mMusicPlayer != null) {
			try {
				// stop() is called only before KitKat; from KitKat on, the player is released
				// directly.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					mMusicPlayer.stop();
				}
			} catch (IllegalStateException e) {
				Log.e(mAppTag, "ERROR: Unable to stop music", e);
      		} 
			// The player is released even if stop() failed, and the field is cleared so that
			// pause, resume, volume and status calls do nothing until the next playMusic.
			mMusicPlayer.release();
			mMusicPlayer = null;
			
			if (mRequestFocus) am.abandonAudioFocus(this);
		}
	}

	public void pauseMusic() {
		if (mMusicPlayer != null) {
			try {
				mMusicPlayer.pause();
			} catch (IllegalStateException e) {
				Log.e(mAppTag, "ERROR: Unable to pause music", e);
      		} 
		}
	}

	public void resumeMusic() {
		if (mMusicPlayer != null) {
			try {
				mMusicPlayer.start();
			} catch (IllegalStateException e) {
				Log.e(mAppTag, "ERROR: Unable to resume music", e);
      		} 
		}
	}

	public boolean isMusicPlaying() {
		// Reports false when no track is loaded or when the player rejects the query in its
		// current state.
		boolean playing = false;

		if (mMusicPlayer != null) {
			try {
				playing = mMusicPlayer.isPlaying();
			} catch (IllegalStateException e) {
				Log.e(mAppTag, "ERROR: Unable to check music status", e);
      		} 
		}

		return (playing);
	}

	public void setMusicVolume(float volume) {
		// Stored even when no player exists, so the next playMusic applies it.
		mMusicVolume = volume;
		if (mMusicPlayer != null) {
			try {
				mMusicPlayer.setVolume(mMusicVolume, mMusicVolume);
			} catch (IllegalStateException e) {
				Log.e(mAppTag, "ERROR: Unable to set music volume", e);
				} 
		}
	}

	public float getMusicVolume() {
		return (mMusicVolume);
	}

	/**
	 * Takes the first free slot, gets the wave from the cache or reads and caches it, then binds
	 * it to that clip. It returns slot index plus one (slot 0 gives ID 1), or INVALID_ID if no
	 * slot is free, reading fails or the clip rejects the format.
	 */
	public int loadSound(String filename) {
		int id = INVALID_ID;

		Log.d(mAppTag, "Attempting to load sound file: '" + filename + "'");

		// Look for an available slot
		int i = getFreeSoundIndex();
		if (i == INVALID_INDEX) {
			Log.e(mAppTag, "ERROR: Unable to load sound '" + filename + "', too many sounds loaded");
			printLoadedSounds();
		} else {
			try {
				WaveFile wave;

				// Check for cached sounds first
				wave = getCachedWaveData(filename);
				if (wave == null) {
					wave = getWaveFileData(filename);
					addCachedWaveData(wave);
				} else {
					// A cache hit gets a fresh mID from the shared counter, which makes it the
					// most recently used entry and so the last one addCachedWaveData will replace.
					wave.mID = WaveFile.mNextID++;
				}

				AudioClip ac = mSounds.get(i);
				// When the clip rejects the wave, the slot stays available, although the wave may
				// already be cached.
				if (!ac.setDataSrc(wave)) {
					Log.e(mAppTag, "ERROR: Unable to load sound '" + filename + "', unsupported format");
				} else {
					// The slot stays reserved until unloadSound; available false is also what
					// makes validSoundID accept this ID.
					ac.mAutokill = false;
					ac.available = false;
					id = getSoundID(i);
				}
			} catch (IOException e) {
				Log.e(mAppTag, "ERROR: Unable to load sound file: '" + filename + "'", e);
			}
		}

		return (id);
	}

	public void unloadSound(int id, boolean kill) {
		Log.d(mAppTag, "Attempting to unload sound with id '" + id + "'");

		final AudioClip ac = getAudioClipBySoundID(id);
		if (ac == null) {
			Log.e(mAppTag, "ERROR: unloadSound: Invalid id '" + id + "'");
		} else {
			// Takes a sound ID, not a stream ID; the UNLOAD command carries that ID and the kill
			// flag to the clip.
			ac.addCommand(new AudioClip.Command(AudioClip.CommandType.UNLOAD, id, kill));
		}
	}

	public int playSound(int id, float volume, boolean loop, float pitch) {
		int streamID = INVALID_ID;
		final AudioClip ac = getAudioClipBySoundID(id);

		if (ac == null) {
			Log.e(mAppTag, "ERROR: playSound: Invalid id '" + id + "'");
		} else {
			// Each play gets a new stream ID for later stop, pause, pitch, volume, loop and pan
			// calls; PLAY is queued before PITCH, and both carry that ID.
			streamID = generateStreamID();
			ac.addCommand(new AudioClip.Command(AudioClip.CommandType.PLAY, streamID, volume, loop));
			ac.addCommand(new AudioClip.Command(AudioClip.CommandType.PITCH, streamID, pitch));
		}

		return (streamID);
	}

	public void stopSound(int streamID) {
		// Asks each clip in slot order and uses the first whose streamID check matches; an
		// unmatched ID is only logged.
		final AudioClip ac = getAudioClipByStreamID(streamID);
		
		if (ac == null) {
			Log.e(mAppTag, "ERROR: stopSound: Can't find stream id '" + streamID + "'");
		} else {
			ac.addCommand(new AudioClip.Command(AudioClip.CommandType.STOP, streamID));
		}
	}

	public void pauseSound(int streamID, boolean pause) {
		final AudioClip ac = getAudioClipByStreamID(streamID);
		
		if (ac == null) {
			Log.e(mAppTag, "ERROR: pauseSound: Can't find stream id '" + streamID + "'");
		} else {
			ac.addCommand(new AudioClip.Command(AudioClip.CommandType.PAUSE, streamID, pause));
		}
	}

	public void setSoundPitch(int streamID, float pitch) {
		final AudioClip ac = getAudioClipByStreamID(streamID);
		
		if (ac == null) {
			Log.e(mAppTag, "ERROR: setSoundPitch: Can't find stream id '" + streamID + "'");
		} else {
			ac.addCommand(new AudioClip.Command(AudioClip.CommandType.PITCH, streamID, pitch));
		}
	}

	public void setSoundVolume(int streamID, float volume) {
		final AudioClip ac = getAudioClipByStreamID(streamID);
		
		if (ac == null) {
			Log.e(mAppTag, "ERROR: setSoundVolume: Can't find stream id '" + streamID + "'");
		} else {
			ac.addCommand(new AudioClip.Command(AudioClip.CommandType.VOLUME, streamID, volume));
		}
	}
	
	public void setSoundLoop(int streamID, boolean loop) {
		final AudioClip ac = getAudioClipByStreamID(streamID);
		
		if (ac == null) {
			Log.e(mAppTag, "ERROR: setSoundLoop: Can't find stream id '" + streamID + "'");
		} else {
			ac.addCommand(new AudioClip.Command(AudioClip.CommandType.LOOP, streamID, loop));
		}
	}
	
	private static float calcSoundPanLeft(float pan) {
		// Pan 0 leaves both channels at 1, and a positive pan lowers only the left; for example,
		// 0.2 gives left 0.4 and right 1, and left reaches 0 at pan 1/3. calcSoundPanRight mirrors
		// this for negative pan.
		return (pan <= 0.0f) ? 1.0f : 1.0f - (3.0f * pan);
	}
	
	private static float calcSoundPanRight(float pan) {
		return (pan >= 0.0f) ? 1.0f : 1.0f + (3.0f * pan);
	}
	
	public void setSoundPan(int streamID, float pan) {
		final float lvol = calcSoundPanLeft(pan);
		final float rvol = calcSoundPanRight(pan);

		final AudioClip ac = getAudioClipByStreamID(streamID);
		
		if (ac == null) {
			Log.e(mAppTag, "ERROR: setSoundLoop: Can't find stream id '" + streamID + "'");
		} else {
			ac.addCommand(new AudioClip.Command(AudioClip.CommandType.PAN, streamID, lvol, rvol));
		}
	}
	
	/**
	 * A play with no ID returned: mAutokill is set true, unlike in loadSound, and PLAY, PAN and
	 * PITCH are queued in that order under a stream ID the caller never receives.
	 */
	public void playSound(String filename, float volume, float pitch, float pan) {
		// Look for an available slot
		final int i = getFreeSoundIndex();
		if (i == INVALID_INDEX) {
			Log.e(mAppTag, "ERROR: Unable to load sound '" + filename + "', too many sounds loaded");
			printLoadedSounds();
		} else {
			try {
				WaveFile wave;

				// Check for cached sounds first
				wave = getCachedWaveData(filename);
				if (wave == null) {
					wave = getWaveFileData(filename);
					addCachedWaveData(wave);
				} else {
					wave.mID = WaveFile.mNextID++;
				}
				final int streamID = generateStreamID();
				final AudioClip ac = mSounds.get(i);
				if (!ac.setDataSrc(wave)) {
					Log.e(mAppTag, "ERROR: Unable to load sound '" + filename + "', unsupported format");
				} else {
					ac.mAutokill = true;
					ac.addCommand(new AudioClip.Command(AudioClip.CommandType.PLAY, streamID, volume, false));
					ac.addCommand(new AudioClip.Command(AudioClip.CommandType.PAN, streamID, calcSoundPanLeft(pan), calcSoundPanRight(pan)));
					ac.addCommand(new AudioClip.Command(AudioClip.CommandType.PITCH, streamID, pitch));
					ac.available = false;
				}
			} catch (IOException e) {
				Log.e(mAppTag, "ERROR: Unable to load sound file: '" + filename + "'", e);
			}
		}
	}

	public void playSound(String filename, float volume) {
		// Shortcut with pitch 1 and pan 0, so both channels stay at full level.
		playSound(filename, volume, 1.0f, 0.0f);
	}
	
	public void pauseAllSounds(boolean pause) {
		Log.d(mAppTag, (pause ? "Pausing" : "Unpausing") + " all sounds");

		for (int i=0; i < mSounds.size(); i++) {
			// Sent to every slot, free or loaded, with 0 as the command ID.
			mSounds.get(i).addCommand(new AudioClip.Command((pause) ? AudioClip.CommandType.SUSPEND : AudioClip.CommandType.RESUME, 0));
		}
	}
	
	public void cacheSoundData(String filename) {
		// Preloads a wave without taking a pool slot; names already cached are skipped, and if
		// every cache entry is referenced the new wave is dropped after logging.
		if (getCachedWaveData(filename) == null) {
			try {
				addCachedWaveData(getWaveFileData(filename));
			} catch (IOException e) {
				Log.e(mAppTag, "ERROR: Unable to cache sound file '" + filename + "'", e);
			}
		}
	}
	
	private WaveFile getCachedWaveData(String filename) {
		WaveFile wave = null;

		for (int i=0; i < mCache.length; i++) {
			// Matched by exact name, so the same file reached under two different names is cached
			// twice.
			if ((mCache[i] != null) && (mCache[i].mDesc.name.equals(filename))) {
				wave = mCache[i];
				break;
			}
		}

		return (wave);
	}

	private void addCachedWaveData(WaveFile wave) {
		// An empty slot is used first. Otherwise the entry with the smallest mID whose getRef() is
		// zero or less is replaced; for example, IDs 5 (ref 1), 3 (ref 0) and 7 (ref 0) replace
		// the entry with ID 3.
		int lru = Integer.MAX_VALUE;
		int lri = INVALID_INDEX;

		for (int i=0; i < mCache.length; i++) {
			if (mCache[i] == null) {
				mCache[i] = wave;
				return;
			} else if (mCache[i].mID < lru) {
				if (mCache[i].getRef() <= 0) {
					lru = mCache[i].mID;
					lri = i;
				}
			}
                }

		if (lri != INVALID_INDEX) {
			Log.d(mAppTag, "Ejecting audio file '" + mCache[lri].mDesc.name + "' from cache");
			mCache[lri] = wave;
		} else {
			// With every entry referenced, the new wave is simply not cached, though the caller
			// still uses it.
			Log.e(mAppTag, "ERROR: Couldn't find free cache space that was unreferenced");
			printCacheContents();
		}
	}

        /**
         * Returns the WaveFile data representing this sound
         * @param filename Name of the sound file
         * @return WaveFile data
         * @throws IOException on error
         */
        private WaveFile getWaveFileData(String filename) throws IOException {
		// Always resolves through the asset lookup, so a leading slash gets no special handling
		// here. The whole file is read into one array sized from the descriptor length, and the
		// loop is needed because read may return fewer bytes than asked; reaching end of stream
		// early raises an IOException. Both streams are closed on success and on IOException,
		// which is then rethrown.
		AssetFileDescriptor afd = null;
		FileInputStream fis = null;
    
		try {
			afd = getAssetFileDescriptor(filename);
			if (afd == null) {
				throw new IOException("ERROR: Unable to get asset file descriptor");
			}
			fis = afd.createInputStream();

			int buflen, len, n, off;
			byte[] b;

			buflen = (int) afd.getLength();
			// An unknown asset length is reported as -1 and is rejected before allocating.
			if (buflen == -1) {
				throw new IOException("ERROR: Unable to determine length of file '" + filename + "'");
			}
			b = new byte[buflen];

			off = 0;
			len = buflen;            
			while (len > 0) {
				n = fis.read(b, off, len);
				if (n == -1) {
					throw new IOException("ERROR: Unexpected eof while reading file '" + filename + "'");
				}
				off += n;
				len -= n;
			}

			WaveDesc wdesc = new WaveDesc(filename);
			wdesc.parse(b);

			fis.close();
			afd.close();

			return(new WaveFile(wdesc, b));
		} catch (IOException e) {
			if (fis != null) {
				fis.close();
			}
			if (afd != null) {
				afd.close();
			}
			throw(e);
		}
	}

	private void printLoadedSounds() {
		String sounds = "";

		for (int i=0; i < mSounds.size(); i++) {
			sounds += (i+1) + ": " + mSounds.get(i).toString() + "\n";
		}

		Log.d(mAppTag, "Loaded Sounds:\n" + sounds);
	}

	private void printCacheContents() {
		String cache = "";

		for (int i=0; i < mCache.length; i++) {
			if (mCache[i] != null) {
				cache += "\tName: " + mCache[i].mDesc.name + " ID: " + mCache[i].mID + " Ref: " + mCache[i].getRef() + "\n";
			}
		}

		Log.d(mAppTag, "Cache Contents:\n" + cache);
	}

	private int generateStreamID() {
		// Reset generator
		if (mStreamIDGenerator == Integer.MAX_VALUE) {
			mStreamIDGenerator = STREAM_ID_START;
		}
		return (++mStreamIDGenerator);          
	}

	private void createAudioClips(int simultaneous_sounds, int sample_rate, boolean stereo) {
		mSounds = new ArrayList<AudioClip>(simultaneous_sounds);

		for (int i = 0; i < simultaneous_sounds; i++) {
			try {
				AudioClip ac = new AudioClip(this, sample_rate, (stereo) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mAppTag);
				mSounds.add(ac);

				// Each clip is started on its own thread as soon as it is added to the pool.
				final Thread t = new Thread(ac);
				t.start();
			} catch (IllegalStateException e) {
				Log.e(mAppTag, "ERROR: Unable to create audio clip " + (i+1), e);
				// A clip that fails to construct ends pool creation, leaving a smaller pool; later
				// code relies on mSounds.size(), not on the requested count.
				break;
			}
		}

		Log.d(mAppTag, "Created audio pool capable of " + mSounds.size() + " concurrent sounds");
	}
	
	private AudioClip getAudioClipByStreamID(int streamID) {
		for (int i=0; i < mSounds.size(); i++) {
			if (mSounds.get(i).streamID(streamID)) {
				return(mSounds.get(i));
			}
		}
		return(null);
	}

	private AudioClip getAudioClipBySoundID(int soundID) {
		// Sound IDs map straight to slots: ID 3 is index 2, and it is valid only while that slot
		// is in range and not available.
		return(validSoundID(soundID) ? mSounds.get(getSoundIndex(soundID)) : null);
	}	
	
	private int getFreeSoundIndex() {
		for (int i=0; i < mSounds.size(); i++) {
			if (mSounds.get(i).available) {
				return(i);
			}
		}
		return(INVALID_INDEX); // -1
	}
	
	private boolean validSoundID(int soundID) {
		final int i = getSoundIndex(soundID);
		return ((i >= 0) && (i < mSounds.size()) && (!mSounds.get(i).available));
	}
	
	private int getSoundIndex(int soundID) {
		return(soundID - 1);
	}
	
	private int getSoundID(int index) {
		return(index + 1);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Transient loss pauses the track, regaining focus resumes it, and permanent loss releases
		// the player, so a later gain finds no player and does nothing. Other focus values are
		// ignored.
		if (mRequestFocus) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			    // Lost focus for a short time, but we have to stop
			    // playback. We don't release the media player because playback
			    // is likely to resume
				pauseMusic();
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			    // Resume playback
				resumeMusic();
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			    stopMusic();
			}
		}
	}
	
	/**
	 * Takes effect at the next focus request, abandon or focus change; a track already playing
	 * keeps whatever focus it took.
	 */
	public void setRequestFocus(boolean val) { mRequestFocus = val; }

}
