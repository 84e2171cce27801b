/*
 * Hex view pane set to a 12-point plain monospaced font so its columns line up.
 */
package net.brirodor.plugins.filehandler.hexviewer;

import java.awt.Font;

public class HexViewer extends RandomAccessFilePane
{
    private static final long serialVersionUID = -5290811308817662941L;
    
    public HexViewer()
    {
        setFont(Font.decode("Monospaced-PLAIN-12"));
    }
}
