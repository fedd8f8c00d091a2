/*
 * Declares the Retrofit photo endpoints, each taking the complete Authorization header value. They
 * fetch one photo by path id, fetch several through repeated ids query parameters, and post a
 * prebuilt request body that the server answers with a Photo.
 */
package se.garberia.audit.service;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import se.garberia.audit.model.DeviationPhoto;
import se.garberia.audit.model.Photo;

public interface PhotoDataServiceInterface {

    @GET("/api/Photo/{id}")
    Call<Photo> getPhoto(@Header("Authorization") String authorization, @Path("id") int id);

    @GET("/api/Photo/GetPhotos")
    Call<List<DeviationPhoto>> getPhotos(@Header("Authorization") String authorization, @Query("ids") ArrayList<Integer> ids);

    @POST("/api/Photo")
    Call<Photo> postPhoto(@Header("Authorization") String authorization, @Body RequestBody body);
}
