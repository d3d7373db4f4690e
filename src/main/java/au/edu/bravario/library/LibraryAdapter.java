/*
 * Builds one row per CTLibraries entry for the branch list, filling in the name, today's hours,
 * address, notes, optional variation text and a virtual tour label. Each row's address, Ask Us Now
 * and virtual tour layouts are tagged with the row position, which the activity's click handlers
 * use to look up the branch.
 */
package au.edu.bravario.library;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class LibraryAdapter extends ArrayAdapter<CTLibraries>
{
    Context appContext;
    String response;
    /**
     * Layout id inflated for each new row, taken from the constructor's textViewResourceId.
     */
    int resource;

    public LibraryAdapter(Context context, int textViewResourceId, List<CTLibraries> objects) {
        super(context, textViewResourceId, objects);
        appContext = context;
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        CTLibraries library = getItem(position);

        LinearLayout holder;

        // A new row wraps the inflated cell in a fresh LinearLayout, and a recycled convertView is
        // that same wrapper, so the cast below holds for rows this adapter made.
        if(convertView == null)
        {
            holder = new LinearLayout(getContext());

            LayoutInflater localLayoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            localLayoutInflater.inflate(resource, holder,true);
        }
        else
        {
            holder = (LinearLayout)convertView;
        }

        TextView tvName = holder.findViewById(R.id.tvName);
        TextView tvHours = holder.findViewById(R.id.tvHours);
        TextView tvAddress = holder.findViewById(R.id.libAddress);
        TextView tvNotes = holder.findViewById(R.id.tvNotes);
        TextView tvVirtualTour = holder.findViewById(R.id.tvVirtualTour);

        Log.d("Variation: ", (library.variations == null) ? "test" : library.variations);

        // Variation views are shown for a library with variations and hidden otherwise, as a
        // reused row may come from another library.
        if (library.variations != null)
        {
            TextView tvVariation = holder.findViewById(R.id.tvVariation);
            tvVariation.setVisibility(View.VISIBLE);
            TextView tvVariationText = holder.findViewById(R.id.tvVariationText);
            tvVariationText.setVisibility(View.VISIBLE);
            tvVariation.setText(library.variations);
        }
        else
        {
            holder.findViewById(R.id.tvVariation).setVisibility(View.GONE);
            holder.findViewById(R.id.tvVariationText).setVisibility(View.GONE);
        }

        if (library.variationTitle != null)
        {
            TextView tvVariationTitle = holder.findViewById(R.id.tvVariationTitle);
        }

        // hoursText, set by LibrariesActivity from the "hours" key, shows in tvDays, which is made
        // visible here.
        if (library.hoursText != null)
        {
            TextView tvDays = holder.findViewById(R.id.tvDays);
            tvDays.setVisibility(View.VISIBLE);
            tvDays.setText(library.hoursText);
        }

        tvName.setText(library.name);
        // Shows today's hours with a prefix, e.g. "Hours Today: Open 24Hrs" for a branch without a
        // days object.
        tvHours.setText("Hours Today: "+library.hours);
        tvAddress.setText(library.address);

        tvNotes.setText(library.notes);
        // A branch named "Central", for example, is labelled "Central 360° Virtual Tour".
        tvVirtualTour.setText(library.name + " 360° Virtual Tour");

        LinearLayout llAddress = holder.findViewById(R.id.ll_address);
        LinearLayout llAskusnow = holder.findViewById(R.id.ll_askusnow);
        LinearLayout llVirtualTour = holder.findViewById(R.id.ll_virtualtour);

        // The position tag lets the activity's click handlers find the library
        llAddress.setTag(position);
        llAskusnow.setTag(position);
        llVirtualTour.setTag(position);

        return holder;
    }
}
