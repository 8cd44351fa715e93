/*
 * Shared setup helpers for mission detail cards that edit values on horizontal wheel views. Each
 * helper finds a wheel by id in the fragment's view, gives it an adapter for its value kind,
 * registers this fragment as scroll listener and sets the starting value, then returns the wheel.
 * Length and speed wheels take min, max and current in base units and convert all three through
 * the user's unit provider, so the wheel shows values in the chosen display unit.
 */
package org.britevel.android.proxy.mission.item.fragments;

import org.beyene.sius.unit.composition.speed.SpeedUnit;
import org.beyene.sius.unit.length.LengthUnit;
import org.britevel.android.R;
import org.britevel.android.utils.unit.providers.length.LengthUnitProvider;
import org.britevel.android.utils.unit.providers.speed.SpeedUnitProvider;
import org.britevel.android.view.spinnerWheel.CardWheelHorizontalView;
import org.britevel.android.view.spinnerWheel.adapters.LengthWheelAdapter;
import org.britevel.android.view.spinnerWheel.adapters.NumericWheelAdapter;
import org.britevel.android.view.spinnerWheel.adapters.PwmWheelAdapter;
import org.britevel.android.view.spinnerWheel.adapters.SpeedWheelAdapter;

public abstract class CardWheelFragment extends MissionDetailFragment implements CardWheelHorizontalView.OnCardWheelScrollListener {

    /**
     * Call only once the view exists, since getView() is used, and viewId must name a
     * CardWheelHorizontalView or the cast throws. A null initialValue leaves the wheel's position
     * untouched.
     */
    protected CardWheelHorizontalView<Integer> initNumericWheelAdapter(int viewId, int minValue, int maxValue, Integer initialValue, String label) {
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(getContext(), R.layout.wheel_text_centered, minValue, maxValue, label);
        CardWheelHorizontalView<Integer> adapterView = (CardWheelHorizontalView<Integer>) getView().findViewById(viewId);
        adapterView.setViewAdapter(numericWheelAdapter);
        adapterView.addScrollListener(this);

        if (initialValue != null)
            adapterView.setCurrentValue(initialValue);
        return adapterView;
    }

    /**
     * Same flow as the numeric helper but with a PWM adapter and no label; initialValue may be
     * null in the same way.
     */
    protected CardWheelHorizontalView<Integer> initPwmWheelAdapter(int viewId, int minValue, int maxValue, Integer initialValue) {
        PwmWheelAdapter pwmWheelAdapter = new PwmWheelAdapter(getContext(), R.layout.wheel_text_centered, minValue, maxValue);
        CardWheelHorizontalView<Integer> adapterView = (CardWheelHorizontalView<Integer>) getView().findViewById(viewId);
        adapterView.setViewAdapter(pwmWheelAdapter);
        adapterView.addScrollListener(this);

        if (initialValue != null)
            adapterView.setCurrentValue(initialValue);
        return adapterView;
    }

    /**
     * Unlike the integer helpers, the current value is always applied; converting the bounds and
     * the current value through one provider keeps all three in the same unit.
     */
    protected CardWheelHorizontalView<LengthUnit> initLengthUnitWheelAdapter(int viewId, double minValue, double maxValue, double currentValue) {
        final LengthUnitProvider lengthProvider = getLengthUnitProvider();

        LengthWheelAdapter wheelAdapter = new LengthWheelAdapter(getContext(), R.layout.wheel_text_centered, lengthProvider.boxBaseValueToTarget(minValue),
                lengthProvider.boxBaseValueToTarget(maxValue));

        CardWheelHorizontalView<LengthUnit> adapterView = (CardWheelHorizontalView<LengthUnit>) getView().findViewById(viewId);
        adapterView.setViewAdapter(wheelAdapter);
        adapterView.addScrollListener(this);

        adapterView.setCurrentValue(lengthProvider.boxBaseValueToTarget(currentValue));

        return adapterView;
    }

    /**
     * Mirrors the length helper, using the speed unit provider for the bounds and the current
     * value.
     */
    protected CardWheelHorizontalView<SpeedUnit> initSpeedUnitWheelAdapter(int viewId, double minValue, double maxValue, double currentValue) {
        final SpeedUnitProvider unitProvider = getSpeedUnitProvider();

        SpeedWheelAdapter wheelAdapter = new SpeedWheelAdapter(getContext(), R.layout.wheel_text_centered, unitProvider.boxBaseValueToTarget(minValue),
                unitProvider.boxBaseValueToTarget(maxValue));

        final CardWheelHorizontalView<SpeedUnit> adapterView = (CardWheelHorizontalView<SpeedUnit>) getView().findViewById(viewId);
        adapterView.setViewAdapter(wheelAdapter);
        adapterView.addScrollListener(this);

        adapterView.setCurrentValue(unitProvider.boxBaseValueToTarget(currentValue));

        return adapterView;
    }

}
