package emo.doors;

/**
 * Part d of emo.doors: it keeps the values it is given.
 */
public class d {
}
