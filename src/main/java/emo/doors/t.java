package emo.doors;

/**
 * Part t of emo.doors: it keeps the values it is given.
 */
public class t {
}
