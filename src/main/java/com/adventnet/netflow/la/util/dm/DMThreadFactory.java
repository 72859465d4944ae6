/*
 * Thread factory that wraps every command in a DMThread carrying the context passed to its
 * constructor.
 */
package com.adventnet.netflow.la.util.dm;

import java.util.concurrent.ThreadFactory;

public class DMThreadFactory implements ThreadFactory
{
    DMContext context = null;

    public DMThreadFactory(DMContext context)
    {
        this.context = context;
    }

    public Thread newThread(Runnable command)
    {
        return new DMThread(context, command);
    }
}
