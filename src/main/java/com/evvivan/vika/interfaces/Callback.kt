/*
 * String-result callback; Parse errors are ignored unless onError is overridden.
 */
package com.evvivan.vika.interfaces

import com.parse.ParseException

interface Callback {
    abstract class String {
        open fun onError(error: ParseException) {

        }

        /**
         * Qualified because the enclosing class String shadows kotlin.String.
         */
        abstract fun onSuccess(result: kotlin.String)
    }
}
