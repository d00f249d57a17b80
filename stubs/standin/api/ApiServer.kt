// Stand-in for the app's backend server (the API in com.ixritec.common.network.Api): an HTTP server
// on loopback keeping users, sessions, events, withdrawals and the rest in memory. Also stands in
// for Twitch's stream search (kraken/streams), an outside service, with the channels kept here.
package standin.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import me.gld4.offerwalls.common.OfferProvider
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

// JSON chosen for the DTOs missing from the first commit (from how the app reads them):
// BaseResponse {exception: {type, message}}; EventsResponseDto {data: [EventDto], next};
// EventDto {id, type, payment, message, extra: {gameName}, createTime, count};
// PromoTrackResponseDto {} (only its exception); LocalizedDto {localizations: {key: text}};
// BlackmarketTryResult "WON" | "LOSE";
// OfferData {title, description, disclaimer, paymentText, url, iconUrl, directLink, trackingId}.
class ApiError(val type: String, val message: String)
class ErrorBody(val exception: ApiError)
class EventsPage(val data: List<Event>, val next: Long?)
class Event(val id: Long, val type: Int, val payment: Long, val message: String, val extra: Map<String, String?>?) {
    val createTime = System.currentTimeMillis()
    val count = 1
    @Transient var read = false
}
class Offer(
    val title: String, val description: String, val disclaimer: String, val paymentText: String,
    val url: String, val iconUrl: String?, val directLink: Boolean, val trackingId: Int
)
const val WON = "WON"
const val LOSE = "LOSE"

class PaySystem(
    val id: Long, val title: String, val minPaymentSumInCurrency: Double, val discrete: Boolean,
    val gameNameRequired: Boolean, val secretCardEnabled: Boolean, val meta: Map<String, String>,
    val localizations: Map<String, String>, val withdrawalAvailable: Boolean = true
)
class GiftCode(var state: String, val code: String?, val expireTime: Long?)
class Withdrawal(
    val id: Long, var account: String?, val paySystem: PaySystem, val paymentInCurrency: Int, var state: String,
    val origin: String?, var giftCode: GiftCode?, var processedTime: Long
)
class Channel(val uid: String, val name: String, val iconUrl: String, val twitchId: String, val channelUrl: String, val state: String)
class Card(val iconUrl: String?, val balance: Double?, val cost: Double, val chance: Double, val result: String?, val createTime: Long?)

class User(val id: Long, var paySystemId: Long) {
    val refCode = "INV$id"
    val trackingId = 1000 + id.toInt()
    var gameName: String? = null
    var balance = 0L
    var gained = 0L
    var gainedRef = 0L
    var signedUp = false
    var agreementAccepted = false
    var referrer: User? = null
    val events = mutableListOf<Event>()
    val withdrawals = mutableListOf<Withdrawal>()
    val usedPromoCodes = mutableSetOf<String>()
    var lastFreeChest = 0L
    var cashbackStarted = false
    var cashbackCount = 0
    var cashbackValue = 0.0
    var cashbackTotal = 0.0
    var channel: Channel? = null
    var promoDone = false
}

/** Tests start it, point the app at [url] (system property "api.host") and stop it. */
class ApiServer(private val port: Int = 0, private val random: Random = Random.Default) {
    private class Reply(val code: Int, val body: Any?)

