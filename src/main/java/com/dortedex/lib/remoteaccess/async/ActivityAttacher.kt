package com.dortedex.lib.remoteaccess.async

import android.app.Activity

/**
 * Base of callbacks that belong to an activity of type T.
 */
abstract class ActivityAttacher<T : Activity>
