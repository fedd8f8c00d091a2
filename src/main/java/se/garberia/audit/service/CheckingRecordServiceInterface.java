/*
 * Retrofit declarations for the checking-record endpoints: list records for a customer and
 * organization object, fetch one record, fetch a debug record, set the checked-out flag, and
 * upload a record by id. Every method takes the full bearer string as its Authorization header and
 * returns a Call for the caller to execute.
 */
package se.garberia.audit.service;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import se.garberia.audit.model.CheckingRecord;

public interface CheckingRecordServiceInterface {
    @GET("/api/CheckingRecords")
    Call<List<CheckingRecord>> getCheckingRecords(@Header("Authorization") String authorization, @Query("customerId") String customerId, @Query("organizationObjectId") String organizationObjectId);

    @PUT("/api/CheckingRecord/SetCheckedoutStatus")
    Call<Void> setCheckedOutStatus(@Header("Authorization") String authorization, @Query("instanceId") String instanceId, @Query("status") Boolean status);

    @GET("/api/CheckingRecord")
    Call<CheckingRecord> getCheckingRecord(@Header("Authorization") String authorization, @Query("checkingRecordInstanceId") String checkingRecordInstanceId, @Query("includeImagesAndDocs") Boolean includeImagesAndDocs);

    @GET("/api/CheckingRecord/GetDebug")
    Call<CheckingRecord> getDebugCheckingRecord(@Header("Authorization") String authorization);

    /**
     * The id goes into the path, and the body is a prebuilt RequestBody that Retrofit sends as is.
     */
    @PUT("/api/CheckingRecord/{id}")
    Call<Void> putCheckingRecord(@Path("id") int id, @Header("Authorization") String authorization, @Body RequestBody body);


}
