/*
 * Shows a friends page in a WebView, or a failure panel when the user is logged out, has no
 * network, has no bound device, or the page fails to load. aysncTaskinitViewPage builds the page
 * URL from the member id and token off the main thread, then either loads it or fills the panel;
 * MessageWebViewClient's error callback fills the same panel. The page's script calls back through
 * JavaScriptinterface into the FriendsLoadPageListener methods here, which post messages to
 * mHandler, so header updates, QR scans and unfollow requests run on the main thread. webStatus is
 * shared by the background tasks, the error callback and the panel button, which uses it to choose
 * login, binding, network settings or reload. The receiver registered in onCreate, and
 * unregistered in onDestroy, reloads the page on "web_token_update_success".
 */
package com.yc.wanjia;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.yc.wanjia.Friends.FriendsBaseInfo;
import com.yc.wanjia.Friends.FriendsHttpPostUtils;
import com.yc.wanjia.Friends.JavaScriptinterface;
import com.yc.wanjia.customview.PopWinShare;
import com.yc.wanjia.customview.WebViewScroll;
import com.yc.wanjia.dialog.NoTitleDoubleDialog;
import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.web.GetWebToken;
import com.yc.wanjia.web.WebUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;

import rx.functions.Action1;

/**
 * Serves as the page's native host: it handles the title-bar and panel clicks itself and receives
 * the page's header, scan, unfollow and close requests as FriendsLoadPageListener.
 */
public class FriendsActivity extends BaseActivity implements View.OnClickListener, JavaScriptinterface.FriendsLoadPageListener{
	//标题
	private  TextView tv_title,more_options;
	
	private ImageView back,friends_settings;

	private TextView tv_done;
	
	/**
	 * The last header type sent by the page; pressBackBtn reads it. It stays -1 until the first
	 * header update, so early Back presses go to pressBackBtn's default branch.
	 */
	private int backType = -1;
	
	private WebViewScroll mWebView;
	
	private Context mContext;
	
