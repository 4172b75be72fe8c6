/*
 * Runs cached loads off the caller's thread. register answers a URI with a non-network scheme at
 * once, using its parsed Uri, and queues the network ones; every unregister is queued too, and a
 * single background MainThread drains that queue in arrival order. Registrations with an equal
 * LoadingInfo share one DownloadTask and are grouped as CacheNotes in mCacheNotes; that map and
 * mTasks are guarded by the instance lock. When a download ends, DownloadTask calls
 * onDownloadSuccess or onDownloadFailed, which hands the result to every note of that info and
 * then drops the entries for it in both maps.
 */
package com.ixmevex.BatteryManager.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixmevex.BatteryManager.data.XMLError;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * To release the network or non-visual operation pressure of UI Thread.
 */
public final class CacheManager {
	private static CacheManager instance;
	/**
	 * Schemes are compared in lower case, so "HTTP" matches; any other scheme skips the download
	 * and is answered directly in register.
	 */
	static private final HashSet<String> sNetworkScheme = new HashSet<String>();

	static {
		sNetworkScheme.add("http");
		sNetworkScheme.add("ftp");
		sNetworkScheme.add("https");
	}

	/**
	 * Stays null until register is first called on a thread with a Looper, and stays bound to that
	 * thread's Looper from then on.
	 */
	static private CallbackHandler sCallbackHandler = null;
	// Notify the callback method to be executed under the Ui thread.
	final private Context mContext;
	/**
	 * DownloadTask reads this when its run starts, so a translator set later applies to every
	 * download whose run has not yet read it.
	 */
	private IUrlTranslator mUrlTranslator = new UrlTranslator();

	/**
	 * Returns the shared instance, creating it on first use.
	 * 
	 * @param context
	 */
	public static synchronized CacheManager getInstance(Context context) {
		// Later calls return the first instance and ignore their context argument.
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}

	IUrlTranslator getUrlTranslator() {
		return mUrlTranslator;
	}

	public void setUrlTranslator(IUrlTranslator urlTranslator) {
		mUrlTranslator = urlTranslator;
	}

