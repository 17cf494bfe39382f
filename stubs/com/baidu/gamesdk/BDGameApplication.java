// Stand-in for the Baidu game SDK's Application base class: a plain Application.
package com.baidu.gamesdk;

import android.app.Application;

public class BDGameApplication extends Application {
}
