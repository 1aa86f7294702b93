// Stand-in for Google Play services Tasks: a finished result or failure, told to listeners on the main looper.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

class Task<T>(private val value: T?, val exception: Exception?) {
    val isSuccessful get() = exception == null

    /**
     * Another exception type returns null; the real Task throws RuntimeExecutionException.
     */
    fun <X : Throwable> getResult(type: Class<X>): T? {
        if (type.isInstance(exception)) throw type.cast(exception)!!
        return value
    }

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
