/*
 * Fills a workplace card from a Workplace. The name is always shown, and the workplace type
 * decides the second line and the arrow. OBJECT shows a composed address and hides the arrow.
 * ORGANIZATION shows the customer id with the arrow. Any other type, including null, shows the
 * arrow and hides the second line.
 */
package se.belsanor.garberia.audit.itemViews;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.enums.WorkplaceType;
import se.belsanor.garberia.audit.model.Workplace;

/**
 * The three annotated fields are assigned by WorkplaceItemView_ after it inflates card_workplace.
 */
@EViewGroup(R.layout.card_workplace)
public class WorkplaceItemView extends CardView {

    @ViewById(R.id.title_text)
    TextView vTitleText;

    @ViewById(R.id.address)
    TextView vAddress;

    @ViewById(R.id.arrow)
    ImageView arrow;


    public WorkplaceItemView(Context context) {
        super(context);
        // Full parent width with wrap-content height, set once at construction.
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Precondition: the view fields must already be bound, as after WorkplaceItemView_.build, and
     * workplace must be non-null; otherwise this throws NullPointerException.
     */
    public void bind(Workplace workplace){
        vTitleText.setText(workplace.getName());
        if(workplace.getWorkplaceType() == WorkplaceType.OBJECT){
            arrow.setVisibility(GONE);
            // Example: address1 "Main St 1", address3 "12345", address4 "Town" and mchCode "A1"
            // give "Main St 1, 12345 Town (A1)". A null part is rendered as the text "null" by
            // string concatenation.
            vAddress.setText(workplace.getAddress1() + ", " + workplace.getAddress3() + " " + workplace.getAddress4() + " " + "(" + workplace.getMchCode() + ")");
            vAddress.setVisibility(VISIBLE);
        } else if (workplace.getWorkplaceType() == WorkplaceType.ORGANIZATION){
            arrow.setVisibility(VISIBLE);
            vAddress.setText(workplace.customerId);
            vAddress.setVisibility(VISIBLE);
        } else {
            arrow.setVisibility(VISIBLE);
            vAddress.setVisibility(GONE);
        }
    }
}
