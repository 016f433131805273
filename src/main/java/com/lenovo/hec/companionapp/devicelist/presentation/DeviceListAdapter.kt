/*
 * Feeds a RecyclerView a flat list in which header entries and device entries are mixed, and
 * redraws the whole list whenever setData receives a different list. getItemViewType maps each
 * entry's type to a header or data view type, onCreateViewHolder inflates the matching binding,
 * and onBindViewHolder casts the holder back using the same type test, so the two mappings must
 * stay in step. Data rows show the device name, availability, a type icon and an expandable area.
 * For online devices, a click on the extend icon or the name passes the device id to the optional
 * extendAction. The expanded flag is written back to the item, so a recycled row reopens in the
 * same state.
 */
package com.lenovo.hec.companionapp.devicelist.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.databinding.DeviceListHeaderBinding
import com.lenovo.hec.companionapp.databinding.DeviceListItemBinding
import com.lenovo.hec.companionapp.devicelist.domain.DeviceListItem
import com.lenovo.hec.companionapp.ui.components.Animations
import com.lenovo.hec.companionapp.ui.components.showHintPopup
import com.lenovo.hec.companionapp.utils.extensions.setDrawableId
import com.lenovo.hec.companionapp.utils.extensions.setTextId

/**
 * Adapter for the device list's RecyclerView.
 */
