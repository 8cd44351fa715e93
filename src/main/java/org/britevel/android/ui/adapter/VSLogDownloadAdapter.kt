/*
 * Fills each log-download row from a LogEntry with its id, file name and size in parentheses, and
 * shows either the load view or the send view depending on whether the entry is already loaded.
 */
package org.britevel.android.ui.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltatix.services.android.lib.drone.property.LogEntry

import org.britevel.android.R

class VSLogDownloadAdapter : BaseQuickAdapter<LogEntry, BaseViewHolder>(R.layout.fragment_drawerlayout_vehicle_set_log_download_item) {

    override fun convert(holder: BaseViewHolder, item: LogEntry) {
        holder.setText(R.id.item_id_tv, item.id.toString())
        holder.setText(R.id.item_name_tv, item.fileName)
        holder.setText(R.id.item_size_tv, "(${item.sizeStr})")
        val load = holder.getView<View>(R.id.item_load_tv)
        val send = holder.getView<View>(R.id.item_send_tv)
        // Both branches set both views because holders are reused, so a row must not keep the
        // state of the entry it showed before.
        if (item.isLoaded) {
            load.visibility = View.GONE
            send.visibility = View.VISIBLE
        } else {
            load.visibility = View.VISIBLE
            send.visibility = View.GONE
        }
    }

    override fun setOnItemClick(v: View, position: Int) {
    }
}
