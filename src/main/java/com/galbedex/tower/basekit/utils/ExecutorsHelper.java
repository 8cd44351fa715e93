/*
 * Holds one process-wide helper that runs Runnables on two lazily created thread pools, a general
 * one and an upload one, or on a bare new thread. getInstance hands out the shared helper. Each
 * pool is built on its first use under the instance lock, and every later call reuses that same
 * pool.
 */
package com.galbedex.tower.basekit.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorsHelper {
    private static ExecutorsHelper instance;
    private ThreadPoolExecutor cacheThreadPool;
    private ThreadPoolExecutor uploadThreadPool;

    private ExecutorsHelper(){}

    //Lazy singleton with double-checked locking
    public static ExecutorsHelper getInstance(){
        if(instance == null){
            synchronized(ExecutorsHelper.class){
                if(instance == null){
                    instance = new ExecutorsHelper();
                }
            }
        }
        return instance;
    }

    /**
     * A SynchronousQueue stores nothing, so a task that finds no idle thread gets a new one;
     * threads beyond the three core threads end after 60 idle seconds.
     */
    private synchronized ExecutorService getCacheThreadPool(){
        if(cacheThreadPool == null){
            // 核心线程数量为3个 最大线程数量为int最大值。空闲线程存活时间为60秒 阻塞队列为SynchronousQueue
            cacheThreadPool =  new ThreadPoolExecutor(3, Integer.MAX_VALUE, 60L,
                    TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
        return cacheThreadPool;
    }

    private synchronized ThreadPoolExecutor getUploadThreadPool(){
        if(uploadThreadPool == null){
            // 核心线程数量为3个 最大线程数量为int最大值。空闲线程存活时间为60秒 阻塞队列为SynchronousQueue
            uploadThreadPool =  new ThreadPoolExecutor(3, Integer.MAX_VALUE, 60L,
                    TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
        return uploadThreadPool;
    }

    public void execute(Runnable runnable){
        getCacheThreadPool().execute(runnable);
    }

    public void executeUpload(Runnable runnable){
        getUploadThreadPool().execute(runnable);
    }

    /**
     * shutdownNow interrupts running uploads and drops waiting ones, but the field still holds
     * this pool, so a later executeUpload goes to the stopped pool and is rejected.
     */
    public void showDownUploadTask(){
        getUploadThreadPool().shutdownNow();
    }

    /**
     * This bypasses both pools, so the thread is neither reused nor stopped by showDownUploadTask.
     */
    public void executeThread(Runnable runnable){
        new Thread(runnable).start();
    }
}
