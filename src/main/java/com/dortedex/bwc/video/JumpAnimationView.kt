/*
 * A RelativeLayout overlay that inflates playback_jump and chooses a back or forward icon and
 * background from its direction attribute. It flashes when it gets an event through
 * animationEvent. It becomes fully transparent each time it is attached. SHOW_ANIM fades it to 0.9
 * over 200 ms and back out over 2000 ms, while the ripple oval stretches to 9x by 3x over 1000 ms
 * and shrinks back over another 1000 ms. CANCEL_ANIM stops the stored animators and forces alpha
 * to 0.
 */
package com.dortedex.bwc.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dortedex.bwc.R

class JumpAnimationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Starts as BACK (0) and is overwritten in init with the styled attribute value.
     */
    var jumpDirection = BACK
    /**
     * These hold only the first stage of each animation from the latest showJumpAnimation call;
     * the follow-up stages started in withEndAction are not stored.
     */
    var jumpAnimator: ViewPropertyAnimator? = null
    var ovalAnimator: ViewPropertyAnimator? = null

    init {
        val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflation must come before configureView and the alpha setup, because both look up the
        // inflated child views by id.
        inflater.inflate(R.layout.playback_jump, this)
        context.theme.obtainStyledAttributes(attrs,
                R.styleable.JumpAnimationView,
                0,
                0).apply {
            // The direction attribute defaults to BACK when absent; recycle releases the
            // TypedArray once the value is read.
            configureView(getInteger(R.styleable.JumpAnimationView_direction, BACK))
            recycle()
        }
        // These fixed alphas combine with the view's own alpha, so at the 0.9 peak the background
        // shows at 0.45 and the ripple at 0.54.
        findViewById<ImageView>(R.id.indicator_background).alpha = BACKGROUND_ALPHA
        findViewById<ImageView>(R.id.ripple_oval).alpha = RIPPLE_ALPHA
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Hidden on attach so the overlay is seen only while an animation runs.
        this.alpha = INVISIBLE_ALPHA
    }

    fun animationEvent(event: AnimationEvent?) {
        when (event) {
            AnimationEvent.SHOW_ANIM -> showJumpAnimation()
            AnimationEvent.CANCEL_ANIM -> cancelAnimation()
            null -> {}
        }
    }

    /**
     * A value other than 0 or 1 matches neither branch: the drawables from the layout stay, while
     * jumpDirection still stores the raw value.
     */
    private fun configureView(direction: Int) {
        this.jumpDirection = direction
        when (jumpDirection) {
            BACK -> {
                findViewById<ImageView>(R.id.indicator_icon)
                        .setImageDrawable(context.getDrawable(R.drawable.ic_step_back))
                findViewById<ImageView>(R.id.indicator_background)
                        .setImageDrawable(context.getDrawable(R.drawable.playback_step_back_background))
            }
            FORWARD -> {
                findViewById<ImageView>(R.id.indicator_icon)
                        .setImageDrawable(context.getDrawable(R.drawable.ic_step_forward))
                findViewById<ImageView>(R.id.indicator_background)
                        .setImageDrawable(context.getDrawable(R.drawable.playback_step_forward_background))
            }
        }
    }

    private fun showJumpAnimation() {
        // The oval scale is reset first so a repeated trigger always grows from 1x, not from
        // wherever an earlier ripple stopped.
        findViewById<ImageView>(R.id.ripple_oval).scaleX = RIPPLE_SCALE_DEFAULT
        findViewById<ImageView>(R.id.ripple_oval).scaleY = RIPPLE_SCALE_DEFAULT

        jumpAnimator = this.animate()
            .setDuration(FADE_IN_DURATION)
            .alpha(VISIBLE_ALPHA)
            .withEndAction {
                // The fade-out starts only after the 200 ms fade-in ends, giving a 2.2 s visible
                // cycle.
                this.animate().setDuration(FADE_OUT_DURATION).alpha(INVISIBLE_ALPHA)
            }

        ovalAnimator = findViewById<ImageView>(R.id.ripple_oval).animate()
                .setDuration(RIPPLE_DURATION)
                .scaleX(RIPPLE_SCALE_X)
                .scaleY(RIPPLE_SCALE_Y)
                .withEndAction {
                    findViewById<ImageView>(R.id.ripple_oval).animate()
                            .setDuration(RIPPLE_DURATION)
                            .scaleX(RIPPLE_SCALE_DEFAULT) // reset scale back to default (i.e. not big)
                            .scaleY(RIPPLE_SCALE_DEFAULT)
                }
    }

    private fun cancelAnimation() {
        ovalAnimator?.cancel()
        jumpAnimator?.cancel() // main fade for the animation
        alpha = INVISIBLE_ALPHA // make sure it's invisible even if the animation was canceled during the fade in
    }

    companion object {
        private const val FADE_IN_DURATION = 200L
        private const val FADE_OUT_DURATION = 2000L
        private const val BACKGROUND_ALPHA = 0.5F
        private const val RIPPLE_ALPHA = 0.6F
        private const val RIPPLE_DURATION = 1000L
        private const val RIPPLE_SCALE_X = 9F
        private const val RIPPLE_SCALE_Y = 3F
        private const val RIPPLE_SCALE_DEFAULT = 1F
        private const val BACK = 0
        private const val FORWARD = 1
        private const val VISIBLE_ALPHA = 0.9F
        private const val INVISIBLE_ALPHA = 0F
    }

}
