package emo.net.onlinediscussion;

/**
 * Stand-in for the share and online services, which this program lacks: the recs window class
 * keeps what it is given and reports it back; nothing is sent.
 */
public class RecsWindow {
    public static Object instance;
}
