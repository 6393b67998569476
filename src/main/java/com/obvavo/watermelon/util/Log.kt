/*
 * Splits long messages into consecutive pieces so that each Android log call stays within a limit
 * that shrinks as the tag grows. Each of d, i and e loops while the remaining text exceeds the
 * limit: it logs the leading piece and keeps the rest, then logs the final piece at its own level.
 */
package com.obvavo.watermelon.util

class Log {

    companion object {

        fun d(tag: String,msg: String){
            var msg = msg
            // With a three-character tag the limit is 1998, so a 5000-character message goes out
            // as pieces of 1998, 1998 and 1004 characters.
            val max_str_length = 2001 - tag.length
            while (msg.length > max_str_length) {
                android.util.Log.d(tag, msg.substring(0, max_str_length))
                msg = msg.substring(max_str_length).toString()
            }
            android.util.Log.d(tag, msg)
        }

        fun i(tag: String,msg: String){
            var msg = msg
            val max_str_length = 2001 - tag.length
            while (msg.length > max_str_length) {
                android.util.Log.d(tag, msg.substring(0, max_str_length))
                msg = msg.substring(max_str_length).toString()
            }
            android.util.Log.i(tag, msg)
        }
        fun e(tag: String,msg: String){
            var msg = msg
            val max_str_length = 2001 - tag.length
            while (msg.length > max_str_length) {
                android.util.Log.d(tag, msg.substring(0, max_str_length))
                msg = msg.substring(max_str_length).toString()
            }
            android.util.Log.e(tag, msg)
        }
    }


}
