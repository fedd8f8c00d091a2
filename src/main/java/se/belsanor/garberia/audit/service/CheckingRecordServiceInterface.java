/*
 * Declares the Retrofit endpoints that CheckingRecordService calls: list the records for a
 * customer and object, fetch one record optionally with images and documents, set a record's
 * checked-out flag, and replace a record by id with a JSON body. Each takes the bearer token in
 * the Authorization header. The paths begin with "/", so Retrofit resolves them against the host
 * of the base URL and drops any path the base URL has.
 */
package se.belsanor.garberia.audit.service;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import se.belsanor.garberia.audit.model.CheckingRecord;

public interface CheckingRecordServiceInterface {
    //Get CheckingRecord(s)
    @GET("/api/CheckingRecords")
    Call<List<CheckingRecord>> getCheckingRecords(@Header("Authorization") String authHeader, @Query("customerId") String customerId, @Query("organizationObjectId") String organizationObjectId);

    //Get single CheckingRecord
    @GET("/api/CheckingRecord")
    Call<CheckingRecord> getCheckingRecord(@Header("Authorization") String authHeader, @Query("checkingRecordInstanceId") String checkingRecordInstanceId, @Query("includeImagesAndDocs") Boolean includeImagesAndDocs);

    //SetCheckedOut
    @PUT("/api/CheckingRecord/SetCheckedoutStatus")
    Call<Void> setCheckedOutStatus(@Header("Authorization") String authHeader, @Query("instanceId") String instanceId, @Query("status") Boolean status);

    //Save CheckingRecord
    @PUT("/api/CheckingRecord/{id}")
    Call<Void> putCheckingRecord(@Path("id") int id, @Header("Authorization") String authHeader, @Body RequestBody checkingRecord);

    @GET("/api/CheckingRecord/GetDebug")
    Call<CheckingRecord> getDebugCheckingRecord(@Header("Authorization") String authHeader);
}
