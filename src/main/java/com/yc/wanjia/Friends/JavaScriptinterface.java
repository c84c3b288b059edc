/*
 * Exposes a bridge object to a WebView's page script. Each method marked as a JavaScript interface
 * logs the call through WebUtil and then does one of three things: it forwards its arguments to
 * one of two listener interfaces, starts an activity from the stored context, or reloads the
 * WebView on the main looper. The listeners are installed through their setters and are called
 * directly on the thread the WebView uses for bridge calls. They must therefore be set before the
 * page calls in, and they must hand any UI work to the main thread themselves.
 */
package com.yc.wanjia.Friends;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.yc.wanjia.LoginActivity;
import com.yc.wanjia.PersonageActivity;
import com.yc.wanjia.web.WebUtil;

public class JavaScriptinterface {
    private Context mContext;
    private WebView mWebView;
    /**
     * Main-looper handler: page calls that touch the WebView run through it.
     */
    private Handler deliver = new Handler(Looper.getMainLooper());

    /**
     * With this constructor mWebView stays null, so reloadWebView needs an instance built with the
     * two-argument constructor.
     */
    public JavaScriptinterface(Context c) {
        mContext = c;
    }

    public JavaScriptinterface(Context c, WebView mWebView) {
        mContext = c;
        this.mWebView = mWebView;
    }

    /**
     * Not marked as a JavaScript interface, so page script cannot reach it; it opens
     * PersonageActivity with the fixed extras fromWhich and replyID.
     */
    public void startActivity() {
        Intent intent = new Intent();
        intent.putExtra("fromWhich", "webViewUrl");
        intent.putExtra("replyID", "replyID");
        intent.setClass(mContext, PersonageActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 获取到最新的openid
     */
    @android.webkit.JavascriptInterface
    public void updateWebToken(final String openid) {
        // Requires the UpdateWebTokenListener to be set; the openid reaches the listener before it
        // is logged.
        mUpdateWebTokenListener.onUpdateWebToken(openid);
        WebUtil.printLog("JavascriptInterface updateWebToken openid =" + openid);
    }

    /**
     * 重新加载WebView
     */
    @android.webkit.JavascriptInterface
    public void reloadWebView() {
        // Called on the JavaScript bridge thread; the WebView is reloaded on the main thread.
        deliver.post(() -> mWebView.reload());
        WebUtil.printLog("JavascriptInterface reloadWebView ");
    }

    /**
     * 接口回调
     */
    public interface UpdateWebTokenListener {
        /**
         * Called on the JavaScript bridge thread, not the main thread, with the string the page
         * passed.
         */
        void onUpdateWebToken(String openid);

        void getTodayDatas(String macAddr);
    }

    /**
     * 跳转到登录界面
     */
    @android.webkit.JavascriptInterface
    public void jumpToLoginInterface() {
        WebUtil.printLog("JavascriptInterface jumpToLoginInterface ");
        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        // mContext is the application context, which starts activities only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * Shared by updateWebToken and getTodayDatas; stays null until setUpdateWebTokenListener is
     * called.
     */
    private UpdateWebTokenListener mUpdateWebTokenListener;

    public void setUpdateWebTokenListener(UpdateWebTokenListener listener) {
        mUpdateWebTokenListener = listener;
    }

    /**
     * Passes the MAC address string from the page to the same listener that updateWebToken uses.
     */
    @android.webkit.JavascriptInterface
    public void getTodayDatas(final String macAddr) {
        mUpdateWebTokenListener.getTodayDatas(macAddr);
        WebUtil.printLog("JavascriptInterface getTodayDatas mac =" + macAddr);
    }

    @android.webkit.JavascriptInterface
    public void updateHeader(String title, int type, String fouserKey) {
        // fouserKey is forwarded to the listener but left out of the log.
        WebUtil.printLog("JavascriptInterface updateHeader title =" + title + ",type =" + type);
        mFriendsLoadPageListener.onUpdateHeader(title, type, fouserKey);
    }

    @android.webkit.JavascriptInterface
    public void toScanQRCode() {
        WebUtil.printLog("JavascriptInterface toScanQRCode");
        mFriendsLoadPageListener.OnToScanQRCode();
    }

    @android.webkit.JavascriptInterface
    public void cancelFriends(String friendID) {
        WebUtil.printLog("JavascriptInterface cancelFriends  friendsID =" + friendID);
        mFriendsLoadPageListener.OnCancelFriends(friendID);
    }


    /**
     * Receives the header, QR-scan, cancel-friend and close requests; stays null until
     * setFriendsLoadPageListener is called.
     */
    private FriendsLoadPageListener mFriendsLoadPageListener;

    public void setFriendsLoadPageListener(FriendsLoadPageListener listener) {
        mFriendsLoadPageListener = listener;
    }

    @JavascriptInterface
    public void friendoff() {
        WebUtil.printLog("JavascriptInterface friendoff");
        // Only signals the listener; what follows is up to its implementation.
        mFriendsLoadPageListener.OnFinishFriendsActivity();
    }


    public interface FriendsLoadPageListener {

        void onUpdateHeader(String title, int type, String fouserKey);

        void OnToScanQRCode();

        void OnCancelFriends(String friendID);

        void OnFinishFriendsActivity();
    }


}
