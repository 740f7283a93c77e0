/*
 * Reads and writes text by key and reports through listeners, with a GPCException standing for the
 * error. Of adapts a synchronous SDK ICache: it calls the listener on the caller's thread before
 * returning, always with noneException, and write always reports success.
 */
package com.garbelix.operations.migrate.utils.modules.cache

import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.modules.cache.ICache

/**
 * A named text cache answered through listeners.
 */
interface ICacheAsync {
    interface ReadCacheListener {
        fun onComplete(e: GPCException, data: String?)
    }

    interface WriteCacheListener {
        fun onComplete(e: GPCException, success: Boolean)
    }

    fun read(key: String, listener: ReadCacheListener)

    fun write(key: String, data: String, listener: WriteCacheListener)

    /** Over one of the SDK's caches. */
    class Of(private val cache: ICache) : ICacheAsync {
        // data is whatever the cache returns for the key, null included.
        override fun read(key: String, listener: ReadCacheListener) = listener.onComplete(GPCException.noneException(), cache.read(key))

        override fun write(key: String, data: String, listener: WriteCacheListener) {
            cache.write(key, data)
            listener.onComplete(GPCException.noneException(), true)
        }
    }
}
