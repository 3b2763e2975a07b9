package com.ralsarex.lejia.biz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Gets the push SDK's custom messages (registered in the manifest) and hands them to
 * PushMsgHandler.
 */
public class PushMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A new handler serves each broadcast. getStringExtra gives null when the intent has no
		// EXTRA_MESSAGE.
		new PushMsgHandler(context).handleMsg(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
	}
}
