/*
 * Wires a deviation form fragment on top of FragmentDeviation: it reads three string arguments,
 * fetches shared service and helper instances, inflates the deviation layout, binds every view
 * field, attaches click, selection and text listeners, and moves several inherited methods onto
 * worker threads or the UI thread. Control runs in a fixed order: onCreate installs this
 * fragment's notifier and calls init_, onCreateView keeps the root view, and onViewCreated fires
 * the notifier. That in turn calls onViewChanged, which binds the fields, attaches the listeners
 * and finally calls init(). onDestroyView clears the bound views, and the nested builder makes new
 * instances carrying their arguments.
 */
package se.belsanor.garberia.audit.fragments;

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
import android.widget.Adapter;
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

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit_;
import se.belsanor.garberia.audit.adapters.AdapterRecycleViewDeviationImages_;
import se.belsanor.garberia.audit.helpers.ImageHelper_;
import se.belsanor.garberia.audit.helpers.ValidationHelper_;
import se.belsanor.garberia.audit.model.Deviation;
import se.belsanor.garberia.audit.model.SharedPreferenceBean_;
import se.belsanor.garberia.audit.service.DeviationService_;
import se.belsanor.garberia.audit.service.PhotoDataService_;

/**
 * The concrete fragment to instantiate, normally through builder(). It also acts as the HasViews
 * source for its own view lookups and as the listener that is told when its view exists.
 */
