/*
 * Shows one list of offers in a vertical RecyclerView, or a no-data panel when the list is empty.
 * onCreate reads the list from the fragment arguments, before onCreateView uses it. The view is
 * built once from whatever list was given and is not updated afterwards.
 */
package com.jalsabex.offers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsabex.R;

import java.util.ArrayList;

/**
 * One tab of offers. OffersActivity creates one for Active and one for Completed and gives each
 * its list under the key "arraylist".
 */
public class ActiveFragment extends Fragment {
    RecyclerView rv_available;
    LinearLayout lin_nodata;
    ArrayList<OfferModel> offerModelArrayList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments at all, the empty default list stays and the no-data panel shows.
            offerModelArrayList = args.getParcelableArrayList("arraylist");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_offers, container, false);
        rv_available = view.findViewById(R.id.rv_available);
        lin_nodata = view.findViewById(R.id.lin_nodata);
        // The layout manager and adapter are set only when there are offers. An empty list leaves
        // the RecyclerView without an adapter, behind the no-data panel.
        if (offerModelArrayList.size() == 0) {
            lin_nodata.setVisibility(View.VISIBLE);
        } else {
            lin_nodata.setVisibility(View.GONE);
            rv_available.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            rv_available.setAdapter(new OfferAdapter(getActivity(), offerModelArrayList));
        }
        return view;
    }
}
