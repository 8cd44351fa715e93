/*
 * Editor card for simple mission commands. Once the API connects, it shows the one panel that
 * matches the type of the first selected item: takeoff or temporary land delivery, speed change,
 * camera trigger, servo, yaw condition or jump. It fills that panel's wheels and check boxes from
 * the item and wires the listeners. When a wheel stops scrolling or a check box changes, the new
 * value is written into every selected item and notifyMissionUpdate is called on the mission
 * proxy. The servo panel also keeps a PWM snapshot and click counters, which its test and restore
 * buttons share.
 */
package org.britevel.android.proxy.mission.item.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.raltatix.android.client.Drone;
import com.raltatix.android.client.apis.VehicleApi;
import com.raltatix.services.android.lib.drone.mission.item.MissionItem;
import com.raltatix.services.android.lib.drone.mission.item.command.CameraTrigger;
import com.raltatix.services.android.lib.drone.mission.item.command.ChangeSpeed;
import com.raltatix.services.android.lib.drone.mission.item.command.DoJump;
import com.raltatix.services.android.lib.drone.mission.item.command.SetServo;
import com.raltatix.services.android.lib.drone.mission.item.command.Takeoff;
import com.raltatix.services.android.lib.drone.mission.item.command.YawCondition;
import com.raltatix.services.android.lib.drone.mission.item.delivery.TempLandDelivery;
import com.raltatix.services.android.lib.drone.property.State;
import com.galbedex.tower.basekit.utils.common.CacheHelper;
import com.galbedex.tower.basekit.utils.common.ToastShow;

import org.beyene.sius.unit.composition.speed.SpeedUnit;
import org.beyene.sius.unit.length.LengthUnit;
import org.britevel.android.R;
import org.britevel.android.proxy.mission.MissionProxy;
import org.britevel.android.view.spinnerWheel.CardWheelHorizontalView;

import java.util.List;