    private val gson = Gson()
    private lateinit var server: HttpServer
    val url get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    private val users = mutableMapOf<String, User>()
    private val sessions = mutableMapOf<String, User>()
    private val refused = mutableSetOf<String>()
    private val winners = mutableListOf<Card>()
    private val losers = mutableListOf<Card>()
    private var nextId = 1L
    val promoCodes = mutableMapOf("WELCOME" to 500L)
    /** What every profile carries: the maintenance and info messages, the newest app version and the video button. */
    var maintenanceMessage: String? = null
    var infoMessage: Map<String, String>? = null
    var clientVersion = 61
    /** Whether every profile asks the main menu for its video button. */
    var showVideoAdsButton = false
    /** Every request's path and query as received. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val paySystems = listOf(
        PaySystem(1, "Gift card", 100.0, discrete = true, gameNameRequired = false, secretCardEnabled = true,
            meta = mapOf("provider" to "giftcard"), localizations = texts("a gift card code")),
        PaySystem(2, "Game account", 50.0, discrete = false, gameNameRequired = true, secretCardEnabled = false,
            meta = mapOf("provider" to "game", "tipLayout" to "game_name_tip"), localizations = texts("your game account"))
    )
    private val bonusConfig = mapOf(
        "referrerInviteBonus" to REFERRER_BONUS, "referralInviteBonus" to REFERRAL_BONUS, "registrationBonus" to REGISTRATION_BONUS,
        "withdrawalBonus" to 0L, "referrerCompletionPercent" to REFERRER_PERCENT
    )
    private val providers = mapOf(
        OfferProvider.UNITYADS.name to mapOf("appId" to "standin-unity"),
        OfferProvider.POLLFISH.name to mapOf("apiKey" to "standin-pollfish", "paymentRate" to "1.0"),
        OfferProvider.TAPJOY.name to mapOf("sdkKey" to "standin-tapjoy"), OfferProvider.FYBER.name to mapOf("appId" to "standin-fyber"),
        OfferProvider.ADGEM.name to mapOf("appId" to "standin-adgem"), OfferProvider.ADGATE.name to mapOf("wallCode" to "standin-adgate"),
        OfferProvider.AYET.name to mapOf("appKey" to "standin-ayet"), OfferProvider.TAPRESEARCH.name to mapOf("apiToken" to "standin-tapresearch"),
        OfferProvider.CYTATRO.name to mapOf("appKey" to "standin-cytatro"), OfferProvider.ADJOE.name to mapOf("apiKey" to "standin-adjoe")
    )
    private val twitchConfig = mapOf(
        "request" to "standin", "clientId" to "standin-client", "cybersportEnabled" to true, "loadingOnAppStart" to false, "adFrequency" to 0
    )

    fun start(): ApiServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { handle(it) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** Makes sign-in with this Google or Facebook token fail. */
    @Synchronized fun refuse(token: String) { refused += token }

    /** An offerwall offer the user signed in with this Google id token completed, paying hundredths. */
    @Synchronized fun completeOffer(idToken: String, payment: Long) = offerDone(users.getValue("google:$idToken"), payment)

