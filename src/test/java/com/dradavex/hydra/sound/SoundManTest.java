package com.dradavex.hydra.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.dradavex.hydra.HydraGame;
import com.dradavex.hydra.HydraTestCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Sound effects and music through HydraGame, with WAV data and music in the main expansion file
 * that MyActivity hands to SoundMan.
 */
public class SoundManTest extends HydraTestCase {
	private static final int MUSIC_MS = 500;
	private HydraGame game;
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/** How many 16-bit samples of each value 1..10 reached the audio tracks */
	private final AtomicIntegerArray samples = new AtomicIntegerArray(11);
	/** The playback rate of the last write that held each value */
	private final AtomicIntegerArray rates = new AtomicIntegerArray(11);

	@Override
	public void startGame() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric has no external storage, so no obb folder, until a volume is added
		ShadowEnvironment.addExternalDir(new File(app.getCacheDir(), "sd").getPath());
		assertNotNull(app.getObbDir());
		try {
			int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(app.getObbDir(), "main." + version + "." + app.getPackageName() + ".obb")));
			for (int i = 1; i <= 10; i++) {
				store(zip, "assets/sfx/s" + i + ".wav", wav(2, 44100, 16, 750, i));
			}
			store(zip, "assets/sfx/mono22k.wav", wav(1, 22050, 16, 100, 1));
			byte[] whole = wav(2, 44100, 16, 750, 1);
			byte[] cut = new byte[whole.length - 100];
			System.arraycopy(whole, 0, cut, 0, cut.length);
			store(zip, "assets/sfx/cut.wav", cut);
			store(zip, "assets/music/theme.ogg", "MUSIC-ZIP and the rest".getBytes());
			zip.close();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The player is told what a source holds by the first bytes at its offset
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				ByteBuffer b = ByteBuffer.allocate(9);
				new FileInputStream(fd).getChannel().read(b, offset);
				return new String(b.array(), 0, b.position());
			} catch (IOException e) {
				return e.toString();
			}
		});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("MUSIC-ZIP"), new ShadowMediaPlayer.MediaInfo(MUSIC_MS, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("MUSIC-ABS"), new ShadowMediaPlayer.MediaInfo(MUSIC_MS, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (int i = 0; i + 1 < data.length; i += 2) {
				int v = (data[i] & 0xff) | (data[i + 1] << 8);
				if (v > 0 && v <= 10) {
					samples.incrementAndGet(v);
					rates.set(v, track.getPlaybackRate());
				}
			}
		});
		super.startGame();
		game = HydraGame.GetInstance();
	}

	@Test
	public void aWaveFromTheExpansionFilePlaysToItsEnd() {
		int id = game.loadSound("sfx/s1.wav");
		assertNotEquals(0, id);
		int stream = game.playSound(id, 1.0f, false, 1.0f);
		awaitEngine("HydraGame.sendMsgSoundFinished(" + stream + ")");
		assertEquals(750 * 2, samples.get(1));
		// A looping sound set not to loop ends after its pass
		int looping = game.playSound(id, 1.0f, true, 1.0f);
		game.setSoundLoop(looping, false);
		awaitEngine("HydraGame.sendMsgSoundFinished(" + looping + ")");
		// A pitch given with the play scales the wave's rate
		int high = game.playSound(id, 1.0f, false, 2.0f);
		awaitEngine("HydraGame.sendMsgSoundFinished(" + high + ")");
		assertEquals(88200, rates.get(1));

		// By name with a pitch and a pan: the next stream, played once, and its slot is then free
		game.playSound("sfx/s2.wav", 0.5f, 0.5f, 0.2f);
		awaitEngine("HydraGame.sendMsgSoundFinished(" + (high + 1) + ")");
		assertEquals(750 * 2, samples.get(2));
		assertEquals(22050, rates.get(2));
		assertNotEquals(0, game.loadSound("sfx/s3.wav"));
		assertNotEquals(0, game.loadSound("sfx/s4.wav"));
		assertNotEquals(0, loadOnceFree("sfx/s5.wav"));
		assertEquals(0, game.loadSound("sfx/s6.wav"));
	}

	@Test
	public void unplayableWavesGiveNoId() {
		assertEquals(0, game.loadSound("sfx/mono22k.wav"));
		assertTrue(logged("Unable to load sound 'sfx/mono22k.wav', unsupported format"));
		assertEquals(0, game.loadSound("sfx/cut.wav"));
		assertTrue(logged("Unable to load sound file: 'sfx/cut.wav'"));
		assertEquals(0, game.loadSound("sfx/missing.wav"));
		// None of them kept a slot
		for (int i = 1; i <= 4; i++) {
			assertNotEquals(0, game.loadSound("sfx/s" + i + ".wav"));
		}
	}

	@Test
	public void theCacheEvictsTheLeastRecentlyUsedUnreferencedWave() {
		int held = game.loadSound("sfx/s1.wav");
		assertNotEquals(0, held);
		for (int i = 2; i <= 8; i++) {
			game.cacheSoundData("sfx/s" + i + ".wav");
		}
		// s1 is the oldest but still loaded
		game.cacheSoundData("sfx/s9.wav");
		assertTrue(logged("Ejecting audio file 'sfx/s2.wav' from cache"));
		assertFalse(logged("'sfx/s1.wav' from cache"));

		// Playing s3 in the last slot makes it recent; once it has finished it is unreferenced but
		// s4 is older
		game.loadSound("sfx/s1.wav");
		game.loadSound("sfx/s1.wav");
		int next = game.playSound(held, 0.0f, false, 1.0f) + 1;
		game.playSound("sfx/s3.wav", 1.0f);
		awaitEngine("HydraGame.sendMsgSoundFinished(" + next + ")");
		// The slot is freed after the reference is dropped
		assertNotEquals(0, loadOnceFree("sfx/s1.wav"));
		game.cacheSoundData("sfx/s10.wav");
		assertTrue(logged("Ejecting audio file 'sfx/s4.wav' from cache"));
		assertFalse(logged("'sfx/s3.wav' from cache"));
	}

	@Test
	public void musicPlaysTheAskedNumberOfTimes() throws Exception {
		File file = new File(activity.getFilesDir(), "theme.ogg");
		FileOutputStream out = new FileOutputStream(file);
		out.write("MUSIC-ABS and more".getBytes());
		out.close();
		game.playMusic(file.getAbsolutePath(), 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		waitMusic();
		awaitEngine("HydraGame.sendMsgMusicFinished()");

		// An entry of the expansion file, looped once: plays twice, then finishes
		ShadowLog.clear();
		game.playMusic("music/theme.ogg", 1);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		ShadowMediaPlayer player = players.get(1);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		waitMusic();
		idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertFalse(engineLines().contains("HydraGame.sendMsgMusicFinished()"));
		waitMusic();
		awaitEngine("HydraGame.sendMsgMusicFinished()");
		// Finished music stays finished when the activity resumes
		controller.pause().resume();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		waitMusic();
		idle();
		assertEquals(1, Collections.frequency(engineLines(), "HydraGame.sendMsgMusicFinished()"));
	}

	@Test
	public void musicObeysTheControlsAndTheAudioFocus() {
		game.playMusic("music/theme.ogg", -1);
		ShadowMediaPlayer player = players.get(0);
		game.pauseMusic();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertFalse(game.isMusicPlaying());
		game.resumeMusic();
		assertTrue(game.isMusicPlaying());
		game.stopMusic();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertFalse(game.isMusicPlaying());

		game.playMusic("music/theme.ogg", -1);
		player = players.get(1);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		AudioManager.OnAudioFocusChangeListener focus = Shadows.shadowOf(audio).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertFalse(game.isMusicPlaying());
	}

	/** Loads the sound once a slot is free, within five seconds (a clip frees its slot on its own thread) */
	private int loadOnceFree(String name) {
		long end = System.currentTimeMillis() + 5000;
		int id;
		while ((id = game.loadSound(name)) == 0 && System.currentTimeMillis() < end) {
			idle();
		}
		return id;
	}

	private void waitMusic() {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MUSIC_MS));
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static void store(ZipOutputStream zip, String name, byte[] data) throws IOException {
		ZipEntry e = new ZipEntry(name);
		CRC32 crc = new CRC32();
		crc.update(data);
		e.setMethod(ZipEntry.STORED);
		e.setSize(data.length);
		e.setCrc(crc.getValue());
		zip.putNextEntry(e);
		zip.write(data);
		zip.closeEntry();
	}

	/** A PCM wave whose samples all hold one value, with a LIST chunk before the data */
	private static byte[] wav(int channels, int rate, int bits, int frames, int value) {
		int size = frames * channels * bits / 8;
		ByteBuffer b = ByteBuffer.allocate(44 + 12 + size).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 12 + size).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
				.putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
		b.put("LIST".getBytes()).putInt(3).put("abc".getBytes()).put((byte) 0);
		b.put("data".getBytes()).putInt(size);
		while (b.hasRemaining()) {
			b.putShort((short) value);
		}
		return b.array();
	}
}
