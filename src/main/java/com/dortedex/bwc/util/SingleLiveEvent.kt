package com.dortedex.bwc.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/** SingleLiveEvent is used when you want to have an event driven livedata model.
 *  With livedata subscribe you will always get notified with the last value update.
 *  Even if some observers are created later and they will notify its observers...
 *  And that can cause trouble in case of 'data' bound objects (data classes)...
 *
 *  This live data will only get notified for the latest update...
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Set by every setValue and cleared by the first observer that delivers, so only one observer
     * gets each value.
     */
    private val isUnconsumed = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // The wrapper is a new object, so removeObserver with the caller's observer will not find
        // it.
        super.observe(owner, Observer {
            if (isUnconsumed.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    override fun setValue(value: T?) {
        // Set before super.setValue, because observers are called synchronously inside it and must
        // see the flag.
        isUnconsumed.set(true)
        super.setValue(value)
    }

    fun call() {
        // postValue ends in setValue on the main thread, so the flag is set there and observers
        // receive null.
        postValue(null)
    }
}
