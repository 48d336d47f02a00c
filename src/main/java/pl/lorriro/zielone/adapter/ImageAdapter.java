/*
 * Binds ImageModel items to row_image rows, reusing each row's child views through a tagged
 * ViewHolder. While an image is sent or sending, its delete button is hidden, and the progress bar
 * shows only while it is sending. Tapping delete opens a Snackbar asking for confirmation.
 * Confirming removes the item from the shared list, refreshes the adapter and calls updateButtons
 * on the context cast to ActivityPhoto. Any other context type throws ClassCastException at that
 * point.
 */
package pl.lorriro.zielone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import pl.lorriro.zielone.R;
import pl.lorriro.zielone.activity.ActivityPhoto;
import pl.lorriro.zielone.model.ImageModel;

public class ImageAdapter extends ArrayAdapter<ImageModel> {

    /**
     * Used for the Snackbar action colour and for the ActivityPhoto cast after a deletion.
     */
    Context mContext;
    private int lastPosition = -1;

    /**
     * The same list handed to the superclass, so removing from it changes what the adapter shows
     * once notifyDataSetChanged runs.
     */
    private ArrayList<ImageModel> dataSet;

    public ImageAdapter(ArrayList<ImageModel> data, Context context) {
        super(context, R.layout.row_image, data);
        this.dataSet = data;
        this.mContext=context;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated, not on
     * every recycle.
     */
    private static class ViewHolder {
        TextView txtCaption;
        ImageView imgImage;
        ImageView btnDelete;
        ProgressBar progressSend;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageModel dataModel = getItem(position);
        final ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is stored as the row's tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_image, parent, false);
            viewHolder.txtCaption = convertView.findViewById(R.id.txtCaption);
            viewHolder.imgImage = convertView.findViewById(R.id.imgImage);
            viewHolder.btnDelete = convertView.findViewById(R.id.btnDelete);
            viewHolder.progressSend = convertView.findViewById(R.id.progressSend);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        lastPosition = position;
        // The caption is blanked on every bind, so a recycled row never keeps text from an earlier
        // item.
        viewHolder.txtCaption.setText("");
        // Both views get an explicit visibility on every bind because recycled rows keep their old
        // state. For example, sending hides delete and shows progress, sent alone hides both, and
        // neither shows delete only.
        if(dataModel.isSent() || dataModel.isSending()){
            viewHolder.btnDelete.setVisibility(View.GONE);
        }else{
            viewHolder.btnDelete.setVisibility(View.VISIBLE);
        }
        if(dataModel.isSending()){
            viewHolder.progressSend.setVisibility(View.VISIBLE);
        }else{
            viewHolder.progressSend.setVisibility(View.GONE);
        }
        viewHolder.imgImage.setImageBitmap(dataModel.getImage());
        // The model rides on the button's tag, so the click reads the item bound most recently
        // rather than one captured from an older position.
        viewHolder.btnDelete.setTag(dataModel);
        final View result = convertView;
        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final ImageModel im = (ImageModel)v.getTag();
                // The Snackbar is anchored to this row, and nothing is removed unless the action
                // is tapped before the long timeout ends.
                Snackbar.make(result, "Usunąć to zdjęcie?", Snackbar.LENGTH_LONG)
                        .setAction("Usuń", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removal goes by object equality on the model taken from the tag.
                                dataSet.remove(im);
                                notifyDataSetChanged();
                                ((ActivityPhoto)mContext).updateButtons();

                            }
                        })
                        .setActionTextColor(mContext.getColor(R.color.colorAccent))
                        .show();


            }
        });

        // Return the completed view to render on screen
        return convertView;
    }
}
