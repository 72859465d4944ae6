package com.adventnet.nba.engine;

/**
 * Runnable unit of work of the engine.
 * Helps categorising threads as per type of operations exhibited.
 * Tasks have their own Ids which can be independent of thread ID.
 * <p>
 * Tasks are registered with an NbaWork.
 * @see NbaWork
 */
public abstract class NbaTask implements Runnable
{
    /**
     * Task type codes that subclasses return from getTask().
     */
    public static final long PROCESS = 0;
    public static final long INSERT = 1;
    public static final long DEQUEUE = 2;
    private NbaWork owner = null;
    private Long id = null;

/**
 * Returns the Unique ID of the Task.
 * @return the Task identifier
 */
    protected Long getId()
    {
        return id;
    }

    /**
     * The id is the key under which NbaWork stores the task, so it must be set before the task is
     * added.
     */
    protected void setId(Long id)
    {
        this.id = id;
    }

    public abstract long getTask();

    public NbaWork getWork()
    {
        return owner;
    }

    public void setWork(NbaWork owner)
    {
        this.owner = owner;
    }

    @Override
    public abstract void run();

    public abstract void stop();
}
