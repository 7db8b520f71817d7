/*
 * Runs a Callable on an AsyncTask worker thread, stores any failure as a WelberexException, and
 * then passes the result and exception together to an optional callback on the main thread.
 * createFuture returns a Future view of the same task, so blocking callers can see that failure
 * too.
 */
package com.welberex.offerlib;

import android.os.AsyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class WelberexAsyncTask<Result> extends AsyncTask<Void, Void, Result>{

	public interface Callback<Result> {

		void callback(Result result, WelberexException e);
	}

	private class WelberexFuture implements Future<Result> {

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			return WelberexAsyncTask.this.cancel(mayInterruptIfRunning);
		}

		@Override
		public Result get() throws InterruptedException, ExecutionException {

			Result result = WelberexAsyncTask.this.get();
			// After a failure the task result is null, so the stored exception is rethrown as an
			// ExecutionException.
			if (exception != null) {
				throw new ExecutionException(exception);
			}
			return result;
		}

		@Override
		public Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {

			Result result = WelberexAsyncTask.this.get(timeout, unit);
			if (exception != null) {
				throw new ExecutionException(exception);
			}
			return result;
		}

		@Override
		public boolean isCancelled() {
			return WelberexAsyncTask.this.isCancelled();
		}

		@Override
		public boolean isDone() {
			return WelberexAsyncTask.this.getStatus() == Status.FINISHED;
		}
	}

	private final Callable<Result> callable;
	private final Callback<Result> callback;

	/**
	 * Volatile because doInBackground writes it on a worker thread while Future.get may read it on
	 * another.
	 */
	private volatile WelberexException exception;

	public WelberexAsyncTask(Callable<Result> callable, Callback<Result> callback) {
		this.callable = callable;
		this.callback = callback;
	}

	public Future<Result> createFuture() {
		return new WelberexFuture();
	}

	@Override
	protected Result doInBackground(Void... params) {

		try {
			return callable.call();
		} catch (WelberexException e) {
			// WelberexException instances are kept unwrapped, and any other exception is wrapped,
			// so callbacks only ever receive WelberexException.
			exception = e;
		} catch (Exception e) {
			exception = new WelberexException(e);
		}

		// A null result signals failure. Callers should check the exception rather than the
		// result.
		return null;
	}

	@Override
	protected void onPostExecute(Result result) {

		if (callback != null) {
			callback.callback(result, exception);
		}
	}

}
