/*
 * Edits one deviation record. init builds a Deviation in one of three ways: by a local lookup by
 * id, from JSON arguments, or from scratch. It then fills the spinners and fields from that record
 * and from organisational data kept in shared preferences. Each text-change and item-select
 * handler writes the user's edit straight back into the same Deviation, and the status choice
 * decides which action fields show. Photo rows are built on a serial background queue:
 * placeholders first, then loaded images swapped in by index. Saving stamps the record, then
 * stores it locally or checks in a clone in the background.
 */
package se.garberia.audit.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;
import se.garberia.audit.activities.ActivityDeviation;
import se.garberia.audit.activities.ActivityMain;
import se.garberia.audit.adapters.AdapterRecycleViewDeviationImages;
import se.garberia.audit.enums.CreatedByType;
import se.garberia.audit.enums.DeviationGradeType;
import se.garberia.audit.enums.DeviationStatus;
import se.garberia.audit.enums.DeviationStatusType;
import se.garberia.audit.helpers.DateHelper;
import se.garberia.audit.helpers.ImageHelper;
import se.garberia.audit.helpers.ValidationHelper;
import se.garberia.audit.listeners.OnDeviationImageDeletedListener;
import se.garberia.audit.listeners.OnDeviationImageReceivedListener;
import se.garberia.audit.model.Action;
import se.garberia.audit.model.ActionType;
import se.garberia.audit.model.Competence;
import se.garberia.audit.model.ControlInstance;
import se.garberia.audit.model.DelegatedRole;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.model.DeviationImage;
import se.garberia.audit.model.DeviationPhoto;
import se.garberia.audit.model.DeviationSource;
import se.garberia.audit.model.IdName;
import se.garberia.audit.model.Location;
import se.garberia.audit.model.OrganizationalData;
import se.garberia.audit.model.Role;
import se.garberia.audit.model.SharedPreferenceBean;
import se.garberia.audit.model.User;
import se.garberia.audit.service.DeviationService;
import se.garberia.audit.service.PhotoDataService;

@EFragment(R.layout.fragment_deviation)
public class FragmentDeviation extends FragmentBase implements OnDeviationImageReceivedListener, OnDeviationImageDeletedListener {

    /**
     * The one record every handler reads and mutates. Handlers that can run while it is null
     * create a fresh Deviation rather than skip the edit. resetDeviation sets it to null just
     * before init rebuilds it.
     */
    private Deviation deviation;
    /**
     * Parsed only from the instanceArgument JSON. It supplies the action-type list and the
     * suggested grade, and its presence is what makes cameFromControl true.
     */
    private ControlInstance controlInstance;
    /**
     * When true, populateView takes the control-point layout, external-only fields stay hidden,
     * and several enable rules in the populate methods open up editing.
     */
    Boolean cameFromControl = false;
    Boolean assignedDeviation = false;
    /**
     * Rows for the image strip. Row 0 is the "photo" entry and rows 1..n follow
     * deviation.getDeviationPhotos() in order. It is shared by the background image tasks and the
     * adapter, which gets it through replaceDataset.
     */
    List<DeviationImage> deviationImageList = new ArrayList<>();
    /**
     * Spinner items for the source picker: index 0 is a prompt and, when built, the last item is
     * "add new". The select handler subtracts 1 from the spinner position, so "add new" is matched
     * at size() - 2.
     */
    ArrayList<String> deviationSourceItems = new ArrayList<>();
    /**
     * Built like deviationSourceItems: prompt first, competence names, then "add new" last;
     * deviationCompetenceSpinnerValueChanged relies on that layout.
     */
    ArrayList<String> competenceList = new ArrayList<>();
    /**
     * Prompt, location names, then "add new"; deviationLocationSpinnerValueChanged checks size() -
     * 2 against position - 1 to spot the last item.
     */
    ArrayList<String> deviationLocationList = new ArrayList<>();
    /**
     * Prompt plus stored role names, and possibly the deviation's own role appended at the end;
     * unlike the other lists it has no "add new" item.
     */
    ArrayList<String> deviationResponsibleRoleList = new ArrayList<>();
    /**
     * Snapshot taken in init. The populate methods iterate this copy but null-check the data
     * returned by sharedPreferencesBean, and when they append a missing entry they write this copy
     * back so both match.
     */
    private OrganizationalData organizationalData;

    @App
    public ApplicationAudit application;

    @Bean
    public SharedPreferenceBean sharedPreferencesBean;

    @Bean
    public DeviationService deviationService;

    @Bean
    PhotoDataService photoDataService;

    @Bean
    public ImageHelper imageHelper;

    @ViewById(R.id.fragment_container)
    LinearLayout fragmentContainer;

    @ViewById(R.id.deviationCompetenceInput)
    EditText deviationCompetenceInput;

    @ViewById(R.id.deviationLocationInput)
    EditText deviationLocationInput;

    @ViewById(R.id.deviationSourceInput)
    EditText deviationSourceInput;

    /**
     * Highest-priority source for the record: when set, init loads the stored deviation with this
     * id and ignores deviationArgument.
     */
    @FragmentArg("deviationIdArgument")
    String deviationId;

    /**
     * A Deviation serialised as JSON with Gson; used only when no deviationIdArgument is given.
     */
    @FragmentArg("deviationArgument")
    String deviationString;

    /**
     * A ControlInstance serialised as JSON; parsed first in init so the deviationString branch can
     * see it.
     */
    @FragmentArg("instanceArgument")
    String instanceString;

    public static FragmentDeviation newInstance(int index) {
        FragmentDeviation f = new FragmentDeviation_();
        Bundle b = new Bundle();
        b.putInt("index", index);
        f.setArguments(b);
        return f;
    }

