/*
 * Extends the Baidu SDK application class, then initializes the Yunva login library after that
 * setup.
 */
package com.tj.sbdsg.android.baidu;

import com.baidu.gamesdk.BDGameApplication;
import com.yunva.im.sdk.lib.YvLoginInit;

public class SGApplication extends BDGameApplication {
	@Override
	public void onCreate() {
		super.onCreate();

		YvLoginInit.initApplicationOnCreate(this, "YOUR_APP_ID");
	}
}
