package emo.net.onlinediscussion;

/**
 * Stand-in for the share and online services, which this program lacks: the recs window class
 * keeps what it is given and reports it back; nothing is sent.
 */
public class RecsWindow extends javax.swing.JDialog {
    public static RecsWindow instance;

    // F16: window
    private static final long serialVersionUID = 1L;
}
