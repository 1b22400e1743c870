// Stands in for the app's REST server (https://api.words-app.example/v1/, net/ApiService.kt): every
// endpoint, working on the state it keeps (users, SMS codes, sessions, word progress, collections,
// messages, shares, uploads) and on the seed content.
package com.spark.pudmed.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Random
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class Err(val status: Int, message: String) : RuntimeException(message)

/** Answered as 204 with no body. */
object NoContent

/** One API request: path segments after v1/, decoded query, body, the Authorization header's session, and the root URL it came to. */
class Call(val method: String, val path: List<String>, val query: Map<String, String>, val body: String, auth: String?, val base: String) {
    private val header = try { JsonParser().parse(auth).asJsonObject } catch (e: Exception) { JsonObject() }
    val userId = header.s("userId")
    val token = header.s("token")
    val json: JsonElement by lazy { JsonParser().parse(body) }
    val obj get() = json as? JsonObject ?: throw Err(400, "a JSON object body is required")
    fun body(key: String) = obj.s(key)?.takeIf { it.isNotEmpty() } ?: throw Err(400, "$key is required")
    fun query(key: String) = query[key] ?: throw Err(400, "$key is required")
}

class User(val id: String, var phone: String, var password: String) {
    val info = LinkedHashMap<String, String>()
    var book: String? = null
    val studied = LinkedHashMap<String, String>()   // word id -> day first studied
    val mastered = HashSet<String>()
    val wrong = LinkedHashMap<String, String>()     // word id -> time it went into the wrong-word book
    val collected = LinkedHashMap<String, String>() // word id -> time collected
    val lastWord = HashMap<String, String>()        // group id -> last word studied there
    val lastGroup = HashMap<String, String>()       // book id -> last group studied
    val read = HashSet<String>()
    val deleted = HashSet<String>()
}

class Backend(private val seed: Seed) {
    val files = seed.files().mapKeys { "files/${it.key}" }.toMutableMap()
    val sms = HashMap<String, String>() // "phone/type" -> last code sent
    private val users = LinkedHashMap<String, User>()
    private val sessions = HashMap<String, String>() // token -> user id
    private val random = Random()
    private val gson = Gson()
    private val secret = UUID.randomUUID().toString().toByteArray()
    private val infoKeys = listOf("headerImg", "nickname", "schoolName", "birthday", "pubmedYear", "pubmedScroll", "professionId", "professionName")

    init {
        seed.users.forEach { o -> addUser(o.s("phone")!!, o.s("password")!!).info["nickname"] = o.s("nickname") ?: "" }
    }

    private fun addUser(phone: String, password: String) = User((users.size + 1).toString(), phone, password).also { users[it.id] = it }
    private fun byPhone(phone: String) = users.values.find { it.phone == phone }
    private fun userOrNull(c: Call) = sessions[c.token ?: ""]?.takeIf { it == c.userId }?.let { users[it] }
    private fun user(c: Call) = userOrNull(c) ?: throw Err(401, "请先登录")
    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    private fun link(c: Call, path: String) = "${c.base}files/$path"
    private fun checkCode(phone: String, type: Int, code: String) {
        if (sms["$phone/$type"] != code) throw Err(400, "验证码错误")
    }

