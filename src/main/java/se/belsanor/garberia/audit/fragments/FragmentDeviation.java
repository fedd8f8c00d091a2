/*
 * Drives a single form that creates or edits one deviation record, with photos, dates and
 * status-dependent follow-up fields. init runs once the views are bound. It picks the deviation
 * from a local id, a JSON argument or a fresh object, fills in missing defaults, queues two serial
 * background image tasks and then fills the widgets through the populate methods. Text-change and
 * item-select callbacks write user input straight back into the shared deviation field, and a
 * status change re-runs the populate methods that depend on status. The save button validates,
 * asks whether to check in, and then either stores the deviation locally or hands a clone to a
 * background check-in before the form is reset or the host activity closes.
 */
package se.belsanor.garberia.audit.fragments;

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

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit;
import se.belsanor.garberia.audit.activities.ActivityDeviation;
import se.belsanor.garberia.audit.activities.ActivityMain;
import se.belsanor.garberia.audit.adapters.AdapterRecycleViewDeviationImages;
import se.belsanor.garberia.audit.enums.CreatedByType;
import se.belsanor.garberia.audit.enums.DeviationGradeType;
import se.belsanor.garberia.audit.enums.DeviationStatus;
import se.belsanor.garberia.audit.enums.DeviationStatusType;
import se.belsanor.garberia.audit.helpers.DateHelper;
import se.belsanor.garberia.audit.helpers.ImageHelper;
import se.belsanor.garberia.audit.helpers.ValidationHelper;
import se.belsanor.garberia.audit.listeners.OnDeviationImageDeletedListener;
import se.belsanor.garberia.audit.listeners.OnDeviationImageReceivedListener;
import se.belsanor.garberia.audit.model.Action;
import se.belsanor.garberia.audit.model.ActionType;
import se.belsanor.garberia.audit.model.Competence;
import se.belsanor.garberia.audit.model.ControlInstance;
import se.belsanor.garberia.audit.model.DelegatedRole;
import se.belsanor.garberia.audit.model.Deviation;
import se.belsanor.garberia.audit.model.DeviationImage;
import se.belsanor.garberia.audit.model.DeviationPhoto;
import se.belsanor.garberia.audit.model.DeviationSource;
import se.belsanor.garberia.audit.model.IdName;
import se.belsanor.garberia.audit.model.Location;
import se.belsanor.garberia.audit.model.OrganizationalData;
import se.belsanor.garberia.audit.model.Role;
import se.belsanor.garberia.audit.model.SharedPreferenceBean;
import se.belsanor.garberia.audit.model.User;
import se.belsanor.garberia.audit.service.DeviationService;
import se.belsanor.garberia.audit.service.PhotoDataService;

/**
 * Fragment for creating and editing a deviation.
 */
@EFragment(R.layout.fragment_deviation)
public class FragmentDeviation extends FragmentBase implements OnDeviationImageReceivedListener, OnDeviationImageDeletedListener {

    /**
     * Set to true by init when an instance argument is present. It makes populateView choose the
     * control-point layout and changes which spinners the populate methods enable or show.
     */
    Boolean cameFromControl = false;
    Boolean assignedDeviation = false;
    /**
     * Backing list of the horizontal image strip, shared by the background image tasks and the
     * adapter. Slot 0 holds the "photo" entry, the next slots hold one entry per stored photo, and
     * newly picked images are appended at the end. resetDeviation replaces it with an empty list.
     */
    List<DeviationImage> deviationImageList = new ArrayList<>();
    /**
     * Labels for the source spinner: a prompt at position 0, one label per source, and an "add
     * new" item last. Spinner position p maps to source index p - 1, so the add-new item sits at
     * index size - 2. For example, 3 sources give 5 labels, and position 4 gives index 3 = 5 - 2.
     */
    ArrayList<String> deviationSourceItems = new ArrayList<>();
    /**
     * Same layout as deviationSourceItems (prompt, competences, "add new"), rebuilt by
     * populateCompetenceName and read by the competence spinner listener to spot the add-new
     * position.
     */
    ArrayList<String> competenceList = new ArrayList<>();
    /**
     * Same layout as deviationSourceItems for locations, rebuilt by populateLocation and read by
     * the location spinner listener.
     */
    ArrayList<String> deviationLocationList = new ArrayList<>();
    /**
     * Prompt followed by role names, and possibly one extra trailing entry for a delegated role
     * that is not in the stored roles.
     */
    ArrayList<String> deviationResponsibleRoleList = new ArrayList<>();
    /**
     * Only shown while a check-in runs. It is dismissed by onSavedExternalDeviation, or directly
     * when cloning the deviation fails.
     */
    ProgressDialog progressDialog;


    /**
     * Adapters.
     */
    @Bean
    AdapterRecycleViewDeviationImages adapterDeviationImages;

    /**
     * Fragment arguments.
     */
    @FragmentArg("instanceArgument")
    String instanceString;

    /**
     * JSON of a deviation. init parses it only when no deviationId argument is given.
     */
    @FragmentArg("deviationArgument")
    String deviationString;

    /**
     * Id of a deviation to load from local storage. init checks it before deviationString, so it
     * wins when both are passed.
     */
    @FragmentArg("deviationIdArgument")
    String deviationId;

    /**
     * Injected RecycleView.
     */
    @ViewById(R.id.deviation_image_grid)
    RecyclerView imageRecyclerView;

    @App
    public ApplicationAudit application;

    /**
     * Source of the organisational data (sources, competences, locations, roles, users) and of the
     * customer and object ids. The spinner listeners index into the lists read from here, so those
     * lists must keep the order the populate methods used when building the labels.
     */
    @Bean
    public SharedPreferenceBean sharedPreferencesBean;

    /**
     * Loads, saves, decodes, thumbnails and rotates the bitmaps used in the image strip.
     */
    @Bean
    public ImageHelper imageHelper;

    /**
     * Reads and stores deviations locally and performs the check-in used by checkInDeviation.
     */
    @Bean
    public DeviationService deviationService;

    /**
     * Supplies base64 photo data for photos that have a server id but no local file yet.
     */
    @Bean
    PhotoDataService photoDataService;

    /**
     * Produces the error text shown by validateForExternal. An empty string means the deviation
     * passed.
     */
    @Bean
    ValidationHelper validationHelper;

    @ViewById(R.id.deviationSourceSpinner)
    AppCompatSpinner sourceSpinner;

    @ViewById(R.id.deviationSourceTitle)
    TextView sourceTitle;

    /**
     * Free-text source field. It is shown when the "add new" item is selected or when the
     * deviation carries a source that matches no listed entry.
     */
    @ViewById(R.id.deviationSourceInput)
    EditText deviationSourceInput;

    /**
     * Acts as a button: a click opens the discovered-date picker unless the date is locked.
     */
    @ViewById(R.id.deviationDiscoveredDateText)
    TextView discoveredDateView;

    @ViewById(R.id.deviationDiscoveredDateTitle)
    TextView discoveredDateTitle;

    @ViewById(R.id.deviationCompetenceSpinner)
    AppCompatSpinner competenceSpinner;

    @ViewById(R.id.deviationCompetenceTitle)
    TextView competenceTitle;

    /**
     * Free-text competence field, shown only while the "add new" competence item is selected or a
     * free-text competence is loaded.
     */
    @ViewById(R.id.deviationCompetenceInput)
    EditText deviationCompetenceInput;

    @ViewById(R.id.deviationLocationSpinner)
    AppCompatSpinner locationSpinner;

    @ViewById(R.id.deviationLocationTitle)
    TextView locationTitle;

    /**
     * Free-text location field, the counterpart of deviationCompetenceInput for locations.
     */
    @ViewById(R.id.deviationLocationInput)
    EditText deviationLocationInput;

    /**
     * Shows the creator's full name read-only. It is hidden together with its title when no
     * complete name is known.
     */
    @ViewById(R.id.deviationCreatedByText)
    EditText createdByView;

    @ViewById(R.id.deviationCreatedByTitle)
    TextView createdByTitle;

    @ViewById(R.id.deviationGradeTypeSpinner)
    AppCompatSpinner gradeTypeSpinner;

    @ViewById(R.id.deviationStatusSpinner)
    AppCompatSpinner statusSpinner;

    @ViewById(R.id.deviationActionTypeTitle)
    TextView actionTypeSpinnerTitle;

