// Stand-in for the Baidu game SDK's ad page: it only logs.
package com.baidu.gamesdk;

import android.app.Activity;
import android.util.Log;

public class ActivityAdPage {
    public interface Listener {
        void onClose();
    }

    /**
     * Listener ignored: onClose never fires, unlike the real page.
     */
    public ActivityAdPage(Activity activity, Listener listener) {
        Log.i(BDGameSDK.TAG, "ActivityAdPage created");
    }

    public void onResume() {
        Log.i(BDGameSDK.TAG, "ActivityAdPage.onResume");
    }

    public void onStop() {
        Log.i(BDGameSDK.TAG, "ActivityAdPage.onStop");
    }
}
