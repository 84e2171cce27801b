// Stand-in for the host application's description of a file's type; the plug-in only receives it.
package net.brirodor.gui.widget;

public class FileType
{
}
