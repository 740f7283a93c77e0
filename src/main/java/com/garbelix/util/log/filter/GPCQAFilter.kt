/*
 * Lets a log entry through when its tag is already one of the four QA tags, or when its package
 * name contains one of the mapped package names; in that second case the entry's tag is
 * overwritten with the mapped QA tag.
 */
package com.garbelix.util.log.filter

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter
import com.garbelix.util.log.adapter.GPCQALogAdapter

/**
 * 定制化 QA 测试 Filter
 */
class GPCQAFilter : JLogFilter {
    companion object {
        val TAGS = listOf(
            GPCQALogAdapter.TAG_FLOW,
            GPCQALogAdapter.TAG_HTTP,
            GPCQALogAdapter.TAG_PAY,
            GPCQALogAdapter.TAG_ACCOUNT
        )
        val PACKAGES_TAGS = mapOf(
            "com.garbelix.sdk.account" to GPCQALogAdapter.TAG_ACCOUNT,
            "com.garbelix.sdk.payment" to GPCQALogAdapter.TAG_PAY,
        )
    }

    override fun onValid(logEntity: JLogEntity): Boolean {
        if (TAGS.contains(logEntity.tag)) return true
        PACKAGES_TAGS.forEach { (key, value) ->
            if (logEntity.packageName.contains(key)) {
                // This changes the entity itself, so later stages see the QA tag, e.g. _PAY_ for a
                // package containing com.garbelix.sdk.payment.
                logEntity.tag = value
                return true
            }
        }
        return false
    }
}
