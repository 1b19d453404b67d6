package com.game.sdk.util;

import android.annotation.SuppressLint;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ThreadPoolManager {
	
	private static ThreadPoolManager instance = null;
	private ThreadPoolExecutor executor;
	
	//防止外界创建实例
	private ThreadPoolManager() {
		// The deque below has no capacity limit, so it never fills and the pool never grows past its
		// core: all four threads are core threads, and they too end after two idle seconds.
		
		/**
		 * 参数一：核心线程池大小
		 * 参数二：最大线程池大小 如果大于核心线程池，当等待队列满了，就不断的的扩大线程池，当超过最大线程池的时候就会异常（RejectedExecutionException）
		 * 参数三：当线程数大于核心线程池线程数的时候，这是表示多余的空闲线程的存活时间，也就是说超多这个时间就会被销毁
		 * 参数四：时间单位
		 * 参数五：任务等待队列 用于暂时存放执行的任务
		 */
		executor = new ThreadPoolExecutor(4, 
				4, 
				2, 
				TimeUnit.SECONDS, 
				new LinkedBlockingDeque<Runnable>());
		executor.allowCoreThreadTimeOut(true);
	}
	
	public static ThreadPoolManager getInstance(){
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}
	
	public void execute(Runnable runnable){
		executor.submit(runnable);
	}
}
