package org.anddev.andengine.audio.sound;

/**
 * Stand-in for AndEngine GLES1 (no sound device): the engine's sound effects.
 */
public class SoundManager {
}
