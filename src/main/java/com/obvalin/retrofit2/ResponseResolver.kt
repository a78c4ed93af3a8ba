/*
 * Turns Retrofit callbacks into success or failure calls for a screen. An optional progress dialog
 * opens as soon as the resolver is built and closes on either callback. Every failure path goes
 * through fail(), which may toast the message before calling failure().
 */
package com.obvalin.retrofit2

import android.app.Activity
import android.app.ProgressDialog
import com.obvalin.R
import com.obvalin.utility.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * success() runs when the API accepts the call (HTTP success and status 200), failure() otherwise,
 * network errors included.
 */
abstract class ResponseResolver<T>(private val activity: Activity, showLoading: Boolean, private val showError: Boolean) : Callback<T> {
    private val loading = if (showLoading) ProgressDialog.show(activity, null, activity.getString(R.string.please_wait)) else null

    abstract fun success(t: T)

    abstract fun failure(error: APIError<*>)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        loading?.dismiss()
        val body = response.body()
        // A CommonResponse's own status wins over the HTTP code, so HTTP 200 with a body status of
        // 401 fails with 401.
        val status = if (body is CommonResponse) body.status else response.code()
        if (response.isSuccessful && body != null && status == 200) {
            success(body)
        } else {
            fail(APIError<T>(status, (body as? CommonResponse)?.message ?: response.message()))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        loading?.dismiss()
        // Status 0 marks a failure that has no response at all.
        fail(APIError<T>(0, t.message ?: t.toString()))
    }

    private fun fail(error: APIError<*>) {
        if (showError) Utils.snackBar(activity, error.message)
        failure(error)
    }
}
