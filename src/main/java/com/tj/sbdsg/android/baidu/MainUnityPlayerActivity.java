/*
 * Connects a Unity game to the Baidu game SDK through the SGSdkBaseActivity hooks. onCreate
 * configures and initializes the SDK and, on success, registers account-switch and session-expiry
 * listeners. The onSdk* overrides pass login, logout and payment requests to the SDK, map each
 * result code to a TaskResultType and report it through the Notify* methods. Account changes that
 * start in the SDK are pushed to the Unity object "Game" as LogoutCallBack, and the fromSDKLogout
 * flag lets the next onSdkLogout skip a second SDK logout.
 */
package com.tj.sbdsg.android.baidu;

import android.os.Bundle;
import android.widget.Toast;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.evbeto.sg.SGSdkBaseActivity;
import com.unity3d.player.UnityPlayer;

public class MainUnityPlayerActivity extends SGSdkBaseActivity {
	/**
	 * Set only by the float-window account switch and cleared by every onSdkLogout call, so it
	 * affects just the next logout.
	 */
	private boolean fromSDKLogout = false;

	/**
	 * Both helpers are created at the end of onCreate and are used unchecked in onResume, onStop
	 * and onPause, so they must exist before any of those runs.
	 */
	private ActivityAdPage mActivityAdPage;
	private ActivityAnalytics mActivityAnalytics;
	
	// <editor-fold defaultstate="collapsed" desc="activity管理">
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BDGameSDKSetting bdGameSDKSetting = new BDGameSDKSetting();
		bdGameSDKSetting.setAppID(0);
		bdGameSDKSetting.setAppKey("YOUR_APP_KEY");
		bdGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
		bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
		BDGameSDK.init(MainUnityPlayerActivity.this,
				bdGameSDKSetting,//
				new IResponse<Void>() {

					@Override
					public void onResponse(int resultCode, String resultDesc, Void extraData) {
						// resultCode == 0 表示初始化成功
						switch (resultCode) {
						// The listeners are registered only when init returns 0; on any other code
						// the float-window switch and session expiry go unhandled.
						case 0: {

							// 悬浮窗切换账号
							BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {

								@Override
								public void onResponse(int resultCode, String resultDesc,
										Void extraData) {
									switch (resultCode) {
									case 0: {
                                        // The flag is set before the message is sent, so a logout
                                        // request made in answer to LogoutCallBack finds it
                                        // already true.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                fromSDKLogout = true;

                                                //游戏接入注销回调接口
                                                UnityPlayer.UnitySendMessage("Game", "LogoutCallBack","");
                                            }
                                        }).start();
										break;
									}
									case -21: {
										Toast.makeText(UnityPlayer.currentActivity, "切换账号 失败",
												Toast.LENGTH_SHORT).show();
										break;
									}
									default:
										break;
									}
								}
							});

							// 会话失效
							BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {

								@Override
								public void onResponse(int resultCode, String resultDesc,
										Void extraData) {
									// Unlike the account switch, this path leaves fromSDKLogout
									// false, so a following onSdkLogout still calls
									// BDGameSDK.logout and NotifyLogoutSuccess.
									if (resultCode == 0) {
										Toast.makeText(UnityPlayer.currentActivity, "会话失效，请重新登录!",
												Toast.LENGTH_SHORT).show();
										// 在游戏隐藏悬浮按钮
										BDGameSDK.closeFloatView(UnityPlayer.currentActivity);
										
										//游戏接入注销回调接口
										UnityPlayer.UnitySendMessage("Game", "LogoutCallBack","");
									}
								}
							});
							BDGameSDK.getAnnouncementInfo(UnityPlayer.currentActivity);

