/*
 * Scrollable Swing component that renders a read-only file as a hex dump, 16 bytes per line: an
 * offset, two 8-byte hex groups and a text column. setFile opens the file and derives the line
 * count and a prototype line. paintComponent reads only the bytes behind the clipped rows and
 * turns each row into text with formatLine. Character width, line width and line height start as
 * defaults and are measured from the font on the first paint after setFile; getPreferredSize and
 * the scroll increments use whatever values are current. closeFile releases the file and clears
 * the derived state, after which painting draws only the background.
 */
package net.brirodor.plugins.filehandler.hexviewer;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import net.brirodor.util.Logger;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------

public class RandomAccessFilePane extends JComponent implements Scrollable
{
    private static final Logger log = Logger.getLogger(RandomAccessFilePane.class);
    
    private static final long serialVersionUID = -7501881770570464463L;
    
    private static final boolean DEBUG = false;

    /**
     * Fallback pixel sizes that preferred size and scrolling use until the first paint measures
     * the real font.
     */
    private static final int DEFAULT_CHAR_WIDTH = 7;
    private static final int DEFAULT_LINE_HEIGHT = 17;
    
    /**
     * Two groups of eight give 16 bytes per line, so line n starts at file offset n*16.
     */
    private static final int BYTES_PER_GROUP = 8;
    private static final int GROUPS_PER_LINE = 2;
    private static final int BYTES_PER_LINE = BYTES_PER_GROUP * GROUPS_PER_LINE;

    //--------------------------------------------------------------------------
    
    public void setFile(File file)
            throws IOException
    {
        // Metrics return to their defaults and mnLineWidth to 0, so the next paint remeasures the
        // font against the new prototype line.
        mnCharWidth = DEFAULT_CHAR_WIDTH;
        mnLineWidth = 0;
        mnLineHeight = DEFAULT_LINE_HEIGHT;
        
        try
        {
            mFile = new RandomAccessFile(file, "r");
            final long nFileLength = mFile.length();
            
            // calculate the length of the longest hex offset prefix
            this.mnMaxOffsetPrefixLength = Long.toHexString(nFileLength).length();
            
            // calculate the number of lines
            final long nLineCount = nFileLength / BYTES_PER_LINE + 1;
            // The count is the file length divided by 16, plus one. A 32-byte file therefore gets
            // 3 lines, the last one empty. Counts past Integer.MAX_VALUE are clamped because Swing
            // sizes are int.
            mnLineCount = nLineCount < Integer.MAX_VALUE ? (int) nLineCount : Integer.MAX_VALUE;
            
            if (log.isDebugEnabled())
            {
                log.debug("file size:      " + nFileLength);
                log.debug("line count:     " + mnLineCount);
            }
            
            // the prototype line should represent the longest printable line
            mPrototypeLine = formatLine(0, new byte[BYTES_PER_LINE], 0, BYTES_PER_LINE);
        }
        catch (IOException e)
        {
            // On failure all derived state is cleared, so paintComponent and getPreferredSize
            // treat the pane as empty; the exception is then rethrown to the caller.
            mFile = null;
            this.mnMaxOffsetPrefixLength = 1;
            mnLineCount = 0;
            mPrototypeLine = null;
            
            throw e;
        }
    }
    
    //--------------------------------------------------------------------------

    public void closeFile()
    {
        // Calling this again after the file is closed does nothing.
        if (null != mFile)
        {
            try
            {
                mFile.close();
            }
            catch (IOException e)
            {
                log.warn("error closing file", e);
            }
            finally
            {
                // The finally block clears the state even if close throws, so the pane stops
                // showing the file either way.
                mFile = null;
                this.mnMaxOffsetPrefixLength = 1;
                mnLineCount = 0;
                mPrototypeLine = null;
            }
        }
    }

    //--------------------------------------------------------------------------
    
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        if (null == mFile)
        {
            return;
        }
        
        // mnLineWidth is 0 only after setFile, so the metrics are taken once per file from the
        // Graphics actually painting. The width of 'm' serves as the character width for
        // horizontal scrolling.
        if (0 == mnLineWidth)
        {
            final FontMetrics fm = g.getFontMetrics();
            
            mnCharWidth = fm.charWidth('m');
            mnLineHeight = fm.getHeight();
            mnLineWidth = fm.stringWidth(mPrototypeLine);
            
            if (log.isDebugEnabled())
            {
                log.debug("line size:      " + mnLineWidth + "," + mnLineHeight);
            }
        }

        final int nWidth = getWidth();
        final int nHeight = getHeight();
        
        final Insets insets = getInsets();
        final int nLeft = insets.left;
        final int nRight = nWidth - insets.right;
        final int nTop = insets.top;
        final int nBottom = nHeight - insets.bottom;
        
        final int nInnerWidth = nRight - nLeft;
        final int nInnerHeight = nBottom - nTop;
        
        // Nothing is drawn when the insets take up the whole component.
        if (nInnerWidth <= 0 || nInnerHeight <= 0)
        {
            return;
        }
        
        final Rectangle clipBounds = g.getClipBounds();
        
