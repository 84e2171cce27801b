// Stand-in for the maker's shared base of version classes, which is not available here: doMain
// prints the version, the status and the author line on standard output.
package net.brirodor.util;

public abstract class VersionInfoBase
{
    protected VersionInfoBase(final String author, final String version, final String status)
    {
        mAuthor = author;
        mVersion = version;
        mStatus = status;
    }

    public void doMain(final String[] args)
    {
        System.out.println("version " + mVersion + " (" + mStatus + ")");
        System.out.println(mAuthor);
    }

    private final String mAuthor;
    private final String mVersion;
    private final String mStatus;
}
