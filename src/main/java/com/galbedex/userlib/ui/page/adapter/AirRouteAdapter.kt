/*
 * Shows air route file entries in a RecyclerView, with one data-bound row per item inflated from
 * adapter_air_route. Each bind stores the item in the row's binding. It also wires the row's click
 * and long press, plus the download and edit icons, to a single Delegate, passing the bound item
 * and the position captured at bind time. notifyData swaps the whole list and redraws every row,
 * and a null list shows no rows.
 */
package com.galbedex.userlib.ui.page.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.galbedex.userlib.R
import com.galbedex.userlib.data.bean.AirRouteFileInfo
import com.galbedex.userlib.databinding.AdapterAirRouteBinding

class AirRouteAdapter(
    private var datas : MutableList<AirRouteFileInfo>?
): RecyclerView.Adapter<AirRouteAdapter.AirRouteViewHolder>() {

    /**
     * Set through setDelegate; while it is null, every listener wired in onBindViewHolder does
     * nothing.
     */
    private var delegate : Delegate? = null

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    inner class AirRouteViewHolder(bind: AdapterAirRouteBinding) : RecyclerView.ViewHolder(bind.root) {
        var bind: AdapterAirRouteBinding? = bind
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AirRouteViewHolder {
        return AirRouteViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.adapter_air_route, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return if (datas == null) 0 else datas!!.size
    }

    fun notifyData(list: MutableList<AirRouteFileInfo>?) {
        datas = list
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: AirRouteViewHolder, position: Int) {
        holder.bind?.item = datas?.get(position)
        holder.bind?.root?.setOnLongClickListener {
            delegate?.onDelete(holder.bind?.item, position)
            // Returning true consumes the long press, so the row's click listener does not also
            // fire after it.
            true
        }
        holder.bind?.root?.setOnClickListener {
            delegate?.onClick(holder.bind?.item, position)
        }

        // 下载航线文件
        holder.bind?.ivDownload?.setOnClickListener {
            delegate?.onDownload(holder.bind?.item, position)
        }

        // 编辑航线文件
        holder.bind?.ivEdit?.setOnClickListener {
            delegate?.onEdit(holder.bind?.item, position)
        }
    }


    interface Delegate {

        fun onDelete(any: Any? , position : Int)

        fun onClick(any: Any?, position : Int)

        fun onDownload(any: Any? , position : Int)

        fun onEdit(any: Any?, position : Int)
    }
}
