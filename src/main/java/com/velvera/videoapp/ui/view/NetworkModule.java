/*
 * Debug grid that inflates its own layout and binds two spinners: one for the video api endpoint
 * and one for the Retrofit log level. Both spinners start on the values stored in
 * VideoApiConfiguration. Picking a different endpoint saves it and calls PrefUtils.triggerRebirth.
 * Picking a different log level only saves it.
 */
package com.velvera.videoapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvera.videoapp.R;
import com.velvera.videoapp.adapter.EndPointsAdapter;
import com.velvera.videoapp.adapter.EnumAdapter;
import com.velvera.videoapp.data.network.VideoApiConfiguration;
import com.velvera.videoapp.util.PrefUtils;

import retrofit.RestAdapter;

import timber.log.Timber;

/**
 * Debug view for choosing the video api endpoint and the network logging level.
 */
public class NetworkModule extends GridLayout {

    @Bind(R.id.debug_network_endpoint)
    Spinner mEndPointSpinner;

    @Bind(R.id.debug_network_logging)
    Spinner mLoggingSpinner;

    public NetworkModule(Context context) {
        super(context);
        initialize();
    }

    public NetworkModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NetworkModule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NetworkModule(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initialize();
    }

    /**
     * Every constructor comes here, so the spinners are ready whichever constructor the layout
     * inflater uses.
     */
    private void initialize() {
        final Context context = getContext();
        // The inflate must come first, because ButterKnife.bind looks the ids up among the
        // children it adds.
        inflate(context, R.layout.view_debug_network, this);
        ButterKnife.bind(this);

        setColumnCount(2);

        final VideoApiConfiguration apiConfig = VideoApiConfiguration.getInstance(context);
        final EndPointsAdapter endPointAdapter = new EndPointsAdapter(context);

        mEndPointSpinner.setAdapter(endPointAdapter);
        String curUrl = apiConfig.getEndPoint();
        // The preselection is done before the listener is attached.
        mEndPointSpinner.setSelection(endPointAdapter.getPositionForEndPoint(curUrl));
        mEndPointSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final EndPointsAdapter endPointAdapter = (EndPointsAdapter) mEndPointSpinner.getAdapter();
                String url = endPointAdapter.getEndPointForPosition(position);

                String curUrl = apiConfig.getEndPoint();
                // A callback for the endpoint that is already stored, such as one reporting the
                // preselected position, only logs. getEndPointForPosition must not return null
                // here.
                if (!url.equals(curUrl)) {
                    Timber.d("Setting network endpoint to %s", url);
                    apiConfig.setEndPoint(url);
                    // The new endpoint is written before triggerRebirth is called.
                    PrefUtils.triggerRebirth(context);
                } else {
                    Timber.d("Skipping reselection of endpoint.");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Network Logging
        final EnumAdapter<RestAdapter.LogLevel> loggingAdapter = new EnumAdapter<>(getContext(), RestAdapter.LogLevel.class);
        mLoggingSpinner.setAdapter(loggingAdapter);
        // The spinner position is taken from the enum ordinal, so the adapter's order must match
        // the order in which the log levels are declared.
        mLoggingSpinner.setSelection(apiConfig.getLogLevel().ordinal());
        mLoggingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final RestAdapter.LogLevel selected = loggingAdapter.getItem(position);
                // A log level change is saved without the rebirth call that an endpoint change
                // makes.
                if (selected != apiConfig.getLogLevel()) {
                    Timber.d("Setting logging level to %s", selected);
                    apiConfig.setLogLevel(selected);
                } else {
                    Timber.d("Ignoring re-selection of logging level " + selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
