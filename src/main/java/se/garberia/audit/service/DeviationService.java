/*
 * Keeps deviations in step between the server API and a local ORMLite table, where each row holds
 * the deviation as Gson JSON next to its id, status, organization object id and a sign-and-done
 * date. getDeviations merges the server list into the local rows. checkOutDeviation saves one
 * server deviation locally as SavedLocally, and checkInDeviation or resetCheckedOutDeviation send
 * it back, after which its row is rewritten with a new status or removed. Before a send, photos
 * are read from internal storage and reduced to photo ids; after a failed send they are written
 * back so a later attempt can repeat the step. Every request blocks in Retrofit's execute, and SQL
 * and I/O errors are caught and logged, not thrown.
 */
package se.garberia.audit.service;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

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

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;
import se.garberia.audit.enums.CreatedByType;
import se.garberia.audit.enums.DeviationStatus;
import se.garberia.audit.enums.DeviationStatusType;
import se.garberia.audit.exception.AlreadyDoneException;
import se.garberia.audit.helpers.DatabaseHelper;
import se.garberia.audit.helpers.ImageHelper;
import se.garberia.audit.model.DbDeviation;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.model.DeviationPhoto;
import se.garberia.audit.model.RetrofitBean;
import se.garberia.audit.model.SharedPreferenceBean;

@EBean
public class DeviationService {

    @Bean
    public RetrofitBean retrofitBean;

    @App
    public ApplicationAudit applicationAudit;

    @Bean
    public SharedPreferenceBean sharedPreferencesBean;

    @Bean
    LoginService loginService;

    /**
     * Rows are looked up by deviation id through queryForId, and filtered with queryForEq on the
     * deviationId, organizationObjectId and status columns.
     */
    @OrmLiteDao(helper = DatabaseHelper.class)
    Dao<DbDeviation, Integer> dbDeviations;

    @Bean
    public ImageHelper imageHelper;

    @Bean
    PhotoDataService photoDataService;

    /**
     * Returns the current organization object's local deviations that are not DoneToday, merged
     * with the server list for the stored customer and object id. An unsuccessful reply returns
     * the local list as is. An exception mid-merge returns what was merged so far, and the table
     * may already be partly changed.
     */
    public List<Deviation> getDeviations() {
        ArrayList<Deviation> deviations = new ArrayList<>();
        deviations.addAll(getLocalDeviations());

        String accessToken = "Bearer " + loginService.verifyToken();
        String customerId = sharedPreferencesBean.getCustomerId();
        String organizationObjectId = sharedPreferencesBean.getObjectId();

        DeviationServiceInterface deviationServiceInterface = retrofitBean.retrofit.create(DeviationServiceInterface.class);
        Call<List<Deviation>> call = deviationServiceInterface.getDeviationLists(accessToken, customerId, organizationObjectId);
        try {

            Response<List<Deviation>> response = call.execute();
            if (response.isSuccessful()) {

                // Delete local deviations that is not in return from server and is not DoneToday
                boolean refreshLocal = false;
                // Drops local rows the server no longer lists. Only positive ids can match, so
                // rows created on the device with a negative id survive: local ids 5 and -2
                // against a response of 4 and 6 delete row 5 only.
                for (Deviation deviation : deviations){
                    if(checkIfExistsLocalAndNotInResponse(deviation.getDeviationId(), response.body()) && deviation.getDeviationStatus() != DeviationStatus.DoneToday){
                        DbDeviation dbDeviation = dbDeviations.queryForId(deviation.getDeviationId());
                        dbDeviations.delete(dbDeviation);
                        refreshLocal = true;
                    }
                }
                // The list is read again from the table so that deleted rows leave it too.
                if(refreshLocal){
                    deviations = new ArrayList<>();
                    deviations.addAll(getLocalDeviations());
                }

                for (Deviation  deviation : response.body()) {


                    if(deviation.getCheckedOut()){
                        deviation.setDeviationStatus(DeviationStatus.CheckedOut);
                    }

                    // A server entry replaces the stored row when the check-out state disagrees:
                    // the server is not checked out while the row has any status but
                    // NotCheckedOut, or the server is checked out while the row is NotCheckedOut.
                    // Example: row 7 SavedLocally with server checkedOut false is replaced; with
                    // checkedOut true the local copy is kept.
                    DbDeviation dbDeviation = dbDeviations.queryForId(deviation.getDeviationId());
                    //If not stored locally, add it.
                    if(dbDeviation == null){
                        deviations.add(deviation);
                    }else if((!deviation.getCheckedOut() && dbDeviation.getStatus() != DeviationStatus.NotCheckedOut) || (deviation.getCheckedOut() && dbDeviation.getStatus() == DeviationStatus.NotCheckedOut)){
                        //Delete from deviations and local sqlllite and add from server
                        deviations.remove(getLocalDeviation(dbDeviation.getDeviationId().toString()));
                        // The row is deleted, not overwritten, so the server copy exists only in
                        // the returned list until storeDeviationLocally is called for it.
                        dbDeviations.delete(dbDeviation);
                        deviations.add(deviation);
                    }

                }
            }

        } catch (IOException ex) {
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }catch (SQLException ex) {
            FirebaseCrash.report(ex);
            ex.printStackTrace();

        }

        return deviations;
    }

