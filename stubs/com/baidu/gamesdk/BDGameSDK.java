// Stand-in for the Baidu game SDK (sign-in, billing, float window), which is not rebuilt here.
// Answers come through the given IResponse on the main thread. The codes it answers with are
// static fields that a test sets: init answers 0, login signs in `account` (-20, cancelled, when
// none is set) and pay answers unpaid (-31). Float view, announcement and lifecycle calls only log.
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

public class BDGameSDK {
    public static final String TAG = "BDGameSDK";

    public static int initResultCode = 0;
    /** When not 0, login answers this code (-21: failed) in place of signing in. */
    public static int loginResultCode = 0;
    public static int payResultCode = -31;
    /** The account that the player would sign in with; null: the player cancels the login. */
    public static String account;

    public static IResponse<Void> suspendWindowChangeAccountListener;
    public static IResponse<Void> sessionInvalidListener;

    private static String loginUid;

    private static <T> void answer(final IResponse<T> response, final int code, final T extraData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code, "code " + code, extraData);
            }
        });
    }

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        Log.i(TAG, "init " + setting.appId);
        answer(response, initResultCode, null);
    }

    public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
        suspendWindowChangeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    /**
     * No sign-in screen appears. The answer comes straight from loginResultCode and account,
     * whereas the real SDK lets the player sign in on its own page.
     */
    public static void login(IResponse<Void> response) {
        Log.i(TAG, "login");
        int code = loginResultCode;
        if (code == 0) {
            if (account == null) {
                code = -20;
            } else {
                loginUid = account;
            }
        }
        answer(response, code, null);
    }

    public static boolean isLogined() {
        return loginUid != null;
    }

    public static String getLoginUid() {
        return loginUid;
    }

    public static void logout() {
        Log.i(TAG, "logout");
        loginUid = null;
    }

    /**
     * No payment page opens and nothing is charged. The answer is always payResultCode, whereas
     * the real SDK reports how the player's payment went.
     */
    public static void pay(PayOrderInfo order, String extInfo, IResponse<PayOrderInfo> response) {
        Log.i(TAG, "pay " + order);
        answer(response, payResultCode, order);
    }

    public static void gameExit(Activity activity, final OnGameExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onGameExit();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void showFloatView(Activity activity) {
        Log.i(TAG, "showFloatView");
    }

    public static void closeFloatView(Activity activity) {
        Log.i(TAG, "closeFloatView");
    }

    public static void getAnnouncementInfo(Activity activity) {
        Log.i(TAG, "getAnnouncementInfo");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void destroy() {
        Log.i(TAG, "destroy");
    }
}
