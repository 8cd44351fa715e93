/*
 * Lists the vehicle's parameters, filtered by the text box and sorted by name, and writes one
 * edited value back to the vehicle. Every change to the filter text and every refresh from the
 * base class rebuild the list from the drone's parameters attribute. Each row's edit view reports
 * back to this fragment, which sets the new value on that row's Parameter and sends that parameter
 * alone.
 */
package org.britevel.android.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.britevel.android.R;
import org.britevel.android.fragments.vehicle.VSBaseFragment;
import org.britevel.android.view.WDEditParaView;

/**
 * Every parameter of the vehicle, filtered by name; a tap on a value opens the edit dialog and
 * writes the new value.
 */
public class ParamsFragment extends VSBaseFragment implements WDEditParaView.OnEPClick {

    private ParamsAdapter mAdapter;
    private EditText mFilterEt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_params, parent, false);
        RecyclerView recyclerView = view.findViewById(R.id.params_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ParamsAdapter();
        recyclerView.setAdapter(mAdapter);
        mFilterEt = view.findViewById(R.id.params_filter_et);
        mFilterEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This refresh ignores the event name, so an empty one is passed to rebuild the
                // list with the new filter.
                onVSRefreshView("");
            }
        });
        return view;
    }

    @Override
    protected void onVSRefreshView(String event) {
        Parameters parameters = getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
        // Nothing changes until the adapter exists and the parameters are loaded; the list keeps
        // its previous contents meanwhile.
        if (mAdapter == null || parameters == null || parameters.getParameters() == null) return;
        // The filter is trimmed and upper-cased, so typing "rtl" matches a name containing "RTL";
        // an empty filter matches every name, because contains("") is true.
        String filter = mFilterEt.getText().toString().trim().toUpperCase(Locale.US);
        List<Parameter> shown = new ArrayList<>();
        for (Parameter parameter : parameters.getParameters()) {
            if (parameter.getName().contains(filter)) shown.add(parameter);
        }
        // Plain String.compareTo order by character code, so a name sorts directly before any
        // longer name that it prefixes.
        Collections.sort(shown, (a, b) -> a.getName().compareTo(b.getName()));
        mAdapter.setList(shown);
    }

    @Override
    public void onEPLeftClick(int id, WDEditParaView paraView, String value, float data, int index) {
        // Nothing is written while isDisconnectedDrone reports true.
        if (isDisconnectedDrone()) return;
        // A row without a parameter asks for the parameters to be reloaded instead of writing.
        if (paraView == null || paraView.getParameter() == null) {
            showRefreshParams();
            return;
        }
        Parameter parameter = paraView.getParameter();
        // data is the value from the edit view; only this one parameter goes into the write list.
        parameter.setValue(data);
        List<Parameter> modifiedParams = new ArrayList<>();
        modifiedParams.add(parameter);
        writeModifiedParametersToDrone(modifiedParams);
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    private class ParamsAdapter extends BaseQuickAdapter<Parameter, BaseViewHolder> {

        ParamsAdapter() {
            super(R.layout.item_params);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, Parameter parameter) {
            holder.setText(R.id.params_item_name_tv, parameter.getName());
            WDEditParaView paraView = holder.getView(R.id.params_item_ep);
            // The listener and parameter are set on every bind, so a recycled row never keeps its
            // previous parameter.
            paraView.setEPClickListener(ParamsFragment.this);
            paraView.setParameter(parameter);
        }
    }
}
