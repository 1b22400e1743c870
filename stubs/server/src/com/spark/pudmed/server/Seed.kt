// Stands in for the content store behind the app's REST server: books, words, banners, messages,
// professions, QR codes and settings read from the seed folder, and the media files they point at
// (generated here: tones, a video placeholder, images, the update APK).
package com.spark.pudmed.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.PI
import kotlin.math.sin

fun JsonObject.s(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
fun JsonObject.arr(key: String): JsonArray = getAsJsonArray(key) ?: JsonArray()
val JsonArray.objects: List<JsonObject> get() = map { it.asJsonObject }

class Book(val id: String, val name: String, val intro: String?, val img: String?) {
    val top = mutableListOf<Node>()    // units, or the groups of a book without units
    val groups = mutableListOf<Node>() // in study order
    val words = mutableListOf<Word>()
    val hasUnits get() = top.any { !it.isGroup }
}

/** A unit (level 1) holds parts (level 2) holding groups (level 3); a book without units holds groups (level 1). */
class Node(val id: String, val name: String, val level: Int, val book: Book, val parent: Node?, val video: String?, val isGroup: Boolean) {
    val children = mutableListOf<Node>()
    val words = mutableListOf<Word>()
    val unit: Node get() = parent?.unit ?: this
    val allWords: List<Word> get() = words + children.flatMap { it.allWords }
}

/** A word of a group, or (book null) a dictionary word outside the syllabus. */
class Word(val data: JsonObject, val book: Book?, val group: Node?) {
    val id = data.s("id")!!
    val name = data.s("name")!!
    val meaning = data.s("paraphrase")!!
}

class Seed(val dir: File) {
    private fun read(name: String): JsonElement = File(dir, name).reader(Charsets.UTF_8).use { JsonParser().parse(it) }
    val nodes = HashMap<String, Node>()
    val words = LinkedHashMap<String, Word>()
    val books = read("books.json").asJsonArray.objects.map { book(it) }
    val outside = read("outside.json").asJsonArray.objects.map { Word(it, null, null).also { w -> words[w.id] = w } }
    val banners = read("banners.json").asJsonArray.objects
    val messages = read("messages.json").asJsonArray.objects
    val professions = read("professions.json").asJsonArray.objects
    val qrcodes = read("qrcodes.json").asJsonArray.objects
    val users = read("users.json").asJsonArray.objects
    val settings = read("settings.json").asJsonObject
    val template: ByteArray = File(dir, "word.html").readBytes()

    private fun book(o: JsonObject): Book {
        val b = Book(o.s("id")!!, o.s("name")!!, o.s("intro"), o.s("img"))
        o.arr("units").objects.forEach { u ->
            val unit = node(u, 1, b, null, false)
            b.top += unit
            u.arr("parts").objects.forEach { p ->
                val part = node(p, 2, b, unit, false)
                unit.children += part
                p.arr("groups").objects.forEach { part.children += group(it, 3, b, part) }
            }
        }
        o.arr("groups").objects.forEach { b.top += group(it, 1, b, null) }
        return b
    }

    private fun node(o: JsonObject, level: Int, b: Book, parent: Node?, group: Boolean) =
        Node(o.s("id")!!, o.s("name")!!, level, b, parent, o.s("video"), group).also { nodes[it.id] = it }

    private fun group(o: JsonObject, level: Int, b: Book, parent: Node?): Node {
        val g = node(o, level, b, parent, true)
        b.groups += g
        o.arr("words").objects.forEach { Word(it, b, g).also { w -> g.words += w; b.words += w; words[w.id] = w } }
        return g
    }

    /** The files the seed points at, by path under files/, with their content types. */
    fun files(): MutableMap<String, Pair<String, ByteArray>> {
        val f = LinkedHashMap<String, Pair<String, ByteArray>>()
        f["word.html"] = "text/html; charset=utf-8" to template
        words.values.forEachIndexed { i, w -> f["voice/${w.id}.wav"] = "audio/wav" to wav(300.0 + 25 * i, 600) }
        (qrcodes.mapNotNull { it.s("url") } + nodes.values.mapNotNull { it.video }).forEach {
            f[it] = if (it.endsWith(".mp4")) "video/mp4" to mp4() else "audio/wav" to wav(440.0, 3000)
        }
        (books.mapNotNull { it.img } + (banners + messages).mapNotNull { it.s("img") }).forEach {
            f["img/$it"] = "image/png" to png(it.hashCode() and 0xFFFFFF)
        }
        banners.forEach { b -> b.s("page")?.let { f["banner/${b.s("id")}.html"] = "text/html; charset=utf-8" to it.toByteArray() } }
        f["apk/pub_med_${settings.getAsJsonObject("version").s("version")}.apk"] = "application/vnd.android.package-archive" to apk()
        return f
    }
}

/** A mono 16-bit 8 kHz sine tone. */
fun wav(hz: Double, ms: Int): ByteArray {
    val n = 8 * ms
    val b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN)
    b.put("RIFF".toByteArray()).putInt(36 + 2 * n).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(2 * n)
    for (i in 0 until n) b.putShort((sin(2 * PI * hz * i / 8000) * 8000).toInt().toShort())
    return b.array()
}

/** An MP4 placeholder: a file-type box and an empty media-data box. */
fun mp4(): ByteArray = ByteBuffer.allocate(32).putInt(24).put("ftypisom".toByteArray()).putInt(0x200)
    .put("isommp41".toByteArray()).putInt(8).put("mdat".toByteArray()).array()

/** A single-colour 64x40 PNG. */
fun png(rgb: Int): ByteArray {
    val raw = ByteArrayOutputStream()
    DeflaterOutputStream(raw).use { z -> repeat(40) { z.write(0); repeat(64) { z.write(rgb shr 16); z.write(rgb shr 8); z.write(rgb) } } }
    val out = ByteArrayOutputStream()
    val d = DataOutputStream(out)
    d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        val td = type.toByteArray() + data
        d.writeInt(data.size); d.write(td); d.writeInt(CRC32().apply { update(td) }.value.toInt())
    }
    chunk("IHDR", ByteBuffer.allocate(13).putInt(64).putInt(40).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", raw.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

/** An archive standing in for the update APK: no manifest, unsigned (so the app declines to install it). */
fun apk(): ByteArray = ByteArrayOutputStream().also { out ->
    ZipOutputStream(out).use { it.putNextEntry(ZipEntry("classes.dex")); it.write("stand-in".toByteArray()) }
}.toByteArray()
