/*
 * Builds view model factories that capture a MusicServiceConnection obtained for the MusicService
 * component, so every view model built here talks to the same service.
 */
package io.weldelin.fornews.utils

import android.content.ComponentName
import android.content.Context
import io.weldelin.fornews.common.MusicServiceConnection
import io.weldelin.fornews.media.MusicService
import io.weldelin.fornews.viewmodels.MainActivityViewModel
import io.weldelin.fornews.viewmodels.MediaItemFragmentViewModel

/** Hands out the view model factories, all sharing the app's one MusicServiceConnection. */
object InjectorUtils {
    /**
     * The connection is given the application context, so it holds no activity. The caller's
     * context only supplies the package name for the ComponentName.
     */
    private fun provideMusicServiceConnection(context: Context) = MusicServiceConnection.getInstance(
        context.applicationContext, ComponentName(context, MusicService::class.java)
    )

    fun provideMainActivityViewModel(context: Context) =
        MainActivityViewModel.Factory(provideMusicServiceConnection(context))

    fun provideMediaItemFragmentViewModel(context: Context, mediaId: String) =
        MediaItemFragmentViewModel.Factory(mediaId, provideMusicServiceConnection(context))
}
