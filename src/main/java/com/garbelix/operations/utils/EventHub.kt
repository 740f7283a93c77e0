/*
 * Keeps a process-wide publish/subscribe registry keyed by event name, held in the companion
 * object's map. Callers register a listener under a name and later unregister it. postEvent calls
 * each listener for that name with the event's string value and returns a Boolean result to the
 * poster.
 */
package com.garbelix.operations.utils

import com.garbelix.util.LogUtils

internal class EventHub {
    interface OnEventListener {
        fun onReceive(eventName: String, value: String?): Boolean
    }

    companion object {
        const val TAG = "EventHub"

        const val ACTION_TSH_NOTIFICATION = "ACTION_TSH_NOTIFICATION"

        /**
         * 后台chatIcon关闭chatPanel的ACTION
         */
        const val ACTION_PANEL_CLOSE = "ACTION_PANEL_CLOSE"
        const val ACTION_MODULE_PRE_CLOSE = "ACTION_MODULE_PRE_CLOSE"

        private val linsteners: MutableMap<String, MutableList<OnEventListener>> = mutableMapOf()

        /**
         * Iterates over a copy of the list, so listeners may register or unregister during
         * dispatch. A listener that throws is logged and skipped. The result comes from the last
         * listener that returned normally, or is false when no listener is registered for the
         * name.
         */
        fun postEvent(eventName: String, value: String?): Boolean {
            var result: Boolean = false;
            linsteners[eventName]?.let { list ->
                list.toList().forEach { listener ->
                    try {
                        result = listener.onReceive(eventName, value)
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "post $eventName,value:$value error", e)
                    }
                }
            }
            LogUtils.d(TAG, "post $eventName,value:$value, result:${result}")
            return result
        }

        /**
         * Duplicates are not checked, so a listener registered twice is called twice for each
         * post.
         */
        fun register(eventName: String, listener: OnEventListener) {
            if (linsteners.containsKey(eventName)) {
                // The name may map to a list here; the fallback covers a key stored with no list.
                val list = linsteners[eventName] ?: mutableListOf()
                list.add(listener)
                linsteners[eventName] = list
            } else {
                linsteners[eventName] = mutableListOf(listener)
            }
        }

        fun unRegister(eventName: String, listener: OnEventListener) {
            // Removes one occurrence and drops the name from the map once its list is empty.
            linsteners[eventName]?.remove(listener)
            if (linsteners[eventName].isNullOrEmpty()) {
                linsteners.remove(eventName)
            }
        }
    }
}
