/*
 * Decides whether a splash window ad should be shown and gets its image ready. doInBackground
 * checks for a stored spec, asks AdManager whether a splash is needed, and selects an ad. It then
 * either queues the image download, with SplashDownloadListener resuming later, or posts message 0
 * straight away. SplashWindowHandler handles message 0 and creates the window.
 * SplashContentListener reacts to window events and shares this task's context, adInfo and
 * splashWindow fields.
 */
package com.dalvevan.beluga.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.info.AdInfo;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.AdStore;
import com.dalvevan.beluga.model.info.SplashWindowAdInfo;
import com.dalvevan.beluga.model.spec.SplashWindowSpec;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadManager;
import com.dalvevan.beluga.view.splashwindow.ContentListener;
import com.dalvevan.beluga.view.splashwindow.SplashWindow;

public class ShowSplashWindowTask extends AsyncTask<Void, Void, Void> {

    static final String TAG = ShowSplashWindowTask.class.getSimpleName();

    Context context = null;
    
    AdInfo adInfo;

    /**
     * Message 0 on this handler is the single trigger to show the window. It is posted either
     * directly or after the image download completes.
     */
    Handler handler = new SplashWindowHandler(this);
    private DownloadManager.DownloadListener downloadListener = new SplashDownloadListener(this);

    /**
     * Holds the window currently shown for this task. SplashWindowHandler sets it only when it is
     * null, and SplashContentListener clears it after dismissing.
     */
    SplashWindow splashWindow = null;
    
    ContentListener contentListener = new SplashContentListener(this);

    private AdStore mAdStore;

    public ShowSplashWindowTask(Context context) {
        this.context = context;
         // Type code 1 is the splash type, used in this task's failure messages, tracking events
         // and show counts.
         mAdStore = new AdStore(context,1);
    }
    
    
    public static long getClickTime() {
        return 0L;
    }
    
    public static long getImpresstionTime() {
        return 0L;
    }


    @Override
    protected Void doInBackground(Void... arg) {
        LogHelper.i(TAG, "[doInBackground]");
          if (!mAdStore.isSpecExist()) {
          String failedMsg = Model.AdType.getTag(1)+ " no ad spec , please call requestAds first .";
          LogHelper.i(TAG,failedMsg );
          AdManager.dispatchShowAdsFailedMessage(1,failedMsg);
          return null;
          }
          SplashWindowSpec spec = (SplashWindowSpec) mAdStore.getSpec();
          boolean isneed = AdManager.isNeedToShowSplashWindow(spec);
          LogHelper.i(TAG, "is need to show ads :"+isneed);
          if (isneed) {
              // select ad info .
              adInfo = mAdStore.selectAd();
              if(adInfo != null && adInfo instanceof SplashWindowAdInfo) {
                  SplashWindowAdInfo splashAdInfo = (SplashWindowAdInfo) adInfo;
        
        // No splash is shown for an app that is already installed.
        if(ApkUtil.isInstalled(context, splashAdInfo.getPromotePackageName())) {
            LogHelper.i(TAG,"the promote package is installed .");
            return null;
        }
        DownloadManager downloadManager = DownloadManager.getInstance(context);
        String skipImageUrl = splashAdInfo.getSkipImageUrl();
        // A missing skip button image is queued without a listener. The download service is
        // started only in the missing-main-image branch below.
        if(!TextUtils.isEmpty(skipImageUrl) && !CacheFileHelper.isCacheFileExist(skipImageUrl)){
            
            downloadManager.appendDownloadLink(skipImageUrl, false, CacheFileHelper.getCacheFile(skipImageUrl), false);
        }
        String imageUrl = splashAdInfo.getImageUrl();
        // Only the main image gates showing. If it is missing, it is downloaded and the listener
        // posts message 0 when done. If it is cached, the window is requested at once.
        if(!CacheFileHelper.isCacheFileExist(imageUrl)) {
            downloadManager.appendDownloadLink(imageUrl, false, CacheFileHelper.getCacheFile(imageUrl), false,downloadListener);
            downloadManager.startDownloadService();
        } else {
            handler.sendEmptyMessage(0);
        }
        
        

    }
        }
        return null;
    }
}
