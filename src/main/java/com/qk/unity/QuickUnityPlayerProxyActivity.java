/*
 * Bridges a Unity game to a mobile game SDK and to several analytics and sharing services, and
 * runs as the game's Android activity. Unity calls the public request methods. Most of them wrap
 * their arguments in a Message for the Handler, and handleMessage then makes the SDK call on the
 * thread that built this activity. Analytics and TapDB calls go straight to the SDK on the
 * caller's thread. Results come back through SDK callback objects, which turn the data into JSON
 * text and pass it to callUnityFunc, which delivers it to the Unity object named by
 * setUnityGameObjectName.
 */
package com.qk.unity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.eldedex.game.QuickGameManager;
import com.eldedex.game.SDKConfig;
import com.eldedex.game.bean.QGOrderInfo;
import com.eldedex.game.bean.QGRoleInfo;
import com.eldedex.game.bean.QGUserBindInfo;
import com.eldedex.game.bean.QGUserData;
import com.eldedex.game.firebase.HWFirebaseManager;
import com.eldedex.game.listener.LoginEventTraceListener;
import com.eldedex.game.listener.QueryGoogleSkuListener;
import com.eldedex.game.model.QGUserHolder;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickUnityPlayerProxyActivity extends UnityPlayerActivity implements Handler.Callback {

    /**
     * These are the message codes read by handleMessage: 1 to 7 are the core account, payment,
     * role and share actions, 101 to 103 choose a specific login method, 201 to 208 cover sharing,
     * the floating view and account binding, and 301 is chat. They only need to be distinct within
     * this handler.
     */
    private static final int MSG_LOGIN = 1;

    private static final int MSG_LOGOUT = 2;

    private static final int MSG_PAY = 3;

    private static final int MSG_ROLEINFO = 4;

    private static final int MSG_SHARE = 5;

    private static final int MSG_USERCENTER = 6;

    private static final int MSG_USER_REMOVE = 7;

    private static final int MSG_FREE_LOGIN = 101;

    private static final int MSG_GOOGLE_LOGIN = 102;

    private static final int MSG_FACEBOOK_LOGIN = 103;

    private static final int MSG_SHARE_URL = 201;

    private static final int MSG_SHARE_IMG = 202;

    private static final int MSG_SHOW_FLOAT = 203;

    private static final int MSG_CLOSE_FLOAT = 204;

    private static final int MSG_SHARE_TIKTOK = 205;

    private static final int MSG_SHARE_TIKTOK2 = 206;

    private static final int MSG_SHARE_INS = 207;

    private static final int MSG_BIND_USER = 208;

    private static final int MSG_GO_CHAT = 301;

    private static final String TAG = "Quick350UnityProxyImp";

    /**
     * Name of the Unity GameObject that receives every callUnityFunc message. It stays null until
     * Unity calls setUnityGameObjectName, and while it is empty every outgoing message is
     * discarded.
     */
    private String gameObjectName;

    /**
     * The init outcome is kept here only when the SDK finishes initialising before the Unity
     * object name is known. setUnityGameObjectName replays it and then resets the state to
     * INIT_DEFAULT.
     */
    private final static int INIT_DEFAULT = 0;

    private final static int INIT_FAILED = -1;

    private final static int INIT_SUCCESS = 1;

    private int initState = INIT_DEFAULT;

    /**
     * Failure text from onInitFinished, held for that replay; it is read only in the INIT_FAILED
     * branch of setUnityGameObjectName.
     */
    private String mInitMsg = "";

    /**
     * The last user whose login came back with state code 1, stored by onLoginFinished.
     */
    private QGUserData mUserData = null;

    /**
     * Shared SDK singleton, assigned in onCreate. Dereferencing it before then throws
     * NullPointerException; the float requests return early while it is null.
     */
    private QuickGameManager sdk;

    /**
     * Set in onCreate by a reflection lookup of the customer-service class. The chat request
     * methods return early while it is false.
     */
    private boolean haveCustomServiceSDK;

    /**
     * Handler(Callback) binds to the Looper of the thread that runs this field initialiser, which
     * is the thread constructing the activity. Requests posted from Unity are therefore handled
     * there by handleMessage.
     */
    Handler mHandler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // 初始化方法，请保证在该Activity onCreate()阶段的前面调用
        sdk = QuickGameManager.getInstance();
        // The SDK gets its onCreate before doInit calls init, which registers the callback that
        // reports to Unity.
        sdk.onCreate(this);
        doInit();
        // Class.forName throws ClassNotFoundException when the customer-service class is not
        // packaged, and the catch then clears the flag. The callback registration below is inside
        // the same try, so it is skipped in that case.
        try {
            Class<?> customService = Class.forName("com.qk.plugin.customservice.QKCustomService");
            if(customService != null){
                haveCustomServiceSDK = true;
            }
            // Registers an empty click handler, so a click on the SDK's customer-service entry
            // causes no action in this activity.
            sdk.setCustomerServiceCallback(new QuickGameManager.CustomerServiceCallback() {
                @Override
                public void onCustomerServiceClicked() {}
            });
        } catch (Exception e) {
            Log.d(TAG, "haveCustomService " + haveCustomServiceSDK);
            haveCustomServiceSDK = false;
        }

    }

    @Override
    protected void onStart() {
        // Besides forwarding to the SDK, this runs the parent's resume step and a
        // window-focus-gained notification before the parent's start step. Both therefore happen
        // ahead of the normal onResume callback.
        Log.d(TAG, "onStart");
        sdk.onStart(this);
        super.onResume();
        onWindowFocusChanged(true);
        super.onStart();
    }

    /**
     * This and the following lifecycle and result overrides forward to the SDK first and then to
     * the parent UnityPlayerActivity, so the SDK sees each event before the parent handles it.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        sdk.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        sdk.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        sdk.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives SDK account, subscription and init events and turns each into a Unity message.
     * Every payload is JSON text except the logout one, which is the plain word success.
     */
    private class SampleSDKCallback implements QuickGameManager.SDKCallback {

        @Override
        public void onLoginFinished(final QGUserData userData, QGUserHolder loginResultHolder) {
            Log.d(TAG, "onLoginFinished");
            // A state code of 1 is the only success case. Any other code sends onLoginFailed with
            // a fixed msg and no user fields. On success the payload carries userName, userId,
            // userToken, openType, isGuest and msg.
            if (loginResultHolder.getStateCode() == 1) {
                Log.d(TAG, "LOGIN_SUCCESS>" + "uid:" + userData.getUid() + " displayUid>:" + userData.getdisplayUid());
                JSONObject params = new JSONObject();
                // A put failure is caught and printed, so Unity still receives whatever keys were
                // added before the failure.
                try {
                    mUserData = userData;
                    params.put("userName", userData.getUserName());
                    params.put("userId", userData.getUid());
                    params.put("userToken", userData.getToken());
                    params.put("openType", userData.getOpenType());
                    params.put("isGuest", userData.isGuest());
                    params.put("msg", "success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callUnityFunc("onLoginSuccess", params.toString());
            } else {
                Log.d(TAG, "onLoginFailed");
                JSONObject params = new JSONObject();
                try {
                    params.put("msg", "LOGIN_FAILED->");

                } catch (Exception e) {
                }
                callUnityFunc("onLoginFailed", params.toString());
            }
        }

        @Override
        public void onLogout() {
            Log.d(TAG, "onLogoutSuccess");
            callUnityFunc("onLogoutSuccess", "success");
        }

        /*
        *
        * @param productId 订阅商品productId
        * @param purchaseToken 谷歌订单号
        * @param isAutoRenewing 是否自动续订
        * @param isSubSuccess   是否订阅成功
        * */
        @Override
        public void onGooglePlaySub(String productId, String purchaseToken, boolean isAutoRenewing,
                                    boolean isSubSuccess) {
            Log.d(TAG, "google 订阅 回调");
            // Only productId, and the purchase token under the key orderId, reach Unity;
            // isAutoRenewing and isSubSuccess are not included in the payload.
            JSONObject params = new JSONObject();
            try {
                params.put("productId", productId);
                params.put("orderId", purchaseToken);
                callUnityFunc("onSubsSkuCallback", params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInitFinished(boolean isSuccess, String msg) {
            // If the Unity object name is already known, the result goes out at once. Otherwise it
            // is parked in initState, and in mInitMsg on failure, for setUnityGameObjectName.
            // Example: init succeeds with no name set, so initState becomes INIT_SUCCESS; a later
            // setUnityGameObjectName("Bridge") then sends onInitSuccess with "{}".
            if (isSuccess) {
                Log.d(TAG,"channelId:" + sdk.getChannelId() + "INIT_SUCCESS->");
                if (!TextUtils.isEmpty(gameObjectName)) {
                    callUnityFunc("onInitSuccess", new JSONObject().toString());
                } else {
                    initState = INIT_SUCCESS;
                }

            } else {
                Log.d(TAG, "INIT_FAILED->");
                if (!TextUtils.isEmpty(gameObjectName)) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("msg", msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callUnityFunc("onInitFailed", params.toString());
                } else {
                    mInitMsg = msg;
                    initState = INIT_FAILED;
                }
            }
        }
    }

    /**
     * Maps the three Facebook share outcomes to onShareSuccess, onShareCancel and onShareFailed,
     * each with an empty payload. The exception detail in onError is not passed on.
     */
    private class FacebookShareCallback implements FacebookCallback<Sharer.Result> {
        @Override
        public void onSuccess(Sharer.Result result) {
            callUnityFunc("onShareSuccess", "");
        }

        @Override
        public void onCancel() {
            callUnityFunc("onShareCancel", "");
        }

        @Override
        public void onError(FacebookException e) {
            callUnityFunc("onShareFailed", "");
        }
    }

    public void doInit() {
        // The AF_DEBUG manifest flag, read as a boolean through SDKUtils, turns on AppsFlyer debug
        // logging before the SDK is initialised.
        if (SDKUtils.getBooleanMetaData(this, "AF_DEBUG")) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        Log.d(TAG, "doInit");
        // An SDK config is built and set only when the AF_Purchase_MORE metadata is non-empty, and
        // always before init runs.
        if (!TextUtils.isEmpty(SDKUtils.getMetaData(this, "AF_Purchase_MORE"))) {
            SDKConfig sdkConfig = new SDKConfig.Builder()
                    .setMoreAppsFlyerPurchaseEvent(SDKUtils.getMetaData(this, "AF_Purchase_MORE")).build();
            sdk.setSdkConfig(sdkConfig);
        }

        SampleSDKCallback sdkCallback = new SampleSDKCallback();
        String productCode = "";
        // productCode is the QKproductCode metadata without its first two characters, so "ab1234"
        // becomes "1234". If getMeta returns null or a string shorter than two characters, such as
        // its default "1", substring throws, the catch logs the error, and init receives "".
        try {
            String code = getMeta(this, "QKproductCode");
            Log.d(TAG, "QKproductCode=" + code);
            productCode = code.substring(2);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "get ProductCode exception: " + e.getMessage());
        }
        Log.d(TAG, "productCode=" + productCode);
        sdk.init(this, productCode, sdkCallback);
        // Each login trace event goes to Unity as JSON with name and msg. The "" + prefix turns a
        // null msg into the text null instead of dropping the key.
        sdk.setLoginEventTraceListener(new LoginEventTraceListener() {
            @Override
            public void onEvent(LoginEvent event, String msg) {
                Log.d(TAG, "LoginEventTrace=" + event.name());
                JSONObject params = new JSONObject();
                try {
                    params.put("name", "" + event.name());
                    params.put("msg", "" + msg);
                } catch (Exception e) {
                }
                callUnityFunc("callLoginTraceEventToGame", params.toString());
            }
        });
    }

    /**
     * This and the similar request methods below do no SDK work themselves. They post a message
     * code, so handleMessage runs the SDK call on the handler's thread, and they return before
     * that call completes.
     */
    public void requestLogin() {
        Log.d(TAG, "requestLogin");
        mHandler.sendEmptyMessage(MSG_LOGIN);
    }

    public void requestFreeLogin() {
        Log.d(TAG, "requestFreeLogin");
        mHandler.sendEmptyMessage(MSG_FREE_LOGIN);
    }

    public void requestGoogleLogin() {
        Log.d(TAG, "requestGoogleLogin");
        mHandler.sendEmptyMessage(MSG_GOOGLE_LOGIN);
    }

    public void requestFacebookLogin() {
        Log.d(TAG, "requestFacebookLogin");
        mHandler.sendEmptyMessage(MSG_FACEBOOK_LOGIN);
    }

    public void requestLogout() {
        Log.d(TAG, "requestLogout");
        mHandler.sendEmptyMessage(MSG_LOGOUT);
    }

    public void requestUserTrash() {
        Log.d(TAG, "requestUserTrash");
        mHandler.sendEmptyMessage(MSG_USER_REMOVE);
    }

    /**
     * URL and image path travel together in a HashMap under the keys url and imagePath, which the
     * MSG_SHARE case reads back.
     */
    public void requestShare(String urlString, String imagePathName) {
        Log.d(TAG, "requestShare 1");
        Message msg = mHandler.obtainMessage(MSG_SHARE);
        Map<String, String> map = new HashMap<>();
        map.put("url", urlString);
        map.put("imagePath", imagePathName);
        msg.obj = map;
        msg.sendToTarget();
    }

    public void requestShareUrl(String url, String imagePathName) {
        Log.d(TAG, "requestShareUrl");
        Message msg = mHandler.obtainMessage(MSG_SHARE_URL);
        msg.obj = url;
        msg.sendToTarget();
    }

    /**
     * Unlike the other share requests, this one decodes the image here on the calling thread and
     * posts only the finished Bitmap. url is first treated as a content URI, decoded through
     * ImageDecoder on API 28 and later and through MediaStore on earlier versions.
     */
    public void requestShareImg(String url, String imagePathName) {
        Log.d(TAG, "requestShareImg "+url);
        Uri uri = Uri.parse(url);

        Bitmap image = null;
        try {
            if (Build.VERSION.SDK_INT>=28)
            {
                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), uri);
                image = ImageDecoder.decodeBitmap(source);
            }
            else{
                ContentResolver contentResolver = getContentResolver();
                image = MediaStore.Images.Media.getBitmap(contentResolver, uri);
            }
        } catch (IOException e) {
            File imgFile = new File(url);
            if (imgFile.exists()) {
                image = BitmapFactory.decodeFile(url);
            } else {
                Log.w(TAG, "requestShareImg IOException "+e.getMessage());
                return;
            }
        }

        // BitmapFactory.decodeFile returns null for data it cannot decode, and this check stops a
        // null Bitmap from being posted for sharing.
        if (image == null) {
            Log.w(TAG, "requestShareImg error: file not exist");
            return;
        }

        Message msg = mHandler.obtainMessage(MSG_SHARE_IMG);
        msg.obj = image;
        msg.sendToTarget();
    }

    public void requestUserCenter() {
        Log.d(TAG, "requestUserCenter");
        mHandler.sendEmptyMessage(MSG_USERCENTER);
    }

    public void requestShowFloat() {
        Log.d(TAG, "requestShowFloat");
        // Returns without posting while sdk is still null, that is, before onCreate has run.
        if (sdk == null) return;
        mHandler.sendEmptyMessage(MSG_SHOW_FLOAT);
    }

    public void requestCloseFloat() {
        Log.d(TAG, "requestCloseFloat");
        if (sdk == null) return;
        mHandler.sendEmptyMessage(MSG_CLOSE_FLOAT);
    }

    /**
     * Reads the current user from the SDK singleton rather than from mUserData, and returns ""
     * when the SDK reports no user.
     */
    public String getUserId_2() {
        Log.d(TAG, "getUserId");
        if (QuickGameManager.getInstance().getUser() == null) {
            return "";
        }
        return QuickGameManager.getInstance().getUser().getUid();
    }

    public void requestPay(String productName, String productOrderId, String ext, String amount, String goodsId,
            String skuType, String currency, String callbackUrl, String roleId, String roleLevel, String roleName,
            String serverName, String vipLevel) {
        Log.d(TAG, "requestPay");
        QGOrderInfo orderInfo = new QGOrderInfo();
        orderInfo.setOrderSubject(productName);
        orderInfo.setProductOrderId(productOrderId);
        // The amount is parsed on the caller's thread before anything is posted. "4.99" becomes
        // 4.99, while "4,99" throws NumberFormatException and a null amount throws
        // NullPointerException back to Unity.
        orderInfo.setAmount(Double.parseDouble(amount));
        orderInfo.setSuggestCurrency(currency);
        orderInfo.setGoodsId(goodsId);// sku
        // Extras and callback URL are set only when non-empty. An empty or null skuType falls back
        // to "inapp".
        if (!TextUtils.isEmpty(ext)) {
            orderInfo.setExtrasParams(ext);
        }
        if (!TextUtils.isEmpty(callbackUrl)) {
            orderInfo.setCallbackURL(callbackUrl);
        }
        if (TextUtils.isEmpty(skuType)) {
            orderInfo.setSkuType("inapp");
        } else {
            orderInfo.setSkuType(skuType);
        }

        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setRoleName(roleName);
        roleInfo.setServerName(serverName);
        roleInfo.setVipLevel(vipLevel);

        // Both objects travel in one map under orderInfo and roleInfo. The MSG_PAY case reads them
        // back by those keys and pairs them with a new SamplePaymentCallback.
        Message msg = mHandler.obtainMessage(MSG_PAY);
        Map<String, Object> map = new HashMap<>();
        map.put("orderInfo", orderInfo);
        map.put("roleInfo", roleInfo);
        msg.obj = map;
        msg.sendToTarget();
    }

    /**
     * Unlike the role object in requestPay, this one also carries serverId. The MSG_ROLEINFO case
     * reads only msg.obj.
     */
    public void requestUpdateRole(String serverName, String serverId, String roleName, String roleId,
            String vipLevel, String roleLevel) {
        Log.d(TAG, "requestUpdateRole");
        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setRoleName(roleName);
        roleInfo.setServerName(serverName);
        roleInfo.setVipLevel(vipLevel);
        roleInfo.setServerId(serverId);
        Message msg = mHandler.obtainMessage(MSG_ROLEINFO);
        msg.arg1 = 0;
        msg.obj = roleInfo;
        msg.sendToTarget();
    }

    /**
     * The analytics methods from here on call the SDK directly on the caller's thread, without the
     * handler. Their JSON parameter strings are converted by SDKUtils into a Bundle or a map.
     */
    public void requestFacebookEvent(String eventName, double valueToSum, String param) {
        Log.d(TAG, "facebook report:" + eventName + "," + valueToSum + "," + param);
        sdk.logEvent(eventName, valueToSum, SDKUtils.jsonStr2Bundle(param));
    }

    public void requestFacebookInitiatedCheckout(String eventName, String contentData, String contentId,
            int contentType, boolean success, String currency, double purchaseAmount) {
        Log.d(TAG, "facebook requestFacebookInitiatedCheckout report  :" + contentData + "," + currency + ","
                + purchaseAmount);
        sdk.logInitiateCheckoutEvent(eventName, contentData, contentId, contentType, success, currency, purchaseAmount);
    }

    public void requestFacebookPurchase(double amount, String currency, String params) {
        Log.d(TAG, "facebook purchase report:" + amount + "," + currency + "," + params);
        sdk.logFbPurchase(amount, currency, SDKUtils.jsonStr2Bundle(params));
    }

    public void requestAppsFlyerEvent(String eventName, String values) {
        Log.d(TAG, "af report:" + eventName + "," + values);
        sdk.appsFlyerEvent(eventName, SDKUtils.jsonStr2Map(values));
    }

    public void requestAdjustEvent(String eventToken) {
        Log.d(TAG, "adj report:" + eventToken);
        sdk.trackAdjustEvent(eventToken);
    }

    /**
     * requestAdjustEvent is overloaded by argument count: token only, token plus a JSON map, and
     * the three- and four-extra forms. In those two forms param2 is parsed as a double, so a
     * non-numeric value throws NumberFormatException to the caller.
     */
    public void requestAdjustEvent(String eventToken, String values) {
        Log.d(TAG, "adj report:" + eventToken);
        sdk.trackAdjustEvent(eventToken, SDKUtils.jsonStr2StringMap(values));
    }

    public void requestShareToTikTok(String srcPath) {
        Log.d(TAG, "requestShareToTikTok:" + srcPath);
        Message msg = mHandler.obtainMessage(MSG_SHARE_TIKTOK);
        msg.obj = srcPath;
        msg.sendToTarget();
    }

    /**
     * srcPaths is a comma-separated list that is split in the handler, so "a.mp4,b.mp4" gives two
     * paths.
     */
    public void requestShareToTikTok2(String srcPaths) {
        Log.d(TAG, "requestShareToTikTok2:" + srcPaths);
        Message msg = mHandler.obtainMessage(MSG_SHARE_TIKTOK2);
        msg.obj = srcPaths;
        msg.sendToTarget();
    }

    public void requestShareToIns(String srcPath) {
        Log.d(TAG, "requestShareToIns:" + srcPath);
        Message msg = mHandler.obtainMessage(MSG_SHARE_INS);
        msg.obj = srcPath;
        msg.sendToTarget();
    }

    /**
     * info is passed unchanged to bindUser, and the result arrives through BindUnbindUserCallback.
     */
    public void requestBindUser(String info) {
        Log.d(TAG, "requestBindUser:" + info);
        Message msg = mHandler.obtainMessage(MSG_BIND_USER);
        msg.obj = info;
        msg.sendToTarget();
    }

    public void requestAdjustEvent(String eventToken, String param1, String param2, String param3) {
        Log.d(TAG, "adj report pay event:" + eventToken);
        sdk.trackAdjustEvent(eventToken, param1, Double.parseDouble(param2), param3);
    }

    public void requestAdjustEvent(String eventToken, String param1, String param2, String param3, String param4) {
        Log.d(TAG, "adj report pay event:" + eventToken);
        sdk.trackAdjustEvent(eventToken, param1, Double.parseDouble(param2), param3, SDKUtils.jsonStr2StringMap(param4));
    }

    public void requestFirebaseEvent(String eventName, String values) {
        Log.d(TAG, "firebase report:" + eventName + "," + values);
        HWFirebaseManager.getInstance().logCustomEvent(eventName, SDKUtils.jsonStr2Bundle(values));
    }

    public void requestQueryGoogleSku(String skus) {
        Log.d(TAG, "requestQueryGoogleSkuDetail "+skus);
        // Empty or null input answers at once with an empty payload and does not call the SDK.
        // Otherwise the list is split on commas without trimming, so "a, b" queries "a" and " b".
        if(TextUtils.isEmpty(skus))
        {
            callUnityFunc("onQueryGoogleSkuResult", "");
            return;
        }
        List<String> skuList = Arrays.asList(skus.split(","));
        sdk.queryGoogleSku(skuList, new QueryGoogleSkuListener(){
            @Override
            public void onResult(List<SkuDetails> skuDetails) {
                // Each SkuDetails original JSON is added as a string element, so Unity receives an
                // array of JSON strings that each need parsing again. A null or empty result list
                // sends "".
                if(skuDetails != null && !skuDetails.isEmpty())
                {
                    JSONArray jsonArray = new JSONArray();
                    for(SkuDetails details : skuDetails)
                    {
                        jsonArray.put(details.getOriginalJson());
                    }
                    callUnityFunc("onQueryGoogleSkuResult", jsonArray.toString());
                }else {
                    callUnityFunc("onQueryGoogleSkuResult", "");
                }
            }
        });
    }

    public String requestAppsFlyerId() {
        return sdk.getAppsFlyerId(this);
    }

    public String requestCountryInfo() {
        return sdk.getCountryInfo().toString();
    }

    /**
     * Empty params sends an empty JSON object. If params fails to parse, or the first SDK call
     * throws, the event is sent again with null properties.
     */
    public void requestTapDBTrackEvent(String eventName, String params)
    {
        Log.d(TAG, "requestTapDBTrackEvent "+eventName+" / "+params);
        try {
            JSONObject jsonObject = new JSONObject();
            if(!TextUtils.isEmpty(params))
            {
                jsonObject = new JSONObject(params);
            }
            sdk.tapDBTrackEvent(eventName, jsonObject);
        } catch (Exception e) {
            sdk.tapDBTrackEvent(eventName, null);
        }
    }

    /**
     * This and the following TapDB methods, except the unregister and clear calls, parse their
     * argument as a JSON object. On any failure, including null input, they only log a warning and
     * do not call the SDK.
     */
    public void requestTapDBRegisterStaticProperties(String properties)
    {
        try {
            JSONObject jsonObject = new JSONObject(properties);
            sdk.tapDBRegisterStaticProperties(jsonObject);
        } catch (Exception e) {
            Log.w(TAG, "requestTapDBRegisterStaticProperties "+e.getMessage());
        }
    }

    public void requestTapDBUnregisterStaticProperty(String properties)
    {
        // The property name is passed through as given, with no parsing.
        sdk.tapDBUnregisterStaticProperty(properties);
    }

    public void requestTapDBClearStaticProperties()
    {
        sdk.tapDBClearStaticProperties();
    }

    public void requestTapDBDeviceUpdate(String deviceInfo)
    {
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo);
            sdk.tapDBDeviceUpdate(jsonObject);
        } catch (Exception e) {
            Log.w(TAG, "tapDBDeviceUpdate "+e.getMessage());
        }
    }

    public void requestTapDBDeviceInitialize(String deviceInfo)
    {
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo);
            sdk.tapDBDeviceInitialize(jsonObject);
        } catch (Exception e) {
            Log.w(TAG, "tapDBDeviceInitialize "+e.getMessage());
        }
    }

    public void requestTapDBDeviceAdd(String deviceInfo)
    {
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo);
            sdk.tapDBDeviceAdd(jsonObject);
        } catch (Exception e) {
            Log.w(TAG, "tapDBDeviceAdd "+e.getMessage());
        }
    }

    public void requestTapDBUserUpdate(String userInfo)
    {
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            sdk.tapDBUserUpdate(jsonObject);
        } catch (Exception e) {
            Log.w(TAG, "tapDBUserUpdate "+e.getMessage());
        }
    }

    public void requestTapDBUserInitialize(String userInfo)
    {
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            sdk.tapDBUserInitialize(jsonObject);
        } catch (Exception e) {
            Log.w(TAG, "tapDBUserInitialize "+e.getMessage());
        }
    }

    /*chat  begin*/
    public void requestCustomInit(String img, String user, String heroName, String gamerName, String admissionTicket, String vipLevel, String combatPower, String server, String paylevel, String mainTaskId) {
        // Returns at once when the customer-service class was not found in onCreate; otherwise the
        // method only logs.
        if(!haveCustomServiceSDK)
        {
            Log.d(TAG, "not found custom service sdk");
            return;
        }
        Log.d(TAG, "requestCustomInit");
    }

    public void requestGoChatActivity(){
        if(!haveCustomServiceSDK)
        {
            Log.d(TAG, "not found custom service sdk");
            return;
        }
        Log.d(TAG, "requestGoChatActivity");
        // Posts MSG_GO_CHAT only when the customer-service class was found in onCreate.
        mHandler.obtainMessage(MSG_GO_CHAT).sendToTarget();
    }
    /*chat  end*/

    public void requestTapDBUserAdd(String userInfo)
    {
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            sdk.tapDBUserAdd(jsonObject);
        } catch (Exception e) {
            Log.w(TAG, "tapDBUserAdd "+e.getMessage());
        }
    }

    /**
     * A new instance is set on the SDK for every bind request. It reports onBindSuccess or
     * onBindFailed, with the toString() of the QGUserBindInfo as payload.
     */
    private class BindUnbindUserCallback extends QuickGameManager.QGUserBindCallback
    {

        @Override
        public void onexitUserCenter() {

        }

        @Override
        public void onBindInfoChanged(String userId, boolean success, QGUserBindInfo userBindInfo) {
            if(success)
            {
                callUnityFunc("onBindSuccess", userBindInfo.toString());
            }else {
                callUnityFunc("onBindFailed", userBindInfo.toString());
            }
        }
    }

    /**
     * Unity calls this to name the receiving GameObject. If init finished while the name was still
     * empty, the held result is sent now. initState is then reset, so a later call does not resend
     * it unless a new result was parked in the meantime.
     */
    public void setUnityGameObjectName(String name) {
        gameObjectName = name;
        Log.d(TAG, "gameObjectName=" + gameObjectName);
        switch (initState) {
            case INIT_DEFAULT:
                break;
            case INIT_FAILED:
                Log.d(TAG, "onInitFailed");
                JSONObject params = new JSONObject();
                try {
                    params.put("msg", mInitMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callUnityFunc("onInitFailed", params.toString());
                break;
            case INIT_SUCCESS:
                Log.d(TAG, "onInitSuccess");
                callUnityFunc("onInitSuccess", new JSONObject().toString());

                break;
        }
        initState = INIT_DEFAULT;
    }

    /**
     * Messages are dropped with a log line while no object name is set. Otherwise UnitySendMessage
     * delivers methodName with params to that object, and an empty params is still sent, with only
     * its log line skipped.
     */
    public void callUnityFunc(String methodName, String params) {
        if (TextUtils.isEmpty(gameObjectName)) {
            Log.d(TAG, "gameObject is null, please set gameObject first");
            return;
        }
        Log.d(TAG, "callUnityFunc " + methodName);
        if (!TextUtils.isEmpty(params)) {
            Log.d(TAG, "callUnityFunc param " + params);
        }
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, params);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOGIN:
                Log.d(TAG, "login");
                sdk.login(this);
                break;
            case MSG_FREE_LOGIN:
                Log.d(TAG, "freeLogin");
                sdk.freeLogin(this,true);
                break;
            case MSG_GOOGLE_LOGIN:
                Log.d(TAG, "googleLogin");
                sdk.googleLogin(this);
                break;
            case MSG_FACEBOOK_LOGIN:
                Log.d(TAG, "facebookLogin");
                sdk.facebookLogin(this);
                break;
            case MSG_LOGOUT:
                Log.d(TAG, "logout");
                sdk.logout(this);
                break;
            case MSG_USER_REMOVE:
                Log.d(TAG, "UserTrash");
                sdk.UserTrash(this);
                break;
            case MSG_PAY:
                Log.d(TAG, "pay");
                SamplePaymentCallback paymentCallback = new SamplePaymentCallback();
                // The unchecked casts depend on requestPay having stored exactly these keys and
                // types. An obj of another shape would throw ClassCastException or yield null.
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                QGOrderInfo orderInfo = (QGOrderInfo) map.get("orderInfo");
                QGRoleInfo roleInfo = (QGRoleInfo) map.get("roleInfo");
                sdk.pay(this, orderInfo, roleInfo, paymentCallback);
                break;
            case MSG_ROLEINFO:
                Log.d(TAG, "update role info");
                QGRoleInfo info = (QGRoleInfo) msg.obj;
                sdk.submitRoleInfo(info);
                break;
            case MSG_SHARE:
                // Reuses the map and urlString variables declared in earlier cases, which is legal
                // because all cases of a switch share one scope.
                map = (Map<String, Object>) msg.obj;
                String urlString = (String) map.get("url");
                String imagePathName = (String) map.get("imagePath");
                sdk.callFacebookSharePost(this, urlString, imagePathName);
                break;
            case MSG_SHARE_URL:
                urlString = (String) msg.obj;
                sdk.facebookSharePost(this, urlString, new FacebookShareCallback());
                break;
            case MSG_SHARE_IMG:
                Bitmap bitmap = (Bitmap) msg.obj;
                sdk.facebookShareBitmap(this, bitmap, new FacebookShareCallback());
                break;
            case MSG_USERCENTER:
                sdk.enterUserCenter(this);
                break;
            case MSG_SHOW_FLOAT:
                Log.d(TAG, "show float");
                sdk.showFloatView(this);
                break;
            case MSG_CLOSE_FLOAT:
                Log.d(TAG, "close float");
                sdk.closeFloatView(this);
                break;
            case MSG_SHARE_TIKTOK:
                // The share and bind cases catch exceptions, so a failing SDK call, or a null obj
                // reaching split, is only logged and the handler keeps serving later messages.
                try {
                    sdk.shareToTikTok(this, (String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "shareToTikTok "+e.getMessage());
                }
                break;
            case MSG_SHARE_TIKTOK2:
                try {
                    // The split paths are copied into a resizable ArrayList instead of passing the
                    // fixed-size view from Arrays.asList, so "a.mp4,b.mp4" becomes a two-entry
                    // list.
                    List<String> list = Arrays.asList(((String) msg.obj).split(","));
                    sdk.shareToTikTok(this, new ArrayList<String>(list));
                } catch (Exception e) {
                    Log.e(TAG, "shareToTikTok "+e.getMessage());
                }
                break;
            case MSG_SHARE_INS:
                try {
                    sdk.shareToInstagram(this, (String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "shareToInstagram "+e.getMessage());
                }
                break;
            case MSG_BIND_USER:
                try {
                    // The bind callback is replaced just before each bindUser call, so this
                    // request's result reaches onBindSuccess or onBindFailed.
                    sdk.setUserBindCallback(new BindUnbindUserCallback());
                    sdk.bindUser((String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "bindUser "+e.getMessage());
                }
                break;
        }
        return false;
    }

    /**
     * Turns payment outcomes into Unity messages carrying orderId, orderNo and extraParam, with
     * one instance created for each MSG_PAY.
     */
    class SamplePaymentCallback implements QuickGameManager.QGPaymentCallback {

        @Override
        public void onPaySuccess(String orderId, String orderNo, String amount, String extrasParams) {
            Log.d(TAG, "onPaySuccess");
            JSONObject params = new JSONObject();
            try {
                // Raw values are stored here, and org.json's put with a null value removes the
                // key, so a null field is simply missing. The amount argument is not included in
                // the payload.
                params.put("orderId", orderId);
                params.put("orderNo", orderNo);
                params.put("extraParam", extrasParams);
            } catch (Exception e) {
            }
            callUnityFunc("onPaySuccess", params.toString());
        }

        @Override
        public void onPayFailed(String orderId, String orderNo, String extrasParams) {
            Log.d(TAG, "onPayFailed");
            JSONObject params = new JSONObject();
            try {
                // Only orderId gets the "" prefix, so a null orderId becomes the text null while a
                // null orderNo or extras drops its key.
                params.put("orderId", "" + orderId);
                params.put("orderNo", orderNo);
                params.put("extraParam", extrasParams);
            } catch (Exception e) {
            }
            callUnityFunc("onPayFailed", params.toString());
        }

        @Override
        public void onPayCancel(String orderId, String orderNo, String extrasParams) {
            Log.d(TAG, "onPayCancel");
            JSONObject params = new JSONObject();
            try {
                // All three values get the "" prefix, so the cancel payload always has every key,
                // with null shown as the text null.
                params.put("orderId", "" + orderId);
                params.put("extraParam", "" + extrasParams);
                params.put("orderNo", "" + orderNo);
            } catch (Exception e) {
            }
            callUnityFunc("onPayCancel", params.toString());
        }
    }

    /**
     * Reads a string from the application's manifest metadata. A non-empty value is returned as
     * is. If the bundle lacks the key or holds an empty value, that null or empty value is
     * returned. If there is no metadata bundle or the lookup throws, the default "1" is returned.
     */
    public String getMeta(Context context, String metaDataName) {
        String value = "1";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                value = appInfo.metaData.getString(metaDataName);
                if (!TextUtils.isEmpty(value)) {
                    Log.d(TAG, "" + value);
                    return value;
                }
            } else {
                Log.d(TAG, "codeErro");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
