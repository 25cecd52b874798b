package com.samsung.android.mateagent.b2b

/**
 * Thrown when a b2b res does not exist
 */
class B2BResNotFoundException(message: String) : RuntimeException(message)
