/*
 * Marks a view as a LifecycleOwner and adds no members of its own.
 */
package com.obvavo.watermelon.base.ui

import androidx.lifecycle.LifecycleOwner

interface IView : LifecycleOwner
