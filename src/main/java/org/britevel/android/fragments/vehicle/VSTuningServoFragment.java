/*
 * Shows four parameter editors from the inflated layout and lets a radio group choose which pair
 * is visible. onCreateView wires the editors and the group. onVSRefreshView fills each editor from
 * the drone's parameter set by the name stored in its tag. When an editor reports a left click,
 * onEPLeftClick sends that single parameter back to the drone.
 */
package org.britevel.android.fragments.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.view.WDEditParaView;

public class VSTuningServoFragment   extends  VSBaseFragment  implements WDEditParaView.OnEPClick
{

	private WDEditParaView[] mWDEditParaViewList;
	/**
	 * The order here matters: refreshViewSeekBar addresses editors by index 0 to 3, so this array
	 * must keep at least four ids in this order.
	 */
	private final static int[]   List_Item_Id = new int[]{
			R.id.tuning_servo1_max_ep,R.id.tuning_servo1_min_ep,
			R.id.tuning_servo3_max_ep,R.id.tuning_servo3_min_ep};

	RadioButton  mFrontWheelRb;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_tuning_servo,parent,false);

		int len = List_Item_Id.length;
		mWDEditParaViewList = new WDEditParaView[len];
		for( int i = 0 ; i < len ; i++ ) {
			// Each id must be present in the inflated layout, because the click listener is set on
			// the result right away.
			mWDEditParaViewList[i]= (WDEditParaView)view.findViewById(List_Item_Id[i]);
			mWDEditParaViewList[i].setEPClickListener(this);
		}

		mFrontWheelRb = (RadioButton)view.findViewById(R.id.tuning_servo_front_wheel_rb);

		RadioGroup radioGroup =  (RadioGroup)view.findViewById(R.id.tuning_servo_rg);
		radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId)
				{
					case R.id.tuning_servo_back_wheel_rb:
					{
						refreshViewSeekBar(false);
					}
					break;
					case R.id.tuning_servo_front_wheel_rb:
					{
						refreshViewSeekBar(true);
					}
					break;
				}
			}
		});
		// Applies the starting visibility from the button that is checked in the layout, since the
		// listener only fires on later changes.
		refreshViewSeekBar(mFrontWheelRb.isChecked());
		return view;
	}

	@Override
	protected void onVSRefreshView(final String action, Intent intent) {

		Parameters p = (Parameters) getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
		// Returns early when the view has not been created yet or the drone has no parameter set
		// loaded.
		if(mWDEditParaViewList==null || mWDEditParaViewList.length<1||p==null)
			return;
		List<Parameter> list = p.getParameters();
		if (list == null || list.isEmpty())
			return;

		for( WDEditParaView item:mWDEditParaViewList ) {
			if( item == null )
				continue;
			// Each editor's tag holds the name of the parameter it shows; when no parameter of
			// that name exists, the editor keeps whatever value it already had.
			String temp = "";
			if(item.getTag() != null  )
				temp = item.getTag().toString();
			Parameter param = p.getParameter(temp);
			if( param != null )
				item.setParameter(param);
		}
		// Reapplies the visibility for the current radio state after the values have been pushed
		// into the editors.
		refreshViewSeekBar(mFrontWheelRb.isChecked());
	}

	/**
	 * Exactly two editors are visible at any time. true shows entries 0 and 2 and hides 1 and 3;
	 * false does the reverse.
	 */
	private void	refreshViewSeekBar(boolean isFrontWheel)
	{
		if(isFrontWheel	) {
			mWDEditParaViewList[0].setVisibility(View.VISIBLE);
			mWDEditParaViewList[1].setVisibility(View.GONE);
			mWDEditParaViewList[2].setVisibility(View.VISIBLE);
			mWDEditParaViewList[3].setVisibility(View.GONE);
		}
		else
		{
			mWDEditParaViewList[0].setVisibility(View.GONE);
			mWDEditParaViewList[1].setVisibility(View.VISIBLE);
			mWDEditParaViewList[2].setVisibility(View.GONE);
			mWDEditParaViewList[3].setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected int getMenuStyle() {
		return 1;
	}

	@Override
	public void onEPLeftClick(int type, WDEditParaView viewitem, String bt_cmd, float value, int status) {
		if( isDisconnectedDrone() )
			return;
		if( viewitem == null )
			return;
		// An editor that has no parameter loaded cannot build a value, so the user is asked to
		// refresh the parameters and nothing is written.
		if (viewitem.isEmptyParameter()) {
			showRefreshParams();
			return;
		}
		// Only the clicked editor's parameter, built from the new value, is written, wrapped in a
		// one-element list.
		List<Parameter> temp =  new ArrayList<Parameter>();
		temp.add( viewitem.getParameter(value));
		writeModifiedParametersToDrone(temp);
	}
}
