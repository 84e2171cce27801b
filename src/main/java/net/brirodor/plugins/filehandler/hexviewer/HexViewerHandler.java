/*
 * Plugs the hex viewer into the file-handler framework. buildUserInterface creates the HexViewer
 * pane, setFileIntoControls loads a file into it, and close releases the pane's file after the
 * base class closes. An I/O failure while loading is logged and reported as
 * FileHandlerNotSupportedException.
 */
package net.brirodor.plugins.filehandler.hexviewer;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

public final class HexViewerHandler extends FileHandlerBase
{
    private static final Logger log = Logger.getLogger(HexViewerHandler.class);
    
    public HexViewerHandler()
    {
        super(true);
    }
    
    @Override
    public void close()
    {
        super.close();

        // hexViewer is still null if close runs before buildUserInterface has created it.
        if (null != hexViewer)
        {
            hexViewer.closeFile();
        }
    }

    protected Component buildUserInterface()
    {
        hexViewer = new HexViewer();
        return hexViewer;
    }

    protected void setFileIntoControls(
            final File file,
            final FileType type)
            throws FileHandlerNotSupportedException
    {
        try
        {
            // buildUserInterface must have run first, since hexViewer is only assigned there.
            this.hexViewer.setFile(file);
        }
        catch (IOException e)
        {
            log.warn("error loading file into controls: " + e, e);
            throw new FileHandlerNotSupportedException(e);
        }
    }
    
    private HexViewer hexViewer;
}
