/*
 * getLocation builds the service anew on every call and enqueues the GET json request. The country
 * answer reaches callback.onResponse asynchronously through ApiService.answer.
 */
package api

import com.belmevex.heykorea.model.user.CountryJSONObject
import listener.ResponseCallback
import q5.ApiService
import retrofit2.Call
import retrofit2.http.GET

/**
 * Looks up the country of the device's network address.
 */
class IpApiClient {
    interface Service {
        @GET("json")
        fun getLocation(): Call<CountryJSONObject>
    }

    fun getLocation(callback: ResponseCallback) {
        ApiService.create("https://ip.example/", Service::class.java).getLocation()
            .enqueue(ApiService.answer(callback::onResponse))
    }
}
