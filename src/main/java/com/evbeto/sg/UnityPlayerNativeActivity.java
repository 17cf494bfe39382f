/*
 * mUnityPlayer stays null until onCreate runs. Focus is requested only after the player is set as
 * the content view, so the attached player receives key input.
 */
package com.evbeto.sg;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

// 承载Unity播放器的Activity: 创建UnityPlayer并将其作为内容视图
public class UnityPlayerNativeActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
