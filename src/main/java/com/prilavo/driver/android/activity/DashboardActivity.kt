/*
 * Hosts the main screen: a navigation drawer whose items either swap a fragment into the container
 * or fire a send intent, with the drawer header showing the stored user's name and picture. On
 * creation the first menu item is checked and selected, so the home fragment is shown first. The
 * activity is registered with EventBus from onStart until onDestroy, and a UserRefresh event
 * redraws the header from UserPreference. Back closes an open drawer, returns to home from any
 * other screen, and leaves the activity only from home.
 */
package com.prilavo.driver.android.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.TextView

import com.bumptech.glide.Glide
import com.prilavo.android.fragment.ChildFragment
import com.prilavo.android.fragment.SettingFragment
import com.prilavo.driver.android.R
import com.prilavo.driver.android.base.BaseAppCompatActivity
import com.prilavo.driver.android.fragment.HomeFragment
import com.prilavo.driver.android.fragment.ProfileFragment
import com.prilavo.driver.android.model.UserRefresh
import com.prilavo.driver.android.util.CircularImageView
import com.prilavo.driver.android.util.UserPreference

import kotlinx.android.synthetic.main.activity_dashboard.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DashboardActivity : BaseAppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private val TAG = DashboardActivity::class.java.simpleName

    /**
     * onStart runs on every return to the foreground, so the isRegistered check keeps the
     * subscriber from being registered twice; it stays registered until onDestroy.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        intialComponents()
        setUserData()
    }

    private fun intialComponents() {
        // The toggle ties the drawer to the toolbar's navigation button, and syncState draws the
        // button to match the drawer's current state.
        val toggle = ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)
        // A null tint list leaves the menu icons in their own colours instead of one shared tint.
        nav_view.itemIconTintList = null
        nav_view.menu.getItem(0).isChecked = true
        onNavigationItemSelected(nav_view.menu.getItem(0))
    }

    /**
     * Because the subscription is sticky, the last UserRefresh posted before registration is
     * delivered as soon as onStart registers; MAIN mode runs the handler on the UI thread, where
     * the header views can be touched.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefresh(userRefresh: UserRefresh) {
        setUserData()
    }

    private fun setUserData() {
        val loginResponse = UserPreference.getInstance(mBaseAppCompatActivity).getUserData()
        // A missing stored user throws, so this activity must only be started after user data has
        // been saved.
        if (loginResponse == null){
            throw NullPointerException()
        }
        nav_view.getHeaderView(0).findViewById<TextView>(R.id.textTitle).text = loginResponse.name
        // The picture is loaded only when a URL is present, so an empty value leaves the header
        // image unchanged.
        if (!TextUtils.isEmpty(loginResponse.profileImage))
            Glide.with(mBaseAppCompatActivity).load(loginResponse.profileImage).into(nav_view.getHeaderView(0).findViewById<CircularImageView>(R.id.imageProfile))
    }

    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            // Example: with the profile fragment showing, the first back press selects home again;
            // the next press, with HomeFragment in the container, runs the default back behaviour.
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment is HomeFragment) {
                super.onBackPressed()
            } else {
                nav_view.menu.getItem(0).isChecked = true
                onNavigationItemSelected(nav_view.menu.getItem(0))
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_home -> {
                setTitle(R.string.home)
                val fragment = HomeFragment.newInstance()
                replaceFragment(fragment, false, HomeFragment::class.java.simpleName)
            }
            R.id.nav_my_profile -> {
                setTitle(R.string.my_profile)
                val fragment = ProfileFragment.newInstance()
                replaceFragment(fragment, false, ProfileFragment::class.java.simpleName)
            }
            R.id.nav_my_child -> {
                setTitle(R.string.my_child)
                val fragment = ChildFragment.newInstance()
                replaceFragment(fragment, false, HomeFragment::class.java.simpleName)
            }
            R.id.nav_setting -> {
                setTitle(R.string.setting)
                val fragment = SettingFragment.newInstance()
                replaceFragment(fragment, false, HomeFragment::class.java.simpleName)
            }
            // The feedback and share entries launch other apps and leave the current fragment and
            // title unchanged.
            R.id.nav_feedback -> {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto: info@app.example")
                startActivity(Intent.createChooser(intent, "Send feedback"))
            }
            R.id.nav_share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + packageName)
                intent.type = "text/plain"
                startActivity(intent)
            }
        }
        // The drawer is closed for every item, including the selections made in code by
        // intialComponents and onBackPressed.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_dashboard
    }

    companion object {

        fun getActivityIntent(context: Context): Intent {
            return Intent(context, DashboardActivity::class.java)
        }
    }
}
