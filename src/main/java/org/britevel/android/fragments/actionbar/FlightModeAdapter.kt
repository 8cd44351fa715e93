/*
 * Shows the flight modes for the connected drone's type as selectable rows and checks the one in
 * the drone's current state. The list and the selected mode are read once in init from drone
 * attributes, so the adapter is a snapshot and a later mode change needs a new adapter. Each row,
 * its label and its radio button send clicks to the listener from SelectionListAdapter.
 */
package org.britevel.android.fragments.actionbar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import com.raltatix.android.client.Drone
import com.raltatix.services.android.lib.drone.attribute.AttributeType
import com.raltatix.services.android.lib.drone.property.State
import com.raltatix.services.android.lib.drone.property.Type
import com.raltatix.services.android.lib.drone.property.VehicleMode

import org.britevel.android.R
import org.britevel.android.utils.Utils

class FlightModeAdapter(context: Context, val drone: Drone) :
    SelectionListAdapter<VehicleMode>(context) {
    private val flightModes: List<VehicleMode>
    private val selectedMode: VehicleMode
    override fun getCount(): Int {
        return flightModes.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val vehicleMode = flightModes[position]
        val row: View = convertView
            ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.item_selection, parent, false)
        // The ViewHolder is cached in the row tag so recycled rows skip findViewById.
        var vh = row.getTag() as ViewHolder?
        if (vh == null) {
            vh = ViewHolder(
                row.findViewById(R.id.item_selectable_option)!!,
                row.findViewById(R.id.item_selectable_check)!!
            )
            row.setTag(vh)
        }
        // The listener is checked when the click happens, so one set after binding is still
        // called.
        val clickListener =
            View.OnClickListener { if (null != listener) listener!!.onSelection(vehicleMode) }
        // Uses reference identity, so a mode is checked only if it is the very object taken from
        // State.
        vh.checkView.isChecked = vehicleMode === selectedMode
        vh.checkView.setOnClickListener(clickListener)
        vh.labelView.setText(Utils.getVehicleModeLabel(vehicleMode))
        vh.labelView.setOnClickListener(clickListener)
        row.setOnClickListener(clickListener)
        return row
    }

    override fun getSelection(): Int {
        // indexOf returns -1 when the current mode is not in this drone type's list.
        return flightModes.indexOf(selectedMode)
    }

    class ViewHolder(val labelView: TextView, val checkView: RadioButton)

    init {
        /**
         * Casts fail with an exception if STATE or TYPE are not State and Type objects.
         */
        selectedMode = (drone.getAttribute(AttributeType.STATE) as State).vehicleMode
        flightModes = VehicleMode.getVehicleModePerDroneType(
            (drone.getAttribute(
                AttributeType.TYPE
            ) as Type).droneType
        )
    }
}
