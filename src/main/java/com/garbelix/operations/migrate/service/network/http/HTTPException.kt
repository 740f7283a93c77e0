package com.garbelix.operations.migrate.service.network.http

import com.garbelix.sdk.error.GPCException

/**
 * A request that got no answer from the server.
 */
class HTTPException(val error: GPCException) : Exception(error.readableUniqueCode)