public class MissionSimpleFragment extends CardWheelFragment implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Servo output snapshot that the restore button reads at index channel minus one. Only slots 8
	 * to 11 are filled: from the vehicle state on connect, or 1000 each when disconnected.
	 */
	private int[] servoPwm = new int[16];

	/**
	 * Throttle for the servo test button. The count of accepted sends is never reset, so once it
	 * reaches 4, any press within 2000 ms of the last accepted send is refused.
	 */
	private long lastClickSetServoTime = 0;
	private long clickSetServoCount = 0;
	/**
	 * Toasts use the same scheme: once 4 have shown, another one within 5000 ms of the last shown
	 * toast is suppressed.
	 */
	private long lastClickToastTime = 0;
	private long clickToastCount = 0;

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_editor_detail_simple;
	}

	@Override
	public void onApiConnected() {
		super.onApiConnected();

		// Both guards use state from the parent class. Without a command adapter or a first
		// selected item, no panel is made visible.
		if (commandAdapter == null)
			return;

		if (firstMissionItem == null)
			return;


		if (firstMissionItem instanceof Takeoff || firstMissionItem instanceof TempLandDelivery) {
			// With rover or boat firmware in the app config, the takeoff panel stays hidden and no
			// pickers are set up.
			if (CacheHelper.INSTANCE.getAppConfig().isRoverOrBoatFirmware) {
				return;
			}
			final View view = getView().findViewById(R.id.editor_detail_takeoff_ll);
			view.setVisibility(View.VISIBLE);

			// A temporary land delivery has no separate takeoff altitude here, so its own altitude
			// is used. Both values are truncated for the int wheels, e.g. 12.8 shows as 12.
			final double altitude;
			final double takeoffPitch;
			if (firstMissionItem instanceof Takeoff) {
				takeoffPitch = ((Takeoff) firstMissionItem).getTakeoffPitch();
				altitude = ((Takeoff) firstMissionItem).getTakeoffAltitude();
			} else {
				takeoffPitch = ((TempLandDelivery) firstMissionItem).getTakeoffPitch();
				altitude = firstMissionItem.getAltitude();
			}

			initNumericWheelAdapter(R.id.pitchPicker, 0, 90, (int) takeoffPitch, "%d°");
			initEditAltitudeView((int) altitude);
		} else if (firstMissionItem instanceof ChangeSpeed) {
			final View view = getView().findViewById(R.id.editor_detail_change_speed_ll);
			view.setVisibility(View.VISIBLE);

			// The wheel holds SpeedUnit values, and onScrollingEnded converts the chosen one to
			// its base value before storing it.
			initSpeedUnitWheelAdapter(R.id.change_speed_picker,
					0, 20, ((ChangeSpeed) firstMissionItem).getSpeed());
		} else if (firstMissionItem instanceof CameraTrigger) {
			View view = getView().findViewById(R.id.editor_detail_camera_trigger_ll);
			view.setVisibility(View.VISIBLE);
			initLengthUnitWheelAdapter(R.id.camera_trigger_picker, 0, 1000,
					((CameraTrigger) firstMissionItem).getTriggerDistance());
		} else if (firstMissionItem instanceof SetServo) {
			Drone drone = getDrone();
			// The snapshot is taken once per connect, before the restore button is wired, so
			// restore sends the values from that moment.
			if (drone.isConnected()) {
				State vehicleState = (State) drone.getAttribute("com.raltatix.services.android.lib.attribute.STATE");
				int[] servoPwm = vehicleState.getServoPwm();
				this.servoPwm[8] = servoPwm[8];
				this.servoPwm[9] = servoPwm[9];
				this.servoPwm[10] = servoPwm[10];
				this.servoPwm[11] = servoPwm[11];
			} else {
				this.servoPwm[8] = 1000;
				this.servoPwm[9] = 1000;
				this.servoPwm[10] = 1000;
				this.servoPwm[11] = 1000;
			}
			// Every selected item is cast to SetServo, so the selection must hold only servo
			// commands. checkForData runs on each before the pickers read the channel and PWM.
			final List<? extends MissionItem> itemsList = getMissionItems();
			for (MissionItem item : itemsList) {
				SetServo setServo = (SetServo) item;
				setServo.checkForData();
			}
			final View view = getView().findViewById(R.id.editor_detail_set_servo_ll);
			view.setVisibility(View.VISIBLE);
			// The channel wheel spans 1 to 4 and shows getChannelPlus, while sends use getChannel.
			// The PWM wheel spans 1000 to 2000.
			initNumericWheelAdapter(R.id.servo_channel_picker,
					1, 4, ((SetServo) firstMissionItem).getChannelPlus(), "%d");
			initPwmWheelAdapter(R.id.servo_pwm_picker,
					1000, 2000, ((SetServo) firstMissionItem).getPwm());
			getView().findViewById(R.id.servo_test_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Drone drone = getDrone();
					if (!drone.isConnected()) {
						long current = System.currentTimeMillis();
						// Even the not-connected warning goes through the toast throttle, so
						// repeated taps do not stack messages.
						if (current - lastClickToastTime <= 5000 && clickToastCount >= 4) {
						} else {
							lastClickToastTime = current;
							clickToastCount++;
							ToastShow.INSTANCE.showMsg(R.string.message_tip_connect_drone_before_proceeding);
						}
						return;
					}
					long current = System.currentTimeMillis();
					// Example: presses at 0, 100, 200 and 300 ms are accepted and the count
					// reaches 4. A press at 400 ms is refused, since it is 100 ms after the last
					// accepted one. A press at 2400 ms is accepted again, since 2100 ms have
					// passed.
					if (current - lastClickSetServoTime <= 2000 && clickSetServoCount >= 4) {
						if (current - lastClickToastTime <= 5000 && clickToastCount >= 4) {
						} else {
							lastClickToastTime = current;
							clickToastCount++;
							ToastShow.INSTANCE.showMsg(R.string.app_public_too_many_attempts);
						}
						return;
					}
					lastClickSetServoTime = current;
					clickSetServoCount++;
					final int channel = ((SetServo) firstMissionItem).getChannel();
					// Sends the first item's current channel and PWM with no result listener, then
					// reports the channel in a toast.
					VehicleApi.getApi(getDrone()).setServo(channel, ((SetServo) firstMissionItem).getPwm(), null);
					ToastShow.INSTANCE.showMsg(getString(R.string.sent_remind) + channel);

				}
			});
			getView().findViewById(R.id.servo_restore_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Drone drone = getDrone();
					if (!drone.isConnected()) {
						ToastShow.INSTANCE.showLongMsg(R.string.message_tip_connect_drone_before_proceeding);
						return;
					}
					// Restores the value at index channel minus one of the connect-time snapshot,
					// e.g. channel 9 reads servoPwm[8].
					VehicleApi.getApi(getDrone()).setServo(((SetServo) firstMissionItem).getChannel(),
							servoPwm[((SetServo) firstMissionItem).getChannel() - 1], null);
				}
			});
		} else if (firstMissionItem instanceof YawCondition) {
			final View view = getView().findViewById(R.id.editor_detail_condition_yaw_ll);
			view.setVisibility(View.VISIBLE);
			final CheckBox relative = (CheckBox) getView().findViewById(R.id.condition_yaw_checkBox);
			// The listener is attached before setChecked. A relative angle therefore fires
			// onCheckedChanged, which writes the same flag back and notifies the proxy.
			relative.setOnCheckedChangeListener(this);
			initNumericWheelAdapter(R.id.condition_yaw_picker, 0, 359, (int) ((YawCondition) firstMissionItem).getAngle(), "%d°");

			relative.setChecked(((YawCondition) firstMissionItem).isRelative());
		} else if (firstMissionItem instanceof DoJump) {
			final View view = getView().findViewById(R.id.editor_detail_do_jump_ll);
			view.setVisibility(View.VISIBLE);
			final MissionProxy missionProxy = getMissionProxy();
			initNumericWheelAdapter(R.id.waypoint_picker, missionProxy.getFirstWaypoint(),
					missionProxy.getEndWaypoint(), ((DoJump) firstMissionItem).getWaypoint(), "%d");

			final int repeatCount = ((DoJump) firstMissionItem).getRepeatCount();
			// A repeat count of -1 means repeat indefinitely
			final boolean isRepeatInfinite = repeatCount == -1;
			CheckBox repeatToggle = (CheckBox) getView().findViewById(R.id.repeat_indefinitely_toggle);
			// An infinite jump shows 0 on the hidden picker. Unchecking the toggle later stores
			// whatever value the picker then holds.
			final CardWheelHorizontalView repeatCountPicker = initNumericWheelAdapter(R.id.repeat_picker, 0, 1337,
					isRepeatInfinite ? 0 : repeatCount, "%d");
			repeatCountPicker.setVisibility(isRepeatInfinite ? View.GONE : View.VISIBLE);

			// setChecked runs before this listener is attached, so loading the initial state
			// writes nothing back to the items.
			repeatToggle.setChecked(isRepeatInfinite);
			repeatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking the toggle stores -1 in every selected jump; unchecking it restores
					// the picker's value.
					final int repeatCount = isChecked ? -1 : (int) repeatCountPicker.getCurrentValue();
					repeatCountPicker.setVisibility(isChecked ? View.GONE : View.VISIBLE);

					final List<? extends MissionItem> missionItemList = getMissionItems();
					for (MissionItem item : missionItemList) {
						((DoJump) item).setRepeatCount(repeatCount);
					}

					getMissionProxy().notifyMissionUpdate();
				}
			});
		}
	}

	/**
	 * Picks the field to update from the wheel id and writes it into every selected item. newValue
	 * is an Integer for numeric and PWM wheels and a SpeedUnit or LengthUnit for unit wheels;
	 * other cases cast each item and rely on a single-type selection.
	 */
	@Override
	public void onScrollingEnded(CardWheelHorizontalView cardWheel, Object oldValue, Object newValue) {

		final List<? extends MissionItem> itemsList = getMissionItems();
		switch (cardWheel.getId()) {
			case R.id.pitchPicker:
				// Each item is tested with instanceof because the takeoff panel serves both
				// Takeoff and TempLandDelivery items.
				double pitch = (int) newValue;

				for (MissionItem item : itemsList) {
					if (item instanceof Takeoff) {
						((Takeoff) item).setTakeoffPitch(pitch);
					} else if (item instanceof TempLandDelivery) {
						((TempLandDelivery) item).setTakeoffPitch(pitch);
					}
				}

				break;

			case R.id.change_speed_picker:
				// Stores the speed in the unit's base value, whatever unit the wheel displays.
				double speed = ((SpeedUnit) newValue).toBase().getValue();

				for (MissionItem item : itemsList) {
					ChangeSpeed speedItem = (ChangeSpeed) item;
					speedItem.setSpeed(speed);
				}
				break;

			case R.id.camera_trigger_picker:
				// Converts the trigger distance to the base length value before storing it.
				double dist = ((LengthUnit) newValue).toBase().getValue();

				for (MissionItem item : itemsList) {
					CameraTrigger cameraTrigger = (CameraTrigger) item;
					cameraTrigger.setTriggerDistance(dist);
				}
				break;
			case R.id.servo_channel_picker:
				int channelPlus = (int) newValue;
				for (MissionItem item : itemsList) {
					SetServo setServo = (SetServo) item;
					setServo.setChannelPlus(channelPlus);
				}
				break;
			case R.id.servo_pwm_picker:
				int pwm = (int) newValue;
				for (MissionItem item : itemsList) {
					SetServo setServo = (SetServo) item;
					setServo.setPwm(pwm);
				}
				break;
			case R.id.condition_yaw_picker:
				double angle = (int) newValue;
				for (MissionItem item : itemsList) {
					YawCondition yawCondition = (YawCondition) item;
					yawCondition.setAngle(angle);
				}
				break;
			case R.id.waypoint_picker:
				int waypoint = (int) newValue;
				for (MissionItem item : itemsList) {
					DoJump doJump = (DoJump) item;
					doJump.setWaypoint(waypoint);
				}
				break;
			case R.id.repeat_picker:
				int repeatCount = (int) newValue;
				for (MissionItem item : itemsList) {
					DoJump doJump = (DoJump) item;
					doJump.setRepeatCount(repeatCount);
				}
				break;
		}

		// Runs after every wheel, including an id that matches no case.
		getMissionProxy().notifyMissionUpdate();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the yaw relative check box is handled; the jump toggle has its own listener.
		switch (buttonView.getId()) {
			case R.id.condition_yaw_checkBox:
				for (MissionItem item : getMissionItems()) {
					((YawCondition) item).setRelative(isChecked);
				}
				getMissionProxy().notifyMissionUpdate();
				break;
		}
	}
}
