/*
 * Forwards each JSON string unchanged to the wrapped onPrintDataJson function.
 */
package com.android.jckdcs.util.print

internal class GenNextPageDataCallback(private val onPrintDataJson: (String) -> Unit) :
    (String) -> Unit {
    override fun invoke(json: String) {
        onPrintDataJson.invoke(json)
    }
}
