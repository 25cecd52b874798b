/*
 * Backs a RecyclerView list of blocked accessories: each row shows an item's name and type plus a
 * delete icon that passes that row's item to the registered OnItemClickListener. The adapter keeps
 * its own copy of the items. setItems and removeItem change that copy without notifying the
 * RecyclerView, so callers must call refresh afterward for the list to redraw. Row position
 * decides whether the divider shows and which itemStyle code marks the row as first, middle, last
 * or only.
 */
package com.samsung.android.mateagent.setting.blocked.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.samsung.android.mateagent.R

class BlockedAccAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),  BlockedAccAdapterContract.Model, BlockedAccAdapterContract.View {

    /**
     * Null means no data, and getItemCount then reports 0.
     */
    private var items:MutableList<BlockedAccItem>? = null
    private var clickListener:OnItemClickListener? = null

    override fun setOnItemClickListener(clickListener: OnItemClickListener) {
        this.clickListener = clickListener
    }

    /**
     * Matching uses BlockedAccItem equality; a null or empty list or an absent item leaves the
     * data unchanged.
     */
    override fun removeItem(item: BlockedAccItem) {
        val list = items
        if (list != null && list.size > 0) {
            if (!list.contains(item)) {
                return
            }
            list.remove(item)
        }
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * do not reach the adapter; null drops the list entirely.
     */
    override fun setItems(items: MutableList<BlockedAccItem>?) {
        if (items != null) {
            if (this.items == null) {
                this.items = mutableListOf()
            }
            val list = this.items
            list?.clear()
            list?.addAll(items)
        } else {
            this.items?.clear()
            this.items = null
        }
    }

    override fun refresh() {
        notifyDataSetChanged()
    }

    fun itemCount(): Int = itemCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater  = LayoutInflater.from(parent.context)
        val root = layoutInflater.inflate(R.layout.layout_blocked_accessories_item, parent, false);
        return ItemViewHolder(root)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items?.get(position)
        val itemViewHolder = holder as ItemViewHolder

        item?.apply {
            itemViewHolder.serviceNameView.text = name
            itemViewHolder.accessoryTypeView.text = type
            // Inside apply, this is the bound item, and clickListener is read at click time, so a
            // listener set after binding still receives the item.
            itemViewHolder.deleteImageView.setOnClickListener{
                clickListener?.onItemClick(this)
            }
        }

        // The last row's divider is hidden only on API 28 and above; older releases keep it
        // visible.
        if ((position == itemCount - 1) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
            itemViewHolder.dividerView.visibility = View.GONE
        } else {
            itemViewHolder.dividerView.visibility = View.VISIBLE
        }

        // 3: first item, 12: last item, 15: only item, 0: middle item
        if (position == 0) {
            if(position == itemCount - 1) {
                itemViewHolder.itemStyle = 15
            } else {
                itemViewHolder.itemStyle = 3
            }
        } else {
            if(position == itemCount -1 ) {
                itemViewHolder.itemStyle = 12
            } else {
                itemViewHolder.itemStyle = 0
            }
        }
    }

    override fun getItemCount(): Int  {
        return items?.size?:0
    }

    inner class ItemViewHolder : RecyclerView.ViewHolder {
        val serviceNameView = itemView.findViewById<TextView>(R.id.service_name)
        val accessoryTypeView = itemView.findViewById<TextView>(R.id.accessory_type)
        val deleteImageView = itemView.findViewById<ImageView>(R.id.delete_image)
        val dividerView = itemView.findViewById<View>(R.id.divider)
        var itemStyle = 0

        constructor(root: View) : super(root) {}
    }
}
