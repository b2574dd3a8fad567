/*
 * Shows an author's contact card: tagline, a 'posts by' label, and Facebook, Twitter and email
 * rows. The constructor finds three rows that share the same inner ids, sets each row's icon and,
 * on Lollipop and later, a ripple background. populateFrom casts the item's content to Contributor
 * and makes the card span all grid columns. It then fills or hides each row and sets click
 * handlers that forward to the page listener.
 */
package com.velvera.toolkit.author.ui.holder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvera.toolkit.R;
import com.velvera.toolkit.content.Contributor;
import com.velvera.toolkit.content.FlowItem;
import com.velvera.toolkit.util.VersionUtil;

public class ContactInfoGridCell extends AuthorViewHolder {
   private TextView mTaglineTextView;
   private TextView mFacebookTextView;
   private TextView mEmailTextView;
   private TextView mTwitterTextView;
   private TextView mLabelText;
   private View mEmailContainer;
   private View mTwitterContainer;
   private View mFacebookContainer;

   public ContactInfoGridCell(View itemView) {
      super(itemView);
      mTaglineTextView = (TextView) itemView.findViewById(R.id.tag_line);
      // Every contact row uses the same inner layout, so each text view is looked up inside its
      // own row container.
      mFacebookTextView = (TextView) itemView.findViewById(R.id.facebook_contact).findViewById(R.id.contact_text_view);
      mTwitterTextView = (TextView) itemView.findViewById(R.id.twitter_contact).findViewById(R.id.contact_text_view);
      mEmailTextView = (TextView) itemView.findViewById(R.id.email_contact).findViewById(R.id.contact_text_view);
      mLabelText = (TextView) itemView.findViewById(R.id.label_text_field);

      mEmailContainer = itemView.findViewById(R.id.email_contact);
      mTwitterContainer = itemView.findViewById(R.id.twitter_contact);
      mFacebookContainer = itemView.findViewById(R.id.facebook_contact);

      ImageView fbImageView = (ImageView) mFacebookContainer.findViewById(R.id.image_view);
      fbImageView.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.author_facebook));

      ImageView twitterImageView = (ImageView) mTwitterContainer.findViewById(R.id.image_view);
      twitterImageView.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.author_twitter));

      ImageView emailView = (ImageView) mEmailContainer.findViewById(R.id.image_view);
      emailView.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.author_email));

      if (VersionUtil.hasLollipop()) {
         mFacebookContainer.setBackgroundResource(R.drawable.accent_ripple_contained);
         mTwitterContainer.setBackgroundResource(R.drawable.accent_ripple_contained);
         mEmailContainer.setBackgroundResource(R.drawable.accent_ripple_contained);
      }

      // LinkMovementMethod lets links in the HTML bio be tapped.
      mTaglineTextView.setMovementMethod(LinkMovementMethod.getInstance());
   }

   @Override
   public void populateFrom(FlowItem flowItem) {
      final Contributor contributor = (Contributor) flowItem.getContent();
      populateContact(contributor);
   }

   private void populateContact(Contributor contributor) {
      StaggeredGridLayoutManager.LayoutParams layoutParams = ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams());
      int gridSpacing = getCardSpacingHalved(itemView.getContext());
      // Negative margins pull the card outward against the grid spacing: with a half-spacing of 4
      // px the margins become left -12, top -4, right -4, bottom unchanged.
      layoutParams.setMargins(-gridSpacing * 3, -gridSpacing, -gridSpacing, layoutParams.bottomMargin);
      // Full span makes the card cover every column of the staggered grid.
      layoutParams.setFullSpan(true);
      itemView.setLayoutParams(layoutParams);

      setFaceBookTextView(contributor);
      setTwitterTextView(contributor);
      setEmailTextView(contributor);
      setStaffBio(contributor);
      setPostsByTextView(contributor);

      mEmailContainer.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The listener is read at click time, because on bind the adapter calls setListener
            // after populateFrom.
            if (mListener != null) {
               mListener.onAuthorEmailContactSelected();
            }
         }
      });

      mFacebookContainer.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (mListener != null) {
               mListener.onAuthorFacebookContactSelected();
            }
         }
      });

      mTwitterContainer.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (mListener != null) {
               mListener.onAuthorTwitterContactSelected();
            }
         }
      });
   }

   private void setPostsByTextView(Contributor contributor) {
      if (TextUtils.isEmpty(contributor.getDisplayName())) {
         hideView(mLabelText);
      } else {
         // Concatenating the Spanned from Html.fromHtml converts it to plain text: markup is
         // stripped and no styling survives.
         String string = itemView.getContext().getString(R.string.author_label_cell_prefix) + Html.fromHtml(contributor.getDisplayName());
         mLabelText.setText(string);
      }
   }

   private void setEmailTextView(Contributor contributor) {
      if(setText(mEmailTextView, contributor.getEmail()) == false) {
         // hideView hides the whole email row, icon included.
         hideView(mEmailTextView);
      }
   }

   private void setStaffBio(Contributor contributor) {
      if(setText(mTaglineTextView, contributor.getBio()) == false) {
         // Here the tagline itself is hidden, not its parent.
         mTaglineTextView.setVisibility(View.GONE);
      }
   }

   private void setTwitterTextView(Contributor contributor) {
      String twitterUserPage = contributor.getTwitter();
      // Keeps what follows the last slash as the handle: 'twitter.com/abc' gives '@abc'; a value
      // without a slash hides the row.
      int index = twitterUserPage.lastIndexOf('/');
      if (index != -1) {
         setText(mTwitterTextView, "@" + twitterUserPage.substring(index + 1));
      } else {
         hideView(mTwitterTextView);
      }
   }

   private void setFaceBookTextView(Contributor contributor) {
      String facebookUserPage = contributor.getFacebook();
      // Keeps everything after the first dot: 'fb.com/abc' gives 'com/abc'; a value without a dot
      // hides the row.
      int index = facebookUserPage.indexOf('.');
      if (index != -1) {
         setText(mFacebookTextView, facebookUserPage.substring(index + 1));
      } else {
         hideView(mFacebookTextView);
      }
   }

   /**
    * Hides the parent container, so the row's icon and text disappear together.
    */
   private void hideView(View view) {
      ((View)view.getParent()).setVisibility(View.GONE);
   }
}
