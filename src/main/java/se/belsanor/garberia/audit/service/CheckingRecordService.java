/*
 * Keeps checking records in sync between the server's REST API and a local ORMLite table of
 * DbControl rows, each holding one record's JSON along with its instance id, status and object id.
 * Reading merges the current object's local rows with the server list and deletes local rows that
 * the server no longer lists or whose checked-out state disagrees with it. Checking out fetches
 * the full record, writes its base64 deviation photos to image files and stores it locally.
 * Checking in reads those files back into base64, uploads the record and, on success, stores it
 * again with a new status. Every network call uses Retrofit's synchronous execute, so these
 * methods block the thread that calls them.
 */
package se.belsanor.garberia.audit.service;

import android.graphics.Bitmap;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

import retrofit2.Call;
import retrofit2.Response;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit;
import se.belsanor.garberia.audit.enums.CheckingRecordAppStatus;
import se.belsanor.garberia.audit.exception.AlreadyDoneException;
import se.belsanor.garberia.audit.helpers.DatabaseHelper;
import se.belsanor.garberia.audit.helpers.DateHelper;
import se.belsanor.garberia.audit.helpers.ImageHelper;
import se.belsanor.garberia.audit.model.CheckingRecord;
import se.belsanor.garberia.audit.model.ControlGroupInstance;
import se.belsanor.garberia.audit.model.ControlLocationInstance;
import se.belsanor.garberia.audit.model.ControlPointInstance;
import se.belsanor.garberia.audit.model.DbControl;
import se.belsanor.garberia.audit.model.DeviationPhoto;
import se.belsanor.garberia.audit.model.RetrofitBean;
import se.belsanor.garberia.audit.model.SharedPreferenceBean;

