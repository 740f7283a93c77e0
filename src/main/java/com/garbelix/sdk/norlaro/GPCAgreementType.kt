/*
 * Integer constants for agreement kinds; 1 to 3 name individual documents, while 100 marks the
 * personal-information collection clause inside an agreement.
 */
package com.garbelix.sdk.norlaro

/**
 * 同意書類型。
 *
 */
class GPCAgreementType {
    companion object {
        /**
         * 服務條款。
         *
         */
        const val GPCAgreementTermsOfService = 1

        /**
         * 隱私說明。
         *
         */
        const val GPCAgreementPrivacyPolicy = 2

        /**
         * 續費條款。
         *
         */
        const val GPCAgreementTermsOfSubscription = 3

        /**
         * 同意書裏的蒐集個人資訊同意條款。
         *
         */
        const val GPCAgreementPersonalInformationCollection = 100
    }
}
