package emo.system;

/** The context a command comes from: a window's handler or the controller. */
public interface CommandContext {
}
