/*
 * Builds a menu of bill categories as eight horizontal lists of fixed logo-and-title entries, and
 * passes the title of any tapped entry to the host activity. The host is stored as the listener in
 * onAttach and cleared in onDetach. The stored user type is read in onCreateView, before
 * onViewCreated needs it. onViewCreated binds the views, hides the banking row for "USER"
 * accounts, and gives each list an adapter whose click callback is this fragment. A tap then runs
 * onItemClick, which calls onButtonPressed, which calls the host's onBillListFragmentInteraction
 * with the tapped item's title.
 */
package com.quavirex.payvice.fragments;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.GoogleApiClient;
import com.quavirex.payvice.LocationEvent;
import com.quavirex.payvice.R;
import com.quavirex.payvice.callbacks.OnRecyclerViewItemClickListener;
import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.util.Helper;
import com.quavirex.payvice.util.ImageTitleObject;
import com.quavirex.payvice.util.ImageTitleObject.SimpleImageObjectAdapter;
import com.quavirex.payvice.util.VectorUtils;

import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class BillListFragment extends Fragment implements OnRecyclerViewItemClickListener {
    public static final int REQUEST_CODE_PERMISSION=1;
    public static final int REQUEST_LOCATION=199;
    private static String[] PERMISSION_LOCATE =
            {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
    private GoogleApiClient googleApiClient;
    private com.quavirex.payvice.LocationEvent locationEvent;
    /**
     * User type read from SecureStorage in onCreateView, with "" as the default. onViewCreated
     * compares it to "USER" ignoring case; any other value leaves the banking row visible.
     */
    String user;
    /**
     * ButterKnife.bind fills these view fields in onViewCreated. They are null until then, so no
     * code may touch them before that call.
     */
    @BindView(R.id.internetServices)
    TextView internetText;
    @BindView(R.id.subtitleTv)
    TextView subTitleText;
    @BindView(R.id.bankingOptionText)
    TextView bankingTextView;
    @BindView(R.id.productOptionText)
    TextView productOptionText;
    @BindView(R.id.airtimeRecyclerView)
    RecyclerView airtimeRecyclerView;
    @BindView(R.id.cableTvRecyclerView)
    RecyclerView cableTvRecyclerView;
    @BindView(R.id.bankingRecyclerView)
    RecyclerView bankingRecyclerView;
    @BindView(R.id.internetServicesRecyclerView)
    RecyclerView internetServicesRecyclerView;
    @BindView(R.id.utilitiesRecyclerView)
    RecyclerView utilitiesRecyclerView;
    @BindView(R.id.miscRecyclerView)
    RecyclerView miscRecyclerView;
    @BindView(R.id.EPinRecyclerView)
    RecyclerView ePinRecyclerView;
    @BindView(R.id.tolls_fairsRV)
    RecyclerView tolls_fairRV;

    /**
     * Host activity set in onAttach and nulled in onDetach. While it is null, taps are silently
     * dropped by onButtonPressed.
     */
    private OnFragmentInteractionListener mListener;

    public BillListFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the user type here, ahead of inflation, so the value is ready when onViewCreated runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        user= SecureStorage.retrieve(Helper.USERTYPE,"");
        return inflater.inflate(R.layout.fragment_bill_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any bound field is used. Every line below reads one of them.
        ButterKnife.bind(this, view);
        // Puts the wifi vector drawable on the internet-services heading through VectorUtils,
        // which handles devices older than Lollipop.
        VectorUtils.setVectorForTextViewPreLollipop(internetText,R.drawable.ic_network_wifi_black_24dp, getActivity(), 1);
        // Hides both the banking heading and its list. The list is still given an adapter further
        // down.
        if(user.equalsIgnoreCase("USER")){
            bankingRecyclerView.setVisibility(View.GONE);
            bankingTextView.setVisibility(View.GONE);
        }

        // Kept in a local so the scroll below can be applied. Each RecyclerView gets its own
        // LayoutManager, because one instance cannot be attached to two lists.
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        airtimeRecyclerView.setLayoutManager(horizontalLayoutManager);
        // Passing this as the click listener is what routes taps in every list to onItemClick.
        airtimeRecyclerView.setAdapter(new SimpleImageObjectAdapter(Arrays.asList(
                new ImageTitleObject(R.drawable.etisalat, "9mobile"),
                new ImageTitleObject(R.drawable.airtel, "Airtel"),
                new ImageTitleObject(R.drawable.glo, "Glo"),
                new ImageTitleObject(R.drawable.mtn, "Mtn")
        ), getActivity(), this));
        // Places item 0 with its start 50 pixels before the list's leading edge, so the first logo
        // sits slightly clipped.
        horizontalLayoutManager.scrollToPositionWithOffset(0,-50);
        ePinRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        ePinRecyclerView.setAdapter(new SimpleImageObjectAdapter(Arrays.asList(
                new ImageTitleObject(R.drawable.jamb, "JAMB")
        ), getActivity(), this));


        LinearLayoutManager horizontalLayoutManagerBank
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bankingRecyclerView.setLayoutManager(horizontalLayoutManagerBank);
        // Both entries share one drawable. Only the titles "transfer" and "Withdrawal" tell them
        // apart for the host.
        bankingRecyclerView.setAdapter(new SimpleImageObjectAdapter(Arrays.asList(
                new ImageTitleObject(R.drawable.transfer1, "transfer"),
                new ImageTitleObject(R.drawable.transfer1, "Withdrawal")
        ), getActivity(), this));
        // Same 50-pixel shift as the airtime list.
        horizontalLayoutManagerBank.scrollToPositionWithOffset(0,-50);


        cableTvRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        cableTvRecyclerView.setAdapter(new SimpleImageObjectAdapter(Arrays.asList(
                new ImageTitleObject(R.drawable.gotv, "GOTV"),
                new ImageTitleObject(R.drawable.dstv, "DSTV"),
                new ImageTitleObject(R.drawable.startime, "Star Times")
        ), getActivity(), this));


        internetServicesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        internetServicesRecyclerView.setAdapter(new SimpleImageObjectAdapter(Arrays.asList(
                new ImageTitleObject(R.drawable.smile, "Smile 4G LTE")
        ), getActivity(), this));

        tolls_fairRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        tolls_fairRV.setAdapter(new SimpleImageObjectAdapter(Arrays.asList(
                new ImageTitleObject(R.drawable.lcc, "Lcc Toll")
        ), getActivity(), this));

        utilitiesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The host receives each title exactly as written here, so it must match these strings
        // character for character.
        utilitiesRecyclerView.setAdapter(new SimpleImageObjectAdapter(Arrays.asList(
                new ImageTitleObject(R.drawable.ikedc, "Ikeja Electric"),
                new ImageTitleObject(R.drawable.ekedc, "Eko Electricity "),
                new ImageTitleObject(R.drawable.ibedc, "Ibadan Electricity"),
                new ImageTitleObject(R.drawable.eedc, "Enugu Electric"),
                new ImageTitleObject(R.drawable.aedc, "Abuja Electric"),
                new ImageTitleObject(R.drawable.phdc, "Portharcourt Electricity"),
                new ImageTitleObject(R.drawable.kedco, "Kano Electric")
        ), getActivity(), this));
        miscRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        miscRecyclerView.setAdapter(new SimpleImageObjectAdapter(Arrays.asList(
                new ImageTitleObject(R.drawable.ic_genesis, "Genesis Movie Tickets"),
                new ImageTitleObject(R.drawable.ic_nqr, "NQR")
        ), getActivity(), this));
    }

    /**
     * Forwards a title to the host. It does nothing when no host is attached.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onBillListFragmentInteraction(title);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host activity does not implement the listener, rather than
        // when the first tap comes.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from calling into its old activity.
        mListener = null;
    }
    /**
     * Resolves a tap by asking the tapped list for its adapter and reading the item at the given
     * position. For example, position 2 in the airtime list yields "Glo". Adapters of any other
     * type are ignored.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, int position) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof SimpleImageObjectAdapter) {
            ImageTitleObject data = ((SimpleImageObjectAdapter) adapter).getItem(position);
            onButtonPressed(data.title);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the title of the tapped entry, such as "DSTV" or "JAMB".
         */
        void onBillListFragmentInteraction(String title);
    }
}
