/*
 * Base activity that connects a Unity game to a channel login and payment SDK supplied by a
 * subclass. Game-side calls such as SdkLogin, PayWithAmount or SdkMsgHandle pack their arguments
 * into Messages posted to mHandler, which runs the matching abstract onSdk hook. The subclass
 * reports results through the Notify methods, which forward them to the Unity object Game with
 * UnitySendMessage. onCreate also starts a background version check that parses an XML manifest
 * into mCurUpdateInfo; an update dialog appears once the check has finished and a login has
 * succeeded, or before login when the update is forced. mSdkInited holds back login, register,
 * logout and pay until NotifyInitSuccess's one-second timer has fired; the class also offers an
 * AsyncTask HTTP wrapper and a splash screen with a progress bar.
 */
package com.evbeto.sg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

// 游戏入口Activity需要继承此类
public abstract class SGSdkBaseActivity extends UnityPlayerNativeActivity
{
	/**
	 * Public and non-final; used as the log tag for the version check, while the other logs use
	 * sgBase.
	 */
	public static String TAG = "SGSdkBaseActivity";
	
	/**
	 * Built by CreateSdkConfig in onCreate before super.onCreate, and read later by
	 * NotifyLogoutSuccess and the back-key branch of mHandler, which both dereference it directly.
	 */
	private SdkConfig mSdkConfig; // 各分包配置信息
	
	/**
	 * Set to true only by the timer task in NotifyInitSuccess, on the Timer's own thread;
	 * SdkLogin, SdkLoginEx, SdkUserRegister, SdkLogout and PayWithAmount read it to decide whether
	 * to post their message.
	 */
	private boolean mSdkInited; // sdk是否已初始化

	/**
	 * The splash views exist only between SHOW_SPLASH and HIDE_SPLASH; while mRelLayout is
	 * non-null, a further SHOW_SPLASH does nothing.
	 */
	private RelativeLayout mRelLayout; // 载入界面根布局
	private ImageView mImg; // loading图片
	private ProgressBar mProgressBar; // 进度条

	/**
	 * Written by the CheckVersionTask thread and read on the handler thread after
	 * CHECK_UPDATE_FINISH; it stays null if the check throws, and getUpdataInfo itself returns
	 * null when the XML has no root.
	 */
	private UpdateInfo mCurUpdateInfo = null; // 当前版本信息

	// 版本信息说明：
	// 根节点下每个 <item package="包名" url="apk下载地址" desc="更新说明"> 对应一个包
	// 其中包含有多个 <version name="Base1" force="false"/>
	// 当前版本号以name开头时需要更新，force以true开头时强制更新
    private static String update_check_url = "https://updates.example/APKCheckUpdate.xml";

	/**
	 * Codes for handler only; value 1 is also INIT_SDK in mHandler, so each code only has meaning
	 * for its own handler.
	 */
	private static final int CHECK_UPDATE_FINISH = 1; // 版本检测完成
	private static final int CHECK_UPDATE_ERROR = 2; // 版本检测发生错误
	
