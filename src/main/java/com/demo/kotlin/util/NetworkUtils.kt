package com.demo.kotlin.util

import android.content.Context
import android.net.ConnectivityManager
import android.support.v4.app.Fragment

/**
 * True when the device has a connected network.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}

fun isNetworkAvailable(fragment: Fragment): Boolean = isNetworkAvailable(fragment.requireContext())

// Another JVM name, since this compiles to the same static signature as the function above.
@JvmName("isFragmentNetworkAvailable")
fun Fragment.isNetworkAvailable(): Boolean = isNetworkAvailable(requireContext())
