package com.prilavo.driver.android.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.prilavo.driver.android.R

import io.reactivex.disposables.Disposable

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class BaseAppCompatActivity : AppCompatActivity() {
    var disposable: Disposable? = null
    var mRelativeLayout: RelativeLayout? = null

    lateinit var progressBar: ProgressBar
    open lateinit var mBaseAppCompatActivity: Activity

    /**
     * @return layout Id to set
     */
    protected abstract fun getLayoutResId(): Int

    /**
     * Create View of [AppCompatActivity]
     *
     * @param savedInstanceState savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        // Set only after setContentView. Since it is lateinit, reading it before onCreate throws.
        mBaseAppCompatActivity = this
    }

    /**
     * Wrapper for previously created [BaseAppCompatActivity] activity.
     * It wraps current context and returns it as
     * returned from [CalligraphyContextWrapper.wrap]
     *
     * @param newBase base context
     */
    override fun attachBaseContext(newBase: Context) {
        // Calligraphy needs this wrapped context to apply its fonts as views are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    fun replaceFragment(container: Int, fragment: Fragment, addToBackStack: Boolean,
                        animate: Boolean, tag: String) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        if (animate)
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
        if (addToBackStack) {
            transaction.replace(container, fragment, tag)
            transaction.addToBackStack(tag)
            transaction.commitAllowingStateLoss()
        } else {
            // Inclusive with a null name, the whole back stack is popped and the new fragment
            // becomes the root. The pop is queued, not run at once.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            transaction.replace(container, fragment, tag)
            // Unlike the back-stack branch, commit() throws if called after the activity has saved
            // its state.
            transaction.commit()
        }
    }


    /**
     * Replace [Fragment]
     *
     * @param fragment       [Fragment] to be replaced by
     * @param addToBackStack [Fragment] should be added to Backstack or not
     * @param tag            unique tag for [Fragment] being inserted
     */
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean, tag: String) {
        // Always targets R.id.container, without animation.
        replaceFragment(com.prilavo.driver.android.R.id.container, fragment, addToBackStack, false, tag)
    }

    /**
     * Display toast message
     *
     * @param resourceId string resource id
     */
    fun showToast(resourceId: Int) {
        android.widget.Toast.makeText(this, resourceId, android.widget.Toast.LENGTH_SHORT).show()
    }

    /**
     * Display toast message
     * @param resource string resource to be displayed
     */
    fun showToast(resource: String) {
        android.widget.Toast.makeText(this, resource, android.widget.Toast.LENGTH_SHORT).show()
    }

    /**
     * Display toast message
     *
     * @param resourceId string resource id
     */
    fun showToast(resourceId: Int, toastLong: Int) {
        android.widget.Toast.makeText(this, resourceId, toastLong).show()
    }

    /**
     * Display toast message
     * @param resource string resource to be displayed
     */
    fun showToast(resource: String, toastLong: Int) {
        android.widget.Toast.makeText(this, resource, toastLong).show()
    }

    fun showProgressDialog() {
        // Layouts without rl_progress_dialog make this a no-op.
        if (this.findViewById<RelativeLayout>(R.id.rl_progress_dialog) != null)
            this.findViewById<RelativeLayout>(R.id.rl_progress_dialog).visibility = View.VISIBLE
    }

    fun hideProgressDialog() {
        if (this.findViewById<RelativeLayout>(R.id.rl_progress_dialog) != null)
            this.findViewById<RelativeLayout>(R.id.rl_progress_dialog).visibility = View.GONE
    }

    fun showNoNetworkToast() {
        showToast(this.getString(R.string.no_internet_message))
    }

    /**
     * Hide keyboard
     */
    fun hideKeyboard() {
        val inputManager = this
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view, a fresh View stands in so this never throws. Its token is null, so
        // nothing is hidden in that case.
        inputManager.hideSoftInputFromWindow((this.currentFocus
                ?: View(this)).windowToken, 0)
    }

    override fun onBackPressed() {
        // super may finish the activity, and the pop animations then play for that closing
        // transition.
        super.onBackPressed()
        hideProgressDialog()
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit)
    }

    /**
     * Disposes the given call if it is still active
     *
     * @param disposable call to dispose
     */
    fun disposeCall(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed)
            disposable.dispose()
    }

    override fun onDestroy() {
        // Only this one field is disposed here. Other calls must be disposed by their owners
        // through disposeCall.
        disposeCall(disposable)
        super.onDestroy()
    }

}
