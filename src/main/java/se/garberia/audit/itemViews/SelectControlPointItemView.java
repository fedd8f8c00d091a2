/*
 * Shows one row of an audit list as a card: either a single control point with answer buttons, a
 * measured reading, a product picker and a not-available reason, or a group or location with a
 * done/total count. bind stores the model, the activity and the change listener, then initView
 * chooses the point or group layout and restores the saved answer. Each user action goes through a
 * save helper that writes the bound ControlInstance in place, restyles the buttons through
 * modifyButtonsBySelectionOrValue and reports the change to the listener. Every handler reads
 * controlInstance and the listener, so bind must run before any of them.
 */
package se.garberia.audit.itemViews;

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

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;
import se.garberia.audit.activities.ActivitySelectControlPoint;
import se.garberia.audit.adapters.AdapterRecyclerViewSelectControlPoint;
import se.garberia.audit.enums.ControlInstanceType;
import se.garberia.audit.enums.ValidationRuleType;
import se.garberia.audit.enums.ValidationValueType;
import se.garberia.audit.helpers.ValidationHelper;
import se.garberia.audit.model.ControlGroupInstance;
import se.garberia.audit.model.ControlGroupLanguage;
import se.garberia.audit.model.ControlInstance;
import se.garberia.audit.model.ControlPointInstance;
import se.garberia.audit.model.ControlPointLanguage;
import se.garberia.audit.model.IdName;
import se.garberia.audit.model.Product;

@EViewGroup(R.layout.card_select_controlpoint)
public class SelectControlPointItemView extends CardView {
    @App
    public ApplicationAudit application;
    @ViewById(R.id.title_text)
    TextView vTitleText;
    @ViewById(R.id.points_done)
    TextView vPointsDone;
    @ViewById(R.id.point_title)
    TextView pointTitle;
    @ViewById(R.id.show_info)
    AppCompatImageButton showInfo;
    @ViewById(R.id.layout_point)
    LinearLayout layoutPoint;
    @ViewById(R.id.layout_group)
    LinearLayout layoutGroup;
    @ViewById(R.id.point_instructions)
    TextView pointInstructions;
    @ViewById(R.id.ok_button)
    AppCompatButton okButton;
    @ViewById(R.id.deviation_button)
    AppCompatButton devButton;
    @ViewById(R.id.na_button)
    AppCompatButton naButton;
    @ViewById(R.id.arrow)
    ImageView arrow;
    @ViewById(R.id.na_input_wrapper)
    LinearLayout naWrapper;
    @ViewById(R.id.na_input)
    EditText naInput;
    @ViewById(R.id.spinner_input)
    EditText spinnerInput;
    @ViewById(R.id.spinner)
    AppCompatSpinner productSpinner;
    @ViewById(R.id.rangeview)
    LinearLayout rangeView;
    /**
     * Holds the reading as text. saveReadingValue writes the value back here, and the N/A style
     * clears it.
     */
    @ViewById(R.id.range_input)
    TextView rangeInput;
    /**
     * Short unit symbol from getUnitStringByValidationUnitType. readingObject below gets the
     * longer unit name.
     */
    @ViewById(R.id.rangeunit)
    TextView rangeUnit;
    @ViewById(R.id.goto_deviation_button)
    AppCompatButton gotoDeviationButton;
    @ViewById(R.id.readingObject)
    TextView readingObject;
    @ColorRes(R.color.colorOk)
    int colorOk;
    @ColorRes(R.color.colorPrimary)
    int colorPrimary;
    @ColorRes(R.color.colorAccent)
    int colorAccent;
    @ColorRes(R.color.colorRed)
    int colorRed;
    @ColorRes(R.color.colorLightBlue)
    int colorLightBlue;
    @ColorRes(R.color.colorLightGrey)
    int colorLightGrey;
    /**
     * Background that marks a deviation whose record is not done yet. Both the deviation button
     * and the go-to-deviation button use it.
     */
    @DrawableRes(R.drawable.deviation_button_partial_bg)
    Drawable deviationButtonPartialBg;
    @ColorRes(R.color.colorBlack)
    int colorBlack;
    @Bean
    ValidationHelper validationHelper;
    /**
     * Set in bind. gotoDeviation uses it to open the deviation screen for the bound instance.
     */
    ActivitySelectControlPoint activitySelectControlPoint;
    /**
     * The row's model, shared with the adapter. Handlers change it directly and then call
     * onControlChangedListener, so the adapter sees the same object.
     */
    ControlInstance controlInstance;
    AdapterRecyclerViewSelectControlPoint.OnControlChangedListener onControlChangedListener;
    /**
     * Starts false. The first selection event sets it to true and is otherwise ignored.
     */
    Boolean initializedSpinner = false;