    fun handle(c: Call): Any {
        var id = ""
        fun on(route: String): Boolean {
            val (m, p) = route.split(' ')
            val s = p.split('/')
            if (m != c.method || s.size != c.path.size) return false
            for (i in s.indices) if (s[i] == "*") id = c.path[i] else if (s[i] != c.path[i]) return false
            return true
        }
        val ok = JsonObject()
        return when {
            on("GET users") -> ok.also { byPhone(c.query("phone")) ?: throw Err(404, "user not found") }
            on("POST users") -> ok.also {
                val phone = c.body("phone")
                if (byPhone(phone) != null) throw Err(400, "该手机号已注册")
                checkCode(phone, 1, c.body("code"))
                addUser(phone, c.body("password"))
                sms.remove("$phone/1")
            }
            on("POST users/login") -> {
                val u = byPhone(c.body("phone")) ?: throw Err(404, "user not found")
                if (u.password != c.body("password")) throw Err(400, "密码错误")
                val token = UUID.randomUUID().toString().replace("-", "")
                sessions[token] = u.id
                mapOf("id" to u.id, "token" to token)
            }
            on("DELETE users/logout") -> NoContent.also { user(c); sessions.remove(c.token) }
            on("PUT users/passwordReset") -> ok.also {
                val phone = c.body("phone")
                val u = byPhone(phone) ?: throw Err(404, "user not found")
                checkCode(phone, 2, c.body("code"))
                u.password = c.body("password")
                sms.remove("$phone/2")
            }
            on("PUT users/passwordModify") -> ok.also {
                val u = user(c)
                if (u.password != c.body("oldPwd")) throw Err(400, "原密码错误")
                u.password = c.body("password")
            }
            on("PUT users/phoneModify") -> ok.also {
                val u = user(c)
                val phone = c.body("phone")
                checkCode(phone, 3, c.body("code"))
                if (byPhone(phone) != null) throw Err(400, "该号码已注册")
                u.phone = phone
                sms.remove("$phone/3")
            }
            on("GET users/info") -> user(c).let { u -> mapOf("id" to u.id, "phone" to u.phone) + u.info }
            on("PUT users/info") -> ok.also {
                val u = user(c)
                infoKeys.forEach { k -> c.obj.s(k)?.let { u.info[k] = it } }
            }
            on("POST sms") -> ok.also {
                val phone = c.body("phone")
                val type = c.body("type").toInt()
                if (!phone.matches(Regex("1\\d{10}"))) throw Err(400, "手机号格式不正确")
                if (type !in 1..3) throw Err(400, "type must be 1, 2 or 3")
                if (type == 1 && byPhone(phone) != null) throw Err(400, "该手机号已注册")
                if (type == 2 && byPhone(phone) == null) throw Err(404, "user not found")
                val code = String.format("%06d", random.nextInt(1000000))
                sms["$phone/$type"] = code
                println("[stub-server] SMS to $phone (type $type): $code")
            }
            on("GET sms") -> ok.also { checkCode(c.query("phone"), c.query("type").toInt(), c.query("code")) }
            on("GET messages") -> {
                val u = user(c)
                val list = seed.messages.filter { it.s("id") !in u.deleted }
                val start = c.query["start"]?.toInt() ?: 0
                mapOf("data" to list.drop(start).take(10).map { message(it, u, false, c) }, "total" to list.size)
            }
            on("GET messages/newMessageExist") -> ok.also {
                val u = user(c)
                seed.messages.find { it.s("id") !in u.deleted && it.s("id") !in u.read } ?: throw Err(404, "no new message")
            }
            on("GET messages/*") -> {
                val u = user(c)
                val m = seed.messages.find { it.s("id") == id && id !in u.deleted } ?: throw Err(404, "message not found")
                u.read += id
                message(m, u, true, c)
            }
            on("DELETE messages/*") -> ok.also {
                val u = user(c)
                seed.messages.find { it.s("id") == id } ?: throw Err(404, "message not found")
                u.deleted += id
            }
            on("GET qiniu/sign") -> user(c).let { mapOf("token" to upToken()) }
            on("GET professions") -> professions(c)
            on("GET glossaries") -> seed.books.map {
                mapOf("id" to it.id, "name" to it.name, "num" to it.words.size, "intro" to it.intro, "img" to it.img?.let { i -> link(c, "img/$i") })
            }
            on("GET glossaries/progress") -> userOrNull(c).let { u -> progress(seed.books.find { it.id == u?.book } ?: seed.books[0], u) }
            on("GET glossaries/*/choice") -> {
                val b = seed.books.find { it.id == id } ?: throw Err(404, "glossary not found")
                val u = userOrNull(c)
                u?.book = b.id
                progress(b, u)
            }
            on("GET historyProgress") -> history(user(c))
            on("GET catalogs") -> {
                val b = seed.books.find { it.id == c.query("glossaryId") } ?: throw Err(404, "glossary not found")
                val u = userOrNull(c)
                if (b.hasUnits) mapOf(
                    "catalogList" to b.top.map { unit -> catalog(unit, u, c) + ("children" to unit.children.map { catalog(it, u, c) }) },
                    "lastUnitId" to (u?.lastGroup?.get(b.id)?.let { seed.nodes[it]?.unit } ?: b.top[0]).id
                ) else mapOf("catalogList" to b.top.map { catalog(it, u, c) })
            }
            on("GET catalogs/switch") -> node(c.query("catalogId")).children.map { catalog(it, userOrNull(c), c) }
            on("GET catalogs/*/next") -> {
                val g = group(id)
                g.book.groups.getOrNull(g.book.groups.indexOf(g) + 1)?.let { mapOf("catalogId" to it.id, "catalogName" to it.name) } ?: ok
            }
            on("GET words") -> {
                val g = group(c.query("catalogId"))
                val u = userOrNull(c)
                mapOf("wordList" to g.words.map { word(it, u, c) }, "lastWordId" to u?.lastWord?.get(g.id))
            }
            on("GET words/search") -> {
                val text = c.query("word").trim()
                word(seed.words.values.find { it.name.equals(text, true) } ?: throw Err(404, "word not found"), userOrNull(c), c)
            }
            on("GET words/*") -> word(word(id), userOrNull(c), c)
            on("POST words/progress/*") -> ok.also { record(user(c), id.toIntOrNull() ?: 0, c.obj) }
            on("GET wrongWords") -> user(c).wrong.map { wrongWord(it.key, it.value, c) }.reversed()
            on("GET collections") -> user(c).collected.map { wrongWord(it.key, it.value, c) }.reversed()
            on("POST collections/*") -> ok.also { word(id); user(c).collected.putIfAbsent(id, now()) }
            on("DELETE collections") -> ok.also {
                val u = user(c)
                (c.json as? JsonArray ?: throw Err(400, "a JSON array body is required")).objects.forEach { u.collected.remove(it.s("wordId")) }
            }
            on("GET questions") -> {
                val g = group(c.query("catalogId"))
                val type = c.query["type"]?.toInt() ?: 0
                g.words.map { question(it, type, c) }
            }
            on("GET qrcodes") -> {
                val q = seed.qrcodes.find { it.s("code") == c.query("code") } ?: throw Err(404, "qrcode not found")
                val type = q.get("type").asInt
                val content = if (type == 3) mapOf("questionList" to node(q.s("unit")!!).allWords.map { question(it, type, c) })
                else mapOf("url" to link(c, q.s("url")!!))
                mapOf("code" to q.s("code"), "name" to q.s("name"), "type" to type, "content" to content)
            }
            on("GET banners") -> seed.banners.map { banner(it, c) }
            on("GET banners/*") -> banner(seed.banners.find { it.s("id") == id } ?: throw Err(404, "banner not found"), c)
            on("GET templates") -> listOf(mapOf("url" to link(c, "word.html"), "code" to seed.settings.get("templateCode").asInt))
            on("GET fragment/version") -> seed.settings.getAsJsonObject("version").deepCopy().apply {
                addProperty("downloadUrl", link(c, "apk/pub_med_${s("version")}.apk"))
            }
            on("GET fragment/countDown") -> countDown(userOrNull(c))
            on("GET fragment/start") -> ok
            on("POST share") -> share(c.body("type").toInt(), c.body("content"), c)
            else -> throw Err(404, "not found: ${c.method} /v1/${c.path.joinToString("/")}")
        }
    }

