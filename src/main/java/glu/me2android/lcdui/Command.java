/*
 * Keeps only a command's priority; the label and type are dropped.
 */
package glu.me2android.lcdui;

public class Command {

    private final int mPriority;

    public Command(String label, int commandType, int priority)
    {
        mPriority = priority;
    }

    public int getPriority()
    {
        return mPriority;
    }
}
