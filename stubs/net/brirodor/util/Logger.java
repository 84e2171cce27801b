// Stand-in for the maker's shared logger, which is not available here: hands on to
// java.util.logging, debug as FINE and warn as WARNING.
package net.brirodor.util;

import java.util.logging.Level;

public final class Logger
{
    public static Logger getLogger(final Class<?> type)
    {
        return new Logger(java.util.logging.Logger.getLogger(type.getName()));
    }

    public boolean isDebugEnabled()
    {
        return mLogger.isLoggable(Level.FINE);
    }

    public void debug(final String message)
    {
        mLogger.fine(message);
    }

    public void warn(final String message, final Throwable thrown)
    {
        mLogger.log(Level.WARNING, message, thrown);
    }

    private Logger(final java.util.logging.Logger logger)
    {
        mLogger = logger;
    }

    private final java.util.logging.Logger mLogger;
}
