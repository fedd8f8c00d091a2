/*
 * Wraps the deviation-form fragment so that its arguments, services, colors and views are filled
 * in before the superclass logic uses them. Setup runs in a fixed order. onCreate injects
 * arguments and service instances through init_. onCreateView keeps or inflates the root view.
 * onViewCreated triggers onViewChanged, which binds every view field, attaches click, spinner and
 * text listeners, and finally calls init(). Several superclass methods are overridden so that
 * their bodies run on AndroidAnnotations' BackgroundExecutor or UiThreadExecutor instead of the
 * calling thread. A nested builder packs the three string arguments into the Bundle that injection
 * later reads back.
 */
package se.garberia.audit.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.ApplicationAudit_;
import se.garberia.audit.R;
import se.garberia.audit.adapters.AdapterRecycleViewDeviationImages_;
import se.garberia.audit.helpers.ImageHelper_;
import se.garberia.audit.helpers.ValidationHelper_;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.model.SharedPreferenceBean_;
import se.garberia.audit.service.DeviationService_;
import se.garberia.audit.service.PhotoDataService_;

/**
 * Concrete fragment class to instantiate in place of FragmentDeviation. It is the one that
 * performs the injection and listener wiring the superclass fields rely on. It also acts as the
 * BeanHolder and view source handed to the library's notifier.
 */
