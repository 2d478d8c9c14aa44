/*
 * Controls a single WebView laid over the Unity activity. Init builds the view inside a runnable
 * on the UI thread, and every other method posts its own runnable that changes mWebView there.
 * Pages talk back in two ways. URL loads whose address ends with a registered suffix are turned
 * into UnitySendMessage calls. Strings passed to the JavaScript object "UnityInterface" are handed
 * one at a time through a SynchronousQueue to pollWebViewMessage. Instances come from
 * WebMediatorBase.instance(), which calls Init.
 */
package com.EvmeNex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.concurrent.SynchronousQueue;

public class WebMediator extends WebMediatorBase {

    private static final String JS_SENDDATA = "javascript:setWidthAndHeight('%s','%s')";

    /**
     * Created and used only on the UI thread, inside the runnables this class posts.
     */
    private WebView mWebView;
    private ProgressBar mProgress;
    private JSInterface mJSInterface;

    public WebMediator() {
    }

    public void Init()
    {
        // Setters called later post their runnables after this one, so they see mWebView created.
        // pollWebViewMessage is not posted and returns null until this runnable has run.
        getActivity().runOnUiThread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            public void run() {

                // The new FrameLayout fills the screen and is added above the existing activity
                // content; the web view inside it stays GONE until setVisiblity(true).
                mWebView = new WebView(getActivity());
                FrameLayout layout = new FrameLayout(getActivity());
                getActivity().addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                layout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

                WebSettings webSettings = mWebView.getSettings();
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                // Cached pages are used whenever a cached copy exists, even if it is stale; the
                // network is used only on a cache miss.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                mWebView.setScrollBarStyle(8);

                mJSInterface = new JSInterface();
                // Exposes mJSInterface to page scripts as the global UnityInterface; only its
                // @JavascriptInterface method pushMessage can be called from JavaScript.
                mWebView.addJavascriptInterface(mJSInterface, "UnityInterface");
                mWebView.setVisibility(View.GONE);

                // An empty WebViewClient makes link clicks load inside this WebView rather than in
                // an external browser; setUrlEvent later replaces it.
                mWebView.setWebViewClient(new android.webkit.WebViewClient() {

                });

            }
        });
    }

    public void setLoadUrl(final String requestUrl) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mWebView.loadUrl(requestUrl);
            }
        });
    }

    public void setLoadData(final String dataStr) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mWebView.loadData(dataStr, "text/html", "utf-8");
            }
        });

    }

    /**
     * urlStr and methodName are paired by index, so methodName needs at least as many entries as
     * urlStr. The client set here replaces the one from Init and any earlier setUrlEvent call.
     */
    public void setUrlEvent(final String[] urlStr, final String gameObject, final String[] methodName) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mWebView.setWebViewClient(new android.webkit.WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if(!url.endsWith("WebViewClose"))
                        {
                            for(int i = 0 ; i < urlStr.length ; i++)
                            {
                                if(url.endsWith(urlStr[i]))
                                {
                                    UnitySendMessage(gameObject, methodName[i], urlStr[i]);
                                    return true;
                                }
                            }
                            return false;
                        }
                        else
                        {
                            mWebView.setVisibility(View.GONE);
                            return true;
                        }
                    }
                });
            }
        });

    }

    public void setMargins(final int left, final int top, final int right, final int bottom) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Fresh full-size params on each call, so margins replace any size or gravity set
                // earlier by setLayoutParams or setLayoutParamsByWidth.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);

                params.setMargins(left, top, right, bottom);
                mWebView.setLayoutParams(params);

            }
        });

    }

    /**
     * Both arguments are fractions of the display size; on a 1920x1080 display, 0.5 and 0.5 give a
     * 960x540 view centered on screen.
     */
    public void setLayoutParams(final float widthPre, final float heightPre) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                final int width = display.getWidth();
                final int height = display.getHeight();


                // Already on the UI thread here, so runOnUiThread runs this inner runnable
                // immediately rather than queueing it.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width*widthPre), (int)(height*heightPre), Gravity.CENTER);
                        mWebView.setLayoutParams(params);
                    }
                });
            }
        });

    }

    /**
     * Height is derived from the computed width, not from the display height: a 1080-wide display
     * with widthPre 0.5 and wpreh 1.5 gives 540x810. gravity is passed straight to the layout
     * params.
     */
    public void setLayoutParamsByWidth(final float widthPre, final float wpreh, final int gravity) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                final int width = display.getWidth();


                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width*widthPre),(int)(width*widthPre*wpreh), gravity);
                        mWebView.setLayoutParams(params);
                    }
                });
            }
        });

    }

    public void clearCache() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                // The true argument also deletes the cache files on disk, not just the in-memory
                // cache.
                mWebView.clearCache(true);
                mWebView.clearFormData();
                mWebView.clearHistory();


            }
        });
    }

    public void setVisiblity(final boolean visibility) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (visibility) {
                    mWebView.setVisibility(View.VISIBLE);
                    // Gives the page input focus when it is shown.
                    mWebView.requestFocus();
                }
                else
                    mWebView.setVisibility(View.GONE);
            }
        });
    }

    public String pollWebViewMessage() {
        // Returns null before Init's runnable has created mJSInterface. SynchronousQueue.poll()
        // returns a message only while a pushMessage call is blocked in put, so each call takes at
        // most one message and otherwise returns null.
        return mJSInterface == null ? null : mJSInterface.mMessageQueue.poll();
    }



    private class JSInterface {
        /**
         * A SynchronousQueue holds no elements; each message passes directly from pushMessage to a
         * poll.
         */
        public SynchronousQueue<String> mMessageQueue = new SynchronousQueue<String>();

        @JavascriptInterface
        public void pushMessage(String message) {
            try {
                // Blocks the JavaScript bridge thread until pollWebViewMessage takes the message,
                // so page messages are delivered one at a time, in order. If the thread is
                // interrupted, the message is dropped and only logged.
                mMessageQueue.put(message);
            } catch (InterruptedException e) {
                Log.d("WebView", "Queueing error - " + e.getMessage());
            }
        }
    }

    public void makeTransparentWebViewBackground()
    {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // With a transparent background, the Unity scene shows through any part of the
                // page that has no background of its own.
                mWebView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }
}
