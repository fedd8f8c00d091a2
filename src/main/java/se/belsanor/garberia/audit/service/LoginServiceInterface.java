/*
 * Declares the Retrofit endpoints LoginService calls: a form-encoded token request, an
 * organisation search and a lookup by id. The organisation calls take the Authorization header as
 * a map, which LoginService fills with the bearer token.
 */
package se.belsanor.garberia.audit.service;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import se.belsanor.garberia.audit.model.LoginResult;
import se.belsanor.garberia.audit.model.Organization;

public interface LoginServiceInterface
{
    @FormUrlEncoded
    @POST("/api/token")
    Call<LoginResult> getToken(@Field("username") String username, @Field("password") String password);

    @GET("/api/organization")
    Call<List<Organization>> getOrganizations(@HeaderMap Map<String, String> headers, @Query("search") String search);

    /**
     * The lookup by id still returns a list, which LoginService caches as a whole.
     */
    @GET("/api/organization/{id}")
    Call<List<Organization>> getOrganization(@Path("id") String id, @HeaderMap Map<String, String> headers);
}
