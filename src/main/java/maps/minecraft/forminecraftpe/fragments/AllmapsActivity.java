/*
 * A fragment that lists every map in a vertical RecyclerView and reacts both to taps and to data
 * refreshes. Its list is MainActivity's allList taken by reference, so sorting that list in
 * onDataChanged reorders what the adapter shows once it is notified. A tap on a locked premium map
 * asks the activity to show a rewarded offer. Any other tap opens DetailsFragment in the parent
 * fragment's tab container.
 */
package maps.minecraft.forminecraftpe.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.citymaps.mcpe.R;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import maps.minecraft.forminecraftpe.AllMapsAdapterListener;
import maps.minecraft.forminecraftpe.MainActivity;
import maps.minecraft.forminecraftpe.adapters.AllMapsAdapter;
import maps.minecraft.forminecraftpe.datamodel.Map;
import maps.minecraft.forminecraftpe.network.DataChangeListener;

public class AllmapsActivity extends Fragment implements DataChangeListener {
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private ObservableRecyclerView mRecyclerView;
    private ArrayList<Map> mapsArray;
    ProgressDialog progress;

    /**
     * The framework calls an empty public constructor when it recreates the fragment.
     */
    public AllmapsActivity() {
    }

    public static AllmapsActivity newInstance() {
        return new AllmapsActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_all_maps, container, false);
        mRecyclerView = layout.findViewById(com.redstonemaps.mcpe.R.id.my_recycler_view);
        // Rows are not assumed to keep the RecyclerView's size fixed, so it re-measures when
        // content changes.
        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Requires the host activity to be MainActivity, otherwise the cast throws.
        mapsArray = ((MainActivity) getActivity()).allList;
        progress = new ProgressDialog(getActivity());
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Card taps and button taps follow the same rule, so either gives the user the same result
        // for a given map.
        mAdapter = new AllMapsAdapter(mapsArray, new AllMapsAdapterListener() {
            @Override
            public void onCardClicked(View view, int pos) {
                // Locked premium maps go to the rewarded flow instead of the details screen. The
                // details transaction is added to the back stack, so Back returns to the list.
                if (mapsArray.get(pos).isPremium() && mapsArray.get(pos).isLocked()) {
                    ((MainActivity) getActivity())
                            .showRewarded(mapsArray.get(pos));
                } else {
                    // Insert the fragment by replacing any existing fragment
                    getParentFragment().getChildFragmentManager().beginTransaction()
                            .replace(com.redstonemaps.mcpe.R.id.tab_container, DetailsFragment.newInstance(mapsArray.get(pos))).addToBackStack("myStack").commit();
                }


            }

            @Override
            public void onButtonClicked(View view, int pos) {
                if (mapsArray.get(pos).isPremium() && mapsArray.get(pos).isLocked()) {
                    ((MainActivity) getActivity())
                            .showRewarded(mapsArray.get(pos));
                } else {
                    // Insert the fragment by replacing any existing fragment
                    getParentFragment().getChildFragmentManager().beginTransaction()
                            .replace(com.redstonemaps.mcpe.R.id.tab_container, DetailsFragment.newInstance(mapsArray.get(pos))).addToBackStack("myStack").commit();
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        return layout;
    }

    @Override
    public void onDataChanged() {
        ((MainActivity) getActivity()).prepareAllMapsArray();
        // Rebuilds the activity's list, then sorts it so free maps come before premium ones.
        // Collections.sort is stable, so each group keeps the order prepareAllMapsArray gave it.
        Collections.sort(((MainActivity) getActivity()).allList, new Comparator<Map>() {
            @Override
            public int compare(Map lhs, Map rhs) {
                int i = 0;
                // Equal premium flags compare as 0, and a premium left side returns 1 and sorts
                // later. For [premium A, free B], compare(A, B) is 1, which gives [B, A].
                if (lhs.isPremium() == rhs.isPremium()) i= 0;
                else if (lhs.isPremium()) i = 1;
                else if (rhs.isPremium()) i = -1;
                return i;
            }
        });
        // Before onCreateView has run there is no RecyclerView to refresh; the adapter created
        // later reads the already sorted list.
        if (mRecyclerView!=null) mRecyclerView.getAdapter().notifyDataSetChanged();
    }
}
