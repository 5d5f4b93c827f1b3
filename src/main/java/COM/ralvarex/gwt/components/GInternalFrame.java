package COM.ralvarex.gwt.components;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JInternalFrame;

/**
 * Internal frame of a GDesktopPane. The frame is known by its name, which is also its title, and
 * shows one component filling its content pane. It can be closed, resized, maximized and
 * iconified; closing it disposes it.
 */
public class GInternalFrame extends JInternalFrame {

    /** The name GDesktopPane.findFrame looks for. */
    private String frameName;

    /**
     * @param content the component shown in the frame
     * @param frameName the frame's name and title
     */
    public GInternalFrame(Component content, String frameName) {
        super(frameName, true, true, true, true);
        this.frameName = frameName;
        setName(frameName);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(content, BorderLayout.CENTER);
        // A task panel coming from the single view may have been hidden there as a card.
        content.setVisible(true);
    }

    /**
     * Returns the name given at construction.
     */
    public String getFrameName() {
        return frameName;
    }
}
