/*
 * Contract for a module that can be torn down through destroy.
 */
package com.obvavo.watermelon.base.module

interface IModule {

    fun destroy()
}