        final Rectangle innerBounds = new Rectangle(nLeft, nTop, nInnerWidth, nInnerHeight);
        if (!innerBounds.intersects(clipBounds))
        {
            return;
        }
        
        final int nClipTop = clipBounds.y;
        final int nClipBottom = nClipTop + clipBounds.height;
        
        final int nDrawTop = Math.max(nTop, nClipTop);
        final int nDrawBottom = Math.min(nBottom, nClipBottom);

        // The visible row range is widened by one line above and about two below. Example with
        // line height 17, a zero top inset and a clip from y 170 to 255: the first line is
        // 170/17-1 = 9 and the count is 255/17+2-9 = 8, so the code reads 128 bytes from offset
        // 144.
        final int nFirstLine = Math.max(0, nDrawTop / mnLineHeight - 1);
        final int nLinesToDraw = nDrawBottom / mnLineHeight + 2 - nFirstLine;
        
        // The offset is multiplied in long so that line numbers past about 134 million do not
        // overflow int.
        long fileOffset = nFirstLine * (long) BYTES_PER_LINE;
        int fileCount = 0;

        final int nBytesToRead = nLinesToDraw * BYTES_PER_LINE;
        
        // Locking on the file keeps seek and read together, so other code locking the same object
        // cannot move the file pointer between them.
        synchronized (mFile)
        {
            // The buffer only grows and is reused across paints.
            if (null == mLineBuffer || mLineBuffer.length < nBytesToRead)
            {
                mLineBuffer = new byte[nBytesToRead];
            }
            try
            {
                mFile.seek(fileOffset);
                // Near the end of the file the read can return fewer bytes, and fileCount bounds
                // what formatLine prints. If the read throws, fileCount stays 0 and only one
                // offset-only line is drawn.
                fileCount = mFile.read(mLineBuffer, 0, nBytesToRead);
            }
            catch (IOException e)
            {
                log.warn("could not read from file", e);
            }
        }
        
        int nLineSourceOffset = 0;
        
        int nLineY = (nFirstLine + 1) * mnLineHeight;
        // The limit is widened to long so that adding the line height to a clip bottom near
        // Integer.MAX_VALUE cannot overflow.
        final long nDrawLineY = nClipBottom + (long) mnLineHeight;

