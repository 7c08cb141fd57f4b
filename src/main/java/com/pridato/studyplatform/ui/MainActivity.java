/*
 * Hosts the app's web front end in a DWebView wrapped by AgentWeb and links it to native features:
 * WeChat login, device location, image picking for file inputs, keeping the screen on, and update
 * checks. onCreate reads the base URL from preferences, starts the download service, opens the
 * guide or launch screen, builds the web view and registers with the WeChat API, in that order.
 * Public methods such as WxLogin and getLocation store a CompletionHandler and complete it later
 * from EventBus events, server replies or location callbacks. Native code can also call page
 * handlers on dwebView. Push payloads from the starting or a new intent become a hash route with
 * tag_type and tag_value. Dangerous permissions are requested on resume, and the update check,
 * location listener and folder creation start once they are granted.
 */
package com.pridato.studyplatform.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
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
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pridato.framework.subutil.util.GsonUtils;
import com.pridato.framework.ui.BaseTopBarActivity;
import com.pridato.framework.utilcode.util.FileUtils;
import com.pridato.framework.utilcode.util.LogUtils;
import com.pridato.framework.utilcode.util.NetworkUtils;
import com.pridato.framework.utilcode.util.SDCardUtils;
import com.pridato.framework.utilcode.util.TimeUtils;
import com.pridato.framework.utilcode.util.ToastUtils;
import com.pridato.framework.utils.Convert;
import com.pridato.studyplatform.AppApplication;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.entity.JPushMessageEnvent;
import com.pridato.studyplatform.entity.LocationEntity;
import com.pridato.studyplatform.entity.TargetEntiy;
import com.pridato.studyplatform.entity.WXLoginEntity;
import com.pridato.studyplatform.entity.wxCode;
import com.pridato.studyplatform.entity.wxOpenId;
import com.pridato.studyplatform.http.JsonObserver;
import com.pridato.studyplatform.http.ServerApi;
import com.pridato.studyplatform.service.DownloadService;
import com.pridato.studyplatform.service.LocationService;
import com.pridato.studyplatform.tools.AndroidInterface;
import com.pridato.studyplatform.tools.FileManage;
import com.pridato.studyplatform.tools.JsApi;
import com.pridato.studyplatform.tools.MiddlewareChromeClient;
import com.pridato.studyplatform.tools.MiddlewareWebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class MainActivity extends BaseTopBarActivity {
    public static final int SDK_PAY_FLAG = 1;
    private static final int MSG_SMSSDK_CALLBACK = 1;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;
    private static final int MSG_USERID_FOUND = 5;
    private String[] mStringItems = {"刷新", "设置URL", "当前URL"};
    private NormalListDialog opitonDialog;
    private AgentWeb mAgentWeb;
    private WebView webView;
    private DWebView dwebView;
    private LinearLayout mWebLayout;
    private IWXAPI api;
    /**
     * Read from the "CURL" preference in onCreate, falling back to a fixed address when that is
     * empty; every page URL is built from it, so it must be set before InitWebview runs.
     */
    private String BaseUrl = "";
    /**
     * Last URL built for loading; each build appends "?t=" with the current milliseconds, so with
     * a base B and time 1000 the plain form is B?t=1000.
     */
    private String JumpURL = "";
    /**
     * Gate for jumpPage and for the error page; it stays false until setLoaded(true) is called.
     */
    private boolean isLoaded = false;
    /**
     * Pending answer for WxLogin; each call replaces the previous one, and it is completed from
     * onWxCodeEvent or getOpenId.
     */
    private CompletionHandler<String> JsHandler;
    /**
     * Pending answer for getLocation, completed by the listener registered in startLocation; a
     * newer request replaces an older one.
     */
    private CompletionHandler<String> LocationJsHandler;
    private MiddlewareWebViewClient middlewareWebViewClient;
    private MiddlewareChromeClient middlewareChromeClient;
    private LocationService locationService;
    private BDAbstractLocationListener locationListener;
    /**
     * Pending file-chooser answers from the page: the Uri[] form comes from onShowFileChooser, the
     * single Uri form from openFileChooser. Each is answered once in onActivityResult and then set
     * to null.
     */
    private ValueCallback<Uri[]> mUploadFiles;
    private ValueCallback<Uri> mUploadFile;
    private String H5Message = "";
    /**
     * Lets the download listener show its toast only on the first progress event it receives.
     */
    private boolean isFirst = true;
    /**
     * Keeps the once-only work after a permission grant from running again on later resumes.
     */
    private boolean permissionsFirst = true;
    /**
     * Created without reference counting, so one release undoes any number of acquire calls.
     */
    private PowerManager.WakeLock mWakeLock;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored payload; a missing or empty extra leaves the current
        // page as it is.
        H5Message = intent.getStringExtra("STUDY_MESSAGEDATA");
        if (!TextUtils.isEmpty(H5Message)) {
            jumpPage(H5Message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_main);
        SettingTopHide();
        setFunctionModel(FunctionType.multilevel);
        mWebLayout = findViewById(R.id.web_layout);
        // Paired with the unregister in onDestroy; registration is needed before wxCode or
        // TargetEntiy events can reach this activity.
        EventBus.getDefault().register(this);
        BaseUrl = AppApplication.getSpUtils().getString("CURL");
        if (TextUtils.isEmpty(BaseUrl)) {
            BaseUrl = "https://www.campus.example/app/";
        }
        // 启动下载服务
        startService(new Intent(mContext, DownloadService.class));
        XGPushInit();
        // 加载图
        launchInit();
        //初始化Webview
        InitWebview();
        //注册微信登陆
        regToWx();
    }

    @SuppressLint("InvalidWakeLockTag")
    private void InitWebview() {
        // The launch intent's payload picks the first route: with type "notice" and tag_value "7",
        // JumpURL becomes BaseUrl?t=<millis>#/main?tag_type=notice&tag_value=7.
        H5Message = getIntent().getStringExtra("STUDY_MESSAGEDATA");
        if (!TextUtils.isEmpty(H5Message)) {
            JPushMessageEnvent envent = GsonUtils.fromJson(H5Message, JPushMessageEnvent.class);
            JumpURL = BaseUrl + "?t=" + TimeUtils.getNowMills() + "#/main?tag_type=" + envent.getType() + "&tag_value=" + envent.getTag_value();
        } else {
            JumpURL = BaseUrl + "?t=" + TimeUtils.getNowMills();
        }
        // Built here so it can be passed to setWebView below; the same object is kept in dwebView
        // for callHandler calls into the page.
        dwebView = new DWebView(this);
        dwebView.addJavascriptObject(new JsApi(this), null);
        // Shows the progress dialog only when Wi-Fi or mobile data is on; the middleware web
        // client dismisses it when the page finishes or fails.
        checkNetWork();
        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(mWebLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams ,第一个参数和第二个参数应该对应。
                .closeIndicator()
                .setAgentWebWebSettings(new AgentWebSettingsImpl())//设置 IAgentWebSettings
                .useMiddlewareWebChrome(getMiddlewareWebChrome())
                .useMiddlewareWebClient(getMiddlewareWebClient())
                .setWebView(dwebView)
                .setMainFrameErrorView(R.layout.webview_error, R.id.tv_load_more)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .createAgentWeb()
                .ready()
                .go(JumpURL);
        //注入
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb, this));
        //5.1以上cookie第三方配置
        webView = mAgentWeb.getWebCreator().getWebView();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        //保持常亮
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // Only created here; setScreenEnable acquires or releases it and onPause releases it.
            // Without a PowerManager the lock stays null and those calls do nothing.
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");
            mWakeLock.setReferenceCounted(false);
        }
    }

    public void setScreenEnable(String flag) {
        // Only the exact flag "dakai" acquires the lock; any other value, null included, releases
        // it.
        if ("dakai".equals(flag)) {
            LogUtils.e("111flag--->" + flag);
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        } else {
            LogUtils.e("222flag--->" + flag);
            if (mWakeLock != null) {
                mWakeLock.release();
            }
        }
    }

    private void launchInit() {
        // This local shadows the isFirst field; it reads the stored first-run flag, which defaults
        // to true.
        boolean isFirst = AppApplication.getSpUtils().getBoolean("APP_FIRST", true);
        if (isFirst) {
            // Cleared before the guide starts, so the next start opens LaunchActivity even if the
            // guide is left early.
            AppApplication.getSpUtils().put("APP_FIRST", false);
            this.startActivity(new Intent(this, GuideActivity.class));
        } else {
            this.startActivity(new Intent(this, LaunchActivity.class));
        }
    }

    private void videoUtils() {
        // Video files are listed only when external storage is available; otherwise a toast is
        // shown.
        if (SDCardUtils.isSDCardEnableByEnvironment()) {
            FileManage.getVideoFileList(this);
        } else {
            ToastUtils.showLong("当前手机的SD卡不可用");
        }
    }

    private void regToWx() {
        // The same app id creates the API object and registers it; WxLogin sends its request
        // through this api, so regToWx must run before any login.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * 更新APP
     */
    private void UpdataApp() {
        // Beta is configured before Bugly.init is called. The automatic check is off and initDelay
        // is 2 * 1000 = 2000 ms, so the update check here is the checkUpgrade call after init.
        Beta.autoInit = true;
        Beta.initDelay = 2 * 1000;
        Beta.autoCheckUpgrade = false;
        Beta.largeIconId = R.mipmap.icon_512;
        Beta.smallIconId = R.mipmap.icon_512;
        Beta.enableNotification = true;
        Beta.enableHotfix = false;
        Beta.downloadListener = new DownloadListener() {
            @Override
            public void onReceive(DownloadTask task) {
                // This isFirst is the activity field, so only the first onReceive during the
                // activity's life shows the toast.
                if (isFirst) {
                    isFirst = false;
                    ToastUtils.showLong("后台下载中...");
                }
            }

            @Override
            public void onCompleted(DownloadTask task) {
            }

            @Override
            public void onFailed(DownloadTask task, int code, String msg) {

            }
        };
        Bugly.init(getApplicationContext(), "BUGLY_APP_ID_PLACEHOLDER", false);
        Beta.checkUpgrade(false, false);
    }

    private void XGPushInit() {
    }

    // JS调用或者其他回调事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTargetEntiyEvent(TargetEntiy targetEntiy) {
        // Only the "homeworkpage" action is forwarded, as the entity's JSON, to the page handler
        // "nativeCallPage"; other actions are ignored and the reply is only logged.
        if (targetEntiy.getAction().equals("homeworkpage")) {
            dwebView.callHandler("nativeCallPage", new Object[]{GsonUtils.toJson(targetEntiy)}, result -> LogUtils.e(result));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxCodeEvent(wxCode wxCode) {
        // Second step of the login started by WxLogin: a non-empty code is exchanged for an
        // openid, and an empty code answers the page with "".
        if (!TextUtils.isEmpty(wxCode.getCode())) {
            getOpenId(wxCode.getCode());
        } else {
            JsHandler.complete("");
        }
    }

    public void jumpPage(String messageEnvent) {
        // Push taps that arrive before the page reports it is loaded are dropped with a toast, not
        // queued.
        if (!isLoaded) {
            ToastUtils.showLong("app初始化中");
            return;
        }
        JPushMessageEnvent envent = null;
        // A payload that cannot be parsed, or that parses to null, leaves the current page
        // unchanged.
        try {
            envent = Convert.fromJson(messageEnvent, JPushMessageEnvent.class);
        } catch (Exception e) {
            LogUtils.e("messageEnvent---->Exception");
        }

        if (envent == null) {
            return;
        }
        // Same route format as in InitWebview, with a fresh time value, loaded into the existing
        // web view rather than a new one.
        JumpURL = BaseUrl + "?t=" + TimeUtils.getNowMills() + "#/main?tag_type=" + envent.getType() + "&tag_value=" + envent.getTag_value();
        LogUtils.e("JumpURL--->" + JumpURL);
        mAgentWeb.getUrlLoader().loadUrl(JumpURL);
    }

    public void setLoaded(boolean loaded) {
        this.isLoaded = loaded;
    }

    @Override
    protected void onErrorPageClick(View view) {
        super.onErrorPageClick(view);
        // The dialog is dismissed by the middleware client's onPageFinished or onReceivedError
        // after the reload.
        showXProgerssDialog("加载中");
        mAgentWeb.getUrlLoader().reload();
    }


    /**
     * 登陆微信
     * @param handler
     */
    public void WxLogin(CompletionHandler<String> handler) {
        // Stored for later: onWxCodeEvent takes the code from a wxCode event, and the page is
        // answered there or in getOpenId.
        JsHandler = handler;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        api.sendReq(req);
    }

    //获取openId
    private void getOpenId(String code) {
        // Exchanges the code through ServerApi. On success the page gets a WXLoginEntity JSON
        // holding the openid, with its other three fields empty; on error it gets "".
        ServerApi.getOpenId(code).subscribe(new JsonObserver<String>(this) {
            @Override
            public void onNext(String json) {
                wxOpenId openId = Convert.fromJson(json, wxOpenId.class);
                // No answer is sent if no login handler is stored.
                if (JsHandler != null) {
                    WXLoginEntity wxLoginEntity = new WXLoginEntity(openId.getOpenid(), "", "", "");
                    JsHandler.complete(GsonUtils.toJson(wxLoginEntity));
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                JsHandler.complete("");
            }
        });
    }

    /**
     * 获取经纬度
     */

    private void startLocation() {
        // Uses the application's shared LocationService, so the listener is registered here and
        // removed again in onDestroy.
        locationService = ((AppApplication) getApplication()).locationService;
        //注册监听
        locationService.registerListener(locationListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                LogUtils.e("getLocation33333--->" + location.getTime() + "\n" + location.getLatitude());
                // A server-side failure answers the page with "" so its request does not stay
                // open.
                if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                    LogUtils.e("TypeServerError   ");
                    LocationJsHandler.complete("");
                    return;
                }

                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Only fixes with both coordinates above zero are saved and sent: 31.2 and 121.5
                // pass, while 0.0 for either one skips saving and answering, and the handler stays
                // pending.
                if (latitude > 0d && longitude > 0d) {
                    LocationEntity locationEntity = new LocationEntity(location.getLatitude(), location.getLongitude(), location.getAddrStr(), location.getLocationDescribe());
                    // Saved to the "LOCATION" preference as JSON, and then that same stored string
                    // is sent to the page.
                    AppApplication.getSpUtils().put("LOCATION", GsonUtils.toJson(locationEntity));
                    if (LocationJsHandler != null) {
                        LogUtils.e(AppApplication.getSpUtils().getString("LOCATION"));
                        LocationJsHandler.complete(AppApplication.getSpUtils().getString("LOCATION"));
                    }
                }
            }
        });
        // Options are applied after the listener is registered; each later getLocation call then
        // asks for a fix with requestLocation.
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
    }

    public void getLocation(CompletionHandler<String> handler) {
        LocationJsHandler = handler;
        // The location service is there only once the permissions are granted; until then "".
        if (locationService == null) {
            handler.complete("");
            return;
        }
        // The answer arrives later in the listener from startLocation, which completes
        // LocationJsHandler.
        locationService.requestLocation();
    }

    protected MiddlewareWebClientBase getMiddlewareWebClient() {
        return middlewareWebViewClient = new MiddlewareWebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The error page appears only for main-frame failures before the page reports it
                // is loaded; failing sub-resources and later errors just close the dialog.
                if (!isLoaded && request.isForMainFrame()) ErrorPageShow();
                dismissXProgerssDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissXProgerssDialog();
            }

        };
    }

    protected MiddlewareWebChromeBase getMiddlewareWebChrome() {
        return middlewareChromeClient = new MiddlewareChromeClient() {

            // For Lollipop 5.0+ Devices
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Keeping the callback and returning true leaves the page waiting until
                // onActivityResult answers; the picker allows one image.
                mUploadFiles = filePathCallback;
                tackPhoto(1);
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // Older chooser form with a single Uri answer; it opens the same picker.
                mUploadFile = valueCallback;
                tackPhoto(1);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Copies page console output to logcat with its line and source.
                Log.e("js----->", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        };
    }

    private void tackPhoto(int count) {
        // Single-image mode with GIFs and camera allowed, and count caps the selection; request
        // code 901 is the one onActivityResult matches.
        BoxingConfig singleImgConfig = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG);
        singleImgConfig.needGif().needCamera(R.mipmap.ic_boxing_camera_white).withMaxCount(count);
        Boxing.of(singleImgConfig).withIntent(this, BoxingActivity.class).start(this, 901);
    }

    private void checkNetWork() {
        if (NetworkUtils.getWifiEnabled() || NetworkUtils.getMobileDataEnabled()) {
            showXProgerssDialog("加载中");
        }
    }

    public void permissions() {
        new RxPermissions(this)
                .request(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    // RxPermissions emits true only when all four are granted. That starts the
                    // update check, the location listener and the app folder once; any refusal
                    // closes the activity.
                    if (granted) {
                        if (permissionsFirst) {
                            permissionsFirst = false;
                            UpdataApp();
                            startLocation();
                            FileManage.createOrExistsDir();
                        }
                    } else {
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a pick that was not cancelled, the first chosen image's path becomes a file Uri set
        // on the result intent, which the callbacks below then read.
        if (requestCode == 901 && resultCode != RESULT_CANCELED) {
            if (Boxing.getResult(data).size() > 0) {
                ImageMedia imageMedia = (ImageMedia) Boxing.getResult(data).get(0);
                if (imageMedia != null)
                    data.setData(Uri.fromFile(FileUtils.getFileByPath(imageMedia.getPath())));
            }
            if (mUploadFile != null) {
                // Only RESULT_OK with an intent gives a Uri; other codes answer null. Each
                // callback is nulled after its answer so a later result cannot reach it.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                mUploadFile.onReceiveValue(result);
                mUploadFile = null;
            }
            if (mUploadFiles != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                mUploadFiles.onReceiveValue(new Uri[]{result});
                mUploadFiles = null;
            }
        }
        // Cancelling answers any pending callback with null, whatever the request code, so the
        // page's file input is released.
        if (resultCode == RESULT_CANCELED) {
            if (mUploadFiles != null) {
                mUploadFiles.onReceiveValue(null);
                mUploadFiles = null;
            }
            if (mUploadFile != null) {
                mUploadFile.onReceiveValue(null);
                mUploadFile = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first, for example back stepping through web history; unhandled
        // keys fall through to default handling.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Pauses the web view and drops the screen-on lock, so the page must call setScreenEnable
        // again after the activity returns.
        mAgentWeb.getWebLifeCycle().onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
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
        // Each resume notifies the page through its "nativeOnShow" handler; the reply is only
        // logged.
        dwebView.callHandler("nativeOnShow", new Object[]{""}, result -> LogUtils.e(result));
        // permissions() can run on every resume here; permissionsFirst inside it limits the
        // follow-up work to one run.
        if (AppApplication.isRealLaunch()) {
            //危险权限在应用第一次获取焦点时处理
            permissions();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends the web view and stops EventBus delivery, matching the register call in onCreate.
        mAgentWeb.getWebLifeCycle().onDestroy();
        EventBus.getDefault().unregister(this);
        // The location service outlives this screen: its listener goes with it.
        if (locationService != null) locationService.unregisterListener(locationListener);
        super.onDestroy();

    }
}