    private fun node(id: String) = seed.nodes[id] ?: throw Err(404, "catalog not found")
    private fun group(id: String) = seed.nodes[id]?.takeIf { it.isGroup } ?: throw Err(404, "catalog not found")
    private fun word(id: String) = seed.words[id] ?: throw Err(404, "word not found")

    private fun message(m: JsonObject, u: User, detail: Boolean, c: Call): JsonObject = m.deepCopy().apply {
        m.s("img")?.let { addProperty("img", link(c, "img/$it")) }
        if (detail) return@apply
        remove("content")
        addProperty("isRead", if (m.s("id") in u.read) 1 else 0)
    }

    /** BackProgress of a book, counted from the user's word states (zeros without a user). */
    private fun progress(b: Book, u: User?): Map<String, Any> {
        val studied = b.words.count { u?.studied?.containsKey(it.id) == true }
        return mapOf("id" to b.id, "name" to b.name, "gotNum" to b.words.count { u?.mastered?.contains(it.id) == true },
            "unStudyNum" to b.words.size - studied, "studyNum" to studied)
    }

    private fun history(u: User): Map<String, Any> {
        val today = LocalDate.now()
        val perDay = u.studied.values.groupingBy { it }.eachCount()
        fun days(n: Int) = (n - 1 downTo 0).map { today.minusDays(it.toLong()).toString() }
            .map { mapOf("date" to it, "num" to (perDay[it] ?: 0).toString()) }
        val num = u.studied.size
        return mapOf("num" to num.toString(), "masterRate" to (if (num == 0) 0 else u.mastered.size * 100 / num).toString(),
            "increaseNum" to (perDay[today.toString()] ?: 0).toString(), "maxNum" to (perDay.values.maxOrNull() ?: 0).toString(),
            "sevenList" to days(7), "thirtyList" to days(30))
    }

