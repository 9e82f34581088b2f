package emo.net.co;

/**
 * The class type of CollabSender.
 */
public class CollabSender {
    public static void send(Object value, int n1, Object[] objects, int n2) {
    }
}
