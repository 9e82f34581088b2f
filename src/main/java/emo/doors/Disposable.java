package emo.doors;

/**
 * An object that holds resources or references (listeners, views, caches) that it lets go of
 * when its owner closes: {@link #dispose()} releases them.
 */
public interface Disposable {

    void dispose();
}
