/*
 * A fragment that shows a vertical list of bag records passed in through its arguments.
 * onCreateView inflates the layout, then onViewCreated reads the serialized list and, if it has at
 * least one entry, attaches a RecyclerView with a BagDataAdapter.
 */
package com.selvania.deliveryboy.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvania.deliveryboy.Adapters.BagDataAdapter;
import com.selvania.deliveryboy.R;
import com.selvania.deliveryboy.models.BagDataModel;

import java.util.ArrayList;

public class ApprovedFragment extends Fragment {
    private ArrayList<BagDataModel> bagDataList;

    /**
     * The framework needs this empty public constructor to recreate the fragment, so data must
     * come through setArguments.
     */
    public ApprovedFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bag_level_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            bagDataList = (ArrayList<BagDataModel>) mBundle.getSerializable("badDataList");
            // A missing or empty list skips setup, leaving the RecyclerView without an adapter or
            // layout manager.
            if (bagDataList != null&&bagDataList.size()>0) {
                setupList(view);
            }
        }
    }

    private void setupList(View view){
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new BagDataAdapter(bagDataList));
    }
}
