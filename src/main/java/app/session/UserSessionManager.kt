/*
 * Holds login state and user data for the running process in one shared object. The parse methods
 * turn server JSON into the auth token, the user record, the user-center data and the bind info.
 * The builders then turn that stored state into the SDK's QGUserData and QGUserBindInfo objects.
 * The bind parser and both builders depend on a user record already stored by parseLoginData;
 * without it they store nothing or return empty results. clear() drops the per-user fields but
 * leaves configuration values and the auth token in place.
 */
package app.session

import android.util.Log
import com.eldedex.game.SDKImpl
import com.eldedex.game.bean.QGRoleInfo
import com.eldedex.game.bean.QGUserBindInfo
import com.eldedex.game.bean.QGUserData
import com.eldedex.game.http.bean.InitData
import com.eldedex.game.http.bean.LoginData
import com.eldedex.game.http.bean.NoticeBean
import com.eldedex.game.http.bean.UserCenterData
import com.eldedex.game.http.bean.UserData
import com.eldedex.game.innerbean.BindInfo
import com.google.gson.Gson
import stats.SessionStatsTracker
import switchaccount.NewUserReporter

/**
 * 用户会话数据管理器，集中管理登录态和用户数据。
 */
object UserSessionManager {

    /**
     * This flag starts false and only changes through setDataReady. Nothing in this object sets it
     * on its own.
     */
    private var dataReady = false
    private var platformUrl: String = ""
    private var channel: String = ""
    private var extraInfo: String = ""
    /**
     * This starts as a default InitData instance, so getInitData never returns null.
     */
    private var initData: InitData = InitData()
    private var loginFlag = false
    /**
     * These fields are filled by parseLoginData and parseUserCenterData and reset by clear().
     * authToken is the exception: clear() leaves it untouched.
     */
    private var userData: UserData? = null
    private var tips: String? = null
    private var userCenterData: UserCenterData? = null
    private var authToken: String? = null
    private var roleInfo: QGRoleInfo? = null
    private var notices: List<NoticeBean> = listOf()
    private var sessionId: String = ""
    private var announcement: String = ""

    fun isDataReady(): Boolean = dataReady
    fun setDataReady(ready: Boolean) { dataReady = ready }

    fun getPlatformUrl(): String = platformUrl
    fun setPlatformUrl(url: String) { platformUrl = url }

    fun getSessionId(): String = sessionId
    fun setSessionId(id: String) { sessionId = id }

    fun getChannel(): String = channel
    fun setChannel(value: String) { channel = value }

    fun getExtraInfo(): String = extraInfo
    fun setExtraInfo(value: String) { extraInfo = value }

    fun getAnnouncement(): String = announcement
    fun setAnnouncement(value: String) { announcement = value }

    fun getInitData(): InitData = initData
    fun setInitData(data: InitData) { initData = data }

    fun getLoginFlag(): Boolean = loginFlag
    fun setLoginFlag(flag: Boolean) { loginFlag = flag }

    fun getUserData(): UserData? = userData
    fun getAuthToken(): String? = authToken
    fun getTips(): String? = tips

    /**
     * This needs a user record and a non-empty token together. After clear(), userData is null, so
     * the result is false even though the old token is still stored.
     */
    fun hasAuthToken(): Boolean = userData != null && authToken != null && authToken!!.isNotEmpty()

    fun setRoleInfo(info: QGRoleInfo?) { roleInfo = info }

    fun getNotices(): List<NoticeBean> = notices
    fun setNotices(list: List<NoticeBean>) { notices = list }

    fun getUserCenterData(): UserCenterData? = userCenterData

    /** 解析登录返回数据 */
    fun parseLoginData(data: String, openType: Int): Boolean {
        try {
            // Gson returns null for empty input. In that case the fields below keep their earlier
            // values instead of being erased.
            val loginData = Gson().fromJson(data, LoginData::class.java)
            if (loginData != null) {
                authToken = loginData.getAuthToken()
                userData = loginData.getUserData()
                tips = loginData.getTips()
            }
            // The login is counted with the caller's openType even when parsing produced nothing.
            SessionStatsTracker.getInstance().onLogin(openType)
            // This reads the stored user record after the optional update, so it is whatever
            // record was last kept.
            val ud = userData
            if (ud != null && ud.isNewUser()) {
                val uid = ud.getUid()
                val username = ud.getUsername()
                val openTypeValue = ud.getOpenType()
                Log.d("QGDataManager", "new User:${uid} ${openTypeValue}")
                NewUserReporter.reportNewUser(uid, username, "$openTypeValue")
                // The registration listener is notified only if one is present. Any exception from
                // the reporter or the listener falls into the catch below and makes the method
                // return false.
                if (SDKImpl.getInstance().getRegisterListener() != null) {
                    SDKImpl.getInstance().getRegisterListener().succeed(uid, username)
                }
            }
            return true
        } catch (e: Exception) {
            Log.w("QGDataManager", "parseLoginData ${e.message}")
            return false
        }
    }

