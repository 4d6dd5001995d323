/*
 * Builds a phone-style keypad in code, with one inflated key view per Key constant, laid out as a
 * four-row, three-column grid using ConstraintSet chains. Each key reports its clicks through one
 * optional listener. View ids are derived from enum ordinals, so the layout helpers map a view id
 * back to its row by searching the enum. The NONE slot stays in the grid but invisible, and
 * BACKSPACE shows an icon instead of a digit.
 */
package com.dortedex.bwc.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children

import com.dortedex.bwc.R

class NumericKeyboardView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These are the letter groups shown on digit keys. The constant's name is displayed as
     * written, and NONE means no letters.
     */
    enum class Letters {
        NONE, ABC, DEF, GHI, JKL, MNO, PQRS, TUV, WXYZ
    }

    /**
     * Each constant fixes its character, letter group and 1-based row and column. Declaration
     * order also determines its view id.
     */
    enum class Key(val entry: Char,
                   val letters: Letters,
                   val row: Int,
                   val col: Int) {
        ONE('1', Letters.NONE, 1, 1),
        TWO('2', Letters.ABC, 1, 2),
        THREE('3', Letters.DEF,  1, 3),
        FOUR('4', Letters.GHI, 2, 1),
        FIVE('5', Letters.JKL, 2, 2),
        SIX('6', Letters.MNO, 2, 3),
        SEVEN('7', Letters.PQRS, 3, 1),
        EIGHT('8', Letters.TUV, 3, 2),
        NINE('9', Letters.WXYZ, 3, 3),
        /**
         * A blank placeholder at row 4, column 1 that pushes ZERO into the middle column. Its
         * entry 'n' is never shown.
         */
        NONE('n', Letters.NONE, 4, 1),
        ZERO('0', Letters.NONE, 4, 2),
        BACKSPACE ('b', Letters.NONE, 4, 3);

        /**
         * View ids run from 1 to 12 in declaration order, so ONE is 1 and BACKSPACE is 12. getRow
         * depends on this mapping.
         */
        val viewId get() = ordinal + 1
    }

    /**
     * Shared by every key's click handler and read at click time, so the listener can be set after
     * construction.
     */
    private var keyEventListener: ((Key) -> Unit)? = null

    init {
        background = context.getDrawable(R.drawable.numeric_keyboard_background)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Only key views are added here, so the children iterated below are exactly the twelve
        // keys.
        for (key in Key.values()) {
            val keyView = getKeyViewForInflater(context, inflater, key)

            val keyMargin = resources.getDimension(R.dimen.activation_code_digit_margin).toInt()
            // A width of 0 lets the horizontal chain size each key. The same margin is applied on
            // all four sides.
            val layoutParams  = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(keyMargin, keyMargin, keyMargin, keyMargin)
            addView(keyView, layoutParams)
        }

        // We can emulate a table by using same sized chains for each row and a parent
        // constraint layout.
        // First we ensure that all the items within a row are inside a chain.
        // This will make the elements expand to fill as much as possible of the parent layout.
        //
        // Then we position each row below the row above.
        // Thanks to the chains and constraints, we also get the same style of effect on
        // the y vector.
        val container: ConstraintLayout = this
        val containerSet = ConstraintSet()
        containerSet.clone(container)
        // Row 1 is pinned to the parent's top. Each later key hangs from the bottom of the first
        // key of the row above, so a row-3 key hangs from FOUR.
        for (view in container.children) {
            if (getRow(view.id) == 1) {
                containerSet.connect(view.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                                     ConstraintSet.TOP)

            } else {
                containerSet.connect(view.id,
                        ConstraintSet.TOP,
                        getFirstKeyViewIdInRow(getRow(view.id) - 1),
                        ConstraintSet.BOTTOM)
            }
        }

        // Each row, 1 to 4, becomes a spread chain across the parent's width, so the three keys in
        // a row share the width equally.
        for (row in 1..rowCount) {
            containerSet.createHorizontalChain(
                    ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, getKeyViewIds(row),
                    null, ConstraintSet.CHAIN_SPREAD)
        }
        // None of the collected constraints affect the children until applyTo copies them across.
        containerSet.applyTo(container)
    }

    fun setOnKeyListener(listener: (Key) -> Unit) {
        keyEventListener = listener
    }

    /**
     * Counts the keys in column 1, one per row, which gives 4.
     */
    private val rowCount get() = Key.values().filter { it.col == 1 }.size

    /**
     * Throws NoSuchElementException for an id that matches no key, so every child must be a key
     * view when init runs this.
     */
    private fun getRow(viewId: Int) = Key.values().first { it.viewId == viewId }.row

    private fun getKeyViewIds(row: Int) = Key.values().filter { it.row  == row }.map { it.viewId }
            .toIntArray()

    /**
     * Searches in declaration order, so the first match is the column-1 key; for example, row 2
     * gives FOUR with id 4.
     */
    private fun getFirstKeyViewIdInRow(row: Int) = if (row == 4) {
        // Row 4 uses the ZERO key rather than the invisible NONE key
        Key.ZERO.viewId
    } else {
        // Every other row uses its first key
        Key.values().first { it.row == row }.viewId
    }

    private fun getKeyViewForInflater(context: Context,
                                      inflater: LayoutInflater,
                                      key: Key): View {
        // Inflated without attaching, so init can add it with its own constraint layout params.
        val keyView = inflater.inflate(R.layout.numeric_key, this, false)
        keyView.id = key.viewId
        when (key) {
            Key.NONE -> {
                // INVISIBLE rather than GONE keeps the slot in its chain, so ZERO stays in the
                // middle column.
                keyView.visibility = INVISIBLE
            }
            Key.ZERO -> {
                // ZERO has no letters, so its digit is centered in the key.
                populateKeyView(keyView, key, true)
            }
            Key.BACKSPACE -> {
                // Backspace skips populateKeyView, so it gets no digit or letters, only the icon
                // and its own selector background.
                keyView.findViewById<ImageView>(R.id.image)
                        .setImageDrawable(context.getDrawable(R.drawable.ic_backspace))
                keyView.background = context.getDrawable(R.drawable.backspace_selector)
            }
            else -> {
                populateKeyView(keyView, key)
            }
        }
        // Every key, including the hidden NONE, passes its own Key to the shared listener.
        keyView.setOnClickListener { keyEventListener?.invoke(key) }

        return keyView
    }

    private fun populateKeyView(keyView: View,
                                key: Key,
                                centerKey: Boolean = false) {
        if (centerKey) {
            // Centering is done by keeping the label view aligned with the key
            with (keyView.findViewById<TextView>(R.id.digit)) {
                val layoutParams = this.layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }

        // Shows the constant's name, such as PQRS on SEVEN. Keys with NONE leave the letters view
        // as the layout defines it.
        if (key.letters != Letters.NONE) {
            keyView.findViewById<TextView>(R.id.letters).text = key.letters.name
        }

        keyView.findViewById<TextView>(R.id.digit).text = key.entry.toString()

        keyView.background = keyView.context.getDrawable(R.drawable.numeric_key_selector)
    }

}
