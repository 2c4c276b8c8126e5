/*
 * Sets up the home screen in onCreate and routes the user onward from it. Two pages, bill list
 * then wallet, sit in a ViewPager. Buttons added to the bottom bar switch between the pages by
 * index. Drawer items open other screens or lay the linked cards over the content. Bill tiles call
 * back into onBillListFragmentInteraction, which picks a screen by the tile's title, and logging
 * out clears the logged-in flag before going back to login.
 */
package com.quavirex.payvice.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.google.android.material.navigation.NavigationView
import com.luseen.luseenbottomnavigation.BottomNavigation.BottomNavigationView
import com.quavirex.payvice.IMEIAndLocationListener
import com.quavirex.payvice.R
import com.quavirex.payvice.airtime.AirtimeActivity
import com.quavirex.payvice.airtime.QuickTopup
import com.quavirex.payvice.vas.cabletv.activites.StartimesActivity
import com.quavirex.payvice.vas.genesis.GenesisCinemaHouseActivity
import com.quavirex.payvice.vas.jamb.ui.JambActivity
import com.quavirex.payvice.vas.lcc.activites.LCCActivity
import com.quavirex.payvice.vas.nqr.ui.activity.NqrActivity
import com.quavirex.payvice.vas.vicebanking.ui.TransferAmountEntry
import com.quavirex.payvice.vas.vicebanking.ui.TransferBankSelection
import com.quavirex.payvice.fragments.BillListFragment
import com.quavirex.payvice.fragments.LinkedCardsFragment
import com.quavirex.payvice.fragments.WalletFragment
import com.quavirex.payvice.login.LoginActivity
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper

/**
 * The home screen: the bill list and the wallet as pages, a bottom bar to switch between them,
 * and a drawer. Each bill tile opens its service screen with the tile's title as "SERVICE".
 */
class MainActivity : AppCompatActivity(), BillListFragment.OnFragmentInteractionListener {
    /**
     * Each view field is read with !! in onCreate, so each must hold its view before that code
     * runs, or onCreate throws NullPointerException.
     */
    @JvmField var viewPager: ViewPager? = null
    @JvmField var bottomView: BottomNavigationView? = null
    @JvmField var toolbar: Toolbar? = null
    @JvmField var drawer: DrawerLayout? = null
    @JvmField var navigationView: NavigationView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        setSupportActionBar(toolbar)
        // Ties the toolbar's home button to the drawer, using app_name as both accessibility
        // strings; syncState then sets the icon to match whether the drawer is open.
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name)
        drawer!!.addDrawerListener(toggle)
        toggle.syncState()

        // The page index is the list index: 0 is the bill list and 1 the wallet, and the bottom
        // buttons below rely on this order.
        val pages = listOf<Fragment>(BillListFragment(), WalletFragment())
        // Only the page on screen is resumed, and getItem hands back the instances made above
        // instead of new ones.
        viewPager!!.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position]
        }
        // The index matches the pages, so Services sets page 0 and Wallet sets page 1; a width of
        // 0 with weight 1 gives each button an equal share of the bar.
        listOf(R.string.services, R.string.wallet).forEachIndexed { page, title ->
            bottomView!!.addView(Button(this).apply {
                setText(title)
                setOnClickListener { viewPager!!.currentItem = page }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        // Closes the drawer first, then acts on the chosen item, and returning true marks the item
        // as selected. Linked cards is a fragment added over the whole content view with a
        // back-stack entry, so Back removes it and shows the home screen again.
        navigationView!!.setNavigationItemSelectedListener {
            drawer!!.closeDrawers()
            if (it.itemId == R.id.nav_history) startActivity(Intent(this, TransactionHistoryActivity_D::class.java))
            if (it.itemId == R.id.nav_profile) startActivity(Intent(this, Profile_Detail::class.java))
            if (it.itemId == R.id.nav_quick_tip) startActivity(Intent(this, QuickTipActivity::class.java))
            if (it.itemId == R.id.nav_receive_tip) startActivity(Intent(this, ReceiveTipActivity::class.java))
            if (it.itemId == R.id.nav_cards) supportFragmentManager.beginTransaction().add(android.R.id.content, LinkedCardsFragment()).addToBackStack(null).commit()
            if (it.itemId == R.id.nav_quick_topup) startActivity(Intent(this, QuickTopup::class.java))
            if (it.itemId == R.id.nav_logout) logOut()
            true
        }
        IMEIAndLocationListener.getIdAndCheckLocation(this)
    }

    /**
     * Picks the screen by exact title match, so case and spacing must agree with the tile text;
     * "Glo", for example, opens AirtimeActivity with SERVICE "Glo". Transfer and Withdrawal start
     * TransferBankSelection themselves with a transfer_type extra and return, so they get no
     * SERVICE extra. A title with no match opens nothing.
     */
    override fun onBillListFragmentInteraction(title: String) {
        val screen: Class<*> = when (title) {
            "9mobile", "Airtel", "Glo", "Mtn" -> AirtimeActivity::class.java
            "JAMB" -> JambActivity::class.java
            "GOTV", "DSTV" -> MultichoiceActivity::class.java
            "Star Times" -> StartimesActivity::class.java
            "Genesis Movie Tickets" -> GenesisCinemaHouseActivity::class.java
            "Lcc Toll" -> LCCActivity::class.java
            "NQR" -> NqrActivity::class.java
            "transfer" -> return startActivity(Intent(this, TransferBankSelection::class.java).putExtra("transfer_type", TransferAmountEntry.TRANSACTION_TYPE.TRANSFER))
            "Withdrawal" -> return startActivity(Intent(this, TransferBankSelection::class.java).putExtra("transfer_type", TransferAmountEntry.TRANSACTION_TYPE.WITHDRAWAL))
            "Smile 4G LTE" -> SmileServiceActivity::class.java
            "Ikeja Electric", "Eko Electricity ", "Ibadan Electricity", "Enugu Electric", "Abuja Electric",
            "Portharcourt Electricity", "Kano Electric" -> DefaultVasActivity::class.java
            else -> return
        }
        startActivity(Intent(this, screen).putExtra("SERVICE", title))
    }

    /**
     * Stores the logged-out flag before leaving, then finishes this activity so Back from the
     * login screen does not return here.
     */
    private fun logOut() {
        SecureStorage.store(Helper.LOGGED_IN, false)
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    companion object {
        const val LOCATION_IMEI_REQUEST = 1008
    }
}
