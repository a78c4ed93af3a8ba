/*
 * Builds a new Gson-converting Retrofit client for ApiInterface on each call, reading the base URL
 * from settings at that moment. Callbacks are posted to the main looper, so ResponseResolver can
 * touch views and dialogs.
 */
package com.obvalin.retrofit2

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.obvalin.R
import com.obvalin.appdata.Dependencies
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RestClient {
    /** The task API at the base URL of the settings key api_base_url, else of R.string.api_base_url. */
    fun getApiInterface(context: Context): ApiInterface {
        val mainHandler = Handler(Looper.getMainLooper())
        return Retrofit.Builder()
                .baseUrl(Dependencies.prefs(context).getString("api_base_url", null) ?: context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { mainHandler.post(it) }
                .build()
                .create(ApiInterface::class.java)
    }
}
