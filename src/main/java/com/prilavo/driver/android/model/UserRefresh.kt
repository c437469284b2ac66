/*
 * Wraps one mutable Boolean flag, isRefresh, in an object.
 */
package com.prilavo.driver.android.model

class UserRefresh(
        var isRefresh: Boolean
)