/**
 * There is one shared instance, built by the annotation framework, so every caller sees the same
 * in-progress flag and the same DAO.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CheckingRecordService {
    @App
    public ApplicationAudit applicationAudit;

    @Bean
    public RetrofitBean retrofitBean;
    @Bean
    LoginService loginService;
    @Bean
    public SharedPreferenceBean sharedPreferencesBean;
    @Bean
    public ImageHelper imageHelper;
    @Bean
    PhotoDataService photoDataService;
    /**
     * Rows are looked up by checking record instance id through queryForId, and
     * storeCheckingRecordLocally writes them with createOrUpdate.
     */
    @OrmLiteDao(helper = DatabaseHelper.class)
    Dao<DbControl, Integer> dbKontrolls;
    /**
     * Set while a check-in is running so getCheckingRecords does not delete local rows under it. It
     * is cleared once the upload has its answer or has failed.
     */
    volatile boolean isServerRequestInProgress = false;
    /**
     * Returns the records to show for the current object: its local records that are not
     * DoneToday, plus server records that have no local row or whose local row disagrees about
     * check-out. An unsuccessful HTTP response leaves only the local records. An IO or SQL failure
     * returns whatever the list held at that point.
     */
    public List<CheckingRecord> getCheckingRecords() {
        List<CheckingRecord> checkingRecords = new ArrayList<>();

        //Get local checkingrecords
        checkingRecords.addAll(getLocalCheckingRecords());

        // verifyToken is asked for a token on each call, and its value is sent as a bearer header.
        String token = "Bearer " + loginService.verifyToken();
        String customerId = sharedPreferencesBean.getCustomerId();
        String objectId = sharedPreferencesBean.getObjectId();

        CheckingRecordServiceInterface checkingRecordService = retrofitBean.retrofit.create(CheckingRecordServiceInterface.class);
        Call<List<CheckingRecord>> getCheckingRecordsRequest = checkingRecordService.getCheckingRecords(token, customerId, objectId);

        try {
            Response<List<CheckingRecord>> response = getCheckingRecordsRequest.execute();

            if (response.isSuccessful()) {
                boolean needsToUpdateResultList = false;
                // A local record whose id is missing from the server list, and which is not
                // DoneToday, is treated as gone from the server. Its row is deleted unless a
                // check-in is uploading.
                for(CheckingRecord localCheckingRecord : checkingRecords){
                    //check if local checkingrecord is missing from the server response
                    if(checkIfExistsLocalAndNotInResponse(localCheckingRecord.getCheckingRecordInstanceId(), response.body())) {
                        if (localCheckingRecord.getCheckingRecordAppStatus() != CheckingRecordAppStatus.DoneToday) {
                            DbControl dbControl = dbKontrolls.queryForId(localCheckingRecord.getCheckingRecordInstanceId());
                            // While a check-in runs, the row is kept, but the flag below is still
                            // set, so the list is reread anyway.
                            if(!isServerRequestInProgress)
                                dbKontrolls.delete(dbControl);
                            needsToUpdateResultList = true;
                        }
                    }
                }

                // Removing entries inside the loop above would throw
                // ConcurrentModificationException, so the list is reread from the table instead,
                // and the table no longer holds the deleted rows.
                if(needsToUpdateResultList){
                    checkingRecords = new ArrayList<>();
                    checkingRecords.addAll(getLocalCheckingRecords());
                }

                //Merge server CheckingRecords with the locally stored ones
                for (CheckingRecord checkingRecord : response.body()) {
                    // The server's boolean checked-out flag is turned into the app's CheckedOut
                    // status before the record is compared or added.
                    if (checkingRecord.getCheckedOut())
                        checkingRecord.setCheckingRecordAppStatus(CheckingRecordAppStatus.CheckedOut);

                    DbControl localCheckingRecord = dbKontrolls.queryForId(checkingRecord.getCheckingRecordInstanceId());
                    // A server record with no local row is added as it is, apart from having its
                    // valid-to date passed through DateHelper.increaseDateWith23Hours. It is not
                    // stored locally.
                    if (localCheckingRecord == null) {
                        checkingRecord.setValidToDate(DateHelper.increaseDateWith23Hours(checkingRecord.getValidToDate()));
                        checkingRecords.add(checkingRecord);
                        continue;
                    }

                    // The server copy replaces the local one when they disagree about check-out.
                    // Because && binds tighter than ||, this reads as two whole alternatives.
                    // Example: server checkedOut=false with local SavedLocally is replaced; server
                    // checkedOut=true with local SavedLocally keeps the local copy; server
                    // checkedOut=true with local NotCheckedOut is replaced. When they agree, the
                    // server record is not added, and the local copy already in the list stands.
                    if (!checkingRecord.getCheckedOut() && localCheckingRecord.getStatus() != CheckingRecordAppStatus.NotCheckedOut || checkingRecord.getCheckedOut() && localCheckingRecord.getStatus() == CheckingRecordAppStatus.NotCheckedOut) {
                        // The local copy is read back from the table so that it can be removed
                        // from the result list. Its row is then deleted, and the server copy takes
                        // its place in the list only.
                        checkingRecords.remove(getLocalCheckingRecord(localCheckingRecord.getCheckingRecordInstanceId()));
                        dbKontrolls.delete(localCheckingRecord);
                        checkingRecord.setValidToDate(DateHelper.increaseDateWith23Hours(checkingRecord.getValidToDate()));
                        checkingRecords.add(checkingRecord);
                    }
                }
            }
        } catch (IOException e) {
            // Failures are sent to crash reporting, and the partly built list is still returned.
            FirebaseCrash.report(e);
            e.printStackTrace();
        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return checkingRecords;
    }

    /**
     * Returns true when no server record carries the given id. This includes an empty server list.
     */
    private boolean checkIfExistsLocalAndNotInResponse(int checkingRecordInstanceId, List<CheckingRecord> serverCheckingRecords){
        for(CheckingRecord serverCheckingRecord : serverCheckingRecords){
            if(serverCheckingRecord.getCheckingRecordInstanceId() == checkingRecordInstanceId){
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the records this device holds: rows whose status is SavedLocally or Modified,
     * decoded from their stored JSON. Rows are not filtered by object, so records for every object
     * are included. On a SQL error the returned list is empty.
     */
    public List<CheckingRecord> getAllCheckedOutByDevice() {
        List<CheckingRecord> checkingRecords = new ArrayList<>();
        List<DbControl> localCheckingRecords = null;
        try {
            localCheckingRecords = dbKontrolls.queryForEq("status", CheckingRecordAppStatus.SavedLocally);
            localCheckingRecords.addAll(dbKontrolls.queryForEq("status", CheckingRecordAppStatus.Modified));
            // This date pattern matches the one used by storeCheckingRecordLocally, so stored
            // dates decode back into Date fields.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            for (DbControl localCheckingRecord : localCheckingRecords) {
                checkingRecords.add(gson.fromJson(localCheckingRecord.getJson(), CheckingRecord.class));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return checkingRecords;

    }

    /**
     * Sends a checked-out status of false for each record from getAllCheckedOutByDevice, one
     * request each. Responses are not inspected and local rows are not changed. An IO failure on
     * one record is reported, and the loop goes on to the next record.
     */
    public void resetCheckedOutCheckingRecords() {
        String token = "Bearer " + loginService.verifyToken();

        List<CheckingRecord> checkedOutByUser = getAllCheckedOutByDevice();
        for (CheckingRecord checkingRecord : checkedOutByUser) {
            CheckingRecordServiceInterface checkingRecordService = retrofitBean.retrofit.create(CheckingRecordServiceInterface.class);
            Call<Void> setCheckedOutRequest = checkingRecordService.setCheckedOutStatus(token, (checkingRecord.getCheckingRecordInstanceId().toString()), false);

            try {
                setCheckedOutRequest.execute();
            } catch (IOException e) {
                FirebaseCrash.report(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the given record, changing it in place. Products are cleared and photo files are
     * read into base64 first, so the body carries the images. On success the status becomes
     * DoneToday, with a sign date, if the signature is non-empty, and NotCheckedOut otherwise, and
     * the record is stored without its locations. On a rejected upload or an IO error, the photo
     * data is written back to files. The method returns whether the server accepted the upload.
     */
    public boolean checkInCheckingRecord(CheckingRecord checkingRecord) {
        // The flag is raised before any work, so a concurrent getCheckingRecords will not delete
        // this record's row during the upload. Both exits below lower it again.
        isServerRequestInProgress = true;
        clearCheckingRecordProducts(checkingRecord);
        checkAndAddDeviationPhotosToCheckingRecord(checkingRecord);

        // A plain Gson is used here, without the date pattern used for local rows, so dates in the
        // request body use Gson's default format.
        String checkingRecordJson = new Gson().toJson(checkingRecord, CheckingRecord.class);
        RequestBody checkingRecordBody = RequestBody.create(MediaType.parse("application/json"), checkingRecordJson);
        String token = "Bearer " + loginService.verifyToken();

        CheckingRecordServiceInterface checkingRecordServiceInterface = retrofitBean.retrofit.create(CheckingRecordServiceInterface.class);
        Call<Void> putCheckingRecord = checkingRecordServiceInterface.putCheckingRecord(checkingRecord.getCheckingRecordInstanceId(), token, checkingRecordBody);

        try {
            Response<Void> response = putCheckingRecord.execute();
            if (response.isSuccessful()) {
                if (checkingRecord.getSignature() != null && !checkingRecord.getSignature().isEmpty()) {
                    checkingRecord.setCheckingRecordAppStatus(CheckingRecordAppStatus.DoneToday);
                    checkingRecord.setSignAndDoneDate(new Date());
                } else {
                    checkingRecord.setCheckingRecordAppStatus(CheckingRecordAppStatus.NotCheckedOut);
                }
                // The stored copy has no locations and so carries no photo data.
                checkingRecord.setLocations(null);
                storeCheckingRecordLocally(checkingRecord);
            } else{
                // The server answered with an error. The base64 photos are saved back to files,
                // just as in the IO failure branch, so the record can be uploaded again.
                checkForDeviationPhotosInCheckingRecord(checkingRecord);
            }

            isServerRequestInProgress = false;
            return response.isSuccessful();

        } catch (IOException e) {
            // The photo files were consumed above, so they are written back here as well.
            checkForDeviationPhotosInCheckingRecord(checkingRecord);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        isServerRequestInProgress = false;
        return false;
    }

    /**
     * Visits every location, first the points inside each of its control groups and then the
     * points directly under the location. getLocations and each location's group list must not be
     * null, because only the point lists are checked for null.
     */
    private void checkAndAddDeviationPhotosToCheckingRecord(CheckingRecord checkingRecord) {
        for (ControlLocationInstance controlLocationInstance : checkingRecord.getLocations()) {
            for (ControlGroupInstance controlGroupInstance : controlLocationInstance.getControlGroupInstances()) {
                checkAndAddDeviationPhotos(controlGroupInstance.getControlPointInstances());
            }

            checkAndAddDeviationPhotos(controlLocationInstance.controlPointInstances);
        }
    }

    /**
     * For each deviation photo, the image is loaded from its internalPath with
     * loadAndRemoveImageFromStorage, encoded to base64 into photoData, and then offered to
     * photoDataService. A null bitmap leaves the photo unchanged.
     */
    private void checkAndAddDeviationPhotos(List<ControlPointInstance> controlPointInstances) {
        if (controlPointInstances == null) return;

        for (ControlPointInstance controlPointInstance : controlPointInstances) {
            if (controlPointInstance.getDeviation() != null && controlPointInstance.getDeviation().getDeviationPhotos() != null) {
                for (DeviationPhoto deviationPhoto : controlPointInstance.getDeviation().getDeviationPhotos()) {
                    Bitmap bitmap = null;
                    // Photos with a positive photoId are used as loaded. Those with a null or
                    // non-positive id go through imageHelper.rotate first.
                    if (deviationPhoto.photoId != null && deviationPhoto.photoId > 0) {
                        bitmap = imageHelper.loadAndRemoveImageFromStorage(deviationPhoto.internalPath);
                    } else
                        bitmap = imageHelper.rotate(imageHelper.loadAndRemoveImageFromStorage(deviationPhoto.internalPath));

                    if (bitmap != null) {
                        deviationPhoto.photoData = imageHelper.convertToBase64(bitmap);
                        int cachedPhotoId = photoDataService.getPhotoId(deviationPhoto);
                        // If the lookup returns a positive id, the photo is sent by that id, and
                        // its path, filename and base64 are emptied. If it returns 0 or less, the
                        // base64 stays in photoData and goes up in the body.
                        if (cachedPhotoId > 0) {
                            deviationPhoto.photoId = cachedPhotoId;
                            deviationPhoto.internalPath = "";
                            deviationPhoto.filename = "";
                            deviationPhoto.photoData = "";
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a checked-out status of false for one record, then stores it locally as NotCheckedOut.
     * The local status is written even when the server answered with an error, because only an IO
     * exception skips it.
     */
    public void resetCheckedOutCheckingRecord(CheckingRecord checkingRecord) {
        String token = "Bearer " + loginService.verifyToken();

        CheckingRecordServiceInterface checkingRecordService = retrofitBean.retrofit.create(CheckingRecordServiceInterface.class);
        Call<Void> setCheckedOutRequest = checkingRecordService.setCheckedOutStatus(token, (checkingRecord.getCheckingRecordInstanceId().toString()), false);

        try {
            setCheckedOutRequest.execute();
            checkingRecord.setCheckingRecordAppStatus(CheckingRecordAppStatus.NotCheckedOut);
            storeCheckingRecordLocally(checkingRecord);
        } catch (IOException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full record with includeImagesAndDocs=true. On success the record is marked
     * SavedLocally, its base64 photos are moved into files, and it is stored, and the fetched copy
     * is returned. HTTP 409 raises AlreadyDoneException with the already_done_error text. Any
     * other failure returns the argument unchanged.
     */
    public CheckingRecord checkOutCheckingRecord(CheckingRecord checkingRecord) {
        String token = "Bearer " + loginService.verifyToken();

        CheckingRecordServiceInterface checkingRecordService = retrofitBean.retrofit.create(CheckingRecordServiceInterface.class);
        Call<CheckingRecord> getCheckingRecordRequest = checkingRecordService.getCheckingRecord(token, (checkingRecord.getCheckingRecordInstanceId().toString()), true);

        try {
            Response<CheckingRecord> response = getCheckingRecordRequest.execute();
            if (response.isSuccessful()) {
                CheckingRecord checkedOutCR = response.body();
                checkedOutCR.setCheckingRecordAppStatus(CheckingRecordAppStatus.SavedLocally);
                // The fetched copy takes the caller's language list, and the list is stored along
                // with it.
                checkedOutCR.setCheckingRecordLanguages(checkingRecord.getCheckingRecordLanguages());
                checkForDeviationPhotosInCheckingRecord(checkedOutCR);
                return storeCheckingRecordLocally(checkedOutCR);
            } else if (response.code() == 409) {
                throw new AlreadyDoneException(applicationAudit.getResources().getText(R.string.already_done_error).toString());
            }
        } catch (IOException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return checkingRecord;
    }

    /**
     * Walks the same location, group and point structure as
     * checkAndAddDeviationPhotosToCheckingRecord, but turns base64 into files instead of files
     * into base64.
     */
    private void checkForDeviationPhotosInCheckingRecord(CheckingRecord checkingRecord) {
        for (ControlLocationInstance controlLocationInstance : checkingRecord.getLocations()) {
            for (ControlGroupInstance controlGroupInstance : controlLocationInstance.getControlGroupInstances()) {
                checkForDeviationImages(controlGroupInstance.getControlPointInstances());
            }

            checkForDeviationImages(controlLocationInstance.controlPointInstances);
        }
    }

    /**
     * For each photo that has data, the base64 is decoded, the bitmap is saved under the photo's
     * filename, and the returned path is kept in internalPath. Photos with null photoData are
     * skipped. If decoding gives no bitmap, the path is left as it was, but the data is still
     * cleared.
     */
    private void checkForDeviationImages(List<ControlPointInstance> controlPointInstances) {
        if (controlPointInstances == null) return;

        for (ControlPointInstance controlPointInstance : controlPointInstances) {
            if (controlPointInstance.getDeviation() != null && controlPointInstance.getDeviation().getDeviationPhotos() != null) {
                for (DeviationPhoto deviationPhoto : controlPointInstance.getDeviation().getDeviationPhotos()) {
                    // A null or empty filename falls back to "ex_" followed by the photoId, so
                    // photoId 42 gives ex_42.
                    String filename = (deviationPhoto.filename != null && !deviationPhoto.filename.isEmpty()) ? deviationPhoto.filename : "ex_" + deviationPhoto.photoId;
                    if (deviationPhoto.photoData == null) continue;

                    Bitmap bitmap = imageHelper.convertFromBase64(deviationPhoto.photoData);
                    if (bitmap != null) {
                        deviationPhoto.internalPath = imageHelper.saveToInternalStorage(bitmap, filename);
                    }
                    // Emptying photoData keeps image bytes out of the JSON that is stored locally
                    // afterwards.
                    deviationPhoto.photoData = "";
                }
            }
        }
    }

    /**
     * Serializes the record with the shared date pattern and upserts a row holding its status,
     * instance id, object id and JSON. It returns the same object it was given, even when the
     * write fails.
     */
    public CheckingRecord storeCheckingRecordLocally(CheckingRecord checkingRecord) {
        try {

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            String checkingRecordJson = gson.toJson(checkingRecord, CheckingRecord.class);
            DbControl dbControl = new DbControl();
            dbControl.setStatus(checkingRecord.getCheckingRecordAppStatus());
            dbControl.setCheckingRecordInstanceId(checkingRecord.getCheckingRecordInstanceId());
            dbControl.setOrganizationObjectId(checkingRecord.getOrganizationObjectId());
            dbControl.setJson(checkingRecordJson);
            dbKontrolls.createOrUpdate(dbControl);
        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return checkingRecord;
    }

    /**
     * Reads one row by instance id and decodes its JSON. Returns null on a SQL error.
     */
    public CheckingRecord getLocalCheckingRecord(Integer checkingRecordInstanceId) {
        try {
            DbControl localCheckingRecord = dbKontrolls.queryForId(checkingRecordInstanceId);
            return new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create()
                    .fromJson(localCheckingRecord.getJson(), CheckingRecord.class);
        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return null;


    }

    /**
     * Returns the records of the object saved in preferences, leaving out DoneToday ones. The list
     * is empty on a SQL error.
     */
    public List<CheckingRecord> getLocalCheckingRecords() {
        List<CheckingRecord> localCheckingRecordList = new ArrayList<>();

        try {
            List<DbControl> localCheckingRecords = dbKontrolls.queryForEq("organizationObjectId", sharedPreferencesBean.getObjectId());
            for (DbControl localCheckingRecord : localCheckingRecords) {
                CheckingRecord checkingRecord = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .create()
                        .fromJson(localCheckingRecord.getJson(), CheckingRecord.class);
                if (checkingRecord.getCheckingRecordAppStatus() != CheckingRecordAppStatus.DoneToday)
                    localCheckingRecordList.add(checkingRecord);
            }

        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return localCheckingRecordList;
    }

    /**
     * Returns the current object's DoneToday records signed after today's local midnight, and
     * deletes the rows of DoneToday records that were signed earlier or never. Example: run at
     * 09:00, a record signed yesterday at 17:00 is before today's 00:00, so its row is deleted,
     * while one signed at 08:00 today is returned. Because after is strict, a record signed at
     * exactly 00:00:00.000 is deleted.
     */
    public List<CheckingRecord> getLocalCheckingRecordsDoneToday() {
        List<CheckingRecord> localCheckingRecordList = new ArrayList<>();

        try {
            List<DbControl> localCheckingRecords = dbKontrolls.queryForEq("organizationObjectId", sharedPreferencesBean.getObjectId());
            for (DbControl localCheckingRecord : localCheckingRecords) {
                CheckingRecord checkingRecord = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .create()
                        .fromJson(localCheckingRecord.getJson(), CheckingRecord.class);
                // Midnight is taken from the default calendar in the device's time zone, by
                // zeroing every field below the day.
                final Calendar cl = Calendar.getInstance();
                cl.set(Calendar.MILLISECOND, 0);
                cl.set(Calendar.SECOND, 0);
                cl.set(Calendar.MINUTE, 0);
                cl.set(Calendar.HOUR_OF_DAY, 0);
                Date d = cl.getTime();

                if (checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.DoneToday && checkingRecord.getSignAndDoneDate() != null && checkingRecord.getSignAndDoneDate().after(d))
                    localCheckingRecordList.add(checkingRecord);
                else if (checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.DoneToday)
                    dbKontrolls.delete(localCheckingRecord);
            }


        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return localCheckingRecordList;
    }

    /**
     * Deletes every row whose status is not DoneToday, across all objects, so today's completed
     * records survive.
     */
    public void clearLocalCheckingRecords() {
        try {
            List<DbControl> localCheckingRecords = dbKontrolls.queryBuilder().where().ne("status", CheckingRecordAppStatus.DoneToday).query();
            dbKontrolls.delete(localCheckingRecords);
        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Sets products to null on points directly under each location when their list is non-empty.
     * Points inside control groups keep their products. Each location's point list must not be
     * null here.
     */
    private void clearCheckingRecordProducts(CheckingRecord checkingRecord) {
        for (ControlLocationInstance controlLocationInstance : checkingRecord.getLocations()) {
            for (ControlPointInstance controlPointInstance : controlLocationInstance.getControlPointInstances()) {
                if (controlPointInstance.getProducts() != null && controlPointInstance.getProducts().size() > 0)
                    controlPointInstance.setProducts(null);
            }
        }
    }
}
