/*
 * Extends the select-control-point card so it inflates the card_select_controlpoint layout once,
 * fills the parent's view fields from it, and routes the child views' events to the parent's
 * handler methods. The constructor runs init_, which resolves colours and a drawable, fetches the
 * application and validation helper singletons, and registers this instance as a listener on its
 * own notifier. build() then calls onFinishInflate, which inflates the layout and notifies that
 * notifier, so onViewChanged binds the views and attaches listeners. The view fields stay unset
 * until that second step has run.
 */
package se.garberia.audit.itemViews;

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

import se.garberia.audit.ApplicationAudit_;
import se.garberia.audit.R;
import se.garberia.audit.helpers.ValidationHelper_;

public final class SelectControlPointItemView_
    extends SelectControlPointItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards inflation so the layout is added only once, whether onFinishInflate comes from
     * build() or from the framework after XML inflation; without it the card's children would be
     * added twice.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier holding the listener registered in init_, so notifying it reaches only
     * this view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Only resolves resources and registers the listener; child views do not exist yet, so callers
     * must run onFinishInflate, as build() does, before touching view fields.
     */
    public SelectControlPointItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns an instance that is already inflated and bound, typed as the parent class.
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
            // Passing this as root attaches the inflated card's children directly to this view.
            inflate(getContext(), R.layout.card_select_controlpoint, this);
            // Calls onViewChanged on the listener registered in init_, which is this instance, so
            // fields are bound only after the children exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, including calls where inflation was
        // skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current static one and keeps the previous, so the
        // static register call below adds the listener to this view's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resources are resolved once at construction, so the parent's colour and drawable fields
        // are set before any view is bound.
        deviationButtonPartialBg = ContextCompat.getDrawable(getContext(), R.drawable.deviation_button_partial_bg);
        colorOk = ContextCompat.getColor(getContext(), R.color.colorOk);
        colorLightGrey = ContextCompat.getColor(getContext(), R.color.colorLightGrey);
        colorRed = ContextCompat.getColor(getContext(), R.color.colorRed);
        colorBlack = ContextCompat.getColor(getContext(), R.color.colorBlack);
        colorAccent = ContextCompat.getColor(getContext(), R.color.colorAccent);
        colorLightBlue = ContextCompat.getColor(getContext(), R.color.colorLightBlue);
        colorPrimary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        application = ApplicationAudit_.getInstance();
        validationHelper = ValidationHelper_.getInstance_(getContext());
        // Restores the previously current notifier so later registrations do not land in this
        // view's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type: a mismatch throws ClassCastException at the call
        // site, and an id absent from the layout yields null.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup may yield null if the layout lacks that id, which is why each listener below
        // is attached only behind a null check.
        pointTitle = ((TextView) hasViews.internalFindViewById(R.id.point_title));
        pointInstructions = ((TextView) hasViews.internalFindViewById(R.id.point_instructions));
        showInfo = ((AppCompatImageButton) hasViews.internalFindViewById(R.id.show_info));
        layoutGroup = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_group));
        layoutPoint = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_point));
        vTitleText = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        vPointsDone = ((TextView) hasViews.internalFindViewById(R.id.points_done));
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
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
        if (rangeInput != null) {
            rangeInput.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectControlPointItemView_.this.rangeInputClick();
                }

            }
            );
        }
        if (showInfo != null) {
            showInfo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectControlPointItemView_.this.showInfoClicked();
                }

            }
            );
        }
        if (gotoDeviationButton != null) {
            gotoDeviationButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectControlPointItemView_.this.gotoDeviation(view);
                }

            }
            );
        }
        // The OK, deviation and N/A buttons all share buttonClick, which gets the clicked view so
        // it can tell them apart.
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectControlPointItemView_.this.buttonClick(view);
                }

            }
            );
        }
        if (devButton != null) {
            devButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectControlPointItemView_.this.buttonClick(view);
                }

            }
            );
        }
        if (naButton != null) {
            naButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectControlPointItemView_.this.buttonClick(view);
                }

            }
            );
        }
        if (productSpinner != null) {
            productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> adapter) {
                    // With no selection the handler gets false and a null value.
                    SelectControlPointItemView_.this.spinnerValueChanged(false, null);
                }

                @Override
                public void onItemSelected(AdapterView<?> adapter, View view, int position, long l) {
                    // The selected item is cast to String, so the spinner's adapter must hold
                    // strings or this throws ClassCastException.
                    SelectControlPointItemView_.this.spinnerValueChanged(true, ((String) adapter.getAdapter().getItem(position)));
                }

            }
            );
        }
        if (naInput!= null) {
            naInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    SelectControlPointItemView_.this.naValueChanged(textView, actionId, event);
                    // Returning true marks every editor action as consumed, whatever the actionId,
                    // so the keyboard's default handling for that action does not run.
                    return true;
                }

            }
            );
        }
        {
            // Looks up the same spinner_input view as spinnerInput, typed as TextView and captured
            // by the watcher, which reports the edited text after each change.
            TextView view_ = ((TextView) hasViews.internalFindViewById(R.id.spinner_input));
            if (view_!= null) {
                view_.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                        // afterTextChanged also fires when code calls setText on this view, so
                        // setting its text programmatically runs this handler too.
                        SelectControlPointItemView_.this.spinnerInputTextChanged(s, view_);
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
        }
        {
            // Same lookup pattern for naInput, which thus has both an editor-action listener and
            // a text watcher.
            TextView view_ = ((TextView) hasViews.internalFindViewById(R.id.na_input));
            if (view_!= null) {
                view_.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable s) {
                        // Reports the edited N/A text after each change, alongside the
                        // editor-action handler above.
                        SelectControlPointItemView_.this.onAfterNATextChange(s, view_);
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
        }
    }

}
