/*
 * Broadcast receiver that creates the WeChat login singleton, whose constructor registers the app
 * id with WeChat.
 */
package com.dravelin.camon.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppRegister extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
      // 将该app注册到微信
      LoginWechat.getInstance(context);
  }
}
