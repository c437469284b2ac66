/*
 * Shared top-level values used across the app: result codes, request codes, a map zoom level, key
 * names for stored or passed data, and code strings for device type, user types, country and trip
 * start or stop.
 */
package com.prilavo.driver.android.constant

val SUCCESS = "1"
val FAIL = "0"
val REQUEST_CODE_HOME_ADDRESS = 1
val REQUEST_CODE_SCHOOL_ADDRESS = 2
val ZOOM_LEVEL = 18f
val DATA :String = "data"
val LATITUDE :String = "latitude"
val LONGITUDE :String = "longitude"
val DEVICE_TYPE : String = "1"
val CONSTANT_FCM_TOKEN = "fcm_token"
val IS_USER_LOGIN : String = "is_user_login"
val USER_TYPE_DRIVER : String = "3"
val COUNTRY_CODE :String = "91"
val USER_DATA : String = "user_data"
val USER_PREFERENCE : String = "user_preference"
val IS_INTRO_SCREEN : String = "is_intro_screen"
val TRIP_STATUS = "trip_status"
val TRIP_START_FLAG : String = "1"
val TRIP_STOP_FLAG : String = "2"
val USER_TYPE_PARENT : String = "2"
