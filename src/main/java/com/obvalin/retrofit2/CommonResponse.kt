/*
 * Gson fills this body; ResponseResolver treats status 200 as success.
 */
package com.obvalin.retrofit2

class CommonResponse {
    var status: Int = 0
    var message: String = ""
    var data: Any? = null
}
