package emo.sheet;

/**
 * The class type of EditSession.
 */
public class EditSession {
}
