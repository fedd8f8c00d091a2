/*
 * Extends SelectControlPointItemView by inflating the card_select_controlpoint layout into itself,
 * loading colors, a drawable and two singletons into inherited fields, and routing the child
 * views' events to the parent's handler methods. The constructor runs init_, which registers this
 * object with its own notifier. build then calls onFinishInflate, which inflates the layout once
 * and fires that notifier, so onViewChanged assigns the view fields and attaches the listeners.
 * Until onFinishInflate has run, the inherited view fields stay unassigned and no handler can
 * fire.
 */
package se.belsanor.garberia.audit.itemViews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit_;
import se.belsanor.garberia.audit.helpers.ValidationHelper_;

public final class SelectControlPointItemView_
    extends SelectControlPointItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the inflate-and-bind step so it happens at most once, even when onFinishInflate is
     * reached both from build and from the framework.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier; it holds the single listener (this object) registered in init_ and is
     * fired once after inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SelectControlPointItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Forces onFinishInflate right after construction, so the returned view already has its
     * children and listener wiring. It is returned as the parent type.
     */
    public static SelectControlPointItemView build(Context context) {
        SelectControlPointItemView_ instance = new SelectControlPointItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly inside this view
            // rather than returning a detached tree.
            inflate(getContext(), R.layout.card_select_controlpoint, this);
            // Fires onViewChanged with this view as the HasViews source, so all id lookups search
            // the freshly inflated children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps the static current notifier and hands back the previous one. The
        // static registration on the next line therefore lands in this instance's notifier, and
        // the restore at the end hands the old notifier back to whatever code was using it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resources are resolved through ContextCompat before any view exists, so parent code can
        // use these colors and the drawable even before binding.
        deviationButtonPartialBg = ContextCompat.getDrawable(getContext(), R.drawable.deviation_button_partial_bg);
        colorOk = ContextCompat.getColor(getContext(), R.color.colorOk);
        colorLightGrey = ContextCompat.getColor(getContext(), R.color.colorLightGrey);
        colorRed = ContextCompat.getColor(getContext(), R.color.colorRed);
        colorBlack = ContextCompat.getColor(getContext(), R.color.colorBlack);
        colorAccent = ContextCompat.getColor(getContext(), R.color.colorAccent);
        colorLightBlue = ContextCompat.getColor(getContext(), R.color.colorLightBlue);
        colorPrimary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        // Application and validation helper come from shared instances rather than being built per
        // view.
        application = ApplicationAudit_.getInstance();
        validationHelper = ValidationHelper_.getInstance_(getContext());
        // Restores the notifier captured above; skipping this would leave this view's notifier as
        // the static current one for later registrations.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong type is not caught here; it fails with
        // ClassCastException at the caller's explicit cast.
        return ((T)findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is missing from the layout. That is why every listener
        // below is attached only after a null check.
        pointTitle = ((TextView) hasViews.internalFindViewById(R.id.point_title));
        pointInstructions = ((TextView) hasViews.internalFindViewById(R.id.point_instructions));
        showInfo = ((AppCompatImageButton) hasViews.internalFindViewById(R.id.show_info));
        layoutGroup = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_group));
        layoutPoint = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_point));
        vTitleText = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        vPointsDone = ((TextView) hasViews.internalFindViewById(R.id.points_done));
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
        // The OK, deviation and N/A buttons all call the same buttonClick, passing the clicked
        // view so the parent can tell which one was pressed.
        okButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.ok_button));
        devButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.deviation_button));
        naButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.na_button));
        gotoDeviationButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.goto_deviation_button));
        rangeView = ((LinearLayout) hasViews.internalFindViewById(R.id.rangeview));
        rangeInput = ((TextView) hasViews.internalFindViewById(R.id.range_input));
        rangeUnit = ((TextView) hasViews.internalFindViewById(R.id.rangeunit));
        readingObject = ((TextView) hasViews.internalFindViewById(R.id.readingObject));
        productSpinner = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.spinner));
        spinnerInput = ((EditText) hasViews.internalFindViewById(R.id.spinner_input));
        naWrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.na_input_wrapper));
        naInput = ((EditText) hasViews.internalFindViewById(R.id.na_input));
        if (rangeInput!= null) {
            rangeInput.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectControlPointItemView_.this.rangeInputClick();
                }

            }
            );
        }
        if (showInfo!= null) {
            showInfo.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectControlPointItemView_.this.showInfoClicked();
                }

            }
            );
        }
        if (gotoDeviationButton!= null) {
            gotoDeviationButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectControlPointItemView_.this.gotoDeviation(view);
                }

            }
            );
        }
        if (okButton!= null) {
            okButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectControlPointItemView_.this.buttonClick(view);
                }

            }
            );
        }
        if (devButton!= null) {
            devButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectControlPointItemView_.this.buttonClick(view);
                }

            }
            );
        }
        if (naButton!= null) {
            naButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectControlPointItemView_.this.buttonClick(view);
                }

            }
            );
        }
        if (productSpinner!= null) {
            productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                    // The adapter item is cast to String, so an adapter holding any other type
                    // throws here. The true flag marks a real selection; onNothingSelected sends
                    // false with a null value instead.
                    SelectControlPointItemView_.this.spinnerValueChanged(((boolean) true), ((String) adapterView.getAdapter().getItem(index)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    SelectControlPointItemView_.this.spinnerValueChanged(((boolean) false), null);
                }

            }
            );
        }
        if (naInput!= null) {
            naInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int index, KeyEvent keyEvent) {
                    // Returning true reports every editor action as handled, whatever
                    // naValueChanged does, so the keyboard's default action handling for that key
                    // does not run.
                    SelectControlPointItemView_.this.naValueChanged(textView, index, keyEvent);
                    return true;
                }

            }
            );
        }
        {
            // The watcher captures this local view and passes it along with the edited text on
            // every change.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.spinner_input));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable editable) {
                        SelectControlPointItemView_.this.spinnerInputTextChanged(editable, view);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int index, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int index, int before, int count) {
                    }

                }
                );
            }
        }
        {
            TextView view_ = ((TextView) hasViews.internalFindViewById(R.id.na_input));
            // This early return ends onViewChanged, so any binding added after this block would be
            // skipped when naInput is absent.
            if (view_ == null) {
                return;
            }
            view_.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {
                    // Hands the parent both the final text and the na_input view after each edit.
                    SelectControlPointItemView_.this.onAfterNATextChange(editable, view_);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int index, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int index, int before, int count) {
                }

            }
            );
        }
    }

}
