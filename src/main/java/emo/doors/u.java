package emo.doors;

/**
 * Part u of emo.doors: it keeps the values it is given.
 */
public class u {
}
