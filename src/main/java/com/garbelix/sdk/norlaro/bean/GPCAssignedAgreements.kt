/*
 * Holds the assigned agreements and finds them by numeric type. get returns a single match, and
 * orderInType rebuilds the list following a given order of types.
 */
package com.garbelix.sdk.norlaro.bean

class GPCAssignedAgreements {
    var agreements: List<GPCAgreement>? = null

    /**
     * Scans in list order, so if several agreements share a type the earliest one is returned; a
     * null list gives null.
     */
    operator fun get(agreementType: Int): GPCAgreement? {
        if (agreements == null) return null
        for (agreement in agreements!!) {
            if (agreement.type == agreementType) {
                return agreement
            }
        }
        return null
    }

    /**
     * Returns null for a null or empty list. For each listed type, every matching agreement is
     * moved out of a working copy in its original order, and whatever is left is added at the end.
     * Example: order [2,1] over agreements typed 1,2,3,2 gives 2,2,1,3. A repeated type in the
     * order list finds nothing the second time.
     */
    fun orderInType(agreementsOrderInType: List<Int>): List<GPCAgreement?>? {
        if (agreements == null) return null
        if (agreements!!.isEmpty()) return null
        val agreementResult: MutableList<GPCAgreement?> = ArrayList()
        val agreementCopy: MutableList<GPCAgreement?> = ArrayList(agreements!!.subList(0, agreements!!.size))
        for (type in agreementsOrderInType) {
            var it = agreementCopy.iterator()
            while (it.hasNext()) {
                val agreement = it.next()
                if (type as Int == agreement!!.type) {
                    agreementResult.add(agreement)
                    it.remove()
                }
            }
        }
        for (agreement in agreementCopy) {
            agreementResult.add(agreement)
        }
        return agreementResult.toList()
    }
}
