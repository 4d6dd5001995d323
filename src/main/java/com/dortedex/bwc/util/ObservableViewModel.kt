package com.dortedex.bwc.util

import android.app.Application
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.AndroidViewModel

/**
 * ObservableViewModel is a ViewModel that also implements Observable,
 * and thus can be used as an observable whether based on a single boolean or integer representing view states,
 * or based on fields with their own @Bindable annotation.
 * The fields are specifically notified when they change using the notifyPropertyChanged() method
 * and passing their BR. identifier.
 */
open class ObservableViewModel(application: Application) : AndroidViewModel(application), Observable {

    // Registry that maintains a list of listeners (callbacks)
    private val callbacks = PropertyChangeRegistry()

    /**
     * PropertyChangeRegistry allows callbacks to be added or removed while a notification is
     * running.
     */
    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.remove(callback)
    }

    /**
     * Notifies listeners that all properties of this instance
     * have changed.
     * This is done by notifying with property id 0 (zero).
     * Using this instead of notifyPropertyChanged(field.BR id) is suitable
     * if the ViewModel only contains a boolean or int representing different view states.
     */
    fun notifyChange() {
        // Id 0 is the data binding "all properties" id (BR._all), so every bound expression on
        // this model is re-evaluated.
        callbacks.notifyCallbacks(this, 0, null)
    }

    /**
     * Notifies listeners that a specific field has changed.
     * This method should be called in the setters for all the fields with the @Bindable annotations:
     *
     * Bindable
     * public String getName() {
     *     return mName;
     * }
     *
     * public void setName(String name) {
     *     this.mName = name;
     *     notifyPropertyChanged(BR.name);
     * }
     */
    fun notifyPropertyChanged(fieldId: Int) {
        // fieldId must be a generated BR constant. A listener bound to other fields ignores the
        // change.
        callbacks.notifyCallbacks(this, fieldId, null)
    }
}
