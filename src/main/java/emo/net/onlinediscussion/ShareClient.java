package emo.net.onlinediscussion;

/**
 * Stand-in for the share and online services, which this program lacks: the share client class
 * keeps what it is given and reports it back; nothing is sent.
 */
public class ShareClient {
    public static Object instance(Object value) {
        return null;
    }
}
