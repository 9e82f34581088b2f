package emo.net.co;

/**
 * Stand-in for the share and online services, which this program lacks: the change listener
 * interface keeps what it is given and reports it back; nothing is sent.
 */
public interface ChangeListener {
}
