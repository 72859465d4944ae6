/*
 * A thread group that, besides listing its live threads, keeps two registries keyed by id: tasks
 * by task id and sessions by session id, each in a TreeMap created on first add. NbaSession.insert
 * casts the calling thread's group to NbaWork and fetches its InsertTask using the thread id as
 * key, so an InsertTask has to be added here under the id of the thread running it. The parent
 * group is the WorkLoad given to the constructor. A registry map is locked only when the group has
 * active threads.
 */
package com.adventnet.nba.engine;

import com.adventnet.nba.meta.WorkLoad;

import java.util.TreeMap;

/**
 * Provides Thread viewer as well as Thread state viewer.
 * Acts as medium between NbaSession and NbaTask.
 * Holds the tasks and sessions of one work group.
 * <p>
 * The parent thread group is the WorkLoad.
 * @see WorkLoad
 */
public class NbaWork extends ThreadGroup
{
/**
 * Keeps track of new NbaWork objects created
 */
    public static long news = 0;
/**
 * Keeps track of NbaWork objects garbage collected
 */
    public static long gcs = 0;

    /**
     * Both maps stay null while empty, and tasks() and sessions() report 0 for null; remove(Long)
     * sets taskMap back to null after its last entry goes.
     */
    private TreeMap taskMap = null;
    private TreeMap sessMap = null;
    private Long id = null;

    public NbaWork(WorkLoad wload, String name)
    {
        super(wload,name);
        news++;
    }

    @Override
    protected void finalize()
    {
        gcs++;
    }

    public WorkLoad getWorkLoad()
    {
        // The cast holds because the constructor passes a WorkLoad as the parent group.
        return (WorkLoad)super.getParent();
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }
    
    public Thread[] getThreadList()
    {
        // activeCount is an estimate and enumerate fills at most the array's length, so threads
        // started between the two calls are left out and unused slots stay null; with no active
        // threads the result is null, not an empty array.
        if(super.activeCount() == 0)
            return null;
        else
        {
            Thread threadlist[] = new Thread[super.activeCount()];
            super.enumerate(threadlist);
            return threadlist;
        }
    }

    public long tasks()
    {
        return  taskMap == null ? 0 : taskMap.size();
    }

    public Long[] getTaskIdList()
    {
        // Ids come back in ascending order because the TreeMap sorts its keys; an empty registry
        // gives null.
        if(tasks() == 0)
            return null;
        Object keys[] = taskMap.keySet().toArray();
        Long idlist[] = new Long[keys.length];
        System.arraycopy(keys,0,idlist,0,keys.length);
        return idlist;
    }

    public NbaTask[] getTaskList()
    {
        if(tasks() == 0)
            return null;
        Object values[] = taskMap.values().toArray();
        NbaTask tasklist[] = new NbaTask[values.length];
        System.arraycopy(values,0,tasklist,0,values.length);
        return tasklist;
    }

    public NbaTask getTask(Long taskid)
    {
        return (taskid == null || tasks() == 0) ? null : (NbaTask)taskMap.get(taskid);
    }

    public synchronized void add(NbaTask nbatask)
    {
        if(nbatask == null || nbatask.getId() == null)
            return;
        if(tasks() == 0)
            taskMap = new TreeMap();
		// The method already holds this object's lock; the extra lock on taskMap is taken only
		// while threads of this group are running.
		if(super.activeCount() == 0)
			taskMap.put(nbatask.getId(),nbatask);
		else
		{
        	synchronized(taskMap)
        	{
            	taskMap.put(nbatask.getId(),nbatask);
        	}
		}
    }

    public synchronized void remove(Long taskid)
    {
        if(taskid == null || tasks() == 0)
            return;
	 	if(super.activeCount() == 0)
			taskMap.remove(taskid);
		else
        {
        	synchronized(taskMap)
        	{
            	taskMap.remove(taskid);
        	}
		}
        // Dropping the empty map lets the tasks() == 0 check in add create a fresh one.
        if(tasks() == 0)
            taskMap = null;
    }

    public long sessions()
    {
        return sessMap == null ? 0 : sessMap.size();
    }

    public Long[] getSessionIdList()
    {
        if(sessions() == 0)
            return null;
        Object keys[] = sessMap.keySet().toArray();
        Long idlist[] = new Long[keys.length];
        System.arraycopy(keys,0,idlist,0,keys.length);
        return idlist;
    }

    public NbaSession[] getSessionList()
    {
        if(sessions() == 0)
            return null;
        Object values[] = sessMap.values().toArray();
        NbaSession sesslist[] = new NbaSession[values.length];
        System.arraycopy(values,0,sesslist,0,values.length);
        return sesslist;
    }

    public NbaSession getSession(Long sessid)
    {
        return (sessid == null || sessions() == 0) ? null : (NbaSession)sessMap.get(sessid);
    }

    public void add(NbaSession session)
    {
        if(sessions() == 0)
            sessMap = new TreeMap();
 		// Sessions are keyed by getId, so adding a second session with the same id replaces the
 		// first.
 		if(super.activeCount() == 0)
			sessMap.put(session.getId(),session);
		else
		{
        	synchronized(sessMap)
        	{
            	sessMap.put(session.getId(),session);
        	}
		}
    }

    public NbaSession removeSession(Long id)
    {
        // Gives null when the registry is empty or the id is absent; unlike the task map, sessMap
        // stays allocated after its last removal.
        if(sessions() == 0)
            return null;
        if(super.activeCount() == 0)
            return (NbaSession)sessMap.remove(id);
		else
		{
        	synchronized(sessMap)
        	{
            	return (NbaSession)sessMap.remove(id);
        	}
		}
    }
}
