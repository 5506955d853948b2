/*
 * Declares the form-encoded POST calls of the account service. Each call sends the user's token as
 * the token field and returns a Call that runs only once it is executed or enqueued.
 */
package api

import com.belmevex.heykorea.model.user.IdDeviceJSONObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The account service at api.example/resapi/.
 */
class ApiClient {
    interface Service {
        /** Registers this device for the user of the token; the answer holds the user id and the device id. */
        @FormUrlEncoded
        @POST("get_id_device")
        fun getIdDevice(@Field("token") token: String): Call<IdDeviceJSONObject>

        /** Marks a learning tip (news_id = its number) a favourite of the token's user. */
        @FormUrlEncoded
        @POST("add_favorite_tip")
        fun addFavoriteTip(@Field("news_id") newsId: String, @Field("token") token: String): Call<String>

        /**
         * The counterpart of addFavoriteTip. It sends the same news_id and token fields and undoes
         * the favourite.
         */
        @FormUrlEncoded
        @POST("remove_favorite_tip")
        fun removeFavoriteTip(@Field("news_id") newsId: String, @Field("token") token: String): Call<String>
    }
}