	private CacheManager(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context is null,to get the CacheManager,Context is necessary");
		}
		mContext = context;
		mTasks = new HashMap<LoadingInfo, DownloadTask>();
		mCacheNotes = new HashMap<LoadingInfo, HashSet<CacheNote>>();
	}

	/**
	 * Throws IllegalArgumentException for an empty URI or one without a scheme. For example, an
	 * http scheme is queued for MainThread, while a file or content scheme is reported at once as
	 * fetched, with the parsed Uri as the result.
	 */
	public void register(int notifyID, LoadingInfo taskInfo, OnCacheHandler cacheHandler) {
		String url = taskInfo.mUri;
		// The locale is taken at registration and kept in the note; the first note for an info
		// supplies the locale its DownloadTask uses.
		Locale locale = mContext.getResources().getConfiguration().locale;
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("the Download Url is Empty.");
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (TextUtils.isEmpty(scheme)) {
			throw new IllegalArgumentException("the Download Url scheme is Empty.");
		}
		// True on any thread that has a Looper, not only the main thread; such notes are later
		// delivered through sCallbackHandler.
		boolean inUiThread = Looper.myLooper() != null;
		// In the UI thread
		if (null == sCallbackHandler && inUiThread) {
			sCallbackHandler = new CallbackHandler();
		}

		CacheNote cacheNote = new CacheNote(taskInfo, locale, notifyID, cacheHandler, inUiThread);

		if (sNetworkScheme.contains(scheme.toLowerCase())) {
			// Record the task, then handle it in the main thread
			addRegisterTask(cacheNote);
		} else {
			makeCallBack(cacheNote, uri);
		}
	}

	/**
	 * Queued rather than run at once, so it takes effect only after every registration queued
	 * earlier has created or joined its task.
	 */
	public void unregister(int notifyID, LoadingInfo taskInfo, OnCacheHandler cacheHandler, boolean interupt) {
		Task task = new Task(false);
		task.notifyID = notifyID;
		task.taskInfo = taskInfo;
		task.cacheHandler = cacheHandler;
		task.interupt = interupt;
		mTaskQueue.add(task);
		doHandleTask();
	}

	/**
	 * With no info given, this drops the handler's notes that carry this id across all infos,
	 * through the handler-wide _unregister.
	 */
	public void unregister(int notifyID, OnCacheHandler cacheHandler, boolean interupt) {
		Task task = new Task(false);
		task.notifyID = notifyID;
		task.cacheHandler = cacheHandler;
		task.interupt = interupt;
		mTaskQueue.add(task);
		doHandleTask();
	}

	/**
	 * Removes the notes of the given id and handler from one task.
	 */
	private void _unregister(int notifyID, LoadingInfo taskInfo, OnCacheHandler cacheHandler,
			boolean interupt) {
		if (taskInfo == null || cacheHandler == null) {
			throw new IllegalArgumentException();
		}
		synchronized (this) {
			// This only acts when a DownloadTask is recorded for the info.
			DownloadTask downloadTask = mTasks.get(taskInfo);
			if (downloadTask != null) {
				HashSet<CacheNote> noteSet = mCacheNotes.get(taskInfo);
				if (noteSet != null) {
					int size = noteSet.size();
					// It iterates a copy, so the note set can be changed inside the loop.
					CacheNote[] cacheNotes = new CacheNote[size];
					noteSet.toArray(cacheNotes);
					for (CacheNote cacheNote : cacheNotes) {
						if (cacheNote.mNotifyID != notifyID
								|| !cacheNote.mCacheHandler.equals(cacheHandler)) {
							continue;
						}
						noteSet.remove(cacheNote);
					}
				}
				// This runs even when nothing matched; _cleanTask does anything only once the set
				// is empty.
				_cleanTask(taskInfo, noteSet, interupt);
			}
		}
	}

	/**
	 * A sentinel notify id that the handler-wide _unregister treats as matching any id.
	 */
	private static final int ID_NOTIFY_IMPOSSIBLE = -10000;

	public void unregister(OnCacheHandler cacheHandler, boolean interupt) {
		unregister(ID_NOTIFY_IMPOSSIBLE, cacheHandler, interupt);
	}

	public void unregister(OnCacheHandler cacheHandler) {
		unregister(ID_NOTIFY_IMPOSSIBLE, cacheHandler, false);
	}

	/**
	 * 
	 * @param notifyID
	 *            ID_NOTIFY_IMPOSSIBLE-> remove all notes of the CacheHandler({@link #unregister(OnCacheHandler, boolean)})
	 */
	private void _unregister(int notifyID, OnCacheHandler cacheHandler, boolean interupt) {
		if (cacheHandler == null) {
			return;
		}
		synchronized (this) {
			HashMap<LoadingInfo, HashSet<CacheNote>> setMap = new HashMap<LoadingInfo, HashSet<CacheNote>>();
			Iterator<HashSet<CacheNote>> iterator;
			LoadingInfo taskInfo = null;
			HashSet<CacheNote> tempSet = null;
			// The first pass only collects matches per info, so the sets in mCacheNotes are not
			// changed while they are iterated. Each set holds notes of a single info, so taskInfo
			// from its last match is its key.
			for (iterator = mCacheNotes.values().iterator(); iterator.hasNext();) {
				HashSet<CacheNote> noteSet = iterator.next();
				Iterator<CacheNote> iteratorNote = noteSet.iterator();
				while (iteratorNote.hasNext()) {
					CacheNote cacheNote = iteratorNote.next();
					if (ID_NOTIFY_IMPOSSIBLE != notifyID && cacheNote.mNotifyID != notifyID) {
						continue;
					}
					if (!cacheHandler.equals(cacheNote.mCacheHandler)) {
						continue;
					}
					taskInfo = cacheNote.mInfo;
					tempSet = setMap.get(taskInfo);
					if (null == tempSet) {
						tempSet = new HashSet<CacheNote>();
					}
					tempSet.add(cacheNote);
				}
				if (tempSet != null) {
					setMap.put(taskInfo, tempSet);
					tempSet = null;
				}
			}

			Iterator<LoadingInfo> keyIterator;
			// The second pass removes the collected notes and lets _cleanTask drop emptied
			// entries. For example, if a handler has ids 1 and 2 on one info, a call with the
			// sentinel empties that set, so the entry goes and, with interupt set, the download is
			// cancelled.
			for (keyIterator = setMap.keySet().iterator(); keyIterator.hasNext();) {
				taskInfo = keyIterator.next();
				HashSet<CacheNote> noteSet = mCacheNotes.get(taskInfo);
				if (noteSet != null) {
					HashSet<CacheNote> subSet = setMap.get(taskInfo);
					for (CacheNote cacheNote : subSet) {
						noteSet.remove(cacheNote);
					}
				}
				_cleanTask(taskInfo, noteSet, interupt);
			}
		}
	}

	/**
	 * To manage each task,and record their entrance,call back method,Whether the main thread... each task called only once.
	 */
	final private HashMap<LoadingInfo, HashSet<CacheNote>> mCacheNotes;

	/**
	 * Record each task and its corresponding operator.
	 */
	final private HashMap<LoadingInfo, DownloadTask> mTasks;

	/** Counts the tasks as they are made, so the queue can keep their order. */
	private static final AtomicLong sTaskCount = new AtomicLong();

	/**
	 * Orders tasks by arrival, so an unregister is applied after every register queued before it
	 * and before any queued after it. The downloads themselves are ordered by type in
	 * ThreadManager.
	 */
	private static final Comparator<? super Task> sComparator = new Comparator<Task>() {
		public int compare(Task lhs, Task rhs) {
			return Long.compare(lhs.order, rhs.order);
		}
	};

	/**
	 * Ordered by the order field, so polling is first in, first out; the capacity of 10 only sets
	 * the initial heap size.
	 */
	private final PriorityBlockingQueue<Task> mTaskQueue = new PriorityBlockingQueue<CacheManager.Task>(10,
			sComparator);
	/**
	 * Non-null while a drain thread is alive; it is read and written only under the mTaskQueue
	 * lock.
	 */
	private Thread mMainThread = null;

	/**
	 * Merge the operation of unregister and makeDownloader
	 */
	private class Task {
		/**
		 * True for a registration, which uses only note; false for an unregister, which uses the
		 * other fields, where a null taskInfo selects the handler-wide form.
		 */
		final boolean addDownloadTask;
		final long order = sTaskCount.getAndIncrement();

		private Task(boolean isDownloadTask) {
			addDownloadTask = isDownloadTask;
		}

		int notifyID;
		LoadingInfo taskInfo;
		OnCacheHandler cacheHandler;
		boolean interupt;

		CacheNote note;
	}

	/** Record each task of registration in CacheNote */
	private void addRegisterTask(CacheNote cacheNote) {
		Task task = new Task(true);
		task.note = cacheNote;
		mTaskQueue.add(task);
		doHandleTask();
	}

	/**
	 * Runs on MainThread. The note joins its info's set first, and a DownloadTask is made and
	 * started only when none is recorded, so a second register for an equal info joins the running
	 * download.
	 */
	void makeDownloadTask(CacheNote cacheNote) {
		LoadingInfo taskInfo = cacheNote.mInfo;
		synchronized (this) {
			/** To merge same infos... */
			HashSet<CacheNote> noteSet = mCacheNotes.get(taskInfo);
			if (noteSet == null) {
				noteSet = new HashSet<CacheNote>();
				mCacheNotes.put(taskInfo, noteSet);
			}
			noteSet.add(cacheNote);

			DownloadTask downloadTask = mTasks.get(taskInfo);
			if (downloadTask == null) {
				downloadTask = new DownloadTask(mContext, this, taskInfo, cacheNote.mLocale);
				mTasks.put(taskInfo, downloadTask);
				downloadTask.start();
			}
		}
	}

	/**
	 * Acts only on an empty or missing set. Without interupt, a running download keeps its mTasks
	 * entry and carries on; when it ends it finds no notes and just removes that entry. The notes
	 * entry is removed either way.
	 */
	private void _cleanTask(LoadingInfo key, HashSet<CacheNote> set, boolean interupt) {
		if (set == null || set.size() <= 0) {
			DownloadTask downloadTask = mTasks.get(key);
			if (downloadTask != null) {
				if (interupt) {
					downloadTask.cancel();
					mTasks.remove(key);
				}
			}
			mCacheNotes.remove(key);
		}
	}

	/**
	 * The locale is unused; success and failure differ only by the type of the result.
	 */
	void onDownloadSuccess(LoadingInfo taskInfo, Object result, Locale locale) {
		makeCallBacks(taskInfo, result);
	}

	void onDownloadFailed(LoadingInfo taskInfo, Object result) {
		makeCallBacks(taskInfo, result);
	}

	private void makeCallBack(CacheNote cacheNote, Object result) {
		_makeCallBack(cacheNote, result);
	}

	/**
	 * A null or XMLError result is a failure, with mError left null in the first case; anything
	 * else, such as a Uri, is a success stored in mResult.
	 */
	private void _makeCallBack(CacheNote cacheNote, Object result) {
		if (cacheNote.mCacheHandler == null) {
			return;
		}
		int msgId = MSG_CACHE_FAILED;
		if (result != null && !(result instanceof XMLError)) {
			cacheNote.mResult = result;
			msgId = MSG_CACHE_FETCHED;
		} else {
			cacheNote.mError = (XMLError) result;
		}
		// Notes from Looper threads are posted to the Looper of the thread that created
		// sCallbackHandler; other notes are handled right away on the current thread, and the
		// message is then returned to the pool.
		Message msg = Message.obtain(sCallbackHandler, msgId, cacheNote);
		if (cacheNote.mInUIThread && sCallbackHandler != null) {
			msg.sendToTarget();
		} else {
			handleCallBackMag(msg);
			msg.recycle();
		}
	}

	/**
	 * Called on the download thread, and holds the instance lock while direct callbacks run. The
	 * finally clears the notes and the task even when there are no notes or a callback throws, so
	 * a later register for the same info starts a new download.
	 */
	private void makeCallBacks(LoadingInfo taskInfo, Object result) {
		synchronized (this) {
			try {
				HashSet<CacheNote> noteSet = mCacheNotes.get(taskInfo);
				if (noteSet == null) {
					return;
				}
				for (CacheNote cacheNote : noteSet) {
					_makeCallBack(cacheNote, result);
				}
			} finally {
				/** To clear those caches... */
				_unregister(taskInfo, false);
				mTasks.remove(taskInfo);
			}
		}
	}

	/**
	 * With interupt false, as makeCallBacks passes it, only the notes entry is removed.
	 */
	private void _unregister(LoadingInfo taskInfo, boolean interupt) {
		if (interupt) {
			DownloadTask task = mTasks.get(taskInfo);
			if (task != null) {
				task.cancel();
				mTasks.remove(taskInfo);
			}
		}
		mCacheNotes.remove(taskInfo);
	}

	private final static int MSG_CACHE_FAILED = 1, MSG_CACHE_FETCHED = 2;

	private final class CallbackHandler extends Handler {
		public CallbackHandler() {
			super();
		}

		public void handleMessage(Message msg) {
			handleCallBackMag(msg);
		}
	}

	private void handleCallBackMag(Message msg) {
		CacheNote cacheNote = (CacheNote) msg.obj;
		switch (msg.what) {
		case MSG_CACHE_FAILED:
			cacheNote.mCacheHandler.onCacheFailed(cacheNote.mNotifyID, cacheNote.mInfo, cacheNote.mError);
			break;
		case MSG_CACHE_FETCHED:
			cacheNote.mCacheHandler.onCacheFetched(cacheNote.mNotifyID, cacheNote.mInfo, cacheNote.mResult);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a drain thread only if none is recorded. This check and MainThread's exit test share
	 * the mTaskQueue lock, so a task added before this call is either seen by the live thread or
	 * picked up by a new one.
	 */
	private void doHandleTask() {
		synchronized (mTaskQueue) {
			if (mMainThread == null) {
				mMainThread = new MainThread();
				mMainThread.start();
			}
		}
	}

	private class MainThread extends Thread {

		MainThread() {
			super("Cache main thread");
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			while (true) {
				// below part is going to handle inner task queue
				Task task = null;
				synchronized (mTaskQueue) {
					// Enforces that at most one drain thread runs at a time.
					if (mMainThread != this) {
						throw new IllegalStateException("multiple MainThreads in CacheManager");
					}
					// The thread exits only while holding the lock and after clearing mMainThread,
					// so doHandleTask starts a fresh thread for later tasks.
					if (mTaskQueue.isEmpty()) {
						mMainThread = null;
						break;
					}
				}
				// Drains outside the lock; poll cannot return null here because this thread is the
				// only consumer.
				while (!mTaskQueue.isEmpty()) {
					task = mTaskQueue.poll();
					if (task.addDownloadTask) {
						makeDownloadTask(task.note);
					} else {
						// task, just run
						if (task.taskInfo == null) {
							_unregister(task.notifyID, task.cacheHandler, task.interupt);
						} else {
							_unregister(task.notifyID, task.taskInfo, task.cacheHandler, task.interupt);
						}
					}

				}
			}
		}
	}
}
