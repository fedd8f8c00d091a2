/*
 * Declares the Retrofit endpoints that DeviationService calls. Each takes the token as the
 * Authorization header, and callers pass it with a Bearer prefix.
 */
package se.belsanor.garberia.audit.service;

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

import se.belsanor.garberia.audit.model.Deviation;

public interface DeviationServiceInterface {
    @GET("/api/deviations")
    Call<List<Deviation>> getDeviationLists(@Header("Authorization") String token,
                                            @Query("customerId") String customerId,
                                            @Query("organizationObjectId") String organizationObjectId);

    /**
     * checkOutDeviation passes true, so the response includes images and documents.
     */
    @GET("/api/deviation/{id}")
    Call<Deviation> getDeviation(@Header("Authorization") String token,
                                 @Path("id") String id,
                                 @Query("includeImagesAndDocs") Boolean includeImagesAndDocs);

    /**
     * DeviationService passes false here to release a deviation checked out by the device.
     */
    @PUT("/api/deviation/SetCheckedoutStatus")
    Call<Void> setCheckedOutStatus(@Header("Authorization") String token,
                                   @Query("deviationId") String deviationId,
                                   @Query("status") Boolean status);

    /**
     * Used for deviations with no id or id 0; existing ones go through putDeviation with their id
     * in the path.
     */
    @POST("/api/deviation")
    Call<Void> postDeviation(@Header("Authorization") String token, @Body RequestBody body);

    @PUT("/api/deviation/{id}")
    Call<Void> putDeviation(@Header("Authorization") String token,
                            @Path("id") Integer id,
                            @Body RequestBody body);
}
