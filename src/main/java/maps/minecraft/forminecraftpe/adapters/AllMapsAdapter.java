/*
 * Binds a list of Map records to card views in a RecyclerView and turns taps into listener calls
 * that carry the row position. getItemViewType picks one of three types from the premium and
 * locked flags. onCreateViewHolder inflates a layout for that type, and onBindViewHolder fills in
 * the name and category texts. Every ViewHolder gets the listener given to the adapter, so the
 * owner of that listener decides what each tap does.
 */
package maps.minecraft.forminecraftpe.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.citymaps.mcpe.R;

import java.util.ArrayList;

import maps.minecraft.forminecraftpe.AllMapsAdapterListener;
import maps.minecraft.forminecraftpe.datamodel.Map;

public class AllMapsAdapter extends RecyclerView.Adapter<AllMapsAdapter.ViewHolder> {
    /**
     * Kept by reference, so the owner can change the list and then notify the adapter.
     */
    private ArrayList<Map> mDataset;
    public AllMapsAdapterListener listenerComingFromFragment;
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AllMapsAdapterListener listenerFromFragmentForEveryViewholder;
        public TextView mTextView;
        public TextView mTextView2;
        public Button mButton;

        public ViewHolder(CardView v, AllMapsAdapterListener passedListener) {
            super(v);
            listenerFromFragmentForEveryViewholder = passedListener;
            mTextView = v.findViewById(com.redstonemaps.mcpe.R.id.textView);
            mTextView2 = v.findViewById(com.redstonemaps.mcpe.R.id.textView2);
            this.mTextView.setOnClickListener(this);
            // The card root and the title both route to onClick, and a tap on either is reported
            // as a card click.
            v.setOnClickListener(this);
            mButton = v.findViewById(com.redstonemaps.mcpe.R.id.button);
            // The button is optional in the layout; a card without one only raises card clicks.
            if (mButton != null) {
                this.mButton.setOnClickListener(this);
                this.mButton.setTag("btn");
            }

        }

        @Override
        public void onClick(View v) {
            int position = this.getPosition();
            // The identity of the tapped view picks the callback: the button goes to
            // onButtonClicked, and anything else goes to onCardClicked.
            if(v.equals(mButton)) {
                listenerFromFragmentForEveryViewholder.onButtonClicked(v, position);
            } else {
                listenerFromFragmentForEveryViewholder.onCardClicked(v, position);
            }

        }
    }

    public AllMapsAdapter(ArrayList<Map> myDataset,AllMapsAdapterListener comingListener) {
        listenerComingFromFragment = comingListener;
        mDataset = myDataset;
    }

    // Create new views (invoked by the layout manager)

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        CardView v;
        // Type 0 (free maps) gets the plain large card; types 1 and 2 (premium, locked or not)
        // share the premium layout.
        if (viewType == 0) {
            v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_layout_large, parent, false);
        } else {
            v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_layout_large_premium, parent, false);
        }

        return new ViewHolder(v, listenerComingFromFragment);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.mTextView.setText(mDataset.get(position).getName());
        holder.mTextView2.setText(mDataset.get(position).getCategory());
        // Only premium rows touch the button: a locked map shows it labelled unlock, and an
        // unlocked map hides it. Because view types keep holders apart, a type 0 holder is never
        // bound to premium data.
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
        // Free maps give 0, premium locked maps give 1, and premium unlocked maps give 2; for
        // example, isPremium true and isLocked false yields 2.
        return !mDataset.get(position).isPremium() ? 0 : mDataset.get(position).isLocked() ? 1:2;
    }
}
