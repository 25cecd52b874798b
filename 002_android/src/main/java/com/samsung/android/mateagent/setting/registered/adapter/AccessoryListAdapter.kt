/*
 * Shows the registered accessories as a RecyclerView list and tracks which rows are checked in
 * selection mode. setItems copies the given items into a list the adapter owns. setListMode and
 * setAllSelected only change state and do not redraw anything, so callers follow them with
 * refreshList or refreshItem. onBindViewHolder sets up each row from the item, the current mode,
 * the activated accessory and the row's place in the list. Click callbacks pass the row's position
 * to the listeners. The selection queries read each item's checked flag.
 */
package com.samsung.android.mateagent.setting.registered.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.common.activation.ActivationPolicy
import com.samsung.android.mateagent.setting.registered.AccessoryListMode
import com.samsung.android.mateagent.setting.registered.clicklistener.OnItemClickListener
import com.samsung.android.mateagent.setting.registered.clicklistener.OnItemLongClickListener
import com.samsung.android.matecommon.library.util.Logger2

/**
 * Adapter of main list.
 */
class AccessoryListAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        AccessoryListAdapterContract.Model,
        AccessoryListAdapterContract.View {

    /** Items to show list.  */
    private var items: MutableList<AccessoryListItem>? = null

    /** Information about main list mode.  */
    private var listMode: AccessoryListMode? = null

    /** Listener to call single click.  */
    private var itemClickListener: OnItemClickListener? = null
    /** Listener to call long click.  */
    private var itemLongClickListener: OnItemLongClickListener? = null

    /**
     * Name of an item whose row gets a single delayed press ripple the next time it is bound; it
     * is cleared after the first match.
     */
    @JvmField
    var highlightedName: String? = null

    /**
     * The item references are copied into the adapter's own list, so later changes to the caller's
     * list do not show here. Passing null drops the list, which makes getItemCount return 0.
     */
    fun setItems(items: MutableList<AccessoryListItem>?) {
        if (items != null) {
            if (this.items == null) {
                this.items = ArrayList()
            }
            this.items?.clear()
            this.items?.addAll(items)
        } else {
            this.items?.clear()
            this.items = null
        }
    }

    /**
     * Returns null when no list is set and throws IndexOutOfBoundsException for a position outside
     * the list.
     */
    override fun getItem(position: Int): AccessoryListItem? = items?.get(position)

    override fun setOnItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    override fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        this.itemLongClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_registered_accessories_item, parent, false)
        return ItemViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger2.logVerbose(LOG_TAG, "onBindViewHolder position = $position")

        val item = items?.get(position)
        val viewHolder = holder as ItemViewHolder

        viewHolder.nameText.text = item?.name
        viewHolder.typeText.text = item?.address

        // Update view by list mode.
        val params: LinearLayout.LayoutParams = viewHolder.itemParent.layoutParams as LinearLayout.LayoutParams
        // In normal mode the start margin comes from this dimension; selection mode replaces it
        // with the checkbox dimension.
        var startMargin: Int = viewHolder.itemParent.context.resources.getDimensionPixelSize(
                R.dimen.setting_registered_accessories_item_margin_end
        )
        // A missing mode or mode 0 means normal view, which hides the checkbox and removes the
        // highlight. Any other mode shows the checkbox set from item.checked and tints the row
        // when it is checked.
        if (listMode == null || listMode?.mode == 0) {
            viewHolder.checkBox.visibility = GONE
            viewHolder.itemLayout.background = null
        } else {
            viewHolder.checkBox.visibility = VISIBLE
            viewHolder.checkBox.isChecked = items?.get(position)?.checked ?: false
            if (viewHolder.checkBox.isChecked) {
                viewHolder.itemLayout.setBackgroundColor(viewHolder.itemLayout.context.getColor(
                        R.color.accessory_list_select_mode_checked_container_background))
            } else {
                viewHolder.itemLayout.background = null
            }
            startMargin = viewHolder.itemParent.context.resources.getDimensionPixelSize(
                    R.dimen.setting_registered_accessories_item_checkbox_margin_start
            )
        }
        // Rows are recycled, so the margin is set in both branches and the params are assigned
        // back so the new margin is laid out.
        params.marginStart = startMargin
        viewHolder.itemParent.layoutParams = params

        // The listeners capture the position at bind time. They stay correct only if the list is
        // rebound through refreshList or refreshItem after any change.
        viewHolder.itemLayout.setOnClickListener { view ->
            itemClickListener?.onItemClick(view, position)
        }
        // Returning true consumes the long press, so no single click follows it.
        viewHolder.itemLayout.setOnLongClickListener { view ->
            itemLongClickListener?.onItemLongClick(view, position)
            true
        }

        // Update applied.
        val activateSerial: String? = ActivationPolicy.getActivatedAccessory2()?.serialNumber
        // The applied label shows only when the activated accessory's serial matches this item's.
        // A null activated serial never matches.
        viewHolder.appliedText.visibility = if (activateSerial != null && activateSerial == item?.serialNumber) {
            VISIBLE
        } else {
            GONE
        }

        // On API levels below 28 the divider stays visible even on the last row.
        if (position == itemCount - 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // if data is last, the divider should be gone.
            viewHolder.divider.visibility = GONE
        } else {
            viewHolder.divider.visibility = VISIBLE
        }

        // Corner flags: first item rounds the top, last item rounds the bottom.
        if (position == 0) {
            if (position == itemCount - 1) {
                // The flags add up: 3 rounds the top and 12 rounds the bottom. A one-item list is
                // both first and last, so it gets 3 + 12 = 15.
                viewHolder.roundedCorners = 15
            } else {
                viewHolder.roundedCorners = 3
            }
        } else if (position == itemCount - 1) {
            viewHolder.roundedCorners = 12
        } else {
            viewHolder.roundedCorners = 0
        }

        val targetName = highlightedName
        val currentName = item?.name
        // The match is exact and case-sensitive, because ignoreCase is false.
        if (targetName != null && targetName.equals(currentName, false)) {
            val v = viewHolder.itemView
            // After 600 ms the hotspot is moved to the row's center, then the row is pressed and
            // released, which plays one ripple from the middle.
            v.postDelayed({
                v.background?.let {
                    it.setHotspot((v.width / 2).toFloat(), (v.height / 2).toFloat())
                }
                v.isPressed = true
                v.isPressed = false
            }, 600)
            // Clearing the name here stops later rebinds from replaying the ripple.
            highlightedName = null
        }
    }

    /**
     * Every row reports the same id, 0.
     */
    override fun getItemId(position: Int): Long = 0L

    override fun getItemCount(): Int = items?.size ?: 0

    override fun setListMode(mode: AccessoryListMode?) {
        this.listMode = mode
    }

    override fun refreshList() {
        Logger2.logVerbose(LOG_TAG, "refreshList")
        notifyDataSetChanged()
    }

    override fun refreshItem(position: Int) {
        Logger2.logVerbose(LOG_TAG, "refreshItem position = $position")
        notifyItemChanged(position)
    }

    /**
     * An empty or null list counts as all selected, because 0 == 0.
     */
    override fun isAllSelected(): Boolean = getSelectedCount() == (items?.size ?: 0)

    /**
     * Only the flags change; call refreshList to redraw the checkboxes.
     */
    override fun setAllSelected(isAllSelected: Boolean) {
        items?.forEach { item ->
            item.checked = isAllSelected
        }
    }

    override fun getSelectedCount(): Int {
        var count = 0
        items?.forEach { item ->
            if (item.checked && ++count < 0) {
                throw ArithmeticException("Count overflow has happened.")
            }
        }
        return count
    }

    override fun getSelectedItems(): MutableList<AccessoryListItem> {
        // A new list is built on every call, holding the same item objects, so changing an item
        // through it changes the adapter's item.
        val list: MutableList<AccessoryListItem> = ArrayList()
        items?.forEach { item ->
            if (item.checked) {
                list.add(item)
            }
        }
        return list
    }

    /**
     * Single item ViewHolder to show information of single accessory item on list.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The child views are looked up once per holder and reused on every bind.
         */
        val nameText = itemView.findViewById<TextView>(R.id.item)
        val typeText = itemView.findViewById<TextView>(R.id.accessory_type)
        val appliedText = itemView.findViewById<TextView>(R.id.applied)

        val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)

        val itemLayout = itemView.findViewById<LinearLayout>(R.id.accessory_list_item_layout)
        val itemParent = itemView.findViewById<LinearLayout>(R.id.item_parent)

        val divider: View = itemView.findViewById(R.id.divider)

        /**
         * Overwritten on every bind from the row's position in the list.
         */
        var roundedCorners = 0
    }

    companion object {
        private const val LOG_TAG = "AccessoryListAdapter"
    }
}
