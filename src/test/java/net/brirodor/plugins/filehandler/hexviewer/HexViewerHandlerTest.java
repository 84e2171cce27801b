/*
 * Tests the hex viewer plug-in by opening temporary files through a HexViewerHandler, taking the
 * RandomAccessFilePane out of the scroll pane it builds, and painting chosen clips into a graphics
 * that records each drawn string and its baseline instead of rendering it. The recorded lines and
 * baselines are compared with the expected offset, hex and text layout. Further tests check scroll
 * increments, refusal of a file that cannot be opened, release on close, and the version command's
 * output. JUnit builds a new instance for each test, so the handler field starts fresh every time.
 */
package net.brirodor.plugins.filehandler.hexviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DebugGraphics;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.brirodor.gui.widget.FileHandlerNotSupportedException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HexViewerHandlerTest
{
    /**
     * The folder hands out new files for each test and deletes them after it.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** Records the strings a pane draws, with their baselines. */
    private static final class RecordingGraphics extends DebugGraphics
    {
        RecordingGraphics(final Graphics graphics)
        {
            super(graphics);
        }

        /**
         * The superclass call is left out, so nothing is drawn, and each call only appends its
         * text and baseline y in call order.
         */
        @Override
        public void drawString(final String text, final int x, final int y)
        {
            lines.add(text);
            baselines.add(y);
        }

        /**
         * The two lists run in parallel: index i of each describes the same drawString call.
         */
        final List<String> lines = new ArrayList<>();
        final List<Integer> baselines = new ArrayList<>();
    }

    private final HexViewerHandler handler = new HexViewerHandler();

    private File write(final byte[] content) throws IOException
    {
        final File file = folder.newFile();
        Files.write(file.toPath(), content);
        return file;
    }

    private RandomAccessFilePane open(final File file) throws FileHandlerNotSupportedException
    {
        handler.openFile(file);
        // The cast relies on the handler wrapping its pane in a JScrollPane when it builds its
        // component.
        final RandomAccessFilePane pane = (RandomAccessFilePane)
                ((JScrollPane) handler.getComponent()).getViewport().getView();
        // No layout runs in a test, so without this the pane's width and height would stay 0, and
        // the clips built from getWidth and getHeight would be empty.
        pane.setSize(pane.getPreferredSize());
        return pane;
    }

    /** Paints the clip as Swing does: a graphics clipped to it, set to the pane's font. */
    private static RecordingGraphics paint(final RandomAccessFilePane pane, final Rectangle clip)
    {
        // Strings are only recorded, so a small image serves clips that reach far down.
        final BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        final RecordingGraphics graphics = new RecordingGraphics(image.createGraphics());
        graphics.setFont(pane.getFont());
        graphics.setClip(clip);
        pane.paintComponent(graphics);
        return graphics;
    }

    private static RecordingGraphics paintAll(final RandomAccessFilePane pane)
    {
        // Math.max keeps the clip at least one pixel wide, and its height of 200 pixels takes in
        // the first lines of the small files used here.
        return paint(pane, new Rectangle(0, 0, Math.max(1, pane.getWidth()), 200));
    }

    private static FontMetrics metrics(final RandomAccessFilePane pane)
    {
        // The same font on the same kind of image graphics that paint uses, so heights and widths
        // match what the pane is painted with.
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
                .getFontMetrics(pane.getFont());
    }

    @Test
    public void viewingAFileDrawsOffsetHexGroupsAndTextUpToItsEnd() throws Exception
    {
        // The bytes 0x00 and 0xFF are not printable and show as '.' in the text column. The second
        // line holds 4 of the 16 cells, so its hex area is 11 characters instead of 50, and 39
        // spaces keep its text column aligned.
        final byte[] content = Arrays.copyOf("Hello, hex viewer!\0".getBytes("US-ASCII"), 20);
        content[19] = (byte) 0xFF;
        final RandomAccessFilePane pane = open(write(content));

        final RecordingGraphics graphics = paintAll(pane);

        assertEquals(Arrays.asList(
                "00: 48 65 6c 6c 6f 2c 20 68  65 78 20 76 69 65 77 65  Hello, hex viewe",
                "10: 72 21 00 ff" + " ".repeat(39) + "r!.."),
                graphics.lines);
        final int lineHeight = metrics(pane).getHeight();
        // Line n has its baseline at (n + 1) line heights.
        assertEquals(Arrays.asList(lineHeight, 2 * lineHeight), graphics.baselines);
    }

    @Test
    public void aViewScrolledDownStartsAtTheLineItsClipShows() throws Exception
    {
        // Every byte holds the number of its line, so each line shows where it was read from.
        final byte[] content = new byte[100 * 16 + 5];
        for (int i = 0; i < content.length; i++)
        {
            content[i] = (byte) (i / 16);
        }
        final RandomAccessFilePane pane = open(write(content));
        final int lineHeight = metrics(pane).getHeight();

        final RecordingGraphics graphics = paint(
                pane, new Rectangle(0, 40 * lineHeight, pane.getWidth(), 10 * lineHeight));

        // The line above the clip is drawn too, for its glyphs that reach into the clip.
        assertEquals("270: 27 27 27 27 27 27 27 27  27 27 27 27 27 27 27 27  ''''''''''''''''",
                graphics.lines.get(0));
        assertEquals(40 * lineHeight, (int) graphics.baselines.get(0));
        assertTrue(graphics.lines.get(1).startsWith("280: 28 28"));
        assertEquals(41 * lineHeight, (int) graphics.baselines.get(1));
        final int last = graphics.lines.size() - 1;
        // Drawing continues down to the bottom of the clip at 50 line heights.
        assertTrue(graphics.baselines.get(last) >= 50 * lineHeight);
    }

    @Test
    public void aFileOfOverTwoGigabytesScrollsDownToItsLastReachableLine() throws Exception
    {
        final File file = folder.newFile();
        try (RandomAccessFile big = new RandomAccessFile(file, "rw"))
        {
            // Long enough to pass the int height for any line height of 9 or more.
            big.setLength(4_000_000_000L);
        }
        final RandomAccessFilePane pane = open(file);
        // The pane's height is capped at Integer.MAX_VALUE rather than overflowing. With a line
        // height of 9, for example, 250,000,000 lines would need 2,250,000,000 pixels.
        assertEquals(Integer.MAX_VALUE, pane.getHeight());
        final int lineHeight = metrics(pane).getHeight();

        final RecordingGraphics graphics = paint(pane, new Rectangle(
                0, Integer.MAX_VALUE - 10 * lineHeight, pane.getWidth(), 10 * lineHeight));

        // The last whole line of the pane's height is drawn at its own offset.
        final long lastLine = Integer.MAX_VALUE / lineHeight - 1;
        final int index = graphics.baselines.indexOf((int) (lastLine + 1) * lineHeight);
        assertTrue(graphics.lines.get(index).startsWith(String.format("%08x: 00", lastLine * 16)));
    }

    @Test
    public void aFileThatCannotBeOpenedIsRefusedAndNothingIsPainted() throws Exception
    {
        // A good file is opened first, so the later refusal must also clear what the pane already
        // showed.
        final RandomAccessFilePane pane = open(write(new byte[20]));
        try
        {
            handler.openFile(new File(folder.getRoot(), "missing"));
            fail("a missing file was accepted");
        }
        catch (FileHandlerNotSupportedException e)
        {
            // The handler wraps the I/O failure as the cause of the refusal.
            assertTrue(e.getCause() instanceof IOException);
        }
        assertEquals(0, paintAll(pane).lines.size());
    }

    @Test
    public void closingReleasesTheFile() throws Exception
    {
        // Closing a handler that never opened a file must not throw.
        new HexViewerHandler().close();

        final RandomAccessFilePane pane = open(write(new byte[20]));
        assertFalse(paintAll(pane).lines.isEmpty());
        handler.close();
        assertEquals(0, paintAll(pane).lines.size());
    }

    @Test
    public void scrollingStepsByLinesAndColumns() throws Exception
    {
        final RandomAccessFilePane pane = open(write(new byte[1000]));
        paintAll(pane);
        final FontMetrics fm = metrics(pane);
        final int h = fm.getHeight();
        final int w = fm.charWidth('m');
        final Rectangle aligned = new Rectangle(2 * w, 3 * h, 300, 10 * h);
        // The partial view sits 1 pixel past a column boundary and 5 pixels below a line top. The
        // aligned view sits exactly on both.
        final Rectangle partial = new Rectangle(2 * w + 1, 3 * h + 5, 300, 10 * h);

        assertEquals(h, pane.getScrollableUnitIncrement(aligned, SwingConstants.VERTICAL, -1));
        assertEquals(h, pane.getScrollableUnitIncrement(aligned, SwingConstants.VERTICAL, 1));
        // Scrolling from a partly shown line moves only to the nearest line edge: 5 pixels up, or
        // h - 5 down. Columns behave the same way.
        assertEquals(5, pane.getScrollableUnitIncrement(partial, SwingConstants.VERTICAL, -1));
        assertEquals(h - 5, pane.getScrollableUnitIncrement(partial, SwingConstants.VERTICAL, 1));
        assertEquals(1, pane.getScrollableUnitIncrement(partial, SwingConstants.HORIZONTAL, -1));
        assertEquals(w - 1, pane.getScrollableUnitIncrement(partial, SwingConstants.HORIZONTAL, 1));
        // A block scroll moves one view, less one line or column, so the previous edge stays in
        // sight: 10h - h vertically and 300 - w horizontally.
        assertEquals(9 * h, pane.getScrollableBlockIncrement(aligned, SwingConstants.VERTICAL, 1));
        assertEquals(300 - w, pane.getScrollableBlockIncrement(aligned, SwingConstants.HORIZONTAL, 1));
    }

    @Test
    public void theVersionCommandPrintsTheVersion()
    {
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The captured stream is restored in the finally block, so later tests print normally even
        // if main throws.
        System.setOut(new PrintStream(printed, true));
        try
        {
            VersionInfo.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        final String text = printed.toString();
        // The captured text is passed as the message, so a failure shows what was actually
        // printed.
        assertTrue(text, text.contains("0.19.784"));
        assertTrue(text, text.contains("alpha"));
        assertTrue(text, text.contains("Sample Author (private), Example Land"));
    }
}