        for (int i = 0; i < nLinesToDraw; i++)
        {
            final String line = formatLine(
                    fileOffset,
                    mLineBuffer,
                    nLineSourceOffset,
                    fileCount);
            g.drawString(line, nLeft, nLineY);
            
            fileOffset += BYTES_PER_LINE;
            
            nLineSourceOffset += BYTES_PER_LINE;
            
            nLineY += mnLineHeight;
            // Drawing stops once the baseline passes one line below the clip.
            if (nLineY > nDrawLineY)
            {
                return;
            }
            
            // Drawing stops after the line that holds the last byte read. For 32 bytes, lines at
            // 0, 10 and 20 are drawn, the last with blank hex columns, matching the extra line
            // counted by setFile.
            if (nLineSourceOffset > fileCount)
            {
                return;
            }
        }
    }
    
    //--------------------------------------------------------------------------
    
    private String formatLine(
            final long fileOffset,
            final byte[] lineBuffer,
            final int nLineSourceOffset,
            final int nLineBufferCount)
    {
        // Builds the padded offset, then 16 hex cells of "xx " with an extra space after each
        // group, then the text characters. A full line is the offset width plus 68 characters.
        final StringBuilder sb = new StringBuilder();
        
        // output the file offset on the left
        final String sFileOffset = Long.toHexString(fileOffset);
        // Zero-padding to the digit count of the file length keeps every offset the same width.
        // For a 4-digit length, offset 16 prints as 0010.
        final int offsetPadding = (this.mnMaxOffsetPrefixLength - sFileOffset.length());
        for (int i = 0; i < offsetPadding; i++)
        {
            sb.append("0");
        }

        sb.append(sFileOffset);
        sb.append(": ");
        
        // output the hex groups
        int nSourceOffset = nLineSourceOffset;
        for (int group = 0; group < GROUPS_PER_LINE; group++)
        {
            for (int part = 0; part < BYTES_PER_GROUP; part++)
            {
                // nLineBufferCount bounds the index into lineBuffer; it is not a per-line count.
                // Bytes at or past it print as two spaces, so the later columns stay aligned.
                if (nSourceOffset < nLineBufferCount)
                {
                    // Masking with 0xFF stops sign extension, so byte -1 prints as "ff" rather
                    // than "ffffffff".
                    final String hex = Integer.toHexString(lineBuffer[nSourceOffset] & 0xFF);
                    if (hex.length() < 2)
                    {
                        sb.append("0");
                    }
                    sb.append(hex);
                }
                else
                {
                    sb.append("  ");
                }
                
                nSourceOffset++;
                
                // output a space between each hex value
                sb.append(" ");
            }
            
            // output an extra space between each group
            sb.append(" ");
        }
        
        // output the text value or "." for non-printable characters
        final int nSourceLineEnd = Math.min(nLineBufferCount, nLineSourceOffset + BYTES_PER_LINE);
        // The text column covers only the bytes actually read and is not padded on a short line.
        for (int i = nLineSourceOffset; i < nSourceLineEnd; i++)
        {
            final byte byVal = lineBuffer[i];
            final char cVal = (char) byVal;
            // Because bytes are signed, 0x80 to 0xFF are negative and print as '.'; isISOControl
            // also catches 0x7F.
            if (byVal >= 0x20 && !Character.isISOControl(cVal))
            {
                sb.append(cVal);
            }
            else
            {
                sb.append('.');
            }
        }

        return sb.toString();
    }

    //--------------------------------------------------------------------------
    
    @Override
    public final Dimension getPreferredSize()
    {
        final Dimension dimension;
        if (null != mFile)
        {
            // Before the first paint the width is estimated as the prototype's character count
            // times the current char width. For a 72-character line that is 72*7 = 504.
            int nLineWidth = mnLineWidth;
            if (0 == nLineWidth)
            {
                // estimate the line width
                nLineWidth = mPrototypeLine.length() * mnCharWidth;
                if (log.isDebugEnabled())
                {
                    log.debug("line guess:     " + nLineWidth + "," + mnLineHeight);
                }
            }

            // One spare line of height beyond the line count; counted in long and clamped because
            // Swing sizes are int.
            final long nHeight = (mnLineCount + 1L) * mnLineHeight;
            dimension = new Dimension(
                    nLineWidth, nHeight < Integer.MAX_VALUE ? (int) nHeight : Integer.MAX_VALUE);
        }
        else
        {
            // With no file open, the pane falls back to JComponent's own preferred size.
            dimension = super.getPreferredSize();
        }

        if (log.isDebugEnabled())
        {
            log.debug("preferred size: " + dimension.width + "," + dimension.height);
        }

        return dimension;
    }

    //--------------------------------------------------------------------------

    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        // The whole content size is requested as the viewport's preferred size.
        return getPreferredSize();
    }

    /**
     * Components that display logical rows or columns should compute the scroll
     * increment that will completely expose one new row or column, depending on
     * the value of orientation.
     * <p>
     * If a partial row or column is visible, the view scrolls by the remaining
     * (partial) part up to the beginning or end of that row or column.
     */
    @Override
    public int getScrollableUnitIncrement(
            Rectangle visibleRect, int orientation, int direction)
    {
        int unitSize;

        final int visible;

        // The unit is one character width horizontally and one line height vertically.
        if (orientation == SwingConstants.HORIZONTAL)
        {
            visible = visibleRect.x;
            unitSize = mnCharWidth;
        }
        else
        {
            visible = visibleRect.y;
            unitSize = mnLineHeight;
        }

        // Each step lands on a row or column boundary. With line height 17 and y 40, scrolling up
        // moves 6 to the row start at 34 and scrolling down moves 11 to 51. At an aligned y of 34,
        // both directions move a full 17.
        if (direction < 0)
        {
            // scrolling as for a top/left justified view
            final int frac = visible - ((visible / unitSize) * unitSize);
            return (0 == frac) ? unitSize : frac;
        }

        // to scroll down/right (direction > 0), reveal the next row or
        // column below the bottom/right edge
        return ((visible / unitSize) + 1) * unitSize - visible;
    }

    /**
     * Components that display logical rows or columns should compute the scroll
     * increment that will completely expose one block of rows or columns,
     * depending on the value of orientation.
     * 
     * @return (visibleRect.width - mnCharWidth) horizontally,
     *         (visibleRect.height - mnLineHeight) vertically
     */
    @Override
    public int getScrollableBlockIncrement(
            Rectangle visibleRect, int orientation, int direction)
    {
        // Subtracting one unit keeps one column or line of the previous view visible after a page
        // scroll.
        if (orientation == SwingConstants.HORIZONTAL)
            return visibleRect.width - mnCharWidth;
        return visibleRect.height - mnLineHeight;
    }

    /**
     * @return false
     */
    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        // The view keeps its preferred width instead of stretching to the viewport, so wide lines
        // scroll horizontally.
        return false;
    }

    /**
     * @return false
     */
    @Override
    public boolean getScrollableTracksViewportHeight()
    {
        // Likewise the height stays the preferred height, so the line count alone decides the
        // vertical scroll range.
        return false;
    }

    //--------------------------------------------------------------------------
    
    private byte[] mLineBuffer;
    /**
     * mFile is null whenever no file is open, which makes painting and sizing treat the pane as
     * empty.
     */
    private RandomAccessFile mFile;
    /**
     * This line formats 16 zero bytes at offset 0, so every column is filled. It is 4+68 = 72
     * characters for a 4660-byte file, whose length in hex is 1234.
     */
    private String mPrototypeLine;
    /**
     * This field holds the number of hex digits in the file length. It is 1 for an empty file,
     * because Long.toHexString(0) is "0".
     */
    private int mnMaxOffsetPrefixLength;
    private int mnLineCount;
    private int mnCharWidth = DEFAULT_CHAR_WIDTH;
    /**
     * A value of 0 means the font has not been measured yet for the current file.
     */
    private int mnLineWidth;
    private int mnLineHeight = DEFAULT_LINE_HEIGHT;
}
