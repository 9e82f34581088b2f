package emo.net.co;

/**
 * Stand-in for the share and online services, which this program lacks: the collab sender class
 * keeps what it is given and reports it back; nothing is sent.
 */
public class CollabSender {
    public static void send(Object value, int n1, Object[] objects, int n2) {
    }
}
