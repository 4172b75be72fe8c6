/*
 * A FutureTask that runs a DownloadTask and keeps a reference to it, so getTask can return the
 * task behind the future.
 */
package com.ixmevex.BatteryManager.cache;

import java.util.concurrent.FutureTask;

/**DownLoad in Future Task.<br/>
 */
class CacheFutureTask<V> extends FutureTask<V>{
	final private DownloadTask mTask;

	CacheFutureTask(DownloadTask task, V result) {
		super(task, result);
		mTask = task;
	}
	DownloadTask getTask(){
		return mTask;
	}
}
