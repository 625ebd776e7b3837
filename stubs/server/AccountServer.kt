/*
 * Stand-in for the SDK's account server (a game's server is not rebuilt): a small HTTP server on
 * 127.0.0.1 at a free port, with in-memory state. It knows the products and invite codes it is
 * started with and computes each answer from the request: accounts, guest ids by device, mail
 * codes it issues (printed, as a mail would be), orders, roles, bindings, deletions and credit
 * applications. Requests are JSON objects POSTed to /<path>; answers are {"code":0,"data":{...}}
 * or {"code":n,"msg":"..."}.
 */
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.UUID

class AccountServer(private val products: Map<String, JSONObject>, private val inviteCodes: Set<String> = setOf()) {
    class Refusal(val code: Int, message: String) : Exception(message)

    class Account(val uid: String, var username: String) {
        var email: String? = null
        var password: String? = null
        var guestDevice: String? = null
        var deleted = false
        val binds = mutableMapOf<String, String>()
        val games = mutableSetOf<String>()
        var role: JSONObject? = null
        var inviteCode: String? = null
        val credit = mutableListOf<JSONObject>()
    }

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val accounts = mutableListOf<Account>()
    private val tokens = mutableMapOf<String, Account>()
    val codes = mutableMapOf<String, String>()
    val orders = mutableMapOf<String, JSONObject>()
    val url get() = "http://127.0.0.1:${http.address.port}"