    /** 解析用户中心数据 */
    fun parseUserCenterData(data: String?): Boolean {
        try {
            // A null or empty string parses to null here. The method then keeps the previous
            // userCenterData and still returns true.
            val userCenterData = Gson().fromJson(data, UserCenterData::class.java)
            if (userCenterData != null) {
                this.userCenterData = userCenterData
            }
            return true
        } catch (e: Exception) {
            Log.w("QGDataManager", "parseUserCenterData ${e.message}")
            return false
        }
    }

    /** 解析绑定信息数据 */
    fun parseBindData(data: String?) {
        try {
            val bindInfo = Gson().fromJson(data, BindInfo::class.java)
            if (bindInfo != null) {
                // If no user record is stored yet, the parsed bind info is discarded without any
                // error.
                userData?.setBindInfo(bindInfo)
            }
        } catch (e: Exception) {
            Log.w("QGDataManager", "parseBindData ${e.message}")
        }
    }

    /**
     * sessionId, platformUrl, channel, initData, notices and authToken survive this reset. Only
     * the per-user fields shown here are cleared.
     */
    fun clear() {
        userData = null
        tips = null
        userCenterData = null
        roleInfo = null
        loginFlag = false
    }

    /** 从 UserData 构造 QGUserBindInfo */
    fun buildUserBindInfo(): QGUserBindInfo {
        val userBindInfo = QGUserBindInfo()
        // Each bind entry that is present sets both its bound flag and its account name. Entries
        // that are absent leave QGUserBindInfo's defaults unchanged.
        userData?.getBindInfo()?.let { bind ->
            bind.getBindFB()?.let {
                userBindInfo.setBindFacebook(it.isBind())
                userBindInfo.setFbAccountName(it.getOtherAccountName())
            }
            bind.getBindGoogle()?.let {
                userBindInfo.setBindGoogle(it.isBind())
                userBindInfo.setGoogleAccountName(it.getOtherAccountName())
            }
            bind.getBindEmail()?.let {
                userBindInfo.setBindEmail(it.isBind())
                userBindInfo.setEmailAccountName(it.getOtherAccountName())
            }
            bind.getBindVK()?.let {
                userBindInfo.setBindVk(it.isBind())
                userBindInfo.setVkAccountName(it.getOtherAccountName())
            }
            bind.getBindPlay()?.let {
                userBindInfo.setBindPlay(it.isBind())
                userBindInfo.setPlayAccountName(it.getOtherAccountName())
            }
            bind.getBindLine()?.let {
                userBindInfo.setBindLine(it.isBind())
                userBindInfo.setLineAccountName(it.getOtherAccountName())
            }
            bind.getBindTwitter()?.let {
                userBindInfo.setBindTwitter(it.isBind())
                userBindInfo.setTwitterAccountName(it.getOtherAccountName())
            }
            bind.getBindNaver()?.let {
                userBindInfo.setBindNaver(it.isBind())
                userBindInfo.setNaverAccountName(it.getOtherAccountName())
            }
            // This entry sets only the bound flag and carries no account name.
            bind.getBd94hi()?.let {
                userBindInfo.setBind94Hi(it.isBind())
            }
            bind.getBdTapTap()?.let {
                userBindInfo.setBindTapTap(it.isBind())
                userBindInfo.setTapTapAccountName(it.getOtherAccountName())
            }
            bind.getBdPPID()?.let {
                userBindInfo.setBindPPID(it.isBind())
                userBindInfo.setPpidAccountName(it.getOtherAccountName())
            }
            bind.getSignApple()?.let {
                userBindInfo.setBindApple(it.isBind())
                userBindInfo.setAppleAccountName(it.getOtherAccountName())
            }
            bind.getBdTiktok()?.let {
                userBindInfo.setBindTikTok(it.isBind())
                userBindInfo.setTiktokAccountName(it.getOtherAccountName())
            }
        }
        userData?.let { ud ->
            ud.getMobile()?.let { mobile ->
                if (mobile.length > 0) {
                    userBindInfo.setBindPhone(true)
                } else {
                    userBindInfo.setBindPhone(false)
                }
                userBindInfo.setPhoneNum(mobile)
            }
        }
        return userBindInfo
    }

    /** 转换为 QGUserData */
    fun toQGUserData(): QGUserData? {
        val result = QGUserData()
        // Without a user record this returns null, and the QGUserData built above is thrown away.
        val ud = userData ?: return null
        result.setUid(ud.getUid())
        result.setDisplayUid(ud.getDisplayUid())
        result.setUserName(ud.getUsername())
        result.setToken(ud.getToken())
        result.setGuest(ud.isGuest())
        result.setNewUser(ud.isNewUser())
        result.setPreReg(ud.isPreRegister())
        val openType = ud.getOpenType()
        // A null, empty or "0" open type is replaced. A guest gets "1", anyone else gets "13", and
        // a value such as "5" passes through unchanged.
        if (openType.isNullOrEmpty() || openType == "0") {
            result.setOpenType(if (ud.isGuest()) "1" else "13")
        } else {
            result.setOpenType(openType)
        }
        return result
    }
}
