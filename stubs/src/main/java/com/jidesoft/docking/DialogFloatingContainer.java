// Stand-in for JIDE Docking (com.jidesoft.docking), which is not served: only the members this program calls.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The window of a floating dockable frame. Closing it hides the frame; its Dock button puts the
 * frame back as a tab.
 */
public class DialogFloatingContainer extends JDialog
{
    private DockableFrame frame;
    private PropertyChangeListener titleListener;

    DialogFloatingContainer(final DockingManager manager, Window owner, final DockableFrame frame)
    {
        super(owner, frame.getTitle(), ModalityType.MODELESS);
        this.frame = frame;
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                manager.hideFrame(frame.getKey());
            }

            public void windowActivated(WindowEvent e)
            {
                manager.frameFocused(frame);
            }
        });
        titleListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e)
            {
                setTitle(frame.getTitle());
            }
        };
        frame.addPropertyChangeListener("title", titleListener);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        JButton dock = new JButton("Dock");
        dock.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                manager.dockFrame(frame.getKey());
            }
        });
        buttons.add(dock);
        getContentPane().add(buttons, BorderLayout.NORTH);
        getContentPane().add(frame, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Takes the frame out and closes the window for good. */
    void release()
    {
        frame.removePropertyChangeListener("title", titleListener);
        getContentPane().remove(frame);
        setVisible(false);
        dispose();
    }
}
