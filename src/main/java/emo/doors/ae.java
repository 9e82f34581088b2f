package emo.doors;

/**
 * Part ae of emo.doors: it keeps the values it is given.
 */
public class ae {
}
