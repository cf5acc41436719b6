/*
 * Shares one cached thread pool across the app through a single eagerly built instance; idle
 * threads are reused, and tasks added together run in parallel.
 */
package com.meltavel.vod.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the UI thread. A new thread is started whenever none is free.
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance = new ThreadPoolManager();
	private ExecutorService pool = Executors.newCachedThreadPool();

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
