/*
 * Base fragment that inflates the layout a subclass names, keeps its host activity, and gives
 * subclasses helpers for swapping fragments, showing toasts, toggling a progress overlay and
 * hiding the keyboard. The host is stored in onCreateView, so the toast and replace helpers work
 * only after that step has run. The Rx subscription held in disposable is disposed when the view
 * is torn down, and the keyboard is hidden on each pause through the host, which must be a
 * BaseAppCompatActivity.
 */
package com.prilavo.driver.android.base

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.prilavo.driver.android.R

import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {
    /**
     * Only this field is disposed automatically in onDestroyView; subscriptions held anywhere else
     * need disposeCall.
     */
    var disposable: Disposable? = null
    var empty_view: RelativeLayout? = null
    var progress_dialog: RelativeLayout? = null
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mBaseAppCompatActivity: FragmentActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutResource(), container, false)
        // The double-bang throws if the fragment is not attached to an activity when its view is
        // created.
        mBaseAppCompatActivity = activity!!
        return view
    }

    override fun onDestroyView() {
        if (disposable != null) {
            disposable?.dispose()
        }
        super.onDestroyView()
    }

    protected abstract fun getLayoutResource(): Int

    /**
     * Works on the host activity's fragment manager, not on this fragment's child manager. A
     * back-stack replace may commit after state is saved, while a root replace uses commit, which
     * throws in that case.
     */
    fun replaceFragment(container: Int, fragment: Fragment, addToBackStack: Boolean,
                        animate: Boolean, tag: String) {
        if (activity != null && activity is FragmentActivity) {
            val manager = mBaseAppCompatActivity.supportFragmentManager
            val transaction = manager.beginTransaction()
            if (animate)
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
            if (addToBackStack) {
                transaction.replace(container, fragment, tag)
                transaction.addToBackStack(tag)
                transaction.commitAllowingStateLoss()
            } else {
                // Inclusive with a null name, the whole back stack is popped, queued before the
                // replace.
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                transaction.replace(container, fragment, tag)
                transaction.commit()
            }
        }
    }


    /**
     * Follows exactly the same steps as replaceFragment, also on the activity's manager, so the
     * container id must belong to the activity's view hierarchy.
     */
    fun replaceInnerFragment(container: Int, fragment: Fragment, addToBackStack: Boolean,
                             animate: Boolean, tag: String) {
        if (activity != null && activity is FragmentActivity) {
            val manager = mBaseAppCompatActivity.supportFragmentManager
            val transaction = manager.beginTransaction()
            if (animate)
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
            if (addToBackStack) {
                transaction.replace(container, fragment, tag)
                transaction.addToBackStack(tag)
                transaction.commitAllowingStateLoss()
            } else {
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                transaction.replace(container, fragment, tag)
                transaction.commit()
            }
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
        // Uses the default container with animation off.
        replaceFragment(R.id.container, fragment, addToBackStack, false, tag)
    }

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean, animate: Boolean, tag: String) {
        replaceFragment(R.id.container, fragment, addToBackStack, animate, tag)
    }

    /**
     * Display toast message
     *
     * @param resourceId string resource id
     */
    fun showToast(resourceId: Int) {
        // Uses the stored activity as context, so calling this before onCreateView throws.
        android.widget.Toast.makeText(mBaseAppCompatActivity, resourceId, android.widget.Toast.LENGTH_SHORT).show()
    }

    fun showToast(resource: String) {
        android.widget.Toast.makeText(mBaseAppCompatActivity, resource, android.widget.Toast.LENGTH_SHORT).show()
    }

    /**
     * Display toast message
     *
     * @param resourceId string resource id
     */
    fun showToast(resourceId: Int, toastLong: Int) {
        android.widget.Toast.makeText(mBaseAppCompatActivity, resourceId, toastLong).show()
    }

    fun showToast(resource: String, toastLong: Int) {
        android.widget.Toast.makeText(mBaseAppCompatActivity, resource, toastLong).show()
    }


    fun showProgressDialog() {
        // The double-bang throws when there is no view, that is before onCreateView returns or
        // after onDestroyView. Layouts without rl_progress_dialog are left unchanged.
        if (this.view!!.findViewById<RelativeLayout>(R.id.rl_progress_dialog) != null)
            this.view!!.findViewById<RelativeLayout>(R.id.rl_progress_dialog).visibility = View.VISIBLE
    }

    fun hideProgressDialog() {
        if (this.view!!.findViewById<RelativeLayout>(R.id.rl_progress_dialog) != null)
            this.view!!.findViewById<RelativeLayout>(R.id.rl_progress_dialog).visibility = View.GONE
    }

    fun showNoNetworkToast() {
        showToast(this.getString(R.string.no_internet_message))
    }

    /**
     * The cast throws ClassCastException unless the host extends BaseAppCompatActivity.
     */
    fun hideKeyBoard() {
        (activity as BaseAppCompatActivity).hideKeyboard()
    }

    /**
     * Skips a null disposable, as well as one that is already disposed.
     */
    fun disposeCall(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * Runs on every pause, so the keyboard is closed whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        hideKeyBoard()
    }

}
