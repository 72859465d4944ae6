/*
 * Thread that runs the given command; the context argument is accepted but not stored.
 */
package com.adventnet.netflow.la.util.dm;

public class DMThread extends Thread
{
    public DMThread(DMContext context, Runnable command)
    {
        super(command);
    }
}