    /** A catalog node; a group carries the user's status (0 not started, 1 under way, 2 done) and its video. */
    private fun catalog(n: Node, u: User?, c: Call): Map<String, Any?> {
        val m = mapOf("id" to n.id, "name" to n.name, "level" to n.level)
        if (!n.isGroup) return m
        val done = n.words.count { u?.studied?.containsKey(it.id) == true }
        return m + mapOf("status" to if (done == 0) 0 else if (done < n.words.size) 1 else 2, "videoUrl" to n.video?.let { link(c, it) })
    }

    private fun word(w: Word, u: User?, c: Call) = w.data.deepCopy().apply {
        addProperty("type", if (w.book == null) 1 else 0)
        addProperty("catalogId", w.group?.id)
        addProperty("glossaryId", w.book?.id)
        addProperty("pronunciationUrl", link(c, "voice/${w.id}.wav"))
        addProperty("isCollect", if (u?.collected?.containsKey(w.id) == true) 1 else 0)
    }

    /** Study (1) marks words studied; review (2) and wrong-word book (3) also file wrong answers ("0") and clear right ones ("1"). */
    private fun record(u: User, type: Int, body: JsonObject) {
        if (type !in 1..3) throw Err(400, "type must be 1, 2 or 3")
        val list = body.arr("wordList").objects.map { word(it.s("id") ?: throw Err(400, "id is required")) to it.s("status") }
        val today = LocalDate.now().toString()
        list.forEach { (w, status) ->
            u.studied.putIfAbsent(w.id, today)
            if (type == 1) return@forEach
            if (status == "1") { u.mastered += w.id; u.wrong.remove(w.id) }
            if (status == "0") { u.mastered -= w.id; u.wrong.putIfAbsent(w.id, now()) }
        }
        val g = body.s("groupId")?.let { seed.nodes[it] }?.takeIf { it.isGroup } ?: return
        u.lastGroup[g.book.id] = g.id
        if (type == 1) list.lastOrNull()?.let { u.lastWord[g.id] = it.first.id }
    }

    private fun wrongWord(id: String, date: String, c: Call): Map<String, Any?> {
        val w = word(id)
        return mapOf("wordId" to w.id, "name" to w.name, "pronunciationUrl" to link(c, "voice/${w.id}.wav"),
            "createDate" to date, "questionList" to listOf(question(w, 0, c)))
    }

    /** A choice question on the word: its text or meaning, with two other words of its book as wrong options. */
    private fun question(w: Word, type: Int, c: Call): Map<String, Any?> {
        val en = random.nextBoolean()
        val others = (w.book?.words ?: seed.words.values).filter { it !== w }.shuffled(random).take(2)
        val options = (others + w).shuffled(random).map { if (en) it.meaning else it.name }
        return mapOf("id" to "${w.id}-$type", "unitId" to w.group?.id, "wordId" to w.id, "glossaryId" to w.book?.id,
            "pronunciationUrl" to link(c, "voice/${w.id}.wav"), "type" to type, "tag" to if (en) "英译汉" else "汉译英",
            "content" to if (en) w.name else w.meaning, "optionA" to options[0], "optionB" to options[1], "optionC" to options[2],
            "answer" to "ABC"[options.indexOf(if (en) w.meaning else w.name)].toString())
    }

    private fun banner(b: JsonObject, c: Call) = b.deepCopy().apply {
        remove("page")
        addProperty("img", link(c, "img/${b.s("img")}"))
        if (b.get("jumpType").asInt == 2) addProperty("url", link(c, "banner/${b.s("id")}.html"))
    }

