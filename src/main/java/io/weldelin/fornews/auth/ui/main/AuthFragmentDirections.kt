/*
 * Wraps two navigation action ids as NavDirections with no arguments, ready to pass to
 * NavController.navigate from the auth screen.
 */
package io.weldelin.fornews.auth.ui.main

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import io.weldelin.fornews.R

/** The actions of the auth screen in the navigation graph, as Safe Args would name them. */
object AuthFragmentDirections {
    fun goToEula(): NavDirections = ActionOnlyNavDirections(R.id.goToEula)

    fun actionMainFragmentToSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_settingsFragment)
}
