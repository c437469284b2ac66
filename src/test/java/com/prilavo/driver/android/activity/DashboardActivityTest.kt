/*
 * Drives DashboardActivity under Robolectric with a driver already signed in. The tests check
 * which fragment fills R.id.container, the title, the name in the drawer header, and the intents
 * started by the feedback and share items. They also cover back handling and the header re-read
 * after a sticky UserRefresh. JUnit creates a new instance for every test, so the fields sign in a
 * new driver and build and set up a new activity each time. tearDown destroys that activity and
 * clears sticky EventBus events, so one test's event cannot reach the next test.
 */
package com.prilavo.driver.android.activity

import android.content.Intent
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.widget.TextView
import com.prilavo.android.fragment.*
import com.prilavo.driver.android.R
import com.prilavo.driver.android.fragment.*
import com.prilavo.driver.android.model.UserRefresh
import com.prilavo.driver.android.select
import com.prilavo.driver.android.signInDriver
import com.prilavo.driver.android.util.UserPreference
import kotlinx.android.synthetic.main.activity_dashboard.*
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    /**
     * Field initializers run in declaration order, so signInDriver stores the user in
     * UserPreference before the activity below is built and created.
     */
    private val user = signInDriver()
    private val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
    private val activity = controller.get()

    @After fun tearDown() {
        controller.destroy()
        // postSticky keeps the last event in the default bus after delivery, so without this a
        // later test's sticky subscriber could be handed the old UserRefresh when it registers.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Drains the main looper after the back press, so any work the press posts has run before the
     * next assertion reads the screen.
     */
    private fun back() {
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * The !! makes a test fail with an exception if the container holds no fragment.
     */
    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.container)!!
    /**
     * Reads the name text from the first header view of the navigation drawer.
     */
    private fun header() = activity.nav_view.getHeaderView(0).findViewById<TextView>(R.id.textTitle).text.toString()

    @Test fun opensOnHomeWithUserNameInHeader() {
        assertTrue(shown() is HomeFragment)
        assertEquals("Home", activity.title)
        assertEquals(user.name, header())
    }

    @Test fun drawerItemsShowTheirScreenAndTitle() {
        // Each triple is a drawer item id, the fragment class it must show and the title it must
        // set. The items are picked one after another on the same activity, so each check also
        // covers switching away from the previous screen.
        for ((item, screen, title) in listOf(Triple(R.id.nav_my_profile, ProfileFragment::class, "My Profile"),
                Triple(R.id.nav_my_child, ChildFragment::class, "My Child"), Triple(R.id.nav_setting, SettingFragment::class, "Setting"))) {
            activity.select(item)
            assertEquals(screen, shown()::class)
            assertEquals(title, activity.title)
        }
    }

    @Test fun feedbackStartsMailChooserAndShareSendsText() {
        activity.select(R.id.nav_feedback)
        // nextStartedActivity takes the oldest queued intent, so the feedback chooser is read
        // before share adds its own intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        activity.select(R.id.nav_share)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        // Only the end of the shared text is checked: it must end with id= followed by the app's
        // package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + activity.packageName))
    }

    @Test fun backReturnsHomeThenLeaves() {
        activity.select(R.id.nav_setting)
        activity.drawer_layout.openDrawer(GravityCompat.START, false)
        back()
        // The first back only closes the open drawer and keeps Setting on screen. A second of
        // clock time lets the close animation run, and the computeScroll below moves the drawer to
        // its end position before isDrawerOpen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.drawer_layout.computeScroll() // as a drawn frame does
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.drawer_layout.isDrawerOpen(GravityCompat.START))
        assertTrue(shown() is SettingFragment)
        // The second back goes from Setting to Home with the activity kept; the third, from Home,
        // finishes the activity.
        back()
        assertTrue(shown() is HomeFragment)
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test fun stickyUserRefreshRereadsHeader() {
        val preference = UserPreference.getInstance(activity)
        // The renamed user is stored before the event is posted, because the header must take the
        // new name from preferences, not from the event.
        preference.userData = user.apply { name = "Renamed Driver" }
        EventBus.getDefault().postSticky(UserRefresh(true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Renamed Driver", header())
    }
}
