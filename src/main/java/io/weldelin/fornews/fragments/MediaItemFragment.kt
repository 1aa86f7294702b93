package io.weldelin.fornews.fragments

/**
 * The full class name prefix keeps this argument key distinct within the bundle.
 */
private const val MEDIA_ID_ARG = "io.weldelin.fornews.fragments.MediaItemFragment.MEDIA_ID"
