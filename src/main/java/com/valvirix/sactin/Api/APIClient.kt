/*
 * Hands out one shared APIClient; callers call getClient, create an APIInterface from the Retrofit
 * it returns and enqueue calls, whose JSON Gson decodes.
 */
package com.valvirix.sactin.Api

import android.content.Context

import androidx.core.content.ContextCompat

import com.valvirix.sactin.R

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// The school's API at the base_url setting, with callbacks on the main thread
class APIClient {
    /**
     * Builds a new Retrofit on every call, reading base_url from the context's resources each
     * time.
     */
    fun getClient(context: Context): Retrofit {
        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .build()
    }

    companion object {
        private var instance: APIClient? = null

        fun getInstance(): APIClient? {
            if (instance == null) {
                instance = APIClient()
            }
            return instance
        }
    }
}