    @ViewById(R.id.deviationActionTypeSpinner)
    AppCompatSpinner actionTypeSpinner;

    @ViewById(R.id.deviationActionTypeOtherTitle)
    TextView deviationActionTypeOtherTitle;

    /**
     * Free text describing how the deviation is handled. Its title text depends on whether the
     * action-type spinner is visible.
     */
    @ViewById(R.id.deviationActionTypeOtherText)
    EditText actionTypeOtherView;

    @ViewById(R.id.deviationDescriptionText)
    EditText descriptionView;

    @ViewById(R.id.deviationInstructionsText)
    EditText instructionsView;

    /**
     * Acts as a button that opens the reminder date picker. Its text is either a formatted date or
     * a placeholder label.
     */
    @ViewById(R.id.deviationReminderText)
    TextView reminderText;

    @ViewById(R.id.deviationReminderSentTitle)
    TextView reminderTitle;

    /**
     * Acts as a button that opens the deadline date picker, with the same date-or-label text as
     * reminderText.
     */
    @ViewById(R.id.deviationDeadlineText)
    TextView deadlineText;

    @ViewById(R.id.deviationDeadlineTitle)
    TextView deadlineTitle;

    @ViewById(R.id.deviationResponsibleEmployeeSpinner)
    AppCompatSpinner responsibleEmployeeSpinner;

    @ViewById(R.id.deviationResponsibleEmployeeTitle)
    TextView responsibleEmployeeTitle;

    @ViewById(R.id.deviationResponsibleRoleTitle)
    TextView responsibleRoleTitle;

    @ViewById(R.id.deviationResponsibleRoleSpinner)
    AppCompatSpinner responsibleRoleSpinner;

    @ViewById(R.id.deviationActionReasonText)
    EditText actionReasonView;

    @ViewById(R.id.deviationActionReasonTitle)
    TextView actionReasonTitle;

    @ViewById(R.id.deviationEstimatedCostText)
    EditText estimatedCostView;

    @ViewById(R.id.deviationEstimatedCostTitle)
    TextView estimatedCostTitle;

    /**
     * Root container of the layout. It is used for the fade animations and as the starting point
     * of setupUI; it is null before the views are bound.
     */
    @ViewById(R.id.fragment_container)
    LinearLayout fragmentContainer;

    @ViewById(R.id.save_button)
    AppCompatButton saveButton;

    @ViewById(R.id.clear_button)
    AppCompatButton clearButton;


    /**
     * Text colour of a discovered date that cannot be edited.
     */
    @ColorRes(R.color.colorAccentLight)
    int colorAccentLight;

    /**
     * Colour applied to the dialog buttons once each dialog is shown.
     */
    @ColorRes(R.color.colorPrimary)
    int colorPrimary;


    /**
     * Text colour of a discovered date that can still be edited.
     */
    @ColorRes(R.color.colorLightBlue)
    int colorLightBlue;

    /**
     * The single model object every callback writes into. init assigns it, resetDeviation nulls it
     * before calling init again, and several handlers recreate it when they find it null.
     */
    private Deviation deviation;
    /**
     * Snapshot of the organisational data taken in init. populateSource, populateCompetenceName
     * and populateLocation append unknown entries to it and write it back to preferences.
     */
    private OrganizationalData organizationalData;
    /**
     * Parsed from the instance argument. It supplies the action types listed in the action-type
     * spinner and the suggested grade used by populateDeviationGradeText.
     */
    private ControlInstance controlInstance;

