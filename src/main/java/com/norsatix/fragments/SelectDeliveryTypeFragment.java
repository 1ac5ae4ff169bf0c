/*
 * Offers a choice between delivery and pick-up. When the show-restaurants button is pressed, it
 * returns that choice to the host activity as a result and closes the activity.
 */
package com.norsatix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.norsatix.R;

public class SelectDeliveryTypeFragment extends Fragment implements View.OnClickListener {
    private Button btnShowRest;
    private RadioButton radBtnDelivery, radBtnPickup;
    Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selectdelivery, container, false);
        mappingWidgets(view);
        return view;
    }

    private void mappingWidgets(View v) {
        btnShowRest = (Button) v.findViewById(R.id.btnShowResto);
        radBtnDelivery = (RadioButton) v.findViewById(R.id.radDelivery);
        radBtnPickup = (RadioButton) v.findViewById(R.id.radPickUp);

        btnShowRest.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context=getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnShowResto) {
            Intent intent=new Intent();
            // The delivery extra is true only when the delivery radio button is checked; any other
            // state, including neither button checked, sends false.
            if (radBtnDelivery.isChecked()) {
                intent.putExtra("delivery", true);
            } else {
                intent.putExtra("delivery", false);
            }
            // The result code is RESULT_OK in both cases, so the caller must read the delivery
            // extra to tell the choices apart.
            getActivity().setResult(Activity.RESULT_OK,intent);
            getActivity().finish();
        }
    }
}
