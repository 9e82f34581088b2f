package emo.system;

/** A source of commands: the application controller that the main control registers. */
public interface CommandSource {
}
