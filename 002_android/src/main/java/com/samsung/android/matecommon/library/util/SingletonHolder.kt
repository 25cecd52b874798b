/*
 * Lazily builds one instance of T from the first argument passed and returns it on every later
 * call, using double-checked locking on a volatile field.
 */
package com.samsung.android.matecommon.library.util

open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    open fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                // If creator throws, both fields stay unchanged, so a later call retries. After
                // success, later arguments are ignored.
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
