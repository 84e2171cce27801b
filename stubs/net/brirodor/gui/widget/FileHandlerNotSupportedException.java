// Stand-in for the host application's exception for a file that a handler cannot show.
package net.brirodor.gui.widget;

public class FileHandlerNotSupportedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FileHandlerNotSupportedException(final Throwable cause)
    {
        super(cause);
    }
}
