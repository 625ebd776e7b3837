/*
 * Sends two credit requests as JSON posts through HttpClient, each putting its arguments under
 * fixed keys and handing the server's answer to the caller's callback.
 */
package api

import http.HttpCallback
import http.HttpClient
import org.json.JSONObject

/** The credit application requests of the SDK's server. */
object CreditApiProxy {
    fun requestCredit(params: String?, callback: HttpCallback<JSONObject>) =
        HttpClient.post("credit/request", JSONObject().put("params", params), callback)

    /**
     * A null argument given to org.json's put removes that key, so null fields are left out of the
     * body.
     */
    fun request(esignCode: String?, banks: String?, operatorId: String?, contact: String?, wechatId: String?,
                callback: HttpCallback<JSONObject>) =
        HttpClient.post("credit/submit", JSONObject().put("esignCode", esignCode).put("banks", banks)
            .put("operatorId", operatorId).put("contact", contact).put("wechatId", wechatId), callback)
}
