/*
 * Renders each CTSearchResult into a list cell showing title, material, author, publisher and a
 * cover image. getView inflates the given resource into a fresh LinearLayout wrapper or reuses a
 * recycled one, then binds the text fields. The cover loads from the result's URL through
 * FetchableImageView, with a default cover used for invalid URLs, failed fetches, exceptions and
 * tiny images.
 */
package au.edu.bravario.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;

import ctsearchmanager.CTSearchResult;

import java.util.List;

public class CTSearchResultsAdapter extends ArrayAdapter<CTSearchResult> {
    Context context;
    String response;
    /**
     * Kept because getView inflates the row itself instead of relying on the superclass.
     */
    int resource;

    public CTSearchResultsAdapter(Context context, int resource, List<CTSearchResult> items) {
        super(context, resource, items);
        this.resource=resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Get the specific item
        CTSearchResult dataItem = getItem(position);

        //Prepare the view
        LinearLayout layout;
        // New rows wrap the inflated resource in a LinearLayout, so every row this adapter returns
        // is a LinearLayout; the cast on recycled rows depends on that.
        if (convertView == null) {
            layout = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resource, layout, true);
        } else {
            layout = (LinearLayout) convertView;
        }

        //Bind the labels
        TextView title = layout.findViewById(R.id.lblTitle);
        TextView material = layout.findViewById(R.id.lblMaterial);
        TextView author = layout.findViewById(R.id.lblAuthor);
        TextView publisher = layout.findViewById(R.id.lblPublisher);

        //Perform binding
        title.setText(dataItem.title);
        material.setText(dataItem.material);
        author.setText(dataItem.author);
        publisher.setText(dataItem.publisher);

        //Cover Image stuff
        final FetchableImageView image = layout.findViewById(R.id.coverImage);


        // isValidUrl rejects null and empty strings, so those fall straight to the default cover.
        // Every path sets an image, which clears the cover a recycled row showed before.
        if(URLUtil.isValidUrl(dataItem.coverImage)) {
            try {
                image.setListener(new FetchableImageView.FetchableImageViewListener() {
                    @Override
                    public void onImageFailure(String s) {
                        image.setImageResource(R.drawable.defaultcover);
                    }
                    @Override
                    public void onImageFetched(Bitmap bitmap, String s) {
                        // A fetched bitmap narrower than 5 pixels is replaced by the default
                        // cover, e.g. a 1×1 image.
                        if(bitmap.getWidth() < 5.0f) {
                            image.setImageResource(R.drawable.defaultcover);
                        }
                    }
                });

                // The default cover is shown until the fetch finishes; if setting the listener or
                // starting the fetch throws, the catch falls back to the default cover.
                image.setImage(dataItem.coverImage, R.drawable.defaultcover);
            }catch(Exception e) {
                image.setImageResource(R.drawable.defaultcover);
            }
        }
        else {
            image.setImageResource(R.drawable.defaultcover);
        }

        return layout;
    }
}
