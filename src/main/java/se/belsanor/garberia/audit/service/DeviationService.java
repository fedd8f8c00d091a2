/*
 * Keeps deviations in sync between the REST endpoints of DeviationServiceInterface and a local
 * ORMLite table. Each DbDeviation row holds one Deviation serialized to JSON, along with its
 * status, id, organization object id and sign date. Reads merge the local rows of the current
 * organization object with the server list. checkOutDeviation downloads a deviation and saves it
 * locally, while checkInDeviation and resetCheckedOutDeviation send it back and rewrite the local
 * row. Photos follow a fixed order: checkAndAddDeviationPhotos turns image files into photo ids
 * before a request, and checkForDeviationImages writes them back to files when the request fails.
 * Network calls use the blocking Call.execute, so these methods must run off the Android main
 * thread.
 */
package se.belsanor.garberia.audit.service;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit;
import se.belsanor.garberia.audit.enums.CreatedByType;
import se.belsanor.garberia.audit.enums.DeviationStatus;
import se.belsanor.garberia.audit.enums.DeviationStatusType;
import se.belsanor.garberia.audit.exception.AlreadyDoneException;
import se.belsanor.garberia.audit.helpers.DatabaseHelper;
import se.belsanor.garberia.audit.helpers.ImageHelper;
import se.belsanor.garberia.audit.model.DbDeviation;
import se.belsanor.garberia.audit.model.Deviation;
import se.belsanor.garberia.audit.model.DeviationPhoto;
import se.belsanor.garberia.audit.model.RetrofitBean;
import se.belsanor.garberia.audit.model.SharedPreferenceBean;

@EBean
public class DeviationService {

    @Bean
    public RetrofitBean retrofitBean;
    @Bean
    public SharedPreferenceBean sharedPreferencesBean;
    @Bean
    public ImageHelper imageHelper;
    @Bean
    LoginService loginService;
    @Bean
    PhotoDataService photoDataService;

    @App
    public ApplicationAudit applicationAudit;

    /**
     * DAO for the local deviation table. getDeviations calls queryForId with a deviation id, so
     * the deviation id serves as the row key, and storeDeviationLocally's createOrUpdate replaces
     * a row with the same key.
     */
    @OrmLiteDao(helper = DatabaseHelper.class)
    Dao<DbDeviation, Integer> dbDeviations;

    /**
     * Starts from the local deviations of the current organization object, then fetches the server
     * list for the stored customer and object ids. If the request returns a non-success code, only
     * the local list comes back. On an IO or SQL error the list is returned as far as it got.
     */
    public List<Deviation> getDeviations() {
        List<Deviation> deviationsResult = new ArrayList<>();
        deviationsResult.addAll(getLocalDeviations());

        String token = "Bearer " + loginService.verifyToken();
        Retrofit retrofit = retrofitBean.retrofit;
        DeviationServiceInterface service = retrofit.create(DeviationServiceInterface.class);

        String customerId = sharedPreferencesBean.getCustomerId();
        String organizationObjectId = sharedPreferencesBean.getObjectId();

        Call<List<Deviation>> call = service.getDeviationLists(token, customerId, organizationObjectId);

        try {
            Response<List<Deviation>> response = call.execute();

            if (response.isSuccessful()) {
                // Local deviations with a positive id that the server no longer lists are deleted
                // from the table, except DoneToday ones. If any were deleted, the list is rebuilt
                // from the table so it holds no deleted entries.
                boolean refreshLocal = false;
                for (Deviation deviation : deviationsResult) {
                    if(checkIfExistsLocalAndNotInResponse(deviation.getDeviationId(), response.body())) {
                        if(deviation.getDeviationStatus() != DeviationStatus.DoneToday) {
                            DbDeviation dbDeviation = dbDeviations.queryForId(deviation.getDeviationId());
                            dbDeviations.delete(dbDeviation);
                            refreshLocal = true;
                        }
                    }
                }

                if(refreshLocal) {
                    deviationsResult = new ArrayList<>();
                    deviationsResult.addAll(getLocalDeviations());
                }

                for (Deviation deviation : response.body()) {

                    // The server's checked-out flag overrides the status the server sent.
                    if(deviation.getCheckedOut()) {
                        deviation.setDeviationStatus(DeviationStatus.CheckedOut);
                    }

                    // A server deviation unknown locally is added as it is. A known one replaces
                    // its local copy only when the two disagree about being checked out: for
                    // example the server says not checked out while the local row is SavedLocally,
                    // or the server says checked out while the local row is NotCheckedOut. A row
                    // checked out on both sides is kept, so local edits are not overwritten.
                    DbDeviation dbDeviation = dbDeviations.queryForId(deviation.getDeviationId());
                    if (dbDeviation == null) {
                        deviationsResult.add(deviation);
                    } else {
                        if ((!deviation.getCheckedOut() && dbDeviation.getStatus() != DeviationStatus.NotCheckedOut)
                                ||
                            (deviation.getCheckedOut() && dbDeviation.getStatus() == DeviationStatus.NotCheckedOut)) {
                            // The local copy is looked up again so it can be removed from the
                            // result list; that removal relies on Deviation's equality.
                            Deviation removeDeviation = getLocalDeviation(dbDeviation.getDeviationId().toString());
                            deviationsResult.remove(removeDeviation);
                            dbDeviations.delete(dbDeviation);
                            deviationsResult.add(deviation);
                        }
                    }
                }
            }
        } catch (IOException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }


        return deviationsResult;
    }

