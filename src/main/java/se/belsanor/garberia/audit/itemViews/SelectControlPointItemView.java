/*
 * Renders one card in a list of control items: for a single control point it shows the answer
 * controls (ok/deviation/n-a, yes/no/n-a, or a numeric reading with an optional product), and for
 * a group or location it shows a done/total count. bind must be called before any click or text
 * handler runs, because each handler reads and writes the bound ControlInstance and reports
 * through the stored listener. Each user action changes that shared instance in place and then
 * calls onValueChanged. Value and reading changes pass true; product and reason changes pass
 * false. modifyButtonsBySelectionOrValue turns the current value type into button colours, and
 * every save path ends by calling it or the listener.
 */
package se.belsanor.garberia.audit.itemViews;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DrawableRes;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit;
import se.belsanor.garberia.audit.activities.ActivitySelectControlPoint;
import se.belsanor.garberia.audit.adapters.AdapterRecyclerViewSelectControlPoint;
import se.belsanor.garberia.audit.enums.ControlInstanceType;
import se.belsanor.garberia.audit.enums.ValidationRuleType;
import se.belsanor.garberia.audit.enums.ValidationValueType;
import se.belsanor.garberia.audit.helpers.ValidationHelper;
import se.belsanor.garberia.audit.model.ControlGroupInstance;
import se.belsanor.garberia.audit.model.ControlInstance;
import se.belsanor.garberia.audit.model.ControlPointInstance;
import se.belsanor.garberia.audit.model.IdName;
import se.belsanor.garberia.audit.model.Product;

/**
 * AndroidAnnotations inflates card_select_controlpoint and injects the annotated views, resources
 * and beans after inflation, so none of them can be used inside the constructor.
 */
@EViewGroup(R.layout.card_select_controlpoint)
public class SelectControlPointItemView extends CardView{

    @ViewById(R.id.point_title)
    TextView pointTitle;

    @ViewById(R.id.point_instructions)
    TextView pointInstructions;

    @ViewById(R.id.title_text)
    TextView vTitleText;

    @App
    public ApplicationAudit application;

    @ViewById(R.id.points_done)
    TextView vPointsDone;

    @ViewById(R.id.show_info)
    AppCompatImageButton showInfo;

    /**
     * okButton and devButton are shared by two layouts: they read Ok/Deviation for OKDEVNA rules
     * and Yes/No for other non-range rules, and initViewForRange hides both.
     */
    @ViewById(R.id.ok_button)
    AppCompatButton okButton;

    @ViewById(R.id.deviation_button)
    AppCompatButton devButton;

    @ViewById(R.id.na_button)
    AppCompatButton naButton;

    @ViewById(R.id.spinner)
    AppCompatSpinner productSpinner;

    /**
     * Free-text product entry, shown only while the spinner is on its last "add new" entry.
     */
    @ViewById(R.id.spinner_input)
    EditText spinnerInput;

    /**
     * Displays the stored reading; tapping it opens the dialog in rangeInputClick, where the value
     * is actually typed.
     */
    @ViewById(R.id.range_input)
    TextView rangeInput;

    @ViewById(R.id.readingObject)
    TextView readingObject;

    @ViewById(R.id.rangeunit)
    TextView rangeUnit;

    @ViewById(R.id.rangeview)
    LinearLayout rangeView;

    /**
     * Reason for a NotAvailable answer; its wrapper is visible only while that value type is
     * selected.
     */
    @ViewById(R.id.na_input)
    EditText naInput;

    @ViewById(R.id.na_input_wrapper)
    LinearLayout naWrapper;

    @ViewById(R.id.layout_point)
    LinearLayout layoutPoint;

    @ViewById(R.id.layout_group)
    LinearLayout layoutGroup;

    @ViewById(R.id.arrow)
    ImageView arrow;

    /**
     * Background for a deviation whose record is missing or not yet done; a finished one gets the
     * solid red colour instead.
     */
    @DrawableRes(R.drawable.deviation_button_partial_bg)
    Drawable deviationButtonPartialBg;

    @ViewById(R.id.goto_deviation_button)
    AppCompatButton gotoDeviationButton;

    @ColorRes(R.color.colorPrimary)
    int colorPrimary;

