/*
 * Lists local air route files in a RecyclerView, with data-bound rows from adapter_local_air_route
 * and a sync icon in place of download and edit. Each bind puts the item into the row's binding.
 * It then routes click, long press and sync taps to one Delegate, along with the item and the
 * position captured at bind time. notifyData swaps the whole list and redraws all rows.
 */
package com.galbedex.userlib.ui.page.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.galbedex.userlib.R
import com.galbedex.userlib.data.bean.LocalAirRouteFile
import com.galbedex.userlib.databinding.AdapterLocalAirRouteBinding

class LocalAirRouteAdapter(private var datas : List<LocalAirRouteFile>?) : RecyclerView.Adapter<LocalAirRouteAdapter.LocalAirRouteViewHolder>() {

    private var delegate : Delegate? = null

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    inner class LocalAirRouteViewHolder(bind: AdapterLocalAirRouteBinding) : RecyclerView.ViewHolder(bind.root) {
        var bind: AdapterLocalAirRouteBinding? = bind

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalAirRouteViewHolder {
        return LocalAirRouteViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context),
            R.layout.adapter_local_air_route,parent,false)
        )
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return if (datas == null) 0 else datas!!.size
    }

    fun notifyData(list: List<LocalAirRouteFile>?) {
        datas = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: LocalAirRouteViewHolder, position: Int) {
        holder.bind?.item = datas?.get(position)
        holder.bind?.root?.setOnLongClickListener {
            delegate?.onDelete(holder.bind?.item, position)
            // True consumes the long press, so no click follows it.
            true
        }
        holder.bind?.root?.setOnClickListener {
            delegate?.onClick(holder.bind?.item, position)
        }

        holder.bind?.ivSync?.setOnClickListener {
            delegate?.onSync(holder.bind?.item, position)
        }
    }

    interface Delegate {

        fun onDelete(any: Any? , position : Int)

        fun onClick(any: Any?, position : Int)

        fun onSync(any: Any?, position : Int)
    }
}