public final class FragmentDeviation_
        extends FragmentDeviation
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key for the deviation id. The builder writes under this key and
     * injectFragmentArguments_ reads it, so both sides must use this same constant.
     */
    public final static String DEVIATION_ID_ARG = "deviationIdArgument";
    /**
     * Bundle key for the deviation string argument, shared by FragmentBuilder_.deviationString and
     * injectFragmentArguments_.
     */
    public final static String DEVIATION_STRING_ARG = "deviationArgument";
    /**
     * Bundle key for the instance string argument, shared by FragmentBuilder_.instanceString and
     * injectFragmentArguments_.
     */
    public final static String INSTANCE_STRING_ARG = "instanceArgument";
    /**
     * Root view of the fragment. It is non-null only from onCreateView until onDestroyView, and
     * internalFindViewById returns null whenever it is unset.
     */
    private View contentView_;
    /**
     * Per-instance notifier. Listeners registered during init_ land here, and notifyViewChanged in
     * onViewCreated calls them back with this fragment as the view source.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class for the BeanHolder contract. A HashMap holds at most one bean per
     * class, and it is not synchronized.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier as the library's current one, so that
        // registerOnViewChangedListener inside init_ attaches to this instance rather than to
        // whatever component was being set up before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so that colors, arguments and services are already
        // assigned when the superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so later registrations elsewhere are not captured by this
        // fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view tree, so lookups yield null.
        // onViewChanged checks each listener target for null for this reason.
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast to the caller's expected type. A wrong type surfaces as a
        // ClassCastException at the caller's assignment, not here.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gives the superclass the first chance to supply the view. Inflation from the layout only
        // happens when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; attaching here as well would add it twice.
            contentView_ = inflater.inflate(R.layout.fragment_deviation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the superclass has finished tearing down the view, every view reference is dropped
        // below. This stops a fragment kept alive, for example on the back stack, from holding the
        // destroyed hierarchy. Until the next onViewChanged these fields are all null.
        super.onDestroyView();
        contentView_ = null;
        fragmentContainer = null;
        sourceSpinner = null;
        deviationCompetenceInput = null;
        sourceTitle = null;
        discoveredDateView = null;
        discoveredDateTitle = null;
        competenceSpinner = null;
        deviationSourceInput = null;
        competenceTitle = null;
        locationSpinner = null;
        locationTitle = null;
        deviationLocationInput = null;
        descriptionView = null;
        createdByView = null;
        createdByTitle = null;
        gradeTypeSpinner = null;
        actionTypeSpinner = null;
        actionTypeSpinnerTitle = null;
        actionTypeOtherView = null;
        statusSpinner = null;
        instructionsView = null;
        responsibleRoleSpinner = null;
        responsibleRoleTitle = null;
        responsibleEmployeeSpinner = null;
        responsibleEmployeeTitle = null;
        reminderText = null;
        deviationActionTypeOtherTitle = null;
        reminderTitle = null;
        deadlineText = null;
        deadlineTitle = null;
        actionReasonView = null;
        actionReasonTitle = null;
        estimatedCostView = null;
        estimatedCostTitle = null;
        imageRecyclerView = null;
        clearButton = null;
        saveButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this fragment for the view-changed callback. This only reaches
        // onViewChangedNotifier_ because onCreate swapped it in just before.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Colors are resolved against the host activity, so this requires the fragment to be
        // attached, which holds during onCreate.
        colorPrimary = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        colorLightBlue = ContextCompat.getColor(getActivity(), R.color.colorLightBlue);
        colorAccentLight = ContextCompat.getColor(getActivity(), R.color.colorAccentLight);
        // Arguments are read before the services are obtained, so deviationId, deviationString and
        // instanceString are already set by the time anything later in setup can look at them.
        injectFragmentArguments_();
        // Service and helper instances are fetched from their library-managed factories with the
        // activity as context. Each factory call here also receives this fragment.
        application = ApplicationAudit_.getInstance();
        deviationService = DeviationService_.getInstance_(getActivity(), this);
        photoDataService = PhotoDataService_.getInstance_(getActivity(), this);
        validationHelper = ValidationHelper_.getInstance_(getActivity());
        adapterDeviationImages = AdapterRecycleViewDeviationImages_.getInstance_(getActivity(), this);
        sharedPreferencesBean = SharedPreferenceBean_.getInstance_(getActivity(), this);
        imageHelper = ImageHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass runs first. Then the notifier calls onViewChanged, which binds views and
        // ends by calling init(), so init() always sees bound fields.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments, for example
     * builder().deviationId(id).build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null when no bean of that class was stored. The cast is unchecked, so a value
        // stored under the wrong class would only fail at the caller.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        // Storing a second bean under the same class replaces the first.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up in the current content view. An id missing from the layout
        // leaves that field null rather than throwing.
        fragmentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_container));
        sourceSpinner = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationSourceSpinner));
        deviationCompetenceInput = ((EditText) hasViews.internalFindViewById(R.id.deviationCompetenceInput));
        sourceTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationSourceTitle));
        discoveredDateView = ((TextView) hasViews.internalFindViewById(R.id.deviationDiscoveredDateText));
        discoveredDateTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationDiscoveredDateTitle));
        competenceSpinner = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationCompetenceSpinner));
        deviationSourceInput = ((EditText) hasViews.internalFindViewById(R.id.deviationSourceInput));
        competenceTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationCompetenceTitle));
        locationSpinner = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationLocationSpinner));
        locationTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationLocationTitle));
        deviationLocationInput = ((EditText) hasViews.internalFindViewById(R.id.deviationLocationInput));
        descriptionView = ((EditText) hasViews.internalFindViewById(R.id.deviationDescriptionText));
        createdByView = ((EditText) hasViews.internalFindViewById(R.id.deviationCreatedByText));
        createdByTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationCreatedByTitle));
        gradeTypeSpinner = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationGradeTypeSpinner));
        actionTypeSpinner = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationActionTypeSpinner));
        actionTypeSpinnerTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationActionTypeTitle));
        actionTypeOtherView = ((EditText) hasViews.internalFindViewById(R.id.deviationActionTypeOtherText));
        statusSpinner = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationStatusSpinner));
        instructionsView = ((EditText) hasViews.internalFindViewById(R.id.deviationInstructionsText));
        responsibleRoleSpinner = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationResponsibleRoleSpinner));
        responsibleRoleTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationResponsibleRoleTitle));
        responsibleEmployeeSpinner = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationResponsibleEmployeeSpinner));
        responsibleEmployeeTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationResponsibleEmployeeTitle));
        reminderText = ((TextView) hasViews.internalFindViewById(R.id.deviationReminderText));
        deviationActionTypeOtherTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationActionTypeOtherTitle));
        reminderTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationReminderSentTitle));
        deadlineText = ((TextView) hasViews.internalFindViewById(R.id.deviationDeadlineText));
        deadlineTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationDeadlineTitle));
        actionReasonView = ((EditText) hasViews.internalFindViewById(R.id.deviationActionReasonText));
        actionReasonTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationActionReasonTitle));
        estimatedCostView = ((EditText) hasViews.internalFindViewById(R.id.deviationEstimatedCostText));
        estimatedCostTitle = ((TextView) hasViews.internalFindViewById(R.id.deviationEstimatedCostTitle));
        imageRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.deviation_image_grid));
        clearButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.clear_button));
        saveButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.save_button));
        // The three date texts open their respective date-picker dialogs on click, receiving the
        // clicked view. Each is wired only if the view exists in the layout.
        if (reminderText!= null) {
            reminderText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentDeviation_.this.showReminderDatePickerDialog(view);
                }

            }
            );
        }
        if (discoveredDateView!= null) {
            discoveredDateView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentDeviation_.this.showDiscoveredDatePickerDialog(view);
                }

            }
            );
        }
        if (deadlineText!= null) {
            deadlineText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentDeviation_.this.showDeadlineDatePickerDialog(view);
                }

            }
            );
        }
        // Spinner selections are forwarded as a flag plus position. Picking the third entry calls
        // the handler with (true, 2), while losing the selection calls it with (false, -1).
        // Handlers must therefore treat -1 as "no selection".
        if (actionTypeSpinner!= null) {
            actionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    FragmentDeviation_.this.deviationActionTypeSpinnerValueChanged(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    FragmentDeviation_.this.deviationActionTypeSpinnerValueChanged(true, position);
                }

            }
            );
        }
        // Same selected/position convention as the action type spinner, routed to the competence
        // handler.
        if (competenceSpinner!= null) {
            competenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    FragmentDeviation_.this.deviationCompetenceSpinnerValueChanged(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    FragmentDeviation_.this.deviationCompetenceSpinnerValueChanged(true, position);
                }

            }
            );
        }
        // Same convention, routed to the location handler.
        if (locationSpinner!= null) {
            locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    FragmentDeviation_.this.deviationLocationSpinnerValueChanged(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    FragmentDeviation_.this.deviationLocationSpinnerValueChanged(true, position);
                }

            }
            );
        }
        // Same convention, routed to the source handler.
        if (sourceSpinner!= null) {
            sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    FragmentDeviation_.this.deviationSourceSpinnerValueChanged(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    FragmentDeviation_.this.deviationSourceSpinnerValueChanged(true, position);
                }

            }
            );
        }
        // Same convention, routed to the grade type handler.
        if (gradeTypeSpinner!= null) {
            gradeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    FragmentDeviation_.this.deviationGradeTypeSpinnerValueChanged(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    FragmentDeviation_.this.deviationGradeTypeSpinnerValueChanged(true, position);
                }

            }
            );
        }
        // Same convention, routed to the status handler.
        if (statusSpinner!= null) {
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    FragmentDeviation_.this.deviationStatusSpinnerValueChanged(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    FragmentDeviation_.this.deviationStatusSpinnerValueChanged(true, position);
                }

            }
            );
        }
        // Same convention, routed to the responsible role handler.
        if (responsibleRoleSpinner!= null) {
            responsibleRoleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    FragmentDeviation_.this.deviationResponsibleRoleSpinnerValueChanged(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    FragmentDeviation_.this.deviationResponsibleRoleSpinnerValueChanged(true, position);
                }

            }
            );
        }
        // Same convention, routed to the responsible employee handler.
        if (responsibleEmployeeSpinner!= null) {
            responsibleEmployeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    FragmentDeviation_.this.deviationResponsibleEmployeeSpinnerValueChanged(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    FragmentDeviation_.this.deviationResponsibleEmployeeSpinnerValueChanged(true, position);
                }

            }
            );
        }
        // The view is looked up again into a final local so the anonymous watcher can capture it.
        // It is the same id as descriptionView, so both refer to one widget.
        final TextView descriptionText = ((TextView) hasViews.internalFindViewById(R.id.deviationDescriptionText));
        if (descriptionText!= null) {
            // Only afterTextChanged forwards anything: it passes the full edited text and the
            // view. The before and on callbacks are intentionally empty, so handlers see each
            // change once, after it is applied.
            descriptionText.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    FragmentDeviation_.this.descriptionTextChanged(((Editable) s), descriptionText);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Same watcher pattern for the "other" action type text, which shares its id with
        // actionTypeOtherView.
        final TextView actionTypeOtherText = ((TextView) hasViews.internalFindViewById(R.id.deviationActionTypeOtherText));
        if (actionTypeOtherText!= null) {
            actionTypeOtherText.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    FragmentDeviation_.this.descriptionActionOtherTextChanged(((Editable) s), actionTypeOtherText);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Same watcher pattern for the instructions text, which shares its id with
        // instructionsView.
        final TextView instructionsText = ((TextView) hasViews.internalFindViewById(R.id.deviationInstructionsText));
        if (instructionsText!= null) {
            instructionsText.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    FragmentDeviation_.this.instructionsTextChanged(((Editable) s), instructionsText);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Same watcher pattern for the action reason text, which shares its id with
        // actionReasonView.
        final TextView actionReasonText = ((TextView) hasViews.internalFindViewById(R.id.deviationActionReasonText));
        if (actionReasonText!= null) {
            actionReasonText.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    FragmentDeviation_.this.actionReasonTextChanged(((Editable) s), actionReasonText);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Same watcher pattern for the estimated cost text, which shares its id with
        // estimatedCostView.
        final TextView estimatedCostText = ((TextView) hasViews.internalFindViewById(R.id.deviationEstimatedCostText));
        if (estimatedCostText!= null) {
            estimatedCostText.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    FragmentDeviation_.this.estimatedCostTextChanged(((Editable) s), estimatedCostText);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Same watcher pattern for the free-text competence input, which shares its id with
        // deviationCompetenceInput.
        final TextView competenceInput = ((TextView) hasViews.internalFindViewById(R.id.deviationCompetenceInput));
        if (competenceInput!= null) {
            competenceInput.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    FragmentDeviation_.this.deviationCompetenceInputTextChange(((Editable) s), competenceInput);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Same watcher pattern for the free-text location input, which shares its id with
        // deviationLocationInput.
        final TextView locationInput = ((TextView) hasViews.internalFindViewById(R.id.deviationLocationInput));
        if (locationInput!= null) {
            locationInput.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    FragmentDeviation_.this.deviationLocationInputTextChange(((Editable) s), locationInput);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Same watcher pattern for the free-text source input, which shares its id with
        // deviationSourceInput.
        final TextView sourceInput = ((TextView) hasViews.internalFindViewById(R.id.deviationSourceInput));
        if (sourceInput!= null) {
            sourceInput.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    FragmentDeviation_.this.deviationSourceInputTextChange(((Editable) s), sourceInput);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Runs last, after every field and listener is in place. Text that init() puts into the
        // watched views therefore already reaches the TextWatchers above.
        init();
    }

    private void injectFragmentArguments_() {
        // Without a Bundle, for instance when the fragment is constructed directly instead of
        // through the builder, all three fields keep their defaults. The framework also restores
        // the arguments on recreation, so injection repeats then.
        Bundle args = getArguments();
        if (args!= null) {
            // Only keys that are present overwrite a field. A key stored with a null value is
            // present, so builder().deviationId(null) sets deviationId to null.
            if (args.containsKey(DEVIATION_ID_ARG)) {
                deviationId = args.getString(DEVIATION_ID_ARG);
            }
            if (args.containsKey(DEVIATION_STRING_ARG)) {
                deviationString = args.getString(DEVIATION_STRING_ARG);
            }
            if (args.containsKey(INSTANCE_STRING_ARG)) {
                instanceString = args.getString(INSTANCE_STRING_ARG);
            }
        }
    }

    @Override
    void onSavedExternalDeviation() {
        // Posts the superclass body to the main thread with no delay. Callers on any thread get it
        // run where views may be touched, but it always executes later rather than inline.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                FragmentDeviation_ .super.onSavedExternalDeviation();
            }
        }
        , 0);
    }

    @Override
    public void loadImagePlaceHolders() {
        // Runs the superclass body off the main thread and returns at once. The serial
        // "deviationImages" is shared with setupDeviationImages, so the library runs these two one
        // after another in submission order, never concurrently.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "deviationImages") {

            @Override
            public void execute() {
                try {
                    FragmentDeviation_ .super.loadImagePlaceHolders();
                } catch (Throwable e) {
                    // Any failure is handed to the thread's default uncaught-exception handler
                    // instead of being lost inside the executor, so it is reported as an uncaught
                    // error.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void setupDeviationImages() {
        // Also queued under the "deviationImages" serial. If loadImagePlaceHolders was submitted
        // first, this waits until that task finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "deviationImages") {

            @Override
            public void execute() {
                try {
                    FragmentDeviation_ .super.setupDeviationImages();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void checkInDeviation(final Deviation dev) {
        // The deviation is captured through the final parameter and checked in on a background
        // thread. The caller returns before the work is done, so it cannot rely on the result
        // being ready afterwards.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    FragmentDeviation_ .super.checkInDeviation(dev);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void onDeviationImageReceived(final Uri imageURI) {
        // Handling of a received image URI moves to a background thread, so the caller, which may
        // be on the main thread, is not blocked by it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    FragmentDeviation_ .super.onDeviationImageReceived(imageURI);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void onDeviationImageDeleted(final String deletedImagePath) {
        // Deletion handling for the given image path also runs in the background. Completion order
        // relative to other background tasks is not guaranteed by this wrapper.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    FragmentDeviation_ .super.onDeviationImageDeleted(deletedImagePath);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Collects arguments into the inherited Bundle before creating the fragment. Each setter
     * returns the builder, so calls can be chained.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragmentDeviation>
    {


        @Override
        public FragmentDeviation build() {
            // Always instantiates the wrapping subclass, not FragmentDeviation itself. Only this
            // subclass performs the injection and view binding.
            FragmentDeviation_ fragment_ = new FragmentDeviation_();
            // The same Bundle is attached, and injectFragmentArguments_ reads it back in onCreate.
            // Calling a setter after build() still writes into that Bundle.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ deviationId(String deviationId) {
            // Calling this setter twice keeps only the last value, because the Bundle key is
            // overwritten.
            args.putString(DEVIATION_ID_ARG, deviationId);
            return this;
        }

        public FragmentBuilder_ deviationString(String deviationString) {
            // Stored under DEVIATION_STRING_ARG and injected into deviationString.
            args.putString(DEVIATION_STRING_ARG, deviationString);
            return this;
        }

        public FragmentBuilder_ instanceString(String instanceString) {
            // Stored under INSTANCE_STRING_ARG and injected into instanceString.
            args.putString(INSTANCE_STRING_ARG, instanceString);
            return this;
        }

    }

}
