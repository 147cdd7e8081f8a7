// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebView (Tencent Browsing Service, not served by Maven
// Central). X5 shows pages with its own core where one is installed and with the system's web view
// otherwise; the stand-in always uses the system's: it is an android.webkit.WebView, and hands the X5
// WebViewClient and WebChromeClient their callbacks from android.webkit, in X5's types.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Message;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

public class WebView extends android.webkit.WebView {

    private WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, false);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        this(context, attrs, defStyleAttr, null, privateBrowsing);
    }

    /**
     * @param javaScriptInterfaces objects to add to the page's JavaScript under their names
     * @param privateBrowsing      not kept apart: the system web view has no private mode
     */
    public WebView(Context context, AttributeSet attrs, int defStyleAttr, Map<String, Object> javaScriptInterfaces,
                   boolean privateBrowsing) {
        super(context, attrs, defStyleAttr);
        if (javaScriptInterfaces != null) {
            for (Map.Entry<String, Object> entry : javaScriptInterfaces.entrySet()) {
                addJavascriptInterface(entry.getValue(), entry.getKey());
            }
        }
    }

    @Override
    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(super.getSettings());
        }
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        // A null client becomes a plain system WebViewClient, so links keep loading in this view.
        // With null, android.webkit.WebView would hand link clicks to another app instead.
        super.setWebViewClient(client == null ? new android.webkit.WebViewClient() : new ClientAdapter(client));
    }

    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client == null ? null : new ChromeClientAdapter(client));
    }

    /**
     * The page-load callbacks of X5's WebViewClient, from android.webkit's.
     */
    private class ClientAdapter extends android.webkit.WebViewClient {
        private final WebViewClient client;

        ClientAdapter(WebViewClient client) {
            this.client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(WebView.this, new Request(request));
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            return client.shouldOverrideUrlLoading(WebView.this, url);
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            client.onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            client.onPageFinished(WebView.this, url);
        }

        @Override
        public void onLoadResource(android.webkit.WebView view, String url) {
            client.onLoadResource(WebView.this, url);
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                         android.webkit.WebResourceRequest request) {
            return toSystem(client.shouldInterceptRequest(WebView.this, new Request(request)));
        }

        @SuppressWarnings("deprecation")
        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
            return toSystem(client.shouldInterceptRequest(WebView.this, url));
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(WebView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                        android.webkit.WebResourceResponse errorResponse) {
            WebResourceResponse response = new WebResourceResponse(errorResponse.getMimeType(),
                    errorResponse.getEncoding(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(),
                    errorResponse.getResponseHeaders(), errorResponse.getData());
            client.onReceivedHttpError(WebView.this, new Request(request), response);
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler,
                                       final android.net.http.SslError error) {
            client.onReceivedSslError(WebView.this, new SslErrorHandler() {
                @Override
                public void proceed() {
                    handler.proceed();
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }
            }, new SslError() {
                @Override
                public SslCertificate getCertificate() {
                    return error.getCertificate();
                }

                @Override
                public String getUrl() {
                    return error.getUrl();
                }

                @Override
                public int getPrimaryError() {
                    return error.getPrimaryError();
                }

                @Override
                public boolean hasError(int e) {
                    return error.hasError(e);
                }
            });
        }
    }

    private static android.webkit.WebResourceResponse toSystem(WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        android.webkit.WebResourceResponse system = new android.webkit.WebResourceResponse(response.getMimeType(),
                response.getEncoding(), response.getData());
        // The status is copied only when the reason phrase is not blank, so a blank phrase leaves
        // the system response's own default status in place. When it is copied, android.webkit
        // checks a range that this stub's setter does not: a code outside 100 to 299 and 400 to
        // 599, such as 302 with "Found", makes it throw IllegalArgumentException inside
        // shouldInterceptRequest.
        if (response.getReasonPhrase() != null && !response.getReasonPhrase().trim().isEmpty()) {
            system.setStatusCodeAndReasonPhrase(response.getStatusCode(), response.getReasonPhrase());
        }
        if (response.getResponseHeaders() != null) {
            system.setResponseHeaders(response.getResponseHeaders());
        }
        return system;
    }

    /**
     * An android.webkit request in X5's type.
     */
    private static final class Request implements WebResourceRequest {
        private final android.webkit.WebResourceRequest request;

        Request(android.webkit.WebResourceRequest request) {
            this.request = request;
        }

        @Override
        public Uri getUrl() {
            return request.getUrl();
        }

        @Override
        public boolean isForMainFrame() {
            return request.isForMainFrame();
        }

        @Override
        public boolean isRedirect() {
            return request.isRedirect();
        }

        @Override
        public boolean hasGesture() {
            return request.hasGesture();
        }

        @Override
        public String getMethod() {
            return request.getMethod();
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return request.getRequestHeaders();
        }
    }

    /**
     * The window callbacks of X5's WebChromeClient, from android.webkit's.
     */
    private class ChromeClientAdapter extends android.webkit.WebChromeClient {
        private final WebChromeClient client;

        ChromeClientAdapter(WebChromeClient client) {
            this.client = client;
        }

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            client.onProgressChanged(WebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            client.onReceivedTitle(WebView.this, title);
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message,
                                 android.webkit.JsResult result) {
            return client.onJsAlert(WebView.this, url, message, new Result(result));
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, String url, String message,
                                   android.webkit.JsResult result) {
            return client.onJsConfirm(WebView.this, url, message, new Result(result));
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                                  final android.webkit.JsPromptResult result) {
            return client.onJsPrompt(WebView.this, url, message, defaultValue, new PromptResult(result));
        }

        @Override
        public boolean onConsoleMessage(final android.webkit.ConsoleMessage message) {
            return client.onConsoleMessage(new ConsoleMessage() {
                @Override
                public MessageLevel messageLevel() {
                    return MessageLevel.valueOf(message.messageLevel().name());
                }

                @Override
                public String message() {
                    return message.message();
                }

                @Override
                public String sourceId() {
                    return message.sourceId();
                }

                @Override
                public int lineNumber() {
                    return message.lineNumber();
                }
            });
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return client.getDefaultVideoPoster();
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView view,
                                         final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                         final FileChooserParams params) {
            return client.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    filePathCallback.onReceiveValue(value);
                }
            }, new WebChromeClient.FileChooserParams() {
                @Override
                public int getMode() {
                    return params.getMode();
                }

                @Override
                public String[] getAcceptTypes() {
                    return params.getAcceptTypes();
                }

                @Override
                public boolean isCaptureEnabled() {
                    return params.isCaptureEnabled();
                }

                @Override
                public CharSequence getTitle() {
                    return params.getTitle();
                }

                @Override
                public String getFilenameHint() {
                    return params.getFilenameHint();
                }

                @Override
                public Intent createIntent() {
                    return params.createIntent();
                }
            });
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       final android.webkit.GeolocationPermissions.Callback callback) {
            client.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissionsCallback() {
                @Override
                public void invoke(String o, boolean allow, boolean retain) {
                    callback.invoke(o, allow, retain);
                }
            });
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            client.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
            return client.onCreateWindow(WebView.this, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onCloseWindow(android.webkit.WebView window) {
            // A window that is not an instance of this stub class, such as a plain
            // android.webkit.WebView, is reported as this view instead, because the X5 callback
            // takes only the X5 type.
            client.onCloseWindow(window instanceof WebView ? (WebView) window : WebView.this);
        }
    }

    private static class Result implements JsResult {
        private final android.webkit.JsResult result;

        Result(android.webkit.JsResult result) {
            this.result = result;
        }

        @Override
        public void cancel() {
            result.cancel();
        }

        @Override
        public void confirm() {
            result.confirm();
        }
    }

    private static final class PromptResult extends Result implements JsPromptResult {
        private final android.webkit.JsPromptResult result;

        PromptResult(android.webkit.JsPromptResult result) {
            super(result);
            this.result = result;
        }

        @Override
        public void confirm(String value) {
            result.confirm(value);
        }
    }
}
