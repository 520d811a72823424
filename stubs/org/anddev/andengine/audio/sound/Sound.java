package org.anddev.andengine.audio.sound;

/**
 * Stand-in for AndEngine GLES1 (no sound device): a sound effect, which the game only creates.
 */
public class Sound {
}
