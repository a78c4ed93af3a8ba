package com.obvalin.structure

import android.app.Activity
import android.app.FragmentManager
import android.os.Bundle
import com.obvalin.appdata.AppManager

/** The screens' base: a platform Activity, as AndroidX and the support library are AARs. */
open class BaseActivity : Activity() {
    val supportFragmentManager: FragmentManager
        get() = fragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().init(applicationContext)
    }

    fun getAppManager() = AppManager.getInstance()
}
