/*
 * Shows Map records as image cards in a RecyclerView, loading each picture with Picasso and
 * forwarding taps to a listener with the row position. The view type comes from the premium and
 * locked flags and chooses between a plain and a premium card layout. Binding sets the name and
 * the image, plus an unlock button for premium maps. The Context passed in is kept for Picasso,
 * and every ViewHolder shares the adapter's listener.
 */
package maps.minecraft.forminecraftpe.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.citymaps.mcpe.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import maps.minecraft.forminecraftpe.AllMapsAdapterListener;
import maps.minecraft.forminecraftpe.datamodel.Map;

public class CardsListAdapter extends RecyclerView.Adapter<CardsListAdapter.ViewHolder> {
    private ArrayList<Map> mDataset;
    /**
     * Used as the Picasso context when binding images.
     */
    private Context context;
    public AllMapsAdapterListener listenerComingFromFragment;
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AllMapsAdapterListener listenerFromFragmentForEveryViewholder;
        public TextView mTextView;
        public ImageView mImgView;
        public Button mButton;

        public ViewHolder(CardView v, AllMapsAdapterListener passedListener) {
            super(v);
            listenerFromFragmentForEveryViewholder = passedListener;
            mTextView = v.findViewById(com.redstonemaps.mcpe.R.id.textView);
            this.mTextView.setOnClickListener(this);
            v.setOnClickListener(this);
            // Turns off the extra padding CardView adds on older platforms to keep content clear
            // of its rounded corners.
            v.setPreventCornerOverlap(false);
            mImgView = v.findViewById(com.redstonemaps.mcpe.R.id.imageView);
            // The image, the title and the card root all report as card clicks; only the button
            // takes the other callback.
            mImgView.setOnClickListener(this);
            mButton = v.findViewById(com.redstonemaps.mcpe.R.id.button);
            // Layouts without a button simply skip the button listener.
            if (mButton != null) {
                this.mButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int position = this.getPosition();
            if(v.equals(mButton)) {
                listenerFromFragmentForEveryViewholder.onButtonClicked(v, position);
            } else {
                listenerFromFragmentForEveryViewholder.onCardClicked(v, position);
            }

        }
    }

    public CardsListAdapter(ArrayList<Map> myDataset, Context _context, AllMapsAdapterListener listener) {
        listenerComingFromFragment = listener;
        mDataset = myDataset;
        context = _context;
    }

    // Create new views (invoked by the layout manager)

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        CardView v;
        // The root of both layouts must be a CardView or the cast fails. Types 1 and 2 both use
        // card_item_layout_image_premium.
        if (viewType == 0) {
            v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_layout_image, parent, false);
        } else {
            v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_layout_image_premium, parent, false);
        }

        return new ViewHolder(v, listenerComingFromFragment);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.mTextView.setText(mDataset.get(position).getName());

        // fit() waits until the image view is measured and scales the picture to its bounds. When
        // a holder is recycled, the new into() call replaces any pending load for the same image
        // view.
        Picasso
                .with(context).load(mDataset.get(position).getImg())
                .fit().into(holder.mImgView);
        // A locked premium map shows the unlock button, and an unlocked one hides it. Non-premium
        // rows leave the button as inflated.
        if(mDataset.get(position).isPremium()) {
            holder.mButton.setText(R.string.btn_unlock);
            holder.mButton.setVisibility(mDataset.get(position).isLocked()? View.VISIBLE:View.GONE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There are three view types: 0 for free, 1 for premium and locked, 2 for premium and
        // unlocked. For example, a locked premium map gives 1.
        return !mDataset.get(position).isPremium() ? 0 : mDataset.get(position).isLocked() ? 1:2;
    }
}
