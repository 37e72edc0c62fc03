/*
 * Runs the login and account-binding flows for email and SNS accounts. Each entry point records
 * the login type in Tracker, calls ApiClient, and switches back to the activity's UI thread before
 * acting on the Response. Most flows end in handleLoginResponse. It saves the user through
 * UserManager, or, for an SNS user with no nickname, first pulls the SNS profile with
 * fetchSnsUserInfo and pushes it to the server in loginWithSnsUser. The SNS path chains
 * authorizeSns and a server SNS login. When that login fails, it requests the SNS profile and
 * hands the result to a LoginHandler or ExternalLoginHandler.
 */
package com.elmetia.snslogin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.plugin.KTPluginExecutor;
import com.kryptanium.plugin.sns.KTSNS;
import com.kryptanium.plugin.sns.KTSNSAccount;
import com.kryptanium.plugin.sns.KTSNSUser;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.bitmap.BitmapLoadListener;
import com.kryptanium.util.bitmap.BitmapSize;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.account.LoginCallback;
import com.elmetia.account.LoginListener;
import com.elmetia.account.UserManager;
import com.elmetia.api.ApiClient;
import com.elmetia.auth.SnsAuthCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppState;
import com.elmetia.core.Tracker;
import com.elmetia.external.ExternalLoginContext;
import com.elmetia.external.ExternalLoginHandler;
import com.elmetia.external.ExternalLoginRequest;
import com.elmetia.login.LoginOptions;
import com.elmetia.model.AppConfig;
import com.elmetia.model.YopingUser;
import com.elmetia.navigation.LoginHandler;
import com.elmetia.navigation.LoginRequest;
import com.elmetia.navigation.SnsLoginRequest;
import com.elmetia.net.Response;
import com.elmetia.net.ResponseCallback;
import com.elmetia.res.AppResources;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Toaster;

import java.util.LinkedHashMap;

public class SnsLoginDeal {

    /**
     * Receives the SNS profile and its avatar. fetchSnsUserInfo passes null for both when the SNS
     * request fails; loginWithSnsUser treats a null user as failure and a null icon as no avatar.
     */
    interface SnsUserCallback {
        void onUserInfoReady(KTSNSUser user, Bitmap userIcon);
    }
    
