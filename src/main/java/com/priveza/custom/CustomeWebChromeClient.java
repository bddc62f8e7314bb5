/*
 * Adds nothing to WebChromeClient, so every callback keeps default behaviour.
 */
package com.priveza.custom;

import android.webkit.WebChromeClient;

public class CustomeWebChromeClient extends WebChromeClient {
}
