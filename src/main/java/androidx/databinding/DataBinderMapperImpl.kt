/*
 * Maps layout ids to bindings for DataBindingUtil. Only activity_auth gets one, an
 * ActivityAuthBinding wrapped around the given view. Every other layout, tag lookup or id
 * conversion yields null or 0.
 */
package androidx.databinding

import android.view.View
import io.weldelin.fornews.R
import io.weldelin.fornews.databinding.ActivityAuthBinding

/** What the data binding plugin would generate: DataBindingUtil maps activity_auth to its binding here. */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.activity_auth) ActivityAuthBinding(view) else null

    /**
     * Layouts with several root views are never bound, so DataBindingUtil always gets null for
     * them.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(id: Int): String? = null
}

interface DataBindingComponent
