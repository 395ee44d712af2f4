/*
 * Shows report reasons as radio buttons and hands the chosen label back through an activity-scoped
 * ReportOptionViewModel, tagged with the caller's request code. On creation it resets the shared
 * model's value and request code, so an answer from an earlier report is not seen as new. Submit
 * writes the checked button's text and goes back. The toolbar's back arrow leaves with the value
 * still null.
 */
package com.renlemex.renlemex.fragment.shared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

public class ReportOptionFragment extends Fragment {
    public static final String ARG_REQUEST_CODE = "_requestCode";

    private ReportOptionViewModel reportOptionViewModel;
    private RadioGroup rgSelection;
    /**
     * -1 stands for no request code.
     */
    private int requestCode = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_report_option, container, false);
        rgSelection = rootView.findViewById(R.id.rgSelection);

        reportOptionViewModel = ViewModelProviders.of(getActivity()).get(ReportOptionViewModel.class);

        if (getArguments() != null) {
            // If the key is absent, -1 is kept.
            requestCode = getArguments().getInt(ARG_REQUEST_CODE, requestCode);
        }

        // Reset order: the old code is cleared, the value is nulled and the new code is stored, so
        // an observer of value can check requestCode to tell which caller the answer belongs to.
        if (reportOptionViewModel != null) {
            reportOptionViewModel.clearRequestCode();
            reportOptionViewModel.value.setValue(null);
            reportOptionViewModel.requestCode = requestCode;
        }

        Toolbar tbToolbar = rootView.findViewById(R.id.tbToolbar);
        tbToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        tbToolbar.inflateMenu(R.menu.report_default);
        tbToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_submit) {
                    // With nothing checked this returns -1, findViewById returns null, the value
                    // stays null and the screen still closes.
                    int id = rgSelection.getCheckedRadioButtonId();

                    RadioButton rb = rgSelection.findViewById(id);
                    if (rb != null) {
                        reportOptionViewModel.value.setValue(rb.getText().toString());
                    }

                    getActivity().onBackPressed();
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setStatusBarColour(getResources().getColor(R.color.greyBackground));
    }

    public static class ReportOptionViewModel extends ViewModel {
        /**
         * Set by the fragment on each creation and read by whoever observes value.
         */
        public int requestCode = -1;
        public MutableLiveData<String> value = new MutableLiveData<>();

        public void clearRequestCode() {
            requestCode = -1;
        }
    }
}
