package emo.system;

/** Receives the progress of a long task, in percent. */
public interface ProgressListener {
    void onProgress(int percent);
}
