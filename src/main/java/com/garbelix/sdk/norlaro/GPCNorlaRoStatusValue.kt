package com.garbelix.sdk.norlaro

/**
 * Integer codes in GPCNorlaRoStatus.norlaRoStatusValue. The controller produces
 * 3 on its own within the postpone window and 4 for other inform types.
 */
class GPCNorlaRoStatusValue {
    companion object {
        /**
         * 已簽署。
         *
         */
        const val GPCNorlaRoStatusSigned = 1

        /**
         * 應當更新版本。
         *
         */
        const val GPCNorlaRoStatusShouldRenew = 2

        /**
         * 應當更新版本，但用戶選擇暫不更新。
         *
         */
        const val GPCNorlaRoStatusShouldRenewButPostponed = 3

        /**
         * 無需檢查。
         *
         */
        const val GPCNorlaRoStatusNotNeedRequest = 4
    }
}
