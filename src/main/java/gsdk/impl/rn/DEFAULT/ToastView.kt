/*
 * Builds a rounded, coloured text bubble inside a frame that positions it by a vertical bias.
 * Builder gathers style settings, and build creates a ToastContainer holding one ToastView and
 * returns that container. At layout, ToastContainer centres each ToastView horizontally and picks
 * its top from the view's stored verticalBias. Dp settings are turned into pixels using the
 * display density at build time.
 */
package gsdk.impl.rn.DEFAULT

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

internal class ToastView private constructor(context: Context) : AppCompatTextView(context) {
    // Vertical position inside the container, as a fraction of its height.
    private var verticalBias: Float = 0.5f

    /**
     * Each setter returns the builder through apply, so calls chain in any order, and a later call
     * to the same setter overrides an earlier one.
     */
    class Builder(private val context: Context) {
        private var text: String? = null
        private var textColor: Int = Color.parseColor("#ffffff")
        /**
         * An empty font name keeps the view's default typeface.
         */
        private var fontName: String = ""
        private var textSize: Float = 16f
        private var paddingHorizontal: Float = 16f
        private var paddingVertical: Float = 16f
        private var backgroundColor: Int = Color.parseColor("#CC000000")
        private var cornerRadius: Float = 4f
        private var bias: Float = 0.5f
        private var maxEms: Int = 15

        fun text(value: String?) = apply { this.text = value }
        fun textColor(value: Int) = apply { this.textColor = value }
        fun fontName(value: String) = apply { this.fontName = value }
        /**
         * Sizes arrive as Double and are narrowed to Float. The text size is used as given, while
         * padding and corner radius are treated as dp and converted in build.
         */
        fun textSize(value: Double) = apply { this.textSize = value.toFloat() }
        fun paddingHorizontal(value: Double) = apply { this.paddingHorizontal = value.toFloat() }
        fun paddingVertical(value: Double) = apply { this.paddingVertical = value.toFloat() }
        fun cornerRadius(value: Double) = apply { this.cornerRadius = value.toFloat() }
        fun backgroundColor(value: Int) = apply { this.backgroundColor = value }
        fun verticalBias(value: Double) = apply {
            // A percentage of the height, kept as the fraction the container lays out with. Values
            // outside 0 to 100 are ignored and the previous bias is kept.
            if (value in 0.0..100.0) this.bias = (value / 100).toFloat()
        }
        /**
         * toInt truncates, so 12.9 ems becomes 12.
         */
        fun maxEms(value: Double) = apply { this.maxEms = value.toInt() }

        fun build(): ViewGroup {
            val container = ToastContainer(context)
            val toastView = ToastView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                this@Builder.text?.let { text = it }
                setTextColor(textColor)
                if (fontName.isNotEmpty()) {
                    // The font is read from the app assets under the font folder, so a fontName of
                    // bold.ttf loads font/bold.ttf.
                    typeface = Typeface.createFromAsset(this@Builder.context.assets, "font/$fontName")
                }
                // The single-float setTextSize uses scaled pixels, so the default of 16 means
                // 16sp.
                setTextSize(this@Builder.textSize)
                // Horizontal padding goes to the left and right sides and vertical padding to the
                // top and bottom, each converted from dp.
                setPadding(
                    dpToPx(this@Builder.context, paddingHorizontal),
                    dpToPx(this@Builder.context, paddingVertical),
                    dpToPx(this@Builder.context, paddingHorizontal),
                    dpToPx(this@Builder.context, paddingVertical)
                )
                background = createBackground(backgroundColor, cornerRadius)
                // Kept on the view so that ToastContainer can read it during layout.
                verticalBias = bias
                setMaxEms(this@Builder.maxEms)
            }
            container.addView(toastView)
            return container
        }

        private fun createBackground(backgroundColor: Int, cornerRadius: Float): Drawable {
            return GradientDrawable().apply {
                setColor(backgroundColor)
                this.cornerRadius = dpToPx(context, cornerRadius).toFloat()
            }
        }

        private fun dpToPx(context: Context, dp: Float): Int {
            val density = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 is 7.5,
            // plus 0.5 is 8.
            return (dp * density + 0.5f).toInt()
        }
    }

    class ToastContainer(context: Context) : FrameLayout(context) {
        /**
         * The l, t, r and b bounds are not used; positions come from this container's measured
         * size and the child's.
         */
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is ToastView) {
                    val parentWidth = measuredWidth
                    val childWidth = child.measuredWidth
                    // Integer division: a parent of 1080 and a child of 301 give a start of 389.
                    val horizontalBiasedStart = (parentWidth - childWidth) / 2
                    val horizontalBiasedEnd = horizontalBiasedStart + child.measuredWidth

                    val parentHeight = measuredHeight
                    val verticalBiasedStart = calculateTop(
                        child.verticalBias,
                        parentHeight,
                        child.measuredHeight
                    )
                    val verticalBiasedEnd = verticalBiasedStart + child.measuredHeight
                    child.layout(
                        horizontalBiasedStart,
                        verticalBiasedStart,
                        horizontalBiasedEnd,
                        verticalBiasedEnd,
                    )
                }
            }
        }

        // Centred at a bias of 0.5; a high bias that would overflow aligns the child to the bottom.
        private fun calculateTop(
            verticalBias: Float,
            parentHeight: Int,
            childHeight: Int
        ): Int {
            // Used unchanged at a bias of exactly 0.5: a parent of 1000 and a child of 100 give
            // 450.
            val staticTop = (parentHeight - childHeight) / 2
            var top = staticTop

            if (verticalBias < 0.5f) {
                // Puts the child's centre at the bias point, using integer halving of the height,
                // and clamps at 0. With a parent of 1000 and a child of 100, bias 0.2 gives 150,
                // and bias 0.02 gives -30, which becomes 0.
                val verticalBiasedStart = (
                        (parentHeight * verticalBias - childHeight / 2).toInt()
                        ).let { if (it < 0) 0 else it }
                top = verticalBiasedStart
            }

            if (verticalBias > 0.5f) {
                // Same centre formula as above. With a parent of 1000 and a child of 100, bias 0.9
                // gives 850 and is kept, while bias 1.0 gives 950 and is pinned to 900.
                val verticalBiasedEnd = (
                        (parentHeight * verticalBias - childHeight / 2).toInt()
                        ).let { if (childHeight + it > parentHeight) parentHeight - childHeight else it }
                top = verticalBiasedEnd
            }
            return top
        }
    }
}
