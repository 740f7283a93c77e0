package com.garbelix.operations.service

import com.garbelix.sdk.error.GPCException

/**
 * The error as a throwable, for listeners that take an Exception.
 */
fun GPCException.createException(): Exception = Exception(readableUniqueCode)
