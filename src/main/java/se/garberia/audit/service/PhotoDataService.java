/*
 * Transfers audit photos to and from the server, attaching a bearer token from the shared
 * LoginService to each blocking request. getPhotoId uploads a photo's id and data as JSON and
 * returns the id the server replies with; getPhotoData downloads the data for an id. Network
 * errors and unsuccessful statuses do not throw: the IOException is reported and the methods
 * return 0 and an empty string respectively.
 */
package se.garberia.audit.service;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit2.Call;
import retrofit2.Response;

import se.garberia.audit.model.DeviationPhoto;
import se.garberia.audit.model.Photo;
import se.garberia.audit.model.RetrofitBean;

@EBean
public class PhotoDataService {

    @Bean
    public RetrofitBean retrofitBean;

    @Bean
    LoginService loginService;

    /**
     * Only photoId and photoData are copied into the request body. A result of 0 means the upload
     * failed or the reply was unsuccessful.
     */
    public int getPhotoId(DeviationPhoto deviationPhoto) {

        Photo photoObject = new Photo();
        photoObject.photoId = deviationPhoto.photoId;
        photoObject.photoData = deviationPhoto.photoData;


        Gson gson = new Gson();
        String json = gson.toJson(photoObject, Photo.class);
        MediaType JSON = MediaType.parse("application/json");
        RequestBody requestBodyJson = RequestBody.create(JSON, json);

        // verifyToken renews an expired token first, so this call can itself make a login request
        // or redirect to the login screen.
        String token = loginService.verifyToken();

        String authorizationHeader = "Bearer " + token;

        Call<Photo> call = retrofitBean.retrofit
                .create(PhotoDataServiceInterface.class)
                .postPhoto(authorizationHeader, requestBodyJson);
        int photoId = 0;
        try {
            Response<Photo> response = call.execute();

            if (response.isSuccessful()) {
                // The server returned the id of the stored photo
                photoId = response.body().getPhotoId();
            }
        } catch (IOException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return photoId;
    }

    /**
     * Returns an empty string when the request fails or the status is unsuccessful, so callers can
     * check for emptiness instead of catching exceptions.
     */
    public String getPhotoData(int photoId){
        String photoData = "";

        String token = loginService.verifyToken();

        String authorizationHeader = "Bearer " + token;

        Call<Photo> call = retrofitBean.retrofit
                .create(PhotoDataServiceInterface.class)
                .getPhoto(authorizationHeader, photoId);
        try {
            Response<Photo> response = call.execute();

            if (response.isSuccessful()) {
                photoData = response.body().getPhotoData();
            }
        } catch (IOException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return photoData;
    }
}
