/*
 * Login response mapped by Gson, whose @SerializedName binds the snake_case JSON keys to these
 * camelCase fields.
 */
package se.garberia.audit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class LoginResult {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("expires_in")
    private Integer expiresIn;

    @SerializedName("is_admin")
    private Boolean isAdmin;

}
