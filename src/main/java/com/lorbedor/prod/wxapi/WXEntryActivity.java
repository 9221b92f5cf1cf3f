package com.lorbedor.prod.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * ClassName: WXEntryActivity
 * Description: 微信回调activity
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
}
