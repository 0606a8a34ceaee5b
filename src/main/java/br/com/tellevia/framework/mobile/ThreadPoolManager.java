/*
 * Lazily creates one single-thread executor for the whole process. getInstance returns the same
 * manager every time, and executeTask only queues the task.
 */
package br.com.tellevia.framework.mobile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Executor unico das tarefas em segundo plano do framework (impressao do DANFE no M10). As
 * tarefas rodam uma de cada vez, na ordem de chegada, e o chamador retorna sem esperar.
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;

	private final ExecutorService executor;

	private ThreadPoolManager() {
		executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ThreadPoolManager");
				// Daemon threads don't keep the JVM alive, so tasks still queued at exit may never
				// run.
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null)
			instance = new ThreadPoolManager();
		return instance;
	}

	public void executeTask(Runnable task) {
		executor.execute(task);
	}
}
