package com.oh.app.account.user

// Stands in for the app's account (sign-in) system, which is not rebuilt: nobody is ever signed in.
class UserSystemManager private constructor() {

    fun isLoggedIn(): Boolean = false

    companion object {
        val instance = UserSystemManager()
    }
}