    /**
     * Returns true only for a positive id absent from the server body. Ids of zero or below mark
     * deviations not yet uploaded, so they are never treated as removed on the server.
     */
    private boolean checkIfExistsLocalAndNotInResponse(int deviationId, List<Deviation> body) {
        if(deviationId <= 0) {
            return false;
        }

        for (Deviation deviation : body) {
            if(deviation.getDeviationId() == deviationId) {
                return false;
            }
        }
        return true;
    }

    /**
     * Serializes the whole deviation with the same date pattern the readers use, so dates survive
     * the round trip. DoneToday deviations are stamped with the current time, which
     * getLocalDeviationsDoneToday compares against midnight. The same object is returned even when
     * the write fails.
     */
    public Deviation storeDeviationLocally(Deviation deviation) {

        try {

            final Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            String jsonString = gson.toJson(deviation, Deviation.class);

            DbDeviation dbDev = new DbDeviation();
            dbDev.setStatus(deviation.getDeviationStatus());
            dbDev.setDeviationId(deviation.getDeviationId());
            dbDev.setOrganizationObjectId(deviation.getOrganizationObjectId());
            dbDev.setJson(jsonString);

            if(deviation.getDeviationStatus() == DeviationStatus.DoneToday) {
                dbDev.setSignAndDoneDate(new Date());
            }

            dbDeviations.createOrUpdate(dbDev);

        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return deviation;
    }

    /**
     * Returns null when no row or more than one row matches the id, or when the query fails.
     */
    public Deviation getLocalDeviation(String deviationId) {

        try {
            List<DbDeviation> dbDeviationList = dbDeviations.queryForEq("deviationId", deviationId);
            if(dbDeviationList.size() == 1) {
                final Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .create();
                return gson.fromJson(dbDeviationList.get(0).getJson(), Deviation.class);
            }

        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the DoneToday deviations of the current organization object that were signed after
     * local midnight today. It deletes DoneToday rows signed earlier or with no sign date.
     * Example: a deviation signed today at 09:30 is returned, and one signed yesterday at 23:00 is
     * deleted.
     */
    public List<Deviation> getLocalDeviationsDoneToday() {
        List<Deviation> deviations = new ArrayList<>();

        try {
            List<DbDeviation> dbDeviationList = dbDeviations.queryForEq("organizationObjectId",sharedPreferencesBean.getObjectId());
            for (DbDeviation dbDeviation : dbDeviationList) {

                final Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .create();
                Deviation local = gson.fromJson(dbDeviation.getJson(), Deviation.class);

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                Date today = calendar.getTime();

                // after is strict, so a sign time of exactly midnight counts as earlier and the
                // row is deleted.
                if(local.getDeviationStatus() == DeviationStatus.DoneToday
                        && dbDeviation.getSignAndDoneDate() != null
                        && dbDeviation.getSignAndDoneDate().after(today)) {
                    deviations.add(local);
                } else if (local.getDeviationStatus() == DeviationStatus.DoneToday) {
                    dbDeviations.delete(dbDeviation);
                }
            }

        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return deviations;
    }

    /**
     * Lists the deviations of the current organization object that are not DoneToday; DoneToday
     * ones are reached only through getLocalDeviationsDoneToday.
     */
    public List<Deviation> getLocalDeviations() {
        List<Deviation> deviations = new ArrayList<>();

        try {
            List<DbDeviation> dbDeviationList = dbDeviations.queryForEq("organizationObjectId",sharedPreferencesBean.getObjectId());
            for (DbDeviation dbDeviation : dbDeviationList) {
                final Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .create();
                Deviation local = gson.fromJson(dbDeviation.getJson(), Deviation.class);
                if(local.getDeviationStatus() != DeviationStatus.DoneToday) {
                    deviations.add(local);
                }
            }

        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return deviations;
    }

    /**
     * Deletes every row whose status is not DoneToday, across all organization objects, so
     * finished work survives while everything else is cleared.
     */
    public void clearLocalDeviation() {
        try {
            List<DbDeviation> deleteList = dbDeviations.queryBuilder().where().ne("status", DeviationStatus.DoneToday).query();
            dbDeviations.delete(deleteList);

        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

    }

    /**
     * Fetches the deviation with images and documents, marks the returned copy SavedLocally and
     * stores it, so getAllCheckedOutByDevice finds it later. A 409 response becomes an
     * AlreadyDoneException with a localized message, which propagates to the caller. Any other
     * failure, or an IO error, returns the argument unchanged.
     */
    public Deviation checkOutDeviation(Deviation deviation) {
        String token = "Bearer " + loginService.verifyToken();
        String id = deviation.deviationId.toString();
        Retrofit retrofit = retrofitBean.retrofit;
        DeviationServiceInterface service = retrofit.create(DeviationServiceInterface.class);

        Call<Deviation> call = service.getDeviation(token, id, true);

        try {
            Response<Deviation> response = call.execute();
            if (response.isSuccessful()) {
                Deviation deviationLocal = response.body();
                deviationLocal.setDeviationStatus(DeviationStatus.SavedLocally);
                storeDeviationLocally(deviationLocal);
                return deviationLocal;
            } else if(response.code() == 409) {
                throw new AlreadyDoneException(applicationAudit.getResources().getText(R.string.already_done_deviation_error).toString());
            }
        } catch (IOException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return deviation;
    }

    /**
     * Uploads the deviation and returns whether the server accepted it; its photos are turned into
     * ids first. A negative id marks a deviation the server does not know yet: it is sent with id
     * 0 through POST, and any other id goes through PUT. Example: id -5 is posted as 0. On success
     * row -5 is deleted, and if the status type is Closed the deviation is stored again as -5 with
     * status DoneToday.
     */
    public boolean checkInDeviation(Deviation deviation) {

        checkAndAddDeviationPhotos(deviation);

        Integer originalDeviationId = 0;

        if(deviation.deviationId != null && deviation.deviationId < 0) {
            originalDeviationId = deviation.deviationId;
            deviation.deviationId = 0;
        }

        String deviationJson = new Gson().toJson(deviation, Deviation.class);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), deviationJson);
        String token = "Bearer " + loginService.verifyToken();
        Retrofit retrofit = retrofitBean.retrofit;
        DeviationServiceInterface service = retrofit.create(DeviationServiceInterface.class);
        Call<Void> call;
        if(deviation.deviationId != null && deviation.deviationId != 0) {
            call = service.putDeviation(token, deviation.deviationId, body);
        } else {
            call = service.postDeviation(token, body);
        }

        try {
            Response<Void> response = call.execute();

            if (response.isSuccessful()) {
                if(deviation.getCreatedByType() != null && deviation.getCreatedByType() == CreatedByType.Discovered) {
                    deviation.setDeviationStatus(DeviationStatus.CheckedIn);
                }

                // A Closed status type, compared by ordinal, makes the deviation DoneToday; any
                // other type releases it as NotCheckedOut.
                if(deviation.getDeviationStatusType() == DeviationStatusType.Closed.ordinal()) {
                    deviation.setDeviationStatus(DeviationStatus.DoneToday);
                } else {
                    deviation.setDeviationStatus(DeviationStatus.NotCheckedOut);
                }

                // Photos are dropped before storing, because their files were removed while the
                // upload was prepared.
                deviation.setDeviationPhotos(null);

                // The id is still 0 only after a POST, and the local row under the negative id is
                // then removed. If that delete fails, the error is only logged.
                if(deviation.deviationId == null || deviation.deviationId == 0) {
                    try {
                        dbDeviations.deleteById(originalDeviationId);
                    } catch(SQLException e) {
                        Log.e("Deleting deviation", Log.getStackTraceString(e));
                    }

                    // Deviations marked as done today stay stored locally under their original id
                    if(deviation.getDeviationStatus() == DeviationStatus.DoneToday) {
                        deviation.setDeviationId(originalDeviationId);
                        storeDeviationLocally(deviation);
                    }
                } else {
                    storeDeviationLocally(deviation);
                }

            } else {
                // The upload failed, so photo data is written back to local files, because
                // checkAndAddDeviationPhotos removed them, and the negative local id is restored.
                checkForDeviationImages(deviation);
                if(deviation.getDeviationId() != null && deviation.getDeviationId() == 0) {
                    deviation.setDeviationId(originalDeviationId);
                }
            }
            return response.isSuccessful();
        } catch (IOException e) {
            // On an IO error the same photo and id restore as for a rejected upload runs, and
            // false is returned.
            checkForDeviationImages(deviation);

            if(deviation.getDeviationId() != null && deviation.getDeviationId() == 0) {
                deviation.setDeviationId(originalDeviationId);
            }

            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Collects the SavedLocally and Modified rows of every organization object, which are the
     * deviations this device holds checked out. An SQL error is only printed and yields an empty
     * list.
     */
    public List<Deviation> getAllCheckedOutByDevice() {
        List<Deviation> result = new ArrayList<>();
        List<DbDeviation> dbDeviationList;

        try {
            dbDeviationList = dbDeviations.queryForEq("status", DeviationStatus.SavedLocally);
            dbDeviationList.addAll(dbDeviations.queryForEq("status", DeviationStatus.Modified));

            for (DbDeviation dbDeviation : dbDeviationList) {

                final Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .create();
                Deviation local = gson.fromJson(dbDeviation.getJson(), Deviation.class);
                result.add(local);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Releases each deviation this device holds checked out, one request each. Rejected requests
     * and IO errors are handled per deviation and do not stop the loop.
     */
    public void resetCheckedOutDeviations() {
        List<Deviation> checkedOutDeviations = getAllCheckedOutByDevice();
        for (Deviation deviation : checkedOutDeviations) {
            resetCheckedOutDeviation(deviation);
        }
    }

    /**
     * Asks the server to set the checked-out status to false. On success the deviation is stored
     * as NotCheckedOut without photos. Otherwise its photos are written back to files, so the
     * local copy keeps them. The conversion before the request gives new photos their ids from
     * photoDataService.
     */
    public void resetCheckedOutDeviation(Deviation deviation) {
        checkAndAddDeviationPhotos(deviation);

        String token = "Bearer " + loginService.verifyToken();

        Retrofit retrofit = retrofitBean.retrofit;
        DeviationServiceInterface service = retrofit.create(DeviationServiceInterface.class);
        Call<Void> call = service.setCheckedOutStatus(token, deviation.getDeviationId().toString(), false);

        try {
            Response<Void> response = call.execute();

            if (response.isSuccessful()) {
                deviation.setDeviationPhotos(null);
                deviation.setDeviationStatus(DeviationStatus.NotCheckedOut);
                storeDeviationLocally(deviation);
            } else {
                checkForDeviationImages(deviation);
            }
        } catch (IOException e) {
            checkForDeviationImages(deviation);
            e.printStackTrace();
        }
    }

    /**
     * Turns each photo file into an id: the file is read and removed from storage, encoded as
     * Base64 for photoDataService, and the photo fields are then cleared. A photo whose bitmap
     * cannot be loaded keeps its fields unchanged.
     */
    private void checkAndAddDeviationPhotos(Deviation deviation) {
        if(deviation.getDeviationPhotos() != null) {
            for (DeviationPhoto deviationPhoto : deviation.getDeviationPhotos()) {
                Bitmap bm;
                if(deviationPhoto.photoId != null && deviationPhoto.photoId > 0) {
                    // Existing photos are loaded without adjusting the orientation
                    bm = imageHelper.loadAndRemoveImageFromStorage(deviationPhoto.internalPath);
                } else {
                    // New photos get their orientation adjusted
                    bm = imageHelper.rotate(imageHelper.loadAndRemoveImageFromStorage(deviationPhoto.internalPath));
                }

                if(bm != null) {

                    deviationPhoto.photoData = imageHelper.convertToBase64(bm);

                    // A photo without an id, or with id 0, gets one from photoDataService; then
                    // the path, name and data are cleared, so only the id travels with the
                    // deviation.
                    if(deviationPhoto.photoId == null || deviationPhoto.photoId == 0) {
                        deviationPhoto.photoId = photoDataService.getPhotoId(deviationPhoto);
                    }

                    deviationPhoto.internalPath = "";
                    deviationPhoto.filename = "";
                    deviationPhoto.photoData =  "";
                }
            }
        }
    }

    /**
     * Reverses checkAndAddDeviationPhotos after a failed request: photos with a positive id get
     * their data back from photoDataService and are saved as files again. The file name is the
     * stored filename or ex_ plus the id; for example, photo 12 without a filename becomes ex_12.
     * Photos without data are skipped. If decoding fails, the old path stays, and the data field
     * is emptied after each save attempt.
     */
    private void checkForDeviationImages(Deviation deviation) {
        if(deviation.getDeviationPhotos() != null) {
            for (DeviationPhoto deviationPhoto : deviation.getDeviationPhotos()) {

                if(deviationPhoto.photoId != null && deviationPhoto.photoId > 0) {
                    deviationPhoto.photoData = photoDataService.getPhotoData(deviationPhoto.photoId);
                }

                String imageName = (deviationPhoto.filename != null && !deviationPhoto.filename.isEmpty())
                        ? deviationPhoto.filename : "ex_" + deviationPhoto.photoId;
                if(deviationPhoto.photoData == null) {
                    continue;
                }

                Bitmap bm = imageHelper.convertFromBase64(deviationPhoto.photoData);
                if(bm != null) {
                    deviationPhoto.internalPath = imageHelper.saveToInternalStorage(bm, imageName);
                }
                deviationPhoto.photoData = "";
            }
        }
    }
}
