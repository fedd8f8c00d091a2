/*
 * Declares the Retrofit calls of the deviation API, each returning a Call that DeviationService
 * runs with execute. Each Authorization header receives the full "Bearer " string built by the
 * caller.
 */
package se.garberia.audit.service;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import se.garberia.audit.model.Deviation;

public interface DeviationServiceInterface{
    /**
     * Paths start with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path it has.
     */
    @GET("/api/deviations")
    Call<List<Deviation>>getDeviationLists(@Header("Authorization") String accessToken, @Query("customerId") String customerId, @Query("organizationObjectId") String organizationObjectId);

    @GET("/api/deviation/{id}")
    Call<Deviation>getDeviation(@Header("Authorization") String accessToken, @Path("id") String id, @Query("includeImagesAndDocs") Boolean includeImagesAndDocs);

    @PUT("/api/deviation/{id}")
    Call<Void>putDeviation(@Header("Authorization") String accessToken, @Path("id") Integer id, @Body RequestBody deviation);

    @POST("/api/deviation")
    Call<Void>postDeviation(@Header("Authorization") String accessToken, @Body RequestBody deviation);

    /**
     * Id and flag travel as query parameters with no body; DeviationService only passes false.
     */
    @PUT("/api/deviation/SetCheckedoutStatus")
    Call<Void>setCheckedOutStatus(@Header("Authorization") String accessToken, @Query("deviationId") String deviationId, @Query("status") Boolean status);

}