    /**
     * True only for a positive id absent from the response. Id 5 against ids 4 and 6 gives true,
     * and id 5 present gives false. Id 0 or -3 gives false without scanning.
     */
    private boolean checkIfExistsLocalAndNotInResponse(int deviationId, List<Deviation> responseDeviations) {
        if(deviationId <= 0)
            return false;

        for (Deviation  deviation : responseDeviations) {
            if(deviation.getDeviationId() == deviationId)
                return false;
        }

        return true;
    }

    /**
     * Stores the whole object as JSON and copies status, id and organization object id into query
     * columns. createOrUpdate replaces an existing row with the same id, so storing twice leaves
     * one row. The argument is returned unchanged, also when the write fails.
     */
    public Deviation storeDeviationLocally(Deviation deviation) {
        try {
            // This date pattern must stay identical in every reader below so that stored dates
            // parse back.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            String json = gson.toJson(deviation, Deviation.class);
            DbDeviation dbDeviation = new DbDeviation();
            dbDeviation.setStatus(deviation.getDeviationStatus());
            dbDeviation.setDeviationId(deviation.getDeviationId());
            dbDeviation.setOrganizationObjectId(deviation.getOrganizationObjectId());
            dbDeviation.setJson(json);

            // Only DoneToday gets a timestamp, which getLocalDeviationsDoneToday compares with
            // today's midnight.
            if(deviation.getDeviationStatus() == DeviationStatus.DoneToday)
                dbDeviation.setSignAndDoneDate(new Date());

            dbDeviations.createOrUpdate(dbDeviation);
        } catch (SQLException ex) {
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
        return deviation;
    }

    /**
     * Matches the deviationId column against the id as a String and returns a parsed copy only
     * when exactly one row matches. No match, several matches or an SQL error give null.
     */
    public Deviation getLocalDeviation(String deviationId) {
        try {
            List<DbDeviation> dbDeviationList = dbDeviations.queryForEq("deviationId", deviationId);
            if(dbDeviationList.size() == 1){
                DbDeviation dbDeviation = dbDeviationList.get(0);
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                return gson.fromJson(dbDeviation.getJson(), Deviation.class);
            }
        } catch (SQLException ex) {
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the current object's DoneToday deviations signed after local midnight, and deletes
     * DoneToday rows that are older or have no date. Example: signed today at 08:15 is returned,
     * and signed yesterday at 16:00 is deleted. Exactly 00:00:00.000 today is not after midnight
     * and is also deleted.
     */
    public List<Deviation> getLocalDeviationsDoneToday() {
        List<Deviation> deviations = new ArrayList<>();
        try {
            for (DbDeviation dbDeviation: dbDeviations.queryForEq("organizationObjectId", sharedPreferencesBean.getObjectId())){
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                Deviation deviation = gson.fromJson(dbDeviation.getJson(), Deviation.class);
                Calendar c = Calendar.getInstance();
                c.set(Calendar.MILLISECOND, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                Date today = c.getTime();
                if (deviation.getDeviationStatus() == DeviationStatus.DoneToday
                && dbDeviation.getSignAndDoneDate() !=null
                && dbDeviation.getSignAndDoneDate().after(today)){
                    deviations.add(deviation);
                }else if(deviation.getDeviationStatus() == DeviationStatus.DoneToday){
                    dbDeviations.delete(dbDeviation);
                }
            }
        } catch (SQLException ex) {
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
        return deviations;
    }

    /**
     * Excludes DoneToday rows, which only getLocalDeviationsDoneToday returns.
     */
    public List<Deviation> getLocalDeviations() {
        List<Deviation> deviations = new ArrayList<>();
        try {
            for (DbDeviation dbDeviation: dbDeviations.queryForEq("organizationObjectId", sharedPreferencesBean.getObjectId())){
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                Deviation deviation = gson.fromJson(dbDeviation.getJson(), Deviation.class);
                if (deviation.getDeviationStatus() != DeviationStatus.DoneToday)
                    deviations.add(deviation);
            }
        } catch (SQLException ex) {
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
        return deviations;
    }

    /**
     * Clears non-DoneToday rows of every organization object, so entries signed today survive.
     */
    public void clearLocalDeviation() {
        try {
            Where<DbDeviation, Integer> where = dbDeviations.queryBuilder().where();
            where.ne("status", DeviationStatus.DoneToday);
            List<DbDeviation> deleteList = where.query();
            dbDeviations.delete(deleteList);
        } catch (SQLException ex) {
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the full deviation with images and documents and stores the server copy as
     * SavedLocally, the status getAllCheckedOutByDevice looks for. A 409 reply throws
     * AlreadyDoneException with a localized message; it needs no throws clause, so it is
     * unchecked. Any other failure stores nothing and returns the argument.
     */
    public Deviation checkOutDeviation(Deviation deviation) {
        String accessToken = "Bearer " + loginService.verifyToken();
        String deviationId = deviation.deviationId.toString();
        DeviationServiceInterface deviationServiceInterface = retrofitBean.retrofit.create(DeviationServiceInterface.class);
        Call<Deviation> call = deviationServiceInterface.getDeviation(accessToken, deviationId, true);
        try {

            Response<Deviation> response = call.execute();
            if (response.isSuccessful()) {

                Deviation deviationLocal = response.body();
                deviationLocal.setDeviationStatus(DeviationStatus.SavedLocally);
                storeDeviationLocally(deviationLocal);
                return deviationLocal;

            }else{
                if(response.code() == 409){
                    throw new AlreadyDoneException(applicationAudit.getResources().getText(R.string.already_done_deviation_error).toString());
                }
            }

        } catch (IOException ex) {
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
        return deviation;
    }

    /**
     * Sends a deviation and returns whether the server accepted it. An id of null, 0 or below 0 is
     * POSTed as new, and any other id is PUT to that id. Photos are first reduced to ids by
     * checkAndAddDeviationPhotos. On failure they are written back to storage and the negative
     * local id is restored.
     */
    public boolean checkInDeviation(Deviation deviation) {

        checkAndAddDeviationPhotos(deviation);
        Integer originalDeviationId = 0;
        // A negative id marks a deviation created on the device. It is sent as 0 so the server
        // creates it, and the local id is kept in originalDeviationId.
        if(deviation.deviationId != null && deviation.deviationId < 0){
            originalDeviationId = deviation.deviationId;
            deviation.deviationId = 0;
        }

        // A plain Gson is used, so dates go out in Gson's default format, not the storage pattern.
        String deviationJson = new Gson().toJson(deviation, Deviation.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), deviationJson);

        String accessToken = "Bearer " + loginService.verifyToken();

        Call<Void> call;

        // Example: local deviation -4 arrives here with id 0 and is POSTed, while deviation 17 is
        // PUT to /api/deviation/17.
        if(deviation.deviationId == null || deviation.deviationId == 0){
            DeviationServiceInterface deviationServiceInterface = retrofitBean.retrofit.create(DeviationServiceInterface.class);
            call = deviationServiceInterface.postDeviation(accessToken, body);
        }else{
            DeviationServiceInterface deviationServiceInterface = retrofitBean.retrofit.create(DeviationServiceInterface.class);
            call = deviationServiceInterface.putDeviation(accessToken, deviation.deviationId, body);
        }

        try {

            Response<Void> response = call.execute();
            if (response.isSuccessful()) {

                if(deviation.getCreatedByType() != null){
                    if(deviation.getCreatedByType() == CreatedByType.Discovered){
                        deviation.setDeviationStatus(DeviationStatus.CheckedIn);
                    }
                }

                // The numeric status type is compared with the enum ordinal, so reordering
                // DeviationStatusType changes which deviations count as closed. A closed deviation
                // becomes DoneToday, and any other becomes NotCheckedOut.
                if(deviation.getDeviationStatusType() == DeviationStatusType.Closed.ordinal()){
                    deviation.setDeviationStatus(DeviationStatus.DoneToday);
                }else{
                    deviation.setDeviationStatus(DeviationStatus.NotCheckedOut);
                }

                deviation.setDeviationPhotos(null);

                // For a new deviation the row under its negative local id is deleted and, only
                // when DoneToday, stored again under that same id. Example: closed -4 is deleted
                // and re-stored as -4 DoneToday, and getDeviations never removes it because its id
                // is not positive.
                if(deviation.deviationId == null || deviation.deviationId == 0) {
                    try {
                        dbDeviations.deleteById(originalDeviationId);
                    } catch (SQLException ex) {
                        Log.e("Deleting deviation", Log.getStackTraceString(ex));
                    }
                    if (deviation.getDeviationStatus() == DeviationStatus.DoneToday) {
                        deviation.setDeviationId(originalDeviationId);
                        storeDeviationLocally(deviation);
                    }
                }else {
                    storeDeviationLocally(deviation);
                }
            }else{
                // After a failed send, photo data is written back to internal storage so a later
                // retry can rebuild the photos, and the negative local id is restored so the
                // deviation still matches its local row.
                checkForDeviationImages(deviation);
                if(deviation.getDeviationId() != null && deviation.getDeviationId() == 0){
                    deviation.setDeviationId(originalDeviationId);
                }
            }

        return response.isSuccessful();
        } catch (IOException ex) {
            checkForDeviationImages(deviation);
            if(deviation.getDeviationId() != null && deviation.getDeviationId() == 0){
                deviation.setDeviationId(originalDeviationId);
            }
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
        // Reached only after an I/O error; photos and id were restored as in the unsuccessful
        // branch.
        return false;
    }

    /**
     * Joins two queries, SavedLocally and then Modified, over all organization objects. SQL errors
     * are only printed, and an error leaves the list with whatever was parsed before it.
     */
    public List<Deviation> getAllCheckedOutByDevice() {
        List<Deviation> deviations = new ArrayList<>();
        List<DbDeviation> dbDeviationList;
        try {
            dbDeviationList = dbDeviations.queryForEq("status", DeviationStatus.SavedLocally);
            dbDeviationList.addAll(dbDeviations.queryForEq("status", DeviationStatus.Modified));

            for (DbDeviation dbDeviation : dbDeviationList) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                Deviation deviation = gson.fromJson(dbDeviation.getJson(), Deviation.class);
                deviations.add(deviation);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deviations;
    }

    /**
     * Sends one blocking request per deviation held by this device; a failure for one does not
     * stop the rest.
     */
    public void resetCheckedOutDeviations() {
        List<Deviation> localDeviations = getAllCheckedOutByDevice();
        for (Deviation deviation: localDeviations) {
            this.resetCheckedOutDeviation(deviation);
        }
    }

    /**
     * Clears the server's check-out flag. On success the row is rewritten as NotCheckedOut without
     * photos and keeps the deviation's other fields. On failure only the photos are written back,
     * and the row keeps its old status.
     */
    public void resetCheckedOutDeviation(Deviation deviation){

        checkAndAddDeviationPhotos(deviation);

        String accessToken = "Bearer " + loginService.verifyToken();

        DeviationServiceInterface deviationServiceInterface = retrofitBean.retrofit.create(DeviationServiceInterface.class);
        Call<Void> call = deviationServiceInterface.setCheckedOutStatus(accessToken, deviation.getDeviationId().toString(), false);

        try {
            Response<Void> response = call.execute();
            if (response.isSuccessful()) {
                deviation.setDeviationPhotos(null);
                deviation.setDeviationStatus(DeviationStatus.NotCheckedOut);
                storeDeviationLocally(deviation);
            }else{
                checkForDeviationImages(deviation);
            }

        } catch (IOException ex) {
            checkForDeviationImages(deviation);
            ex.printStackTrace();
        }
    }

    /**
     * Each photo file is loaded and removed from storage, and photos without a positive id are
     * also rotated. The image is then Base64-encoded, and a photo with id null or 0 gets an id
     * from PhotoDataService. Path, filename and data are then cleared so only the id remains. A
     * photo whose file yields no bitmap is left as it was.
     */
    private void checkAndAddDeviationPhotos(Deviation deviation) {

        if(deviation.getDeviationPhotos() != null){
            Bitmap bitmap;
            for (DeviationPhoto deviationPhoto  : deviation.getDeviationPhotos()) {
                if(deviationPhoto.photoId != null && deviationPhoto.photoId > 0){
                        bitmap = imageHelper.loadAndRemoveImageFromStorage(deviationPhoto.internalPath);
                }else{
                        bitmap = imageHelper.rotate(imageHelper.loadAndRemoveImageFromStorage(deviationPhoto.internalPath));
                }
                if(bitmap != null){
                    // The data must be set before getPhotoId, which receives the whole photo.
                    deviationPhoto.photoData = imageHelper.convertToBase64(bitmap);
                    if(deviationPhoto.photoId == null || deviationPhoto.photoId == 0){
                        deviationPhoto.photoId = photoDataService.getPhotoId(deviationPhoto);
                    }
                    deviationPhoto.internalPath = "";
                    deviationPhoto.filename = "";
                    deviationPhoto.photoData = "";
                }
            }
        }
    }

    /**
     * Reverses checkAndAddDeviationPhotos: photos with a positive id get their Base64 data from
     * PhotoDataService, which is decoded and saved to internal storage, and internalPath is set to
     * the saved file.
     */
    private void checkForDeviationImages(Deviation deviation) {
        if(deviation.getDeviationPhotos() != null){
                String filename;
                for (DeviationPhoto deviationPhoto                  : deviation.getDeviationPhotos()) {

                    if(deviationPhoto.photoId != null && deviationPhoto.photoId > 0)
                            deviationPhoto.photoData = photoDataService.getPhotoData(deviationPhoto.photoId);

                    // A photo without its own filename is named from its id, so photo 12 becomes
                    // ex_12.
                    filename = deviationPhoto.filename != null && !deviationPhoto.filename.isEmpty()? deviationPhoto.filename : "ex_" + deviationPhoto.photoId ;

                    if(deviationPhoto.photoData != null){
                        Bitmap bm = imageHelper.convertFromBase64(deviationPhoto.photoData);
                        if(bm != null){
                            deviationPhoto.internalPath = imageHelper.saveToInternalStorage(bm, filename);
                        }
                        // The data is emptied even when decoding gave no bitmap.
                        deviationPhoto.photoData = "";
                    }
                }
            }
    }

}
