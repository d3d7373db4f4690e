/*
 * Builds list rows for a patron's account items of four kinds: holds, checkouts, block messages
 * and fines. For each position it inflates cell_hold for holds, or cell_checkout for the other
 * three, into a new LinearLayout. It then fills the lblTitle and lblStatus labels and may tint
 * mainLayout according to the item's state.
 */
package au.edu.bravario.library;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctaccountsmanager.CTBlockMessage;
import ctaccountsmanager.CTCheckoutItem;
import ctaccountsmanager.CTFinesItem;
import ctaccountsmanager.CTHoldItem;

import java.util.List;

public class CTAccountItemsAdapter extends ArrayAdapter<Object> {

    int resource;
    String response;
    Context context;

    public CTAccountItemsAdapter(Context context, int resource, List<Object> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object obj = getItem(position);

        LinearLayout itemView;

        // Both branches build a new LinearLayout and inflate into it, so convertView is never
        // reused and every call returns a fresh row.
        if (convertView == null) {
            itemView = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (obj instanceof CTHoldItem) {
                inflater.inflate(R.layout.cell_hold, itemView, true);
            } else if (obj instanceof CTCheckoutItem) {
                        inflater.inflate(R.layout.cell_checkout, itemView, true);
            } else if (obj instanceof CTBlockMessage) {
                // Block messages and fines share the checkout cell, so that layout must hold
                // lblTitle, lblStatus and mainLayout for all three kinds.
                inflater.inflate(R.layout.cell_checkout, itemView, true);
            } else if (obj instanceof CTFinesItem) {
                inflater.inflate(R.layout.cell_checkout, itemView, true);
            }

        } else {

            itemView = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (obj instanceof CTHoldItem) {
                inflater.inflate(R.layout.cell_hold, itemView, true);
            } else if (obj instanceof CTCheckoutItem) {
                inflater.inflate(R.layout.cell_checkout, itemView, true);
            } else if (obj instanceof CTBlockMessage) {
                inflater.inflate(R.layout.cell_checkout, itemView, true);
            } else if (obj instanceof CTFinesItem) {
                inflater.inflate(R.layout.cell_checkout, itemView, true);
            }

        }

        TextView title = itemView.findViewById(R.id.lblTitle);
        TextView status = itemView.findViewById(R.id.lblStatus);
        LinearLayout mainLayout = itemView.findViewById(R.id.mainLayout);

        if (obj instanceof CTHoldItem) {
            CTHoldItem holditem = (CTHoldItem) obj;
            // Long titles are cut at 150 characters; a 200-character title shows its first 150
            // characters plus "...", 153 in all.
            title.setText(holditem.title.length() > 150 ? holditem.title.substring(0, 150) + "..." : holditem.title);
            status.setText(holditem.status);

            if (holditem.isReady == true) {
                mainLayout.setBackgroundColor(Color.parseColor("#c6ffa1")); // green is good
            }
            // Frozen is checked after ready, so a hold that is both ends up pale blue.
            if (holditem.isFrozen == true) {
                mainLayout.setBackgroundColor(Color.parseColor("#cfdeff")); // pale blue for frozen
            }
        } else if (obj instanceof CTBlockMessage) {
            CTBlockMessage blockmessage = (CTBlockMessage) obj;
            // The block value and description are joined with one space to form the title.
            title.setText(blockmessage.blockValue + " " + blockmessage.blockDescription);
            status.setText(blockmessage.blockStatus);
        } else if (obj instanceof CTFinesItem) {
            CTFinesItem fine = (CTFinesItem) obj;
            title.setText(fine.fineDescription);
            // The amount is shown as stored, prefixed with "Amount: ", with no currency formatting
            // here.
            status.setText("Amount: " + fine.fineAmount);
        } else {
            // anything else is treated as a checkout item
            CTCheckoutItem checkout = (CTCheckoutItem) obj;
            // Anything not a hold, block or fine reaches this branch and is cast to
            // CTCheckoutItem, then truncated the same way as hold titles.
            title.setText(checkout.title.length() > 150 ? checkout.title.substring(0, 150) + "..." : checkout.title);
            status.setText(checkout.dueDate);
            if (checkout.isOverdue == true) {
                // Only holds and checkouts are ever tinted; blocks and fines keep the layout's own
                // background.
                mainLayout.setBackgroundColor(Color.parseColor("#FFB2B2")); // red-ish if overdue
            }
        }

        // Because every row is newly built, no tint from an earlier item can carry over to this
        // one.
        return itemView;
    }
}