							break;
						}
						case -10: {
							Toast.makeText(UnityPlayer.currentActivity, "Init_Fail", Toast.LENGTH_LONG)
									.show();
							break;
						}

						default:
							break;
						}
					}
				});
		
		
		// Built with UnityPlayer.currentActivity rather than this; the onClose callback does
		// nothing.
		mActivityAdPage = new ActivityAdPage(UnityPlayer.currentActivity, new ActivityAdPage.Listener() {
            
            @Override
            public void onClose() {
            }
        });
        mActivityAnalytics = new ActivityAnalytics(UnityPlayer.currentActivity);
	  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		mActivityAdPage.onResume();
        mActivityAnalytics.onResume();
        
		BDGameSDK.onResume(this);

	}
	
	@Override
    protected void onStop() {
        super.onStop();
        mActivityAdPage.onStop();
    }
	
	@Override
	protected void onPause() {
		super.onPause();

		mActivityAnalytics.onPause();
		// 暂停游戏调用
		BDGameSDK.onPause(this);
	}

	@Override
	protected String onGetSdkChannel() {
		return "anbaidu";
	}

	@Override
	protected void onSdkInit() {
		NotifyInitSuccess(true);
		
		
	}

	@Override
	protected SdkConfig CreateSdkConfig() {
		final SdkConfig sdkConfig = new SdkConfig();
		// Together with the back-key override below, useDefaultQuitMenu false leaves the exit
		// dialog to the SDK's gameExit screen.
		sdkConfig.sdkLogoutMethodMode = SdkLogoutMethodMode.INSTANT_RETURN;
		sdkConfig.useDefaultQuitMenu = false;
		
		return sdkConfig;
	}
	
	@Override
	protected void onSdkLogin() {
		
		// An existing SDK session is reused without showing the login screen.
		if (BDGameSDK.isLogined()) {
			// The SDK uid, prefixed with the GetSDKChannel string, serves as both fields of
			// SGUserInfo.
			String uidStr = GetSDKChannel()+ BDGameSDK.getLoginUid();
			SGUserInfo userInfo = new SGUserInfo(uidStr, uidStr);
			
			// 用户已经登陆，直接显示出悬浮按钮
			BDGameSDK.showFloatView(UnityPlayer.currentActivity);
			NotifyLoginResult(TaskResultType.SUCCESS,userInfo);
		} else {

			/*
			 * 如果用户尚未登陆，弹出登陆界面
			 */
			BDGameSDK.login(new IResponse<Void>() {

				@Override
				public void onResponse(int resultCode, String resultDesc, Void extraData) {
					/*
					 * 登陆结果: -21 登陆失败 -20 取消登陆 0 登陆成功
					 */
					switch (resultCode) {
					case 0:
						// 如果登陆成功，直接显示出悬浮按钮
						String uidStr = GetSDKChannel()+ BDGameSDK.getLoginUid();
						SGUserInfo userInfo = new SGUserInfo(uidStr, uidStr);
						BDGameSDK.showFloatView(UnityPlayer.currentActivity);
						NotifyLoginResult(TaskResultType.SUCCESS,userInfo);
						break;
					case -21:
						Toast.makeText(UnityPlayer.currentActivity, "登陆失败", Toast.LENGTH_SHORT).show();
						NotifyLoginResult(TaskResultType.FAIL,null);
						break;
					case -20:
						NotifyLoginResult(TaskResultType.CANCEL,null);
						break;
					}
				}
			});
		}
	}
	
	@Override
	protected void onSdkLogout() {
		// 由悬浮窗切换账号触发时，SDK 已经登出，不再重复调用
		if(!fromSDKLogout) {
			BDGameSDK.closeFloatView(UnityPlayer.currentActivity);
			BDGameSDK.logout();
			NotifyLogoutSuccess();
		} 
		
		// Cleared on both branches so a later, game-initiated logout goes through the full SDK
		// logout.
		fromSDKLogout = false;

	}
	

	@Override
	protected void onSdkPay(String price, String billNo, String billTitle, String roleId,
			String zoneId, String itemID, String expend) {
		PayOrderInfo payOrderInfo = new PayOrderInfo();
		payOrderInfo.setCooperatorOrderSerial(billNo);
		payOrderInfo.setProductName(billTitle);
		// 游戏传入的是人民币元，要进行元到分的转换。
		payOrderInfo.setTotalPriceCent(Math.round(Double.parseDouble(price) * 100));
		payOrderInfo.setRatio(1);

		BDGameSDK.pay(payOrderInfo, null, new IResponse<PayOrderInfo>() {

			@Override
			public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {

				// Codes not listed here leave the payment without a NotifyPayResult call.
				switch (resultCode) {
				case 0:
					NotifyPayResult(TaskResultType.SUCCESS);
					break;
				case -30:
					NotifyPayResult(TaskResultType.CANCEL);
					break;
				case -31:
					Toast.makeText(UnityPlayer.currentActivity, "支付失败", Toast.LENGTH_SHORT).show();
					NotifyPayResult(TaskResultType.FAIL);
					break;
				case -32:
					Toast.makeText(UnityPlayer.currentActivity, "支付已经提交", Toast.LENGTH_SHORT).show();
					NotifyPayResult(TaskResultType.FAIL);
					break;
				}
			}
		});
	}

	@Override
	protected void onSdkLoginEx(int loginType) {
	}
	
	@Override
	protected void onSdkSwitchUser() {
	}
	
	@Override
	protected void onBackKeyPressed() {
		// 调用SDK的退出界面，确认退出后结束游戏
		BDGameSDK.gameExit(this, new OnGameExitListener() {
			@Override
			public void onGameExit() {
				// finish() runs only after the player confirms in the SDK exit screen; cancelling
				// leaves the activity open.
				finish();
			}
		});
	}
	
	@Override
	protected void onUserOperationInDefaultQuitMenu(boolean clickQuitBtn) {
		//clickQuitBtn代表用户选择了“退出游戏”为true，选择“返回游戏”为false
		if(clickQuitBtn) {
			// Only the quit choice releases the SDK; "return to game" leaves it running.
			BDGameSDK.destroy();
		}
	}
	// </editor-fold>

}
