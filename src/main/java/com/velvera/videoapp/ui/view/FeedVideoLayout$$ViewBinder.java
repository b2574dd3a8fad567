/*
 * Wires a FeedVideoLayout to its inflated child views. bind looks up each required view by
 * resource id and casts it into the matching field on the target. It also sends clicks on the
 * three share controls to one handler. unbind clears those fields again. ButterKnife finds this
 * class by its naming convention when the layout calls ButterKnife.bind, so bind has to run after
 * the layout's children exist.
 */
package com.velvera.videoapp.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velvera.videoapp.R;

public class FeedVideoLayout$$ViewBinder<T extends com.velvera.videoapp.ui.view.FeedVideoLayout> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the view tree that is searched. The fields are filled in declaration order, and the
   * first id that is missing stops the binding with an exception.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field is filled in two steps. findRequiredView throws, with the quoted description in
    // its message, if the id is absent from source. castView throws if the found view is not the
    // field's declared type.
    view = finder.findRequiredView(source, R.id.showAvatarContainerTopSpace, "field 'mAvatarIconContainerTopSpace'");
    target.mAvatarIconContainerTopSpace = finder.castView(view, R.id.showAvatarContainerTopSpace, "field 'mAvatarIconContainerTopSpace'");
    view = finder.findRequiredView(source, R.id.showAvatarContainer, "field 'mAvatarIconContainer'");
    target.mAvatarIconContainer = finder.castView(view, R.id.showAvatarContainer, "field 'mAvatarIconContainer'");
    view = finder.findRequiredView(source, R.id.showAvatarImageView, "field 'mAvatarIconImageView'");
    target.mAvatarIconImageView = finder.castView(view, R.id.showAvatarImageView, "field 'mAvatarIconImageView'");
    view = finder.findRequiredView(source, R.id.videoTitleTextView, "field 'mVideoHeaderTextView'");
    target.mVideoHeaderTextView = finder.castView(view, R.id.videoTitleTextView, "field 'mVideoHeaderTextView'");
    view = finder.findRequiredView(source, R.id.videoSurfaceContainer, "field 'mVideoSurfaceContainer'");
    target.mVideoSurfaceContainer = finder.castView(view, R.id.videoSurfaceContainer, "field 'mVideoSurfaceContainer'");
    view = finder.findRequiredView(source, R.id.videoHeaderContainer, "field 'mHeaderContainer'");
    target.mHeaderContainer = finder.castView(view, R.id.videoHeaderContainer, "field 'mHeaderContainer'");
    view = finder.findRequiredView(source, R.id.showPromotedByContainer, "field 'mPromotedByContainer'");
    target.mPromotedByContainer = finder.castView(view, R.id.showPromotedByContainer, "field 'mPromotedByContainer'");
    view = finder.findRequiredView(source, R.id.showPromotedByIcon, "field 'mPromotedByIconImageView'");
    target.mPromotedByIconImageView = finder.castView(view, R.id.showPromotedByIcon, "field 'mPromotedByIconImageView'");
    view = finder.findRequiredView(source, R.id.showPromotedByTitle, "field 'mPromotedByTextView'");
    target.mPromotedByTextView = finder.castView(view, R.id.showPromotedByTitle, "field 'mPromotedByTextView'");
    view = finder.findRequiredView(source, R.id.windowedLabel, "field 'mWindowedLabel'");
    target.mWindowedLabel = finder.castView(view, R.id.windowedLabel, "field 'mWindowedLabel'");
    view = finder.findRequiredView(source, R.id.shareActionsContainer, "field 'mShareActionContainer'");
    target.mShareActionContainer = finder.castView(view, R.id.shareActionsContainer, "field 'mShareActionContainer'");
    // The description names both the field and the click method, so a missing view reports every
    // binding that depended on it.
    view = finder.findRequiredView(source, R.id.shareDefaultContainer, "field 'mShareDefaultContainer' and method 'onShareActionItemClicked'");
    target.mShareDefaultContainer = finder.castView(view, R.id.shareDefaultContainer, "field 'mShareDefaultContainer'");
    // The listener goes on the found view itself. DebouncingOnClickListener filters out rapid
    // repeat clicks before calling doClick. doClick passes the clicked view on so the handler can
    // tell the three controls apart by id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareActionItemClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.shareDefaultTitleHint, "field 'mShareDefaultTitleHintTextView'");
    target.mShareDefaultTitleHintTextView = finder.castView(view, R.id.shareDefaultTitleHint, "field 'mShareDefaultTitleHintTextView'");
    // The SMS icon is bound the same way: field first, then a listener that goes to the shared
    // handler.
    view = finder.findRequiredView(source, R.id.shareSmsIcon, "field 'mShareSMSButton' and method 'onShareActionItemClicked'");
    target.mShareSMSButton = finder.castView(view, R.id.shareSmsIcon, "field 'mShareSMSButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareActionItemClicked(p0);
        }
      });
    // The Facebook icon repeats the pattern. All three share controls end up calling the same
    // onShareActionItemClicked.
    view = finder.findRequiredView(source, R.id.shareFacebookIcon, "field 'mShareFacebookButton' and method 'onShareActionItemClicked'");
    target.mShareFacebookButton = finder.castView(view, R.id.shareFacebookIcon, "field 'mShareFacebookButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareActionItemClicked(p0);
        }
      });
  }

  /**
   * Only the fields are cleared. The click listeners set in bind stay on the views, and the views
   * stay attached. Code in the layout that can run after unbind, such as its global-layout
   * callback, must therefore check these fields for null.
   */
  @Override public void unbind(T target) {
    target.mAvatarIconContainerTopSpace = null;
    target.mAvatarIconContainer = null;
    target.mAvatarIconImageView = null;
    target.mVideoHeaderTextView = null;
    target.mVideoSurfaceContainer = null;
    target.mHeaderContainer = null;
    target.mPromotedByContainer = null;
    target.mPromotedByIconImageView = null;
    target.mPromotedByTextView = null;
    target.mWindowedLabel = null;
    target.mShareActionContainer = null;
    target.mShareDefaultContainer = null;
    target.mShareDefaultTitleHintTextView = null;
    target.mShareSMSButton = null;
    target.mShareFacebookButton = null;
  }
}
