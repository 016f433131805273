/*
 * Shows a fixed list of strings in a RecyclerView, one inflated text row per string.
 */
package com.lenovo.hec.companionapp.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.hec.companionapp.databinding.LargeMessageItemTextBinding

class TextAdapter(private val items: List<String>) :
    RecyclerView.Adapter<TextAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        val binding = LargeMessageItemTextBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView only passes positions from 0 up to getItemCount minus one, so
        // items[position] stays in range.
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(private val binding: LargeMessageItemTextBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(s: String) {
            // Called again whenever the holder is recycled for a new position, so it overwrites
            // the old text.
            binding.tvPopupDialogMessage.text = s
        }
    }
}
