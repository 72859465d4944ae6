package com.adventnet.netutils.fw.threadpool;

import com.adventnet.netutils.fw.util.CommonUtil;

import java.util.Date;

/**
 * Thread Pool used to execute threads.
 */
public class ThreadPool {
	//defaults
	private int count = 4;
	private int maxCount = 10;
	private int prio = Thread.NORM_PRIORITY;
	private String schedName = "DefaultThreadPool";

	private TaskRunnable nextRunnable;
	private Object objectLock = new Object();
	private WorkerThread[] workers;
	private boolean isThreadPoolStarted = false;
	ThreadGroup tg;

	private Object lock = new Object();

    /**
     * Constructor (pass the needed config values as arguments).
     *
     * @param threadPriority the thread priority
     * @param minThreadCount the minimum number of threads to run
     * @param maxThreadCount the maximum number of threads to run
     * @param name the name for this thread pool
     */
    public ThreadPool(int threadPriority, int minThreadCount, int maxThreadCount, String name) throws ThreadPoolConfigurationException{
		setThreadCount(minThreadCount);
		setMaxThreadCount(maxThreadCount);
		setThreadPriority(threadPriority);
		setThreadPoolName(name);
    }

    /**
     * Check to see if the <code>ThreadPool</code> has been started.
     */
    public boolean isThreadPoolStarted(){
		return isThreadPoolStarted;
    }

    /**
     * Start the ThreadPool...
     */
    public void startThreadPool() {
		if(!isThreadPoolStarted){
			try{
				synchronized (lock) {
					if(!isThreadPoolStarted){
						tg = Thread.currentThread().getThreadGroup();
						while (tg.getParent() != null) {
							tg = tg.getParent();
						}
						initialize();
						for (int i = 0; i < workers.length; i++) {
							workers[i].startThread();
						}
					}
					isThreadPoolStarted=true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * set the thread count initial.
	 */
	public void setThreadCount(int count) {
		this.count = count;
	}

	public int getThreadCount() {
		return count;
	}

	/**
	 * set the thread maxcount.
	 */
	public void setMaxThreadCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getMaxThreadCount() {
		return maxCount;
	}

	public void setThreadPriority(int prio) {
		this.prio = prio;
	}

	public int getThreadPriority() {
		return prio;
	}

	public void setThreadPoolName(String name) {
		this.schedName = name;
	}

	public String getThreadPoolName() {
		return schedName;
	}

	/**
     * Create the worker threads...
     */
	private void initialize() throws ThreadPoolConfigurationException{
		if (count <= 0 || count > maxCount) {
			String message = "Thread Count must be Greater than 0 and Less than Equal to {0}";
			throw new ThreadPoolConfigurationException(message);			
		}

		if (prio <= 0 || prio > 9) {
			String message1 = "ThreadPriority must be Greater than 0 and Less than 9";
			throw new ThreadPoolConfigurationException(message1);			
		}

		ThreadGroup tg = Thread.currentThread().getThreadGroup();
		tg = new ThreadGroup(tg, schedName);

		workers = new WorkerThread[maxCount]; // set maxcount here

		for (int i = 0; i < maxCount; i++) {
			workers[i] = new WorkerThread(this, tg, "WorkerThread-" + schedName + " -" + i, prio);
		}		
	}
	
	public void stopThreadPool() {
		if (isThreadPoolStarted) {
			int n = workers.length;
			while (n-- > 0)
				workers[n].halt(); // worker dies here.
			isThreadPoolStarted = false;
		}
	}
    /**
     * Runs the given runnable object in the next available
	 * worker thread.
	 *
     * @param runnable
     *          the task to be performed
     */
    public void execute(TaskRunnable runnable) {
        synchronized (objectLock) {
            while (nextRunnable != null) {
                try {
                    objectLock.wait();
                } catch (InterruptedException ie){
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            nextRunnable = runnable;
            objectLock.notifyAll();
        }
		if(CommonUtil.isThreadCountPrintEnabled())
		{
			String runnableClass = "";
			if(runnable != null)
				{
					runnableClass = runnable.getClass().getName();
				}
			if(tg !=null)
				{
					String msg = "Executing "+runnableClass+" -- "+CommonUtil.formatDate(new Date(), "EEE, d MMM yyyy HH:mm:ss") +" -----> "+tg.activeCount();
					CommonUtil.printActiveThreadCount(msg);
				}

		}
	}
	
	private TaskRunnable getNextRunnable() throws InterruptedException {
		TaskRunnable toRun = null;
		synchronized (objectLock) {
			while (nextRunnable == null) {
				objectLock.wait();
			}
			toRun = nextRunnable;
			nextRunnable = null;
			objectLock.notifyAll();
		}
		return toRun;
	}
	
    // Inner Class...
    /**
     * The thread responsible for executing the given command.
     */
    class WorkerThread implements Runnable {
		private boolean run = true;
		private ThreadPool tp;
		private String status = "IDLE";
		private TaskRunnable runnable = null;
		private Thread t = null;

		WorkerThread(ThreadPool tp, ThreadGroup threadGroup, String name, int prio) {
			this.tp = tp;
			t = new Thread(threadGroup, this, name);
			t.setPriority(prio);
		}

		public void startThread() {
			t.start();
		}

		@SuppressWarnings("deprecation")
		void halt() {
			run = false;
			if (runnable != null) {
				runnable.stopRunnable();
			}
			t.stop();
			t=null;
		}

		@Override
		public void run() {
			while (run) {
				try {
					runnable = tp.getNextRunnable();
					runnable.run();
					runnable = null;
				} catch (InterruptedException ie) {
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
   
}
