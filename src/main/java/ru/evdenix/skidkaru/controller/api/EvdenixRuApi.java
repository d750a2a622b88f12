/*
 * Declares the HTTP calls the app makes through Retrofit. Each call returns a Call that the caller
 * executes or enqueues, and its body is converted to the named result type. Most calls share one
 * script path and choose the operation through an action query parameter fixed in the annotation;
 * the rest target other paths. Parameters travel three ways: @QueryMap values go in the URL query,
 * @FieldMap values in a form-encoded body, and @PartMap plus @Part lists in a multipart body that
 * can carry images.
 */
package ru.evdenix.skidkaru.controller.api;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import ru.evdenix.skidkaru.model.CheckCashbackResponse;
import ru.evdenix.skidkaru.model.api.AuthUrlApi;
import ru.evdenix.skidkaru.model.api.ResultChangeAvatar;
import ru.evdenix.skidkaru.model.api.ResultCreateTicket;
import ru.evdenix.skidkaru.model.api.ResultGetBasket;
import ru.evdenix.skidkaru.model.api.ResultGetFavorApi;
import ru.evdenix.skidkaru.model.api.ResultGetLinks;
import ru.evdenix.skidkaru.model.api.ResultGetMoney;
import ru.evdenix.skidkaru.model.api.ResultGetTicketFields;
import ru.evdenix.skidkaru.model.api.ResultGotoProgram;
import ru.evdenix.skidkaru.model.api.ResultSendMessageTicket;
import ru.evdenix.skidkaru.model.api.ResultSetFavorApi;

public interface EvdenixRuApi {
    /**
     * The path carries no action, so every query parameter, including any that selects the
     * operation, must come from the map.
     */
    @POST("/ajax/api_mobile.php?")
    Call<AuthUrlApi> getAuthUrl(@QueryMap Map<String, String> mapParams);

    @POST("/ajax/api_mobile.php?action=getFavorites")
    Call<ResultGetFavorApi> getFavorites(@QueryMap Map<String, String> mapParams);

    /**
     * Retrofit repeats the favorites[] key once per list element, so ids 3 and 7 become
     * favorites[]=3&favorites[]=7 next to the map's parameters.
     */
    @POST("/ajax/api_mobile.php?action=changeFavorites")
    Call<ResultSetFavorApi> setChangeFavorites(@QueryMap Map<String, String> mapParams, @Query("favorites[]") List<Integer> listFavorite);

    @FormUrlEncoded
    @POST("/ajax/api_mobile.php?action=getLinks")
    Call<ResultGetLinks> getLinks(@FieldMap Map<String, String> fields);

    @POST("/ajax/api_mobile.php?action=getTicketFields")
    Call<ResultGetTicketFields> getTicketFields(@QueryMap Map<String, String> mapParams);

    @Multipart
    @POST("/ajax/api_mobile.php?action=createTicket")
    Call<ResultCreateTicket> createTicket(@PartMap Map<String, RequestBody> mapParams, @Part List<MultipartBody.Part> listImg);

    @Multipart
    @POST("/ajax/api_mobile.php?action=sendTicketMessage")
    Call<ResultSendMessageTicket> sendMessageForTicket(@PartMap Map<String, RequestBody> mapParams, @Part List<MultipartBody.Part> listImg);

    @FormUrlEncoded
    @POST("/ajax/api_mobile.php?action=getBasket")
    Call<ResultGetBasket> getBasket(@FieldMap Map<String, String> mapParams);

    @Multipart
    @POST("/ajax/api_mobile.php?action=changeAvatar")
    Call<ResultChangeAvatar> changeAvatar(@PartMap Map<String, RequestBody> mapParams, @Part List<MultipartBody.Part> listImg);

    /**
     * Retrofit URL-encodes checkUrl into the query string, so a full address can be passed as it
     * is.
     */
    @GET("/check_ali_affiliate")
    Call<CheckCashbackResponse> checkCashback(
            @Query("checkUrl") String checkUrl
    );

    @FormUrlEncoded
    @POST("/goto/")
    Call<ResultGotoProgram> gotoProgram(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("/user/pay_request.php?")
    Call<ResultGetMoney> getMoney(@FieldMap Map<String, String> fields);
}
