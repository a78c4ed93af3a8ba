package com.obvalin.retrofit2

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiInterface {
    /** Each value goes as its toString(), so JSON values go as JSON text. */
    @FormUrlEncoded
    @POST("edit_task")
    fun editTask(@FieldMap map: @JvmSuppressWildcards Map<String, Any>): Call<CommonResponse>
}
