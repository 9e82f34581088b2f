package emo.net.onlinediscussion;

/**
 * The class type of SUtility.
 */
public class SUtility {
}