	/**
	 * hasCheckFinish is set on either check result and hasSuccLogin on a successful login;
	 * hasShowUpdateDialog records that the dialog has appeared, so the later login and
	 * forced-update paths skip it.
	 */
	public boolean hasCheckFinish = false;
	public boolean hasShowUpdateDialog = false;
	public boolean hasSuccLogin = false;
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity and runs handleMessage there, where showUpdataDialog can build UI.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHECK_UPDATE_FINISH:
				hasCheckFinish = true;
				// Covers the order where login succeeded before the check ended; the opposite
				// order is handled in NotifyLoginResult, which tests hasCheckFinish.
				if(hasSuccLogin){
					if (mCurUpdateInfo != null && mCurUpdateInfo.needUpdate){
						showUpdataDialog();
					}
				}
				break;
			// A failed check still counts as finished, but mCurUpdateInfo stays as it was, so no
			// dialog follows.
			case CHECK_UPDATE_ERROR:
				hasCheckFinish = true;
				break;
			}
		};
	};
	
	/**
	 * Runs on a plain Thread started from onCreate; any exception, including one from
	 * getUpdataInfo or the package lookup, ends in CHECK_UPDATE_ERROR instead of reaching the
	 * caller.
	 */
	public class CheckVersionTask implements Runnable{
        @Override
		public void run(){
			try {
				// 获取服务器配置文件
				URL url = new URL(update_check_url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Connect timeout of 5000 ms; the stream is closed and the connection disconnected
				// in finally even when parsing throws.
				conn.setConnectTimeout(5000);
				InputStream is = conn.getInputStream();// 返回xml文件
				try {
					mCurUpdateInfo = getUpdataInfo(is);
				} finally {
					is.close();
					conn.disconnect();
				}
				Log.i(TAG, "版本号检查完成 ");
            	// The result is handed to handler instead of being acted on here, because the
            	// dialog it may trigger has to be built on the handler's thread.
            	Message msg = new Message();
            	msg.what = CHECK_UPDATE_FINISH;
            	handler.sendMessage(msg);
			} catch (Exception e) {
				Log.i(TAG, "版本号检查失败 ");
            	Message msg = new Message();
            	msg.what = CHECK_UPDATE_ERROR;
            	handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	// 版本更新信息
	public class UpdateInfo {
		/**
		 * These defaults describe the no-update case, which getUpdataInfo returns unchanged when
		 * no item matches this package.
		 */
		public boolean needUpdate = false; // 当前版本是否需要更新
		public boolean force = false; // 是否强制更新
		public String url = ""; // apk下载路径
		public String description = ""; // 描述信息
		public String packageName = ""; // 包名
	}

	public class SGUserInfo{
		public String uid;
		public String nickName;

		public SGUserInfo(){
		}
		public SGUserInfo(String _uid, String _nickName){
			uid = _uid;
			nickName = _nickName;
		}
		/**
		 * Builds an object with uid and nickName keys; org.json removes a key whose value is null,
		 * so a null uid produces no uid key at all.
		 */
		public String toJsonString() throws JSONException{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("uid", uid);
			jsonObj.put("nickName", nickName);
			return jsonObj.toString();
		}
	}
	
	/**
	 * NotifyLoginResult and NotifyPayResult treat CANCEL and FAIL alike: both send the failure
	 * callback.
	 */
	public enum TaskResultType
	{
		SUCCESS,
		CANCEL,
		FAIL,
	}

	/**
	 * Walks root, then item, then version elements. The item whose package attribute equals this
	 * app's package supplies url, desc and package, and the first version whose name is a prefix
	 * of the installed versionName sets needUpdate and force. Parse and I/O failures are logged
	 * and return whatever was filled so far; other exceptions propagate to CheckVersionTask.
	 */
	public UpdateInfo getUpdataInfo(InputStream is) throws Exception 
	{
		UpdateInfo info = new UpdateInfo();
		// 得到DocumentBuilderFactory对象
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// 禁止DTD，防止外部实体注入；不支持该特性的平台忽略
			try {
				// The feature is set inside its own try, so a parser that rejects it still goes on
				// to parse; when it is set, a document containing a DOCTYPE raises SAXException
				// and the empty info is returned.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			// 从DocumentBuilderFactory中获取DocumentBuilder
			DocumentBuilder builder = dbf.newDocumentBuilder();
			// 从builder中获取Document对象
			Document doc = builder.parse(is);
			// 从Document中获取根节点
			Element root = doc.getDocumentElement();
			// A null root makes the method return null instead of an info object; callers test
			// mCurUpdateInfo for null before reading it.
			if(root == null)
			{
				info = null;
			}
			else
			{
				NodeList itemList = root.getChildNodes();
				if(itemList == null)
				{
					info = null;
				}
				else
				{
					// The installed package name is looked up once and compared with each item's
					// package attribute.
					PackageManager packageManager = getPackageManager();
					PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
					String apkPackageName = packInfo.packageName;
					for (int i = 0; i < itemList.getLength(); i++) { // 遍历根节点
						Node item = itemList.item(i);
						// Whitespace text and comments between items are child nodes too; only
						// elements are examined.
						if (item == null || item.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						
						// Every element child of the root is expected to carry a package
						// attribute; url and desc are read only from the item that matches.
						String packageName = item.getAttributes().getNamedItem("package").getNodeValue();
						// There is no break after a match, so if several items name this package,
						// the last one's values win, because each match resets url, description
						// and both flags.
						if(!packageName.equals(apkPackageName))
						{
							continue;
						}
						
						String url = item.getAttributes().getNamedItem("url").getNodeValue();
						String desc = item.getAttributes().getNamedItem("desc").getNodeValue();
						info.url = url;
						info.description = desc;
						info.packageName = packageName;

						// Reset here so that a later matching item does not inherit flags from an
						// earlier one.
						info.needUpdate = false;
						info.force = false;
						NodeList versionList = item.getChildNodes();
						if(versionList == null)
						{
							// Leaves the item loop entirely, not just this item, and keeps url and
							// description with needUpdate false.
							break;
						}
						
						for (int j = 0; j < versionList.getLength(); j++) { // 遍历版本节点
							Node version = versionList.item(j);
							if (version == null || version.getNodeType() != Node.ELEMENT_NODE) {
								continue;
							}
							String checkVersion = version.getAttributes().getNamedItem("name").getNodeValue();
							if(checkVersion == null)
							{
								continue;
							}
							
							// Prefix test: a name of 1.2 matches an installed 1.2.3 and also 1.20.
							// The first matching version element decides, and each branch below
							// stops the loop.
							if(getVersionName().startsWith(checkVersion))
							{
								info.needUpdate = true;
								Node forceNode = version.getAttributes().getNamedItem("force");
								// A missing force attribute means a normal update that can be
								// cancelled.
								String checkForce = forceNode == null ? null : forceNode.getNodeValue();
								if(checkForce == null)
								{
									info.force = false;
									break;
								}
								else if(checkForce.startsWith("true"))
								{
									// Only a value that starts with the lowercase text true forces
									// the update, so True or yes leave force false.
									info.force = true;
									break;
								}
								else
								{
									info.force = false;
									break;
								}
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Queried again for every version element; getPackageInfo throws NameNotFoundException when
	 * the package is unknown, and getUpdataInfo passes it on.
	 */
	private String getVersionName() throws Exception
	{
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}

    /**
     * Streams a URL into update.apk in the external storage root and updates pd with the running
     * byte count after each read of up to 1024 bytes. When external storage is not mounted, it
     * returns without doing anything. pd's maximum is the Content-Length, which is -1 when the
     * server sends none.
     */
    public static void getFileFromServer(String path, ProgressDialog pd) throws Exception{
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			URL url = new URL(path);
			HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			//获取到文件的大小 
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				byte[] buffer = new byte[1024];
				int len ;
				int total=0;
				while((len =bis.read(buffer))!=-1){
					fos.write(buffer, 0, len);
					total+= len;
					//获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				// The file and both streams are closed even if reading or writing throws.
				fos.close();
				bis.close();
				is.close();
			}
		}
	}

	/**
	 * Reads mCurUpdateInfo without a null check; every caller in this class tests it for null and
	 * needUpdate first.
	 */
	protected void showUpdataDialog()
	{
		// Set before the dialog is built, so NotifyLoginResult and the forced-update branch of
		// mHandler do not open a second one.
		hasShowUpdateDialog = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("新版本需要更新");
		builder.setMessage(mCurUpdateInfo.description);
		// 当点确定按钮时打开apk下载地址并关闭当前界面
		builder.setPositiveButton("下载版本", new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int i){
				// Hands the download URL to whatever app handles ACTION_VIEW for it, then closes
				// this activity.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(mCurUpdateInfo.url);
				intent.setData(content_url);
				startActivity(intent);
				finish();
			}
		});
		// A forced update gets no cancel button, and since the dialog cannot be dismissed by back
		// or an outside touch, the download button is the only way out.
		if(!mCurUpdateInfo.force)
		{
			// 非强制更新时可取消
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                // The empty listener is enough, because AlertDialog dismisses itself after any
                // button click and the game carries on.
                @Override
				public void onClick(DialogInterface dialog, int which){
				}
			});
		}
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);  
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	//**************************************** 子类需要实现以下方法 START****************************************

	/**
	 * 发起初始化
	 **/
	protected abstract void onSdkInit();
	
	/**
	 * 发起登录/切换账号/注册账号
	 **/
	protected abstract void onSdkLogin();

	/**
	 * 登录/切换账号/注册账号(有参数版)
	 * loginType 登录类型
	 **/
	protected void onSdkLoginEx(int loginType){};
	
	/**
	 * 切换账号
	 **/
	protected abstract void onSdkSwitchUser();
	
	/**
	 * 注销
	 **/
	protected abstract void onSdkLogout();
	
	/**
	 * 发起支付
	 **/
	protected abstract void onSdkPay(String price, String billNo, String billTitle, String roleId, String zoneId, String itemID, String expend);

	/**
	 * 获取渠道名
	 **/
    protected abstract String onGetSdkChannel();
	
	/**
	 * 创建SDK配置信息
	 **/
	protected abstract SdkConfig CreateSdkConfig();
	
	/**
	 * 返回键被按下
	 **/	
	protected abstract void onBackKeyPressed();

	/**
	 * 各游戏用户自定义的信息处理
	 **/	
	protected void onSdkMsg(String msg, JSONObject jsonParam) {};
	
	/**
	 * sdk特殊操作,operationId含义和param参数类型、意义由各渠道确定,各sdk尽量各操作不要重名
	 **/	
	protected void onSDKSpecificOperation(int operId, Object param) {};
	
	/**
	 * 返回默认退出菜单里面的选择，true表示选择的是退出，false表示选择的是取消
	 **/	
	protected void onUserOperationInDefaultQuitMenu(boolean clickQuitBtn){};

	/**
	 * 处理某些特殊逻辑父类不需要处理返回事件. 注意：子类覆写此方法后需自行决定处不处理返回事件。
	 **/		
	protected boolean subHasDealBack(){ return false;};
	
	//**************************************** 子类需要实现以上方法 END****************************************	
	
	protected boolean IsSdkInited()
	{
		return mSdkInited;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState){
		mSdkInited = false;
		mRelLayout = null;
		mImg = null;
		mProgressBar = null;
		// CreateSdkConfig runs before super.onCreate, so a subclass cannot rely on anything that
		// super.onCreate sets up when it builds the config.
		mSdkConfig = CreateSdkConfig();

		super.onCreate(savedInstanceState);
		// The version check starts after super.onCreate and runs independently of SDK init and
		// login; its result arrives later through handler.
		new Thread(new CheckVersionTask()).start();
	}
    
    /**
     * Pixel dimensions of the display, filled by GetScreenSize.
     */
    private class IntSize // 2维有序整数
    {
    	public int width;
    	public int height;
    }
    
    private IntSize GetScreenSize()
    {
    	// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		// Metrics of the default display in pixels for the current orientation, for example 1080
		// by 1920 in portrait.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		IntSize screenSize = new IntSize();
		screenSize.width = dm.widthPixels;
		screenSize.height = dm.heightPixels;
		return screenSize;
    }
    
    // sdk初始化完成的消息处理，forceShowLoginAfterLogout为true时先通知游戏登录窗口已注销
    protected void NotifyInitSuccess(boolean forceShowLoginAfterLogout){
    	// The payload stays an empty string if building the JSON fails.
    	String jsonStr = "";
    	// When requested, Unity first receives SdkFuncCallBack with {"loginWndLogout":true} before
    	// init is reported.
    	if(forceShowLoginAfterLogout)
    	{
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("loginWndLogout", true);
				jsonStr = jsonObj.toString();
			} catch (JSONException e) {
			}
    		Log.d("sgBase", "Game.SdkFuncCallBack");
    		UnityPlayer.UnitySendMessage("Game", "SdkFuncCallBack", jsonStr);
    	}
    	// mSdkInited flips and InitFinishCallBack is sent one second later on the Timer's thread;
    	// cancelling the timer afterwards ends that thread. Login calls made during this second
    	// still see mSdkInited as false.
    	final Timer timer = new Timer();
	 	TimerTask task = new TimerTask(){
    		public void run(){
        		Log.d("sgBase", "Game.InitFinishCallBack");
    			mSdkInited = true;
    			UnityPlayer.UnitySendMessage("Game", "InitFinishCallBack", "");
    			timer.cancel();
    		}
    	};
    	timer.schedule(task, 1*1000);
    }
    
    // 登录回调消息处理
    protected void NotifyLoginResult(TaskResultType taskResultType, SGUserInfo userInfo){
    	// Only SUCCESS with a non-null user whose JSON builds produces LoginSuccessCallBack; every
    	// other case produces LoginFailCallBack with an empty payload.
    	switch(taskResultType){
    	case SUCCESS:
    		{
    			String jsonStr = "";
    			
    			boolean success = true;

    			if(userInfo == null)
    			{
    				success = false;
    			}
    			else{
    				try{
    					jsonStr = userInfo.toJsonString();
    				}catch(JSONException e){
    					success = false;
    				}
    			}

    			if(success)
    			{
    				// Recorded first, so a version check that finishes later shows the dialog
    				// through handler instead.
    				hasSuccLogin = true;
    				Log.d("sgBase", "Game.LoginSuccessCallBack");
    				// Covers the case where the check finished first; the dialog is shown before
    				// Unity receives the login success message.
    				if (hasCheckFinish && mCurUpdateInfo != null && mCurUpdateInfo.needUpdate && !hasShowUpdateDialog){
    					showUpdataDialog();
    				}
        			UnityPlayer.UnitySendMessage("Game", "LoginSuccessCallBack", jsonStr);
    			}
    			else{
        			Log.d("sgBase", "Game.LoginFailCallBack");
        			UnityPlayer.UnitySendMessage("Game", "LoginFailCallBack", "");
    			}
    			
    		}
    		break;
    	case CANCEL:
    	case FAIL:
    	{
			Log.d("sgBase", "Game.LoginFailCallBack");
			UnityPlayer.UnitySendMessage("Game", "LoginFailCallBack", "");
        }	
    		break;
    	}
    }
    
    // 支付回调消息处理
    protected void NotifyPayResult(TaskResultType taskResultType){
    	// Pay results carry no payload; CANCEL and FAIL both map to PayFailCallBack.
    	switch(taskResultType){
    	case SUCCESS:
    		Log.d("sgBase", "Game.PaySuccessCallBack");
			UnityPlayer.UnitySendMessage("Game", "PaySuccessCallBack", "");
    		break;
    	case CANCEL:
    	case FAIL:
			Log.d("sgBase", "Game.PayFailCallBack");
			UnityPlayer.UnitySendMessage("Game", "PayFailCallBack", "");
    		break;
    	}     
    }

    // 退出处理
    public void NotifyLogoutSuccess()
    {
    	// In INSTANT_RETURN mode this sends nothing, so calling it has no effect.
    	if( mSdkConfig.sdkLogoutMethodMode == SdkLogoutMethodMode.CALL_BACK )
    	{
    		Log.d("sgBase", "Game.LogoutCallBack");
			UnityPlayer.UnitySendMessage("Game", "LogoutCallBack", "");
    	}
    }

    // 默认退出菜单选择了退出按钮
    protected void NotifySelectQuitInQuitMenu(){
    	// finish followed by System.exit(0) ends the whole process, not just this activity.
    	finish();
    	System.exit(0);
    }
    
    // 通知游戏消息
    protected void NotifyGame(String methodName, String methodParam){
    	// Passes subclass-defined callbacks straight to the Unity object Game.
    	UnityPlayer.UnitySendMessage("Game", methodName, methodParam);
    }
    
	/**
	 * Posts INIT_SDK so that onSdkInit runs on mHandler's thread whichever thread calls this;
	 * mSdkInited is not checked, so every call reaches onSdkInit.
	 */
	public void InitSDK() {
		Log.d("sgBase","InitSDK");
		Message msg = new Message();
		msg.what = INIT_SDK;
		mHandler.sendMessage(msg);
	}
	
	public String GetSDKChannel() {
		return onGetSdkChannel();
	}

	// 开始登录
	public void SdkLogin() {
		// Before init, it starts init and retries itself after 20*60 = 1200 ms on a Timer thread.
		// Each retry that still sees mSdkInited as false calls InitSDK again, so onSdkInit may run
		// more than once before NotifyInitSuccess's one-second timer completes.
		if(mSdkInited){
			Log.d("sgBase","SdkLogin");
			Message msg = new Message();
			msg.what = LOGIN;
			mHandler.sendMessage(msg);
		}
		else{
			Log.d("sgBase","Call SdkLogin , but mSdkInited == false , so call Init First");
			InitSDK();
	    	final Timer timer = new Timer();
		 	TimerTask task = new TimerTask(){
	    		public void run(){
	    			SdkLogin();
	    			timer.cancel();
	    		}
	    	};
	    	timer.schedule(task, 20*60); // 延时后重试登录
		}
	}

	// 开始登录(有参数版)
	public void SdkLoginEx(final int loginType) {
		// loginType is final so that the retry task can capture it; it reaches onSdkLoginEx
		// through msg.arg1.
		if(mSdkInited){
			Log.d("sgBase","SdkLoginEx");
			Message msg = new Message();
			msg.what = LOGINEX;
			msg.arg1 = loginType;
			mHandler.sendMessage(msg);
		}
		else{
			Log.d("sgBase","Call SdkLoginEx , but mSdkInited == false , so call Init First");
			InitSDK();
	    	final Timer timer = new Timer();
		 	TimerTask task = new TimerTask(){
	    		public void run(){
	    			SdkLoginEx(loginType);
	    			timer.cancel();
	    		}
	    	};
	    	timer.schedule(task, 20*60); // 延时后重试登录
		}
	}
	
	/**
	 * Registration posts the same LOGIN message as SdkLogin, so it reaches onSdkLogin; before init
	 * it reports a cancelled login instead of starting init.
	 */
	public void SdkUserRegister() { // 注册
		if(mSdkInited){
			Log.d("sgBase","SdkUserRegister");
			Message msg = new Message();
			msg.what = LOGIN;
			mHandler.sendMessage(msg);
		}
		else{
			Log.d("sgBase","Call SdkUserRegister , but mSdkInited == false , so notify login cancel");
			NotifyLoginResult(TaskResultType.CANCEL, null);
		}
	}

	public void SdkLogout() {
		// Before init, a logout is only logged and Unity gets no callback.
		if(mSdkInited){
			Log.d("sgBase","SdkLogout");
			Message msg = new Message();
			msg.what = LOG_OUT;
			mHandler.sendMessage(msg);
		}
		else{
			Log.d("sgBase","Call SdkLogout , but mSdkInited == false");
		}
	}

	// 调用支付
	public void PayWithAmount(String price, String billNo, String billTitle, String roleId, String zoneId, String itemID, String expend){
		// The arguments are bundled into a PayInfo carried in msg.obj to onSdkPay; before init,
		// Unity at once receives PayFailCallBack through a CANCEL result.
		if(mSdkInited){
			Log.d("sgBase","PayWithAmount");
			PayInfo payInfo = new PayInfo();
			payInfo.price = price;
			payInfo.billNo = billNo;
			payInfo.billTitle = billTitle;
			payInfo.roleId = roleId;
			payInfo.zoneId = zoneId;
			payInfo.itemID = itemID;
			payInfo.expend = expend;
			Message msg = new Message();
			msg.what = PAY_MONEY;
			msg.obj = payInfo;
			mHandler.sendMessage(msg);
		}
		else{
			Log.d("sgBase","Call PayWithAmount , but mSdkInited == false, so notify pay cancel");
			NotifyPayResult(TaskResultType.CANCEL);
		}
	}
	
	/**
	 * Show, progress and hide for the splash all go through mHandler, so its views are touched
	 * only on that handler's thread.
	 */
	public void Game_HideSplashScreen(){
		Log.d("sgBase","Game_HideSplashScreen");
		Message msg = new Message();
		msg.what = HIDE_SPLASH;
		mHandler.sendMessage(msg);
	}
	
	/*
	 * Interface:Game_SplahScreenProgress
	 * 
	 * @param float progress 进度 [0,1]
	 */
	public void Game_SplahScreenProgress(float progress) {
		Log.d("sgBase","Game_SplahScreenProgress");
		Message msg = new Message();
		msg.what = SET_SPLASH_PROGRESS;
		// Wrapped in FloatData for msg.obj; SET_SPLASH_PROGRESS scales it by the bar's maximum of
		// 1000, so 0.42 becomes 420.
		msg.obj = new FloatData(progress);
		mHandler.sendMessage(msg);
	}
	
	public void Game_ShowSplashScreen(){
		Log.d("sgBase","Game_ShowSplashScreen");
		Message msg = new Message();
		msg.what = SHOW_SPLASH;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Expects a JSON object with a string msg field; invalid JSON or a missing msg is dropped
	 * silently. A keyPressed msg with key back posts BACK_PRESSED, other keys are ignored, and any
	 * other msg goes to onSdkMsg.
	 */
	public void SdkMsgHandle(String jsonStr)
	{
		Log.d("sgBase","SdkMsgHandle");
		JSONObject jsonObj;
		String msgTypeStr;
		try {
			jsonObj = new JSONObject(jsonStr);
			msgTypeStr = jsonObj.getString("msg");
		} catch (JSONException e) {
			return;
		}
		
		if(msgTypeStr.compareTo("keyPressed") == 0)
		{
			String key;
			try {
				key = jsonObj.getString("key");
			} catch (JSONException e) {
				return;
			}
			// 点击了某些键
			if(key.compareTo("back") == 0){
				Message msg = new Message();
				msg.what = BACK_PRESSED;
				mHandler.sendMessage(msg);
			}
		}
		else{
			JSONObject paramJsonObj = null;
			try{
				// Parsed again so that onSdkMsg gets the full object, msg field included: for
				// {"msg":"share","text":"hi"} it receives share and an object holding both keys.
				paramJsonObj = new JSONObject(jsonStr);
			}catch (JSONException e) {}
			
			if(paramJsonObj != null){
				SdkMsgInfo sdkMsgInfo = new SdkMsgInfo();
				sdkMsgInfo.msg = msgTypeStr;
				sdkMsgInfo.jsonObj = paramJsonObj;
				Message msg = new Message();
				msg.what = SDK_MSG;
				msg.obj = sdkMsgInfo;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Carries a message name and its JSON to onSdkMsg through msg.obj.
	 */
	private class SdkMsgInfo // sdk消息信息
	{
		public String msg;
		public JSONObject jsonObj;
	}
	
	private class SdkSpecificOperInfo // sdk特有的操作的执行信息
	{
		public int operId;
		public Object param;
	}

	/**
	 * Lets a subclass defer an operation to mHandler's thread; operId and param reach
	 * onSDKSpecificOperation unchanged.
	 */
	protected void ExecuteSdkSpecificOperation(int operId, Object param)
	{
		SdkSpecificOperInfo operInfo = new SdkSpecificOperInfo();
		operInfo.operId = operId;
		operInfo.param = param;
		Message msg = new Message();
		msg.what = SDK_SPECIFIC_OPERATION;
		msg.obj = operInfo;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Returned by CreateSdkConfig; with the defaults, back presses go straight to onBackKeyPressed
	 * and logout is reported through NotifyLogoutSuccess.
	 */
	public class SdkConfig
	{
		public boolean useDefaultQuitMenu; // 使用默认的退出菜单
		public SdkLogoutMethodMode sdkLogoutMethodMode; // sdk注销方式

		public SdkConfig()
		{
			useDefaultQuitMenu = false; // 默认false
			sdkLogoutMethodMode = SdkLogoutMethodMode.CALL_BACK; // 默认CALL_BACK
		}
	}
	public enum SdkLogoutMethodMode
	{
		INSTANT_RETURN, // 立即返回 , 无需调用NotifyLogoutSuccess
		CALL_BACK, // 回调 , 需要调用NotifyLogoutSuccess
	}
	
	/**
	 * Selects the client that GetHttpClient builds; the shorter ExecuteHttpRequest overloads
	 * default to http.
	 */
	protected enum SdkHttpRequestMode{
		http,
		https,
	}
	
	private class PayInfo{
		public String price;
		public String billNo;
		public String billTitle;
		public String roleId;
		public String zoneId;
		public String itemID;
		public String expend;		
	}
	
	/**
	 * Boxes the splash progress so it can travel in msg.obj.
	 */
	private class FloatData{
		public FloatData(float _data){
			data = _data;
		}
		public float data;
	}
	
	/**
	 * Everything one HttpRequestTask needs, passed as its single execute argument.
	 */
	private class HttpRequestInfo{
		public HttpRequestInfo(HttpUriRequest theHttpRequest, SdkHttpRequestMode _httpRequestMode, IHttpRequestFinishListener theHttpRequestFinishListener, Object _userData){
			httpRequest = theHttpRequest;
			httpRequestMode = _httpRequestMode; 
			httpRequestFinishListener = theHttpRequestFinishListener;
			userData = _userData;				
		}
		public HttpUriRequest httpRequest;
		public SdkHttpRequestMode httpRequestMode;
		public IHttpRequestFinishListener httpRequestFinishListener;
		public Object userData;
	}
	
	/**
	 * Finish is called from onPostExecute; httpResponse is null when the request threw a protocol
	 * or I/O exception.
	 */
	protected interface IHttpRequestFinishListener{
		public void Finish(HttpResponse httpResponse, Object userData);
	}
	
	/**
	 * One task is created per request and executed once; doInBackground keeps the request info in
	 * a field so that onPostExecute can reach the listener and userData.
	 */
	private class HttpRequestTask extends AsyncTask<HttpRequestInfo, Void, HttpResponse>
	{
		private HttpRequestInfo mHttpRequestInfo;
		
		@Override
		protected void onPostExecute(HttpResponse result) 
		{
			if(mHttpRequestInfo != null && mHttpRequestInfo.httpRequestFinishListener != null){
				mHttpRequestInfo.httpRequestFinishListener.Finish(result, mHttpRequestInfo.userData);
			}
		};
		
		/**
		 * A new client is built for each request. In https mode the registry holds only the https
		 * scheme on port 443 with the default SSL socket factory, and the parameters set HTTP/1.1
		 * and the Expect: 100-continue handshake.
		 */
		private HttpClient GetHttpClient(SdkHttpRequestMode sdkHttpRequestMode){
			HttpClient httpClient = null;
			switch(sdkHttpRequestMode)
			{
			case http:
				httpClient = new DefaultHttpClient();
				break;
			case https:
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
				HttpProtocolParams.setUseExpectContinue(params, true);
				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				ClientConnectionManager connMgr = new ThreadSafeClientConnManager(params, schReg);
				httpClient = new DefaultHttpClient(connMgr, params);
				break;
			default:
				httpClient = new DefaultHttpClient();
				break;
			}
			return httpClient;
		}
		
		@Override
		protected HttpResponse doInBackground(HttpRequestInfo... httpRequestInfos) {
			HttpResponse httpResponse = null;
			// Only the first argument is used; ExecuteHttpRequest always passes exactly one.
			mHttpRequestInfo = httpRequestInfos[0];
			if(mHttpRequestInfo != null){
				
				try {
					httpResponse = GetHttpClient(mHttpRequestInfo.httpRequestMode).execute(mHttpRequestInfo.httpRequest);
				} catch (ClientProtocolException e) {
					httpResponse = null;
				} catch (IOException e) {
					httpResponse = null;
				}
			}
			return httpResponse;
		}
	}
	
	/**
	 * Plain-http shorthand with no userData.
	 */
	protected void ExecuteHttpRequest(HttpUriRequest httpRequest, IHttpRequestFinishListener httpRequestFinishListener){
		ExecuteHttpRequest(httpRequest, SdkHttpRequestMode.http, httpRequestFinishListener, null);
	}
	
	protected void ExecuteHttpRequest(HttpUriRequest httpRequest, SdkHttpRequestMode httpRequestMode, IHttpRequestFinishListener httpRequestFinishListener){
		ExecuteHttpRequest(httpRequest, httpRequestMode, httpRequestFinishListener, null);
	}
	
	/**
	 * AsyncTask.execute must be called from the main thread; the listener is then called on that
	 * thread with the response and userData.
	 */
	protected void ExecuteHttpRequest(HttpUriRequest httpRequest, SdkHttpRequestMode httpRequestMode, IHttpRequestFinishListener httpRequestFinishListener, Object userData){
		HttpRequestTask reqTask = new HttpRequestTask();
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(httpRequest, httpRequestMode, httpRequestFinishListener, userData);
		reqTask.execute(httpRequestInfo);
	}
	
	protected enum ShowFloatWindowTime{
		NO_SHOW,
		AFTER_INIT,
		AFTER_LOGIN,
	}
	// 按键消息
	private static final int BACK_PRESSED = 6; // 返回键被按下,param1,param2:无效

	private static final int INIT_SDK = 1; // 初始化
	private static final int LOGIN = 2; // 登陆
	private static final int LOGINEX = 102; // 登陆(有参数版)
	private static final int SWITCH_USER = 3; // 切换账号
	private static final int LOG_OUT = 4; // 注销
	private static final int PAY_MONEY = 5; // 支付
	private static final int SHOW_SPLASH = 7; // 显示载入界面ui
	private static final int SET_SPLASH_PROGRESS = 8; // 设置进度条的百分比
	private static final int HIDE_SPLASH = 9; // 隐藏游登入界面
	private static final int SDK_MSG = 10; // Sdk消息
	private static final int SDK_SPECIFIC_OPERATION = 11; // sdk特有操作
	
	/**
	 * Runs every SDK action on the thread whose looper it bound to at construction, so subclass
	 * hooks and splash views are reached from that one thread whichever thread Unity calls from.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_SDK:
				onSdkInit();
				break;
			// An unseen forced update replaces the login: the dialog appears and onSdkLogin is not
			// called. Once the dialog has been shown, a later LOGIN goes through.
			case LOGIN:
				// 需要强制更新时先弹出更新提示
				if(mCurUpdateInfo != null && mCurUpdateInfo.needUpdate && mCurUpdateInfo.force && !hasShowUpdateDialog){
					showUpdataDialog();
				}else {
				onSdkLogin();
				}
				break;
			case LOGINEX:
				if(mCurUpdateInfo != null && mCurUpdateInfo.needUpdate && mCurUpdateInfo.force && !hasShowUpdateDialog){
					showUpdataDialog();
				}else {
					onSdkLoginEx(msg.arg1);
				}
				break;
			case SWITCH_USER:
				onSdkSwitchUser();
				break;
			case LOG_OUT:
				onSdkLogout();
				break;
			case PAY_MONEY:
				PayInfo payInfo = (PayInfo) msg.obj;
				onSdkPay(payInfo.price, payInfo.billNo, payInfo.billTitle, payInfo.roleId, payInfo.zoneId, payInfo.itemID, payInfo.expend);
				break;
			case BACK_PRESSED:
				// With the default quit menu and no subclass override, onBackKeyPressed runs and
				// then a confirm dialog appears; subHasDealBack returning true leaves the back
				// press entirely to the subclass.
				if(mSdkConfig.useDefaultQuitMenu){
					if(!subHasDealBack()){
						onBackKeyPressed();
			 			new AlertDialog.Builder(SGSdkBaseActivity.this)  
			 				.setMessage("是否要退出?")
			 				.setPositiveButton("退出", new DialogInterface.OnClickListener()  
			 			{  
			 				public void onClick(DialogInterface dialog, int which)  
			 				{
			 					// The subclass learns of the choice before the process ends.
			 					onUserOperationInDefaultQuitMenu(true);
			 					NotifySelectQuitInQuitMenu();
			 				}  
			 			})  
			 			.setNegativeButton("取消", new DialogInterface.OnClickListener()  
			 			{  
			 				public void onClick(DialogInterface dialog, int which)  
			 				{
			 					onUserOperationInDefaultQuitMenu(false);
			 				}
			 			})  
			 			.show();						
					}
				}
				else{
					onBackKeyPressed();
				}

				break;
			case SHOW_SPLASH:
			{
				// 通过addContentView添加载入界面
				if(mRelLayout == null){
					Resources resources = getResources();
					String packageName = getPackageName();
					int barXmlId = resources.getIdentifier("djsg_splash_ui", "layout", packageName);
					XmlPullParser layoutParser = resources.getXml(barXmlId);
					View barUI = LayoutInflater.from(SGSdkBaseActivity.this).inflate(layoutParser, null);
					mRelLayout = (RelativeLayout)barUI;
					mRelLayout.setVisibility(View.VISIBLE);
					mImg = (ImageView)mRelLayout.findViewWithTag("djsg_imageview");
					mProgressBar = (ProgressBar)mRelLayout.findViewWithTag("djsg_progressbar");
					
					// 获取屏幕尺寸
					IntSize screenSize = GetScreenSize();
					// set progressbar size
					int progressBarWidth = screenSize.width/5 * 3;
					// Bar width is three fifths of the screen width, divided first: 1080 gives
					// 1080/5*3 = 648 px. The height is 3 px and the top margin four fifths of the
					// screen height, so 1920 gives 1536.
					int progressBarHeight = 3;
					RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams)mProgressBar.getLayoutParams();
					lay.width = progressBarWidth;
					lay.height = progressBarHeight;
					lay.topMargin = (screenSize.height/5*4);
					// A maximum of 1000 gives progress in tenths of a percent.
					mProgressBar.setMax(1000);
					mProgressBar.setProgress(0);

					mImg.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);

					// The layout params were changed in place, so these sizes apply when the
					// splash is laid over the current content.
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					addContentView(mRelLayout, params);	
				}
				break;
			}
			case SET_SPLASH_PROGRESS:
			{
				// Progress sent before SHOW_SPLASH or after HIDE_SPLASH is logged and dropped.
				if(mProgressBar == null){
					Log.d("sgBase", "In msg:SET_SPLASH_PROGRESS,mProgress == null");
					break;
				}
				int max = mProgressBar.getMax();
				FloatData progressFloatData = (FloatData) msg.obj;
				// Rounds max times progress; ProgressBar clamps a result outside zero to max.
				mProgressBar.setProgress(Math.round(max*progressFloatData.data));
				break;
			}
			case HIDE_SPLASH:
			{
				// The fields are cleared so a later SHOW_SPLASH builds a new splash; the old root
				// is emptied and set to GONE but stays in the content view.
				if(mImg!= null) {			
					mImg.setVisibility(View.GONE);
					mImg = null;
				}
				if(mProgressBar!= null) {			
					mProgressBar.setVisibility(View.GONE);
					mProgressBar = null;
				}
				if(mRelLayout!= null) {
					mRelLayout.removeAllViews();
					mRelLayout.setVisibility(View.GONE);
					mRelLayout = null;
				}
				break;
			}
			case SDK_MSG:
			{
				SdkMsgInfo sdkMsgInfo = (SdkMsgInfo)msg.obj;
				onSdkMsg(sdkMsgInfo.msg, sdkMsgInfo.jsonObj);
				break;
			}
			case SDK_SPECIFIC_OPERATION:
			{
				// This is the last case, so no break is needed.
				SdkSpecificOperInfo operInfo = (SdkSpecificOperInfo)msg.obj;
				onSDKSpecificOperation(operInfo.operId, operInfo.param);
			}
		}
	}
	};
	
}
