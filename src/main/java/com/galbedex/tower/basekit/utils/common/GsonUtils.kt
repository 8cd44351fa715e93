/*
 * Converts objects to and from JSON with Gson, and includes a reader that turns untyped JSON into
 * plain collections. toJson and object2Json build a new Gson on every call; toJsonArray serializes
 * each element and parses it back as an org.json JSONObject. covertTypeResultByInterface parses
 * with a Gson that uses MapTypeAdapter for Map<String, Any> targets. MapTypeAdapter reads
 * recursively: arrays become ArrayLists, objects become TreeMaps sorted by key, and whole-valued
 * numbers become Long.
 */
package com.galbedex.tower.basekit.utils.common

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.lang.reflect.Type
import java.util.TreeMap

/**
 * 类功能描述 Gson 的一些工具类
 */

object GsonUtils {
    fun toJson(`object`: Any?, typeOfSrc: Type?): String {
        val gson = Gson()
        return gson.toJson(`object`, typeOfSrc)
    }

    /**
     * @param typeOfSrc new TypeToken<Map<String Object>>() {}.getType();
     */
    fun toJsonArray(datas: List<*>, typeOfSrc: Type?): JSONArray {
        val jsonArray = JSONArray()
        for (obj in datas) {
            try {
                // Each element must serialize to a JSON object; if an element turns into an array,
                // a primitive or null, the JSONException is caught, that element is skipped and
                // the rest are still added.
                jsonArray.put(JSONObject(toJson(obj, typeOfSrc)))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return jsonArray
    }

    fun object2Json(`object`: Any?): String {
        val gson = Gson()
        return gson.toJson(`object`)
    }

    fun <T> covertTypeResultByInterface(jsonStr: String?, type: Type?, interfaceName: String?): T? {
        var result: T? = null
        // Null or empty input returns null before any Gson is built; a parse exception is printed
        // and also results in null.
        if (TextUtils.isEmpty(jsonStr)) {
            return result
        }
        // 匿名 TypeToken 子类保留 Map 的泛型信息
        val gson = GsonBuilder()
            .registerTypeAdapter(
                object : TypeToken<Map<String, Any>>() {}.type,
                MapTypeAdapter()
            )
            .create()
        try {
            result = gson.fromJson(jsonStr, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    class MapTypeAdapter : TypeAdapter<Any?>() {
        override fun write(out: JsonWriter, value: Any?) {}

        @kotlin.Throws(IOException::class)
        override fun read(inter: JsonReader): Any? {
            val token = inter.peek()
            return when (token) {
                JsonToken.BEGIN_ARRAY -> {
                    val list = ArrayList<Any?>()
                    inter.beginArray()
                    while (inter.hasNext()) {
                        list.add(read(inter))
                    }
                    inter.endArray()
                    list
                }

                JsonToken.BEGIN_OBJECT -> {
                    // TreeMap orders keys alphabetically, so the JSON field order is lost, and a
                    // repeated key keeps its last value.
                    val map = TreeMap<String?, Any?>()
                    inter.beginObject()
                    while (inter.hasNext()) {
                        map[inter.nextName()] = read(inter)
                    }
                    inter.endObject()
                    map
                }

                JsonToken.STRING -> inter.nextString()
                JsonToken.NUMBER -> {
                    /*
                     * 改写数字的处理逻辑，将数字值分为整型与浮点型。
                     */
                    val dbNum = inter.nextDouble()

                    // 数字超过long的最大值，返回浮点类型
                    if (dbNum > Long.MAX_VALUE) {
                        // Above Long.MAX_VALUE, toLong() would clamp the value, so the double is
                        // kept as it is; for example, 1e20 stays a Double.
                        dbNum
                    } else {

                        // 判断数字是否为整数值
                        val lngNum = dbNum.toLong()
                        // Example: 3 is read as 3.0, converts to 3L and compares equal, so a Long
                        // is returned; 2.5 converts to 2L, which differs, so the Double 2.5 is
                        // returned.
                        if (NumberUtil.isDoubleEqual(dbNum, lngNum.toDouble())) {
                            lngNum
                        } else {
                            dbNum
                        }
                    }
                }

                JsonToken.BOOLEAN -> inter.nextBoolean()
                JsonToken.NULL -> {
                    // The null literal has to be consumed with nextNull so the reader moves on to
                    // the next token.
                    inter.nextNull()
                    null
                }

                else -> throw IllegalStateException()
            }
        }
    }

}
