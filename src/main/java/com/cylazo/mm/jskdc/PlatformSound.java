/*
 * Sound base class whose methods do nothing unless a subclass overrides them. Registered sounds
 * form a linked list that stopAllSounds walks.
 */
package com.cylazo.mm.jskdc;

public abstract class PlatformSound {

    private PlatformSound next;
    
    private static PlatformSound soundsList = null;
    
    /**
     * Prepends the sound, so registering the same one twice would make a cycle.
     */
    static void registerSound(PlatformSound sound) {
	sound.next = soundsList;
	soundsList = sound;
	
    }

    public void setVolume(int volume) {
    }

    public void setVolume(int i, int j) {
    }

    public void play() {
    }

    public void stop() {
    }

    public void setLoopCount(int loopCount) {
    }

    void update() {
    }

    static void stopAllSounds() {
	PlatformSound clip = soundsList;
	for (; clip != null; clip = clip.next) {
	    clip.stop();
	    
	}
	
    }
    
}
