/*
 * Converts remote values of type P to local type T, one at a time or as a list.
 */
package com.obvavo.watermelon.module

interface RemoteToLocal<P, T> {
    fun remoteToLocal(t: P): T
    fun remoteToLocalList(t: List<P>): List<T>
}
