/*
 * Carries a failed call's status code and message to ResponseResolver.failure().
 */
package com.obvalin.retrofit2

class APIError<T>(val statusCode: Int, val message: String)
