/*
 * Runs tasks on a thread pool while holding an Android wake lock from the first task start until
 * the queue drains. The submit methods wrap each task in MyFutureTask, so beforeExecute and
 * afterExecute can reach the original Runnable. When that Runnable is a UrlLoader.UrlLoadThread,
 * the pool calls its own before and after hooks. The lock is acquired in beforeExecute if not
 * already held. It is released in afterExecute once allCompleted reports no other outstanding
 * task, and onAllTasksComplete then runs.
 */
package com.student.ischool.framework.loader;

import android.os.PowerManager;

import com.student.ischool.framework.util.AspLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WakeThreadPoolExecutor extends ThreadPoolExecutor {
	String TAG = this.getClass().getSimpleName();
	/**
	 * Shared by all worker threads; any constructor may receive null, in which case tasks run
	 * without a wake lock and only the hooks and logging take effect.
	 */
	PowerManager.WakeLock mWakeLock;

	    public WakeThreadPoolExecutor(PowerManager.WakeLock wakelock, int corePoolSize, int maximumPoolSize, long keepAliveTime,
	            TimeUnit unit, BlockingQueue<Runnable> workQueue) {
	        super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
	                workQueue);
	        mWakeLock = wakelock;
	    }

	    public WakeThreadPoolExecutor(PowerManager.WakeLock wakelock, int corePoolSize, int maximumPoolSize, long keepAliveTime,
	            TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
	        super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
	                workQueue, handler);
	        mWakeLock = wakelock;
	    }

	    public WakeThreadPoolExecutor(PowerManager.WakeLock wakelock, int corePoolSize, int maximumPoolSize, long keepAliveTime,
	            TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
	        super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
	                workQueue, threadFactory);
	        mWakeLock = wakelock;
	    }

	    public WakeThreadPoolExecutor(PowerManager.WakeLock wakelock, int corePoolSize, int maximumPoolSize, long keepAliveTime,
	            TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
	            RejectedExecutionHandler handler) {
	        super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
	                workQueue, threadFactory, handler);
	        mWakeLock = wakelock;
	    }

	    /**
	     * Keeps the submitted Runnable or Callable in public fields so the executor's hooks can
	     * see the task behind the wrapper.
	     */
	    protected static final class MyFutureTask<V> extends FutureTask<V> {

	    	public V mResult = null;
	    	public Runnable mRunnable = null;
	    	public Callable<V> mCallable = null;

	        public MyFutureTask(Runnable r, V result) {
	            super(r, result);
	            mRunnable=r;
	            mResult=result;
	        }

	        public MyFutureTask(Callable<V> callable) {
	            super(callable);
	            mCallable=callable;
	        }

	        @Override
	        public void run() {
	        	// A task cancelled while still queued is only logged here and its body is skipped.
	        	if(!this.isCancelled())
	        		super.run();
	        	else{
	        		AspLog.i("WakeThreadPoolExecutor", "Task "+this.getClass().getSimpleName()+" isCancelled!");
	        	}
	        }
	    }

	    @Override
	    public Future<?> submit(Runnable task) {
	        if (task == null) throw new NullPointerException();
	        // The wrapper, not the bare task, is queued, so beforeExecute can find the original
	        // Runnable; tasks passed straight to execute() arrive unwrapped and skip the
	        // UrlLoadThread hooks.
	        final MyFutureTask<Object> ftask = new MyFutureTask<Object>(task, null);
	        execute(ftask);
	        return ftask;
	    }

	    @Override
	    public <T> Future<T> submit(Runnable task, T result) {
	        if (task == null) throw new NullPointerException();
	        final MyFutureTask<T> ftask = new MyFutureTask<T>(task, result);
	        execute(ftask);
	        return ftask;
	    }

	    @Override
	    public <T> Future<T> submit(Callable<T> task) {
	        if (task == null) throw new NullPointerException();
	        // The Callable constructor leaves mRunnable null, so the UrlLoadThread hooks never run
	        // for tasks submitted this way.
	        final MyFutureTask<T> ftask = new MyFutureTask<T>(task);
	        execute(ftask);
	        return ftask;
	    }

	    @Override
    	protected void beforeExecute(Thread t, Runnable r) {
	    	if(mWakeLock!=null){
	    		// The isHeld check keeps at most one acquire outstanding from this path, so the
	    		// single release in afterExecute is enough to free a reference-counted lock.
	    		if(!mWakeLock.isHeld()){
			        mWakeLock.acquire();
			        AspLog.i(TAG, "wakelock acquire.");
	    		}
	    	}

	    	{
	            Runnable rt = null;
	            if(r instanceof MyFutureTask<?>){
	            	MyFutureTask<?> myfutureTask = (MyFutureTask<?>)r;
	            	rt=myfutureTask.mRunnable;
	            }
    			if(rt!=null && rt instanceof UrlLoader.UrlLoadThread){
    				UrlLoader.UrlLoadThread loadThread=(UrlLoader.UrlLoadThread)rt;
    				if(loadThread!=null){
    					loadThread.beforeExecute();
    				}
    			}	            	
	    	}
	    	super.beforeExecute(t, r);			
		}

	    @Override
	    protected void afterExecute(Runnable r, Throwable t) {
	    	// Exceptions from the task hook or the logging are caught and logged here, so they do
	    	// not propagate out of the pool's hook and the release check in finally still runs.
	    	try{
		    	super.afterExecute(r, t);

		    	{
		            Runnable rt = null;
		            if(r instanceof MyFutureTask<?>){
		            	MyFutureTask<?> myfutureTask = (MyFutureTask<?>)r;
		            	rt=myfutureTask.mRunnable;
		            }
	    			if(rt!=null && rt instanceof UrlLoader.UrlLoadThread){
	    				UrlLoader.UrlLoadThread loadThread=(UrlLoader.UrlLoadThread)rt;
	    				if(loadThread!=null){
	    					loadThread.afterExecute();
	    				}
	    			}	            	
		    	}
		         AspLog.i(TAG, "afterExecute" + " actcount=" + this.getActiveCount()
		                 + ",taskcount=" + this.getTaskCount() + ",completeCount=" + this.getCompletedTaskCount());
	    	}catch(Exception e){
	    		AspLog.i(TAG, "afterExecute exception e="+e);
	    	}finally{
	    		// Release happens only when the lock is non-null and currently held, and
	    		// onAllTasksComplete is called only on that path, so with a null lock it never
	    		// fires.
	    		if (allCompleted() && mWakeLock != null
                        && mWakeLock.isHeld()) {
	                mWakeLock.release();
	                AspLog.i(TAG, "all tasks are completed, release wakelock.");
	    			onAllTasksComplete();
	            }    			
	    	}
	    }
	    
	    /**
	     * Empty hook for subclasses, called on the worker thread that finished the last task,
	     * right after the wake lock is released.
	     */
	    protected void onAllTasksComplete(){
	    }

	    // The task currently finishing is not yet counted as completed
	    private boolean allCompleted() {
	    	long compltedCount=getCompletedTaskCount();
	    	long taskCount=getTaskCount();
	    	// Example: with 5 tasks counted and 4 completed, the one finishing now gives 5 - 4 = 1
	    	// and returns true; if another task is queued or running, 6 - 4 = 2 and the lock stays
	    	// held.
	    	return (taskCount-compltedCount)<=1;
	    }	  

}
