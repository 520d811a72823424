/* Stand-in for the game's native library "xo": an empty library, so System.loadLibrary("xo") loads. */