    @ColorRes(R.color.colorOk)
    int colorOk;

    @ColorRes(R.color.colorRed)
    int colorRed;

    @ColorRes(R.color.colorLightGrey)
    int colorLightGrey;

    @ColorRes(R.color.colorLightBlue)
    int colorLightBlue;

    @ColorRes(R.color.colorAccent)
    int colorAccent;

    @ColorRes(R.color.colorBlack)
    int colorBlack;

    @Bean
    ValidationHelper validationHelper;

    /**
     * Set by bind and replaced on every bind, so a recycled card acts on whichever instance was
     * bound last.
     */
    ControlInstance controlInstance;
    ActivitySelectControlPoint activitySelectControlPoint;
    AdapterRecyclerViewSelectControlPoint.OnControlChangedListener onControlChangedListener;

    Boolean initializedSpinner = false;

    public SelectControlPointItemView(Context context) {
        super(context);
        // The card fills its parent's width and takes only the height its content needs.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @ItemSelect(R.id.spinner)
    public void spinnerValueChanged (boolean selected, String text) {
        // The first selection event comes from setting the adapter and selection in
        // initViewForRange, not from the user. It only arms the flag, so rebinding does not
        // overwrite the stored product. The flag is never reset, so later rebinds of this card do
        // fire a save.
        if(initializedSpinner ) {
            // The "add new" entry is recognised by its label. The stored product is cleared only
            // if it isn't already a free-text one with id 0, so typed text survives switching back
            // to this entry.
            if (text.equals(getResources().getString(R.string.add_new))) {
                spinnerInput.setVisibility(View.VISIBLE);
                if(controlInstance.getProduct() == null || controlInstance.getProduct().getId() != 0) {
                    saveProductType(null);
                }
            } else {
                // Every other label, including the "choose product" placeholder at index 0, is
                // looked up by name; the placeholder matches no product, so picking it stores
                // nothing.
                spinnerInput.setVisibility(View.GONE);
                IdName product = getProductByName(text);
                if (product != null) {
                    saveProductType(product);
                }
            }
        } else {
            initializedSpinner = true;
        }
    }

    @AfterTextChange(R.id.spinner_input)
    public void spinnerInputTextChanged (Editable editable, TextView view) {
        // A free-text product is stored with id 0 and no product id. initViewForRange uses that to
        // show the text field with "add new" selected when no list entry matches.
        IdName product = new IdName();
        product.setId(0);
        product.setName(editable.toString());
        this.controlInstance.setProduct(product);
        this.controlInstance.setProductId(null);
        // Reported with false, like every product and reason change here; value and reading
        // changes pass true.
        onControlChangedListener.onValueChanged(controlInstance, false);
    }

    void rangeValueChanged(TextView view) {
        // Hides the keyboard of whichever field was passed in, which is the dialog's text field
        // when called from rangeInputClick.
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Clearing the field removes the reading without changing the value type. Any other text
        // is parsed as a double, and text that is no number is saved as no reading.
        if(view.getText().toString().trim().equals("")) {
            saveReadingValue(null);
        } else {
            // Resetting to NotSet first also hides the deviation button and reports a change;
            // saveReadingValue then decides Ok or Deviation. Non-numeric text therefore ends with
            // NotSet and no reading, e.g. "abc" leaves no reading and NotSet.
            saveValueType(ValidationValueType.NotSet);
            try {
                saveReadingValue(Double.parseDouble(view.getText().toString()));
            } catch (NumberFormatException e) {
                saveReadingValue(null);
            }
        }
        // Drops the cursor and focus so the field goes back to display-only.
        rangeInput.setCursorVisible(false);
        rangeInput.clearFocus();
    }

    @Click(R.id.range_input)
    void rangeInputClick() {
        // A new dialog is built on each tap. It is prefilled from the stored Double's toString,
        // e.g. a reading of 4 appears as "4.0".
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getResources().getString(R.string.type_in_value));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.range_dialog_layout, null, false);
        final EditText rangeDialogInputText = (EditText) dialogLayout.findViewById(R.id.range_dialog_input_text);

        if(controlInstance.getReadingValue() != null) {
            rangeDialogInputText.setText(controlInstance.getReadingValue().toString());
        }

