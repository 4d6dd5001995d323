package com.dortedex.bwc.util

/** Thread-safe singleton that takes a parameter. Can be set manually from elsewhere.
 */
open class OneParamSingletonHolder<out T : Any, in A>(initializer: (A) -> T) {

    /**
     * Volatile lets the unlocked first check, and setInstance from any thread, see a fully built
     * instance.
     */
    @Volatile
    private var instance: T? = null

    private var initializer: ((A) -> T)? = initializer

    fun getInstance(neededParameter: A): T {
        // First check
        instance?.let { return it }

        // Second check and possibly create instance
        synchronized(instanceLock) {
            // A second thread that waited on the lock returns the instance the first thread built,
            // so the initializer runs at most once.
            instance?.let { return it }

            val createdInstance = initializer!!(neededParameter)
            instance = createdInstance
            // The initializer is dropped to release what it captured. The non-null assertion holds
            // because instance is set first, so no later call reaches it.
            initializer = null

            return createdInstance
        }
    }

    /**
     * Set before the first getInstance, this means the initializer never runs and the parameter is
     * ignored.
     */
    fun setInstance(t: @UnsafeVariance T) {
        instance = t
    }

    companion object {
        /**
         * One lock serves every holder, so building one singleton blocks building any other.
         */
        val instanceLock = Any()
    }
}
