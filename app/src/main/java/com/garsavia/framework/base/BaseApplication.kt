/*
 * Stores the running application statically in onCreate and initializes the toast helper with it.
 */
package com.garsavia.framework.base

import android.app.Application
import app.toast.ToastManager

/**
 * 基础 Application：全局 Context 与 Toast
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        ToastManager.init(this)
    }

    /**
     * Nothing to clear here; subclasses add their own sign-out steps.
     */
    open fun logout() {}

    companion object {
        /**
         * Set only in onCreate; reading it through getContext before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getContext(): BaseApplication = instance
    }
}
