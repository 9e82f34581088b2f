package app.datasource;

import java.awt.Frame;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

/**
 * The picker of a data source location: an editable box of locations (the current source's
 * location first). Typing marks the location as edited; Enter or choosing applies it.
 */
public class DataSourceSelector extends JDialog {

    private static final long serialVersionUID = 1L;

    /** The editable box of locations. */
    public static class LocationBox extends JComboBox<String> {
        private static final long serialVersionUID = 1L;

        public LocationBox() {
            setEditable(true);
        }

        /** The text typed in the box. */
        public String getSelectedText() {
            Object text = getEditor().getEditorComponent() instanceof JTextComponent
                    ? ((JTextComponent) getEditor().getEditorComponent()).getText() : getSelectedItem();
            return text == null ? "" : text.toString();
        }
    }

    final LocationBox locationBox = new LocationBox();
    DataSourceEntry currentSource;
    private boolean edited;

    public DataSourceSelector(Frame owner, DataSourceEntry source) {
        super(owner, true);
        this.currentSource = source != null ? source : new DataSourceEntry("", "");
        locationBox.addItem(currentSource.getResourceLocation());
        locationBox.addActionListener(new ActionCheckListener(this));
        locationBox.getEditor().getEditorComponent().addKeyListener(new EnterKeyListener(this));
        locationBox.getEditor().getEditorComponent().addKeyListener(new ReleaseKeyListener(this));
        getContentPane().add(locationBox);
        pack();
        setLocationRelativeTo(owner);
    }

    public DataSourceEntry getCurrentSource() {
        return currentSource;
    }

    /** Marks the location as changed by typing. */
    public void locationEdited() {
        edited = true;
    }

    public boolean isEdited() {
        return edited;
    }

    /** Takes the typed location as the current source's location. */
    public void applyLocation() {
        String location = locationBox.getSelectedText();
        currentSource.setResourceLocation(location);
        edited = false;
    }
}
