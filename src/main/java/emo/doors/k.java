package emo.doors;

/**
 * Part k of emo.doors: it keeps the values it is given.
 */
public class k {
}
