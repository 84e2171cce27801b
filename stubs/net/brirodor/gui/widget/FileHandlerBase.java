// Stand-in for the host application's base class of file handlers, which is not available here:
// only the members that the hex viewer plug-in and the example host call.
package net.brirodor.gui.widget;

import java.awt.Component;
import java.io.File;

import javax.swing.JScrollPane;

public abstract class FileHandlerBase
{
    /**
     * @param scrollable whether the built user interface is put into a {@link JScrollPane}
     */
    protected FileHandlerBase(final boolean scrollable)
    {
        mbScrollable = scrollable;
    }

    /**
     * @return the handler's user interface, built on the first call
     */
    public Component getComponent()
    {
        if (null == mComponent)
        {
            final Component userInterface = buildUserInterface();
            mComponent = mbScrollable ? new JScrollPane(userInterface) : userInterface;
        }
        return mComponent;
    }

    /**
     * Builds the user interface where that has not happened yet and hands the file to it.
     */
    public void openFile(final File file)
            throws FileHandlerNotSupportedException
    {
        getComponent();
        // This stand-in does not tell file types apart.
        setFileIntoControls(file, null);
    }

    /**
     * Releases what the handler holds; the base itself holds nothing to release.
     */
    public void close()
    {
    }

    protected abstract Component buildUserInterface();

    protected abstract void setFileIntoControls(File file, FileType type)
            throws FileHandlerNotSupportedException;

    private final boolean mbScrollable;
    private Component mComponent;
}