	private WebUtil mWebUtil;
	private RelativeLayout rl_failed_to_load;
	private RelativeLayout rl_title;
	private ProgressBar webview_progressBar;
	private PopWinShare popWinShare;
	/**
	 * Key of the friend currently shown, written by onUpdateHeader and passed to the page's
	 * friendsetting load; it stays empty until the page sends a header.
	 */
	private String mFuserkey = "";
	/**
	 * Message codes that mHandler dispatches on; each callback from a background thread or the
	 * page maps to one of them.
	 */
	private final int WEB_TOKEN_UPDATE_SUCCESS_MSG  = 1;
	private final int UPDATE_HEADER_MSG             = 2;
	private final int TO_SCAN_QR_CODE_MSG           = 3;
	private final int CANCEL_FRIENDS_MSG            = 4;
	/**
	 * Request code for the scanner launch; onActivityResult only acts on results that carry it.
	 */
	private static final int REQUEST_CODE_SCAN      = 0;
	/**
	 * Intent extra key under which the scanner returns the decoded text.
	 */
	public static final String DECODED_CONTENT_KEY  = "codedContent";
	private Button studio_button;
	private TextView loading_failure_cause;
	// 0 默认, 1 未登录, 2 未绑定, 3 没网络, 4 网页加载失败
	int webStatus = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		// Uses the application context for resources, intents and the helper objects, so they do
		// not hold this activity.
		mContext = getApplicationContext();
		mWebUtil = new WebUtil(mContext);
		registerReceiverMethod();
		initView();
		setWebViewClient();
	}
	
	private void initView() {
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		more_options = findViewById(R.id.more_options);
		more_options.setOnClickListener(this);
		rl_title = findViewById(R.id.rl_title);
		tv_title = findViewById(R.id.title);
		tv_done = findViewById(R.id.tv_done);
		tv_done.setOnClickListener(this);
		rl_failed_to_load = findViewById(R.id.rl_failed_to_load);
		loading_failure_cause = findViewById(R.id.loading_failure_cause);
		studio_button         = findViewById(R.id.studio_button);
		studio_button.setOnClickListener(this);
		friends_settings  = findViewById(R.id.friends_settings);
		friends_settings.setOnClickListener(this);
		mWebView = findViewById(R.id.webview);
		webview_progressBar = findViewById(R.id.webview_progressBar);
		// Enables JavaScript before the bridge is added, because the page calls native methods
		// through the object named "android".
		mWebView.getSettings().setJavaScriptEnabled(true);
		JavaScriptinterface javaScriptinterface = new JavaScriptinterface(mContext, mWebView);
		mWebView.addJavascriptInterface(javaScriptinterface, "android");
		// Registers this activity for page callbacks and the anonymous listener for token refresh
		// requests.
		javaScriptinterface.setFriendsLoadPageListener(this);
		javaScriptinterface.setUpdateWebTokenListener(onUpdateWebTokenListener);
		// Starts the first load; the same task is re-run on retry and after a token refresh
		// broadcast.
		new aysncTaskinitViewPage().execute(0);
	}
     /**
      * Handles the page's request for a new web token by starting GetWebToken with the application
      * context. Any later "web_token_update_success" broadcast goes through mReceiver and rebuilds
      * the page URL with the current token.
      */
     private JavaScriptinterface.UpdateWebTokenListener onUpdateWebTokenListener = new  JavaScriptinterface.UpdateWebTokenListener() {
		
		@Override
		public void onUpdateWebToken(String openid) {
			WebUtil.printLog("回调更新webtoken接口 openid ="+openid);
			GetWebToken getWebToken = new GetWebToken(mContext);
			getWebToken.start();
		}

		@Override
		public void getTodayDatas(String mac) {
			
		}
	};
	/**
	 * Dispatches title-bar and failure-panel clicks. The more_options button uses the same
	 * camera-permission scan path that the page's OnToScanQRCode uses.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			pressBackBtn();
			break;
		case R.id.more_options:
			WebUtil.printLog("layout_add_friends");
			Message message = new Message();
			message.what = TO_SCAN_QR_CODE_MSG;
			mHandler.sendMessage(message);
			break;
		case R.id.friends_settings:
			//设置
			mWebView.loadUrl("javascript:load('friendsetting','"+mFuserkey+"')");
			break;
		case R.id.tv_done: //完成
			// Lets the page save the edited note; tv_done is only visible when the header type is
			// 5.
			mWebView.loadUrl("javascript:setNote()");
			break;
			
		case R.id.studio_button:
			// The panel button acts on the reason stored in webStatus: 1 opens login, 2 opens
			// MainActivity with a bind flag and broadcasts a switch action, 3 opens wireless
			// settings, and any other value retries the load.
			if(webStatus == 1){
				//未登录
				Intent intent = new Intent(mContext,LoginActivity.class);
	    		startActivity(intent);
			}else if(webStatus == 2){
				//未绑定
				Intent intent = new Intent(mContext,MainActivity.class);
				intent.putExtra("web_bind_device_key", 1);
	    		startActivity(intent);
	    		//---更新智能运动页----
	    		Intent comeInIntent = new Intent();
	    		comeInIntent.setAction("switch_to_smartplay_action_wanjia");
	    		sendBroadcast(comeInIntent);
			}else if(webStatus == 3){
				//手机没开网络
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				// Adds the new-task flag because the system settings screen is started as a
				// separate task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else{
				// Retries only when some network is connected; otherwise it shows a toast and the
				// panel stays as it is.
				if (isNetworkAvailable(mContext)) {
					mHandler.sendEmptyMessage(WEB_TOKEN_UPDATE_SUCCESS_MSG);
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.network_disable), Toast.LENGTH_SHORT).show();
				}
			}
		  break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread while the activity is constructed, so its messages run on the
	 * main looper. Calls from page script and background tasks are therefore posted here before
	 * they touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == WEB_TOKEN_UPDATE_SUCCESS_MSG){
				new aysncTaskinitViewPage().execute(0);
			}else if(msg.what == UPDATE_HEADER_MSG){
				updateHeader((String) msg.obj, msg.arg1, mFuserkey);
			}else if(msg.what == TO_SCAN_QR_CODE_MSG){
				// Asks for camera permission on every scan request. The scanner opens only when
				// permission is granted; a denial does nothing.
				new RxPermissions(FriendsActivity.this).request("android.permission.CAMERA")
						.subscribe(new Action1<Boolean>() {
							@Override
							public void call(Boolean granted) {
								if(granted){
									toScanQRCode();
								}
							}
						});
			}else if(msg.what == CANCEL_FRIENDS_MSG){
				cancelFriends((String) msg.obj);
			}
		}
	};
		
		/**
		 * Keeps navigation to the friends site inside this WebView and sends other links to
		 * outside apps. On a load error it switches the screen to the failure panel.
		 */
		private class MessageWebViewClient extends WebViewClient { 
	   
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	            // For example, an https link on the friends list host loads here, while a "tel:"
	            // link or a link to another host is sent out as a browsable VIEW intent. Returning
	            // true means the WebView never loads the URL on its own.
	            if (isFriendsPageUrl(url)) {
	                view.loadUrl(url); 
	            } else {
	                try {
	                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
	                    startActivity(intent);
	                } catch (ActivityNotFoundException e) {
	                    WebUtil.printLog("shouldOverrideUrlLoading no activity for url =" + url);
	                }
	            }
	            return true; 
	        } 
	 
	        @Override 
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon); 
	        }
	 
	        @Override 
	        public void onPageFinished(WebView view, String url) { 
	            super.onPageFinished(view, url);
	             
	        } 
	        
	        @Override
	        public void onReceivedError(WebView view, int errorCode,
	                String description, String failingUrl) {
	            super.onReceivedError(view, errorCode, description, failingUrl);
	            // Hides the WebView so that pressBackBtn finishes the activity instead of calling
	            // page history.
	            mWebView.setVisibility(View.GONE);
				rl_failed_to_load.setVisibility(View.VISIBLE);
				WebUtil.printLog("MessageWebViewClient onReceivedError errorCode ="+errorCode);
				//============没有网络或没有登录或没有绑定==============
				if(SPUtil.getInstance().isLogin()){
					if(SPUtil.getInstance().getBindDeviceStatus() == 1){
						//没网络
						if(!isNetworkAvailable(mContext)){		
							webStatus = 3;
						}
					}else{
						//没绑定
						webStatus                = 2;
					}
				}else{
					//没登录
					webStatus                = 1;
				
				}
				if(webStatus == 1){
					loading_failure_cause.setText(mContext.getResources().getString(R.string.loading_failure_of_login));
					studio_button.setText(mContext.getResources().getString(R.string.login));
					rl_failed_to_load.setBackgroundResource(R.drawable.not_login_web_bg);
				}else if(webStatus == 2){
					loading_failure_cause.setText(mContext.getResources().getString(R.string.loading_failure_of_bind));
					studio_button.setText(mContext.getResources().getString(R.string.bind_device));
					rl_failed_to_load.setBackgroundResource(R.drawable.unbind_band_web_bg);
				}else if(webStatus == 3){
					loading_failure_cause.setText(mContext.getResources().getString(R.string.loading_failure_of_network));
					studio_button.setText(mContext.getResources().getString(R.string.open_network));
					rl_failed_to_load.setBackgroundResource(R.drawable.failed_to_load_web_bg);
				}else{
					// 网页加载失败
					webStatus                = 4;
					loading_failure_cause.setText("");
					studio_button.setText(mContext.getResources().getString(R.string.reload));
				}

	        }
	}
	
	
	private boolean isFriendsPageUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(OkHttp.friendsListURL);
		String scheme = target.getScheme();
		String host = target.getHost();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& host != null && host.equalsIgnoreCase(base.getHost());
	}
	
	/**
	 * Installs the navigation and error client, plus a chrome client that drives the progress bar
	 * and shows page confirm() prompts as a native dialog.
	 */
	private void setWebViewClient(){
		
		mWebView.setWebViewClient(new MessageWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the bar at 100 percent. At any lower value it shows the bar again if
				// hidden, so a new load after a finished one shows progress again.
				if (newProgress == 100) {
					webview_progressBar.setVisibility(View.GONE);
				} else {
					if (webview_progressBar.getVisibility() == View.GONE) {
						webview_progressBar.setVisibility(View.VISIBLE);
					}
					webview_progressBar.setProgress(newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				WebUtil.printLog("onReceivedTitle =" + title);
			}

			@Override
			public boolean onJsTimeout() {
				WebUtil.printLog("onJsTimeout =" + super.onJsTimeout());
				return super.onJsTimeout();
			}

			// Returning true tells the WebView the prompt is handled here. The page waits until
			// the dialog calls confirm or cancel on result.
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				showNormalDialog(view, url, message, result);
				return true;
			}
		});
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
	  // Unregisters the receiver that onCreate registered. Each call pairs with one registration,
	  // since both run once per activity instance.
	  super.onDestroy();
	  unRegisterReceiverMethod();
	  removeJavascriptInterfaceMethd();
	}

	/** 判断网络是否连接 */

	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Listens only for the token-update action; mReceiver must be registered here before onDestroy
	 * unregisters it.
	 */
	private void registerReceiverMethod(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("web_token_update_success");
		registerReceiver(mReceiver, intentFilter);
	}
	private void unRegisterReceiverMethod(){
		unregisterReceiver(mReceiver);
	}
	/**
	 * On a token update, posts WEB_TOKEN_UPDATE_SUCCESS_MSG, which re-runs the page task so the
	 * URL carries the member token read at that moment.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		   String action = intent.getAction();
		   if (action.equals("web_token_update_success")) {
			   mHandler.sendEmptyMessage(WEB_TOKEN_UPDATE_SUCCESS_MSG);
		   }
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//处理扫描结果
		if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null) {
		    WebUtil.printLog("解码结果：" + " \n" + data.getStringExtra(DECODED_CONTENT_KEY));
		    // 二维码是成员的 id（个人资料页的二维码），在扫描结果页查看并关注
		    Intent intent = new Intent(this, ScanResultsActivity.class);
		    intent.putExtra("memberid", data.getStringExtra(DECODED_CONTENT_KEY));
		    startActivity(intent);
		}
	}
	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backGroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		//0.0-1.0
		lp.alpha = bgAlpha; 
		getWindow().setAttributes(lp);
	}


	/**
	 * Page callback. It stores the friend key at once, then posts the title and type so that
	 * updateHeader changes views on the main thread.
	 */
	@Override
	public void onUpdateHeader(String title, int type,
			String fuserkey) {
		mFuserkey = fuserkey;
		Message message = new Message();
		message.what = UPDATE_HEADER_MSG;
		message.arg1 = type;
		message.obj = title;
		mHandler.sendMessage(message);
	}

	/**
	 * Page callback that takes the same permission-then-scan route as the more_options button.
	 */
	@Override
	public void OnToScanQRCode() {
		Message message = new Message();
		message.what = TO_SCAN_QR_CODE_MSG;
		mHandler.sendMessage(message);
	}

	/**
	 * Page callback that posts the friend id so the unfollow task starts from the main thread.
	 */
	@Override
	public void OnCancelFriends(String friendsID) {
		Message message = new Message();
		message.what = CANCEL_FRIENDS_MSG;
		message.obj = friendsID;
		mHandler.sendMessage(message);
	}

	/**
	 * Lets the page close this screen directly.
	 */
	@Override
	public void OnFinishFriendsActivity() {
		finish();
	}

	
	/**
	 * Sets the title and remembers the type for Back handling, then chooses the right-hand
	 * control. Type 0 hides all three; types 1 to 4 show only more_options; type 5 shows only
	 * tv_done; type 6 shows only friends_settings. Hidden controls become INVISIBLE, not GONE, so
	 * they keep their space. Any other type changes only the title and backType.
	 */
	private void updateHeader(String title, int type,String fuserkey){
		WebUtil.printLog("js传下的，在此更新标题 onUpdateHeader title ="+title+",type ="+type);
		backType = type;
		tv_title.setText(title);
		switch (type) {
		case 0://正常标题
			WebUtil.printLog("00more_options ="+more_options.getVisibility()+",tv_done ="+tv_done.getVisibility());
			if(more_options.getVisibility() == View.VISIBLE){
				more_options.setVisibility(View.INVISIBLE);
			}
			if(tv_done.getVisibility() == View.VISIBLE){
				tv_done.setVisibility(View.INVISIBLE);	
			}
			if(friends_settings.getVisibility() == View.VISIBLE){
				friends_settings.setVisibility(View.INVISIBLE);	
			}
			break;
		case 1://更多按钮，无右上角按钮
			WebUtil.printLog("11more_options ="+more_options.getVisibility()+",tv_done ="+tv_done.getVisibility());
			if(tv_done.getVisibility() == View.VISIBLE){
				tv_done.setVisibility(View.INVISIBLE);	
			}
			if(friends_settings.getVisibility() == View.VISIBLE){
				friends_settings.setVisibility(View.INVISIBLE);	
			}
			if(more_options.getVisibility() == View.INVISIBLE || more_options.getVisibility() == View.GONE){
				more_options.setVisibility(View.VISIBLE);
			}
			break;
		case 2://更多按钮，有右上角消息小红点
			WebUtil.printLog("22more_options ="+more_options.getVisibility()+",tv_done ="+tv_done.getVisibility());
			if(tv_done.getVisibility() == View.VISIBLE){
				tv_done.setVisibility(View.INVISIBLE);	
			}
			if(friends_settings.getVisibility() == View.VISIBLE){
				friends_settings.setVisibility(View.INVISIBLE);	
			}
			if(more_options.getVisibility() == View.INVISIBLE || more_options.getVisibility() == View.GONE){
				more_options.setVisibility(View.VISIBLE);
			}
			break;
		case 3://更多按钮，右上角没有消息小红点
			WebUtil.printLog("33more_options ="+more_options.getVisibility()+",tv_done ="+tv_done.getVisibility());
			if(tv_done.getVisibility() == View.VISIBLE){
				tv_done.setVisibility(View.INVISIBLE);	
			}
			if(friends_settings.getVisibility() == View.VISIBLE){
				friends_settings.setVisibility(View.INVISIBLE);	
			}
			if(more_options.getVisibility() == View.INVISIBLE || more_options.getVisibility() == View.GONE){
				more_options.setVisibility(View.VISIBLE);
			}
			break;
		case 4://更多按钮，右上角有消息小红点
			WebUtil.printLog("44more_options ="+more_options.getVisibility()+",tv_done ="+tv_done.getVisibility());
			if(tv_done.getVisibility() == View.VISIBLE){
				tv_done.setVisibility(View.INVISIBLE);	
			}
			if(friends_settings.getVisibility() == View.VISIBLE){
				friends_settings.setVisibility(View.INVISIBLE);	
			}
			if(more_options.getVisibility() == View.INVISIBLE || more_options.getVisibility() == View.GONE){
				more_options.setVisibility(View.VISIBLE);
			}
			break;		
		case 5:// tv_done 完成按钮
			WebUtil.printLog("55more_options ="+more_options.getVisibility()+",tv_done ="+tv_done.getVisibility());
			if(tv_done.getVisibility() == View.INVISIBLE || tv_done.getVisibility() == View.GONE){
				tv_done.setVisibility(View.VISIBLE);	
			}
			if(more_options.getVisibility() == View.VISIBLE){
				more_options.setVisibility(View.INVISIBLE);
			}
			if(friends_settings.getVisibility() == View.VISIBLE){
				friends_settings.setVisibility(View.INVISIBLE);	
			}
			break;	
		case 6://设置按钮
			WebUtil.printLog("66more_options ="+more_options.getVisibility()+",tv_done ="+tv_done.getVisibility());
			if(friends_settings.getVisibility() == View.INVISIBLE || friends_settings.getVisibility() == View.GONE){
				friends_settings.setVisibility(View.VISIBLE);	
			}
			if(tv_done.getVisibility() == View.VISIBLE){
				tv_done.setVisibility(View.INVISIBLE);	
			}
			if(more_options.getVisibility() == View.VISIBLE){
				more_options.setVisibility(View.INVISIBLE);
			}
			break;	
		default:
			break;
		}
	}
	
	/**
	 * 更新右上角小红点
	 * @param type
	 */
	private void updatePopMessageIcon(int type){
		switch (type) {
		case 0:
			
			break;
		case 1:
		case 3:
			if(popWinShare!=null)
			popWinShare.updateMessageIcon(false);
			break;
		case 2:
		case 4:
			if(popWinShare!=null)
			popWinShare.updateMessageIcon(true);
			break;
		default:
			break;
		}
	}

	
	/**
	 * While the current URL contains "healthBpList", Back steps through WebView history; otherwise
	 * it follows the header-based rules in pressBackBtn.
	 */
	@Override
	public void onBackPressed() {
		if(indexOfHealthBpList() > -1){
			mWebView.goBack();
		}else{
			pressBackBtn();
		}
	}
	/**
	 * Returns the position of "healthBpList" in the current URL. It is -1 when that text is absent
	 * or before any page has loaded. Callers treat any value above -1 as "WebView history can go
	 * back".
	 */
	private int indexOfHealthBpList(){
		String url = mWebView.getUrl();
		// 网页还没加载时 url 为空
		if(url == null){
			return -1;
		}
		return url.indexOf("healthBpList");
	}
	/**
	 * Finishes at once while the failure panel is showing. Otherwise, header types 0, 1, 2, 5 and
	 * 6 ask the page to go back with goHistory(), and types 3 and 4 close the screen. Any other
	 * value, including the initial -1, uses WebView history only on a "healthBpList" URL and
	 * finishes otherwise.
	 */
	private void pressBackBtn(){
		if(mWebView.getVisibility() == View.GONE){
			finish();
		}else{
		
			switch (backType) {
			case 0://正常标题
				mWebView.loadUrl("javascript:goHistory()");
				break;
			case 1://更多按钮，无右上角图
				mWebView.loadUrl("javascript:goHistory()");
				break;
			case 2://更多按钮，有右上角图
				mWebView.loadUrl("javascript:goHistory()");
				break;
			case 3:
				finish();
				break;
			case 4:
				finish();
				break;
			case 5:// tv_done 完成按钮
				mWebView.loadUrl("javascript:goHistory()");
				break;
			case 6:
				mWebView.loadUrl("javascript:goHistory()");
				break;
			default:
				if(indexOfHealthBpList() > -1){
					mWebView.goBack();
				}else{
					finish();
				}
				break;
			}
		}
	}

	/**
	 * Opens the scanner for a result; onActivityResult receives it under REQUEST_CODE_SCAN.
	 */
	private void toScanQRCode() {
		
		Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
	}
	
	/**
	 * Starts a new task for each request, because an AsyncTask instance can only be executed once.
	 */
	private void cancelFriends(String friendsID){
		aysncTaskCancelFriends  at = new aysncTaskCancelFriends();
		at.execute(friendsID);
	}
	
	/**
	 * Popup item handler. It dismisses the popup and restores full window alpha before acting, so
	 * popWinShare must be set when its items can be clicked.
	 */
	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			popWinShare.dismiss();
			backGroundAlpha(1.0f);
			switch (v.getId()) {
			case R.id.layout_add_friends:
				WebUtil.printLog("layout_add_friends");
				Message message = new Message();
				message.what = TO_SCAN_QR_CODE_MSG;
				mHandler.sendMessage(message);
				break;
			case R.id.layout_business_card:
				WebUtil.printLog("layout_business_card");
				Intent intent = new Intent(FriendsActivity.this, PersonageActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_message:
				WebUtil.printLog("layout_message");
				mWebView.loadUrl("javascript:load('message')");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Runs the become-friends request only when the user is logged in, has bind status 1 and has a
	 * network. Otherwise it records the blocking reason in webStatus and returns 0. The result is
	 * only logged.
	 */
	private class aysncTaskBecomeFriends extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Integer... btns) {
			webStatus = 0;
			long starTime = System.currentTimeMillis();
			int flag      = 0;
			if(SPUtil.getInstance().isLogin()){
				//登录情况下
				if(SPUtil.getInstance().getBindDeviceStatus() == 1){
					//绑定的情况下
					if(isNetworkAvailable(mContext)){//联网
						WebUtil.printLog("doInBackground");
						
						FriendsHttpPostUtils friendsHttpPostUtils = FriendsHttpPostUtils.getInstance(mContext);
						flag = friendsHttpPostUtils.becomeFriends("abc");
					}else{
						//没有联网
						webStatus                = 3;
					}
				  
				}else{
					//没绑定
					webStatus                = 2;
				}
			}else{
				//没登录
				webStatus                = 1;
			}
			WebUtil.printLog(" 耗时"+(System.currentTimeMillis()-starTime)+" 豪秒");
			return flag;
		}

		@Override
		protected void onPostExecute(Integer flag) {
			super.onPostExecute(flag);
			WebUtil.printLog(" aysncTaskBecomeFriends webStatus ="+webStatus+",flag ="+flag);
		}
	}
	
	
	/**
	 * Same login, bind and network gate as above, then sends the unfollow request for btns[0]. A
	 * result of 1 makes the page reload its index; any other result is only logged.
	 */
	private class aysncTaskCancelFriends extends AsyncTask<String, Integer, Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(String... btns) {
			webStatus = 0;
			long starTime = System.currentTimeMillis();
			int flag      = 0;
			if(SPUtil.getInstance().isLogin()){
				//登录情况下
				if(SPUtil.getInstance().getBindDeviceStatus() == 1){
					//绑定的情况下
					if(isNetworkAvailable(mContext)){//联网
						String friendsID = btns[0];
						WebUtil.printLog("aysncTaskCancelFriends doInBackground   friendsID ="+friendsID);
						
						FriendsHttpPostUtils friendsHttpPostUtils = FriendsHttpPostUtils.getInstance(mContext);
						flag = friendsHttpPostUtils.cancelFriends(friendsID);
					}else{
						//没有联网
						webStatus                = 3;
					}
				  
				}else{
					//没绑定
					webStatus                = 2;
				}
			}else{
				//没登录
				webStatus                = 1;
			}
			WebUtil.printLog(" 耗时"+(System.currentTimeMillis()-starTime)+" 豪秒");
			return flag;
		}

		@Override
		protected void onPostExecute(Integer flag) {
			super.onPostExecute(flag);
			WebUtil.printLog(" aysncTaskCancelFriends webStatus ="+webStatus+",flag ="+flag);
			if(flag == 1){//取消关注成功
				//更新网页
				mWebView.loadUrl("javascript:reloadIndex()");
			}
		}
	}
	
	/**
	 * Builds the friends list URL in the background and, back on the main thread, shows either the
	 * page or the failure panel. The url field is the handoff between the two steps. The returned
	 * "0" is not used.
	 */
	private class aysncTaskinitViewPage extends AsyncTask<Integer, Integer, String>{
		String url = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected  String doInBackground(Integer... btns) {
			// This task checks login and network only, not bind status. A missing URL here
			// therefore comes with webStatus 1 (logged out) or 3 (offline).
			webStatus = 0;
			long starTime = System.currentTimeMillis();
			if(SPUtil.getInstance().isLogin()){
				if(isNetworkAvailable(mContext)){
					WebUtil.printLog("doInBackground");
					String token = SPUtil.getInstance().getMemberToken();
					// Appends the query pairs directly to friendsListURL, so the base must already
					// end where a parameter can start. For example, member id 42 with token t adds
					// "memId=42&token=t".
					url = OkHttp.friendsListURL+"memId="+SPUtil.getInstance().getMemberId()+"&token="+token;
				}else{
					//没有联网
					webStatus                = 3;
				}
			}else{
				//没登录
				webStatus                = 1;
			}
			WebUtil.printLog(" 耗时"+(System.currentTimeMillis()-starTime)+" 豪秒");
			return "0";
		}

		@Override
		protected  void onPostExecute(String result) {
			super.onPostExecute(result);
			WebUtil.printLog(" webStatus ="+webStatus);
			// A non-empty URL shows and loads the page and hides the panel. A null URL shows the
			// panel with the text, button label and background that match webStatus.
			if(url != null && !url.equals("")){//显示加载的web页面
				WebUtil.printLog(" 加载网页");
				mWebView.setVisibility(View.VISIBLE);
				mWebView.getSettings().setJavaScriptEnabled(true);
			    mWebView.loadUrl(url);
				rl_failed_to_load.setVisibility(View.GONE);
			}else{//显示加载失败的界面
				mWebView.setVisibility(View.GONE);
				rl_failed_to_load.setVisibility(View.VISIBLE);
				if(webStatus == 1){
					loading_failure_cause.setText(mContext.getResources().getString(R.string.loading_failure_of_login));
					studio_button.setText(mContext.getResources().getString(R.string.login));
					rl_failed_to_load.setBackgroundResource(R.drawable.not_login_web_bg);
				}else if(webStatus == 2){
					loading_failure_cause.setText(mContext.getResources().getString(R.string.loading_failure_of_bind));
					studio_button.setText(mContext.getResources().getString(R.string.bind_device));
					rl_failed_to_load.setBackgroundResource(R.drawable.unbind_band_web_bg);
				}else if(webStatus == 3){
					loading_failure_cause.setText(mContext.getResources().getString(R.string.loading_failure_of_network));
					studio_button.setText(mContext.getResources().getString(R.string.open_network));
					rl_failed_to_load.setBackgroundResource(R.drawable.failed_to_load_web_bg);
				}else{
					// 网页加载失败
					webStatus                = 4;
					loading_failure_cause.setText("");
					studio_button.setText(mContext.getResources().getString(R.string.reload));
				}
			}
		}
	}
	/**
	 * Fetches friend base info behind the same login, bind and network gate. It returns null when
	 * the gate blocks, and logs the fields when a result arrives.
	 */
	private class aysncTaskGetFriendsBaseInfo extends AsyncTask<Integer, Integer, FriendsBaseInfo>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected  FriendsBaseInfo doInBackground(Integer... btns) {
			webStatus = 0;
			FriendsBaseInfo friendsBaseInfo = null;
			long starTime = System.currentTimeMillis();
			if(SPUtil.getInstance().isLogin()){
				//登录情况下
				if(SPUtil.getInstance().getBindDeviceStatus() == 1){
					//绑定的情况下
					if(isNetworkAvailable(mContext)){//联网
						WebUtil.printLog("doInBackground");
						
						FriendsHttpPostUtils friendsHttpPostUtils = FriendsHttpPostUtils.getInstance(mContext);
						friendsBaseInfo = friendsHttpPostUtils.friendBaseInfo("abc");
						
					}else{
						//没有联网
						webStatus                = 3;
					}
				  
				}else{
					//没绑定
					webStatus                = 2;
				}
			}else{
				//没登录
				webStatus                = 1;
			}
			WebUtil.printLog(" 耗时"+(System.currentTimeMillis()-starTime)+" 豪秒");
			return friendsBaseInfo;
		}

		@Override
		protected  void onPostExecute( FriendsBaseInfo friendsBaseInfo) {
			super.onPostExecute(friendsBaseInfo);
			WebUtil.printLog(" webStatus ="+webStatus+",friendsBaseInfo ="+friendsBaseInfo);
			if(friendsBaseInfo != null){
				WebUtil.printLog(" flag ="+friendsBaseInfo.getFlag()+",headUrl ="+friendsBaseInfo.getHeadUrl()+",nick ="+friendsBaseInfo.getNick()+",follow ="+friendsBaseInfo.getFollow());
			}
		}
	}
	
	/**
	 * Shows a two-button dialog for a page confirm(). Confirm and cancel each resolve the JsResult
	 * and then dismiss the dialog, so the waiting script resumes either way.
	 */
	private void showNormalDialog(WebView view, String url, String message, final JsResult result){
   	 NoTitleDoubleDialog.Builder builder = new NoTitleDoubleDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						dialog.dismiss();
					}
				});
        builder.setNegativeButton(getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
						dialog.dismiss();
					}
				});
		builder.create().show();
		builder.setMessage(message);
   }
	
	/**
	 * Called from onDestroy. When the WebView exists, it removes these three named interfaces from
	 * it.
	 */
	private void removeJavascriptInterfaceMethd() {
		if (mWebView != null) {
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			mWebView.removeJavascriptInterface("accessibility");
			mWebView.removeJavascriptInterface("accessibilityTraversal");
		}

	}
	

}
