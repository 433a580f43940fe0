/*
 * Maps game event numbers to loaded sounds and plays them, with at most one sound tracked as
 * current. readSnd must run first: it fills eventMap (event plus eventBase to slot) and
 * soundPlayer (slots 1..num) from a resource. playSound stops the previous slot when a different
 * one is asked for and records the new slot in lastSound, which setVolume and stopSound act on.
 */
package com.cylazo.mm.jskdc;

public class Sound {

	static int eventBase;

	/**
	 * Entries never written stay 0, and slot 0 is never filled, so an unmapped event resolves to
	 * null and plays nothing.
	 */
	private static int[] eventMap;

	private static PlatformSound[] soundPlayer;

	private static final int[] CONTENT_TYPES = {
        Platform.SOUND_FORMAT_MIDI,
        Platform.SOUND_FORMAT_WAV
  };

    public static final byte VOLUME_LEVELS[] = {
            (byte) (0x21), (byte) (0x42), (byte) (0x64)
    };

	/**
	 * Starts at the loudest of the three levels; setVolume(n) picks VOLUME_LEVELS[n - 1], so n
	 * runs 1..3.
	 */
	private static int volumeValue = VOLUME_LEVELS[2];

	static boolean enableSound = true;

	private static int lastSound = -1;

	public static boolean hasSound(int ev) {
		int s = eventMap[ev + eventBase];
        return soundPlayer[s] != null;
	}

	public static void playSound(int ev) {
        Platform.log("playSound: eventId=" + ev + " enableSound="+Sound.enableSound+ "volumeValue "+Sound.volumeValue);

        if (volumeValue ==0) {
            Platform.log("playSound: no volume");
            return;
        }
        if(GMain.getOption(2)==0) {
            return;
        }

		Platform.log("eventMap: "+ 0);
        // ev + eventBase must fall in 0..127, the size of eventMap.
        int s = eventMap[ev + eventBase];
		PlatformSound sound = soundPlayer[s];
		Platform.log("eventMap: "+ 1);

		if (sound == null) {
			Platform.log("playSound: no sound loaded");
			return;
		}

		// Asking for the same slot again does not stop it first; only a different slot stops the
		// current one.
		if (lastSound >= 0 && s != lastSound) {
			stopSound();
		}

		sound.setVolume(volumeValue);
		sound.play();
        lastSound = s;
	}

	public static void readSnd(PlatformResource res) {
        Platform.log("readSnd");

        // Event IDs are the bytes read below, 0..127.
        eventMap = new int[128];

		short num = res.readShort();
		Platform.log("Snd Num = " + num);
        System.out.println("Snd Num = " + num);

		soundPlayer = new PlatformSound[num + 1];
        // Each record holds a type byte, a data length and bytes, a content-type index, an event
        // count with event bytes, then a short that is read and discarded.
        for (int i = 1; i <= num; i++) {
			// sound type, not used
			res.readByte();

			byte[] data = new byte[res.readShort()];
			res.readFully(data);

			// the embedded data is replaced by the MIDI resource files for the first five sounds
			PlatformSound sound = Platform.createSound(
					CONTENT_TYPES[res.readUnsignedByte()], data);
            if ((i==1)) {
                sound = Platform.createSound(Platform.SOUND_FORMAT_MIDI, "/bg.mid");
            }
            if ((i==2)) {
                sound = Platform.createSound(Platform.SOUND_FORMAT_MIDI, "/g1.mid");
            }
            if ((i==3)) {
                sound = Platform.createSound(Platform.SOUND_FORMAT_MIDI, "/g2.mid");
            }
            if ((i==4)) {
                sound = Platform.createSound(Platform.SOUND_FORMAT_MIDI, "/g3.mid");
            }
            if ((i==5)) {
                sound = Platform.createSound(Platform.SOUND_FORMAT_MIDI, "/g4.mid");
            }

            soundPlayer[i] = sound;

			int evNum = res.readShort();
            // The loop count is set once per event, so the last event listed decides: events 3
            // then 7 leave the sound at 1.
            for (int e = evNum; e > 0; e--) {
                byte evID = res.readByte();
                // If two records list the same event, the later sound wins.
                eventMap[evID] = i;
                // events up to 4 loop forever, the others play once
                sound.setLoopCount(evID<=4? -1: 1);
            }
            res.readShort();
		}
	}

	public static void setVolume(int VolumeValue, int music) {
	}

	public static void setVolume(int value) {
        if (value == 0) {
            // Only the first switch to zero stops the current sound; later zeros do nothing.
            if (enableSound) {
                enableSound = false;
                stopSound();
            }
        }
        else
		{
            enableSound = true;

            volumeValue = VOLUME_LEVELS[value - 1];

            // The new level reaches the current sound at once instead of waiting for the next
            // playSound.
            if (lastSound>=0) {
                PlatformSound sound = soundPlayer[lastSound];
                if (sound != null) {
                    sound.setVolume(volumeValue);
                }
            }

        }

	}

	public static void stopSound() {
        if (lastSound>=0) {
            PlatformSound sound = soundPlayer[lastSound];
            if (sound != null) {
                sound.stop();
            }
            lastSound = -1;
        }
	}

}
