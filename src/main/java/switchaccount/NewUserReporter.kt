package switchaccount

import android.util.Log
import com.appsflyer.AppsFlyerLib
import util.SdkInitializer

/** Reports a newly made account to AppsFlyer as a completed registration. */
object NewUserReporter {
    fun reportNewUser(uid: String?, username: String?, openType: String) {
        Log.d("QGNewUser", "new user $uid $username by $openType")
        AppsFlyerLib.getInstance().logEvent(SdkInitializer.context, "af_complete_registration",
            mapOf("af_registration_method" to openType, "af_customer_user_id" to uid))
    }
}