    /**
     * Walks the view tree depth-first. Every view that is not an EditText, ViewGroups included,
     * gets a touch listener that hides the soft keyboard, while EditTexts keep theirs so tapping a
     * field still opens it.
     */
    public void setupUI(View view) {

        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(FragmentDeviation.this.getActivity());
                    // Returning false leaves the touch unconsumed, so buttons, spinners and
                    // scrolling still receive it after the keyboard is hidden.
                    return false;
                }

            });
        }

        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * The window token comes from the focused view, so when nothing has focus there is no token
     * and the keyboard is left as it is.
     */
    public static void hideSoftKeyboard(Activity activity){

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (activity.getCurrentFocus() != null) {

            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Called by the FragmentBase host when this page comes into view. fragmentContainer is null
     * until views are injected, so the fade is skipped on an early call.
     */
    @Override
    public void willBeDisplayed() {

        if (fragmentContainer != null) {

            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    /**
     * Mirror of willBeDisplayed with the fade-out animation, again skipped while the container
     * view is not injected.
     */
    @Override
    public void willBeHidden() {

        if (fragmentContainer != null) {

            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    @ViewById(R.id.save_button)
    AppCompatButton saveButton;

    @ViewById(R.id.clear_button)
    AppCompatButton clearButton;

    @ViewById(R.id.deviationSourceTitle)
    TextView sourceTitle;

    @ViewById(R.id.deviationSourceSpinner)
    AppCompatSpinner sourceSpinner;

    @ViewById(R.id.deviationDiscoveredDateTitle)
    TextView discoveredDateTitle;

    @ViewById(R.id.deviationDiscoveredDateText)
    TextView discoveredDateView;

    @ViewById(R.id.deviationCompetenceTitle)
    TextView competenceTitle;

    @ViewById(R.id.deviationCompetenceSpinner)
    AppCompatSpinner competenceSpinner;

    @ViewById(R.id.deviationLocationTitle)
    TextView locationTitle;

    @ViewById(R.id.deviationLocationSpinner)
    AppCompatSpinner locationSpinner;

    @ViewById(R.id.deviationDescriptionText)
    EditText descriptionView;

    @ViewById(R.id.deviationCreatedByTitle)
    TextView createdByTitle;

    @ViewById(R.id.deviationCreatedByText)
    EditText createdByView;

    @ViewById(R.id.deviationGradeTypeSpinner)
    AppCompatSpinner gradeTypeSpinner;

    @ViewById(R.id.deviationActionTypeTitle)
    TextView actionTypeSpinnerTitle;

    @ViewById(R.id.deviationActionTypeSpinner)
    AppCompatSpinner actionTypeSpinner;

    @ViewById(R.id.deviationActionTypeOtherText)
    EditText actionTypeOtherView;

    @ViewById(R.id.deviationInstructionsText)
    EditText instructionsView;

    @ViewById(R.id.deviationStatusSpinner)
    AppCompatSpinner statusSpinner;

    @ViewById(R.id.deviationResponsibleRoleTitle)
    TextView responsibleRoleTitle;

    @ViewById(R.id.deviationResponsibleRoleSpinner)
    AppCompatSpinner responsibleRoleSpinner;

    @ViewById(R.id.deviationResponsibleEmployeeTitle)
    TextView responsibleEmployeeTitle;

    @ViewById(R.id.deviationResponsibleEmployeeSpinner)
    AppCompatSpinner responsibleEmployeeSpinner;

    @ViewById(R.id.deviationReminderSentTitle)
    TextView reminderTitle;

    @ViewById(R.id.deviationReminderText)
    TextView reminderText;

    @ViewById(R.id.deviationDeadlineTitle)
    TextView deadlineTitle;

    @ViewById(R.id.deviationDeadlineText)
    TextView deadlineText;

    @ViewById(R.id.deviationActionReasonTitle)
    TextView actionReasonTitle;

    @ViewById(R.id.deviationActionReasonText)
    EditText actionReasonView;

    @ViewById(R.id.deviationEstimatedCostTitle)
    TextView estimatedCostTitle;

    @ViewById(R.id.deviationEstimatedCostText)
    EditText estimatedCostView;

    @ViewById(R.id.deviationActionTypeOtherTitle)
    TextView deviationActionTypeOtherTitle;

    @ViewById(R.id.deviation_image_grid)
    RecyclerView imageRecyclerView;

    @Bean
    AdapterRecycleViewDeviationImages adapterDeviationImages;

    /**
     * Used for dialog button text colours.
     */
    @ColorRes(R.color.colorPrimary)
    int colorPrimary;

    /**
     * Discovered-date text colour when the date is locked (a server-known deviation not created in
     * the app).
     */
    @ColorRes(R.color.colorAccentLight)
    int colorAccentLight;

    /**
     * Discovered-date text colour when the date can still be changed.
     */
    @ColorRes(R.color.colorLightBlue)
    int colorLightBlue;

    /**
     * Shown only on the check-in path of saveDeviation and dismissed in onSavedExternalDeviation
     * or when cloning fails.
     */
    ProgressDialog progressDialog;

    /**
     * Runs once views are injected and again from resetDeviation. The order matters: the instance
     * argument is parsed before the deviation so the JSON branch can test controlInstance,
     * defaults are filled before the images and views read the record, and setupUI runs last over
     * the finished tree.
     */
    @AfterViews
    public void init() {

        // Snapshot reused by populateSource, populateCompetenceName and populateLocation.
        organizationalData = sharedPreferencesBean.getOrganisationalData();

        if (instanceString != null) {

            // Published to the hosting ActivityDeviation as well, so the activity sees the same
            // instance object; the cast means this fragment must live in an ActivityDeviation
            // whenever an instance argument is given.
            controlInstance = new Gson().fromJson(instanceString, ControlInstance.class);
            ((ActivityDeviation) getActivity()).controlInstance = controlInstance;
            cameFromControl = true;
        }

        if (deviationId != null) {

            // Expects a stored deviation for this id; the title and subtitle calls below read its
            // name and discovered date directly.
            deviation = deviationService.getLocalDeviation(deviationId);
            ((ActivityDeviation) getActivity()).deviation = deviation;
            getActivity().setTitle(deviation.getName());
            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(DateHelper.formatYearMonthDay(deviation.getDiscoveredDate()));
            ((AppCompatActivity)getActivity()).getSupportActionBar().setElevation(0);

        } else if (deviationString != null) {

            // The JSON branch also assumes an ActivityDeviation host when it publishes the parsed
            // record.
            deviation = new Gson().fromJson(deviationString, Deviation.class);
            ((ActivityDeviation) getActivity()).deviation = deviation;
            // Recomputed here with the same result as above, since controlInstance is only set
            // when instanceString was given.
            cameFromControl = controlInstance != null;

            if (cameFromControl) {

                // A deviation opened from a control instance is marked as created by a checking
                // record; one built from scratch below is marked Discovered.
                deviation.setCreatedByType(CreatedByType.CheckingRecord);
            }
        } else {

            deviation = new Deviation();
            deviation.setCreatedByType(CreatedByType.Discovered);
        }

        // Missing customer and object ids are filled from shared preferences so even a fresh
        // record carries them; saveDeviation sets the object id again on every save.
        if (deviation.getCustomerId() == null) {

            deviation.setCustomerId(sharedPreferencesBean.getCustomerId());
        }

        if (deviation.getOrganizationObjectId() == null) {

            deviation.setOrganizationObjectId(sharedPreferencesBean.getObjectId());
        }

        // An Action is always attached here so the reminder, deadline, reason and cost paths can
        // reach deviation.getAction() without failing on a fresh record.
        if (deviation.getAction() == null) {

            deviation.setAction(new Action());
        }

        // The placeholders are queued before setupDeviationImages, which replaces rows by index.
        // Both run as @Background tasks on the same serial queue, so they run in that order.
        loadImagePlaceHolders();
        setupDeviationImages();
        populateView();
        // Set up touch listener for non-text box views to hide keyboard.
        setupUI(fragmentContainer);
    }

    /**
     * Also fires when populateDescription sets the text, which simply copies the same value back
     * into the record.
     */
    @AfterTextChange(R.id.deviationDescriptionText)
    public void descriptionTextChanged(Editable text, TextView textView) {

        deviation.setDescription(text.toString());
    }

    @AfterTextChange(R.id.deviationActionTypeOtherText)
    public void descriptionActionOtherTextChanged(Editable text, TextView textView) {

        deviation.setActionTypeOther(text.toString());
    }

    /**
     * The instruction text is written to two places, the deviation's actionInstruction and the
     * Action's instructions, so both carry the same value.
     */
    @AfterTextChange(R.id.deviationInstructionsText)
    public void instructionsTextChanged(Editable text, TextView textView) {

        if (deviation == null) {

            deviation = new Deviation();
        }

        if (deviation.getAction() == null) {

            deviation.setAction(new Action());
        }

        deviation.setActionInstruction(text.toString());
        deviation.getAction().setInstructions(text.toString());
    }

    @AfterTextChange(R.id.deviationActionReasonText)
    public void actionReasonTextChanged(Editable text, TextView textView) {

        if (deviation == null) {

            deviation = new Deviation();
        }

        if (deviation.getAction() == null) {

            deviation.setAction(new Action());
        }

        deviation.getAction().setActionReason(text.toString());
    }

    /**
     * Only whole numbers that fit an int are taken. Empty text, letters or a value past the int
     * range makes parseInt throw, and the previous cost stays; for example clearing the field
     * leaves the old cost in the record.
     */
    @AfterTextChange(R.id.deviationEstimatedCostText)
    public void estimatedCostTextChanged(Editable text, TextView textView) {

        if (deviation == null) {

            deviation = new Deviation();
        }

        if (deviation.getAction() == null) {

            deviation.setAction(new Action());
        }

        try {

            deviation.getAction().setEstimatedCost(Integer.parseInt(text.toString()));

        } catch (Exception ex) {
        }
    }

    /**
     * Position 0 is the "choose handling" prompt and is ignored. Position p maps to
     * controlInstance.getActionTypes().get(p - 1), so position 2 picks the second action type.
     */
    @ItemSelect(R.id.deviationActionTypeSpinner)
    public void deviationActionTypeSpinnerValueChanged(boolean selected, int position) {

        if (controlInstance != null && deviation != null && position != 0) {

            ActionType actionType = controlInstance.getActionTypes().get(position-1);
            // The chosen ActionType is mutated in place: its first language name and its
            // actionTypeId are copied into name and id, which is what populateActionType later
            // matches against.
            actionType.setName(actionType.getValueLanguages().get(0).getName());
            actionType.setId(actionType.getActionTypeId());
            deviation.setActionType(actionType);
        }
    }

    /**
     * The input box is hidden first on every selection and shown again only for "add new". With
     * items [prompt, A, B, add new] (size 4), position 3 gives index 2, which equals size - 2, so
     * the free-text input appears; position 1 gives index 0 and stores competence A.
     */
    @ItemSelect(R.id.deviationCompetenceSpinner)
    public void deviationCompetenceSpinnerValueChanged(boolean selected, int position) {

        int selectedPosition = position - 1;
        deviationCompetenceInput.setVisibility(View.GONE);

        if (deviation != null && selectedPosition >= 0) {

            // Selected Add Category.
            if (selectedPosition == competenceList.size() - 2) {

                deviationCompetenceInput.setVisibility(View.VISIBLE);

            } else {

                // Indexes the stored competence list directly. This lines up with the spinner
                // because populateCompetenceName writes any appended missing competence back to
                // shared preferences.
                deviation.setCompetence(sharedPreferencesBean.getOrganisationalData().getCompetences().get(selectedPosition));
            }

        } else {

            // Choosing the prompt (index -1) clears the competence.
            deviation.setCompetence(null);
        }
    }

    /**
     * A typed category is kept with id 0. populateCompetenceName finds no stored match for id 0
     * and does not append it, because its id is not above 0, so it selects "add new" and puts this
     * name back into the input.
     */
    @AfterTextChange(R.id.deviationCompetenceInput)
    public void deviationCompetenceInputTextChange(Editable text, TextView textView) {

        if (deviation.getCompetence() == null) {

            Competence competence = new Competence();
            competence.setId(0);
            deviation.setCompetence(competence);
        }

        deviation.getCompetence().setName(text.toString());
        deviation.getCompetence().setId(0);
    }

    /**
     * Same index scheme as the competence handler: position - 1 indexes the stored locations, size
     * - 2 is "add new", and the prompt clears the location.
     */
    @ItemSelect(R.id.deviationLocationSpinner)
    public void deviationLocationSpinnerValueChanged(boolean selected, int position) {

        int selectedPosition = position - 1;

        if (deviation != null && selectedPosition >= 0) {

            // Selected Add New.
            if (selectedPosition == deviationLocationList.size() - 2) {

                deviationLocationInput.setVisibility(View.VISIBLE);

            } else {

                deviation.setLocation(sharedPreferencesBean.getOrganisationalData().getLocations().get(selectedPosition));
            }

        } else {

            deviation.setLocation(null);
        }
    }

    /**
     * Like the competence input, a typed location is stored with id 0, which populateLocation
     * later shows through the "add new" item and this input.
     */
    @AfterTextChange(R.id.deviationLocationInput)
    public void deviationLocationInputTextChange(Editable text, TextView textView) {

        if (deviation.getLocation() == null) {

            Location location = new Location();
            location.setId(0);
            deviation.setLocation(location);
        }

        deviation.getLocation().setName(text.toString());
        deviation.getLocation().setId(0);
    }

    /**
     * A stored source sets both the numeric id and an IdName copy of id and name. "add new" clears
     * the id until text is typed, and the prompt clears the id only.
     */
    @ItemSelect(R.id.deviationSourceSpinner)
    public void deviationSourceSpinnerValueChanged(boolean selected, int position) {

        int selectedPosition = position - 1;

        if (deviation != null && selectedPosition >= 0) {

            // Selected Add New.
            if (selectedPosition == deviationSourceItems.size() - 2) {

                deviationSourceInput.setVisibility(View.VISIBLE);
                deviation.setDeviationSourceId(null);

            } else {

                deviation.setDeviationSourceId(sharedPreferencesBean.getOrganisationalData().getDeviationSources().get(selectedPosition).getId());

                DeviationSource deviationSource = sharedPreferencesBean.getOrganisationalData().getDeviationSources().get(selectedPosition);
                IdName idName = new IdName();
                idName.setId(deviationSource.getId());
                idName.setName(deviationSource.getName());
                deviation.setDeviationSource(idName);
            }

        } else {

            deviation.setDeviationSourceId(null);
        }
    }

    /**
     * A typed source gets id 0 on both the IdName and the source id. Because the id is then
     * non-null, populateSource takes its first branch, finds no stored match, skips the id > 0
     * append and lands on "add new" with this name in the input.
     */
    @AfterTextChange(R.id.deviationSourceInput)
    public void deviationSourceInputTextChange(Editable text, TextView textView) {

        if (deviation.getDeviationSource() == null) {

            IdName idName = new IdName();
            idName.setId(0);
            deviation.setDeviationSource(idName);
        }

        deviation.getDeviationSource().setName(text.toString());
        deviation.setDeviationSourceId(0);
    }

    /**
     * The grade list has no prompt and one item per DeviationGradeType value in enum order, so the
     * spinner position is stored directly as the ordinal.
     */
    @ItemSelect(R.id.deviationGradeTypeSpinner)
    public void deviationGradeTypeSpinnerValueChanged(boolean selected, int position) {

        if (deviation != null) deviation.setDeviationGradeType(position);
    }

    /**
     * The status list has a prompt at 0, so position p becomes ordinal p - 1. The prompt gives -1,
     * which getStatus() treats as unset. The dependent fields are then repopulated because their
     * visibility depends on the new status.
     */
    @ItemSelect(R.id.deviationStatusSpinner)
    public void deviationStatusSpinnerValueChanged(boolean selected, int position) {

        if (deviation != null) {

            deviation.setDeviationStatusType(position -1);
            populateResponsibleRole();
            populateResponsibleEmployee();
            populateReminder();
            populateDeadline();
            populateEstimatedCost();

            // The action reason is left alone for control-instance deviations, which hide it in
            // populateViewForControlPointDeviation.
            if (!cameFromControl) {

                populateActionReason();
            }
        }
    }

    @ItemSelect(R.id.deviationResponsibleRoleSpinner)
    public void deviationResponsibleRoleSpinnerValueChanged(boolean selected, int position) {

        // A position past the stored roles is the deviation's own role, which
        // populateResponsibleRole appends when it is missing from local data; it stays as it is.
        if (deviation != null && position != 0 && position <= sharedPreferencesBean.getOrganisationalData().getRoles().size()){

            // Position p maps to stored role p - 1; both id and name are copied into a new
            // DelegatedRole and the id is also stored on its own.
            DelegatedRole delegatedRole = new DelegatedRole();
            delegatedRole.setId(sharedPreferencesBean.getOrganisationalData().getRoles().get(position-1).getId());
            delegatedRole.setName(sharedPreferencesBean.getOrganisationalData().getRoles().get(position-1).getName());
            deviation.setDelegatedRole(delegatedRole);
            deviation.setDelegatedRoleId(delegatedRole.getId());

        } else if (deviation != null && position == 0) {

            deviation.setDelegatedRole(null);
            deviation.setDelegatedRoleId(null);
        }
    }

    /**
     * Position 0 is the "choose person" prompt and clears the delegated user; position p maps to
     * stored user p - 1.
     */
    @ItemSelect(R.id.deviationResponsibleEmployeeSpinner)
    public void deviationResponsibleEmployeeSpinnerValueChanged(boolean selected, int position) {

        if (deviation != null && position != 0) {

            deviation.setDelegatedUserId(sharedPreferencesBean.getOrganisationalData().getUsers().get(position-1).getId());

        } else if (deviation != null) {

            deviation.setDelegatedUserId(null);
        }
    }

    /**
     * First task on the serial "deviationImages" queue. It builds row 0 ("photo") and then one
     * placeholder row per deviation photo at rows 1..n, so setupDeviationImages can later replace
     * row i + 1 for photo i.
     */
    @Background(serial = "deviationImages")
    public void loadImagePlaceHolders() {

        DeviationImage imageToAdd = new DeviationImage();
        imageToAdd.name = "photo";
        // Inserted at index 0 of the current list. resetDeviation gives init a fresh list, so a
        // rebuilt form does not carry old rows forward.
        deviationImageList.add(0, imageToAdd);

        if (deviation != null && deviation.getDeviationPhotos() != null) {

            for (int i = 1; i <= deviation.getDeviationPhotos().size(); i++) {

                DeviationImage placeholderImage = new DeviationImage();
                placeholderImage.name = "placeholder";
                placeholderImage.isImage = true;
                // Each placeholder decodes its own bitmap from the resource, so a deviation with n
                // photos decodes it n times.
                placeholderImage.thumbnail = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_photo_placeholder);
                deviationImageList.add(i, placeholderImage);
            }
        }

        // RecyclerView setup must run on the main thread; this task runs on a background thread,
        // hence runOnUiThread. The null check covers a view that is not present.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

                if (imageRecyclerView != null) {

                    imageRecyclerView.setLayoutManager(layout);
                    imageRecyclerView.setAdapter(adapterDeviationImages);
                    imageRecyclerView.setNestedScrollingEnabled(false);
                    adapterDeviationImages.replaceDataset(deviationImageList);
                }
            }
        });
    }

    /**
     * Second task on the serial queue, so it runs after the placeholder rows exist. For each photo
     * it loads a local file if one is recorded, otherwise fetches the stored data by photoId,
     * decodes it from base64 and caches it to internal storage.
     */
    @Background(serial = "deviationImages")
    public void setupDeviationImages() {

        adapterDeviationImages.setOnDeviationImageDeletedListener(FragmentDeviation.this);

        if (deviation != null && deviation.getDeviationPhotos() != null) {

            for (int i = 0; i < deviation.getDeviationPhotos().size(); i++) {

                DeviationPhoto deviationPhoto = deviation.getDeviationPhotos().get(i);

                DeviationImage imageToAdd = new DeviationImage();
                imageToAdd.name = "befintlig";
                imageToAdd.isImage = true;
                imageToAdd.path = deviationPhoto.internalPath;
                imageToAdd.photoId = deviationPhoto.photoId;

                Bitmap bitmap = null;

                if (deviationPhoto.internalPath != null && !deviationPhoto.internalPath.isEmpty()) {

                    // An existing internal path wins, so a photo fetched once is read back from
                    // local storage next time instead of being fetched again.
                    bitmap = imageHelper.loadImageFromStorage(deviationPhoto.internalPath);

                } else if (deviationPhoto.photoId > 0) {

                    deviationPhoto.photoData = photoDataService.getPhotoData(deviationPhoto.photoId);
                    bitmap = imageHelper.convertFromBase64(deviationPhoto.photoData);

                    if (bitmap != null) {

                        String photoName;

                        // The cached file takes the photo's filename, or "ex_" plus the id when
                        // there is none; for example photoId 42 without a filename is saved as
                        // "ex_42".
                        if(deviationPhoto.filename == null || deviationPhoto.filename.isEmpty()) {

                            photoName = "ex_" + deviationPhoto.photoId;

                        } else {

                            photoName =  deviationPhoto.filename;
                        }

                        deviationPhoto.internalPath = imageHelper.saveToInternalStorage(bitmap, photoName);
                        imageToAdd.path = deviationPhoto.internalPath;
                        // The base64 text is emptied once the file is saved, so the record keeps
                        // only the path to the image.
                        deviationPhoto.photoData = "";
                    }
                }

                if (bitmap != null) {

                    // Photos without a positive id (null, 0 or the like, as set for pictures added
                    // in this fragment) get their thumbnail rotated; photos fetched by a positive
                    // id are shown unrotated.
                    if (deviationPhoto.photoId == null ||
                            deviationPhoto.photoId != null &&
                            deviationPhoto.photoId <= 0) {

                        imageToAdd.thumbnail = imageHelper.rotate(imageHelper.getThumbnail(bitmap, ApplicationAudit.GLOBAL_APP_CONTEXT.getResources().getDisplayMetrics().density));

                    } else {

                        imageToAdd.thumbnail = imageHelper.getThumbnail(bitmap, ApplicationAudit.GLOBAL_APP_CONTEXT.getResources().getDisplayMetrics().density);
                    }

                    // Row 0 of deviationImageList is the "photo" entry added by
                    // loadImagePlaceHolders, so photo i sits at row i + 1; the placeholder in that
                    // row is swapped for the loaded image. If no bitmap could be loaded, the
                    // placeholder stays.
                    deviationImageList.remove(i + 1);
                    deviationImageList.add(i + 1, imageToAdd);
                }

                // If the fragment has been detached, the method returns and every remaining photo
                // keeps its placeholder.
                if (getActivity() == null) return;

                // The adapter is refreshed after each photo, so images replace their placeholders
                // one by one as they load.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

                        if (imageRecyclerView != null) {

                            imageRecyclerView.setLayoutManager(layout);
                            imageRecyclerView.setAdapter(adapterDeviationImages);
                            imageRecyclerView.setNestedScrollingEnabled(false);
                            adapterDeviationImages.replaceDataset(deviationImageList);
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens on the stored reminder date, or today when none is set. The picked date is built with
     * GregorianCalendar at midnight local time, shown as year-month-day, and stored on the Action,
     * which is created first if missing.
     */
    @Click(R.id.deviationReminderText)
    public void showReminderDatePickerDialog(View v) {

        Date date = new Date();

        if (deviation != null && deviation.getAction() != null && deviation.getAction().getReminderDate() != null) {

            date = deviation.getAction().getReminderDate();
        }

        // DateHelper.formatYearMonthDay gives a "year-month-day" text, split on '-'. DatePickerDialog
        // months start at 0, hence the - 1; for example "2020-03-15" opens on month index 2.
        String yearMonthDay = DateHelper.formatYearMonthDay(date);
        String[] yearMonthDayParts = yearMonthDay.split("-");

        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedYear,
                                          int selectedMonth, int selectedDay) {

                        if (reminderText != null) {

                            Date date = new GregorianCalendar(selectedYear, selectedMonth, selectedDay).getTime();
                            reminderText.setText(DateHelper.formatYearMonthDay(date));

                            if (deviation == null) {

                                deviation = new Deviation();
                            }

                            if (deviation.getAction() == null) {

                                deviation.setAction(new Action());
                            }

                            deviation.getAction().setReminderDate(date);
                        }
                    }
                }, Integer.parseInt(yearMonthDayParts[0]), Integer.parseInt(yearMonthDayParts[1]) - 1, Integer.parseInt(yearMonthDayParts[2]));
        dateDialog.show();
    }

    @Click(R.id.deviationDiscoveredDateText)
    public void showDiscoveredDatePickerDialog(View v) {

        // Does nothing for a deviation that has an id and was not created in the app;
        // populateDiscoveredDate gives exactly that case the locked colour.
        if (deviation != null && deviation.getDeviationId() != null && !deviation.getIsAppExternal()) return;


        // Same year-month-day split as the reminder picker, with the month shifted by one for
        // DatePickerDialog.
        Date date = new Date();

        if (deviation != null && deviation.getDiscoveredDate() != null) {

            date = deviation.getDiscoveredDate();
        }

        String yearMonthDay = DateHelper.formatYearMonthDay(date);
        String[] yearMonthDayParts = yearMonthDay.split("-");

        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedYear,
                                          int selectedMonth, int selectedDay) {

                        // The picked date is written only when the text view exists; a null record
                        // is replaced by a new one so the choice is not lost.
                        if(discoveredDateView != null)
                        {
                            Date date = new GregorianCalendar(selectedYear, selectedMonth, selectedDay).getTime();
                            discoveredDateView.setText(DateHelper.formatYearMonthDay(date));

                            if (deviation == null) {

                                deviation = new Deviation();
                            }

                            deviation.setDiscoveredDate(date);
                        }}
                }, Integer.parseInt(yearMonthDayParts[0]), Integer.parseInt(yearMonthDayParts[1]) - 1, Integer.parseInt(yearMonthDayParts[2]));
        dateDialog.show();
    }

    /**
     * Deadline picker: starts on the Action's done-by date or today, and writes the picked date
     * both to the text view and to the Action's done-by date.
     */
    @Click(R.id.deviationDeadlineText)
    public void showDeadlineDatePickerDialog(View v) {

        Date date = new Date();

        if (deviation != null && deviation.getAction() != null && deviation.getAction().getDoneByDate() != null) {

            date = deviation.getAction().getDoneByDate();
        }

        String yearMonthDay = DateHelper.formatYearMonthDay(date);
        String[] yearMonthDayParts = yearMonthDay.split("-");

        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedYear,
                                          int selectedMonth, int selectedDay) {

                        if(deadlineText != null)
                        {
                            Date date = new GregorianCalendar(selectedYear, selectedMonth, selectedDay).getTime();
                            deadlineText.setText(DateHelper.formatYearMonthDay(date));

                            if (deviation == null) {

                                deviation = new Deviation();
                            }

                            if (deviation.getAction() == null) {

                                deviation.setAction(new Action());
                            }

                            deviation.getAction().setDoneByDate(date);
                        }
                    }
                }, Integer.parseInt(yearMonthDayParts[0]), Integer.parseInt(yearMonthDayParts[1]) - 1, Integer.parseInt(yearMonthDayParts[2]));
        dateDialog.show();
    }

    /**
     * Control-instance deviations get the reduced layout; every other deviation goes through
     * populateViewForExternalDeviation.
     */
    private void populateView() {

        if (cameFromControl) {

            populateViewForControlPointDeviation();

        } else {

            if(deviation.getCreatedByType() == CreatedByType.Discovered) {
                populateViewForExternalDeviation();
            }
            else {
                populateViewForExternalDeviation();
            }
        }
    }

    /**
     * Fills every field, then wires the buttons. Save validates first and, only when valid, asks
     * whether to check in before anything is stored.
     */
    private void populateViewForExternalDeviation() {

        populateSource();
        populateDiscoveredDate();
        populateCompetenceName();
        populateLocation();
        populateDescription();
        populateCreatedBy();
        populateDeviationGradeText();
        populateActionType();
        populateActionTypeOther();
        populateInstructions();
        populateStatus();
        populateResponsibleRole();
        populateResponsibleEmployee();
        populateReminder();
        populateDeadline();
        populateActionReason();
        populateEstimatedCost();

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (validateForExternal()) {

                    // Wait with saving until user selected if want to check in or not.
                    showShouldCheckInDialog();
                }
            }
        });

        // The clear button works only for a deviation that has never been saved (no id yet); saved
        // ones hide it.
        if (deviation.getDeviationId() == null) {

            clearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    resetDeviation();
                }
            });

        } else {

            clearButton.setVisibility(View.GONE);
        }
    }

    @Bean
    ValidationHelper validationHelper;

    /**
     * An empty message from ValidationHelper means the record passes. Any other text is shown in a
     * dialog and the save stops.
     */
    public boolean validateForExternal() {

        String validationMessage = validationHelper.validateDeviationAndGetErrorMessages(deviation);

        if (validationMessage.isEmpty()) {

            return true;
        }

        showValidationMessages(validationMessage);
        return false;
    }

    private void showValidationMessages(String message) {

        // Built from the fragment's context and closed by its single neutral OK button.
        final AlertDialog alertDialog = new AlertDialog.Builder(this.getContext()).create();
        alertDialog.setTitle(getResources().getString(R.string.validationerror));
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                alertDialog.dismiss();
            }
        });

        // Dialog buttons exist only once the dialog is shown, so their colour is set in the show
        // listener rather than before show().
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(colorPrimary);
            }
        });

        alertDialog.show();
    }

    /**
     * Stamps the record before storing it. The name comes from a non-empty control-point name, or
     * else from the description. Status is set to Modified and the object id is refreshed from
     * preferences. A record without an id is treated as new and gets its app-only fields.
     */
    private void saveDeviation(boolean shouldCheckInDeviation) {

        if (deviation.controlPoint != null && deviation.controlPoint.getName() != null && !deviation.controlPoint.getName().isEmpty()) {

            deviation.name = deviation.controlPoint.getName();

        } else {

            deviation.name = deviation.description;
        }

        deviation.setDeviationStatus(DeviationStatus.Modified);
        deviation.setOrganizationObjectId(sharedPreferencesBean.getObjectId());

        if (deviation.getDeviationId() == null) {

            // This is a new deviation created in the app.
            deviation.isAppExternal = true;
            deviation.setCustomerId(sharedPreferencesBean.getCustomerId());
            // New records get a non-positive temporary id. Other checks here treat an id above 0
            // as a server-known deviation, so this record stays editable as an app-created one.
            deviation.setDeviationId(generateTempId(deviation));

            // A new record saved without a picked date takes the moment of saving as its
            // discovered date.
            if(deviation.getDiscoveredDate() == null) {
                deviation.setDiscoveredDate(new Date());
            }
        }

        if (shouldCheckInDeviation) {

            try {

                // The background check-in works on a clone, so the fragment's own record is kept
                // separate from the object being sent. The progress dialog is shown before the
                // background call starts.
                Deviation toCheckIn = (Deviation) deviation.clone();
                progressDialog = ProgressDialog.show(getContext(), "", "Loading...", true);
                checkInDeviation(toCheckIn);

            } catch (CloneNotSupportedException e) {

                // If cloning fails, nothing is stored and only the progress dialog is closed.
                e.printStackTrace();

                if (progressDialog != null && progressDialog.isShowing()) {

                    progressDialog.dismiss();
                }
            }

        } else {

            // The "no" path stores the record locally without checking in, then runs the same
            // completion step.
            deviationService.storeDeviationLocally(deviation);
            onSavedExternalDeviation();
        }
    }

    /**
     * Runs on the main thread, even when called from the background check-in. Inside ActivityMain
     * it clears the form, moves the bottom navigation to its first item and notifies the activity;
     * in any other host it finishes the activity.
     */
    @UiThread
    void onSavedExternalDeviation() {

        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();
        }

        if (getActivity() instanceof ActivityMain) {

            resetDeviation();

            ActivityMain activity = (ActivityMain) getActivity();
            activity.bottomNavigation.setCurrentItem(0);

            activity.onSavedDeviation();

        } else {

            getActivity().finish();
        }
    }

    /**
     * Runs on a background thread with the cloned record. If check-in reports failure, the copy is
     * stored locally instead, so the edits are kept either way, and the completion step follows in
     * both cases.
     */
    @Background
    void checkInDeviation(Deviation deviationToCheckIn) {

        if (!deviationService.checkInDeviation(deviationToCheckIn)) {

            deviationService.storeDeviationLocally(deviationToCheckIn);
        }

        onSavedExternalDeviation();
    }

    /**
     * Yes saves with check-in and no saves locally only. If the dialog is dismissed without
     * choosing, nothing is saved.
     */
    public void showShouldCheckInDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(getResources().getString(R.string.checkin_deviation));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                saveDeviation(true);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                saveDeviation(false);
            }
        });
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Same reason as in showValidationMessages: the buttons only exist once the dialog
                // is showing.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colorPrimary);
            }
        });

        dialog.show();
    }

    /**
     * init re-reads the fragment arguments, so a fragment opened with an id or a deviation JSON
     * reloads that record rather than a blank one; only an argument-less fragment starts empty.
     */
    private void resetDeviation() {

        deviation = null;
        deviationImageList = new ArrayList<>();
        init();
    }

    /**
     * The deviation parameter is not read. With a time-seeded Random, nextInt(999999999) gives
     * 0..999999998, so the result lies between -999999998 and 0; for example a draw of 123456
     * returns -123456.
     */
    private Integer generateTempId(Deviation deviation) {

        long millis = System.currentTimeMillis();
        Random random = new Random(millis);
        int id = random.nextInt(999999999);
        return -id;
    }

    /**
     * Hides the discovered date, category, location, created-by, action reason and source fields
     * together with both buttons. It fills the remaining fields and shows the action-planning
     * fields only for the PlannedAction and ActionInProgress statuses.
     */
    private void populateViewForControlPointDeviation() {

        discoveredDateView.setVisibility(View.GONE);
        discoveredDateTitle.setVisibility(View.GONE);
        competenceSpinner.setVisibility(View.GONE);
        competenceTitle.setVisibility(View.GONE);
        locationSpinner.setVisibility(View.GONE);
        locationTitle.setVisibility(View.GONE);
        createdByView.setVisibility(View.GONE);
        createdByTitle.setVisibility(View.GONE);
        actionReasonTitle.setVisibility(View.GONE);
        actionReasonView.setVisibility(View.GONE);
        sourceSpinner.setVisibility(View.GONE);
        sourceTitle.setVisibility(View.GONE);

        saveButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);

        populateDescription();
        populateDeviationGradeText();
        populateActionType();
        populateActionTypeOther();
        populateInstructions();
        populateStatus();

        // Statuses are compared by their localized display text; getStatus() returns the text of
        // the record's current status.
        if (getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) || getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {

            populateResponsibleRole();
            populateResponsibleEmployee();
            populateReminder();
            populateDeadline();
            populateEstimatedCost();

        } else {

            responsibleRoleSpinner.setVisibility(View.GONE);
            responsibleRoleTitle.setVisibility(View.GONE);
            responsibleEmployeeTitle.setVisibility(View.GONE);
            responsibleEmployeeSpinner.setVisibility(View.GONE);
            reminderTitle.setVisibility(View.GONE);
            reminderText.setVisibility(View.GONE);
            deadlineTitle.setVisibility(View.GONE);
            deadlineText.setVisibility(View.GONE);
            actionReasonTitle.setVisibility(View.GONE);
            actionReasonView.setVisibility(View.GONE);
            estimatedCostTitle.setVisibility(View.GONE);
            estimatedCostView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds [prompt, stored sources, possibly the deviation's own source, "add new"] and chooses
     * the selection. A stored source id selects its row. A source with a positive id that is
     * missing locally is appended and saved to preferences. A source that has only a name selects
     * "add new" and shows that name in the input.
     */
    private void populateSource() {

        deviationSourceItems = new ArrayList<>();
        deviationSourceItems.add(getResources().getString(R.string.choose_source));

        Boolean enabled = true;
        Boolean visibility = true;
        int position = 0;

        if (deviation != null && deviation.getDeviationSourceId() != null &&
                sharedPreferencesBean.getOrganisationalData() != null &&
                sharedPreferencesBean.getOrganisationalData().getDeviationSources() != null) {

            // Iterates the init snapshot while the condition above checks the preferences copy;
            // the append below writes the snapshot back so later handlers index the same list.
            for (DeviationSource deviationSource : organizationalData.getDeviationSources()) {

                deviationSourceItems.add(deviationSource.getName());

                if (deviationSource.getId().equals(deviation.getDeviationSourceId())) {

                    position = deviationSourceItems.size() - 1;
                }
            }

            // Source does not exist in local settings.
            if (position == 0 && deviation.getDeviationSource() != null && deviation.getDeviationSource().getId() > 0) {

                // Add the missing deviation source to local list.
                DeviationSource deviationSource = new DeviationSource();
                deviationSource.setId(deviation.getDeviationSource().getId());
                deviationSource.setName(deviation.getDeviationSource().getName());
                // Saving the extended list keeps deviationSourceSpinnerValueChanged in step, since
                // it indexes the stored sources by spinner position - 1.
                organizationalData.getDeviationSources().add(deviationSource);
                sharedPreferencesBean.setOrganisationalData(organizationalData);
                deviationSourceItems.add(deviation.getDeviationSource().getName());
                position = deviationSourceItems.size() - 1;
            }

            deviationSourceItems.add(getResources().getString(R.string.add_new));

            // Add new item
            if (position == 0 && deviation.getDeviationSource() != null) {

                position = deviationSourceItems.size() - 1;
                deviationSourceInput.setVisibility(View.VISIBLE);
                deviationSourceInput.setText(deviation.getDeviationSource().getName());

            } else {

                deviationSourceInput.setVisibility(View.GONE);
                deviationSourceInput.setText("");
            }

            // In this branch the spinner is locked when the status is NotSet, and the free-text
            // input is hidden as well.
            if (deviation.getDeviationStatusType() != null && deviation.getDeviationStatusType() == DeviationStatusType.NotSet.ordinal()) {

                enabled = false;
                deviationSourceInput.setVisibility(View.GONE);
            }

        } else {

            // Records without a source id land here: hidden for control-instance deviations,
            // otherwise listing all stored sources and "add new", which is preselected when the
            // record has a source name.
            if (cameFromControl) {

                visibility = false;

            } else {

                for (DeviationSource deviationSource : sharedPreferencesBean.getOrganisationalData().getDeviationSources()) {

                    deviationSourceItems.add(deviationSource.getName());
                }

                deviationSourceItems.add(getResources().getString(R.string.add_new));

                if (deviation.getDeviationSource() != null) {

                    position = deviationSourceItems.size() - 1;
                    deviationSourceInput.setVisibility(View.VISIBLE);
                    deviationSourceInput.setText(deviation.getDeviationSource().getName());

                } else {

                    deviationSourceInput.setVisibility(View.GONE);
                    deviationSourceInput.setText("");
                }
            }

            // A positive id marks a server-known deviation, whose source cannot be changed here.
            if (deviation != null && deviation.getDeviationId() != null && deviation.getDeviationId() > 0) {

                enabled = false;
            }
        }

        sourceSpinner.setVisibility(visibility ? View.VISIBLE : View.GONE);
        sourceSpinner.setEnabled(enabled);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.deviation_spinner_item, deviationSourceItems);
        sourceSpinner.setAdapter(adapter);
        // setSelection may fire deviationSourceSpinnerValueChanged with this position, which
        // writes the same choice back into the record.
        sourceSpinner.setSelection(position);
    }

    /**
     * Shows the stored discovered date or today. The colour marks whether
     * showDiscoveredDatePickerDialog will accept a change: locked for a record with an id that was
     * not created in the app.
     */
    private void populateDiscoveredDate() {

        if (deviation != null && deviation.getDiscoveredDate() != null) {

            discoveredDateView.setText(DateHelper.formatYearMonthDay(deviation.getDiscoveredDate()));

        } else {

            discoveredDateView.setText(DateHelper.formatYearMonthDay(new Date()));
        }

        if (deviation != null && deviation.getDeviationId() != null && !deviation.isAppExternal) {

            discoveredDateView.setTextColor(colorAccentLight);

        } else {

            discoveredDateView.setTextColor(colorLightBlue);
        }
    }

    /**
     * Same list layout and selection rules as populateSource, applied to competences. Here the
     * spinner is locked once the status is set to anything other than NotSet, and control-instance
     * deviations without a competence id hide it.
     */
    private void populateCompetenceName() {

        competenceList = new ArrayList<>();
        competenceList.add(getResources().getString(R.string.choose_category));

        Boolean enabled = true;
        Boolean visibility = true;
        int position = 0;

        if (deviation != null && deviation.getCompetence() != null &&
                deviation.getCompetence().getId() != null &&
                sharedPreferencesBean.getOrganisationalData() != null &&
                sharedPreferencesBean.getOrganisationalData().getCompetences() != null) {

            for (Competence competence : organizationalData.getCompetences()) {

                competenceList.add(competence.getName());

                if (competence.getId().equals(deviation.getCompetence().getId())) {

                    position = competenceList.size() - 1;
                }
            }

            // Category does not exist in local settings.
            if (position == 0 && deviation.getCompetence() != null && deviation.getCompetence().getId() > 0) {

                // Add missing category to local list.
                Competence competence = new Competence();
                competence.setId(deviation.getCompetence().getId());
                competence.setName(deviation.getCompetence().getName());
                // Written back so deviationCompetenceSpinnerValueChanged, which indexes the stored
                // competences, matches the spinner rows.
                organizationalData.getCompetences().add(competence);
                sharedPreferencesBean.setOrganisationalData(organizationalData);
                competenceList.add(deviation.getCompetence().getName());
                position = competenceList.size() - 1;
            }

            competenceList.add(getResources().getString(R.string.add_new));

            // Add new item
            if (position == 0 && deviation.getCompetence() != null) {

                position = competenceList.size() - 1;
                deviationCompetenceInput.setVisibility(View.VISIBLE);
                deviationCompetenceInput.setText(deviation.getCompetence().getName());

            } else {

                deviationCompetenceInput.setVisibility(View.GONE);
                deviationCompetenceInput.setText("");
            }

            if (deviation.getDeviationStatusType() != null && deviation.getDeviationStatusType() != DeviationStatusType.NotSet.ordinal()) {

                enabled = false;
            }

        } else if (cameFromControl) {

            visibility = false;

        } else {

            for (Competence competence : sharedPreferencesBean.getOrganisationalData().getCompetences()) {

                competenceList.add(competence.getName());
            }

            competenceList.add(getResources().getString(R.string.add_new));

            // Reached when the competence has no id, so a named one is shown through "add new" and
            // the input box.
            if (deviation.getCompetence() != null) {

                position = competenceList.size() - 1;
                deviationCompetenceInput.setVisibility(View.VISIBLE);
                deviationCompetenceInput.setText(deviation.getCompetence().getName());

            } else {

                deviationCompetenceInput.setVisibility(View.GONE);
                deviationCompetenceInput.setText("");
            }
        }

        competenceSpinner.setVisibility(visibility ? View.VISIBLE : View.GONE);
        competenceSpinner.setEnabled(enabled);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.deviation_spinner_item, competenceList);
        competenceSpinner.setAdapter(adapter);
        competenceSpinner.setSelection(position);
    }

    /**
     * Same layout and rules as populateCompetenceName, applied to locations, including the
     * write-back of a missing location with a positive id.
     */
    private void populateLocation() {

        deviationLocationList = new ArrayList<>();
        deviationLocationList.add(getResources().getString(R.string.choose_location));

        Boolean visibility = true;
        Boolean enabled = true;
        int position = 0;

        if (deviation != null && deviation.getLocation() != null &&
                deviation.getLocation().getId() != null &&
                sharedPreferencesBean.getOrganisationalData() != null &&
                sharedPreferencesBean.getOrganisationalData().getLocations() != null) {

            for (Location location : organizationalData.getLocations()) {

                deviationLocationList.add(location.getName());

                if (location.getId().equals(deviation.getLocation().getId())) {

                    position = deviationLocationList.size() - 1;
                }
            }

            // Location does not exist in local settings.
            if (position == 0 && deviation.getLocation() != null && deviation.getLocation().getId() > 0) {

                // Add missing location to local list.
                Location location = new Location();
                location.setId(deviation.getLocation().getId());
                location.setName(deviation.getLocation().getName());
                organizationalData.getLocations().add(location);
                sharedPreferencesBean.setOrganisationalData(organizationalData);
                deviationLocationList.add(deviation.getLocation().getName());
                position = deviationLocationList.size() - 1;
            }

            deviationLocationList.add(getResources().getString(R.string.add_new));

            // Add new item
            if (position == 0 && deviation.getLocation() != null) {

                position = deviationLocationList.size() - 1;
                deviationLocationInput.setVisibility(View.VISIBLE);
                deviationLocationInput.setText(deviation.getLocation().getName());

            } else {

                deviationLocationInput.setVisibility(View.GONE);
                deviationLocationInput.setText("");
            }

            // The location is locked once a status other than NotSet has been chosen.
            if (deviation.getDeviationStatusType() != null && deviation.getDeviationStatusType() != DeviationStatusType.NotSet.ordinal()) {

                enabled = false;
            }

        } else if (cameFromControl) {

            visibility = false;

        } else {

            for (Location location : sharedPreferencesBean.getOrganisationalData().getLocations()) {

                deviationLocationList.add(location.getName());
            }

            deviationLocationList.add(getResources().getString(R.string.add_new));

            if (deviation.getLocation() != null) {

                position = deviationLocationList.size() - 1;
                deviationLocationInput.setVisibility(View.VISIBLE);
                deviationLocationInput.setText(deviation.getLocation().getName());

            } else {

                deviationLocationInput.setVisibility(View.GONE);
                deviationLocationInput.setText("");
            }
        }

        locationSpinner.setVisibility(visibility ? View.VISIBLE : View.GONE);
        locationSpinner.setEnabled(enabled);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.deviation_spinner_item, deviationLocationList);
        locationSpinner.setAdapter(adapter);
        locationSpinner.setSelection(position);
    }

    /**
     * The description becomes read-only for a server-known deviation (id above 0) that has a
     * creator; in every other case it stays editable.
     */
    private void populateDescription() {

        if (deviation != null && deviation.getDescription() != null) {

            descriptionView.setText(deviation.getDescription());

            if (deviation.createdBy != null && deviation.getDeviationId() != null && deviation.getDeviationId() > 0) {

                descriptionView.setEnabled(false);

            } else {

                descriptionView.setEnabled(true);
            }

        } else {

            descriptionView.setEnabled(true);
            descriptionView.setText("");
        }
    }

    /**
     * Shows "first last" read-only when both name parts are present; otherwise both the field and
     * its title are hidden.
     */
    private void populateCreatedBy() {

        if (deviation != null && deviation.getCreatedBy() != null && deviation.getCreatedBy().getFirstName() != null && deviation.getCreatedBy().getLastName() != null) {

            String createdBy = String.format("%s %s", deviation.getCreatedBy().getFirstName(), deviation.getCreatedBy().getLastName());
            createdByView.setText(createdBy);
            createdByView.setEnabled(false);

        } else {

            createdByView.setVisibility(View.GONE);
            createdByTitle.setVisibility(View.GONE);
        }
    }

    /**
     * A record without a grade takes the control instance's suggested grade. The list has no
     * prompt, so the selected index is the grade's ordinal, and it is chosen only when the grade
     * is set and not NOTSET.
     */
    private void populateDeviationGradeText() {

        ArrayList<String> deviationGradeTypeList = new ArrayList<>();

        int position = 0;
        Boolean enabled = true;

        if (deviation != null && deviation.getDeviationGradeType() == null &&
                controlInstance != null && controlInstance.getSuggestedDeviationGradeType() != null) {

            deviation.setDeviationGradeType(controlInstance.getSuggestedDeviationGradeType().ordinal());
        }

        if (deviation != null && deviation.getDeviationGradeType() != null && deviation.getDeviationGradeType() != DeviationGradeType.NOTSET.ordinal()) {

            for (DeviationGradeType type : DeviationGradeType.values()) {

                deviationGradeTypeList.add(getGradeType(type));

                // Matches by localized display text, comparing the record's grade text with each
                // type's text.
                if (getGradeType().equals(getGradeType(type))) {

                    position = deviationGradeTypeList.size() - 1;
                }
            }

            // The grade stays editable for control-instance or app-created records and while the
            // status is unset or NotSet; a server record with a real status is locked.
            if (cameFromControl || deviation.isAppExternal || deviation.getDeviationStatusType() == null || deviation.getDeviationStatusType() == DeviationStatusType.NotSet.ordinal()) {

                enabled = true;

            } else {

                enabled = false;
            }

        } else {

            for (DeviationGradeType type : DeviationGradeType.values()) {

                deviationGradeTypeList.add(getGradeType(type));
            }
        }

        gradeTypeSpinner.setVisibility(View.VISIBLE);
        gradeTypeSpinner.setEnabled(enabled);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.deviation_spinner_item, deviationGradeTypeList);
        gradeTypeSpinner.setAdapter(adapter);
        gradeTypeSpinner.setSelection(position);
    }

    /**
     * With a control instance, the items are its action types (first language name), and the
     * record's type is matched by actionTypeId against its id. The list is hidden when the record
     * has no type and did not come from a control. Without a control instance, only the record's
     * own type name is shown, locked, or the list is hidden.
     */
    private void populateActionType() {

        ArrayList<String> actionTypeList = new ArrayList<>();
        actionTypeList.add(getResources().getString(R.string.choose_handling));

        int position = 0;
        Boolean enabled = true;
        Boolean visibility = true;

        if (controlInstance != null) {

            if (deviation != null && deviation.getActionType() != null && deviation.getActionType().getName() != null) {

                for (ActionType actionType : controlInstance.getActionTypes()) {

                    actionTypeList.add(actionType.getValueLanguages().get(0).getName());

                    if (actionType.getActionTypeId().equals(deviation.getActionType().getId())) {

                        position = actionTypeList.size() - 1;
                    }
                }

                if (cameFromControl || deviation.isAppExternal) {

                    enabled = true;

                } else {

                    enabled = false;
                }

            } else {

                if (cameFromControl) {

                    for (ActionType actionType : controlInstance.getActionTypes()) {

                        actionTypeList.add(actionType.getValueLanguages().get(0).getName());
                    }

                } else {

                    visibility = false;
                }
            }

        } else {

            if (deviation.getActionType() != null) {

                actionTypeList.add(deviation.getActionType().getName());
                position = actionTypeList.size() - 1;
                enabled = false;

            } else {

                visibility = false;
            }
        }

        actionTypeSpinner.setVisibility(visibility ? View.VISIBLE : View.GONE);
        actionTypeSpinnerTitle.setVisibility(visibility ? View.VISIBLE : View.GONE);
        actionTypeSpinner.setEnabled(enabled);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.deviation_spinner_item, actionTypeList);
        actionTypeSpinner.setAdapter(adapter);
        actionTypeSpinner.setSelection(position);

        // When the list is hidden, the free-text title switches to the other describe-handling
        // string.
        if (!visibility) {

            deviationActionTypeOtherTitle.setText(getResources().getString(R.string.describe_handle_deviation));

        } else {

            deviationActionTypeOtherTitle.setText(getResources().getString(R.string.describe_handle_deviation2));
        }
    }

    /**
     * Existing text is locked for server-known records outside the control flow; an empty field is
     * always editable.
     */
    private void populateActionTypeOther() {

        if (deviation != null && deviation.getActionTypeOther() != null) {

            actionTypeOtherView.setText(deviation.getActionTypeOther());

            if (!cameFromControl && !deviation.isAppExternal) {

                actionTypeOtherView.setEnabled(false);
            }

        } else {

            actionTypeOtherView.setEnabled(true);
            actionTypeOtherView.setText("");
        }
    }

    /**
     * Instructions are always editable, filled from the Action when present.
     */
    private void populateInstructions() {

        if (deviation != null && deviation.getAction() != null && deviation.getAction().getInstructions() != null) {

            instructionsView.setText(deviation.getAction().getInstructions());
            instructionsView.setEnabled(true);

        } else {

            instructionsView.setText("");
            instructionsView.setEnabled(true);
        }
    }

    /**
     * The list is a prompt followed by one entry per DeviationStatusType in enum order, so spinner
     * position p stands for ordinal p - 1, matching deviationStatusSpinnerValueChanged.
     */
    private void populateStatus() {

        ArrayList<String> statusList = new ArrayList<>();

        Boolean enabled = true;
        int position = 0;

        statusList.add(getResources().getString(R.string.choose_status));

        if (deviation != null && deviation.getDeviationStatusType() != null) {

            for (DeviationStatusType type : DeviationStatusType.values()) {

                statusList.add(getStatus(type));

                // The row is found by localized text; with no status the prompt stays selected.
                if (getStatus(type).equals(getStatus())) {

                    position = statusList.size() - 1;
                }
            }

        } else {

            for (DeviationStatusType type : DeviationStatusType.values()) {

                statusList.add(getStatus(type));
            }
        }

        statusSpinner.setVisibility(View.VISIBLE);
        statusSpinner.setEnabled(enabled);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.deviation_spinner_item, statusList);
        statusSpinner.setAdapter(adapter);
        statusSpinner.setSelection(position);
    }

    /**
     * Visible only for the PlannedAction and ActionInProgress statuses. A delegated role with a
     * positive id that is not stored locally is appended as the last item but not saved, which is
     * why the role handler ignores positions past the stored roles.
     */
    private void populateResponsibleRole() {

        Boolean visibility = false;

        deviationResponsibleRoleList = new ArrayList<>();
        deviationResponsibleRoleList.add(getResources().getString(R.string.choose_role));

        int position = 0;

        if (getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) ||
                getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {

            visibility = true;
        }

        if (deviation != null) {

            for (Role role : this.sharedPreferencesBean.getOrganisationalData().getRoles()) {

                deviationResponsibleRoleList.add(role.getName());

                // A delegated role id of 0 or null never matches, so the prompt stays selected.
                if (deviation.getDelegatedRoleId() != null && deviation.getDelegatedRoleId() != 0 && role.getId().equals(deviation.getDelegatedRoleId())) {

                    position = deviationResponsibleRoleList.size() - 1;
                }
            }

            // Role does not exist in local settings.
            if (position == 0 && deviation.getDelegatedRole() != null && deviation.getDelegatedRole().getId() > 0) {

                deviationResponsibleRoleList.add(deviation.getDelegatedRole().getName());
                position = deviationResponsibleRoleList.size() - 1;
            }

        } else {

            visibility = false;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.deviation_spinner_item, deviationResponsibleRoleList);
        responsibleRoleSpinner.setAdapter(adapter);
        responsibleRoleSpinner.setSelection(position);
        responsibleRoleSpinner.setEnabled(true);

        responsibleRoleSpinner.setVisibility(visibility ? View.VISIBLE : View.GONE);
        responsibleRoleTitle.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Same visibility rule as the role list. The user is matched by id; for a server-known record
     * outside the control flow both titles switch to the assign-to wording.
     */
    private void populateResponsibleEmployee() {

        Boolean visibility = false;

        ArrayList<String> deviationResponsibleEmployeeList = new ArrayList<>();
        deviationResponsibleEmployeeList.add(getResources().getString(R.string.choose_person));
        int position = 0;

        if (getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) ||
                getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {

            visibility = true;
        }

        if (deviation != null) {

            for (User user : this.sharedPreferencesBean.getOrganisationalData().getUsers()) {

                deviationResponsibleEmployeeList.add(user.getName());

                if (user.getId().equals(deviation.getDelegatedUserId()) && deviation.getDelegatedUserId() != null && deviation.getDelegatedUserId() != "") {

                    position = deviationResponsibleEmployeeList.size() - 1;
                }
            }

            if (!cameFromControl && deviation.deviationId != null && !deviation.isAppExternal) {

                responsibleRoleTitle.setText(getResources().getString(R.string.assign_to_role));
                responsibleEmployeeTitle.setText(getResources().getString(R.string.assign_to_person));
            }

        } else {

            visibility = false;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.deviation_spinner_item, deviationResponsibleEmployeeList);
        responsibleEmployeeSpinner.setAdapter(adapter);
        responsibleEmployeeSpinner.setSelection(position);
        responsibleEmployeeSpinner.setEnabled(true);

        responsibleEmployeeSpinner.setVisibility(visibility ? View.VISIBLE : View.GONE);
        responsibleEmployeeTitle.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Shown only for the two action statuses. Without a reminder date the text shows the
     * reminder_sent_at string, and tapping it opens showReminderDatePickerDialog.
     */
    private void populateReminder() {

        if (getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) || getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {

            reminderTitle.setVisibility(View.VISIBLE);
            reminderText.setVisibility(View.VISIBLE);

        } else {

            reminderTitle.setVisibility(View.GONE);
            reminderText.setVisibility(View.GONE);
        }

        if (deviation != null && deviation.getAction() != null && deviation.getAction().getReminderDate() != null) {

            reminderText.setText(DateHelper.formatYearMonthDay(deviation.getAction().getReminderDate()));

        } else {

            reminderText.setText(getResources().getString(R.string.reminder_sent_at));
        }

        reminderText.setEnabled(true);
    }

    /**
     * Same pattern as populateReminder for the Action's done-by date; tapping opens
     * showDeadlineDatePickerDialog.
     */
    private void populateDeadline() {

        if (getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) || getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {

            deadlineTitle.setVisibility(View.VISIBLE);
            deadlineText.setVisibility(View.VISIBLE);

        } else {

            deadlineTitle.setVisibility(View.GONE);
            deadlineText.setVisibility(View.GONE);
        }

        if (deviation != null && deviation.getAction() != null && deviation.getAction().getDoneByDate() != null) {

            deadlineText.setText(DateHelper.formatYearMonthDay(deviation.getAction().getDoneByDate()));

        } else {

            deadlineText.setText(getResources().getString(R.string.deadline_for_action));
        }

        deadlineText.setEnabled(true);
    }

    /**
     * Shown only for the two action statuses and only for a server-known record (id above 0); new
     * or app-created records keep it hidden.
     */
    private void populateActionReason() {

        if (getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) ||
                getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {

            if (deviation == null || deviation.getDeviationId() == null || deviation.getDeviationId() <= 0) {

                actionReasonTitle.setVisibility(View.GONE);
                actionReasonView.setVisibility(View.GONE);

            } else {

                actionReasonTitle.setVisibility(View.VISIBLE);
                actionReasonView.setVisibility(View.VISIBLE);
            }

        } else {

            actionReasonTitle.setVisibility(View.GONE);
            actionReasonView.setVisibility(View.GONE);
        }

        if (deviation != null && deviation.getAction() != null && deviation.getAction().getActionReason() != null) {

            actionReasonView.setText(deviation.getAction().getActionReason());

        } else {

            actionReasonView.setText("");
        }

        actionReasonView.setEnabled(true);
    }

    /**
     * Shown for the two action statuses, formatted as a plain integer with %d; for example a cost
     * of 1500 shows "1500".
     */
    private void populateEstimatedCost() {

        if (getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) ||
                getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {

            estimatedCostTitle.setVisibility(View.VISIBLE);
            estimatedCostView.setVisibility(View.VISIBLE);

        } else {

            estimatedCostTitle.setVisibility(View.GONE);
            estimatedCostView.setVisibility(View.GONE);
        }

        if (deviation != null && deviation.getAction() != null && deviation.getAction().getEstimatedCost() != null) {

            String estimatedCost = String.format("%d", deviation.getAction().getEstimatedCost());
            estimatedCostView.setText(estimatedCost);

        } else {

            estimatedCostView.setText("");
        }

        estimatedCostView.setEnabled(true);
    }

    /**
     * Maps each grade to its string resource; NOTSET and any other value fall to the
     * choose-severity text.
     */
    private String getGradeType(DeviationGradeType gradeTypeToParse) {
        String gradeType;

        switch (gradeTypeToParse) {

            case NOTE:
                gradeType = getResources().getString(R.string.note);
                break;

            case DEVIATION:
                gradeType = getResources().getString(R.string.deviation);
                break;

            case SEVEREDEVIATION:
                gradeType = getResources().getString(R.string.severe_deviation);
                break;

            case CRITICALDEVIATION:
                gradeType = getResources().getString(R.string.critical_deviation);
                break;

            default:
                gradeType = getResources().getString(R.string.choose_severity);
                break;
        }

        return gradeType;
    }

    /**
     * The stored grade is an ordinal index into DeviationGradeType.values(); an unset grade gives
     * "" so it matches no spinner row.
     */
    private String getGradeType() {

        if(deviation != null && deviation.getDeviationGradeType() != null) {

            return getGradeType(DeviationGradeType.values()[deviation.getDeviationGradeType()]);
        }

        return "";
    }

    /**
     * Maps each status to its string resource; any value without its own case gets the notset
     * text.
     */
    private String getStatus(DeviationStatusType statusToParse) {
        String status;

        switch (statusToParse) {

            case NotSet:
                status = getResources().getString(R.string.action_missing);
                break;

            case ActionInProgress:
                status = getResources().getString(R.string.actioninprogress);
                break;

            case Closed:
                status = getResources().getString(R.string.closed);
                break;

            case PlannedAction:
                status = getResources().getString(R.string.plannedaction);
                break;

            default:
                status = getResources().getString(R.string.notset);
                break;
        }

        return status;
    }

    /**
     * The stored status is an ordinal. The -1 written when the prompt is picked fails the >= 0
     * check and yields the choose-status text, which equals neither action status, so the action
     * fields stay hidden.
     */
    private String getStatus() {

        if(deviation != null && deviation.getDeviationStatusType() != null && deviation.getDeviationStatusType() >= 0) {

            return getStatus(DeviationStatusType.values()[deviation.getDeviationStatusType()]);
        }

        return getResources().getString(R.string.choose_status);
    }

    /**
     * Runs on a background thread. The picked image is decoded at a quarter of its width and
     * height (a 4000x3000 photo becomes 1000x750) and shown at once as a rotated thumbnail. It is
     * then saved to internal storage, and a DeviationPhoto pointing at the file is added to the
     * record.
     */
    @Background
    @Override
    public void onDeviationImageReceived(Uri uri) {

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            // A file that can't be opened or decoded as an image adds no photo.
            InputStream stream = getActivity().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            if (bitmap == null) {
                return;
            }
            DeviationImage imageToAdd = new DeviationImage();
            imageToAdd.name = "new";
            imageToAdd.thumbnail  = imageHelper.rotate(imageHelper.getThumbnail(bitmap, getContext().getResources().getDisplayMetrics().density));
            imageToAdd.isImage = true;
            // The row is added before the file is saved, so the first refresh shows it without a
            // path; the path and id are set further down and a second refresh follows.
            deviationImageList.add(imageToAdd);

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    adapterDeviationImages.replaceDataset(deviationImageList);
                }
            });

            // The file name comes from the bitmap object's hashCode, giving names such as "new_"
            // followed by that number.
            String photoName = "new_" + bitmap.hashCode();
            DeviationPhoto deviationPhoto = new DeviationPhoto();
            // Id 0 marks a photo not yet known to the server; setupDeviationImages rotates
            // thumbnails for such ids when the record is reopened.
            deviationPhoto.photoId = 0;
            deviationPhoto.filename = photoName;
            deviationPhoto.internalPath = imageHelper.saveToInternalStorage(bitmap, photoName);

            if (deviation.getDeviationPhotos() == null) {

                deviation.setDeviationPhotos(new ArrayList<DeviationPhoto>());
            }

            deviation.getDeviationPhotos().add(deviationPhoto);
            imageToAdd.path = deviationPhoto.internalPath;
            imageToAdd.photoId = deviationPhoto.photoId;

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    adapterDeviationImages.replaceDataset(deviationImageList);
                }
            });

        } catch (IOException ioException) {

        }
    }

    /**
     * Runs on a background thread. Only the first photo whose internalPath equals the given text
     * is removed, and the loop stops there; the adapter is then handed the current row list.
     */
    @Background
    @Override
    public void onDeviationImageDeleted(String path) {

        if (deviation != null && deviation.getDeviationPhotos() != null) {

            for (int i = 0; i < deviation.getDeviationPhotos().size(); i++) {

                // Paths are compared by their text. deviationImageList itself is not changed here.
                if (path.equals(deviation.getDeviationPhotos().get(i).internalPath)) {

                    deviation.getDeviationPhotos().remove(i);
                    break;
                }
            }
        }

        // The adapter refresh is posted to the main thread because this method runs on a
        // background thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                adapterDeviationImages.replaceDataset(deviationImageList);
            }
        });
    }
}
