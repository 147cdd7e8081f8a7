package com.pelvara.lib.sdk.utils;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * Base of the app's X5 WebChromeClients: the X5 client's default handling (alerts, prompts, titles,
 * progress), which subclasses override where a screen needs its own.
 */
public class WbgWebChromeClient extends WebChromeClient {
}
