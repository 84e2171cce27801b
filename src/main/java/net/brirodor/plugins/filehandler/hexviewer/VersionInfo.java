/*
 * Single shared instance that passes fixed version details to the base class; main forwards its
 * command-line arguments to that instance's doMain.
 */
package net.brirodor.plugins.filehandler.hexviewer;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase
{
    public static final VersionInfo INSTANCE = new VersionInfo(); 
    
    public static void main(String[] args)
    {
        INSTANCE.doMain(args);
    }
    
    /**
     * Make sure nobody creates another instance.
     */
    private VersionInfo()
    {
        super("Sample Author (private), Example Land",
                "0.19.784", "alpha");
    }
}