    @Synchronized private fun handle(ex: HttpExchange) {
        requests += ex.requestURI.toString()
        val reply = try {
            val q = ex.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }
                ?.associate { it.substringBefore('=').dec() to it.substringAfter('=', "").dec() } ?: emptyMap()
            val body = ex.requestBody.reader().use { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
            route(ex.requestMethod, ex.requestURI.path.trim('/'), q, body, ex.requestHeaders.getFirst("Client-ID"))
        } catch (e: Exception) {
            err(500, "INTERNAL_ERROR", e.toString())
        }
        val bytes = gson.toJson(reply.body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(m: String, path: String, q: Map<String, String>, b: JsonObject, clientId: String?): Reply {
        if (m == "GET" && path == "lol/authorize") return signIn("google", q["id_token"])
        if (m == "GET" && path == "kraken/streams") return twitchSearch(clientId, q)
        if (m == "POST" && path == "lol/auth") return signIn("fb", b.getAsJsonObject("credentials")?.get("fbToken")?.asString)
        if (m == "GET" && path == "track") return ok(emptyMap<String, Any>())
        val api = listOf("lol/", "withdrawals/v2", "cashback", "twitch/", "offers/trackings/").any { path.startsWith(it) }
        // Anything else is a link to resolve, e.g. a promo offer's url.
        if (!api) return if (m == "GET") ok(mapOf("url" to "${url}landing/$path")) else err(404, "NOT_FOUND", "Unknown request")
        val u = sessions[q["id_token"] ?: q["sessionId"]] ?: return err(401, "SESSION_NOT_FOUND", "Please sign in again")
        val seg = path.split('/')
        return when {
            m == "POST" && path == "lol/signup" -> signUp(u, q)
            m == "GET" && path == "lol/account" -> profile(u, q)
            m == "GET" && path == "lol/events" -> events(u, q["before"]?.toLongOrNull())
            m == "GET" && path == "lol/agreement/accept" -> { u.agreementAccepted = true; ok(emptyMap<String, Any>()) }
            m == "GET" && path == "lol/chest/info" -> ok(chestInfo(u))
            m == "GET" && path == "lol/chest/attempt" -> chestAttempt(u)
            m == "GET" && path == "lol/bonus-code/use" -> bonusCode(u, q["code"].orEmpty().trim().uppercase())
            m == "POST" && seg.size == 4 && seg[0] == "offers" && seg[3] == "complete" -> completePromo(u, seg[2].toIntOrNull())
            m == "GET" && path == "withdrawals/v2/blackmarket" -> blackmarket(u, q["paySystemId"]?.toLongOrNull(), false)
            m == "POST" && path == "withdrawals/v2/blackmarket/try" -> blackmarket(u, b.get("paySystemId")?.asLong, true)
            m == "GET" && path == "withdrawals/v2" -> withdrawals(u, q)
            m == "POST" && path == "withdrawals/v2" ->
                createWithdrawal(u, b.get("account")?.takeUnless { it.isJsonNull }?.asString, b.get("paySystemId")?.asLong)
            m == "POST" && seg.size == 4 && seg[0] == "withdrawals" -> code(u, seg[2].toLongOrNull(), seg[3])
            m == "POST" && path == "cashback/start" -> { u.cashbackStarted = true; ok(cashback(u)) }
            m == "GET" && path == "cashback" -> if (u.cashbackStarted) ok(cashback(u)) else notStarted()
            m == "POST" && path == "cashback/take" -> cashbackTake(u)
            m == "POST" && path == "twitch/start" -> twitchStart(u, b.get("url")?.asString.orEmpty())
            m == "GET" && path == "twitch/streams" -> ok(users.values.mapNotNull { it.channel }.take(q["limit"]?.toIntOrNull() ?: 10))
            m == "GET" && path == "twitch/tournament/top" ->
                ok(users.values.filter { it.channel != null }.sortedByDescending { it.gained + it.balance }.map { it.channel })
            m == "GET" && seg.size == 3 && seg[1] == "streams" ->
                users.values.mapNotNull { it.channel }.find { it.uid == seg[2] }?.let { ok(it) } ?: err(404, "NOT_FOUND", "No such stream")
            else -> err(404, "NOT_FOUND", "Unknown request")
        }
    }

    private fun signIn(kind: String, token: String?): Reply {
        if (token.isNullOrBlank() || token in refused) return err(403, "AUTH_FAILED", "Sign-in refused")
        val user = users.getOrPut("$kind:$token") { User(nextId++, paySystems[0].id) }
        val sessionId = UUID.randomUUID().toString()
        sessions[sessionId] = user
        val now = System.currentTimeMillis()
        return ok(mapOf("sessionId" to sessionId, "state" to 0, "issuedAt" to now, "validUntil" to now + 30 * DAY))
    }

    private fun signUp(u: User, q: Map<String, String>): Reply {
        q["gname"]?.let { u.gameName = it }
        q["paysystem"]?.toLongOrNull()?.takeIf { id -> paySystems.any { it.id == id } }?.let { u.paySystemId = it }
        val referrer = users.values.find { it.refCode == q["referrer"]?.uppercase() && it !== u }
        if (referrer != null && u.referrer == null) setReferrer(u, referrer)
        if (!u.signedUp) pay(u, REGISTRATION_BONUS, 34, "Registration bonus")
        u.signedUp = true
        return profile(u, q)
    }

    private fun profile(u: User, q: Map<String, String>): Reply {
        val unread = u.events.filter { !it.read }
        if (q["readEvents"] == "true") unread.forEach { it.read = true }
        return ok(mapOf(
            "apiVersion" to 1, "minimalSupportedApiVersion" to 1, "currentClientVersion" to clientVersion,
            "maintenanceMessage" to maintenanceMessage, "message" to infoMessage,
            // The app has an agreement; user.agreementAccepted says whether it is still due.
            "hasAgreement" to true, "isNewUser" to !u.signedUp, "hasReferrer" to (u.referrer != null),
            "user" to userDto(u), "gainedMoney" to money(u.gained), "gainedRef" to money(u.gainedRef),
            "minimalSum" to paySystems.first { it.id == u.paySystemId }.minPaymentSumInCurrency,
            "events" to unread, "withdrawals" to u.withdrawals.asReversed(), "ps" to paySystems, "bonusConfig" to bonusConfig,
            "packageBlacklist" to if (q["get_blacklist"] == "true") emptyList<String>() else null,
            "offersProvider" to OfferProvider.POLLFISH.name, "providers" to providers,
            "promo" to if (u.promoDone) null else Offer("Partner game", "Install the game and reach level 5",
                "Paid after the partner confirms", "+${money(PROMO_PAYMENT)}", "${url}offers/${u.trackingId}", null, false, u.trackingId),
            "hasFreeLotteryAttempt" to freeChest(u), "nextFreeLotteryAttempt" to chestInfo(u)["nextFreeLotteryAttempt"],
            "cashbackConfig" to mapOf("percent" to CASHBACK_PERCENT, "count" to CASHBACK_COUNT),
            "twitchConfig" to twitchConfig, "twitchChannel" to u.channel, "showVideoAdsButton" to showVideoAdsButton
        ))
    }

    private fun userDto(u: User) = mapOf(
        "id" to u.id, "userId" to u.refCode, "gameName" to u.gameName, "agreementAccepted" to u.agreementAccepted,
        "balance" to u.balance, "balanceAsString" to money(u.balance), "paySystemId" to u.paySystemId
    )

    private fun events(u: User, before: Long?): Reply {
        val older = u.events.asReversed().filter { before == null || it.id < before }
        val page = older.take(PAGE)
        return ok(EventsPage(page, if (older.size > PAGE) page.last().id else null))
    }

    private fun freeChest(u: User) = System.currentTimeMillis() - u.lastFreeChest >= DAY

    private fun chestInfo(u: User) = mapOf(
        "expense" to if (freeChest(u)) 0L else CHEST_COST, "jackpotWinRate" to JACKPOT_RATE, "jackpotPayment" to JACKPOT,
        "nextFreeLotteryAttempt" to maxOf(0L, u.lastFreeChest + DAY - System.currentTimeMillis()), "canAttempt" to true
    )

    private fun chestAttempt(u: User): Reply {
        when {
            freeChest(u) -> u.lastFreeChest = System.currentTimeMillis()
            u.balance < CHEST_COST -> return err(400, "NOT_ENOUGH_MONEY", "Not enough money to open the chest")
            else -> u.balance -= CHEST_COST
        }
        val r = random.nextDouble()
        val (name, payment) = when {
            r < JACKPOT_RATE -> "JACKPOT" to JACKPOT
            r < 0.5 -> "NO_PRIZE" to 0L
            r < 0.8 -> "SMALL_PRIZE" to 500L
            r < 0.95 -> "MEDIUM_PRIZE" to 1500L
            else -> "BIG_PRIZE" to 5000L
        }
        u.balance += payment
        return ok(mapOf("prizeData" to mapOf("name" to name, "payment" to payment), "lotteryInfoData" to chestInfo(u), "userBalance" to u.balance))
    }

    private fun bonusCode(u: User, code: String): Reply {
        val promo = promoCodes[code]
        val referrer = users.values.find { it.refCode == code && it !== u }
        val result = when {
            promo != null && code in u.usedPromoCodes -> return err(400, "CODE_ALREADY_USED", "This code was used already")
            promo != null -> "PROMO_CODE".also { u.usedPromoCodes += code; pay(u, promo, 34, "Promo code $code") }
            referrer != null && u.referrer != null -> return err(400, "REF_CODE_ALREADY_SET", "An invite code is set already")
            referrer != null -> "REF_CODE".also { setReferrer(u, referrer) }
            else -> return err(400, "INVALID_CODE", "Unknown code")
        }
        return ok(mapOf("result" to result, "successMessage" to "Code $code accepted", "hasAvailableBonus" to (u.referrer == null), "balance" to u.balance))
    }

    private fun setReferrer(u: User, referrer: User) {
        u.referrer = referrer
        pay(u, REFERRAL_BONUS, 4, "Invite code accepted: +${money(REFERRAL_BONUS)}")
        pay(referrer, REFERRER_BONUS, 3, "New referral: +${money(REFERRER_BONUS)}")
        referrer.gainedRef += REFERRER_BONUS
    }

    private fun pay(u: User, amount: Long, type: Int, message: String, extra: Map<String, String?>? = null) {
        u.balance += amount
        u.events += Event(nextId++, type, amount, message, extra)
    }

    private fun offerDone(u: User, payment: Long) {
        pay(u, payment, 2, "Task completed: +${money(payment)}")
        if (u.cashbackStarted) {
            u.cashbackCount++
            u.cashbackValue += payment * CASHBACK_PERCENT / 100 / 100
        }
        u.referrer?.let {
            pay(it, payment * REFERRER_PERCENT / 100, 5, "Referral's task: +${money(payment * REFERRER_PERCENT / 100)}")
            it.gainedRef += payment * REFERRER_PERCENT / 100
        }
    }

    private fun completePromo(u: User, trackingId: Int?): Reply {
        if (trackingId != u.trackingId || u.promoDone) return err(404, "NOT_FOUND", "No such tracking")
        u.promoDone = true
        offerDone(u, PROMO_PAYMENT)
        return ok(emptyMap<String, Any>())
    }

    private fun cashback(u: User) = mapOf(
        "count" to u.cashbackCount, "totalCount" to CASHBACK_COUNT, "percent" to CASHBACK_PERCENT,
        "value" to u.cashbackValue, "valueTotal" to u.cashbackTotal
    )

    private fun notStarted() = err(400, "CASHBACK_IS_NOT_STARTED_EXCEPTION", "Cashback is not started")

    private fun cashbackTake(u: User): Reply {
        if (!u.cashbackStarted) return notStarted()
        if (u.cashbackCount < CASHBACK_COUNT) return err(400, "CASHBACK_IS_NOT_READY", "Complete $CASHBACK_COUNT tasks first")
        pay(u, (u.cashbackValue * 100).toLong(), 34, "Cashback received")
        u.cashbackTotal += u.cashbackValue
        u.cashbackValue = 0.0
        u.cashbackCount = 0
        return ok(cashback(u))
    }

    private fun withdrawals(u: User, q: Map<String, String>): Reply {
        val before = q["before"]?.toLongOrNull()
        val list = u.withdrawals.asReversed()
            .filter { (before == null || it.id < before) && (q["success"] != "true" || it.state == "PROCESSED") }
        return ok(mapOf("data" to list.take(q["limit"]?.toIntOrNull() ?: 50)))
    }

    private fun createWithdrawal(u: User, account: String?, paySystemId: Long?): Reply {
        val ps = paySystems.find { it.id == paySystemId } ?: return err(400, "INVALID_PAYSYSTEM", "Unknown pay system")
        // A secret card won on the black market is paid out without balance.
        val won = u.withdrawals.find { it.state == "READY" && it.paySystem === ps }
        val w = won ?: run {
            if (ps.gameNameRequired && u.gameName.isNullOrBlank()) return err(400, "GAME_UID_NOT_DEFINED", "Set your game name first")
            val sum = (ps.minPaymentSumInCurrency * 100).toLong()
            if (u.balance < sum) return err(400, "NOT_ENOUGH_MONEY", "Not enough money for ${ps.title}")
            u.balance -= sum
            Withdrawal(nextId++, account, ps, ps.minPaymentSumInCurrency.toInt(), "READY", null, null, 0).also { u.withdrawals += it }
        }
        val now = System.currentTimeMillis()
        w.state = "PROCESSED"
        w.processedTime = now
        w.account = account
        w.giftCode = if (ps.discrete) GiftCode("GIVEN", "%08X".format(random.nextInt()), now + 30 * DAY) else GiftCode("EMPTY", null, null)
        u.gained += w.paymentInCurrency * 100L
        u.events += Event(nextId++, if (ps.discrete) 9 else 1, w.paymentInCurrency * 100L,
            "Payout to ${ps.title}: -${money(w.paymentInCurrency * 100L)}", mapOf("gameName" to u.gameName))
        return ok(mapOf("data" to listOf(w)))
    }

    private fun code(u: User, id: Long?, action: String): Reply {
        val w = u.withdrawals.find { it.id == id } ?: return err(404, "NOT_FOUND", "No such withdrawal")
        val (from, to) = when (action) {
            "take" -> "GIVEN" to "TAKEN"
            "activate" -> "TAKEN" to "ACTIVATED"
            else -> return err(404, "NOT_FOUND", "Unknown request")
        }
        val code = w.giftCode?.takeIf { it.state == from } ?: return err(400, "WRONG_CODE_STATE", "The code can't be changed now")
        code.state = to
        if (to == "TAKEN") u.events += Event(nextId++, 10, w.paymentInCurrency * 100L, "Code taken: ${money(w.paymentInCurrency * 100L)}", null)
        return ok(mapOf("id" to w.id, "code" to code.code, "state" to to))
    }

    private fun blackmarket(u: User, paySystemId: Long?, roll: Boolean): Reply {
        val ps = paySystems.find { it.id == paySystemId && it.secretCardEnabled }
            ?: return err(400, "INVALID_PAYSYSTEM", "No secret card for this pay system")
        val price = (ps.minPaymentSumInCurrency * 100).toLong()
        val cost = minOf(u.balance, price)
        fun reply(extra: Pair<String, Any>) =
            ok(mapOf("user" to userDto(u), "paySystem" to ps, "winners" to winners.take(TOP), "losers" to losers.take(TOP), extra))
        if (cost <= 0) {
            val error = ApiError("NOT_ENOUGH_MONEY", "Earn some ${ps.title} money first")
            return if (roll) Reply(400, ErrorBody(error)) else reply("exception" to error)
        }
        val balance = u.balance / 100.0
        val chance = cost.toDouble() / price
        if (!roll) return reply("secretCard" to Card(null, balance, cost / 100.0, chance, null, null))
        u.balance -= cost
        val result = if (random.nextDouble() < chance) WON else LOSE
        val card = Card("${url}icons/${u.id}.png", balance, cost / 100.0, chance, result, System.currentTimeMillis())
        (if (result == WON) winners else losers).add(0, card)
        if (result == WON) {
            u.withdrawals += Withdrawal(nextId++, null, ps, ps.minPaymentSumInCurrency.toInt(), "READY", "SECRET_CARD", GiftCode("EMPTY", null, null), card.createTime!!)
        }
        return reply("secretCard" to card)
    }

    private fun twitchStart(u: User, link: String): Reply {
        val name = link.substringAfter("twitch.tv/", "").trim('/')
        if (name.isBlank() || '/' in name) return err(400, "INVALID_TWITCH_LINK", "Give the link to your Twitch channel")
        val channel = Channel(u.refCode, name, "${url}icons/${u.id}.png", name, "https://www.twitch.tv/$name", "ACTIVE")
        u.channel = channel
        return ok(channel)
    }

    /** Every channel started here is live, for the config's game in any language, with no viewers counted. */
    private fun twitchSearch(clientId: String?, q: Map<String, String>): Reply {
        // Errors come back in this server's exception body, not Twitch's error, status and message
        // fields.
        if (clientId != twitchConfig["clientId"]) return err(400, "BAD_REQUEST", "No client id specified")
        // Twitch matches streams by their game; here the game parameter only switches all channels
        // on or off.
        val channels = users.values.mapNotNull { it.channel }.filter { q["game"] == twitchConfig["request"] }
        return ok(mapOf("streams" to channels.take(q["limit"]?.toIntOrNull() ?: 25)
            .map { mapOf("viewers" to 0, "channel" to mapOf("name" to it.name, "mature" to false)) }))
    }

    private fun texts(to: String) = mapOf(
        "message.withdrawal_warning" to "Check your details before a payout.",
        "message.withdrawal_instruction" to "Payouts go to $to.",
        "message.withdrawal_condition" to "A payout needs at least the minimum sum."
    )

    private fun money(hundredths: Long) = "%.2f".format(Locale.US, hundredths / 100.0)
    private fun String.dec() = URLDecoder.decode(this, "UTF-8")
    private fun ok(body: Any?) = Reply(200, body)
    private fun err(code: Int, type: String, message: String) = Reply(code, ErrorBody(ApiError(type, message)))

    private companion object {
        const val DAY = 24 * 60 * 60 * 1000L
        const val PAGE = 20
        const val TOP = 20
        const val REGISTRATION_BONUS = 500L
        const val REFERRAL_BONUS = 1000L
        const val REFERRER_BONUS = 2000L
        const val REFERRER_PERCENT = 10L
        const val PROMO_PAYMENT = 300L
        const val CHEST_COST = 1000L
        const val JACKPOT = 100000L
        const val JACKPOT_RATE = 0.01
        const val CASHBACK_PERCENT = 10.0
        const val CASHBACK_COUNT = 5
    }
}
