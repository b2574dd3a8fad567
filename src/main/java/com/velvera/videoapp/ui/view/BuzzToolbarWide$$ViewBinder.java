/*
 * Extends the title binding of BuzzToolbar$$ViewBinder with the three sponsor views of
 * BuzzToolbarWide. bind first lets the parent bind the title, then looks up each sponsor view by
 * id and casts it to its field's type, failing if any is missing. unbind clears the parent's field
 * first and then these three.
 */
package com.velvera.videoapp.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;

public class BuzzToolbarWide$$ViewBinder<T extends BuzzToolbarWide> extends BuzzToolbar$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // This must run first so the title field is bound as well; without it, the inherited title
        // setters would find a null view.
        super.bind(finder, target, source);

        View view;
        view = (View) finder.findRequiredView(source, R.id.toolbar_promoted_container, "field 'mPromotedContainer'");
        target.mPromotedContainer = (ViewGroup) finder.castView(view, R.id.toolbar_promoted_container, "field 'mPromotedContainer'");
        view = (View) finder.findRequiredView(source, R.id.toolbar_sponsor_icon, "field 'mSponsorIconImageView'");
        target.mSponsorIconImageView = (ImageView) finder.castView(view, R.id.toolbar_sponsor_icon, "field 'mSponsorIconImageView'");
        view = (View) finder.findRequiredView(source, R.id.toolbar_sponsor_name, "field 'mSponsorNameTextView'");
        target.mSponsorNameTextView = (TextView) finder.castView(view, R.id.toolbar_sponsor_name, "field 'mSponsorNameTextView'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.mPromotedContainer = null;
        target.mSponsorIconImageView = null;
        target.mSponsorNameTextView = null;
    }
}
