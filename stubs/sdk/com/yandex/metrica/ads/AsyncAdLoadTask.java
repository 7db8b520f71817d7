/*
 * Stand-in for the Yandex ads SDK's AsyncAdLoadTask (com.yandex.metrica.ads): runs an ad request
 * in the background and hands its result to the task on the main thread.
 */
package com.yandex.metrica.ads;

import android.os.AsyncTask;

@SuppressWarnings("deprecation")
final class AsyncAdLoadTask extends AsyncTask<Void, Void, LoadTask> {
    private final BaseAdTask task;

    AsyncAdLoadTask(BaseAdTask task) {
        this.task = task;
    }

    @Override
    protected LoadTask doInBackground(Void... nothing) {
        return task.load();
    }

    @Override
    protected void onPostExecute(LoadTask result) {
        task.onLoadComplete(result);
        task.onFinished();
    }
}
