/*
 * Shows TTSMessageEnum entries in a RecyclerView, with each row displaying the entry's messageID
 * and the text of its string resource, and passes row taps to an optional Delegate.
 * onBindViewHolder gives the holder its position and item, then calls setData to fill both text
 * views. The delegate is looked up when a row is tapped, so a delegate set after binding still
 * gets the taps.
 */
package org.britevel.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbedex.tower.basekit.ui.adapter.BaseRecyclerViewHolder
import com.galbedex.tower.basekit.utils.common.LibKit
import org.britevel.android.R
import org.britevel.services.android.impl.core.enums.TTSMessageEnum

class SoundTestAdapter(list: java.util.ArrayList<TTSMessageEnum>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mDatas: java.util.ArrayList<TTSMessageEnum>? = list
    private var delegate: Delegate? = null


    interface Delegate {
        fun onItemClick(obj: Any?, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_sound_test, parent, false)
        return SoundViewHolder(parent.context, itemView)
    }

    /**
     * A null list gives zero rows.
     */
    override fun getItemCount(): Int = mDatas?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates SoundViewHolder instances.
        val baseViewHolder = holder as BaseRecyclerViewHolder<TTSMessageEnum>
        baseViewHolder.position = position
        baseViewHolder.itemData = mDatas!!.get(position)
        baseViewHolder.setData()
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    inner class SoundViewHolder(context: Context, rootView: View) :
        BaseRecyclerViewHolder<TTSMessageEnum>(rootView) {
        var tvEN: TextView? = null
        var tvZH: TextView? = null
        override fun setData() {
            val bean = (this.itemData as? TTSMessageEnum)
            bean?.run {
                tvEN.run {
                    this?.text = bean.messageID
                }
                tvZH.run {
                    // The text comes from LibKit.context, not from the context passed to the
                    // holder.
                    this?.text = LibKit.context.getString(bean.messageRes)
                }
            }
        }

        init {
            tvEN = rootView.findViewById(R.id.tvEN)
            tvZH = rootView.findViewById(R.id.tvZH)
            // itemData and position are read when the row is tapped, so they match the most recent
            // bind.
            rootView.setOnClickListener { _ -> delegate?.onItemClick(itemData, position) }
        }
    }
}
