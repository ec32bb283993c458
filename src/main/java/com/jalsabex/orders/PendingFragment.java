/*
 * Shows one tab's orders. The list arrives in the fragment arguments under "arraylist" and is read
 * in onCreate. onCreateView then either shows the empty-state layout or attaches an OrderAdapter
 * over that list. ShopOrdersActivity creates four of these, one per status tab.
 */
package com.jalsabex.orders;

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

public class PendingFragment extends Fragment {
    RecyclerView rv_available;
    LinearLayout lin_nodata;
    /**
     * Stays empty when no arguments were set, and onCreateView then shows the no-data layout.
     */
    ArrayList<OrderModel> orderModelArrayList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            orderModelArrayList = args.getParcelableArrayList("arraylist");

        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        rv_available = view.findViewById(R.id.rv_available);
        lin_nodata = view.findViewById(R.id.lin_nodata);
        if (orderModelArrayList.size() == 0) {
            lin_nodata.setVisibility(View.VISIBLE);

        } else {
            lin_nodata.setVisibility(View.GONE);
            OrderAdapter orderAdapter = new OrderAdapter(getActivity(), orderModelArrayList);
            // Tells RecyclerView that adapter content changes do not change its own size.
            rv_available.setHasFixedSize(true);
            rv_available.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            rv_available.setAdapter(orderAdapter);
        }
        return view;
    }
}
