package emo.doors;

/**
 * Part h of emo.doors: it keeps the values it is given.
 */
public class h {
}
