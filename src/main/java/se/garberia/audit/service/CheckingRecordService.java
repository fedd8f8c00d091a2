/*
 * Keeps checking records in sync between the server's REST API and a local ORMLite table of
 * DbControl rows, each holding one record serialized as JSON along with its status, instance id
 * and organization object id. getCheckingRecords merges the server list with the local rows and
 * deletes local rows that the server no longer lists. checkOutCheckingRecord fetches one record,
 * writes its deviation photos to files and stores it locally. checkInCheckingRecord reads those
 * photos back as base64 or photo ids, uploads the record and stores its new status. The volatile
 * isServerRequestInProgress flag links check-in and sync, so the sync skips its missing-row
 * deletes while an upload runs.
 */
package se.garberia.audit.service;

import android.graphics.Bitmap;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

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
import se.garberia.audit.enums.CheckingRecordAppStatus;
import se.garberia.audit.exception.AlreadyDoneException;
import se.garberia.audit.helpers.DatabaseHelper;
import se.garberia.audit.helpers.DateHelper;
import se.garberia.audit.helpers.ImageHelper;
import se.garberia.audit.model.CheckingRecord;
import se.garberia.audit.model.ControlGroupInstance;
import se.garberia.audit.model.ControlLocationInstance;
import se.garberia.audit.model.ControlPointInstance;
import se.garberia.audit.model.DbControl;
import se.garberia.audit.model.DeviationPhoto;
import se.garberia.audit.model.RetrofitBean;
import se.garberia.audit.model.SharedPreferenceBean;

