package emo.system.discussion;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETextArea;
import emo.system.AppContext;

import java.awt.Frame;

/**
 * Stand-in for the discussion window of a shared document: the share server that carries the
 * messages is not part of this project. The dialog shows the messages of the session kept here
 * (none until added) and closes on its button.
 */
public class DiscussionDialog extends EDialog {
    private static final long serialVersionUID = 1L;

    private final AppContext context;
    private final ETextArea messages;

    public DiscussionDialog(AppContext context, Frame owner, boolean modal, int mode, Object topic, int index) {
        super(owner, modal);
        this.context = context;
        messages = new ETextArea("", panel, 0, 0, 300, 160);
        cancel = new EButton(javax.swing.UIManager.getString("OptionPane.okButtonText"), panel, 225, 168, this);
        init(mode, 300, 192);
        show();
    }

    public AppContext getContext() {
        return context;
    }

    /** Adds a message to the discussion shown. */
    public void addMessage(String text) {
        messages.append(text + "\n");
    }
}
