/*
 * Reads the signed-in user's id and role from the private sactin_user preferences, anew on each
 * read of user.
 */
package com.valvirix.sactin.Common

import android.content.Context

// The signed-in user, from the app's SharedPreferences
class SharedPrefManager private constructor(private val context: Context) {
    data class User(val id: Int, val role: Int)

    val user: User
        get() {
            val prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
            // A missing key reads as 0, so with nothing stored the user is id 0, role 0.
            return User(prefs.getInt(KEY_ID, 0), prefs.getInt(KEY_ROLE, 0))
        }

    companion object {
        const val SHARED_PREF_NAME = "sactin_user"
        const val KEY_ID = "id"
        const val KEY_ROLE = "role"

        fun getInstance(context: Context): SharedPrefManager {
            return SharedPrefManager(context.applicationContext)
        }
    }
}
