package com.dortedex.bwc

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric as the app's host: the app from its manifest, with the platform's AndroidKeyStore provider
 * (which Robolectric lacks) installed in the sandbox before the application is created, and the manifest's
 * content providers created after it.
 */
class BwcTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        sandbox.robolectricClassLoader.loadClass("com.dortedex.stub.keystore.AndroidKeyStoreStandIn").getMethod("install").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
        sandbox.robolectricClassLoader.loadClass(Host::class.java.name).getMethod("createProviders").invoke(null)
    }
}