    fun start(): AccountServer {
        http.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        http.start()
        println("account server on $url")
        return this
    }

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        var type = "application/json"
        val body = try {
            if (path.startsWith("page/")) {
                type = "text/html"
                page(path, exchange.requestURI.query ?: "")
            } else {
                val request = JSONObject(exchange.requestBody.bufferedReader().readText())
                JSONObject().put("code", 0).put("data", answer(path, request)).toString()
            }
        } catch (e: Refusal) {
            JSONObject().put("code", e.code).put("msg", e.message).toString()
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(path: String, r: JSONObject): JSONObject {
        val productCode = r.optString("productCode")
        val product = products[productCode] ?: throw Refusal(1, "unknown product code '$productCode'")
        return when (path) {
            "init" -> JSONObject().put("productConfig", product).put("channel", product.optString("channel", "official"))
                .put("country", product.optString("country")).put("platformUrl", "$url/page/terms")
                .put("announcement", "$url/page/privacy")
                .put("notices", JSONArray().put(JSONObject().put("title", "Welcome").put("content", "Have fun")))
            "login/guest" -> {
                val device = need(r, "deviceId")
                val account = accounts.find { it.guestDevice == device && !it.deleted }
                    ?: newAccount("guest").also { it.guestDevice = device }
                login(account, productCode, "1")
            }
            "login/third" -> {
                val platform = need(r, "platform")
                val id = need(r, "accountId")
                val account = accounts.find { it.binds[platform] == id && !it.deleted }
                    ?: newAccount(platform).also { it.binds[platform] = id }
                login(account, productCode, if (platform == "facebook") "6" else "8")
            }
            "login/email" -> {
                val account = accounts.find { it.email == r.optString("email") && !it.deleted }
                if (account == null || account.password != r.optString("password")) throw Refusal(3, "wrong email or password")
                login(account, productCode, "13")
            }
            "code/send" -> {
                val email = need(r, "email")
                if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Refusal(4, "not a valid email: $email")
                val taken = accounts.any { it.email == email && !it.deleted }
                if (r.optInt("type") == 1 && taken) throw Refusal(5, "email already registered")
                if (r.optInt("type") == 4 && !taken) throw Refusal(6, "no account with this email")
                val code = (100000..999999).random().toString()
                codes[email] = code
                println("mail to $email: your code is $code")
                JSONObject()
            }
            "register" -> {
                val email = need(r, "email")
                if (accounts.any { it.email == email && !it.deleted }) throw Refusal(5, "email already registered")
                if ((product.optBoolean("regMailVerify") || !r.isNull("code")) && codes[email] != r.optString("code")) {
                    throw Refusal(7, "wrong code")
                }
                val referral = r.optString("referralCode")
                if (referral.isNotEmpty() && referral !in inviteCodes) throw Refusal(8, "unknown invite code")
                codes.remove(email)
                val account = newAccount("user").also {
                    it.email = email
                    it.password = need(r, "password")
                    it.binds["email"] = email
                    it.inviteCode = referral.ifEmpty { null }
                }
                login(account, productCode, "13")
            }
            "password/reset" -> {
                val email = need(r, "email")
                val account = accounts.find { it.email == email && !it.deleted } ?: throw Refusal(6, "no account with this email")
                if (codes[email] != r.optString("code")) throw Refusal(7, "wrong code")
                codes.remove(email)
                account.password = need(r, "password")
                JSONObject()
            }
            "invite/activate" -> {
                val code = need(r, "code")
                if (code !in inviteCodes) throw Refusal(8, "unknown invite code")
                user(r).inviteCode = code
                JSONObject()
            }
            "user/trash" -> {
                val account = user(r)
                if (r.optBoolean("full")) account.deleted = true else account.games.remove(productCode)
                tokens.values.removeAll { it == account }
                JSONObject()
            }
            "order/create" -> {
                val account = user(r)
                if (r.optDouble("amount", 0.0) <= 0) throw Refusal(9, "amount must be positive")
                val orderNo = "NO${orders.size + 1}"
                orders[orderNo] = JSONObject(r.toString()).put("uid", account.uid).put("paid", false)
                JSONObject().put("orderNo", orderNo).put("goodsId", need(r, "goodsId"))
            }
            "order/verify" -> {
                val order = orders[need(r, "orderNo")]
                if (order == null || order.getString("uid") != user(r).uid) throw Refusal(10, "unknown order")
                order.put("paid", true).put("purchaseToken", need(r, "purchaseToken"))
                JSONObject().put("orderNo", r.getString("orderNo")).put("amount", order.optDouble("amount"))
            }
            "role/submit" -> {
                val role = JSONObject(r.toString())
                role.remove("token")
                user(r).role = role
                JSONObject()
            }
            "user/center" -> JSONObject().put("url", "$url/page/usercenter?token=${r.optString("token")}").put("uid", user(r).uid)
            "bind" -> {
                val account = user(r)
                val platform = need(r, "platform")
                if (platform !in listOf("google", "facebook", "email")) throw Refusal(14, "unknown platform $platform")
                val name = if (platform == "email") account.email ?: throw Refusal(11, "no email on this account")
                else need(r, "accountId")
                if (accounts.any { it != account && !it.deleted && it.binds[platform] == name }) {
                    throw Refusal(12, "$platform account already bound to another account")
                }
                account.binds[platform] = name
                bindInfo(account)
            }
            "credit/request" -> {
                user(r).credit.add(JSONObject().put("params", need(r, "params")))
                JSONObject()
            }
            "credit/submit" -> {
                val account = user(r)
                for (field in listOf("esignCode", "banks", "operatorId", "contact", "wechatId")) need(r, field)
                account.credit.add(JSONObject(r.toString()))
                JSONObject()
            }
            else -> throw Refusal(404, "no such request: $path")
        }
    }

    private fun page(path: String, query: String): String = when (path) {
        "page/terms" -> "<html><body><h1>Terms of Service</h1></body></html>"
        "page/privacy" -> "<html><body><h1>Privacy Policy</h1></body></html>"
        "page/usercenter" -> {
            val account = tokens[query.substringAfter("token=")] ?: throw Refusal(2, "not logged in")
            "<html><body><h1>${account.username}</h1><p>uid ${account.uid}</p><p>binds ${account.binds}</p>" +
                "<p>role ${account.role}</p></body></html>"
        }
        else -> throw Refusal(404, "no such page")
    }

    private fun need(r: JSONObject, field: String): String =
        r.optString(field).ifEmpty { throw Refusal(13, "missing $field") }

    private fun user(r: JSONObject): Account = tokens[r.optString("token")] ?: throw Refusal(2, "not logged in")

    private fun newAccount(prefix: String): Account {
        val uid = (100001 + accounts.size).toString()
        return Account(uid, "$prefix$uid").also { accounts.add(it) }
    }

    private fun login(account: Account, productCode: String, openType: String): JSONObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = account
        val user = JSONObject().put("uid", account.uid).put("displayUid", "U${account.uid}")
            .put("username", account.username).put("token", token).put("openType", openType)
            .put("isGuest", account.guestDevice != null && account.binds.isEmpty())
            .put("isNewUser", account.games.add(productCode)).put("bindInfo", bindInfo(account))
        return JSONObject().put("authToken", token).put("userData", user).put("tips", "")
    }

    private fun bindInfo(account: Account): JSONObject {
        val info = JSONObject()
        for ((platform, key) in listOf("facebook" to "bindFB", "google" to "bindGoogle", "email" to "bindEmail")) {
            val name = account.binds[platform]
            info.put(key, JSONObject().put("bind", name != null).put("otherAccountName", name ?: ""))
        }
        return info
    }
}
