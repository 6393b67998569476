/*
 * Reads files from the app's assets into strings. getJson joins every line of a text asset, and
 * getXML pull-parses an XML asset to pull out one element's text. Both print and swallow failures
 * and return whatever was collected, which may be an empty string.
 */
package com.android.jckdcs.util

import android.content.Context
import android.util.Xml
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import org.xmlpull.v1.XmlPullParser

object AssetsUtil {
    /**
     * 获取json文件并解析
     */
    fun getJson(fileName: String, context: Context) = run {
        val stringBuilder = StringBuilder()
        try {
            with(BufferedReader(InputStreamReader(context.assets.open(fileName)))) {
                // forEachLine strips line breaks and closes the reader when done, so the lines are
                // joined with no separator.
                this.forEachLine {
                    stringBuilder.append(it)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        stringBuilder.toString()
    }

    /**
     * 获取xml字符串
     */
    @Throws(IOException::class)
    fun getXML(fileName: String, context: Context): String {
        var inputStream: InputStream? = null
        val result = StringBuilder()

        try {
            inputStream = context.assets.open(fileName)
            val xmlPullParser = Xml.newPullParser()
            xmlPullParser.setInput(inputStream, "utf-8")

            var eventType = xmlPullParser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Matches only a start tag named string whose first attribute value is
                // language_content; other events have no name or no attributes. Only the first
                // match is read, and the result stays empty if there is none.
                if ("string" == xmlPullParser.name && xmlPullParser.attributeCount > 0 && "language_content" == xmlPullParser.getAttributeValue(0)) {
                    result.append(xmlPullParser.nextText())
                    break
                }
                xmlPullParser.next()
                eventType = xmlPullParser.eventType
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }

        return result.toString()
    }


}