        rangeDialogInputText.setCursorVisible(true);

        alertDialogBuilder.setView(dialogLayout);

        // Only a positive button exists, so closing the dialog any other way saves nothing.
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(rangeDialogInputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                rangeValueChanged(rangeDialogInputText);
                // Runs after rangeValueChanged has shown the parsed value, so the raw typed text
                // replaces it on screen; typing "4" shows "4", not "4.0".
                rangeInput.setText(rangeDialogInputText.getText());
            }
        });

        final AlertDialog dialog = alertDialogBuilder.create();
        // The button colour is set in onShow because AlertDialog creates its buttons only when the
        // dialog is shown.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
            }
        });

        // Asks for the keyboard to open together with the dialog, so the user can type straight
        // away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    @EditorAction(R.id.na_input)
    void naValueChanged(TextView view, int actionId, KeyEvent event) {
        // initPointView tags the field with the bound instance's id; an editor action whose tag is
        // not that id is ignored.
        if(view.getTag() != controlInstance.getId()) return;

        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // An empty reason is stored as a single space rather than an empty string; the n-a button
        // does the same.
        if(naInput.getText().toString().isEmpty()) {
            saveNAValue(" ");
        } else {
            saveNAValue(view.getText().toString());
        }
        naInput.setCursorVisible(false);
        naInput.clearFocus();
    }

    @AfterTextChange(R.id.na_input)
    void onAfterNATextChange(Editable editable, TextView TextView) {
        // Only non-empty text is copied into the reason, and the listener isn't called, so
        // clearing the field keeps the earlier reason in the instance.
        if(editable.toString() != null && !editable.toString().isEmpty()) {
            controlInstance.setReason(editable.toString());
        }
    }

    @Click(R.id.show_info)
    void showInfoClicked() {
        if(pointInstructions.getVisibility() == View.VISIBLE) {
            pointInstructions.setVisibility(View.GONE);
        } else {
            pointInstructions.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.goto_deviation_button)
    void gotoDeviation(View v) {
        // Hands the bound instance to the activity, which owns navigation to the deviation screen.
        activitySelectControlPoint.openDeviation(controlInstance);
    }

    @Click({R.id.ok_button, R.id.deviation_button, R.id.na_button})
    void buttonClick(View v) {
        // The reason field is hidden on any button press and shown again only by the NotAvailable
        // branch below.
        naWrapper.setVisibility(GONE);
        Button button = (Button)v;

        // Buttons are told apart partly by their label. In the yes/no/n-a layout the ok and
        // deviation buttons carry the yes and no strings. Pressing an option that is already
        // selected clears the value to NotSet. "No" and Deviation are never toggled off this way.
        if(button.getText().equals(getResources().getString(R.string.yes))) {
            saveValueType(controlInstance.getValidationValueType() != ValidationValueType.Yes ? ValidationValueType.Yes : ValidationValueType.NotSet);
        } else if(button.getText().equals(getResources().getString(R.string.no))) {
            saveValueType(ValidationValueType.No);
        } else if(v == okButton && controlInstance.getValidationValueType() != ValidationValueType.Ok) {
            saveValueType(ValidationValueType.Ok);
        }  else if(v == devButton) {
            saveValueType(ValidationValueType.Deviation);
        } else if(v == naButton && controlInstance.getValidationValueType() != ValidationValueType.NotAvailable) {
            // Choosing NotAvailable stores the current reason at once (a space when empty) and
            // reveals the reason field. The NotAvailable recolouring inside saveValueType also
            // clears the reading.
            saveValueType(ValidationValueType.NotAvailable);
            if(naInput.getText().toString().isEmpty()) {
                saveNAValue(" ");
            } else {
                saveNAValue(naInput.getText().toString());
            }
            naWrapper.setVisibility(VISIBLE);
        } else {
            saveValueType(ValidationValueType.NotSet);
        }
    }

    public void bind(ControlInstance controlInstance, ActivitySelectControlPoint activitySelectControlPoint, AdapterRecyclerViewSelectControlPoint.OnControlChangedListener onControlChangedListener) {
        // The listener and activity are replaced before rendering, so later events from this card
        // go to the new owners.
        this.onControlChangedListener = onControlChangedListener;
        this.controlInstance = controlInstance;
        this.activitySelectControlPoint = activitySelectControlPoint;
        initView();
    }

    private void initView() {
        // Only POINT instances get answer controls; every other type, LOCATION included, gets the
        // group summary.
        if (controlInstance.getControlInstanceType() == ControlInstanceType.POINT) {
            initPointView();
        } else {
            initGroupView();
        }
    }

    private void initPointView() {
        layoutPoint.setVisibility(VISIBLE);
        layoutGroup.setVisibility(GONE);

        // Expects at least one control point language entry; only the first one's name and
        // instructions are shown.
        pointInstructions.setText(controlInstance.getControlPointLanguages().get(0).getInstructions());
        pointTitle.setText(controlInstance.getControlPointLanguages().get(0).getName());

        // Any rule type other than OKDEVNA, RANGE or RANGEPRODUCT, null included, falls through to
        // the yes/no/n-a layout.
        if(controlInstance.getValidationRuleType() == ValidationRuleType.OKDEVNA) {
            initViewForOkDevNa();
        } else if(controlInstance.getValidationRuleType() == ValidationRuleType.RANGE
                || controlInstance.getValidationRuleType() == ValidationRuleType.RANGEPRODUCT) {
            initViewForRange();
        } else {
            initViewForYesNoNa();
        }

        // The reason field is reset on every bind because the card is reused, and it is refilled
        // only for a NotAvailable instance.
        naInput.setText("");
        if(controlInstance.getValidationValueType() == ValidationValueType.NotAvailable) {
            naWrapper.setVisibility(View.VISIBLE);
            if(controlInstance.getReason() != null) {
                naInput.setText(controlInstance.getReason());
            }
        } else {
            naWrapper.setVisibility(View.GONE);
        }

        naInput.setTag(controlInstance.getId());

        // Recolours the buttons after the layout-specific setup. For NotAvailable this also clears
        // the reading in the instance and in the range field during bind.
        modifyButtonsBySelectionOrValue(controlInstance.getValidationValueType());
    }

    private void initGroupView() {
        layoutPoint.setVisibility(GONE);
        layoutGroup.setVisibility(VISIBLE);

        // A LOCATION shows its own name; other group types show the name of their first group
        // language entry.
        if(controlInstance.getControlInstanceType() == ControlInstanceType.LOCATION) {
            vTitleText.setText(controlInstance.getName());
        } else {
            vTitleText.setText(controlInstance.getControlGroupLanguages().get(0).getName());
        }

        //Calculate the completion status of child points
        int [] pointsAndTotals = calculateDoneAndTotal(controlInstance.getControlPointInstances());
        // The helper returns {done, total}: index 0 is completed points, index 1 is all points.
        int total = pointsAndTotals[1];
        int completed = pointsAndTotals[0];

        //Add the completion status of the points in child groups
        List<ControlGroupInstance> groups = controlInstance.getControlGroupInstances();
        // Adds the points held directly by each child group; the loop doesn't descend any further.
        if(groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                pointsAndTotals = calculateDoneAndTotal(groups.get(i).getControlPointInstances());
                total += pointsAndTotals[1];
                completed += pointsAndTotals[0];
            }
        }

        // Example: 3 of 5 own points done plus 1 of 2 in a child group gives completed 4, total 7,
        // shown as "4/7".
        String doneString = completed + "/"+ total;
        vPointsDone.setText(doneString);
    }

    /**
     * Counts every point and those the validation helper reports done. A null list yields {0, 0},
     * so groups without points add nothing.
     */
    private int[] calculateDoneAndTotal(List<ControlPointInstance> controlPointInstances) {
        int [] pointsAndTotals = { 0, 0 } ;
        if(controlPointInstances != null) {
            for (int j = 0; j < controlPointInstances.size(); j++) {
                if (validationHelper.isControlPointDone(controlPointInstances.get(j))) {
                    pointsAndTotals[0]++;
                }
                pointsAndTotals[1]++;
            }
        }
        return  pointsAndTotals;
    }

    private void initViewForRange() {
        // A range rule hides the ok and deviation buttons and keeps only n-a next to the reading
        // row.
        okButton.setVisibility(View.GONE);
        devButton.setVisibility(GONE);
        gotoDeviationButton.setVisibility(View.GONE);
        naButton.setVisibility(VISIBLE);

        rangeView.setVisibility(VISIBLE);

        List<String> spinnerArray =  new ArrayList<>();
        // The placeholder sits at index 0, so a selection still 0 after the loop means no product
        // matched.
        spinnerArray.add(getResources().getString(R.string.choose_product));

        int selection = 0;
        Integer productId = controlInstance.getProductId();
        IdName product = controlInstance.getProduct();

        // With no product list the whole spinner block is skipped.
        if(controlInstance.getProducts() != null) {
            productSpinner.setVisibility(VISIBLE);
            productSpinner.setEnabled(true);
            for (Product p : controlInstance.getProducts()) {
                spinnerArray.add(p.getProductName());
                // Matches first on the stored productId, then on the stored product object's id; a
                // later match overwrites an earlier one. Example: products A(3) and B(7) with
                // productId 7 give [choose, A, B, add new] and selection 2.
                if(productId != null && productId.equals(p.getProductId())) {
                    selection = spinnerArray.size()-1;
                } else if(product != null && product.getId().equals(p.getProductId())){
                    selection = spinnerArray.size()-1;
                }
            }
            // RANGEPRODUCT still shows the spinner but disables it, so the preset product can't be
            // changed here.
            if(controlInstance.getValidationRuleType() == ValidationRuleType.RANGEPRODUCT) {
                productSpinner.setEnabled(false);
            }
            spinnerArray.add(getResources().getString(R.string.add_new));
            // A stored product that matched no list entry is a free-text one: the last index ("add
            // new") is selected and its name is put back. Setting that text fires
            // spinnerInputTextChanged, which stores it again with id 0.
            if (selection == 0 && controlInstance.getProduct() != null) {
                selection = spinnerArray.size() - 1;
                spinnerInput.setVisibility(View.VISIBLE);
                spinnerInput.setText(controlInstance.getProduct().getName());
            } else {
                spinnerInput.setVisibility(View.GONE);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, spinnerArray);
            productSpinner.setPrompt(getResources().getString(R.string.choose_product));
            productSpinner.setAdapter(adapter);
            productSpinner.setSelection(selection);
        }

        // With a reading, the deviation button appears only for a Deviation value type. Without a
        // reading, the field is blanked and the buttons are recoloured from the stored type.
        if(controlInstance.getReadingValue() != null) {
            rangeInput.setText(controlInstance.getReadingValue().toString());
            if(controlInstance.getValidationValueType() == ValidationValueType.Deviation) {
                enableGoToDeviationButton();
            } else {
                gotoDeviationButton.setVisibility(View.GONE);
            }
        } else {
            rangeInput.setText("");
            modifyButtonsBySelectionOrValue(controlInstance.getValidationValueType());
        }

        // The unit symbol after the field and the label before it both come from the same unit
        // type.
        rangeUnit.setText(getUnitStringByValidationUnitType());
        readingObject.setText(getUnitTextByValidationUnitType());
    }


    private void initViewForOkDevNa() {
        // Relabels the shared buttons and hides every range and product widget, since a reused
        // card may still show them from an earlier bind.
        okButton.setText(getResources().getString(R.string.ok));
        devButton.setText(getResources().getString(R.string.deviation));
        okButton.setVisibility(View.VISIBLE);
        devButton.setVisibility(View.VISIBLE);
        naButton.setVisibility(View.VISIBLE);

        rangeView.setVisibility(View.GONE);
        productSpinner.setVisibility(GONE);
        gotoDeviationButton.setVisibility(GONE);
        spinnerInput.setVisibility(GONE);

        modifyButtonsBySelectionOrValue(controlInstance.getValidationValueType());
    }

    private void initViewForYesNoNa() {
        okButton.setVisibility(View.VISIBLE);
        devButton.setVisibility(View.VISIBLE);
        naButton.setVisibility(View.VISIBLE);

        // Same reset as the OKDEVNA layout, but the shared buttons read yes and no; buttonClick
        // relies on these labels.
        okButton.setText(getResources().getString(R.string.yes));
        devButton.setText(getResources().getString(R.string.no));

        rangeView.setVisibility(GONE);
        productSpinner.setVisibility(GONE);
        gotoDeviationButton.setVisibility(GONE);
        spinnerInput.setVisibility(GONE);

        modifyButtonsBySelectionOrValue(controlInstance.getValidationValueType());
    }

    private String getUnitStringByValidationUnitType() {
        // Maps the unit type to the short symbol shown after the reading; NotSet and any unlisted
        // value give an empty string.
        switch(controlInstance.getValidationUnitType()) {
            case NotSet:
                return "";
            case Percentage:
                return "%";
            case Degrees:
                return "°C";
            case Weight:
                return "Kg";
            case Volyme:
                return "l";
            case Length:
                return "min";
            case Unit:
                return getResources().getString(R.string.unitshort);
            case pH:
                return "pH";
            case Millibar:
                return "mb";
            case Weight2:
                return "g";
            case Time:
                return "sek";
            default:
                return "";
        }
    }

    /**
     * Gives the descriptive label for the same unit types from string resources, with an empty
     * string for NotSet and unlisted values.
     */
    private String getUnitTextByValidationUnitType() {
        switch(controlInstance.getValidationUnitType()) {
            case NotSet:
                return "";
            case Percentage:
                return getResources().getString(R.string.percentage);
            case Degrees:
                return getResources().getString(R.string.degrees);
            case Weight:
                return getResources().getString(R.string.weight);
            case Volyme:
                return getResources().getString(R.string.volyme);
            case Length:
                return getResources().getString(R.string.length);
            case Unit:
                return getResources().getString(R.string.unit);
            case pH:
                return getResources().getString(R.string.ph);
            case Millibar:
                return getResources().getString(R.string.millibar);
            case Weight2:
                return getResources().getString(R.string.weight2);
            case Time:
                return getResources().getString(R.string.time);
            default:
                return "";
        }
    }

    /**
     * Linear search by display name that returns a new IdName carrying the product's id. The first
     * product with that name wins, and null means no match. It is reached only from the spinner,
     * which is filled only when getProducts is not null.
     */
    private IdName getProductByName(String text) {
        for(Product p : controlInstance.getProducts()) {
            if(p.getProductName().equals(text)) {
                IdName product = new IdName();
                product.setId(p.getProductId());
                product.setName(p.getProductName());
                return product;
            }
        }
        return null;
    }

    /**
     * The selected option gets a strong colour and the rest light grey; null, NotSet and any other
     * value leave all three grey.
     */
    private void modifyButtonsBySelectionOrValue(ValidationValueType valueType) {
        if(valueType == null) {
            okButton.setBackgroundColor(colorLightGrey);
            okButton.setTextColor(colorLightBlue);

            devButton.setBackgroundColor(colorLightGrey);
            devButton.setTextColor(colorLightBlue);

            naButton.setBackgroundColor(colorLightGrey);
            naButton.setTextColor(colorLightBlue);
        } else if(valueType == ValidationValueType.Ok || valueType == ValidationValueType.Yes) {
            okButton.setBackgroundColor(colorOk);
            okButton.setTextColor(colorAccent);

            devButton.setBackgroundColor(colorLightGrey);
            devButton.setTextColor(colorLightBlue);

            naButton.setBackgroundColor(colorLightGrey);
            naButton.setTextColor(colorLightBlue);
        } else if(valueType == ValidationValueType.Deviation || valueType == ValidationValueType.No) {
            okButton.setBackgroundColor(colorLightGrey);
            okButton.setTextColor(colorLightBlue);

            // The deviation button is solid red only when a deviation record exists and the helper
            // reports it done; otherwise it gets the partial background with red text.
            if(controlInstance.getDeviation() != null && validationHelper.isCheckingRecordDeviationDone(controlInstance.getDeviation())) {
                devButton.setBackgroundColor(colorRed);
                devButton.setTextColor(colorAccent);
            } else {
                devButton.setBackgroundDrawable(deviationButtonPartialBg);
                devButton.setTextColor(colorRed);
            }

            naButton.setBackgroundColor(colorLightGrey);
            naButton.setTextColor(colorLightBlue);
        } else if(valueType == ValidationValueType.NotAvailable) {
            okButton.setBackgroundColor(colorLightGrey);
            okButton.setTextColor(colorLightBlue);

            devButton.setBackgroundColor(colorLightGrey);
            devButton.setTextColor(colorLightBlue);

            naButton.setBackgroundColor(colorBlack);
            naButton.setTextColor(colorAccent);

            // NotAvailable also wipes the reading in the model, not just on screen, and this runs
            // during bind as well as on a button press.
            rangeInput.setText("");

            controlInstance.setReadingValue(null);
        } else {
            okButton.setBackgroundColor(colorLightGrey);
            okButton.setTextColor(colorLightBlue);

            devButton.setBackgroundColor(colorLightGrey);
            devButton.setTextColor(colorLightBlue);

            naButton.setBackgroundColor(colorLightGrey);
            naButton.setTextColor(colorLightBlue);
        }
    }

    private void saveNAValue(String text) {
        // The reason is stored and reported with false; the value type isn't touched here.
        controlInstance.setReason(text);
        onControlChangedListener.onValueChanged(controlInstance, false);
    }

    private void saveReadingValue(Double readingValue) {
        // The reading is stored first and the value type is then derived from it; a null reading
        // leaves the value type as it was.
        controlInstance.setReadingValue(readingValue);
        if(controlInstance.getReadingValue() != null) {
            rangeInput.setText(controlInstance.getReadingValue().toString());
            // A reading is a deviation when it lies outside [min, max]. Both bounds are unboxed
            // here, so a null min or max throws.
            if(readingValue > controlInstance.getValidationmax() || readingValue < controlInstance.getValidationMin()) {
                // Bounds are inclusive. Example with min 2 and max 8: reading 9 gives Deviation, 8
                // gives Ok, 1.5 gives Deviation.
                controlInstance.setValidationValueType(ValidationValueType.Deviation);
                // The deviation button is shown only if a deviation record already exists. When
                // called from rangeValueChanged it was just hidden, so without a record it stays
                // hidden.
                if(controlInstance.getDeviation() != null) {
                    enableGoToDeviationButton();
                }
            } else {
                controlInstance.setValidationValueType(ValidationValueType.Ok);
                // Ok is stored, but the buttons are coloured as NotSet, so all stay grey; in the
                // range layout only the n-a button is visible anyway.
                modifyButtonsBySelectionOrValue(ValidationValueType.NotSet);
                gotoDeviationButton.setVisibility(GONE);
            }
            // Any stored reading hides the reason field, whether it gave Ok or Deviation.
            naWrapper.setVisibility(GONE);
        } else {
            rangeInput.setText("");
            modifyButtonsBySelectionOrValue(ValidationValueType.NotSet);
        }
        // Every path through this method reports with true.
        onControlChangedListener.onValueChanged(controlInstance, true);
    }

    private void enableGoToDeviationButton() {
        gotoDeviationButton.setVisibility(View.VISIBLE);
        // Uses the same done-record rule as the deviation button's colouring in
        // modifyButtonsBySelectionOrValue.
        if(controlInstance.getDeviation() != null && validationHelper.isCheckingRecordDeviationDone(controlInstance.getDeviation())) {
            gotoDeviationButton.setBackgroundColor(colorRed);
            gotoDeviationButton.setTextColor(colorAccent);
        } else {
            gotoDeviationButton.setBackgroundDrawable(deviationButtonPartialBg);
            gotoDeviationButton.setTextColor(colorRed);
        }
    }

    private void saveValueType(ValidationValueType valueType) {
        // Any value other than Deviation hides the deviation button. Deviation leaves its
        // visibility unchanged, so choosing it here doesn't reveal it.
        if(valueType != ValidationValueType.Deviation) {
            gotoDeviationButton.setVisibility(GONE);
        }
        controlInstance.validationValueType = valueType;
        modifyButtonsBySelectionOrValue(valueType);
        onControlChangedListener.onValueChanged(controlInstance, true);
    }

    private void saveProductType(IdName product) {
        // A null product clears the product but leaves productId unchanged; a non-null one also
        // copies its id into productId.
        controlInstance.setProduct(product);
        if(product != null) {
            controlInstance.setProductId(product.getId());
        }
        onControlChangedListener.onValueChanged(controlInstance, false);
    }
}
