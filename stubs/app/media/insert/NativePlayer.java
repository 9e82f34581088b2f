package app.media.insert;

import emo.interfaces.graphics.SolidContentInterface;

/**
 * Stand-in for the native media player: a sound object that names its file.
 */
public class NativePlayer implements SolidContentInterface, Cloneable {

    private static String playing;

    private final String path;

    public NativePlayer(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Stand-in for the native player: no native audio library is bundled. */
    public static boolean isAvailable() {
        return false;
    }

    /** Records the file as playing; no sound is made without the native library. */
    public static void play(Object owner, float volume, String path, boolean loop) {
        playing = path;
    }

    public static void stop() {
        playing = null;
    }

    public static String getPlaying() {
        return playing;
    }

    @Override
    public NativePlayer clone() {
        return new NativePlayer(path);
    }
}
