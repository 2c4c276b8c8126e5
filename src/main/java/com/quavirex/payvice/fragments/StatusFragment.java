/*
 * Final screen of a payment. It fills the status layout from the StatusObject passed to
 * getInstance: the image, message, amount, recipient, service and reason. onCreateView inflates
 * the layout and calls initViews, which subclasses may override and which may set statusObject
 * first.
 */
package com.quavirex.payvice.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavirex.payvice.R;
import com.quavirex.payvice.commons.StatusObject;

/**
 * Last step of a payment: shows the StatusObject (approved/declined image and message, amount,
 * recipient, service and the server's reason). Subclasses may set statusObject in initViews.
 */
public class StatusFragment extends Fragment {
    private static final String ARG_STATUS = "status_object";

    /**
     * Protected so that subclasses can supply the status themselves instead of passing it as an
     * argument.
     */
    protected StatusObject statusObject;

    public static StatusFragment getInstance(StatusObject statusObject) {
        StatusFragment fragment = new StatusFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STATUS, statusObject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments statusObject stays null, and initViews then leaves the layout as
        // inflated.
        if (getArguments() != null) {
            statusObject = (StatusObject) getArguments().getSerializable(ARG_STATUS);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_status, container, false);
        // initViews runs on the freshly inflated view, before it is returned and attached.
        initViews(v);
        return v;
    }

    public void initViews(View v) {
        // A null view or status is ignored, so a subclass can call this before its status is ready
        // without failing.
        if (v == null || statusObject == null) return;
        ((ImageView) v.findViewById(R.id.status_image)).setImageResource(statusObject.getStatus_drawable());
        ((TextView) v.findViewById(R.id.status_message)).setText(statusObject.getStatusMessage());
        ((TextView) v.findViewById(R.id.status_amount)).setText(statusObject.getStatusAmount());
        ((TextView) v.findViewById(R.id.status_recipient)).setText(statusObject.statusRecipient);
        ((TextView) v.findViewById(R.id.status_service)).setText(statusObject.statusService);
        ((TextView) v.findViewById(R.id.status_reason)).setText(statusObject.statusReason);
    }
}
