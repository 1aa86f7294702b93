/*
 * Holds the state of a license-agreement screen: two UI strings and an acceptance flag exposed as
 * read-only LiveData, backed by one database row keyed 101L. Construction sets the default strings
 * and loads that row into currentEULA. hasAcceptedEula writes the user's choice and re-reads the
 * row to publish the stored flag. getEula inserts the row when currentEULA is still null. Database
 * calls run in viewModelScope, and caught exceptions are recorded with Crashlytics rather than
 * thrown.
 */
package io.weldelin.fornews.developerinfo.eula

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.weldelin.fornews.network.database.eulas.Eula
import io.weldelin.fornews.network.database.eulas.EulaDatabaseDao
import kotlinx.coroutines.launch

class EulaModel(private val databaseDao: EulaDatabaseDao, application: Application) : AndroidViewModel(application) {

    private val _eulaTextView = MutableLiveData<String>()
    val eulaTextView: LiveData<String> = _eulaTextView

    private val _eulaButtonText = MutableLiveData<String>()
    val eulaButtonText: LiveData<String> = _eulaButtonText

    private val _eulaAccepted = MutableLiveData<Boolean>(false)
    val eulaAccepted: LiveData<Boolean> = _eulaAccepted

    private val _currentEULA = MutableLiveData<Eula?>()
    val currentEULA: LiveData<Eula?> = _currentEULA

    private fun getEulaText() {
            _eulaTextView.value = "I accept this License Agreement"
            _eulaButtonText.value = "Unacceptable"
    }

    init {
        getEulaText()
        viewModelScope.launch {
            try {
                // If this read throws, currentEULA stays null, and getEula later takes that as a
                // missing row and inserts one.
                _currentEULA.value = databaseDao.get(101L)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    fun hasAcceptedEula(status: Boolean) {
        viewModelScope.launch {
            try {
                databaseDao.update(Eula(101L, status))
                val eula = databaseDao.get(101L)
                // Publishes the value read back from the database rather than the status argument,
                // so eulaAccepted mirrors what was stored.
                _eulaAccepted.value = eula?.userAccepted
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        // Example: status true leaves the label as "Accept & Continue"; status false overwrites it
        // with "Disagreed".
        _eulaButtonText.value = "Accept & Continue"
        if (!status) {
            _eulaButtonText.value = "Disagreed"
        }
    }

    private fun createEula(){
        // A new row starts as not accepted.
        val eula = Eula(101L, false)

        viewModelScope.launch {
            databaseDao.insert(eula)
            Log.i("FirebasePerformance", "Created EULA because it was NULL From EULA Model")
        }

    }

    suspend fun getEula() {
        viewModelScope.launch {
            try {
                if (_currentEULA.value == null) {
                    createEula()
                    _currentEULA.value = databaseDao.get(101L)
                } else {
                    _currentEULA.value = databaseDao.get(101L)
                    Log.i("FirebasePerformance", "Managed to get EULA From EULA Model")
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }



}
