/*
 * Uploads and downloads audit photos through the API, authenticating each call with a bearer token
 * from LoginService.verifyToken, which may refresh the token first. Both methods block on the HTTP
 * call. On an unsuccessful response or I/O error they return a neutral value: 0 for the photo id
 * and an empty string for photo data. A failed token refresh is not caught here.
 */
package se.belsanor.garberia.audit.service;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit2.Call;

import se.belsanor.garberia.audit.model.DeviationPhoto;
import se.belsanor.garberia.audit.model.Photo;
import se.belsanor.garberia.audit.model.RetrofitBean;

@EBean
public class PhotoDataService
{
    @Bean LoginService loginService;
    @Bean public RetrofitBean retrofitBean;

    /**
     * Posts the photo's id and data as JSON and returns the photoId from the server's reply body.
     */
    public int getPhotoId(DeviationPhoto deviationPhoto)
    {
        Photo photo = new Photo();
        photo.photoId = deviationPhoto.photoId;
        photo.photoData = deviationPhoto.photoData;

        Gson gson = new Gson();
        String jsonPhoto = gson.toJson(photo, Photo.class);
        RequestBody postBody = RequestBody.create(MediaType.parse("application/json"), jsonPhoto);

        String token = loginService.verifyToken();
        String bearerToken = "Bearer " + token;

        PhotoDataServiceInterface photoDataServiceInterface = retrofitBean.retrofit.create(PhotoDataServiceInterface.class);
        Call<Photo> call = photoDataServiceInterface.postPhoto(bearerToken, postBody);
        int photoId = 0;

        try
        {
            retrofit2.Response<Photo> response = call.execute();
            if (response.isSuccessful())
            {
                photoId = response.body().getPhotoId();
            }
        }
        catch (IOException e)
        {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return photoId;
    }

    /**
     * Returns the photo data string the server sends for photoId, unchanged.
     */
    public String getPhotoData(int photoId)
    {
        String base64PhotoData = "";

        String token = loginService.verifyToken();
        String bearerToken = "Bearer " + token;

        PhotoDataServiceInterface photoDataServiceInterface = retrofitBean.retrofit.create(PhotoDataServiceInterface.class);
        Call<Photo> call = photoDataServiceInterface.getPhoto(bearerToken, photoId);

        try
        {
            retrofit2.Response<Photo> response = call.execute();
            if (response.isSuccessful())
            {
                base64PhotoData = response.body().getPhotoData();
            }
        }
        catch (IOException e)
        {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return base64PhotoData;
    }
}
