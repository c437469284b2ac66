/*
 * Robolectric tests of DashboardActivity's child list and settings screens. Each test builds the
 * activity through open, selects a drawer item and checks views, toasts, stored preferences and
 * started intents. storeUser starts TestServer and saves a user with only an id; offline makes the
 * ConnectivityManager report no active network. tearDown destroys the activity only if a test
 * opened one.
 */
package com.prilavo.android.fragment

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.prilavo.driver.android.*
import com.prilavo.driver.android.activity.*
import com.prilavo.driver.android.api.response.LoginResponse
import com.prilavo.driver.android.util.UserPreference
import kotlinx.android.synthetic.main.activity_dashboard.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.android.controller.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class ChildAndSettingFragmentTest {
    // Built in open, so a test that never opens leaves it uninitialised, which tearDown checks.
    private lateinit var controller: ActivityController<DashboardActivity>
    // These getters are read on every use, so they follow the activity built by the latest open
    // and reread stored preferences each time.
    private val activity get() = controller.get()
    private val preference get() = UserPreference.getInstance(RuntimeEnvironment.getApplication())
    private val list get() = activity.findViewById<RecyclerView>(R.id.mRecyclerView)

    @After fun tearDown() {
        if (::controller.isInitialized) controller.destroy()
    }

    private fun open(item: Int) {
        // setup runs create, start and resume, leaving the activity visible before the item is
        // selected.
        controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        activity.select(item)
    }
    private fun storeUser(id: String) {
        TestServer.start()
        // Only the id is set; name, email, phone and image stay null.
        preference.userData = LoginResponse.Data().apply { this.id = id }
    }
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    // Clicks textLogout, presses the given button of the newest dialog, then idles the main looper
    // so the click's work runs before the test checks it.
    private fun logout(button: Int): AlertDialog {
        click(R.id.textLogout)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }
    // An active network of null makes the device look offline to anything that reads
    // ConnectivityManager.
    private fun offline() = shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    // Each read consumes one started intent, so a second call returns the next one or null.
    private fun started() = shadowOf(activity).nextStartedActivity

    @Test fun myChildListsDriversChildren() {
        storeUser("1")
        open(R.id.nav_my_child)
        idleUntil { list.adapter != null }
        // The list is given a 480 by 800 area so it lays out rows and
        // findViewHolderForAdapterPosition finds rows 0 and 1.
        list.layout(0, 0, 480, 800)
        // For each row the name is read, then the school, giving the order name, school, name,
        // school.
        val texts = (0..1).flatMap { row -> listOf(R.id.textChildName, R.id.textSchoolName)
            .map { "${list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(it).text}" } }
        assertEquals(listOf("Aarav Mehta", "Green Valley School", "Diya Mehta", "Sunrise Public School"), texts)
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test fun myChildEmptyListHidesList() {
        signInDriver()
        open(R.id.nav_my_child)
        // The test passes once the list is hidden.
        idleUntil { list.visibility == View.GONE }
    }

    @Test fun myChildOfflineIsToasted() {
        storeUser("1")
        open(R.id.nav_home)
        // The activity opens on home first, so the offline failure happens on selecting the child
        // item.
        offline()
        activity.select(R.id.nav_my_child)
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        // No adapter is set when offline.
        assertNull(list.adapter)
    }

    @Test fun settingLinksOpenTheirScreens() {
        signInDriver()
        open(R.id.nav_setting)
        click(R.id.textChangePassword)
        assertEquals(ChangePasswordActivity::class.java.name, started().component!!.className)
        // Each link must start a view intent with an https address.
        val pages = listOf(R.id.textPrivacy, R.id.textTerms).map { link ->
            click(link)
            val browse = started()
            assertEquals(Intent.ACTION_VIEW, browse.action)
            assertEquals("https", browse.data!!.scheme)
            browse.data
        }
        // Two distinct addresses, so privacy and terms do not open the same page.
        assertEquals(2, pages.toSet().size)
    }

    @Test fun logoutAsksThenSignsOut() {
        signInDriver()
        open(R.id.nav_setting)
        val dialog = logout(AlertDialog.BUTTON_POSITIVE)
        // The dialog's message text is checked before the sign-out is awaited.
        assertEquals("Are you sure want to quit?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        idleUntil { ShadowToast.getTextOfLatestToast() == "Logged out successfully" }
        // After sign-out the stored user is gone, the login flag is false, LoginActivity is
        // started and the dashboard finishes.
        assertNull(preference.userData)
        assertFalse(preference.isUserLogin)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test fun logoutCancelKeepsUser() {
        val user = signInDriver()
        open(R.id.nav_setting)
        // The negative button only closes the dialog: the user, login flag and screen stay and
        // nothing is started.
        assertFalse(logout(AlertDialog.BUTTON_NEGATIVE).isShowing)
        assertEquals(user.id, preference.userData!!.id)
        assertTrue(preference.isUserLogin)
        assertNull(started())
    }

    @Test fun logoutRefusedOrOfflineKeepsUser() {
        // This user is stored with the id unknown.
        storeUser("unknown")
        open(R.id.nav_setting)
        logout(AlertDialog.BUTTON_POSITIVE)
        // The first attempt must end with the User not found toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == "User not found" }
        offline()
        // The second attempt, offline, must toast No internet connection.
        logout(AlertDialog.BUTTON_POSITIVE)
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        // Neither failure clears the stored user or finishes the activity.
        assertEquals("unknown", preference.userData!!.id)
        assertFalse(activity.isFinishing)
    }
}
