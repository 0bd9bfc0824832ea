// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: adapters that pass the system WebView's callbacks to X5's WebViewClient and WebChromeClient.
package com.tencent.smtt.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

final class SystemClients {
    private SystemClients() {
    }

    /**
     * Forwards only the callbacks below; others, such as onReceivedHttpAuthRequest or
     * onRenderProcessGone, keep the system WebViewClient's default handling and never reach the X5
     * client.
     */
    static final class ViewClient extends android.webkit.WebViewClient {
        private final WebView mView;
        private final WebViewClient mClient;

        ViewClient(WebView view, WebViewClient client) {
            mView = view;
            mClient = client;
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            return mClient.shouldOverrideUrlLoading(mView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
            return mClient.shouldOverrideUrlLoading(mView, request(request));
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            mClient.onPageStarted(mView, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            mClient.onPageFinished(mView, url);
        }

        @Override
        public void onLoadResource(android.webkit.WebView view, String url) {
            mClient.onLoadResource(mView, url);
        }

        @Override
        public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
            mClient.doUpdateVisitedHistory(mView, url, isReload);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            mClient.onReceivedError(mView, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                final android.webkit.WebResourceError error) {
            mClient.onReceivedError(mView, request(request), new WebResourceError() {
                @Override
                public int getErrorCode() {
                    return error.getErrorCode();
                }

                @Override
                public CharSequence getDescription() {
                    return error.getDescription();
                }
            });
        }

        @Override
        public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                android.webkit.WebResourceResponse errorResponse) {
            WebResourceResponse response = null;
            if (errorResponse != null) {
                response = new WebResourceResponse(errorResponse.getMimeType(), errorResponse.getEncoding(),
                        errorResponse.getStatusCode(), errorResponse.getReasonPhrase(),
                        errorResponse.getResponseHeaders(), errorResponse.getData());
            }
            mClient.onReceivedHttpError(mView, request(request), response);
        }

        @Override
        @SuppressWarnings("deprecation")
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
            return response(mClient.shouldInterceptRequest(mView, url));
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                android.webkit.WebResourceRequest request) {
            return response(mClient.shouldInterceptRequest(mView, request(request)));
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler,
                final android.net.http.SslError error) {
            mClient.onReceivedSslError(mView, new SslErrorHandler() {
                @Override
                public void proceed() {
                    handler.proceed();
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }
            }, error == null ? null : new SslError() {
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

    /**
     * Forwards only the callbacks below; onJsConfirm, onJsPrompt, onShowCustomView and permission
     * prompts keep the system WebChromeClient's defaults, so of the custom-view pair only
     * onHideCustomView reaches the X5 client.
     */
    static final class ChromeClient extends android.webkit.WebChromeClient {
        private final WebView mView;
        private final WebChromeClient mClient;

        ChromeClient(WebView view, WebChromeClient client) {
            mView = view;
            mClient = client;
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message, final android.webkit.JsResult result) {
            return mClient.onJsAlert(mView, url, message, new JsResult() {
                @Override
                public void cancel() {
                    result.cancel();
                }

                @Override
                public void confirm() {
                    result.confirm();
                }
            });
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            mClient.onReceivedTitle(mView, title);
        }

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            mClient.onProgressChanged(mView, newProgress);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
                long totalQuota, android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
            mClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota,
                    quotaUpdater(quotaUpdater));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
            mClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater(quotaUpdater));
        }

        @Override
        public void openFileChooser(final android.webkit.ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            mClient.openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    uploadFile.onReceiveValue(value);
                }
            }, acceptType, capture);
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView webView, final android.webkit.ValueCallback<Uri[]> filePathCallback,
                final android.webkit.WebChromeClient.FileChooserParams params) {
            return mClient.onShowFileChooser(mView, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    filePathCallback.onReceiveValue(value);
                }
            }, params == null ? null : new WebChromeClient.FileChooserParams() {
                @Override
                public String[] getAcceptTypes() {
                    return params.getAcceptTypes();
                }
            });
        }

        @Override
        public boolean onConsoleMessage(final android.webkit.ConsoleMessage message) {
            return mClient.onConsoleMessage(new ConsoleMessage() {
                @Override
                public MessageLevel messageLevel() {
                    android.webkit.ConsoleMessage.MessageLevel level = message.messageLevel();
                    // Maps by name: the system levels TIP, LOG, WARNING, ERROR and DEBUG match
                    // X5's, so valueOf finds each one.
                    return level == null ? null : MessageLevel.valueOf(level.name());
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
        public void onHideCustomView() {
            mClient.onHideCustomView();
        }
    }

    static WebResourceRequest request(final android.webkit.WebResourceRequest request) {
        if (request == null) {
            return null;
        }
        return new WebResourceRequest() {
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
        };
    }

    static android.webkit.WebResourceResponse response(WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        android.webkit.WebResourceResponse system = new android.webkit.WebResourceResponse(
                response.getMimeType(), response.getEncoding(), response.getData());
        // With status 200 and no headers the system response keeps its own defaults; otherwise
        // code, phrase and headers are copied, and the system setter throws
        // IllegalArgumentException for a 3xx code or an empty phrase.
        if (response.getStatusCode() != 200 || response.getResponseHeaders() != null) {
            system.setStatusCodeAndReasonPhrase(response.getStatusCode(), response.getReasonPhrase());
            system.setResponseHeaders(response.getResponseHeaders());
        }
        return system;
    }

    @SuppressWarnings("deprecation")
    static WebStorage.QuotaUpdater quotaUpdater(final android.webkit.WebStorage.QuotaUpdater updater) {
        return new WebStorage.QuotaUpdater() {
            @Override
            public void updateQuota(long newQuota) {
                updater.updateQuota(newQuota);
            }
        };
    }
}