public final class FragmentDeviation_
        extends FragmentDeviation
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Argument keys read back in injectFragmentArguments_. The builder writes the same text as
     * literals, not through these constants, so a renamed key must be changed in both places or
     * the argument is silently never read.
     */
    public final static String DEVIATION_ID_ARG = "deviationIdArgument";
    public final static String DEVIATION_STRING_ARG = "deviationArgument";
    public final static String INSTANCE_STRING_ARG = "instanceArgument";
    /**
     * Collects the OnViewChangedListener registrations made while onCreate runs and notifies them
     * once from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Instances stored by class through putBean. getBean on a class that was never stored returns
     * null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root view of the fragment. It is null before onCreateView and again after onDestroyView, and
     * during those windows every internalFindViewById lookup yields null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so that the registerOnViewChangedListener
        // call in init_, and any registration made while the instances are fetched, is attached
        // here. The previous notifier is put back afterwards so that objects built later register
        // elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the superclass's onCreate already sees the colours,
        // argument fields and service instances filled in.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked. Asking for the wrong view type therefore fails with a
     * ClassCastException at the caller's assignment, not here.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own root view. The deviation layout is inflated only when
        // it returns null, with attachToRoot false because the fragment manager attaches the
        // returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_deviation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // References to the old view hierarchy are dropped so the fragment does not keep destroyed
        // views alive across a back-stack round trip. They are bound again by the next
        // onViewChanged, so any code that runs between these two points finds every view field
        // null.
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

    /**
     * Needs an attached activity, because the colour lookups and the getInstance_ calls all go
     * through getActivity(). Arguments are injected before the service instances are fetched, and
     * the three colour ints are resolved once here rather than on each use.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        colorPrimary = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        colorLightBlue = ContextCompat.getColor(getActivity(), R.color.colorLightBlue);
        colorAccentLight = ContextCompat.getColor(getActivity(), R.color.colorAccentLight);
        // Must run before super.onCreate so deviationId, deviationString and instanceString are
        // available to it.
        injectFragmentArguments_();
        application = ApplicationAudit_.getInstance();
        // Some getInstance_ calls receive this fragment as a second argument and some do not.
        // Whatever each factory returns is kept in a field for the superclass to use.
        deviationService = DeviationService_.getInstance_(getActivity(), this);
        photoDataService = PhotoDataService_.getInstance_(getActivity(), this);
        validationHelper = ValidationHelper_.getInstance_(getActivity());
        adapterDeviationImages = AdapterRecycleViewDeviationImages_.getInstance_(getActivity(), this);
        sharedPreferencesBean = SharedPreferenceBean_.getInstance_(getActivity(), this);
        imageHelper = ImageHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the listeners gathered during onCreate, which includes this fragment's own
        // onViewChanged. Its lookups work at this point because onCreateView has already stored
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Start of the usual creation path, for example builder().deviationId(id).build(). Passing
     * arguments this way lets them survive fragment re-creation, where constructor parameters
     * would not.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // The unchecked cast trusts that putBean stored a value of the matching class, which
        // putBean's signature enforces at compile time.
        return ((T) beans_.get(beanClass));
    }

    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fragmentContainer = (LinearLayout) hasViews.internalFindViewById(R.id.fragment_container);
        sourceSpinner = (AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationSourceSpinner);
        deviationCompetenceInput = (EditText) hasViews.internalFindViewById(R.id.deviationCompetenceInput);
        sourceTitle = (TextView) hasViews.internalFindViewById(R.id.deviationSourceTitle);
        discoveredDateView = (TextView) hasViews.internalFindViewById(R.id.deviationDiscoveredDateText);
        discoveredDateTitle = (TextView) hasViews.internalFindViewById(R.id.deviationDiscoveredDateTitle);
        competenceSpinner = (AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationCompetenceSpinner);
        deviationSourceInput = (EditText) hasViews.internalFindViewById(R.id.deviationSourceInput);
        competenceTitle = (TextView) hasViews.internalFindViewById(R.id.deviationCompetenceTitle);
        locationSpinner = (AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationLocationSpinner);
        locationTitle = (TextView) hasViews.internalFindViewById(R.id.deviationLocationTitle);
        deviationLocationInput = (EditText) hasViews.internalFindViewById(R.id.deviationLocationInput);
        descriptionView = (EditText) hasViews.internalFindViewById(R.id.deviationDescriptionText);
        createdByView = (EditText) hasViews.internalFindViewById(R.id.deviationCreatedByText);
        createdByTitle = (TextView) hasViews.internalFindViewById(R.id.deviationCreatedByTitle);
        gradeTypeSpinner = (AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationGradeTypeSpinner);
        actionTypeSpinner = (AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationActionTypeSpinner);
        actionTypeSpinnerTitle = (TextView) hasViews.internalFindViewById(R.id.deviationActionTypeTitle);
        actionTypeOtherView = (EditText) hasViews.internalFindViewById(R.id.deviationActionTypeOtherText);
        statusSpinner = (AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationStatusSpinner);
        instructionsView = (EditText) hasViews.internalFindViewById(R.id.deviationInstructionsText);
        responsibleRoleSpinner = (AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationResponsibleRoleSpinner);
        responsibleRoleTitle = (TextView) hasViews.internalFindViewById(R.id.deviationResponsibleRoleTitle);
        responsibleEmployeeSpinner = (AppCompatSpinner) hasViews.internalFindViewById(R.id.deviationResponsibleEmployeeSpinner);
        responsibleEmployeeTitle = (TextView) hasViews.internalFindViewById(R.id.deviationResponsibleEmployeeTitle);
        reminderText = (TextView) hasViews.internalFindViewById(R.id.deviationReminderText);
        deviationActionTypeOtherTitle = (TextView) hasViews.internalFindViewById(R.id.deviationActionTypeOtherTitle);
        reminderTitle = (TextView) hasViews.internalFindViewById(R.id.deviationReminderSentTitle);
        deadlineText = (TextView) hasViews.internalFindViewById(R.id.deviationDeadlineText);
        deadlineTitle = (TextView) hasViews.internalFindViewById(R.id.deviationDeadlineTitle);
        actionReasonView = (EditText) hasViews.internalFindViewById(R.id.deviationActionReasonText);
        actionReasonTitle = (TextView) hasViews.internalFindViewById(R.id.deviationActionReasonTitle);
        estimatedCostView = (EditText) hasViews.internalFindViewById(R.id.deviationEstimatedCostText);
        estimatedCostTitle = (TextView) hasViews.internalFindViewById(R.id.deviationEstimatedCostTitle);
        imageRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.deviation_image_grid);
        clearButton = (AppCompatButton) hasViews.internalFindViewById(R.id.clear_button);
        saveButton = (AppCompatButton) hasViews.internalFindViewById(R.id.save_button);
        {
            View view = hasViews.internalFindViewById(R.id.deviationReminderText);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // Receives the tapped reminder text view. The two date blocks below follow
                        // the same pattern for the discovered date and the deadline.
                        FragmentDeviation_.this.showReminderDatePickerDialog(view);
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.deviationDiscoveredDateText);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        FragmentDeviation_.this.showDiscoveredDatePickerDialog(view);
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.deviationDeadlineText);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        FragmentDeviation_.this.showDeadlineDatePickerDialog(view);
                    }
                });
            }
        }
        {
            // The raw AdapterView cast is unchecked. Any widget found under this id must support
            // item selection, and setOnItemSelectedListener replaces any listener set earlier.
            AdapterView<Adapter> adapterView = ((AdapterView) hasViews.internalFindViewById(R.id.deviationActionTypeSpinner));
            if (adapterView != null) {
                adapterView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Passing false with AdapterView.INVALID_POSITION (-1) tells the handler
                        // that the selection was cleared. A real selection arrives as true with a
                        // zero-based index, so for the third item the call is
                        // deviationActionTypeSpinnerValueChanged(true, 2).
                        FragmentDeviation_.this.deviationActionTypeSpinnerValueChanged(false, AdapterView.INVALID_POSITION);
                    }

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A Spinner can also report a selection when it is first laid out or when
                        // its adapter is set, so this handler may run without any user action. The
                        // other spinner blocks behave the same way.
                        FragmentDeviation_.this.deviationActionTypeSpinnerValueChanged(true, position);
                    }
                });
            }
        }
        {
            // The same selection wiring is repeated for each spinner: competence, location,
            // source, grade type, status, responsible role and responsible employee. Each forwards
            // (selected, position) to its own handler.
            AdapterView<Adapter> adapterView = ((AdapterView) hasViews.internalFindViewById(R.id.deviationCompetenceSpinner));
            if (adapterView != null) {
                adapterView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onNothingSelected(AdapterView<?> parent) {
                        FragmentDeviation_.this.deviationCompetenceSpinnerValueChanged(false, AdapterView.INVALID_POSITION);
                    }

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        FragmentDeviation_.this.deviationCompetenceSpinnerValueChanged(true, position);
                    }
                });
            }
        }
        {
            AdapterView<Adapter> adapterView = ((AdapterView) hasViews.internalFindViewById(R.id.deviationLocationSpinner));
            if (adapterView != null) {
                adapterView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onNothingSelected(AdapterView<?> parent) {
                        FragmentDeviation_.this.deviationLocationSpinnerValueChanged(false, AdapterView.INVALID_POSITION);
                    }

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        FragmentDeviation_.this.deviationLocationSpinnerValueChanged(true, position);
                    }
                });
            }
        }
        {
            AdapterView<Adapter> adapterView = ((AdapterView) hasViews.internalFindViewById(R.id.deviationSourceSpinner));
            if (adapterView != null) {
                adapterView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onNothingSelected(AdapterView<?> parent) {
                        FragmentDeviation_.this.deviationSourceSpinnerValueChanged(false, AdapterView.INVALID_POSITION);
                    }

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        FragmentDeviation_.this.deviationSourceSpinnerValueChanged(true, position);
                    }
                });
            }
        }
        {
            AdapterView<Adapter> adapterView = ((AdapterView) hasViews.internalFindViewById(R.id.deviationGradeTypeSpinner));
            if (adapterView != null) {
                adapterView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onNothingSelected(AdapterView<?> parent) {
                        FragmentDeviation_.this.deviationGradeTypeSpinnerValueChanged(false, AdapterView.INVALID_POSITION);
                    }

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        FragmentDeviation_.this.deviationGradeTypeSpinnerValueChanged(true, position);
                    }
                });
            }
        }
        {
            AdapterView<Adapter> adapterView = ((AdapterView) hasViews.internalFindViewById(R.id.deviationStatusSpinner));
            if (adapterView != null) {
                adapterView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onNothingSelected(AdapterView<?> parent) {
                        FragmentDeviation_.this.deviationStatusSpinnerValueChanged(false, AdapterView.INVALID_POSITION);
                    }

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        FragmentDeviation_.this.deviationStatusSpinnerValueChanged(true, position);
                    }
                });
            }
        }
        {
            AdapterView<Adapter> adapterView = ((AdapterView) hasViews.internalFindViewById(R.id.deviationResponsibleRoleSpinner));
            if (adapterView != null) {
                adapterView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onNothingSelected(AdapterView<?> parent) {
                        FragmentDeviation_.this.deviationResponsibleRoleSpinnerValueChanged(false, AdapterView.INVALID_POSITION);
                    }

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        FragmentDeviation_.this.deviationResponsibleRoleSpinnerValueChanged(true, position);
                    }
                });
            }
        }
        {
            AdapterView<Adapter> adapterView = ((AdapterView) hasViews.internalFindViewById(R.id.deviationResponsibleEmployeeSpinner));
            if (adapterView != null) {
                adapterView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onNothingSelected(AdapterView<?> parent) {
                        FragmentDeviation_.this.deviationResponsibleEmployeeSpinnerValueChanged(false, AdapterView.INVALID_POSITION);
                    }

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        FragmentDeviation_.this.deviationResponsibleEmployeeSpinnerValueChanged(true, position);
                    }
                });
            }
        }
        {
            // Only afterTextChanged forwards anything. The view is captured as final so the
            // handler learns which field changed. Text set from code also passes through this
            // watcher, so filling the form programmatically triggers these handlers too.
            final TextView view = (TextView) hasViews.internalFindViewById(R.id.deviationDescriptionText);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable sequence) {
                        // Receives the live Editable. Any change the handler makes to it fires
                        // this watcher again, so such edits must stop once the text settles or
                        // they recurse.
                        FragmentDeviation_.this.descriptionTextChanged(sequence, view);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }
        }
        {
            // The blocks from here to the end of this method attach the same after-change
            // forwarding to the other-action, instructions, action reason, estimated cost,
            // competence, location and source text fields.
            final TextView view = (TextView) hasViews.internalFindViewById(R.id.deviationActionTypeOtherText);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable sequence) {
                        FragmentDeviation_.this.descriptionActionOtherTextChanged(sequence, view);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }
        }
        {
            final TextView view = (TextView) hasViews.internalFindViewById(R.id.deviationInstructionsText);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable sequence) {
                        FragmentDeviation_.this.instructionsTextChanged(sequence, view);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }
        }
        {
            final TextView view = (TextView) hasViews.internalFindViewById(R.id.deviationActionReasonText);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable sequence) {
                        FragmentDeviation_.this.actionReasonTextChanged(sequence, view);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }
        }
        {
            final TextView view = (TextView) hasViews.internalFindViewById(R.id.deviationEstimatedCostText);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable sequence) {
                        // The estimated cost handler gets the raw text, which may be empty or not
                        // a number while the user is still typing.
                        FragmentDeviation_.this.estimatedCostTextChanged(sequence, view);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }
        }
        {
            final TextView view = (TextView) hasViews.internalFindViewById(R.id.deviationCompetenceInput);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable sequence) {
                        FragmentDeviation_.this.deviationCompetenceInputTextChange(sequence, view);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }
        }
        {
            final TextView view = (TextView) hasViews.internalFindViewById(R.id.deviationLocationInput);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable sequence) {
                        FragmentDeviation_.this.deviationLocationInputTextChange(sequence, view);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }
        }
        {
            final TextView view = (TextView) hasViews.internalFindViewById(R.id.deviationSourceInput);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable sequence) {
                        FragmentDeviation_.this.deviationSourceInputTextChange(sequence, view);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }
        }
        // Runs last, so the superclass initialisation can rely on every bound field and listener
        // being present.
        init();
    }

    /**
     * When the arguments bundle is null or a key is absent, the matching field keeps whatever
     * value it already had. A key that is present but holds null sets the field to null.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(DEVIATION_ID_ARG)) {
                deviationId = args_.getString(DEVIATION_ID_ARG);
            }
            if (args_.containsKey(DEVIATION_STRING_ARG)) {
                deviationString = args_.getString(DEVIATION_STRING_ARG);
            }
            if (args_.containsKey(INSTANCE_STRING_ARG)) {
                instanceString = args_.getString(INSTANCE_STRING_ARG);
            }
        }
    }

    /**
     * Posts the inherited body to the UI thread with no delay and returns at once. Callers on
     * worker threads, such as the background tasks below, can reach view-touching code through it.
     */
    void onSavedExternalDeviation() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentDeviation_.super.onSavedExternalDeviation();
            }
        }, 0);
    }

    /**
     * Runs the inherited body on a background thread. Both image methods use the serial
     * "deviationImages", so BackgroundExecutor runs them one after another in submission order
     * instead of concurrently; the other background methods here are not part of that queue.
     */
    public void loadImagePlaceHolders() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "deviationImages") {
            public void execute() {
                try {
                    FragmentDeviation_.super.loadImagePlaceHolders();
                } catch (Throwable e) {
                    // Any Throwable from the task is passed to the thread's default uncaught
                    // handler, the same handler a crash on this thread would reach, so failures
                    // are not silently swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Shares the "deviationImages" serial with loadImagePlaceHolders. A setup request submitted
     * after a placeholder load therefore starts only when that load has finished.
     */
    public void setupDeviationImages() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "deviationImages") {
            public void execute() {
                try {
                    FragmentDeviation_.super.setupDeviationImages();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The caller returns at once, and the inherited check-in runs on a worker thread with dev
     * captured as final. View updates from that body have to reach the UI thread, for example
     * through onSavedExternalDeviation.
     */
    void checkInDeviation(final Deviation dev) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    FragmentDeviation_.super.checkInDeviation(dev);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The Uri is captured and handled on a worker thread, so the handler's work does not block the
     * thread that delivered the image.
     */
    public void onDeviationImageReceived(final Uri uri) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    FragmentDeviation_.super.onDeviationImageReceived(uri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The deleted image path is captured and processed off the calling thread. This task is not
     * ordered against the "deviationImages" tasks, so it can run while one of them is still in
     * progress.
     */
    public void onDeviationImageDeleted(final String deletedImagePath) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    FragmentDeviation_.super.onDeviationImageDeleted(deletedImagePath);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Accumulates string arguments in the inherited args bundle and produces the configured
     * fragment.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentDeviation> {
        @Override
        public FragmentDeviation build() {
            // Each build() returns a new instance carrying the builder's current args bundle,
            // typed as FragmentDeviation, though the instance returned is always this subclass.
            FragmentDeviation_ fragment_ = new FragmentDeviation_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ deviationId(String deviationId) {
            // A null id is stored as a present key with a null value, so injectFragmentArguments_
            // later sets deviationId to null. Calling the method twice keeps only the last value.
            args.putString("deviationIdArgument", deviationId);
            return this;
        }

        public FragmentBuilder_ deviationString(String deviationString) {
            // Written under the key that DEVIATION_STRING_ARG names and read back into
            // deviationString.
            args.putString("deviationArgument", deviationString);
            return this;
        }

        public FragmentBuilder_ instanceString(String instanceString) {
            // Written under the key that INSTANCE_STRING_ARG names and read back into
            // instanceString.
            args.putString("instanceArgument", instanceString);
            return this;
        }
    }
}