    /**
     * Creates a FragmentDeviation instance.
     *
     * @param index the fragment index.
     * @return a newly created FragmentDeviation instance.
     */
    public static FragmentDeviation newInstance(int index) {
        // FragmentDeviation_ is instantiated instead of this class because that subclass carries
        // the wiring of the annotated fields, views and callbacks.
        FragmentDeviation fragment = new FragmentDeviation_();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Walks the view tree depth-first. Every view that is not an EditText gets a touch listener
     * that hides the keyboard, so tapping anywhere outside a text box closes it. Any touch
     * listener such a view already had is replaced.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    FragmentDeviation.hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so spinners, buttons and the
                    // date texts still get their normal clicks.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * The window token comes from the currently focused view. With no focused view there is
     * nothing to hide from, and the guard avoids calling through a null focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void willBeDisplayed() {
        // The container is null until the views are bound, so no animation is attempted before
        // that.
        if (fragmentContainer != null) {
            // Fade in.
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    @Override
    public void willBeHidden() {
        // Same guard as willBeDisplayed, since the fragment can be hidden before its views exist.
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * The order of steps matters. The control instance must be known before the deviation branch,
     * because the JSON path reads it. Defaults and the Action must exist before the image tasks
     * and populateView read the deviation. resetDeviation calls this method again to rebuild the
     * form.
     */
    @AfterViews
    public void init() {

        organizationalData = sharedPreferencesBean.getOrganisationalData();

        // A control instance puts the form into control-point mode. Both this branch and the id
        // branch cast the host to ActivityDeviation, so only that activity may pass these
        // arguments.
        if (instanceString != null) {
            controlInstance = new Gson().fromJson(instanceString, ControlInstance.class);
            ((ActivityDeviation) getActivity()).controlInstance = controlInstance;
            cameFromControl = true;
        }

        // The id must resolve to a stored deviation, because its name and discovered date are read
        // right away for the title and the subtitle.
        if (deviationId != null) {
            deviation = deviationService.getLocalDeviation(deviationId);
            ((ActivityDeviation) getActivity()).deviation = deviation;

            getActivity().setTitle(deviation.getName());
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(DateHelper.formatYearMonthDay(deviation.getDiscoveredDate()));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);

        } else if (deviationString != null) {
            // Parsed deviations count as coming from a control only if an instance argument was
            // parsed above. Those get the CheckingRecord created-by type.
            deviation = new Gson().fromJson(deviationString, Deviation.class);
            ((ActivityDeviation) getActivity()).deviation = deviation;

            cameFromControl = (controlInstance != null);
            if (cameFromControl)
                deviation.setCreatedByType(CreatedByType.CheckingRecord);
        } else {
            // With no arguments, a blank deviation marked Discovered is created. This is also what
            // resetDeviation ends up with when no arguments were passed.
            deviation = new Deviation();
            deviation.setCreatedByType(CreatedByType.Discovered);
        }

        // Customer and object ids are filled in only when missing, so loaded values are kept.
        // saveDeviation later overwrites the object id in every case.
        if (deviation.getCustomerId() == null)
            deviation.setCustomerId(sharedPreferencesBean.getCustomerId());

        if (deviation.getOrganizationObjectId() == null)
            deviation.setOrganizationObjectId(sharedPreferencesBean.getObjectId());

        // Guarantees an Action, so the populate methods and the date, instruction, reason and cost
        // handlers can reach it without a null check.
        if (deviation.getAction() == null)
            deviation.setAction(new Action());

        //Populate photos
        loadImagePlaceHolders();

        setupDeviationImages();

        populateView();


        // Runs after populating, so the keyboard-hiding listeners cover the views that are now
        // filled in.
        setupUI(fragmentContainer);
    }

    /**
     * Relies on init having assigned deviation, since it has no null check of its own.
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
     * The instruction text is stored twice: on the deviation as actionInstruction and on its
     * Action. populateInstructions reads only the Action copy.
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
     * A text that does not parse as an int is ignored, and the previous cost stays in the model.
     * This covers an empty field, non-digits and values outside the int range; for example,
     * clearing the field to "" leaves the old number in place.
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
     * Position 0 is the prompt and leaves the stored action type unchanged. Position p maps to
     * controlInstance.getActionTypes().get(p - 1), in the order populateActionType listed them.
     * The chosen type gets its name from the first language entry and its id from actionTypeId
     * before it is stored. Without a control instance nothing is written.
     */
    @ItemSelect(R.id.deviationActionTypeSpinner)
    public void deviationActionTypeSpinnerValueChanged(boolean itemSelected, int selectedItemPosition) {
        if (controlInstance != null && deviation != null && selectedItemPosition != 0) {
            ActionType actionType = controlInstance.getActionTypes().get(selectedItemPosition - 1);
            actionType.setName(actionType.getValueLanguages().get(0).getName());
            actionType.setId(actionType.getActionTypeId());

            deviation.setActionType(actionType);
        }
    }

    /**
     * Spinner position p maps to competence index p - 1. Index size - 2 is the "add new" item,
     * which shows the free-text field and keeps the current competence. For example, two
     * competences give [prompt, A, B, add new]; position 3 gives index 2 = 4 - 2. Other indexes
     * pick from the competences in preferences, which already include any entry
     * populateCompetenceName appended and saved.
     */
    @ItemSelect(R.id.deviationCompetenceSpinner)
    public void deviationCompetenceSpinnerValueChanged(boolean itemSelected, int selectedItemPosition) {
        int pos = selectedItemPosition - 1;

        // The free-text field is hidden first, so it stays visible only while the add-new item is
        // selected.
        deviationCompetenceInput.setVisibility(View.GONE);

        if (deviation != null && pos >= 0) {
            if (pos == competenceList.size() - 2) {
                deviationCompetenceInput.setVisibility(View.VISIBLE);
            } else {
                deviation.setCompetence(sharedPreferencesBean.getOrganisationalData().getCompetences().get(pos));
            }
        } else {
            deviation.setCompetence(null);
        }
    }

    /**
     * A missing competence is created with id 0. The id is forced to 0 on every edit, so typed
     * text always counts as a free-text competence, even if a listed one was selected before.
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
     * Same position mapping as the competence spinner, using deviationLocationList and the
     * locations in preferences. Choosing the prompt clears the location.
     */
    @ItemSelect(R.id.deviationLocationSpinner)
    public void deviationLocationSpinnerValueChanged(boolean itemSelected, int selectedItemPosition) {
        int pos = selectedItemPosition - 1;

        if (deviation != null && pos >= 0) {
            if (pos == deviationLocationList.size() - 2) {
                deviationLocationInput.setVisibility(View.VISIBLE);
            } else {
                deviation.setLocation(sharedPreferencesBean.getOrganisationalData().getLocations().get(pos));
            }
        } else {
            deviation.setLocation(null);
        }
    }

    @AfterTextChange(R.id.deviationLocationInput)
    public void deviationLocationInputTextChange(Editable text, TextView textView) {
        // Same pattern as the competence input: id 0 marks a typed location that is not in the
        // list.
        if (deviation.getLocation() == null) {
            Location location = new Location();
            location.setId(0);
            deviation.setLocation(location);
        }
        deviation.getLocation().setName(text.toString());
        deviation.getLocation().setId(0);
    }

    /**
     * Add-new clears the source id and shows the free-text field. A listed source sets both the
     * bare id and an IdName copy of its id and name. The prompt clears only the id and leaves any
     * source object in place.
     */
    @ItemSelect(R.id.deviationSourceSpinner)
    public void deviationSourceSpinnerValueChanged(boolean itemSelected, int selectedItemPosition) {
        int pos = selectedItemPosition - 1;

        if (deviation != null && pos >= 0) {
            if (pos == deviationSourceItems.size() - 2) {
                deviationSourceInput.setVisibility(View.VISIBLE);
                deviation.setDeviationSourceId(null);
            } else {
                deviation.setDeviationSourceId(sharedPreferencesBean.getOrganisationalData().getDeviationSources().get(pos).getId());

                DeviationSource deviationSource = sharedPreferencesBean.getOrganisationalData().getDeviationSources().get(pos);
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
     * Typed text keeps id 0 on both the source object and the bare source id, which marks it as
     * free text.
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
     * The grade list has no prompt and follows the enum order, so the position is stored directly
     * as the DeviationGradeType ordinal.
     */
    @ItemSelect(R.id.deviationGradeTypeSpinner)
    public void deviationGradeTypeSpinnerValueChanged(boolean itemSelected, int selectedItemPosition) {
        if (deviation != null) {
            deviation.setDeviationGradeType(selectedItemPosition);
        }
    }

    /**
     * Item 0 is the prompt, so subtracting one yields the status ordinal, and the prompt stores
     * -1, which getStatus treats as no status. The dependent fields are then rebuilt so they
     * appear only for planned or in-progress actions. The action reason is skipped in control
     * mode, whose layout hides it.
     */
    @ItemSelect(R.id.deviationStatusSpinner)
    public void deviationStatusSpinnerValueChanged(boolean itemSelected, int selectedItemPosition) {
        if (deviation != null) {
            deviation.setDeviationStatusType(selectedItemPosition - 1);
            populateResponsibleRole();
            populateResponsibleEmployee();
            populateReminder();
            populateDeadline();
            populateEstimatedCost();

            if (!cameFromControl)
                populateActionReason();
        }
    }

    @ItemSelect(R.id.deviationResponsibleRoleSpinner)
    public void deviationResponsibleRoleSpinnerValueChanged(boolean itemSelected, int selectedItemPosition) {
        // A position past the stored roles is the deviation's own role, which
        // populateResponsibleRole appends when it is missing from them; it stays as it is.
        if (deviation != null && selectedItemPosition != 0 && selectedItemPosition <= sharedPreferencesBean.getOrganisationalData().getRoles().size()) {
            DelegatedRole delegatedRole = new DelegatedRole();

            List<Role> roleList = sharedPreferencesBean.getOrganisationalData().getRoles();

            // The role's id and name are copied into a new DelegatedRole, and the bare delegated
            // role id is kept equal to it.
            delegatedRole.setId(roleList.get(selectedItemPosition - 1).getId());
            delegatedRole.setName(sharedPreferencesBean.getOrganisationalData().getRoles().get(selectedItemPosition - 1).getName());

            deviation.setDelegatedRole(delegatedRole);
            deviation.setDelegatedRoleId(delegatedRole.getId());
        } else if (deviation != null && selectedItemPosition == 0) {
            deviation.setDelegatedRole(null);
            deviation.setDelegatedRoleId(null);
        }
    }

    @ItemSelect(R.id.deviationResponsibleEmployeeSpinner)
    public void deviationResponsibleEmployeeSpinnerValueChanged(boolean itemSelected, int selectedItemPosition) {
        // Position p maps to users.get(p - 1), in the order populateResponsibleEmployee listed
        // them. The prompt clears the delegated user.
        if (deviation != null && selectedItemPosition != 0) {
            deviation.setDelegatedUserId(sharedPreferencesBean.getOrganisationalData().getUsers().get(selectedItemPosition - 1).getId());
        } else if (deviation != null) {
            deviation.setDelegatedUserId(null);
        }
    }

    /**
     * Builds the initial strip on the serial image queue. A "photo" entry goes in at slot 0, then
     * one placeholder thumbnail for each stored photo at slots 1 to n; for example, two photos
     * give [photo, placeholder, placeholder]. The adapter and the horizontal layout are then
     * attached on the UI thread.
     */
    @Background(serial = "deviationImages")
    public void loadImagePlaceHolders() {
        DeviationImage imageToAdd = new DeviationImage();
        imageToAdd.name = "photo";
        deviationImageList.add(0, imageToAdd);

        if (deviation != null && deviation.getDeviationPhotos() != null) {
            for (int i = 1; i <= deviation.getDeviationPhotos().size(); i++) {
                DeviationImage image = new DeviationImage();
                image.name = "placeholder";
                image.isImage = true;
                image.thumbnail = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_photo_placeholder);
                deviationImageList.add(i, image);
            }
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                // The recycler view may not be bound yet, or may already be gone, when this runs.
                // In that case the list stays filled but is not handed over.
                if (imageRecyclerView != null) {
                    imageRecyclerView.setLayoutManager(layoutManager);
                    imageRecyclerView.setAdapter(adapterDeviationImages);
                    imageRecyclerView.setNestedScrollingEnabled(false);
                    adapterDeviationImages.replaceDataset(deviationImageList);
                }
            }
        });
    }

    /**
     * For each stored photo, a bitmap is taken from its local file if it has one. Otherwise, for a
     * positive photo id, base64 data is fetched, decoded, saved to internal storage and the new
     * path recorded. The placeholder at the matching slot is then swapped for a real thumbnail,
     * and the strip is refreshed after each photo, so images appear one at a time.
     */
    @Background(serial = "deviationImages")
    public void setupDeviationImages() {
        // Registers this fragment so deletions from the strip reach onDeviationImageDeleted.
        adapterDeviationImages.setOnDeviationImageDeletedListener(this);

        if (deviation != null && deviation.getDeviationPhotos() != null) {
            for (int i = 0; i < deviation.getDeviationPhotos().size(); i++) {
                DeviationPhoto deviationPhoto = deviation.getDeviationPhotos().get(i);

                DeviationImage image = new DeviationImage();
                image.name = "befintlig";
                image.isImage = true;
                image.path = deviationPhoto.internalPath;
                image.photoId = deviationPhoto.photoId;

                Bitmap bitmap = null;

                // A local file takes precedence, which avoids fetching photos that are already on
                // the device.
                if (deviationPhoto.internalPath != null && !deviationPhoto.internalPath.isEmpty()) {

                    bitmap = imageHelper.loadImageFromStorage(deviationPhoto.internalPath);
                } else {
                    if (deviationPhoto.photoId > 0) {
                        deviationPhoto.photoData = photoDataService.getPhotoData(deviationPhoto.photoId);
                        bitmap = imageHelper.convertFromBase64(deviationPhoto.photoData);
                        if (bitmap != null) {
                            // Without a stored filename, the file is named after the photo id; for
                            // example, photoId 42 gives "ex_42".
                            String filename = (deviationPhoto.filename == null || deviationPhoto.filename.isEmpty())
                                    ? "ex_" + deviationPhoto.photoId
                                    : deviationPhoto.filename;
                            deviationPhoto.internalPath = imageHelper.saveToInternalStorage(bitmap, filename);
                            image.path = deviationPhoto.internalPath;

                            // Once the file is saved, the base64 string is dropped, and the path
                            // becomes the way to reach the image.
                            deviationPhoto.photoData = "";
                        }
                    }
                }

                // When no bitmap was obtained, the placeholder stays in its slot and the strip
                // keeps showing it.
                if (bitmap != null) {
                    // Photos with a positive server id keep their orientation. Others get the same
                    // rotation that onDeviationImageReceived applies to newly picked images.
                    if (deviationPhoto.photoId != null && deviationPhoto.photoId > 0) {
                        image.thumbnail = imageHelper.getThumbnail(bitmap,
                                ApplicationAudit.GLOBAL_APP_CONTEXT.getResources().getDisplayMetrics().density);
                    } else {
                        image.thumbnail = imageHelper.rotate(imageHelper.getThumbnail(bitmap,
                                ApplicationAudit.GLOBAL_APP_CONTEXT.getResources().getDisplayMetrics().density));
                    }
                    // Slot i + 1 is the placeholder that loadImagePlaceHolders put there for photo
                    // i, because slot 0 holds the "photo" entry. Removing it and then inserting at
                    // the same index keeps the order of the photos. This relies on
                    // loadImagePlaceHolders having filled the list, which the shared serial queue
                    // of both background tasks ensures.
                    deviationImageList.remove(i + 1);
                    deviationImageList.add(i + 1, image);
                }

                // The loop stops once the fragment is detached, because runOnUiThread needs the
                // activity.
                if (getActivity() == null)
                    break;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        if (imageRecyclerView != null) {
                            imageRecyclerView.setLayoutManager(layoutManager);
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
     * The picker starts at the stored reminder date, or at today when there is none. On set, the
     * chosen date goes into both the text and the Action, creating the deviation or the Action if
     * either is missing.
     */
    @Click(R.id.deviationReminderText)
    public void showReminderDatePickerDialog(View v) {
        Date today = new Date();
        String dateIsoString = deviation != null && deviation.getAction() != null && deviation.getAction().getReminderDate() != null ?
                DateHelper.formatYearMonthDay(deviation.getAction().getReminderDate()) :
                DateHelper.formatYearMonthDay(today);
        // DateHelper.formatYearMonthDay output is split on "-" into year, month and day. The month
        // is one-based there, while DatePickerDialog expects a zero-based month, hence the minus
        // one.
        String[] datePieces = dateIsoString.split("-");

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                if (reminderText != null) {
                    // The month passed in is already zero-based, as GregorianCalendar expects. The
                    // time part is midnight of that day in the device's time zone.
                    Date date = new GregorianCalendar(year, month, day).getTime();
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
        }, Integer.parseInt(datePieces[0]), Integer.parseInt(datePieces[1]) - 1, Integer.parseInt(datePieces[2]));
        datePickerDialog.show();
    }

    /**
     * Only deviations that are new (null id) or created in the app can change their discovered
     * date. This matches the colour set by populateDiscoveredDate.
     */
    @Click(R.id.deviationDiscoveredDateText)
    public void showDiscoveredDatePickerDialog(View v) {

        if (deviation != null &&
                deviation.getDeviationId() != null &&
                !deviation.getIsAppExternal()) {
            return;
        }

        Date today = new Date();
        String dateIsoString = deviation != null && deviation.getDiscoveredDate() != null ?
                DateHelper.formatYearMonthDay(deviation.getDiscoveredDate()) :
                DateHelper.formatYearMonthDay(today);
        // Same split as the reminder picker; for example, a month piece "03" parses to 3, and 2 is
        // passed to the dialog.
        String[] datePieces = dateIsoString.split("-");

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                if (discoveredDateView != null) {
                    Date date = new GregorianCalendar(year, month, day).getTime();
                    discoveredDateView.setText(DateHelper.formatYearMonthDay(date));

                    if (deviation == null) {
                        deviation = new Deviation();
                    }

                    deviation.setDiscoveredDate(date);
                }
            }
        }, Integer.parseInt(datePieces[0]), Integer.parseInt(datePieces[1]) - 1, Integer.parseInt(datePieces[2]));
        datePickerDialog.show();
    }

    /**
     * Same flow as the reminder picker, but it reads and writes the Action's done-by date.
     */
    @Click(R.id.deviationDeadlineText)
    public void showDeadlineDatePickerDialog(View v) {
        Date today = new Date();
        String dateIsoString = deviation != null && deviation.getAction() != null && deviation.getAction().getDoneByDate() != null ?
                DateHelper.formatYearMonthDay(deviation.getAction().getDoneByDate()) :
                DateHelper.formatYearMonthDay(today);
        String[] datePieces = dateIsoString.split("-");

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                if (deadlineText != null) {
                    Date date = new GregorianCalendar(year, month, day).getTime();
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
        }, Integer.parseInt(datePieces[0]), Integer.parseInt(datePieces[1]) - 1, Integer.parseInt(datePieces[2]));
        datePickerDialog.show();
    }


    private void populateView() {
        // Control mode gets the reduced layout. Both other branches use the external layout,
        // whatever the created-by type is.
        if (cameFromControl) {
            populateViewForControlPointDeviation();
        } else if (deviation.getCreatedByType() == CreatedByType.Discovered) {
            populateViewForExternalDeviation();
        } else {
            populateViewForExternalDeviation();
        }
    }

    /**
     * Fills every field of the full form, then wires the buttons. Setting the status spinner
     * selection here later fires the status listener, which rebuilds the status-dependent fields.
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
            public void onClick(View view) {
                // The check-in question only appears once validation finds no errors.
                if (validateForExternal())
                    showShouldCheckInDialog();
            }
        });

        // Only a deviation without an id can be cleared. For a saved one the clear button is
        // hidden.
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

    /**
     * Returns true when the error text is empty. Otherwise it shows the whole text in one dialog
     * and returns false, and the save flow stops.
     */
    public boolean validateForExternal() {
        String errors = validationHelper.validateDeviationAndGetErrorMessages(deviation);

        if (errors.isEmpty()) {
            return true;
        }
        showValidationMessages(errors);
        return false;
    }

    private void showValidationMessages(String errors) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();

        alertDialog.setTitle(getResources().getString(R.string.validationerror));
        alertDialog.setMessage(errors);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        // Buttons only exist once the dialog is shown, so the colour is applied in the show
        // callback.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(colorPrimary);
            }
        });

        alertDialog.show();
    }

    /**
     * The deviation's name becomes the control point name when that is non-empty, and the
     * description otherwise. The status is marked Modified. A deviation without an id is stamped
     * as app-external, gets the customer id and a negative temporary id, and gets today as its
     * discovered date if none was chosen. It is then either checked in from a clone or stored
     * locally.
     */
    private void saveDeviation(boolean checkIn) {


        if (deviation.controlPoint != null &&
                deviation.controlPoint.getName() != null &&
                !deviation.controlPoint.getName().isEmpty())
            deviation.name = deviation.controlPoint.getName();
        else
            deviation.name = deviation.description;

        deviation.setDeviationStatus(DeviationStatus.Modified);
        deviation.setOrganizationObjectId(sharedPreferencesBean.getObjectId());
        if (deviation.getDeviationId() == null) {
            deviation.isAppExternal = true;
            deviation.setCustomerId(sharedPreferencesBean.getCustomerId());
            // Temporary ids are never positive. Checks elsewhere in this fragment, such as in
            // populateSource, populateDescription and populateActionReason, treat only ids above 0
            // as server ids.
            deviation.setDeviationId(generateTempId(deviation));

            if (deviation.getDiscoveredDate() == null) {
                deviation.setDiscoveredDate(new Date());
            }
        }

        if (checkIn) {
            try {
                // checkInDeviation is handed the clone, not the deviation field itself.
                Deviation deviationToCheckIn = (Deviation) deviation.clone();

                // The progress dialog is shown before the background call starts and is closed in
                // onSavedExternalDeviation.
                progressDialog = ProgressDialog.show(getContext(), "", "Loading...", true);

                checkInDeviation(deviationToCheckIn);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } else {
            // Without a check-in, the deviation is stored locally on the calling thread before the
            // form finishes.
            deviationService.storeDeviationLocally(deviation);
            onSavedExternalDeviation();
        }
    }

    /**
     * Runs on the UI thread, so checkInDeviation can call it from the background. Inside
     * ActivityMain the form is reset and the bottom navigation moves to its first item; any other
     * host activity is finished.
     */
    @UiThread
    void onSavedExternalDeviation() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (getActivity() instanceof ActivityMain) {
            resetDeviation();
            final ActivityMain activity = (ActivityMain) getActivity();
            activity.bottomNavigation.setCurrentItem(0);
            activity.onSavedDeviation();
        } else {
            getActivity().finish();
        }
    }

    /**
     * A failed check-in falls back to local storage, so the deviation is kept either way. The form
     * then finishes in both cases.
     */
    @Background
    void checkInDeviation(Deviation deviationToCheckIn) {
        boolean result = deviationService.checkInDeviation(deviationToCheckIn);
        if (!result) {
            deviationService.storeDeviationLocally(deviationToCheckIn);
        }
        onSavedExternalDeviation();
    }

    /**
     * Yes checks the deviation in, No stores it only on the device. Both answers go through
     * saveDeviation.
     */
    public void showShouldCheckInDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.checkin_deviation));

        // Yes
        builder.setPositiveButton(
                getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveDeviation(true);
                    }
                });

        // No
        builder.setNegativeButton(
                getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveDeviation(false);
                    }
                });

        AlertDialog alertDialog = builder.create();
        final AlertDialog dialog = alertDialog;

        // Button colours are set in the show callback because the buttons do not exist before
        // that.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colorPrimary);
            }
        });

        alertDialog.show();
    }

    /**
     * The image list is replaced as well, so the old placeholders do not carry over when init runs
     * loadImagePlaceHolders again. init then rebuilds from the fragment arguments.
     */
    private void resetDeviation() {
        deviation = null;
        deviationImageList = new ArrayList<>();
        init();
    }

    /**
     * The result lies between -999999998 and 0. For example, a draw of 123456 yields -123456. The
     * seed is the current time in milliseconds.
     */
    private Integer generateTempId(Deviation deviation) {
        Random random = new Random(System.currentTimeMillis());
        return -random.nextInt(999999999);
    }

    /**
     * The control-point layout hides the discovery, competence, location, creator, action reason,
     * source and button fields. The role, employee, reminder, deadline and cost fields are shown
     * only when the status is PlannedAction or ActionInProgress.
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

        // The statuses are compared by their display labels. getStatus() returns the label of the
        // stored status, or the prompt when there is none.
        if (!getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) &&
                !getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {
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

        } else {
            populateResponsibleRole();

            populateResponsibleEmployee();

            populateReminder();

            populateDeadline();

            populateEstimatedCost();
        }

    }

    /**
     * Builds the source spinner along two paths. When the deviation has a source id, every source
     * is listed and the matching one is selected. Otherwise, outside control mode, every source
     * plus "add new" is listed, and the add-new item is selected whenever a source object exists.
     * The selection set at the end later fires deviationSourceSpinnerValueChanged, which writes
     * the choice back.
     */
    private void populateSource() {
        deviationSourceItems = new ArrayList<>();
        deviationSourceItems.add(getResources().getString(R.string.choose_source));
        int positionToSet = 0;
        boolean isEnabled = true;
        int visibility = View.GONE;

        if (deviation != null && deviation.getDeviationSourceId() != null &&
                sharedPreferencesBean.getOrganisationalData() != null &&
                sharedPreferencesBean.getOrganisationalData().getDeviationSources() != null) {
            visibility = View.VISIBLE;
            for (DeviationSource deviationSource : organizationalData.getDeviationSources()) {
                deviationSourceItems.add(deviationSource.getName());
                if (deviationSource.getId().equals(deviation.getDeviationSourceId())) {
                    positionToSet = deviationSourceItems.size() - 1;
                }
            }
            // A source with a positive id that matched nothing is added to the organisational data
            // and saved, so the listener's index lookup finds it. For example, with sources A and
            // B and a stored source C (id 9), the labels are [prompt, A, B, C, add new] and
            // position 3 is selected.
            if (positionToSet == 0 && deviation.getDeviationSource() != null && deviation.getDeviationSource().getId() > 0) {
                DeviationSource deviationSource = new DeviationSource();
                deviationSource.setId(deviation.getDeviationSource().getId());
                deviationSource.setName(deviation.getDeviationSource().getName());

                organizationalData.getDeviationSources().add(deviationSource);
                sharedPreferencesBean.setOrganisationalData(organizationalData);

                deviationSourceItems.add(deviation.getDeviationSource().getName());
                positionToSet = deviationSourceItems.size() - 1;
            }
            deviationSourceItems.add(getResources().getString(R.string.add_new));
            // Still nothing selected but a source object present means a typed source: the add-new
            // item is selected and its text is shown in the input.
            if (positionToSet == 0 && deviation.getDeviationSource() != null) {
                positionToSet = deviationSourceItems.size() - 1;
                deviationSourceInput.setVisibility(View.VISIBLE);
                deviationSourceInput.setText(deviation.getDeviationSource().getName());
            } else {
                deviationSourceInput.setVisibility(View.GONE);
                deviationSourceInput.setText("");
            }

            // A status equal to the NotSet ordinal locks the source spinner and hides the
            // free-text field.
            if (deviation.getDeviationStatusType() != null &&
                    deviation.getDeviationStatusType() == DeviationStatusType.NotSet.ordinal()) {
                isEnabled = false;
                deviationSourceInput.setVisibility(View.GONE);
            }
        } else {
            if (!cameFromControl) {
                visibility = View.VISIBLE;

                for (DeviationSource deviationSource : sharedPreferencesBean.getOrganisationalData().getDeviationSources()) {
                    deviationSourceItems.add(deviationSource.getName());
                }

                deviationSourceItems.add(getResources().getString(R.string.add_new));

                if (deviation.getDeviationSource() != null) {
                    positionToSet = deviationSourceItems.size() - 1;
                    deviationSourceInput.setVisibility(View.VISIBLE);
                    deviationSourceInput.setText(deviation.getDeviationSource().getName());
                } else {
                    deviationSourceInput.setVisibility(View.GONE);
                    deviationSourceInput.setText("");
                }
            }
            // A positive id means a server deviation, whose source spinner is locked.
            if (deviation != null && deviation.getDeviationId() != null && deviation.getDeviationId() > 0) {
                isEnabled = false;
            }
        }

        sourceSpinner.setVisibility(visibility);
        sourceSpinner.setEnabled(isEnabled);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.deviation_spinner_item, deviationSourceItems);
        sourceSpinner.setAdapter(dataAdapter);

        sourceSpinner.setSelection(positionToSet);
    }

    /**
     * Falls back to showing today's date without writing it to the model. saveDeviation fills in
     * the date for new deviations.
     */
    private void populateDiscoveredDate() {
        if (deviation != null && deviation.getDiscoveredDate() != null) {
            discoveredDateView.setText(DateHelper.formatYearMonthDay(deviation.getDiscoveredDate()));
        } else {
            discoveredDateView.setText(DateHelper.formatYearMonthDay(new Date()));
        }

        // The colour marks whether the discovered-date picker will open. It is locked for
        // deviations with an id that were not created in the app.
        if (deviation != null && deviation.getDeviationId() != null && !deviation.isAppExternal) {
            discoveredDateView.setTextColor(colorAccentLight);
        } else {
            discoveredDateView.setTextColor(colorLightBlue);
        }
    }


    /**
     * Same two-path build as populateSource, keyed on the competence id. The spinner is locked
     * once a status other than NotSet is set. In control mode with no competence, the spinner is
     * hidden.
     */
    private void populateCompetenceName() {
        competenceList = new ArrayList<>();
        competenceList.add(getResources().getString(R.string.choose_category));
        int positionToSet = 0;
        boolean isEnabled = true;
        int visibility = View.VISIBLE;

        if (deviation != null && deviation.getCompetence() != null && deviation.getCompetence().getId() != null &&
                sharedPreferencesBean.getOrganisationalData() != null &&
                sharedPreferencesBean.getOrganisationalData().getCompetences() != null) {
            for (Competence competence : organizationalData.getCompetences()) {
                competenceList.add(competence.getName());
                if (competence.getId().equals(deviation.getCompetence().getId())) {
                    positionToSet = competenceList.size() - 1;
                }
            }
            // Listed competences have ids above 0. A typed one has id 0, skips this step and lands
            // on the add-new item below, with its name in the input.
            if (positionToSet == 0 && deviation.getCompetence() != null && deviation.getCompetence().getId() > 0) {
                Competence competence = new Competence();
                competence.setId(deviation.getCompetence().getId());
                competence.setName(deviation.getCompetence().getName());

                organizationalData.getCompetences().add(competence);
                sharedPreferencesBean.setOrganisationalData(organizationalData);

                competenceList.add(deviation.getCompetence().getName());
                positionToSet = competenceList.size() - 1;
            }
            competenceList.add(getResources().getString(R.string.add_new));
            if (positionToSet == 0 && deviation.getCompetence() != null) {
                positionToSet = competenceList.size() - 1;
                deviationCompetenceInput.setVisibility(View.VISIBLE);
                deviationCompetenceInput.setText(deviation.getCompetence().getName());
            } else {
                deviationCompetenceInput.setVisibility(View.GONE);
                deviationCompetenceInput.setText("");
            }
            if (deviation.getDeviationStatusType() != null &&
                    deviation.getDeviationStatusType() != DeviationStatusType.NotSet.ordinal()) {
                isEnabled = false;
            }

        } else if (!cameFromControl) {
            for (Competence competence : sharedPreferencesBean.getOrganisationalData().getCompetences()) {
                competenceList.add(competence.getName());
            }

            competenceList.add(getResources().getString(R.string.add_new));

            if (deviation.getCompetence() != null) {
                positionToSet = competenceList.size() - 1;
                deviationCompetenceInput.setVisibility(View.VISIBLE);
                deviationCompetenceInput.setText(deviation.getCompetence().getName());
            } else {
                deviationCompetenceInput.setVisibility(View.GONE);
                deviationCompetenceInput.setText("");
            }
        } else {
            visibility = View.GONE;
        }

        competenceSpinner.setVisibility(visibility);
        competenceSpinner.setEnabled(isEnabled);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.deviation_spinner_item, competenceList);
        competenceSpinner.setAdapter(dataAdapter);

        competenceSpinner.setSelection(positionToSet);
    }

    /**
     * Same build as populateCompetenceName, applied to locations and the location free-text field.
     */
    private void populateLocation() {

        deviationLocationList = new ArrayList<>();
        deviationLocationList.add(getResources().getString(R.string.choose_location));
        int positionToSet = 0;
        boolean isEnabled = true;
        int visibility = View.VISIBLE;

        if (deviation != null && deviation.getLocation() != null && deviation.getLocation().getId() != null &&
                sharedPreferencesBean.getOrganisationalData() != null && sharedPreferencesBean.getOrganisationalData().getLocations() != null) {
            for (Location location : organizationalData.getLocations()) {
                deviationLocationList.add(location.getName());
                if (location.getId().equals(deviation.getLocation().getId())) {
                    positionToSet = deviationLocationList.size() - 1;
                }
            }
            // A location with a positive id that is not in the stored list is appended to it and
            // saved, keeping the listener's index lookup in step with the labels.
            if (positionToSet == 0 && deviation.getLocation() != null && deviation.getLocation().getId() > 0) {
                Location location = new Location();
                location.setId(deviation.getLocation().getId());
                location.setName(deviation.getLocation().getName());

                organizationalData.getLocations().add(location);
                sharedPreferencesBean.setOrganisationalData(organizationalData);

                deviationLocationList.add(deviation.getLocation().getName());
                positionToSet = deviationLocationList.size() - 1;
            }
            deviationLocationList.add(getResources().getString(R.string.add_new));

            if (positionToSet == 0 && deviation.getLocation() != null) {
                positionToSet = deviationLocationList.size() - 1;
                deviationLocationInput.setVisibility(View.VISIBLE);
                deviationLocationInput.setText(deviation.getLocation().getName());
            } else {
                deviationLocationInput.setVisibility(View.GONE);
                deviationLocationInput.setText("");
            }
            // Like the competence spinner, the location spinner is locked once a status other than
            // NotSet is set.
            if (deviation.getDeviationStatusType() != null &&
                    deviation.getDeviationStatusType() != DeviationStatusType.NotSet.ordinal()) {
                isEnabled = false;
            }

        } else if (!cameFromControl) {
            for (Location location : sharedPreferencesBean.getOrganisationalData().getLocations()) {
                deviationLocationList.add(location.getName());
            }

            deviationLocationList.add(getResources().getString(R.string.add_new));

            if (deviation.getLocation() != null) {
                positionToSet = deviationLocationList.size() - 1;
                deviationLocationInput.setVisibility(View.VISIBLE);
                deviationLocationInput.setText(deviation.getLocation().getName());
            } else {
                deviationLocationInput.setVisibility(View.GONE);
                deviationLocationInput.setText("");
            }
        } else {
            visibility = View.GONE;
        }

        locationSpinner.setVisibility(visibility);
        locationSpinner.setEnabled(isEnabled);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.deviation_spinner_item, deviationLocationList);
        locationSpinner.setAdapter(dataAdapter);
        locationSpinner.setSelection(positionToSet);
    }

    private void populateDescription() {
        if (deviation != null && deviation.getDescription() != null) {
            descriptionView.setText(deviation.getDescription());

            // Existing deviations with a creator are read-only.
            if (deviation.createdBy != null && deviation.getDeviationId() != null && deviation.getDeviationId() > 0)
                descriptionView.setEnabled(false);
            else
                descriptionView.setEnabled(true);
        } else {
            descriptionView.setEnabled(true);
            descriptionView.setText("");
        }
    }

    /**
     * Both the first and last names must be present. Otherwise the field and its title are hidden
     * rather than shown half empty.
     */
    private void populateCreatedBy() {
        if (deviation != null &&
                deviation.getCreatedBy() != null &&
                deviation.getCreatedBy().getFirstName() != null &&
                deviation.getCreatedBy().getLastName() != null) {
            String fullName = String.format("%s %s", deviation.getCreatedBy().getFirstName(),
                    deviation.getCreatedBy().getLastName());

            createdByView.setText(fullName);
            createdByView.setEnabled(false);
        } else {
            createdByView.setVisibility(View.GONE);
            createdByTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The list has no prompt and follows the enum order, matching the grade listener's
     * position-as-ordinal rule.
     */
    private void populateDeviationGradeText() {
        ArrayList<String> items = new ArrayList<>();
        int positionToSet = 0;
        boolean isEnabled = true;

        // A deviation without a grade adopts the grade suggested by the control instance.
        if (deviation != null && deviation.getDeviationGradeType() == null && controlInstance != null && controlInstance.getSuggestedDeviationGradeType() != null) {
            deviation.setDeviationGradeType(controlInstance.getSuggestedDeviationGradeType().ordinal());
        }

        // Only a real grade is preselected. NOTSET or no grade leaves position 0 selected.
        if (deviation != null && deviation.getDeviationGradeType() != null && deviation.getDeviationGradeType() != DeviationGradeType.NOTSET.ordinal()) {
            for (DeviationGradeType deviationGradeType : DeviationGradeType.values()) {
                items.add(getGradeType(deviationGradeType));
                if (getGradeType().equals(getGradeType(deviationGradeType))) {
                    positionToSet = items.size() - 1;
                }
            }
            // The grade stays editable in control mode, for app-external deviations, and while no
            // status or NotSet is stored. Otherwise it is locked.
            if (cameFromControl || deviation.isAppExternal ||
                    deviation.getDeviationStatusType() == null ||
                    deviation.getDeviationStatusType() == DeviationStatusType.NotSet.ordinal()) {
                isEnabled = true;
            } else {
                isEnabled = false;
            }

        } else {
            for (DeviationGradeType deviationGradeType : DeviationGradeType.values()) {
                items.add(getGradeType(deviationGradeType));
            }
        }

        gradeTypeSpinner.setVisibility(View.VISIBLE);
        gradeTypeSpinner.setEnabled(isEnabled);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.deviation_spinner_item, items);
        gradeTypeSpinner.setAdapter(dataAdapter);
        gradeTypeSpinner.setSelection(positionToSet);
    }

    /**
     * Position 0 is a prompt. With a control instance, all of its action types are listed, and the
     * stored type is selected by matching actionTypeId against the stored id. Without one, only
     * the stored type's name is shown, locked, because the listener needs a control instance to
     * map positions. The spinner is hidden when there is nothing to show.
     */
    private void populateActionType() {

        ArrayList<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.choose_handling));
        int actionTypeListPositionToSet = 0;
        boolean isActionTypeSelectorEnabled = true;
        int actionTypeSelectorVisibility = View.VISIBLE;

        if (controlInstance != null) {
            if (deviation != null && deviation.getActionType() != null && deviation.getActionType().getName() != null) {
                for (ActionType actionType : controlInstance.getActionTypes()) {
                    items.add(actionType.getValueLanguages().get(0).getName());
                    if (actionType.getActionTypeId().equals(deviation.getActionType().getId())) {
                        actionTypeListPositionToSet = items.size() - 1;
                    }
                }
                // Editing the action type is allowed in control mode or for app-external
                // deviations only.
                if (cameFromControl || deviation.isAppExternal) {
                    isActionTypeSelectorEnabled = true;
                } else {
                    isActionTypeSelectorEnabled = false;
                }
            } else if (cameFromControl) {
                for (ActionType actionType : controlInstance.getActionTypes()) {
                    items.add(actionType.getValueLanguages().get(0).getName());
                }
            } else {
                actionTypeSelectorVisibility = View.GONE;
            }
        } else {
            if (deviation.getActionType() != null) {
                items.add(deviation.getActionType().getName());
                actionTypeListPositionToSet = items.size() - 1;
                isActionTypeSelectorEnabled = false;
            } else {
                actionTypeSelectorVisibility = View.GONE;
            }
        }

        actionTypeSpinner.setVisibility(actionTypeSelectorVisibility);
        actionTypeSpinnerTitle.setVisibility(actionTypeSelectorVisibility);
        actionTypeSpinner.setEnabled(isActionTypeSelectorEnabled);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.deviation_spinner_item, items);
        actionTypeSpinner.setAdapter(dataAdapter);
        actionTypeSpinner.setSelection(actionTypeListPositionToSet);

        // The title of the free-text field switches wording depending on whether the spinner above
        // it is visible.
        if (actionTypeSelectorVisibility == View.GONE) {
            deviationActionTypeOtherTitle.setText(getResources().getString(R.string.describe_handle_deviation));
        } else {
            deviationActionTypeOtherTitle.setText(getResources().getString(R.string.describe_handle_deviation2));
        }
    }

    private void populateActionTypeOther() {
        if (deviation != null && deviation.getActionTypeOther() != null) {
            actionTypeOtherView.setText(deviation.getActionTypeOther());

            // Read-only unless opened from a control or created in the app.
            if (!cameFromControl && !deviation.isAppExternal)
                actionTypeOtherView.setEnabled(false);
        } else {
            // With no stored text, the field is cleared and editable.
            actionTypeOtherView.setEnabled(true);
            actionTypeOtherView.setText("");
        }
    }

    /**
     * Reads the Action's instructions, which instructionsTextChanged keeps in step with the
     * deviation's actionInstruction. The field is always editable.
     */
    private void populateInstructions() {
        if (deviation != null &&
                deviation.getAction() != null &&
                deviation.getAction().getInstructions() != null) {
            instructionsView.setText(deviation.getAction().getInstructions());

            instructionsView.setEnabled(true);
        } else {
            instructionsView.setText("");
            instructionsView.setEnabled(true);
        }
    }

    /**
     * A prompt comes first, then every status in enum order, so position = ordinal + 1; for
     * example, a stored ordinal 2 selects position 3. This matches the minus one in the status
     * listener. The match is made by comparing labels.
     */
    private void populateStatus() {

        ArrayList<String> items = new ArrayList<>();
        int statusListPositionToSet = 0;
        boolean isStatusSelectorEnabled = true;
        items.add(getResources().getString(R.string.choose_status));
        if (deviation != null && deviation.getDeviationStatusType() != null) {
            for (DeviationStatusType statusType : DeviationStatusType.values()) {
                items.add(getStatus(statusType));
                if (getStatus(statusType).equals(getStatus())) {
                    statusListPositionToSet = items.size() - 1;
                }
            }

        } else {
            for (DeviationStatusType statusType : DeviationStatusType.values()) {
                items.add(getStatus(statusType));
            }
        }

        statusSpinner.setVisibility(View.VISIBLE);
        statusSpinner.setEnabled(isStatusSelectorEnabled);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.deviation_spinner_item, items);
        statusSpinner.setAdapter(dataAdapter);
        statusSpinner.setSelection(statusListPositionToSet);
    }

    /**
     * Shown only for PlannedAction or ActionInProgress. The stored roles are listed, and the one
     * whose id equals a non-zero delegated role id is selected.
     */
    private void populateResponsibleRole() {
        deviationResponsibleRoleList = new ArrayList<>();
        deviationResponsibleRoleList.add(getResources().getString(R.string.choose_role));
        int positionToSet = 0;
        int visibility = View.GONE;

        if (getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) ||
                getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {
            visibility = View.VISIBLE;
        }

        if (deviation != null) {
            for (Role role : sharedPreferencesBean.getOrganisationalData().getRoles()) {
                deviationResponsibleRoleList.add(role.getName());

                if (deviation.getDelegatedRoleId() != null && deviation.getDelegatedRoleId() != 0 &&
                        role.getId().equals(deviation.getDelegatedRoleId())) {
                    positionToSet = deviationResponsibleRoleList.size() - 1;
                }
            }

            // A delegated role with a positive id that is not among the stored roles is appended
            // as a last label only. Unlike sources, it is not saved to the organisational data,
            // and the role listener leaves that position alone.
            if (positionToSet == 0 && deviation.getDelegatedRole() != null && deviation.getDelegatedRole().getId() > 0) {
                deviationResponsibleRoleList.add(deviation.getDelegatedRole().getName());
                positionToSet = deviationResponsibleRoleList.size() - 1;
            }

        } else {
            visibility = View.GONE;
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.deviation_spinner_item, deviationResponsibleRoleList);
        responsibleRoleSpinner.setAdapter(dataAdapter);
        responsibleRoleSpinner.setSelection(positionToSet);
        responsibleRoleSpinner.setEnabled(true);
        responsibleRoleSpinner.setVisibility(visibility);
        responsibleRoleTitle.setVisibility(visibility);
    }

    private void populateResponsibleEmployee() {

        ArrayList<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.choose_person));
        int positionToSet = 0;
        int visibility = View.GONE;

        // The same status rule as for the role spinner decides whether the employee spinner is
        // shown.
        if (getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) ||
                getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {
            visibility = View.VISIBLE;
        }

        if (deviation != null) {
            // The users are listed in stored order, and the one whose id equals the delegated user
            // id is preselected.
            for (User user : sharedPreferencesBean.getOrganisationalData().getUsers()) {
                items.add(user.getName());
                if (user.getId().equals(deviation.getDelegatedUserId()) &&
                        deviation.getDelegatedUserId() != null &&
                        deviation.getDelegatedUserId() != "")
                    positionToSet = items.size() - 1;

            }

            // For a server deviation opened outside a control, both titles switch to the assign
            // wording.
            if (!cameFromControl && deviation.deviationId != null && !deviation.isAppExternal) {
                responsibleEmployeeTitle.setText(getResources().getString(R.string.assign_to_person));
                responsibleRoleTitle.setText(getResources().getString(R.string.assign_to_role));
            }

        } else {
            visibility = View.GONE;
        }


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.deviation_spinner_item, items);
        responsibleEmployeeSpinner.setAdapter(dataAdapter);
        responsibleEmployeeSpinner.setSelection(positionToSet);
        responsibleEmployeeSpinner.setEnabled(true);
        responsibleEmployeeSpinner.setVisibility(visibility);
        responsibleEmployeeTitle.setVisibility(visibility);
    }

    private void populateReminder() {

        // The reminder is shown only for planned or in-progress actions. It stays clickable.
        if (getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) ||
                getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {
            reminderTitle.setVisibility(View.VISIBLE);
            reminderText.setVisibility(View.VISIBLE);
        } else {
            reminderTitle.setVisibility((View.GONE));
            reminderText.setVisibility(View.GONE);
        }

        // Without a date, the text shows a placeholder label. The picker reads the model, not this
        // text.
        if (deviation != null && deviation.getAction() != null && deviation.getAction().getReminderDate() != null) {
            reminderText.setText(DateHelper.formatYearMonthDay(deviation.getAction().getReminderDate()));
        } else {
            reminderText.setText(getResources().getString(R.string.reminder_sent_at));
        }
        reminderText.setEnabled(true);
    }

    /**
     * Same visibility rule and text fallback as populateReminder, applied to the done-by date.
     */
    private void populateDeadline() {
        if (getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) ||
                getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {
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

    private void populateActionReason() {
        // Besides the status rule, the action reason also needs a positive id, so it never shows
        // for deviations that have not been saved to the server.
        if ((getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) ||
                getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) &&
                deviation != null &&
                deviation.getDeviationId() != null && deviation.getDeviationId() > 0) {
            actionReasonTitle.setVisibility(View.VISIBLE);
            actionReasonView.setVisibility(View.VISIBLE);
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
     * Shown only for planned or in-progress actions. A stored cost is printed as a plain integer,
     * and an empty field means no cost.
     */
    private void populateEstimatedCost() {

        if (getStatus().equals(getStatus(DeviationStatusType.PlannedAction)) ||
                getStatus().equals(getStatus(DeviationStatusType.ActionInProgress))) {
            estimatedCostTitle.setVisibility(View.VISIBLE);
            estimatedCostView.setVisibility(View.VISIBLE);
        } else {
            estimatedCostTitle.setVisibility((View.GONE));
            estimatedCostView.setVisibility(View.GONE);
        }

        if (deviation != null && deviation.getAction() != null && deviation.getAction().getEstimatedCost() != null) {
            String cost = String.format("%d", deviation.getAction().getEstimatedCost());
            estimatedCostView.setText(cost);
        } else {
            estimatedCostView.setText("");
        }
        estimatedCostView.setEnabled(true);
    }

    /**
     * Maps a grade to its label. Constants without their own case, such as NOTSET, get the
     * choose-severity text, which is how that text appears in the grade list.
     */
    private String getGradeType(DeviationGradeType deviationGradeType) {
        switch (deviationGradeType) {
            case NOTE:
                return getResources().getString(R.string.note);
            case DEVIATION:
                return getResources().getString(R.string.deviation);
            case SEVEREDEVIATION:
                return getResources().getString(R.string.severe_deviation);
            case CRITICALDEVIATION:
                return getResources().getString(R.string.critical_deviation);
            default:
                return getResources().getString(R.string.choose_severity);
        }
    }

    /**
     * The stored Integer is used directly as an index into DeviationGradeType.values(), so it must
     * be a valid ordinal. Returns an empty string when no grade is set.
     */
    private String getGradeType() {
        if (deviation != null && deviation.getDeviationGradeType() != null) {
            return getGradeType(DeviationGradeType.values()[deviation.getDeviationGradeType()]);
        }
        return "";
    }

    /**
     * Maps a status to its label. The NotSet constant has its own label, and any other constant
     * falls back to the not-set text.
     */
    private String getStatus(DeviationStatusType statusType) {
        switch (statusType) {
            case NotSet:
                return getResources().getString(R.string.action_missing);
            case ActionInProgress:
                return getResources().getString(R.string.actioninprogress);
            case Closed:
                return getResources().getString(R.string.closed);
            case PlannedAction:
                return getResources().getString(R.string.plannedaction);
            default:
                return getResources().getString(R.string.notset);
        }

    }

    /**
     * Negative values, such as the -1 stored when the status prompt is chosen, count as no status
     * and return the prompt label. That label matches neither planned nor in progress, so the
     * dependent fields hide.
     */
    private String getStatus() {
        if (deviation != null && deviation.getDeviationStatusType() != null && deviation.getDeviationStatusType() >= 0) {
            return getStatus(DeviationStatusType.values()[deviation.getDeviationStatusType()]);
        }
        return getResources().getString(R.string.choose_status);
    }

    /**
     * Updates the imageRecyclerView, given an uri.
     *
     * @param imageUri An imageUri pointer for a newly selected image.
     */
    @Override
    @Background
    public void onDeviationImageReceived(Uri imageUri) {
        // Runs in the background. The picked image is decoded at reduced size, and its thumbnail
        // is appended to the strip and shown at once. The bitmap is then saved to internal storage
        // and recorded as a new photo on the deviation, and the strip is refreshed again. An
        // IOException is swallowed, so nothing is added.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes every fourth pixel in each direction; for example, a
            // 4000x3000 image decodes to 1000x750.
            options.inSampleSize = 4;
            InputStream stream = getActivity()
                    .getContentResolver()
                    .openInputStream(imageUri);
            Bitmap image = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            // A file that is no image adds no photo.
            if (image == null) {
                return;
            }

            DeviationImage deviationImage = new DeviationImage();
            deviationImage.name = "new";
            deviationImage.thumbnail = imageHelper.rotate(imageHelper.getThumbnail(image,
                    getContext().getResources().getDisplayMetrics().density));

            deviationImage.isImage = true;
            // The entry is added before its file exists. Its path and photo id are filled in
            // below, and deletion matches photos by that path.
            deviationImageList.add(deviationImage);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapterDeviationImages.replaceDataset(deviationImageList);
                }
            });

            // The file name is "new_" followed by the bitmap's hashCode. Photo id 0 keeps the
            // photo out of the server-fetch branch of setupDeviationImages, which only fetches for
            // ids above 0.
            String filename = "new_" + image.hashCode();
            DeviationPhoto photo = new DeviationPhoto();
            photo.photoId = 0;
            photo.filename = filename;
            photo.internalPath = imageHelper.saveToInternalStorage(image, filename);
            // A deviation loaded without photos gets a list here, so the first picked image can be
            // recorded.
            if (deviation.getDeviationPhotos() == null)
                deviation.setDeviationPhotos(new ArrayList<>());

            deviation.getDeviationPhotos().add(photo);
            // The image now points at the saved file, so a later delete from the strip finds this
            // photo by its path.
            deviationImage.path = photo.internalPath;
            deviationImage.photoId = photo.photoId;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapterDeviationImages.replaceDataset(deviationImageList);
                }
            });

        } catch (IOException ex) {

        }
    }

    @Override
    @Background
    public void onDeviationImageDeleted(String path) {
        // Runs in the background and expects a non-null path, since it calls equals on it.
        if (deviation != null && deviation.getDeviationPhotos() != null) {
            for (int i = 0; i < deviation.getDeviationPhotos().size(); i++) {
                // Paths are compared by their text. Only the first matching photo is removed, and
                // deviationImageList is not changed here; the adapter is just handed the same list
                // again.
                if (path.equals(deviation.getDeviationPhotos().get(i).internalPath)) {
                    deviation.getDeviationPhotos().remove(i);
                    break;
                }
            }
        }

        // The adapter is refreshed even when no photo matched the path.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterDeviationImages.replaceDataset(deviationImageList);
            }
        });
    }
}
