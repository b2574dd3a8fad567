/*
 * Inflates the sponsor banner layout into itself, binds its surface container, and hands that
 * container out as the video target. It starts hidden, so showing it is up to the caller.
 */
package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvera.videoapp.R;
import com.velvera.videoapp.framework.player.VideoTarget;

/**
 * View for showing sponsor banners in a clean way.
 */
public class SponsorBannerView extends FrameLayout implements VideoTarget.Parent {

    @Bind(R.id.sponsor_banner_surface) VideoSurfaceContainer mVideoSurfaceContainer;

    public SponsorBannerView(Context context) {
        // Both shorter constructors chain to the three-argument one, so inflation and binding
        // happen on every construction path.
        this(context, null, 0);
    }

    public SponsorBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SponsorBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        inflate(getContext(), R.layout.view_sponsor_banner, this);
        // Binding has to come after inflation, because the surface container only exists once the
        // layout has been added to this view.
        ButterKnife.bind(this);
        setVisibility(View.GONE);
        // Shouldn't be necessary but just in case.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public VideoTarget getVideoTarget() {
        return mVideoSurfaceContainer;
    }
}
