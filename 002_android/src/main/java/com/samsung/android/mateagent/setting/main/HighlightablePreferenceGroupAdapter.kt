/*
 * Shows a list of preferences that can scroll to the row whose key was stored and play its ripple
 * once. requestHighlight waits DELAY_TIME, looks up the key's adapter position, scrolls to it and
 * sets highlightPosition. It then rebinds that row through notifyItemChanged. onBindViewHolder
 * sees the matching position and, after a second delay, presses and releases the row. It then
 * clears highlightPosition. The key comes from the constructor or from setKey and must be
 * non-empty before a request does anything.
 */
package com.samsung.android.mateagent.setting.main

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.RecyclerView
import com.samsung.android.matecommon.library.util.Logger2

class HighlightablePreferenceGroupAdapter(
    preferenceGroup: PreferenceGroup,
    key: String?,
    highlightAllItem: Boolean,
) : PreferenceGroupAdapter(preferenceGroup) {

    private var key: String? = null
    /**
     * RecyclerView.NO_POSITION (-1) marks that no row is waiting for a ripple; it never equals a
     * real bound position.
     */
    private var highlightPosition: Int = RecyclerView.NO_POSITION
    /**
     * Set by the first accepted request and never cleared in this class, so every later request
     * returns early.
     */
    private var highlightRequested = false

    companion object {
        private const val TAG = "HighlightableAdapter"
        private const val DELAY_TIME = 600L
    }

    init {
        this.key = key
        obtainDefaultSelector(preferenceGroup.context)
    }

    /**
     * Request for highlighting item in RecyclerView
     *
     * @param root [View] to request target view to RecyclerView after finding its position
     * @param parent [RecyclerView] Use this RecyclerView to scroll target view
     */
    fun requestHighlight(root: View?, parent: RecyclerView?, highlightAllItem: Boolean) {
        Logger2.logVerbose(TAG, "requestHighlight")
        // The flag is not set on these early returns, so a later call with a RecyclerView and a
        // non-empty key can still go ahead.
        if (highlightRequested || parent == null || TextUtils.isEmpty(key)) {
            return
        }
        highlightRequested = true
        // When root is null the flag is already set but nothing is posted, so no highlight will
        // follow.
        root?.postDelayed({
            val position = getPreferenceAdapterPosition(key!!)
            // A negative position means the key matched no preference; nothing scrolls and
            // highlightPosition stays unchanged.
            if (position < 0) {
                Logger2.logVerbose(TAG, "position : $position")
                return@postDelayed
            }
            Logger2.logVerbose(TAG, "position : $position")
            parent.smoothScrollToPosition(position)
            highlightPosition = position
            notifyItemChanged(position)
        }, DELAY_TIME)
    }

    override fun onBindViewHolder(
        holder: PreferenceViewHolder,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)
        val itemView = holder.itemView
        if (position == highlightPosition) {
            itemView.postDelayed({
                val background = itemView.background
                if (background != null) {
                    // The hotspot is placed at the row's centre; for example, a 1080×168 row gets
                    // (540, 84), so the ripple spreads from the middle.
                    val centerX = itemView.width / 2
                    val centerY = itemView.height / 2
                    background.setHotspot(centerX.toFloat(), centerY.toFloat())
                }
                // Toggle the pressed state to play the ripple once
                itemView.isPressed = true
                itemView.isPressed = false
                // Reset so that later rebinds of the same position, for example while scrolling,
                // do not replay the ripple.
                highlightPosition = RecyclerView.NO_POSITION
            }, DELAY_TIME)
        }
    }

    fun setKey(key: String) {
        this.key = key
    }

    private fun obtainDefaultSelector(context: Context) {
        val preferenceTheme = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, preferenceTheme, true)
    }
}