class DeviceListAdapter(private val extendAction: ((deviceId: String) -> Unit)? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by setData and never changed in place, so equality checks against it
     * compare whole lists.
     */
    private var items = listOf<DeviceListItem>()

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private companion object {
        const val ITEM_HEADER = 0
        const val ITEM_DATA = 1
    }

    fun setData(data: List<DeviceListItem>?) {
        // An equal list is skipped to avoid a full redraw, but null is never skipped: it becomes
        // an empty list and always notifies, even when the list is already empty.
        if (data != null && data == items) {
            return
        }

        this.items = data ?: listOf()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Any view type other than ITEM_HEADER gets a data row.
        if (viewType == ITEM_HEADER) {
            val binding = DeviceListHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            viewHolder = HeaderViewHolder(binding)
        }
        else {
            val binding = DeviceListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            viewHolder = DataViewHolder(binding)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold only because getItemViewType gives ITEM_HEADER for exactly these two
        // header types.
        when (items[position].itemType) {
                // position > 0 shows the spacer above every header except one at the very top of
                // the list, so a header at position 3 gets a gap and one at position 0 does not.
                DeviceListItem.ItemType.HEADER_CURRENT ->
                    (holder as HeaderViewHolder).bind(R.string.device_list_header_current, position > 0)
                DeviceListItem.ItemType.HEADER_OTHER ->
                    (holder as HeaderViewHolder).bind(R.string.device_list_header_other, position > 0)
                else ->
                    (holder as DataViewHolder).bind(items[position])
            }

    }

	override fun getItemViewType(position: Int): Int {
		return when (items[position].itemType) {
			DeviceListItem.ItemType.HEADER_CURRENT, DeviceListItem.ItemType.HEADER_OTHER -> ITEM_HEADER
			else -> ITEM_DATA
		}
	}

    inner class HeaderViewHolder(private val binding: DeviceListHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(@StringRes textId: Int?, isSpaceNeeded: Boolean) = binding.apply {
            tvDeviceListHeader.setTextId(textId)
            vDeviceListHeaderSpace.visibility = if (isSpaceNeeded) View.VISIBLE else View.GONE
        }
    }

    inner class DataViewHolder(private val binding: DeviceListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: DeviceListItem) = binding.apply {

            // Set the device name.
            tvDeviceListName1.text = item.discoveryResult!!.deviceName
            tvDeviceListName2.text = item.discoveryResult.deviceName

            // Hide the group of availability elements for the device category 'current'.
            groupDeviceListAvailability.visibility =
                when (item.itemType) {
                    DeviceListItem.ItemType.DATA_CURRENT -> View.GONE
                    else -> View.VISIBLE
                }

            // Set up the availability elements for the different availability values.
            ivDeviceListExtend.visibility = View.INVISIBLE
            // A null online value counts as unavailable here.
            if (item.discoveryResult.online == true) {
                // Set texts, icons and activate the extending feature.

                tvDeviceListAvailability.setTextId(R.string.device_list_available)
                ivDeviceListIconAvailability.setDrawableId(R.drawable.ic_device_available)
                ivDeviceListExtend.setDrawableId(R.drawable.ic_device_extend_active)

                // Only rows with a non-null deviceId call extendAction, and only when an action
                // was passed to the adapter.
                ivDeviceListExtend.setOnClickListener {
                    item.deviceId?.let {
                        extendAction?.invoke(it)
                    }
                }
                tvDeviceListName1.setOnClickListener {
                    item.deviceId?.let {
                        extendAction?.invoke(it)
                    }
                }
            }
            else {
                // Set texts and icons.

                tvDeviceListAvailability.setTextId(R.string.device_list_unavailable)
                ivDeviceListIconAvailability.setDrawableId(R.drawable.ic_device_unavailable)
                ivDeviceListExtend.setDrawableId(R.drawable.ic_device_extend_inactive)

                // Holders are recycled, so listeners left from an earlier online binding must be
                // cleared here.
                ivDeviceListExtend.setOnClickListener(null)
                tvDeviceListName1.setOnClickListener(null)
                // Setting a null click listener still leaves the view clickable, so clickability
                // is reset explicitly.
                tvDeviceListName1.isClickable = false
            }

            // Set the icon for the device category type.
            ivDeviceListIcon.setDrawableId(
                getDeviceTypeDrawable(item.deviceType!!, item.discoveryResult.online!!)
            )

            // Set up the expandable area.
            deviceListLayout1.setOnClickListener {
                // The new state is read from the current visibility before the animation runs.
                // Visible means collapsing, so isExpanded becomes false.
                item.isExpanded = !(deviceListLayout2.visibility == View.VISIBLE)
                if (deviceListLayout2.visibility == View.VISIBLE) {
                    Animations.toggleVertical(ivDeviceListArrow, isExpanded = false)
                    Animations.collapseUp(deviceListLayout2)
                }
                else {
                    Animations.toggleVertical(ivDeviceListArrow, isExpanded = true)
                    Animations.expandDown(deviceListLayout2)
                }
            }
            ivDeviceListAvailabilityInfo.setOnClickListener {
                val hintStringId =
                    if (item.discoveryResult.online == true) {
                        R.string.device_available_txt_click
                    }
                    else {
                        // Offline Android devices get their own hint, and every other device type
                        // gets the Windows hint.
                        when (item.deviceType) {
                            DeviceListItem.DeviceType.ANDROID -> R.string.device_list_hint_unavailable_android
                            else -> R.string.device_list_hint_unavailable_windows
                        }
                    }

                showHintPopup(root as ViewGroup, it, hintStringId)
            }
            // Restores the stored expansion state on every bind, so a recycled view never keeps
            // the previous row's state.
            deviceListLayout2.visibility = if (item.isExpanded) View.VISIBLE else View.GONE
            Animations.toggleVertical(ivDeviceListArrow, item.isExpanded, true)
        }

        @DrawableRes
        private fun getDeviceTypeDrawable(deviceType: DeviceListItem.DeviceType, isOnline: Boolean) =
            when (deviceType) {
                // Desktop and laptop have their own icons. Any other type falls back to the
                // Android icon pair.
                DeviceListItem.DeviceType.PC_DESKTOP -> if (isOnline) R.drawable.ic_device_pc_desktop_active else R.drawable.ic_device_pc_desktop_inactive
                DeviceListItem.DeviceType.PC_LAPTOP -> if (isOnline) R.drawable.ic_device_pc_laptop_active else R.drawable.ic_device_pc_laptop_inactive
                else -> if (isOnline) R.drawable.ic_device_android_active else R.drawable.ic_device_android_inactive
            }
    }
}
