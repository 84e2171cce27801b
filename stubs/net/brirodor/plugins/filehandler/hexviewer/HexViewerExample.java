// Example that plays the host application's part, which is not available here: opens the file
// named on the command line in a HexViewerHandler and shows its user interface in a window.
package net.brirodor.plugins.filehandler.hexviewer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.brirodor.gui.widget.FileHandlerNotSupportedException;

public final class HexViewerExample
{
    public static void main(String[] args)
            throws Exception
    {
        final File file = new File(args[0]);
        final FileHandlerNotSupportedException[] failure = new FileHandlerNotSupportedException[1];
        SwingUtilities.invokeAndWait(() -> {
            final HexViewerHandler handler = new HexViewerHandler();
            try
            {
                handler.openFile(file);
            }
            catch (FileHandlerNotSupportedException e)
            {
                failure[0] = e;
                return;
            }
            final JFrame frame = new JFrame(file.getName());
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosed(WindowEvent e)
                {
                    handler.close();
                }
            });
            frame.add(handler.getComponent());
            frame.setSize(640, 480);
            frame.setVisible(true);
        });
        if (null != failure[0])
        {
            throw failure[0];
        }
    }
}
