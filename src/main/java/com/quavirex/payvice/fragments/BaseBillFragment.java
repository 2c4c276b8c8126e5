package com.quavirex.payvice.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavirex.payvice.R;
import com.quavirex.payvice.commons.Service;
import com.quavirex.payvice.util.VasServices;

/**
 * Common base of the bill input fragments: the service named by the "param1" argument, the product
 * picked from it on the serviceText view, and whether the entry was validated.
 */
public class BaseBillFragment extends Fragment {
    protected Service service;
    protected Service.Product product;
    protected boolean validatedSuccessfully;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            service = VasServices.SERVICES.get(getArguments().getString("param1"));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView serviceText = view.findViewById(R.id.serviceText);
        if (serviceText != null) {
            serviceText.setOnClickListener(v -> selectProduct(serviceText));
        }
    }

    /** Lists the service's products; the one picked becomes product and is shown on serviceText. */
    void selectProduct(TextView serviceText) {
        String[] names = new String[service.products.size()];
        for (int i = 0; i < names.length; i++) names[i] = service.products.get(i).name;
        new AlertDialog.Builder(getActivity()).setTitle(service.name).setItems(names, (dialog, which) -> {
            product = service.products.get(which);
            serviceText.setText(product.name);
            serviceText.setError(null);
        }).show();
    }
}
