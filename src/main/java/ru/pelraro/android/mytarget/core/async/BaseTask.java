package ru.pelraro.android.mytarget.core.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Абстрактный класс, содержит базовую реализацию методов.
 */
public abstract class BaseTask implements Task {
    private boolean success;
	private int startCount = 0;
	private int successCount = 0;
	private int failCount = 0;
	private int maxRetries = 0;

    private Handler handler = new Handler(Looper.getMainLooper());

    private WeakReference<TaskListener> listenerRef;
    
	@Override
	public final int getFailCount() {
		return failCount;
	}

	/**
	 * Only stored and returned; nothing in this class enforces it.
	 */
	public final void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

    /**
     * Старт задачи.
     */
	@Override
	public void start(Context context) {
        // Each start clears success so that a rerun reports only its own outcome.
        success = false;
		startCount++;
	}

    /**
     * Устанавливает слушатель. null - удаляет слушатель.
     * Устанавливать слушатель можно до, после, и во время выполнения, до пропадания задачи из контекста вызывающего.
     */
    @Override
    public final synchronized void setListener(TaskListener listener) {
        listenerRef = null;
        if (listener != null)
            listenerRef = new WeakReference<TaskListener>(listener);
    }

    private Runnable notifier = new Runnable() {
        @Override
        public void run() {
            // Shares the task lock with setListener, so the listener cannot change mid-check. The
            // callback runs while this lock is held.
            synchronized(BaseTask.this) {
                if (listenerRef == null)
                    return;
                TaskListener listener = listenerRef.get();
                if (listener == null)
                    return;
                listener.onTaskFinished(BaseTask.this);
            }
        }
    };

    /**
     * Устанавливает значение параметра success и оповещает слушатель, если он установлен.
     */
	protected final void finish(boolean success) {
		// Counters are never reset, so failCount keeps growing across restarts; callers use it as
		// their retry limit.
		if (success) {
			successCount++;
		} else {
			failCount++;
		}
		
        this.success = success;
        synchronized(this) {
            if (listenerRef != null && listenerRef.get() != null) {
                // Notice is delivered on the main thread. The posted notifier re-reads the
                // listener when it runs, so removing the listener before then cancels the
                // callback.
                handler.post(notifier);
            }
        }
    }
	
    /**
     * Признак успешного выполнения задачи.
     */
    @Override
    public final boolean isSuccess() {
        return success;
    }

    /**
     * Максимальное число повторных запросов.
     */
	@Override
	public final int getMaxRetries() {
		return maxRetries;
	}
}