    public SelectControlPointItemView(Context context) {
        super(context);

        // The card fills its parent's width and takes the height of its content.
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    /**
     * The spinner entry arrives as its text. The add-new entry shows the free-text field. Any
     * other entry is looked up by name. The choose-product placeholder matches no product, so
     * getProductByName returns null and nothing is saved.
     */
    @ItemSelect(R.id.spinner)
    public void spinnerValueChanged(boolean fromUser, String product) {

        // The first selection event is skipped because initViewForRange calls setSelection while
        // filling the spinner, and that call would otherwise overwrite the stored product with the
        // one that was just restored.
        if (initializedSpinner) {

            if (product.equals(this.getResources().getString(R.string.add_new))) {
                spinnerInput.setVisibility(View.VISIBLE);
                // A custom product already has id 0, so it is kept and its typed name survives.
                // Only a missing product or a listed product (nonzero id) is cleared when add-new
                // is picked.
                if (controlInstance.getProduct() == null || controlInstance.getProduct().getId() != 0) {
                    saveProductType(null);
                }
            } else {
                spinnerInput.setVisibility(View.GONE);
                IdName idName = getProductByName(product);
                if (idName != null) {
                    saveProductType(idName);
                }
            }
        } else {
            initializedSpinner = true;
        }
    }

    /**
     * Runs after every change to the free-text product field. It stores the text as a custom
     * product with id 0 and clears productId. The spinnerInput.setText call in initViewForRange
     * also triggers it, so restoring a custom product writes it back and notifies the listener.
     */
    @AfterTextChange({R.id.spinner_input})
    public void spinnerInputTextChanged(Editable text, TextView textView) {
        IdName customProduct = new IdName();
        customProduct.setId(0);
        customProduct.setName(text.toString());
        controlInstance.setProduct(customProduct);
        controlInstance.setProductId(null);
        onControlChangedListener.onValueChanged(controlInstance, false);
    }


    /**
     * A blank field saves no reading and leaves the value type unchanged. Non-blank text first
     * resets the type to NotSet, and saveReadingValue then sets Ok or Deviation from the bounds.
     */
    void rangeValueChanged(TextView textView) {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        if (textView.getText().toString().trim().equals("")) {
            saveReadingValue(null);
        } else {
            saveValueType(ValidationValueType.NotSet);
            // Text that is not a number, such as a lone "-", is saved as no reading, like blank
            // input.
            try {
                saveReadingValue(Double.parseDouble(textView.getText().toString()));
            } catch (NumberFormatException e) {
                saveReadingValue(null);
            }
        }
        // Dropping the cursor and focus makes the field look inactive again after the dialog or
        // keyboard closes.
        rangeInput.setCursorVisible(false);
        rangeInput.clearFocus();
    }

    /**
     * Opens a dialog prefilled with the current reading. Save hands the dialog's text to
     * rangeValueChanged, then copies the raw typed text into rangeInput. For example, typing 5
     * stores 5.0, but the field shows 5.
     */
    @Click({R.id.range_input})
    void rangeInputClick() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        // set title
        alertDialogBuilder.setTitle(getResources().getString(R.string.type_in_value));

        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.range_dialog_layout, null);
        final EditText rangeDialogInputText = (EditText) view.findViewById(R.id.range_dialog_input_text);
        if (controlInstance.getReadingValue() != null) {
            // Double.toString form, so a stored 5 shows as 5.0.
            rangeDialogInputText.setText(controlInstance.getReadingValue().toString());
        }
        rangeDialogInputText.setCursorVisible(true);
        //Add the view to the dialog
        alertDialogBuilder.setView(view);

