/*
 * Displays a workplace as a card: bind always sets the title and, depending on the workplace type,
 * shows or hides a secondary line and an arrow icon.
 */
package se.garberia.audit.itemViews;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import se.garberia.audit.R;
import se.garberia.audit.enums.WorkplaceType;
import se.garberia.audit.model.Workplace;

/**
 * Shows a workplace object as a card
 */
@EViewGroup(R.layout.card_workplace)
public class WorkplaceItemView extends CardView {

    /**
     * Filled by view injection after inflation; they are null until then, so bind must not run
     * before the view is inflated.
     */
    @ViewById(R.id.title_text)
    TextView vTitleText;
    @ViewById(R.id.address)
    TextView vAddress;
    @ViewById(R.id.arrow)
    ImageView arrow;


    /**
     * Full parent width and content height, so each card stretches across its container.
     */
    public WorkplaceItemView(Context context){
        super(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);

    };

    /**
     * For OBJECT the secondary line reads "a1, a3 a4 (m)" from address1, address3, address4 and
     * the mch code; a null part prints as "null".
     */
    public void bind(Workplace workplace) {
        vTitleText.setText(workplace.getName());
        // The arrow is hidden only for OBJECT workplaces.
        if(workplace.getWorkplaceType() == WorkplaceType.OBJECT) {
            arrow.setVisibility(View.GONE);
            String addressText = workplace.getAddress1() + ", " + workplace.getAddress3() + " " + workplace.getAddress4() + " (" + workplace.getMchCode() +")";
            vAddress.setText(addressText);
            vAddress.setVisibility(View.VISIBLE);
        } else if(workplace.getWorkplaceType() == WorkplaceType.ORGANIZATION) {
            arrow.setVisibility(View.VISIBLE);
            // For ORGANIZATION the secondary line shows the customerId field as it is.
            String addressText = workplace.customerId;
            vAddress.setText(addressText);
            vAddress.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.VISIBLE);
            vAddress.setVisibility(View.GONE);
        }
    }

}