/**
 * Singleton scope means one instance is shared, so the flag and the DAO below are shared by every
 * caller.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CheckingRecordService {

    /**
     * Rows are keyed by the checking record instance id, which every queryForId and delete in this
     * class uses.
     */
    @OrmLiteDao(helper = DatabaseHelper.class)
    Dao<DbControl, Integer> dbKontrolls;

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
     * Set and cleared by checkInCheckingRecord and read by getCheckingRecords. Because it is
     * volatile, a sync on another thread sees the change without locking.
     */
    volatile boolean isServerRequestInProgress = false;
    ///Get checking records from the server and update local storage.

    public List<CheckingRecord> getCheckingRecords(){
        // Starts from the local rows for the current organization object id, without DoneToday
        // ones. A failed response or a caught exception therefore still returns local data.
        List<CheckingRecord> result = new ArrayList<>(getLocalCheckingRecords());

        String authorization = "Bearer " + loginService.verifyToken();
        String customerId = sharedPreferencesBean.getCustomerId();
        String organizationObjectId = sharedPreferencesBean.getObjectId();
        // The call runs synchronously through execute(), so this method blocks the calling thread
        // until the server answers.
        Call<List<CheckingRecord>> call = retrofitBean.retrofit.create(CheckingRecordServiceInterface.class).getCheckingRecords(authorization, customerId, organizationObjectId);
        try {
            Response<List<CheckingRecord>> re = call.execute();
            if(re.isSuccessful()) {
                //Can't use checkedOut==1 from server. So instead compare result from call
                // and see if exists in local Db but not in result set (call), then its deleted from server and needs to be removed localy
                boolean needsToUpdateResultList = false;
                // A local id that is absent from the server list was removed on the server. Each
                // such row that is not DoneToday is deleted, unless a check-in is running.
                // Example: local ids 5 and 7 with a server list holding only 7 deletes row 5.
                for(CheckingRecord cr : result) {
                    if(checkIfExistsLocalAndNotInResponse(cr.getCheckingRecordInstanceId(), re.body())) {
                        if (cr.getCheckingRecordAppStatus() != CheckingRecordAppStatus.DoneToday) {
                            DbControl dbkontroll = dbKontrolls.queryForId(cr.getCheckingRecordInstanceId());
                            if (!isServerRequestInProgress) {
                                dbKontrolls.delete(dbkontroll);
                            }
                            // This is set even when the delete was skipped, so the list is rebuilt
                            // from the database either way.
                            needsToUpdateResultList = true;
                        }
                    }
                }
                if(needsToUpdateResultList)
                {
                    result = new ArrayList<>();
                    result.addAll(getLocalCheckingRecords());
                }
                for(CheckingRecord serverCheckingRecord : re.body()) {
                    // A record the server reports as checked out is marked CheckedOut before it is
                    // compared with local state or added.
                    if(serverCheckingRecord.getCheckedOut()) {serverCheckingRecord.setCheckingRecordAppStatus(CheckingRecordAppStatus.CheckedOut);}

                    DbControl dbkontroll = dbKontrolls.queryForId(serverCheckingRecord.getCheckingRecordInstanceId());
                    // A record with no local row is added as it comes from the server, with its
                    // validToDate passed through DateHelper.increaseDateWith23Hours.
                    if(dbkontroll == null) {

                        Date d = DateHelper.increaseDateWith23Hours(serverCheckingRecord.getValidToDate());
                        serverCheckingRecord.setValidToDate(d);
                        result.add(serverCheckingRecord);
                    } else if ((serverCheckingRecord.getCheckedOut() == false && dbkontroll.getStatus()!= CheckingRecordAppStatus.NotCheckedOut) ||  ((serverCheckingRecord.getCheckedOut() == true && dbkontroll.getStatus() == CheckingRecordAppStatus.NotCheckedOut))) {
                        //If it is not checked out localy then replace with the record from the server
                        //If it is checked out localy then replace with the record from the server if it is not checked out in the cloud
                        CheckingRecord rec = getLocalCheckingRecord(dbkontroll.getCheckingRecordInstanceId());
                        // The local copy is replaced when server and local states disagree. That
                        // is, the server says not checked out while the local status is anything
                        // but NotCheckedOut, or the server says checked out while the local status
                        // is NotCheckedOut. result.remove matches by equals against the copy just
                        // read from the database.
                        result.remove(rec);
                        dbKontrolls.delete(dbkontroll);
                        Date d = DateHelper.increaseDateWith23Hours(serverCheckingRecord.getValidToDate());
                        serverCheckingRecord.setValidToDate(d);
                        result.add(serverCheckingRecord);
                    }
                }
            }

        } catch (IOException e) {
            // Network and database errors are reported, and the list built so far is returned.
            FirebaseCrash.report(e);
            e.printStackTrace();
        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true when no record in the server list has this id. With an empty server list, every
     * local row counts as missing.
     */
    private boolean checkIfExistsLocalAndNotInResponse(int checkingRecordInstanceId, List<CheckingRecord> callResult) {
        boolean result = true;
        for(CheckingRecord c : callResult) {
            if(c.getCheckingRecordInstanceId() == checkingRecordInstanceId) {
                result = false;
                break;
            }
        }
        return result;
    }

    ///Gets all checked out with status saved localy or modified.
    public List<CheckingRecord> getAllCheckedOutByDevice() {
        // Merges SavedLocally and Modified rows; rows in other statuses are left out. Unlike
        // getLocalCheckingRecords, this does not filter by organization object id.
        List<CheckingRecord> result = new ArrayList<>();
        try {
            List<DbControl> kontrolls = dbKontrolls.queryForEq("status", CheckingRecordAppStatus.SavedLocally);
            List<DbControl> modifiedControls = dbKontrolls.queryForEq("status", CheckingRecordAppStatus.Modified);
            kontrolls.addAll(modifiedControls);
            for (DbControl c : kontrolls) {
                // Uses the same date pattern as storeCheckingRecordLocally, so dates read back
                // match how they were written.
                CheckingRecord cr = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(c.getJson(), CheckingRecord.class);
                result.add(cr);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }
    ///Resets all checked out records to checked in.
    public void resetCheckedOutCheckingRecords()
    {
        // Sends one PUT with status false for each locally checked-out record. Response codes are
        // ignored, and local rows keep their statuses. An IOException on one record is reported,
        // and the loop moves on to the next.
        String authorization = "Bearer " + loginService.verifyToken();
        List<CheckingRecord> crs = getAllCheckedOutByDevice();

        for(CheckingRecord cr : crs) {
            Call<Void> call = retrofitBean.retrofit.create(CheckingRecordServiceInterface.class).setCheckedOutStatus(authorization, cr.getCheckingRecordInstanceId().toString(), false);
            try {
                call.execute();
            } catch (IOException e) { FirebaseCrash.report(e);
                e.printStackTrace();
            }
        }
    }
    ///Check in a checking record from device to the server.
    public boolean checkInCheckingRecord(CheckingRecord checkingRecord) {
        // This flag stops getCheckingRecords from deleting local rows while the upload runs. It is
        // cleared once the upload has its answer or has failed.
        isServerRequestInProgress = true;
        //Clear Products from CheckingRecord
        clearCheckingRecordProducts(checkingRecord);
        //check if images exists in storage. if yes then add to checkingRecord
        checkAndAddDeviationPhotosToCheckingRecord(checkingRecord);

        // By this point products are cleared and photos carry base64 data or a photo id. The plain
        // Gson here uses its default date format, not the local storage pattern.
        Gson converter = new Gson();

        String checkingRecordJson = converter.toJson(checkingRecord, CheckingRecord.class);

        RequestBody body =
                RequestBody.create(MediaType.parse("application/json"), checkingRecordJson);

        String authorization = "Bearer " + loginService.verifyToken();

        // The record is PUT to its own id, with the JSON sent as a prebuilt RequestBody.
        Call<Void> call = retrofitBean.retrofit.create(CheckingRecordServiceInterface.class).putCheckingRecord(checkingRecord.getCheckingRecordInstanceId(), authorization, body);

        try {
            Response<Void> re = call.execute();

            if(re.isSuccessful()) {
                // A signed record becomes DoneToday with the current time, so
                // getLocalCheckingRecordsDoneToday lists it today. An unsigned record returns to
                // NotCheckedOut.
                if(checkingRecord.getSignature() != null && !checkingRecord.getSignature().isEmpty()) {
                    checkingRecord.setCheckingRecordAppStatus(CheckingRecordAppStatus.DoneToday);
                    checkingRecord.setSignAndDoneDate(new Date());
                } else {
                    checkingRecord.setCheckingRecordAppStatus(CheckingRecordAppStatus.NotCheckedOut);
                }
                // Locations are dropped before storing, so the local row keeps only the record's
                // top-level fields.
                checkingRecord.setLocations(null);
                storeCheckingRecordLocally(checkingRecord);
            } else {
                ///something went wrong and save checking in local db.
                checkForDeviationPhotosInCheckingRecord(checkingRecord);
            }
            // The flag is cleared after both a successful and a failed response.
            isServerRequestInProgress = false;
            return re.isSuccessful();

        } catch (IOException e) {
            // The photo files were read and removed above, so they are written back here too.
            checkForDeviationPhotosInCheckingRecord(checkingRecord);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        isServerRequestInProgress = false;
        // Reached only after an IOException; the record stays in its previous local state.
        return false;
    }
    /**
     * Visits every control point for the upload, both those inside each location's control groups
     * and those placed directly on the location.
     */
    private void checkAndAddDeviationPhotosToCheckingRecord(CheckingRecord checkingRecord)
    {
        for(ControlLocationInstance conLocInst : checkingRecord.getLocations()) {
            for(ControlGroupInstance conGrpInst : conLocInst.getControlGroupInstances()) {
                checkAndAddDeviationPhotos(conGrpInst.getControlPointInstances());
            }
            checkAndAddDeviationPhotos(conLocInst.controlPointInstances);
        }
    }
    private void checkAndAddDeviationPhotos(List<ControlPointInstance> controlPointInstances)
    {
        if(controlPointInstances == null) {return;}
        for(ControlPointInstance controlPointInstance : controlPointInstances) {
            if(controlPointInstance.getDeviation() != null && controlPointInstance.getDeviation().getDeviationPhotos() != null)
            {
                for(DeviationPhoto photo : controlPointInstance.getDeviation().getDeviationPhotos()) {

                    Bitmap bitmap = null;
                    ///if photo has id > 0 then load from file but do not rotate image
                    if(photo.photoId != null && photo.photoId > 0){
                        bitmap = imageHelper.loadAndRemoveImageFromStorage(photo.internalPath);
                        //Images where rotated already when taken but
                        // only load images not yet inserted into db
                        // in the db the picture exists in json view rotated.
                    } else {
                        // Photos without a positive id are also rotated after loading; photos with
                        // one are used as loaded.
                        bitmap = imageHelper.loadAndRemoveImageFromStorage(photo.internalPath);
                        bitmap = imageHelper.rotate(bitmap);
                    }
                    // When no bitmap comes back, the photo keeps its previous fields.
                    if(bitmap != null) {
                        photo.photoData = imageHelper.convertToBase64(bitmap);
                        // A positive id from photoDataService means the photo is sent by id alone.
                        // Its path, filename and base64 data are blanked so the body carries only
                        // the id. A result of zero or less leaves the base64 data in the upload.
                        int photoId = photoDataService.getPhotoId(photo);
                        if(photoId > 0) {
                            photo.photoId = photoId;
                            photo.internalPath = "";
                            photo.filename = "";
                            photo.photoData = "";
                        }
                    }
                }
            }
        }
    }
    ///Resets a checkingRecord to checked in.
    public void resetCheckedOutCheckingRecord(CheckingRecord checkingRecord){
        // The local status is set to NotCheckedOut whenever execute returns, because the response
        // code is not inspected. Only an IOException leaves local state as it was.
        String authorization = "Bearer " + loginService.verifyToken();
        Call<Void> call = retrofitBean.retrofit.create(CheckingRecordServiceInterface.class).setCheckedOutStatus(authorization, checkingRecord.getCheckingRecordInstanceId().toString(), false);
        try {
            call.execute();
            checkingRecord.setCheckingRecordAppStatus(CheckingRecordAppStatus.NotCheckedOut);
            storeCheckingRecordLocally(checkingRecord);
        } catch (IOException e) { FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    //Check out a checking record from server to device.
    public CheckingRecord checkOutCheckingRecord(CheckingRecord cr)
    {
        String authorization = "Bearer " + loginService.verifyToken();
        // Fetches the single record with includeImagesAndDocs set to true, so photo data arrives
        // as base64.
        Call<CheckingRecord> call = retrofitBean.retrofit.create(CheckingRecordServiceInterface.class).getCheckingRecord(authorization, cr.getCheckingRecordInstanceId().toString(), true);

        try {
            Response<CheckingRecord> re = call.execute();
            if(re.isSuccessful()) {
                CheckingRecord checkedOutCheckingRecord = re.body();
                // SavedLocally is the status getAllCheckedOutByDevice selects. Languages are
                // copied over from the passed record.
                checkedOutCheckingRecord.setCheckingRecordAppStatus(CheckingRecordAppStatus.SavedLocally);
                checkedOutCheckingRecord.setCheckingRecordLanguages(cr.getCheckingRecordLanguages());
                // Base64 photo data is moved into files before storing, so the stored JSON holds
                // file paths instead of image data.
                checkForDeviationPhotosInCheckingRecord(checkedOutCheckingRecord);
                return storeCheckingRecordLocally(checkedOutCheckingRecord);
            } else if(re.code() == 409) {
                // A 409 answer becomes an AlreadyDoneException with a localized message. Other
                // failed responses and IOExceptions fall through and return the passed record
                // unchanged.
                throw new AlreadyDoneException(applicationAudit.getResources().getText(R.string.already_done_error).toString());
            }
        } catch (IOException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return cr;
    }
    private void checkForDeviationPhotosInCheckingRecord(CheckingRecord cr)
    {
        for(ControlLocationInstance conLocInst : cr.getLocations()) {
            for(ControlGroupInstance conGrpInst : conLocInst.getControlGroupInstances()) {
                checkForDeviationImages(conGrpInst.getControlPointInstances());
            }
            checkForDeviationImages(conLocInst.controlPointInstances);
        }
    }
    private void checkForDeviationImages(List<ControlPointInstance> controlPointInstances)
    {
        if(controlPointInstances == null) {return;}
        for(ControlPointInstance controlPointInstance : controlPointInstances) {
            if(controlPointInstance.getDeviation() != null && controlPointInstance.getDeviation().getDeviationPhotos() != null)
            {
                for(DeviationPhoto photo : controlPointInstance.getDeviation().getDeviationPhotos()) {
                    if(photo.photoData != null) {

                        // When filename is null or empty, the name falls back to ex_ plus the
                        // photo id; for example, photoId 12 gives ex_12.
                        String fileName = (photo.filename != null && !photo.filename.isEmpty()) ? photo.filename : "ex_" + photo.photoId;
                        Bitmap bitmap = imageHelper.convertFromBase64(photo.photoData);
                        if (bitmap != null) {
                            // If decoding gives no bitmap, the path stays as it was, but the
                            // base64 data is cleared anyway.
                            photo.internalPath = imageHelper.saveToInternalStorage(bitmap, fileName);
                        }
                        photo.photoData = "";
                    }
                }
            }
        }
    }

    ///Store CheckingRecord in local db.
    public CheckingRecord storeCheckingRecordLocally(CheckingRecord checkingRecord)
    {
        try
        {
            // Uses the same date pattern as every local read in this class, so stored dates parse
            // back.
            String json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().toJson(checkingRecord, CheckingRecord.class);

            DbControl dbc = new DbControl();

            dbc.setStatus(checkingRecord.getCheckingRecordAppStatus());
            dbc.setCheckingRecordInstanceId(checkingRecord.getCheckingRecordInstanceId());
            dbc.setOrganizationObjectId(checkingRecord.getOrganizationObjectId());
            dbc.setJson(json);

            // createOrUpdate is keyed on the instance id, so storing the same record again
            // replaces its earlier row.
            dbKontrolls.createOrUpdate(dbc);


        } catch (SQLException e) { FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return checkingRecord;
    }
    //get local checking record.
    public CheckingRecord getLocalCheckingRecord(Integer checkingRecordInstanceId)
    {
        try {
            DbControl dbKontroll = dbKontrolls.queryForId(checkingRecordInstanceId);
            return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(dbKontroll.getJson(), CheckingRecord.class);
        } catch (SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        // Reached only after a database error.
        return null;
    }
    //get local checking records for organizationObjectId
    public List<CheckingRecord> getLocalCheckingRecords() {
        List<CheckingRecord> crs = new ArrayList<>();

        try {
            String organizationObjectId = sharedPreferencesBean.getObjectId();
            // Only rows for the organization object id currently in shared preferences are read.
            // DoneToday records are skipped, so finished work stays out of the main list.
            List<DbControl> dbControls = dbKontrolls.queryForEq("organizationObjectId", organizationObjectId);
            for (DbControl dbControl : dbControls) {
                CheckingRecord cr = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(dbControl.getJson(), CheckingRecord.class);
                if(cr.getCheckingRecordAppStatus() != CheckingRecordAppStatus.DoneToday) {
                    crs.add(cr);
                }
            }
        } catch(SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return crs;
    }
    ///Get a list of local checking records DoneToday
    ///Delete old records not valid anymore.
    public List<CheckingRecord> getLocalCheckingRecordsDoneToday()
    {
        List<CheckingRecord> crs = new ArrayList<>();

        try {


            String organizationObjectId = sharedPreferencesBean.getObjectId();
            List<DbControl> dbControls = dbKontrolls.queryForEq("organizationObjectId", organizationObjectId);
            for(DbControl dbControl : dbControls) {
                CheckingRecord cr = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(dbControl.getJson(), CheckingRecord.class);


                // Midnight at the start of today in the device's default time zone, computed again
                // for each row.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.MILLISECOND, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                Date dateOfToday = cal.getTime();

                // A DoneToday record signed after midnight is returned; for example, one signed at
                // 08:15 today. A DoneToday record signed before midnight, or with no sign date, is
                // deleted from the database.
                if (cr.getCheckingRecordAppStatus() == CheckingRecordAppStatus.DoneToday && cr.getSignAndDoneDate() != null && cr.getSignAndDoneDate().after(dateOfToday)) {
                    crs.add(cr);
                } else if (cr.getCheckingRecordAppStatus() == CheckingRecordAppStatus.DoneToday){
                    dbKontrolls.delete(dbControl);
                }
            }
        } catch(SQLException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return crs;
    }
    //Delete local checkingRecords with status not done today.
    public void clearLocalCheckingRecords()
    {
        try {
            QueryBuilder<DbControl, Integer> queryBuilder =
                    dbKontrolls.queryBuilder();
            // Deletes every row not in DoneToday status, across all organization object ids, so
            // finished records survive for the done-today list.
            queryBuilder.where().ne("status", CheckingRecordAppStatus.DoneToday);
            PreparedQuery<DbControl> preparedQuery = queryBuilder.prepare();
            List<DbControl> crs = dbKontrolls.query(preparedQuery);
            dbKontrolls.delete(crs);
        } catch (SQLException e) { FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Only control points placed directly on a location are cleared; those inside control groups
     * keep their products.
     */
    private void clearCheckingRecordProducts(CheckingRecord checkingRecord) {
        for(ControlLocationInstance conLocIns : checkingRecord.getLocations()) {
            for(ControlPointInstance conPointIns : conLocIns.getControlPointInstances()) {
                if(conPointIns.getProducts() != null && conPointIns.getProducts().size() > 0) {
                    conPointIns.setProducts(null);
                }
            }
        }
    }
}