        alertDialogBuilder.setPositiveButton(getContext().getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(rangeDialogInputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                rangeValueChanged(rangeDialogInputText);
                rangeInput.setText(rangeDialogInputText.getText());
            }
        });

        // create alert dialog
        final AlertDialog dialog = alertDialogBuilder.create();
        // AlertDialog creates its buttons inside show(), so getButton only returns a button once
        // the dialog is showing. That is why the color is set in this listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
            }
        });
        // Opens the soft keyboard together with the dialog so the value can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
    }

    @EditorAction({R.id.na_input})
    void naValueChanged(TextView textView, int actionId, KeyEvent event) {
        // initPointView sets the field's tag to the bound instance's id. An action whose tag does
        // not match is dropped.
        if (textView.getTag() != controlInstance.getId()) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        // An empty field saves a single space as the reason instead of an empty string. The N/A
        // button does the same.
        if (naInput.getText().toString().isEmpty()) {
            saveNAValue(" ");
        } else {
            saveNAValue(textView.getText().toString());
        }
        naInput.setCursorVisible(false);
        naInput.clearFocus();
    }

    @AfterTextChange(R.id.na_input)
    void onAfterNATextChange(Editable text, TextView textView) {
        // Keeps the reason on the model as the user types, without notifying the listener. The
        // editor action or the N/A button reports it. Clearing the field leaves the last non-empty
        // reason in place.
        if (text.toString() != null && !text.toString().isEmpty()) {
            controlInstance.setReason(text.toString());
        }
    }

    @Click(R.id.show_info)
    void showInfoClicked() {
        // Shows or hides the instructions text each time the info button is pressed.
        if (pointInstructions.getVisibility() == View.VISIBLE) {
            pointInstructions.setVisibility(GONE);
        } else {
            pointInstructions.setVisibility(VISIBLE);
        }
    }

    @Click(R.id.goto_deviation_button)
    void gotoDeviation(View view) {
        // Hands the bound instance to the activity, which opens its deviation.
        activitySelectControlPoint.openDeviation(controlInstance);
    }

    @Click({R.id.ok_button, R.id.deviation_button, R.id.na_button})
    void buttonClick(View view) {
        // The reason field is hidden first and shown again only in the N/A branch. Any other press
        // therefore closes it.
        naWrapper.setVisibility(View.GONE);
        Button button = (Button) view;
        // The yes/no labels are checked before the view identity because initViewForYesNoNa
        // relabels okButton and devButton. Pressing the already selected Yes, Ok or N/A button
        // resets the value to NotSet. No and Deviation are set again on every press.
        if (button.getText().equals(getResources().getString(R.string.yes))) {
            saveValueType(controlInstance.getValidationValueType() != ValidationValueType.Yes ? ValidationValueType.Yes : ValidationValueType.NotSet);
        } else if (button.getText().equals(getResources().getString(R.string.no))) {
            saveValueType(ValidationValueType.No);
        } else if (view == okButton && controlInstance.getValidationValueType() != ValidationValueType.Ok) {
            saveValueType(ValidationValueType.Ok);
        } else if (view == devButton) {
            saveValueType(ValidationValueType.Deviation);
        } else if (view == naButton && controlInstance.getValidationValueType() != ValidationValueType.NotAvailable) {
            // The type is saved before the reason. The NotAvailable style also clears the reading
            // value and the range text. The listener is notified twice, once per save.
            saveValueType(ValidationValueType.NotAvailable);
            if (naInput.getText().toString().isEmpty()) {
                saveNAValue(" ");
            } else {
                saveNAValue(naInput.getText().toString());
            }
            naWrapper.setVisibility(View.VISIBLE);
        } else {
            saveValueType(ValidationValueType.NotSet);
        }
    }

    /**
     * The fields are assigned before initView because every init step and every later handler
     * reads them. A recycled card is bound again with a different instance.
     */
    public void bind(ControlInstance controlInstance, ActivitySelectControlPoint activitySelectControlPoint, AdapterRecyclerViewSelectControlPoint.OnControlChangedListener onControlChangedListener) {
        this.onControlChangedListener = onControlChangedListener;
        this.controlInstance = controlInstance;
        this.activitySelectControlPoint = activitySelectControlPoint;
        initView();
    }

    private void initView() {
        // POINT gets the point layout. Every other instance type gets the group summary.
        if (controlInstance.getControlInstanceType() == ControlInstanceType.POINT) {
            initPointView();
        } else {
            initGroupView();
        }
    }

    private void initPointView() {
        layoutPoint.setVisibility(View.VISIBLE);
        layoutGroup.setVisibility(View.GONE);
        // Uses the first language entry for instructions and name, so the point needs at least one
        // ControlPointLanguage.
        pointInstructions.setText(controlInstance.getControlPointLanguages().get(0).getInstructions());
        pointTitle.setText(controlInstance.getControlPointLanguages().get(0).getName());
        // OKDEVNA shows Ok/Deviation/N/A, RANGE and RANGEPRODUCT show the reading input, and any
        // other rule, including none, shows Yes/No/N/A.
        if (controlInstance.getValidationRuleType() == ValidationRuleType.OKDEVNA) {
            initViewForOkDevNa();
        } else if (controlInstance.getValidationRuleType() == ValidationRuleType.RANGE || controlInstance.getValidationRuleType() == ValidationRuleType.RANGEPRODUCT) {
            initViewForRange();
        } else {
            initViewForYesNoNa();
        }

        // Clears the reason left from the previously bound instance. The text watcher ignores
        // empty text, so this does not wipe the model's reason. Setting a saved reason just stores
        // the same value again.
        naInput.setText("");
        if (controlInstance.getValidationValueType() == ValidationValueType.NotAvailable) {
            naWrapper.setVisibility(View.VISIBLE);
            if (controlInstance.getReason() != null)
                naInput.setText(controlInstance.getReason());
        } else {
            naWrapper.setVisibility(View.GONE);
        }
        // The tag is set after the text so naValueChanged can match editor actions to this
        // instance.
        naInput.setTag(controlInstance.getId());
        modifyButtonsBySelectionOrValue(controlInstance.getValidationValueType());
    }

    private void initGroupView() {
        layoutPoint.setVisibility(View.GONE);
        layoutGroup.setVisibility(View.VISIBLE);
        // A location uses its own name. A group uses its first language entry.
        if (controlInstance.getControlInstanceType() == ControlInstanceType.LOCATION) {
            vTitleText.setText(controlInstance.getName());

        } else {
            vTitleText.setText(controlInstance.getControlGroupLanguages().get(0).getName());
        }

        // Counts the instance's own points, then adds the points of each direct child group. For
        // example, 3 own points with 2 done plus one child group of 4 with 1 done gives 3/7.
        int[] pointsTotalAndDone = calculateDoneAndTotal(controlInstance.getControlPointInstances());
        int total = pointsTotalAndDone[1];
        int done = pointsTotalAndDone[0];
        List<ControlGroupInstance> controlGroupInstances = controlInstance.getControlGroupInstances();
        if (controlGroupInstances != null) {
            for (int index = 0; index < controlGroupInstances.size(); index++) {
                ControlGroupInstance controlGroupInstance = controlGroupInstances.get(index);

                pointsTotalAndDone = calculateDoneAndTotal(controlGroupInstance.getControlPointInstances());
                total += pointsTotalAndDone[1];
                done += pointsTotalAndDone[0];

            }
        }
        // The leading empty string makes the + concatenate as text, for example 3/7.
        String pointsDoneText = "" + done + "/" + total;
        vPointsDone.setText(pointsDoneText);
    }

    /**
     * Returns {done, total}, so callers read index 0 as done and index 1 as total. A null list
     * counts as {0, 0}. isControlPointDone decides which points count as done.
     */
    private int[] calculateDoneAndTotal(List<ControlPointInstance> pointInstances) {
        int[] pointsCalculated = new int[]{0, 0};
        if (pointInstances != null) {
            for (int index = 0; index < pointInstances.size(); index++) {
                ControlPointInstance pointInstance = pointInstances.get(index);
                if (validationHelper.isControlPointDone(pointInstance))
                    pointsCalculated[0]++;
                pointsCalculated[1]++;
            }
        }
        return pointsCalculated;
    }

    /**
     * Hides Ok and Deviation and keeps N/A. The spinner list is the choose-product placeholder,
     * then each product name, then add-new.
     */
    private void initViewForRange() {
        okButton.setVisibility(View.GONE);
        devButton.setVisibility(View.GONE);
        gotoDeviationButton.setVisibility(View.GONE);
        naButton.setVisibility(View.VISIBLE);
        rangeView.setVisibility(View.VISIBLE);
        List<String> spinnerList = new ArrayList<String>();
        spinnerList.add(getResources().getString(R.string.choose_product));
        Integer productId = controlInstance.getProductId();
        IdName customProduct = controlInstance.getProduct();
        if (controlInstance.getProducts() != null) {

            productSpinner.setVisibility(View.VISIBLE);
            productSpinner.setEnabled(true);
            int selectionIndex = 0;
            for (Product product : controlInstance.getProducts()) {

                spinnerList.add(product.getProductName());
                // Matches either the stored productId or the custom product's id against each
                // product. A later match overwrites an earlier one. For example, products A (4)
                // and B (7) with productId 7 give index 2 in [choose, A, B, add-new].
                if (productId != null && productId.equals(product.getProductId())) {
                    selectionIndex = spinnerList.size() - 1;
                } else if (customProduct != null && customProduct.getId().equals(product.getProductId())) {
                    selectionIndex = spinnerList.size() - 1;
                }

            }
            // With RANGEPRODUCT the product is shown but cannot be changed.
            if(controlInstance.getValidationRuleType() == ValidationRuleType.RANGEPRODUCT){
                productSpinner.setEnabled(false);
            }
            spinnerList.add(getResources().getString(R.string.add_new));
            // A product that matched no list entry is treated as custom: add-new (the last index)
            // is selected and its name is shown in the text field.
            if (selectionIndex == 0 && controlInstance.getProduct() != null) {
                selectionIndex = spinnerList.size() - 1;
                spinnerInput.setVisibility(View.VISIBLE);
                spinnerInput.setText(controlInstance.getProduct().getName());
            } else {
                spinnerInput.setVisibility(View.GONE);
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, spinnerList);

            productSpinner.setPrompt(getResources().getString(R.string.choose_product));
            productSpinner.setAdapter(arrayAdapter);

            // setSelection triggers the @ItemSelect callback, which is why spinnerValueChanged
            // skips its first event.
            productSpinner.setSelection(selectionIndex);
        }
        // With a saved reading the value is shown, and a Deviation also brings back the go-to
        // button. Without one the field is cleared and the saved type only restyles N/A.
        if (controlInstance.getReadingValue() != null) {
            rangeInput.setText(controlInstance.getReadingValue().toString());
            if (controlInstance.getValidationValueType() == ValidationValueType.Deviation) {
                enableGoToDeviationButton();
            } else {
                gotoDeviationButton.setVisibility(View.GONE);
            }
        } else {
            rangeInput.setText("");
            modifyButtonsBySelectionOrValue(controlInstance.getValidationValueType());
        }
        // Both labels come from the instance's unit type. A null unit type throws
        // NullPointerException at the switch, as any Java enum switch does.
        rangeUnit.setText(getUnitStringByValidationUnitType());
        readingObject.setText(getUnitTextByValidationUnitType());
    }

    private void initViewForOkDevNa() {
        // buttonClick tells Ok/Deviation from Yes/No by these labels. They must be reset here
        // because a recycled card may still show Yes and No.
        okButton.setText(getResources().getString(R.string.ok));
        devButton.setText(getResources().getString(R.string.deviation));
        okButton.setVisibility(View.VISIBLE);
        devButton.setVisibility(View.VISIBLE);
        naButton.setVisibility(View.VISIBLE);
        rangeView.setVisibility(View.GONE);
        productSpinner.setVisibility(View.GONE);
        gotoDeviationButton.setVisibility(View.GONE);
        spinnerInput.setVisibility(View.GONE);
        modifyButtonsBySelectionOrValue(controlInstance.getValidationValueType());
    }

    private void initViewForYesNoNa() {
        okButton.setVisibility(View.VISIBLE);
        devButton.setVisibility(View.VISIBLE);
        naButton.setVisibility(View.VISIBLE);
        // Relabels the same two buttons. buttonClick checks these texts before it checks which
        // view was pressed.
        okButton.setText(getResources().getString(R.string.yes));
        devButton.setText(getResources().getString(R.string.no));
        rangeView.setVisibility(View.GONE);
        productSpinner.setVisibility(View.GONE);
        gotoDeviationButton.setVisibility(View.GONE);
        spinnerInput.setVisibility(View.GONE);
        modifyButtonsBySelectionOrValue(controlInstance.getValidationValueType());
    }

    /**
     * Short unit symbol. The Unit case is localized through a string resource. NotSet and any
     * unlisted type give an empty string.
     */
    private String getUnitStringByValidationUnitType() {
        switch (controlInstance.getValidationUnitType()) {
            case Millibar:
                return "mb";
            case Degrees:
                return "°C";
            case pH:
                return "pH";
            case Length:
                return "min";
            case Percentage:
                return "%";
            case Time:
                return "sek";
            case Unit:
                return this.getResources().getString(R.string.unitshort);
            case Volyme:
                return "l";
            case Weight:
                return "Kg";
            case Weight2:
                return "g";
            case NotSet:
                return "";

            default:
                return "";
        }
    }

    /**
     * Long, localized unit name shown next to the reading. NotSet and any unlisted type give an
     * empty string.
     */
    private String getUnitTextByValidationUnitType() {
        switch (controlInstance.getValidationUnitType()) {
            case Millibar:
                return this.getResources().getString(R.string.millibar);
            case Degrees:
                return this.getResources().getString(R.string.degrees);
            case pH:
                return this.getResources().getString(R.string.ph);
            case Length:
                return this.getResources().getString(R.string.length);
            case Percentage:
                return this.getResources().getString(R.string.percentage);
            case Time:
                return this.getResources().getString(R.string.time);
            case Unit:
                return this.getResources().getString(R.string.unit);
            case Volyme:
                return this.getResources().getString(R.string.volyme);
            case Weight:
                return this.getResources().getString(R.string.weight);
            case Weight2:
                return this.getResources().getString(R.string.weight2);
            case NotSet:
                return "";

            default:
                return "";
        }
    }

    /**
     * Returns a new IdName for the first product whose name equals the text, so duplicate names
     * resolve to the first id. It is reached only after initViewForRange filled the spinner from a
     * non-null product list.
     */
    private IdName getProductByName(String name) {
        for (Product product : controlInstance.getProducts()) {
            if (product.getProductName().equals(name)) {
                IdName prod = new IdName();
                prod.setId(product.getProductId());
                prod.setName(product.getProductName());
                return prod;
            }
        }
        return null;
    }

    /**
     * Ok or Yes highlights the first button. Deviation or No marks the second red or partial.
     * NotAvailable marks N/A black. null or NotSet leaves all three grey.
     */
    private void modifyButtonsBySelectionOrValue(ValidationValueType valueType) {
        if (valueType != null && (valueType == ValidationValueType.Ok || valueType == ValidationValueType.Yes)) {
            okButton.setBackgroundColor(colorOk);
            okButton.setTextColor(colorAccent);

            devButton.setBackgroundColor(colorLightGrey);
            devButton.setTextColor(colorLightBlue);
            naButton.setBackgroundColor(colorLightGrey);
            naButton.setTextColor(colorLightBlue);
        } else if (valueType != null && (valueType == ValidationValueType.Deviation || valueType == ValidationValueType.No)) {
            okButton.setBackgroundColor(colorLightGrey);
            okButton.setTextColor(colorLightBlue);

            // The deviation button is filled red only when a deviation record exists and
            // isCheckingRecordDeviationDone reports it done. Otherwise it gets the partial
            // background.
            if (controlInstance.getDeviation() != null && validationHelper.isCheckingRecordDeviationDone(controlInstance.getDeviation())) {
                devButton.setBackgroundColor(colorRed);
                devButton.setTextColor(colorAccent);
            } else {
                devButton.setBackgroundDrawable(deviationButtonPartialBg);
                devButton.setTextColor(colorRed);
            }
            naButton.setBackgroundColor(colorLightGrey);
            naButton.setTextColor(colorLightBlue);

        } else if (valueType != null && valueType == ValidationValueType.NotAvailable) {
            okButton.setBackgroundColor(colorLightGrey);
            okButton.setTextColor(colorLightBlue);

            devButton.setBackgroundColor(colorLightGrey);
            devButton.setTextColor(colorLightBlue);
            naButton.setBackgroundColor(colorBlack);
            naButton.setTextColor(colorAccent);
            // The NotAvailable style also clears the reading text and the model's reading value.
            // Calling it with NotAvailable therefore drops any measured value.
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

    /**
     * Stores the reason and notifies with false, the same flag used for product changes. Value and
     * reading changes use true.
     */
    private void saveNAValue(String reason) {
        controlInstance.setReason(reason);
        onControlChangedListener.onValueChanged(controlInstance, false);
    }


    /**
     * A non-null reading is checked against the inclusive bounds. With min 2 and max 8, a reading
     * of 8 becomes Ok and 8.1 becomes Deviation.
     */
    private void saveReadingValue(Double readingValue) {
        controlInstance.setReadingValue(readingValue);
        if (controlInstance.getReadingValue() != null) {
            rangeInput.setText(controlInstance.getReadingValue().toString());
            // A Deviation shows the go-to button only when a deviation record exists.
            if (readingValue > controlInstance.getValidationmax() || readingValue < controlInstance.getValidationMin()) {
                controlInstance.setValidationValueType(ValidationValueType.Deviation);
                //TODO, what if there is no deviation record?
                if (controlInstance.getDeviation() != null) {
                    enableGoToDeviationButton();
                }
            } else {
                controlInstance.setValidationValueType(ValidationValueType.Ok);
                // Ok is stored, but the buttons get the neutral style, which keeps the N/A button
                // grey in range mode where only N/A is visible.
                modifyButtonsBySelectionOrValue(ValidationValueType.NotSet);
                gotoDeviationButton.setVisibility(View.GONE);
            }
            // A valid reading and the N/A reason field don't appear together, so the reason field
            // is hidden.
            naWrapper.setVisibility(View.GONE);
        } else {
            rangeInput.setText("");
            // Clearing the reading restyles to neutral but leaves the stored value type as it was.
            modifyButtonsBySelectionOrValue(ValidationValueType.NotSet);
        }
        onControlChangedListener.onValueChanged(controlInstance, true);
    }

    /**
     * Shows the go-to button styled like the deviation button: solid red when the record is
     * reported done, the partial background otherwise.
     */
    private void enableGoToDeviationButton() {
        gotoDeviationButton.setVisibility(View.VISIBLE);
        if (controlInstance.getDeviation() != null && validationHelper.isCheckingRecordDeviationDone(controlInstance.getDeviation())) {
            gotoDeviationButton.setBackgroundColor(colorRed);
            gotoDeviationButton.setTextColor(colorAccent);
        } else {
            gotoDeviationButton.setBackgroundDrawable(deviationButtonPartialBg);
            gotoDeviationButton.setTextColor(colorRed);
        }
    }

    private void saveValueType(ValidationValueType valueType) {
        // Every type but Deviation hides the go-to button. Deviation leaves its visibility
        // unchanged.
        if (valueType != ValidationValueType.Deviation) {
            gotoDeviationButton.setVisibility(View.GONE);
        }
        // Writes the field directly, restyles the buttons, then notifies the listener with true.
        controlInstance.validationValueType = valueType;
        modifyButtonsBySelectionOrValue(valueType);
        onControlChangedListener.onValueChanged(controlInstance, true);
    }

    /**
     * A null product clears the product but keeps the previous productId. A non-null product
     * copies its id into productId. The listener gets false.
     */
    private void saveProductType(IdName product) {
        controlInstance.setProduct(product);
        if (product != null) {
            controlInstance.setProductId(product.getId());
        }
        onControlChangedListener.onValueChanged(controlInstance, false);
    }
}