    /**
     * This function requests user information of the user who logged in by [snsType]. 
     * Once the information is got, the function updates it to server and then calls [callback] with the result.
     */
    public static void loginWithSnsUser(final Activity activity, final YopingUser user, final String snsType, final String snsId, final LoginCallback callback) {
        fetchSnsUserInfo(activity, snsType, snsId, new SnsUserCallback() {
            @Override
            public void onUserInfoReady(KTSNSUser snsUser, Bitmap userIcon) {
                // user info could not be fetched from the SNS
                if (snsUser == null) {
                    if (callback != null) {
                        // Failure is reported with error code 0 and no data, the same shape as the
                        // server result further down.
                        callback.onComplete(false, 0, null);
                    }
                    return;
                }
                // Fields keep their insertion order. The SNS id goes under a key equal to snsType
                // itself, so snsType "abc" with id "42" adds "abc" -> "42".
                LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
                if (userIcon != null) {
                    // The avatar is sent as JPEG data made by BitmapUtil, and left out when no
                    // icon was loaded.
                    params.put("head_url", BitmapUtil.bitmapToJpeg(userIcon));
                }
                params.put("gender", snsUser.getGender());
                params.put("nickname", snsUser.getScreenName());
                params.put(snsType, snsId);

                // fetchSnsUserInfo has already dismissed its own indicator before calling back, so
                // this one covers only the server update.
                final LoadingIndicator dialog = new LoadingIndicator();
                dialog.show();
                
                // The update is authorized with the token from the login response. The server's
                // returned user gets that token copied in before saving, so the stored user
                // carries it.
                ApiClient.getInstance().updateUserInfo(params, user.token, new ResponseCallback() {
                    @Override
                    public void onResponse(final Response response) {
                        // Dismissing the indicator, saving the user and calling back all happen on
                        // the activity's UI thread.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (response.isSuccess()) {
                                    YopingUser updatedUser = (YopingUser) response.getData();
                                    updatedUser.token = user.token;
                                    // The saved user is the server's updated copy, not the login
                                    // user; on failure nothing is saved.
                                    UserManager.getInstance().saveUser(updatedUser);
                                    KTLog.d("YpLoginDeal", "login success");
                                } else {
                                    KTLog.d("YpLoginDeal", "updateYopingUserFromSns failed, errorCode = "
                                            + response.getErrorCode());
                                }
                                if (callback != null) {
                                    // The success flag mirrors the server response; the code is 0
                                    // and the data null either way.
                                    callback.onComplete(response.isSuccess(), 0, null);
                                }
                            }
                        });
                        
                    }
                });

            }
        });

    }
    
    /**
     * 根据用户登录的结果，判断用户下一步是否需要提交用户的昵称、头像到Server上。
     * **/
    public static void handleLoginResponse(final Activity activity, Response response, final String snsType, final String snsId, final LoginListener listener) {
        // A successful SNS login whose user has no nickname (null or only whitespace) first pulls
        // the SNS profile and pushes it to the server. Only after that is the listener told.
        if (response.isSuccess()) {
            // The response data is cast to YopingUser, and snsType is stored on it even when null,
            // which is the case in every email flow.
            final YopingUser user = (YopingUser) response.getData();
            user.snsType = snsType;
            // Example: with snsType set and nickname "  ", trim gives length 0, so the profile
            // path runs. A null snsType always takes the save-now path.
            if (snsType != null && (user.nickname == null
                    || user.nickname.trim().length() == 0)) {
                // The listener is told only after the profile upload finishes. It gets that
                // upload's success flag, code -1 and the fixed text "unknow error" whatever the
                // outcome. The user is saved inside loginWithSnsUser, and only on success.
                loginWithSnsUser(activity, user, snsType, snsId, new LoginCallback() {
                    @Override
                    public void onComplete(boolean success, int errorCode, Object data) {
                        if (listener != null) {
                            listener.onLoginResult(success, -1, "unknow error");
                        }
                    }
                });
            } else {
                KTLog.d("YpLoginDeal", "login success");
                // A user who already has a nickname, or who logged in by e-mail, is saved right
                // away and reported with the server message.
                UserManager.getInstance().saveUser(user);
                if (listener != null) {
                    listener.onLoginResult(true, -1, response.getMessage());
                }
            }
        } else {
            KTLog.d("YpLoginDeal", "login request failed");
            if (listener != null) {
                // A failed response is passed on with the server's error code and message, and
                // nothing is saved.
                listener.onLoginResult(false, response.getErrorCode(), response.getMessage());
            }
        }
    }

    /**
     * This function uses [email] to login. If the request fails, the server message is shown.
     */
    public static void loginWithEmail(final Activity activity, String email,
                                      final LoginListener listener) {
        Tracker.getInstance().setLoginType("type_email");
        // The app id is turned into a String by concatenation.
        ApiClient.getInstance().loginWithEmail(email, "" + AppConfig.appId,
                new ResponseCallback() {
                    @Override
                    public void onResponse(final Response response) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only success reaches handleLoginResponse, with null SNS fields,
                                // so the user is saved at once. On failure the listener is never
                                // called; only a toast appears.
                                if (response.isSuccess()) {
                                    handleLoginResponse(activity, response, null, null, listener);
                                } else {
                                    Toaster.show(response.getMessage());
                                }
                            }
                        });

                    }
                });
    }

    /**
     * This function uses [email] and [password] to login and passes the result to [listener].
     */
    public static void bindEmailAccount(final Activity activity, final String email,
                                        String password, final LoginListener listener) {
        Tracker.getInstance().setLoginType("type_email");
        // Password overload of loginWithEmail. Unlike loginWithEmail above, this flow sets the
        // Tracker account on success.
        ApiClient.getInstance().loginWithEmail(email, password, "" + AppConfig.appId, new ResponseCallback() {
            @Override
            public void onResponse(final Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            Tracker.getInstance().setAccount(email);
                        }
                        // Runs on failure too, so the listener receives the server's error code
                        // and message.
                        handleLoginResponse(activity, response, null, null, listener);
                    }
                });
            }
        });
    }


    /**
     * This function requests user information of the user who logged in by SNS.
     *
     * @param activity  Caller Activity
     * @param snsType   SNS Type
     * @param snsId     user account of the SNS Type
     * @param callback Callback function called after the user info ready (with nulls on failure)
     */
    public static void fetchSnsUserInfo(final Activity activity, final String snsType,
                                        final String snsId, final SnsUserCallback callback) {
        // The indicator stays up until the SNS request fails or the avatar load reports back.
        final LoadingIndicator dialog = new LoadingIndicator();
        dialog.show();

        KTSNS.requestUserInfo(activity, snsType, new KTPluginExecutor.Callback() {

            @Override
            public void onExecutionFailure(KTPluginError e) {
                KTLog.d("YpLoginDeal", "readySnsUserInfo failed, errorCode = " + e);
                dialog.dismiss();
                // The callback is called here without a null check, so callers must pass one; the
                // success path does check for null.
                callback.onUserInfoReady(null, null);
            }

            @Override
            public void onExecutionSuccess(Object result) {

                // The plugin's success result is cast to KTSNSUser.
                final KTSNSUser user = (KTSNSUser) result;
                final ImageLoader downloader = new ImageLoader();
                downloader.setTargetSize(new BitmapSize(1, 1));
                // The user is held back until the avatar load reports back. onLoaded passes on
                // whatever bitmap it receives, and loginWithSnsUser treats null as no avatar.
                downloader.load(user.getAvatarUrl(), new BitmapLoadListener() {

                    @Override
                    public void onLoadStarted() {
                    }

                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        dialog.dismiss();
                        // The loader is released once its bitmap arrives, before the callback
                        // runs.
                        downloader.release();
                        if (callback != null) {
                            callback.onUserInfoReady(user, bitmap);
                        }
                    }

                });
            }
        });
    }

    /**
     * 显示登录页面，让用户登录
     */
    public static void showLoginUi(Object handlerObj) {
        // A LoginHandler gets a LoginRequest built with false and default LoginOptions. An
        // ExternalLoginHandler is asked to show its own login with the application context. Any
        // other object, including null, fails both instanceof checks and nothing happens.
        if (handlerObj instanceof LoginHandler) {
            final LoginHandler handler = (LoginHandler)handlerObj;
            LoginRequest request = new LoginRequest(false, new LoginOptions());
            handler.dispatch(request);
        }else if (handlerObj instanceof ExternalLoginHandler){

            final Context context = AppContext.getContext();
            final ExternalLoginHandler handler = (ExternalLoginHandler)handlerObj;
            final ExternalLoginContext loginContext = new ExternalLoginContext(AppContext.getContext(),null);
            handler.showLogin(context,loginContext);

        }
    }


    /**
     * Runs the full SNS flow: authorize, then log in on the server with the SNS id. On success the
     * flow ends in handleLoginResponse. When the server rejects the login, the SNS profile is
     * fetched and handed to the handler as a new request; the listener travels inside that request
     * rather than being called here.
     */
    public static void loginWithSnsAccount(final Object handlerObj, final Activity activity, final String snsType,
                                           final LoginListener listener,
                                           final LoginOptions options) {
        Tracker.getInstance().setLoginType("type_sns");
        authorizeSns(handlerObj, activity, snsType,
                new SnsAuthCallback() {
                    @Override
                    public void onAuthorized(final String snsId, String accessToken) {
                        // snsId is never null here, because authorizeSns calls back only with a
                        // non-null user id. A null access token is reported as an auth failure
                        // with code -1.
                        if (accessToken != null) {
                            // Only the app id, SNS type and SNS id are sent; the access token is
                            // checked but not passed to the server.
                            ApiClient.getInstance().loginWithSns(
                                    "" + AppConfig.appId, snsType,
                                    snsId,
                                    new ResponseCallback() {
                                        @Override
                                        public void onResponse(
                                                final Response response) {
                                            activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (response.isSuccess()) {
                                                        handleLoginResponse(activity, response, snsType, snsId, listener);
                                                    } else if (snsId != null && snsType != null) {
                                                        KTSNS.requestUserInfo(activity, snsType, new KTPluginExecutor.Callback() {
                                                            @Override
                                                            public void onExecutionFailure(KTPluginError e) {
                                                                // The logged code is the server login's error code,
                                                                // not the plugin error.
                                                                KTLog.d("YpLoginDeal", "userSnsLogin.requestUserInfoForUser failed, errorCode = "
                                                                        + response.getErrorCode());
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // When the profile request fails, a minimal user
                                                                        // holding only the SNS id and type is built, so the
                                                                        // handler still receives a request.
                                                                        KTSNSUser user = new KTSNSUser();
                                                                        user.setUserId(snsId);
                                                                        user.setSnsType(snsType);
                                                                        // Same dispatch as the success path below. A handler
                                                                        // of neither type gets nothing, and the listener is
                                                                        // never called.
                                                                        if (handlerObj instanceof LoginHandler){
                                                                            SnsLoginRequest request = new SnsLoginRequest(user, listener);
                                                                            ((LoginHandler)handlerObj).dispatch(request);
                                                                        }else if (handlerObj instanceof ExternalLoginHandler){
                                                                            // options is dereferenced for its mode, so it must
                                                                            // be non-null when an ExternalLoginHandler is used.
                                                                            ExternalLoginRequest request = new ExternalLoginRequest(activity,user,listener, options, options.mode);
                                                                            ((ExternalLoginHandler)handlerObj).handleSnsLogin(activity, request);
                                                                        }

                                                                    }
                                                                });

                                                            }

                                                            @Override
                                                            public void onExecutionSuccess(Object respData) {
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        if (handlerObj instanceof LoginHandler){
                                                                            // The plugin result is cast to KTSNSUser and passed
                                                                            // on as it is.
                                                                            SnsLoginRequest request = new SnsLoginRequest((KTSNSUser) respData, listener);
                                                                            ((LoginHandler)handlerObj).dispatch(request);
                                                                        }else  if (handlerObj instanceof ExternalLoginHandler){
                                                                            ExternalLoginRequest request = new ExternalLoginRequest(activity, (KTSNSUser) respData, listener, options, options.mode);
                                                                            ((ExternalLoginHandler)handlerObj).handleSnsLogin(activity, request);
                                                                        }

                                                                    }
                                                                });
                                                            }
                                                        });

                                                    } else {
                                                        KTLog.d("YpLoginDeal", "sns login request failed");
                                                        if (listener != null) {
                                                            // Reached only when snsType is null; the listener
                                                            // gets the server's code and message.
                                                            listener.onLoginResult(false, response.getErrorCode(), response.getMessage());
                                                        }
                                                    }
                                                }
                                            });

                                        }

                                    });
                        } else {
                            KTLog.d("YpLoginDeal", "sns login auth failed");
                            if (listener != null) {
                                listener.onLoginResult(false, -1, "sns login auth failed");
                            }
                        }
                    }
                });

    }

    /**
     * This function uses [snsType] to show the Auth page. If auth succeeds, [callback]'s params will
     * be supplied with the user id and the [accessToken].
     */
    public static void authorizeSns(final Object handlerObj, final Activity activity, final String snsType,
                                    final SnsAuthCallback callback) {
        // Both handler types show the same auth indicator. For any other handler nothing is shown,
        // though dismiss is still called later.
        final LoadingIndicator dialog = new LoadingIndicator();
            if (handlerObj instanceof LoginHandler) {
                dialog.showForAuth();
            } else if (handlerObj instanceof ExternalLoginHandler) {
                dialog.showForAuth();
            }
        KTSNS.authorize(activity, snsType,
                new KTPluginExecutor.Callback() {
                    @Override
                    public void onExecutionFailure(final KTPluginError e) {
                        KTLog.d("YpLoginDeal", "showSnsAuthPage failed, errorCode = " + e);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                                // Each listed plugin error code picks its own toast. Any other
                                // code falls back to the generic login-failed message, which 11005
                                // also uses.
                                switch (e.code) {
                                    case 11001:
                                        // The not-supported message is filled in with the SNS's
                                        // localized name from KTSNS.
                                        Toaster.show(String.format(
                                                activity.getString(AppResources.StringIds.snsNotSupportedFormat),
                                                KTSNS.localizedName(activity,
                                                        snsType, null)));
                                        break;

                                    case 11005:
                                        Toaster.show(AppResources.StringIds.snsLoginFailed);
                                        break;

                                    case 11009:
                                        Toaster.show(AppResources.StringIds.snsAuthFailed);
                                        break;

                                    case 11008:
                                        Toaster.show(AppResources.StringIds.snsAuthCancelled);
                                        break;
                                    default:
                                        Toaster.show(AppResources.StringIds.snsLoginFailed);
                                        break;
                                }
                            }
                        });
                        // Runs outside the posted runnable, on whichever thread delivered the
                        // failure, so it is not ordered after the toast. The auth callback is
                        // never called on failure, so the caller's listener gets no result.
                        AppState.onSnsAuthFailed();


                    }

                    @Override
                    public void onExecutionSuccess(Object result) {
                        KTLog.d("YpLoginDeal", "showSnsAuthPage Success");
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                                // The plugin's success result is cast to KTSNSAccount.
                                KTSNSAccount account = (KTSNSAccount) result;
                                // A missing user id shows a toast and skips the callback; this is
                                // what guarantees callers a non-null snsId.
                                if (account.getUserId() == null) {
                                    Toaster.show(AppResources.StringIds.snsUserIdMissing);
                                } else {
                                    callback.onAuthorized(account.getUserId(), account.getAccessToken());
                                }

                            }

                        });
                    }
                });
    }


    /**
     * 使用邮箱账号和密码登录，并将结果交给 listener。
     */
    public static void bindEmailWithCallback(final Object handlerObj, final Activity activity, final String email, String password, final LoginListener listener) {
        Tracker.getInstance().setLoginType("type_email");
        // Same request as bindEmailAccount: the Tracker account is set only on success, and
        // handleLoginResponse reports either outcome to the listener.
        ApiClient.getInstance().loginWithEmail(email, password, ""+AppConfig.appId,new ResponseCallback() {
            @Override
            public void onResponse(final Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            Tracker.getInstance().setAccount(email);
                        }
                    handleLoginResponse(activity, response, null, null, listener);
                    }
                });

            }
        });
    }


    /**
     * 本接口用于判断当前用户是否已经登录  如果没有登录，会显示登录页面让用户登录
     */
    public static boolean isLoggedIn(LoginHandler handler) {
        // Returns true only when the handler is non-null and an online user exists. A null handler
        // returns false without showing any UI.
        if (handler != null) {
            if (UserManager.getInstance().getOnlineUser() == null) {
                // With no online user, the login UI is shown and false is returned.
                showLoginUi(handler);
            } else {
                return true;
            }

        }
        return false;
    }


    public static void unbindEmailAccount(final Activity activity, final String anonymousId,
                                          String password, final LoginListener listener) {
        Tracker.getInstance().setLoginType("type_email");
        // Sends the app id, anonymous id and password. On success the Tracker account becomes the
        // anonymous id, and the returned user is saved through handleLoginResponse.
        ApiClient.getInstance().unbindEmail("" + AppConfig.appId, anonymousId, password, new ResponseCallback() {
            @Override
            public void onResponse(final Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            Tracker.getInstance().setAccount(anonymousId);
                        }
                        handleLoginResponse(activity, response, null, null, listener);
                    }
                });

            }
        });
    }


    /**
     * 将SNS账号绑定到当前用户
     */
    public static void bindSnsAccount(final Activity activity, final String snsType, final String snsId, final LoginListener listener) {
        Tracker.getInstance().setLoginType("type_sns");
        ApiClient.getInstance().bindSns(snsType, snsId, "" + AppConfig.appId, new ResponseCallback() {
            @Override
            public void onResponse(final Response response) {
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The SNS type and id are passed on, so a successful bind whose user lacks
                        // a nickname triggers the profile upload. On failure the listener is told
                        // first, and then the server's message is toasted.
                        handleLoginResponse(activity, response, snsType, snsId, listener);
                        if (!response.isSuccess()) {
                            Toaster.show(response.getMessage());
                        }
                    }
                });
                
            }
        });
    }

    /**
     * 使用邮箱账号和密码切换账号；失败时显示服务器返回的信息。
     */
    public static void changeEmailAccount(final Activity activity, String email,
                                          String password,  final LoginListener listener) {
        Tracker.getInstance().setLoginType("type_email");
        ApiClient.getInstance().changeEmail(email, password, ""+AppConfig.appId,new ResponseCallback() {
            @Override
            public void onResponse(final Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            // Only success goes through handleLoginResponse and saves the user. A
                            // failure shows the server's message, and the listener is never
                            // called.
                            handleLoginResponse(activity,response,null,null,listener);
                        }else {
                            Toaster.show(response.getMessage());
                        }
                    }
                });
            }
        });
    }
}
