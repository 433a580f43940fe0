/*
 * Plays one sound through an MMAPI Player built from either an in-memory byte array or a named
 * resource. play calls realize, which creates and prefetches the Player only when none exists and
 * applies the stored loop count then. stop closes and drops the Player, so the next play builds a
 * new one. Each instance registers itself with PlatformSound when constructed.
 */
package com.cylazo.mm.jskdc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.meteoroid.core.DeviceManager;

public class Sound_MM_API extends PlatformSound implements PlayerListener{

	private static final int STATE_STOP = 0, STATE_PLAY = 1;

	private static final int DELAY_TIME = 150;

	private static final String[] CONTENT_TYPES = {
		    "midi", "x-wav"
		, "mpeg", "basic"
		, "x-tone-seq", "x-mid", "x-smaf", "amr", "amr-wb"
	};

	/**
	 * format indexes CONTENT_TYPES to form the MIME type, e.g. 1 gives audio/x-wav.
	 */
	private int format, loopCount, volume, state;

	private byte[] soundData;

	private String resourceName;

	private Player player;

	public Sound_MM_API(int format, String resourceName) {
        this.format = format;
        this.resourceName = resourceName;
        registerSound(this);
	}

	public Sound_MM_API(int format, byte[] sound) {
        this.format = format;
        soundData = sound;
        registerSound(this);
	}

	/**
	 * With a player already present only prefetch runs, and a failure drops it so play returns.
	 * Otherwise soundData is used when set, else the resource; a null stream makes createPlayer
	 * throw, and the catch leaves player null.
	 */
	private void realize() { // called by play()
        if (player != null) {
            try {
                player.prefetch();
            } catch (Exception e) {
                player = null;
                Debug.log(Debug.SOUND, "[SOUND] prefetch" + e.toString());
            }
            return;
        }

        InputStream stream;
        try {
            stream = (soundData != null)
						? new ByteArrayInputStream(soundData, 0, soundData.length)
						: DeviceManager.device.getResourceAsStream(resourceName);
        } catch (Exception e) { return; }

        try {
            try {
                String type = "audio/" + CONTENT_TYPES[format];
                player = Manager.createPlayer(stream, type);
                Debug.log(Debug.SOUND, "Sound realize: type="+type);
                player.realize();
                player.prefetch();
                // Player.setLoopCount rejects 0, so a sound whose setLoopCount was never called
                // fails here and ends with no player; -1 loops without end.
                player.setLoopCount(loopCount);
            } catch (Exception e) {
                Debug.log(Debug.SOUND, "Sound: realize failed "+e.toString());
                if (player != null) {
                    try {
                        player.close();
                    } catch (Exception e2) {
                        // do nothing
                    }
                    player = null;
                }
            }
        } finally {
            // The stream is closed whether or not the player was built; a close that throws, as on
            // a null stream, is swallowed.
            try {
                stream.close();
            } catch (Exception e) {
                //do nothing
            }
        }
    }

	@Override
	public void play() {
        Debug.log(Debug.SOUND, "[SOUND] play");
        // Up to three start attempts: each failure stops and discards the player and waits 2000
        // ms, and realize then builds a fresh one.
        int count = 0;
        boolean failed = false;
        do {
            realize();
            if (player == null) {
                return;
            }

            failed = false;

            try {
                player.start();
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
                Debug.log(Debug.SOUND, "player.state "+player.getState()+", : "+e.toString());
                Platform.log("[SOUND] start failed", e);
            }

            if (failed) {
                count++;
                stop();
                Platform.sleep(2000);
            }
        } while (failed && count<3);
        // After three failures state stays STATE_STOP, as set by stop().
        if (!failed) state = STATE_PLAY;
	}

    @Override
    public void playerUpdate(Player player, String event, Object data) {
        Debug.log(Debug.SOUND, "[SOUND] playerUpdate: event="+event);
    }

	@Override
	public void setLoopCount(int loopCount) {
		// Only stored, so an existing player keeps the count it got in realize until stop discards
		// it.
		this.loopCount = loopCount;
	}

	@Override
	public void setVolume(int volume) {
	}

	@Override
	public void stop() {
        Debug.log(Debug.SOUND, "[SOUND] stop");
        state = STATE_STOP;
        if (player != null) {
            // Each step has its own try so a failure in one still lets deallocate and close run.
            try {
                player.stop();
            } catch (Exception e) {
                Debug.log(Debug.SOUND, "[SOUND] stop failed"+e.toString());
            }
            try {
                player.deallocate();
            } catch (Exception e) {
                Debug.log(Debug.SOUND, "[SOUND] deallocate failed"+e.toString());
            }
            try {
                player.close();
            } catch (Exception e) {
                Debug.log(Debug.SOUND, "[SOUND] close failed "+e.toString());
            }
            // With the reference gone, the next play rebuilds the player from the data or
            // resource.
            player = null;
        }
	}

}
