package com.example.letsnurture.basemasterkotlinproject.util

import android.app.Activity
import android.app.Fragment
import android.util.Log

private val LOG_PREFIX = "BASE_PROJECT"

/**
 * Upper bound for the whole tag, prefix included.
 */
private val MAX_LOG_TAG_LENGTH = 23
/**
 * Activity extension to show LOG
 *
 * LOGE("Tag","message")
 *
 */
fun Activity.LOGE(textTag: String, textMessage: String) {
    Log.e(textTag, textMessage)
}

fun Activity.LOGD(textTag: String, textMessage: String) {
    Log.d(textTag, textMessage)
}

fun Activity.LOGI(textTag: String, textMessage: String) {
    Log.i(textTag, textMessage)
}

fun Activity.LOGV(textTag: String, textMessage: String) {
    Log.v(textTag, textMessage)
}

/**
 * Fragment extension to show LOG
 *
 * LOGE("Tag","message")
 *
 */
fun Fragment.LOGE(textTag: String, textMessage: String) {
    Log.e(textTag, textMessage)
}

fun Fragment.LOGD(textTag: String, textMessage: String) {
    Log.d(textTag, textMessage)
}

fun Fragment.LOGI(textTag: String, textMessage: String) {
    Log.i(textTag, textMessage)
}

fun Fragment.LOGV(textTag: String, textMessage: String) {
    Log.v(textTag, textMessage)
}

/**
 * Generate a [LOG_PREFIX]-prefixed String given `tagString`.
 * If the combined String would be longer than [MAX_LOG_TAG_LENGTH] characters,
 * `tagString` is shortened first.
 *
 * @param tagString to append to [LOG_PREFIX].
 * @return The newly created tag.
 */
fun makeLogTag(tagString: String): String {
    // The prefix is 12 characters, leaving 11 for tagString. Longer names are cut to 10
    // characters, giving a 22-character tag, e.g. "MainActivityFragment" becomes
    // "BASE_PROJECTMainActivi". A name of exactly 11 characters stays whole and gives 23.
    return if (tagString.length > MAX_LOG_TAG_LENGTH - LOG_PREFIX.length) {
        LOG_PREFIX + tagString.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX.length - 1)
    } else {
        LOG_PREFIX + tagString
    }
}

/**
 * Create a LOG TAG with the [LOG_PREFIX] as a prefix to `cls`'s simple name.
 *
 * @param cls The `Class` object to create the log tag from.
 * @return The newly created log tag.
 */
fun makeLogTag(cls: Class<*>): String {
    // Uses the simple name, so classes with the same simple name in different packages share a
    // tag.
    return makeLogTag(cls.simpleName)
}
