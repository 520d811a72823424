package org.anddev.andengine.audio.music;

/**
 * Stand-in for AndEngine GLES1 (no sound device): the engine's music, which the game only creates.
 */
public class MusicManager {
}
