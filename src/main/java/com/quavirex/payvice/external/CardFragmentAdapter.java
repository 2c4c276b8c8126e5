package com.quavirex.payvice.external;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Fragment Adapter that creates the the credit card view fragments.
 */

public class CardFragmentAdapter extends FragmentStatePagerAdapter implements IActionListener {
    CardNumberFragment mCardNumberFragment;
    private CardNameFragment mCardNameFragment;
    private CardExpiryFragment mCardExpiryFragment;
    private CardCVVFragment mCardCVVFragment = new CardCVVFragment();
    private ICardEntryCompleteListener mCardEntryCompleteListener;

    /**
     * Consturcts the adapter
     *
     * @param fm
     * @param args
     */
    public CardFragmentAdapter(FragmentManager fm, Bundle args) {

        super(fm);

        mCardCVVFragment.setArguments(args);

        mCardNameFragment = new CardNameFragment();
        mCardNameFragment.setArguments(args);

        mCardNumberFragment = new CardNumberFragment();
        mCardNumberFragment.setArguments(args);

        mCardExpiryFragment = new CardExpiryFragment();
        mCardExpiryFragment.setArguments(args);

        mCardNameFragment.setActionListener(this);
        mCardNumberFragment.setActionListener(this);
        mCardExpiryFragment.setActionListener(this);
        mCardCVVFragment.setActionListener(this);
    }

    /**
     * focusses the fragment for a given position
     *
     * @param position
     */
    public void focus(int position) {

        Fragment fragment = getItem(position);

        IFocus fragmentWithFocus = (IFocus) fragment;
        fragmentWithFocus.focus();
    }

    /**
     * Sets a listener for card entry completition.
     */
    public void setOnCardEntryCompleteListener(ICardEntryCompleteListener listener) {
        mCardEntryCompleteListener = listener;
    }

    /**
     * get fragment for a given position
     *
     * @param position
     * @return
     */
    @Override
    public Fragment getItem(int position) {

        Fragment[] fragments = new Fragment[]{
                mCardNumberFragment,
                mCardExpiryFragment,
                mCardCVVFragment,
                mCardNameFragment
        };

        return fragments[position];
    }

    /**
     * action completition callback
     *
     * @param fragment
     */
    @Override
    public void onActionComplete(CreditCardFragment fragment) {

        int fragmentPosition = getIndex(fragment);

        if (fragmentPosition >= 0)
            if (null != mCardEntryCompleteListener)
                mCardEntryCompleteListener.onCardEntryComplete(fragmentPosition);
    }

    /**
     * gets the position of the fragment
     *
     * @param fragment
     * @return
     */
    public int getIndex(CreditCardFragment fragment) {

        int position = -1;

        if (fragment == mCardNumberFragment)
            position = 0;
        else if (fragment == mCardExpiryFragment) {
            position = 1;
        } else if (fragment == mCardCVVFragment) {
            position = 2;
        } else if (fragment == mCardNameFragment) {
            position = 3;
        }

        return position;
    }

    /**
     * edit in progress callback. triggered as user types.
     *
     * @param fragment
     * @param text
     */
    @Override
    public void onEdit(CreditCardFragment fragment, String text) {

        int index = getIndex(fragment);

        if (index >= 0) {

            if (null != mCardEntryCompleteListener) {
                mCardEntryCompleteListener.onCardEntryEdit(index, text);
            }
        }
    }

    /**
     * gets the number of fragments that the view adapter will hold.
     *
     * @return
     */
    @Override
    public int getCount() {
        return 4;
    }

    /**
     * interface that a class who wants to listern to completition of the card entry. handle it.
     */
    public interface ICardEntryCompleteListener {
        void onCardEntryComplete(int currentPosition);

        void onCardEntryEdit(int currentPosition, String text);
    }
}