    /** Days to the exam of the user's pubmedYear (held in December that year), or to the next exam. */
    private fun countDown(u: User?): Map<String, Any?> {
        val today = LocalDate.now()
        val (month, day) = seed.settings.s("examDate")!!.split('-').map { it.toInt() }
        val year = u?.info?.get("pubmedYear")?.toIntOrNull()
        var exam = LocalDate.of(year ?: today.year, month, day)
        if (year == null && exam < today) exam = exam.plusYears(1)
        val texts = seed.settings.arr("excitations")
        return mapOf("excitation" to texts[today.dayOfYear % texts.size()].asString, "lastDays" to ChronoUnit.DAYS.between(today, exam))
    }

    private fun professions(c: Call): List<Map<String, Any?>> {
        fun item(o: JsonObject, level: Int, type: Int, parent: String?) =
            mapOf("id" to o.s("id"), "name" to o.s("name"), "type" to type, "level" to level, "parentId" to parent)
        val roots = seed.professions
        return when (c.query("action").toInt()) {
            1 -> roots.filter { val t = c.query["type"]?.toInt() ?: 0; t == 0 || it.get("type").asInt == t }
                .map { item(it, 1, it.get("type").asInt, null) + ("childrenNum" to it.arr("children").size()) }
            2 -> {
                val root = roots.find { it.s("id") == c.query("professionId") } ?: throw Err(404, "profession not found")
                val type = root.get("type").asInt
                root.arr("children").objects.map { g ->
                    item(g, 2, type, root.s("id")) + mapOf("childrenNum" to g.arr("children").size(),
                        "children" to g.arr("children").objects.map { item(it, 3, type, g.s("id")) })
                }
            }
            3 -> roots.flatMap { r -> r.arr("children").objects.flatMap { g -> g.arr("children").objects.map { Triple(r, g, it) } } }
                .filter { it.third.s("name")!!.contains(c.query["name"] ?: "") }
                .map { (r, g, leaf) -> item(leaf, 3, r.get("type").asInt, g.s("id")) }
            else -> throw Err(400, "action must be 1, 2 or 3")
        }
    }

    /** Stores the shared content as a page and answers its URL. */
    private fun share(type: Int, content: String, c: Call): Map<String, String> {
        val title = if (type == 1) "单元检测" else "我的进步"
        val labels = mapOf("name" to "单元", "num" to if (type == 1) "题数" else "已学单词", "rightNum" to "答对",
            "rightRate" to "正确率", "masterRate" to "掌握率(%)", "increaseNum" to "今日新学", "maxNum" to "单日最多", "sevenList" to "近七天")
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        val rows = try {
            JsonParser().parse(content).asJsonObject.entrySet().filter { it.key in labels }.joinToString("") { (k, v) ->
                val value = if (v.isJsonArray) v.asJsonArray.objects.joinToString("，") { "${it.s("date")}: ${it.s("num")}" } else v.asString
                "<tr><td>${labels[k]}</td><td>${esc(value)}</td></tr>"
            }
        } catch (e: Exception) {
            "<tr><td>${esc(content)}</td></tr>"
        }
        val path = "share/${UUID.randomUUID().toString().replace("-", "")}.html"
        files["files/$path"] = "text/html; charset=utf-8" to ("<html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
            "<body><h3>$title</h3><table>$rows</table></body></html>").toByteArray()
        return mapOf("url" to link(c, path))
    }

    /** An upload token in the cloud's form: access key, HMAC-SHA1 signature, URL-safe Base64 policy. */
    private fun upToken(): String {
        val policy = b64(gson.toJson(mapOf("scope" to seed.settings.s("bucket"), "deadline" to System.currentTimeMillis() / 1000 + 3600)).toByteArray())
        // The token has Qiniu's three-part form: an access key, a URL-safe Base64 HMAC-SHA1 of the
        // encoded policy, and the encoded policy. Here, though, the access key is the fixed text
        // "stub" and the signing key is random for each Backend, so only tokenValid in this class
        // accepts it, and Qiniu would reject it.
        return "stub:${sign(policy)}:$policy"
    }

    fun tokenValid(token: String): Boolean {
        val p = token.split(':')
        return p.size == 3 && p[1] == sign(p[2]) &&
            JsonParser().parse(String(Base64.getUrlDecoder().decode(p[2]))).asJsonObject.get("deadline").asLong * 1000 > System.currentTimeMillis()
    }

    private fun sign(s: String) = b64(Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret, "HmacSHA1")) }.doFinal(s.toByteArray()))
    private fun b64(b: ByteArray) = Base64.getUrlEncoder().encodeToString(b)
}
