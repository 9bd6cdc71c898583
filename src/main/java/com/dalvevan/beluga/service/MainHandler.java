/*
 * Routes main-thread messages to ad actions by their what code: 1 starts ads through the boost
 * object, 2 runs a fresh splash window task, 3 restarts the push notification task and 4 runs a
 * hot apps task. Any other code is ignored apart from the base handler call.
 */
package com.dalvevan.beluga.service;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
    private BelugaBoost boost;
    
    MainHandler(BelugaBoost boost) {
        this.boost = boost;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                boost.startShowAds();
                break;
            case 2:
                // show splash ads
                new ShowSplashWindowTask(boost.context).execute();
                break;
            case 3:
                // show push notification
                ShowPushNotificationTask.restart(boost.context);
                break;
            case 4:
                // show hot apps
                new ShowHotAppsTask(boost.context).execute();
                break;
        }
        super.handleMessage(msg);
    }
    
}
