/*
 * Holds four texts for the version screen as LiveData. Each is set once in init and not changed
 * afterwards. The private mutable fields back read-only getters, so only this class writes them.
 * The heading comes from the app_name resource through the application; the other three are fixed
 * strings.
 */
package io.weldelin.fornews.developerinfo.version

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.weldelin.fornews.R

class VersionViewModel(application: Application) : AndroidViewModel(application) {

    private val _versionCurrent: MutableLiveData<String> = MutableLiveData()
    private val _englishVersionHeading: MutableLiveData<String> = MutableLiveData()
    private val _englishVersionCaption: MutableLiveData<String> = MutableLiveData()
    private val _englishVersionContents: MutableLiveData<String> = MutableLiveData()

    val versionCurrent: LiveData<String>
        get() = _versionCurrent
    val englishVersionHeading: LiveData<String>
        get() = _englishVersionHeading
    val englishVersionCaption: LiveData<String>
        get() = _englishVersionCaption
    val englishVersionContents: LiveData<String>
        get() = _englishVersionContents

    /**
     * Runs when the model is constructed. Setting value rather than calling postValue needs the
     * main thread, which is where onCreateView asks the provider for the model.
     */
    init {
        _versionCurrent.value = "VERSION NAME: 2.0.6"
        _englishVersionHeading.value = getApplication<Application>().resources.getString(R.string.app_name)
        _englishVersionCaption.value = "io.weldelin.fornews"
        _englishVersionContents.value = "CODE: 20006"
    }
}
