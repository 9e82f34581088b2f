package emo.net.co;

/**
 * The class type of CollabSender.
 */
public class CollabSender {
}
