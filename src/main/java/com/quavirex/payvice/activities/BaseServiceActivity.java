package com.quavirex.payvice.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavirex.payvice.commons.Service;

/**
 * Base of the screens that sell one VAS service (the "SERVICE" extra): the service and the chosen
 * product, the transaction PIN the user typed (already prepared, see UserPinEntryActivity), a
 * progress dialog and the product picker. Subclasses set their layout and service in onCreate;
 * initControls() runs once both are there (onPostCreate).
 */
public abstract class BaseServiceActivity extends BaseActivity {

    private Service service;
    private Service.Product product;
    private String encryptedUserPin = "";
    private ProgressDialog progressDialog;

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Service.Product getProduct() {
        return product;
    }

    public void setProduct(Service.Product product) {
        this.product = product;
    }

    public String getEncryptedUserPin() {
        return encryptedUserPin;
    }

    public void setEncryptedUserPin(String encryptedUserPin) {
        this.encryptedUserPin = encryptedUserPin;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initControls();
    }

    /** Shows the service's name and hides the history area while its list holds nothing. */
    protected void initControls() {
        TextView subTitle = getSubTitleView();
        if (subTitle != null && service != null) subTitle.setText(service.name);

        View historyLayout = getHistoryLayout();
        if (historyLayout != null) {
            RecyclerView list = getHistoryListView();
            boolean empty = list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0;
            historyLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    public void showProgressDialog(boolean show) {
        showProgressDialog(show, "Please wait...");
    }

    public void showProgressDialog(boolean show, String message) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
            }
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing() && !isFinishing()) progressDialog.show();
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Lists the service's products; the one picked goes to onSelectProduct. */
    public void selectProduct() {
        if (service == null || service.products.isEmpty()) return;
        String[] names = new String[service.products.size()];
        for (int i = 0; i < names.length; i++) names[i] = service.products.get(i).name;
        new AlertDialog.Builder(this)
                .setTitle(service.name)
                .setItems(names, (dialog, which) -> onSelectProduct(service.products.get(which)))
                .show();
    }

    @Override
    protected void onDestroy() {
        showProgressDialog(false);
        super.onDestroy();
    }

    public abstract void onSelectProduct(Service.Product product);

    public abstract View getHistoryLayout();

    public abstract RecyclerView getHistoryListView();

    public abstract TextView getSubTitleView();

    public abstract ImageView getServiceImageView();
}
