/*
 * Shows a bottom sheet dialog whose sheet is sized to the visible app area below the status bar.
 * setupDialog inflates the layout passed in by the subclass and finds the sheet container that the
 * dialog wraps around it. It then sets both the container's peek height and its layout height to
 * the computed screen height. onCreateDialog runs before that: it turns off background dimming
 * and, on API 27 and above, paints the strip below the display height with the theme's navigation
 * bar colour.
 */
package au.com.weltetro.android.activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import androidx.annotation.RequiresApi
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet dialog that is full screen no matter what.
 * The first time you show it, it will be in the collapsed state,
 * so the entire screen is available to the bottom sheet.
 * At any point you can slide the view down and the bottom sheet will disappear.
 */
open class FullScreenBottomSheetDialogFragment(private val bottomSheetLayoutId: Int) : BottomSheetDialogFragment() {

    private var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback? = null
    /**
     * Set in setupDialog from the sheet's parent container, so it must not be read before
     * setupDialog has run.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        bottomSheetCallback =  object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (BottomSheetBehavior.STATE_HIDDEN == newState) dismiss()
            }
        }

        val v = View.inflate(context, bottomSheetLayoutId, null)
        dialog.setContentView(v)
        // The inflated view's parent is the sheet container from the dialog's own layout, and it
        // carries CoordinatorLayout params, which is why the cast and BottomSheetBehavior.from
        // work on it.
        val parent = v.parent as View
        val layoutParams = parent.layoutParams as CoordinatorLayout.LayoutParams
        bottomSheetBehavior = BottomSheetBehavior.from(parent)

        parent.layoutParams = layoutParams
        // With the peek height equal to the full height, the collapsed position already shows the
        // whole sheet.
        bottomSheetBehavior.peekHeight = screenHeight
        layoutParams.height = screenHeight
    }

    /**
     * Height of the activity's content view minus the top of the visible display frame; for
     * example, a 1920-pixel content view with a frame top of 72 gives 1848. Returns 0 when the
     * fragment has no activity, which leaves the sheet with zero peek height.
     */
    private val screenHeight: Int
        get() {
            val rectangle = Rect()
            val window = activity?.window ?: return 0
            window.decorView.getWindowVisibleDisplayFrame(rectangle)
            return window.findViewById<View>(Window.ID_ANDROID_CONTENT).height - rectangle.top
        }

    // Fills the area below the screen height with the theme's navigation bar colour
    @RequiresApi(26)
    private fun Dialog.setWhiteNavigationBar() {
        val window = window ?: return
        val metrics = DisplayMetrics().also { window.windowManager.defaultDisplay.getMetrics(it) }
        // Layer 0 has no colour set, so it draws nothing and the area above the inset stays
        // see-through.
        val dimDrawable = GradientDrawable()
        val attrs = intArrayOf(android.R.attr.navigationBarColor)
        val typedArray = context.obtainStyledAttributes(context.applicationInfo.theme, attrs)
        // Falls back to white when the theme defines no navigation bar colour; the array is
        // recycled right after this single read.
        val color = typedArray.getColor(0, Color.WHITE)
        typedArray.recycle()
        val navigationDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
        }

        val layerDrawable = LayerDrawable(arrayOf<Drawable>(dimDrawable, navigationDrawable)).apply {
            // Pushing layer 1 down by the full display height leaves it covering only the region
            // beyond the screen's reported height.
            setLayerInsetTop(1, metrics.heightPixels)
        }
        window.setBackgroundDrawable(layerDrawable)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The version check is stricter than the annotation's API 26 requirement, so the helper
        // only runs from 27 upward.
        if (Build.VERSION.SDK_INT >= 27) dialog.setWhiteNavigationBar()
        // A zero dim amount keeps the content behind the dialog undimmed.
        dialog.window?.setDimAmount(0f)

        return dialog
    }
}
