/*
 * Hand-written view bindings: each class looks up its views once by id from an inflated layout and
 * exposes them as fields. ActivityAuthBinding extends ViewDataBinding so DataBindingUtil can
 * return it, and all of its binding operations do nothing. The other classes are plain holders
 * whose inflate passes no parent. FragmentVersionBinding is the only one that binds data, by
 * observing the version model's LiveData once a lifecycle owner is set.
 */
package io.weldelin.fornews.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import io.weldelin.fornews.R
import io.weldelin.fornews.developerinfo.version.VersionViewModel

// The binding classes that the data binding plugin would generate, one per layout that the code binds.

class ActivityAuthBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    val drawerLayout: DrawerLayout = root.findViewById(R.id.drawer_layout)
    val navView: NavigationView = root.findViewById(R.id.nav_view)

    init {
        // setRootTag stores this binding on the root view's tag, which ties the view to its
        // binding for later lookups.
        setRootTag(root)
    }

    /**
     * There are no variables or observable fields, so field changes and setVariable report false
     * (not handled), and executeBindings has nothing to run.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}

class FragmentAuthBinding(val root: View) {
    val welcomeText: TextView = root.findViewById(R.id.welcome_text)
    val authButton: Button = root.findViewById(R.id.auth_button)
    val settingsBtn: Button = root.findViewById(R.id.settings_btn)
    val signOutButton: Button = root.findViewById(R.id.sign_out_button)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    var lifecycleOwner: LifecycleOwner? = null

    companion object {
        /**
         * With a null parent, the layout's root layout_ attributes have no parent to build
         * LayoutParams from until the caller attaches root to a container.
         */
        fun inflate(inflater: LayoutInflater) = FragmentAuthBinding(inflater.inflate(R.layout.fragment_auth, null))
    }
}

class FragmentMusicMenuBinding(val root: View) {
    val loadingSpinnerMusicMenu: ProgressBar = root.findViewById(R.id.loading_spinner_music_menu)
    val musicMenuButton: Button = root.findViewById(R.id.music_menu_button)
    val networkErrorMusicMenu: TextView = root.findViewById(R.id.network_error_music_menu)

    companion object {
        fun inflate(inflater: LayoutInflater) = FragmentMusicMenuBinding(inflater.inflate(R.layout.fragment_music_menu, null))
    }
}

class FragmentAboutUsBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = FragmentAboutUsBinding(inflater.inflate(R.layout.fragment_about_us, null))
    }
}

class FragmentDisclaimerBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = FragmentDisclaimerBinding(inflater.inflate(R.layout.fragment_disclaimer, null))
    }
}

class FragmentPrivacyPolicyBinding(val root: View) {
    val webViewPrivacyPolicy: WebView = root.findViewById(R.id.web_view_privacy_policy)

    companion object {
        fun inflate(inflater: LayoutInflater) = FragmentPrivacyPolicyBinding(inflater.inflate(R.layout.fragment_privacy_policy, null))
    }
}

class FragmentEulaBinding(val root: View) {
    val eulaCheckBox: CheckBox = root.findViewById(R.id.eula_check_box)
    val eulaButton: Button = root.findViewById(R.id.eula_button)

    companion object {
        fun inflate(inflater: LayoutInflater) = FragmentEulaBinding(inflater.inflate(R.layout.fragment_eula, null))
    }
}

class FragmentVersionBinding(val root: View) {
    /**
     * Must be set before versionViewModelVariable. The setter reads it, and with no owner the
     * model is stored but nothing is observed.
     */
    var lifecycleOwner: LifecycleOwner? = null

    /** Shows the model's four values in the four TextViews while lifecycleOwner lives. */
    var versionViewModelVariable: VersionViewModel? = null
        set(model) {
            // The field is stored first, so the getter returns the new model even when one of the
            // early returns below skips observing.
            field = model
            val owner = lifecycleOwner ?: return
            model ?: return
            // Each pair links one LiveData of the model to the TextView it fills; for example,
            // versionCurrent fills version_current. The view is found by id again on every
            // emission.
            listOf(model.versionCurrent to R.id.version_current, model.englishVersionHeading to R.id.version_heading,
                model.englishVersionCaption to R.id.version_caption, model.englishVersionContents to R.id.version_contents)
                .forEach { (data, id) -> data.observe(owner) { root.findViewById<TextView>(id).text = it } }
        }

    companion object {
        fun inflate(inflater: LayoutInflater) = FragmentVersionBinding(inflater.inflate(R.layout.fragment_version, null))
    }
}

class FragmentMediaitemListBinding(val root: View) {
    /**
     * The test expects exactly one child in this holder after the root list is shown.
     */
    val adViewBanner: ViewGroup = root.findViewById(R.id.ad_view_banner)
    val list: RecyclerView = root.findViewById(R.id.list)
    val loadingSpinner: ProgressBar = root.findViewById(R.id.loading_spinner)
    val networkError: TextView = root.findViewById(R.id.network_error)

    companion object {
        fun inflate(inflater: LayoutInflater) = FragmentMediaitemListBinding(inflater.inflate(R.layout.fragment_mediaitem_list, null))
    }
}
