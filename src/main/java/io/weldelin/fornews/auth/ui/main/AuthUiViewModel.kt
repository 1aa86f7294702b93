/*
 * Holds auth screen state: whether a Firebase user is signed in, exposed as read-only LiveData,
 * and a random welcome line from a fixed list.
 */
package io.weldelin.fornews.auth.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.auth.FirebaseAuth
import kotlin.random.Random

class AuthUiViewModel : ViewModel() {

    private val _currentUser = MutableLiveData<Boolean>()
    val currentUser: LiveData<Boolean>
        get() = _currentUser

    val appFacts = listOf(
        "Welcome To The NovaBeat Music App",
        "Enjoy music created by NovaBeat",
        "From House beats to Hip-Hop beats, NovaBeat tracks will be here",
        "This app is a work progress, hence the minimal content",
        "You can stream music by NovaBeat for FREE here",
        "Don't forget to enable a stable Internet Connection",
        "Remember to tell others about this app",
        "If you are interested in acquiring Music by NovaBeat just call or send an email",
        "Providing you with original NovaBeat music",
        "Remember to always keep it OG")

    fun checkForUser(auth: FirebaseAuth){
        val user = auth.currentUser
        // Setting value directly requires the main thread; false means no user is signed in.
        _currentUser.value = user != null
    }

    fun getFactToDisplay(): String {
        // The upper bound is exclusive, so with 10 entries the index is 0..9; an empty list would
        // throw.
        return appFacts[Random.nextInt(0,appFacts.size)]
    }
}
