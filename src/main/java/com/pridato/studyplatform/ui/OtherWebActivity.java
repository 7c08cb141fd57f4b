/*
 * Hosts the study web app inside an AgentWeb container built on a DWebView, so page scripts can
 * reach both the JsApi objects and an "android" interface object. onCreate picks the start address
 * from stored preferences, or from a default with an optional homework route, and InitWebview
 * loads it with a timestamp query. A progress dialog stays up until the web client reports that
 * the page finished or failed. Page file inputs are answered with one image picked through Boxing
 * under request code 901, and the pending upload callback is resolved in onActivityResult.
 * Lifecycle calls are forwarded to AgentWeb, and each resume notifies the page through the
 * nativeOnShow handler.
 */
package com.pridato.studyplatform.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.flyco.dialog.widget.NormalListDialog;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebSettingsImpl;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.MiddlewareWebChromeBase;
import com.just.agentweb.MiddlewareWebClientBase;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.pridato.framework.ui.BaseTopBarActivity;
import com.pridato.framework.utilcode.util.FileUtils;
import com.pridato.framework.utilcode.util.LogUtils;
import com.pridato.framework.utilcode.util.NetworkUtils;
import com.pridato.framework.utilcode.util.TimeUtils;
import com.pridato.studyplatform.AppApplication;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.service.LocationService;
import com.pridato.studyplatform.tools.AndroidInterface;
import com.pridato.studyplatform.tools.JsApi;
import com.pridato.studyplatform.tools.MiddlewareChromeClient;
import com.pridato.studyplatform.tools.MiddlewareWebViewClient;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class OtherWebActivity extends BaseTopBarActivity {

	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private static final int MSG_USERID_FOUND = 5;

	private LinearLayout mWebLayout;
	private AgentWeb mAgentWeb;
	private WebView webView;
	private NormalListDialog opitonDialog;
	/**
	 * Pending callback from the newer file-chooser path, which takes a Uri array. It is held until
	 * the picker returns and is set back to null once answered.
	 */
	private ValueCallback<Uri[]> mUploadFiles;
	/**
	 * Pending callback from the older file-chooser path, which takes a single Uri. It is answered
	 * and cleared the same way as mUploadFiles.
	 */
	private ValueCallback<Uri>   mUploadFile;
	private MiddlewareWebViewClient middlewareWebViewClient;
	private MiddlewareChromeClient   middlewareChromeClient;
	private DWebView dwebView;
	private CompletionHandler<String> JsHandler;
	private CompletionHandler<String> LocationJsHandler;
	private LocationService locationService;
	/**
	 * Set to false the first time permissions() sees every requested permission granted.
	 */
	private boolean permissionsFirst = true;

	private IWXAPI api;
	private String action;
	private String courseId;
	private String childId;

	private String BaseUrl = "";
	private String JumpURL = "";
	private String[] mStringItems = {"刷新", "设置URL", "当前URL"};
	private boolean isLoaded = false;
	private String H5Message = "";


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the latest message extra is kept, so a new intent replaces any earlier value, and
		// the value becomes null when the extra is absent.
		H5Message = intent.getStringExtra("STUDY_MESSAGEDATA");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_main);
		SettingTopHide();

		mWebLayout=findViewById(R.id.web_layout);
		action = getIntent().getStringExtra("action");
		courseId = getIntent().getStringExtra("courseId");
		childId = getIntent().getStringExtra("childId");
		LogUtils.e("courseId="+courseId+"\n"+childId);
		// An address stored under the "CURL" key takes priority. The defaults below apply only
		// when it is missing or empty, and in that case the action extra must be present.
		BaseUrl = AppApplication.getSpUtils().getString("CURL");
		if (TextUtils.isEmpty(BaseUrl)) {
			BaseUrl = "https://portal.example/app/";
			if (action.equals("homeworkpage")) {
				// For the homework action the page route is appended as a hash path. For example,
				// courseId 12 and childId 3 give the default base followed by
				// "#/homeworkpage/12/3".
				BaseUrl = "https://portal.example/app/"+"#/"+action+"/"+courseId+"/"+childId;
			}
		}
		InitWebview();

	}



	private void InitWebview(){

		// The current time in milliseconds is appended as the t query value, so each launch
		// requests a different address.
		JumpURL = BaseUrl+"?t="+TimeUtils.getNowMills();
		dwebView = new DWebView(this);
		// Registers JsApi in the default namespace of the DWebView. That view is handed to
		// AgentWeb below, so the loaded page can call it.
		dwebView.addJavascriptObject(new JsApi(this), null);
		dwebView.addJavascriptObject(new JsApi(this), null);
		  // The progress dialog opens only when WiFi or mobile data is switched on. onPageFinished
		  // or onReceivedError in the web client closes it.
		  checkNetWork();
		// AgentWeb wraps the prepared DWebView instead of creating its own view. It also attaches
		// the middleware clients and the custom main-frame error layout, and asks the user before
		// links are handed to other apps.
		mAgentWeb = AgentWeb.with(this)
				.setAgentWebParent(mWebLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
				.closeIndicator()
				.setAgentWebWebSettings(new AgentWebSettingsImpl())
				.useMiddlewareWebChrome(getMiddlewareWebChrome())
				.useMiddlewareWebClient(getMiddlewareWebClient())
				.setWebView(dwebView)
				.setMainFrameErrorView(R.layout.webview_error,R.id.tv_load_more)
				.setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
				.setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
				.createAgentWeb()
				.ready()
				.go(JumpURL);
		// Exposes an AndroidInterface to page scripts under the name "android", alongside the
		// JsApi objects.
		mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb, this));
		webView = mAgentWeb.getWebCreator().getWebView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setAcceptThirdPartyCookies exists only from API 21, hence the version check.
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

	}



	@Override
	protected void onErrorPageClick(View view) {
		super.onErrorPageClick(view);
		// Reopens the loading dialog before reloading, and the web client callbacks dismiss it
		// again.
		showXProgerssDialog("加载中");
		mAgentWeb.getUrlLoader().reload(); // 再次刷新。
	}


	/**
	 * 获取 MiddlewareWebClientBase
	 */
	protected MiddlewareWebClientBase getMiddlewareWebClient() {
		// The custom error view is shown only for the page itself, not its sub-resources, while
		// isLoaded is false. The progress dialog is closed in either case.
		return middlewareWebViewClient=new MiddlewareWebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				if (!isLoaded && request.isForMainFrame()){
					ErrorPageShow();
				}
				dismissXProgerssDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissXProgerssDialog();
			}
		};
	}


	/**
	 * 获取MiddlewareWebChrome
	 */
	protected MiddlewareWebChromeBase getMiddlewareWebChrome() {
		return middlewareChromeClient=new MiddlewareChromeClient() {

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				// Keeps the callback for onActivityResult and returns true, which tells the
				// WebView the callback will be answered later. The picker allows one image even
				// when the page accepts several.
				mUploadFiles = filePathCallback;
				tackPhoto(1);
				return true;
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				// Older WebView path with a single-Uri callback. It is handled the same way, but
				// has no return value.
				mUploadFile = uploadMsg;
				tackPhoto(1);
			}
		};
	}
	private void tackPhoto(int num) {
		// Single-image mode with GIFs allowed and a camera entry. The choice comes back to
		// onActivityResult under request code 901.
		BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG);
		config.needGif().needCamera(R.mipmap.ic_boxing_camera_white).withMaxCount(num);
		Boxing.of(config).withIntent(this,BoxingActivity.class).start(this, 901);

	}
	/**
	 * 判断网络情况
	 */
	private void checkNetWork(){
		if (NetworkUtils.getWifiEnabled()||NetworkUtils.getMobileDataEnabled()){
			showXProgerssDialog("加载中");
		}
	}
	/**
	 * Requests location, phone state and both storage permissions together. RxPermissions emits
	 * true only when all four are granted, and any denial closes the activity.
	 */
	public void permissions(){
		new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
		).subscribe(granted -> {
			if (granted){
				// 已获取权限
				if (permissionsFirst){
					permissionsFirst = false;
				}

			}else {
				// 未获取权限
				finish();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only picker results that were not cancelled are answered here; cancellations fall
		// through to the block below.
		if (requestCode==901&&resultCode!=RESULT_CANCELED){

			if (Boxing.getResult(data).size()>0){
				// Only the first picked image is used. Its path becomes a file Uri written into
				// the result intent, so both callbacks below read it through data.getData().
				ImageMedia media=(ImageMedia) Boxing.getResult(data).get(0);
				if (media!=null){
					data.setData(Uri.fromFile(FileUtils.getFileByPath(media.getPath())));
				}
			}

			if (mUploadFile != null) {
				// A missing intent, or any result code other than RESULT_OK, is reported as null.
				Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
				mUploadFile.onReceiveValue(result);
				// Clearing the callback after one call answers each chooser request exactly once,
				// so the next request starts fresh.
				mUploadFile = null;
			}
			if (mUploadFiles != null) {
				Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
				// The newer path always receives a one-element array, and that element is null
				// when no image came back.
				mUploadFiles.onReceiveValue(new Uri[]{result});
				mUploadFiles=null;
			}
		}
		// On cancellation, both pending callbacks receive null, so the page's file request ends
		// without a file.
		if (resultCode== RESULT_CANCELED){
			if (mUploadFiles != null) {

				mUploadFiles.onReceiveValue(null);
				mUploadFiles=null;
			}
			if (mUploadFile != null) {
				mUploadFile.onReceiveValue(null);
				mUploadFile = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// AgentWeb sees the key first; for example, back steps through the page history. Only keys
		// it does not handle reach the default activity handling.
		if (mAgentWeb.handleKeyEvent(keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Pauses the web view before the framework pause. onResume and onDestroy forward to
		// AgentWeb in the same way.
		mAgentWeb.getWebLifeCycle().onPause();
		super.onPause();
	}
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		mAgentWeb.getWebLifeCycle().onResume();
		// Each resume calls the page's nativeOnShow handler with one empty string argument and
		// only logs what it returns.
		dwebView.callHandler("nativeOnShow", new Object[]{""}, new OnReturnValue<String>() {
			@Override
			public void onValue(String retValue) {
				LogUtils.e(retValue);
			}
		});
		// Permissions are requested on every resume while AppApplication.isRealLaunch() is true,
		// so a denial closes the activity whenever it comes back to the front.
		if (AppApplication.isRealLaunch()){
			permissions();
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mAgentWeb.getWebLifeCycle().onDestroy();
		super.onDestroy();
	}

	public static final int SDK_PAY_FLAG = 1;
}
