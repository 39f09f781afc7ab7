/*
 * Shows the layout given to the constructor as a frameless dialog in the app theme. Subscriptions
 * passed to disposeOnDestroy are disposed in onDestroyView. The progress toggles do nothing when
 * there is no view or no progress child.
 */
package com.galmevio.shifu.view.dialog.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.galmevio.shifu.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** A dialog over the whole screen with the given layout, which holds a view with id progress. */
open class FullScreenDialogFragment(private val layoutId: Int) : DialogFragment() {
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onDestroyView() {
        // clear disposes every held subscription but leaves the container usable, so subscriptions
        // added after the view is recreated are still tracked.
        disposables.clear()
        super.onDestroyView()
    }

    fun disposeOnDestroy(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun showProgress() {
        view?.findViewById<View>(R.id.progress)?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        view?.findViewById<View>(R.id.progress)?.visibility = View.GONE
    }
}
