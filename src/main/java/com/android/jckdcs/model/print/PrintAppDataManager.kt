/*
 * Declares an empty class with no members or state.
 */
package com.android.jckdcs.model.print

class PrintAppDataManager
