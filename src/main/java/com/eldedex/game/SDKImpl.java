package com.eldedex.game;

import android.app.Activity;

import com.eldedex.game.http.bean.ProductConfig;

import org.greenrobot.eventbus.EventBus;

import app.session.CallbackRegistry;
import app.session.UserSessionManager;
import events.InviteCodeEvent;

/**
 * The SDK's own state that its screens ask for: the app config from init, the register listener,
 * and logout.
 */
public class SDKImpl {
    private static final SDKImpl instance = new SDKImpl();

    /** Told of each new account, with its uid and user name. */
    public interface RegisterListener {
        void succeed(String uid, String username);
    }

    /** What the product's init config asks of the SDK's screens. */
    public static class AppConfig {
        private ProductConfig config() {
            return UserSessionManager.INSTANCE.getInitData().getProductConfig();
        }

        public boolean showServicesAndPrivacyPolicy() {
            return config() != null && config().getShowServicesAndPrivacyPolicy();
        }

        public boolean showLoginServicesAndPrivacyPolicy() {
            return config() != null && config().getShowLoginServicesAndPrivacyPolicy();
        }
    }

    private final AppConfig appConfig = new AppConfig();
    private RegisterListener registerListener;

    public static SDKImpl getInstance() {
        return instance;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public RegisterListener getRegisterListener() {
        return registerListener;
    }

    public void setRegisterListener(RegisterListener listener) {
        registerListener = listener;
    }

    /** Forgets the user, closes the open SDK screens and tells the game. */
    public void logout(Activity activity) {
        UserSessionManager.INSTANCE.clear();
        EventBus.getDefault().post(new InviteCodeEvent("action.logout", true, null, null));
        CallbackRegistry.INSTANCE.getSdkCallback().onLogout();
    }
}
