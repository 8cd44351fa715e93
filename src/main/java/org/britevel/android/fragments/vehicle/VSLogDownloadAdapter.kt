/*
 * Binds each log entry to a list row with its id, file name and size, and shows either a load or a
 * send control; taps on those controls are routed elsewhere through child-click ids.
 */
package org.britevel.android.fragments.vehicle

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltatix.services.android.lib.drone.property.LogEntry

import org.britevel.android.R

class VSLogDownloadAdapter :
    BaseQuickAdapter<LogEntry, BaseViewHolder>(R.layout.fragment_drawerlayout_vehicle_set_log_download_item, null) {
    override fun convert(holder: BaseViewHolder, item: LogEntry) {
        holder.setText(R.id.item_id_tv, "${item.id}")
        holder.setText(R.id.item_name_tv, item.fileName)
        holder.setText(R.id.item_size_tv, "(${item.sizeStr})")

        val item_load_tv: View = holder.getView(R.id.item_load_tv)
        val item_send_tv = holder.getView<View>(R.id.item_send_tv)

        // Exactly one of the two controls is visible: a downloaded entry offers sending, and any
        // other entry offers loading.
        if (item.isLoaded) {
            item_load_tv.visibility = View.GONE
            item_send_tv.visibility = View.VISIBLE
        } else {
            item_load_tv.visibility = View.VISIBLE
            item_send_tv.visibility = View.GONE
        }
    }

    override fun setOnItemClick(v: View, position: Int) {
    }

}
