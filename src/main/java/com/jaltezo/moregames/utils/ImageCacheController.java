/*
 * Turns CacheController callbacks into UI-thread work: on a new image or an error it posts the
 * matching Runnable to the activity's UI thread, so the callbacks may arrive on any thread. The
 * bitmap and the throwable themselves are not used.
 */
package com.jaltezo.moregames.utils;

import android.graphics.Bitmap;

import com.jaltezo.core.utils.CacheController;
import com.jaltezo.moregames.activities.BaseActivity;

public class ImageCacheController implements CacheController {
    
    private BaseActivity mContext;
    private Runnable mSuccessRunnable;
    private Runnable mErrorRunnable;
    
    public ImageCacheController(BaseActivity context, Runnable successRunnable, Runnable errorRunnable) {
        this.mContext = context;
        this.mSuccessRunnable = successRunnable;
        this.mErrorRunnable = errorRunnable;
    }

    @Override
    public void processNewImage(Bitmap image) {        
        mContext.runOnUiThread(mSuccessRunnable);
    }

    @Override
    public void processError(Throwable tParam) {
        mContext.runOnUiThread(mErrorRunnable);
    }
}
