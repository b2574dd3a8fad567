/*
 * Base holder for author grid cells: subclasses fill their views in populateFrom, and the adapter
 * injects the page listener and the selection listener on each bind.
 */
package com.velvera.toolkit.author.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velvera.toolkit.R;
import com.velvera.toolkit.author.ui.listener.AuthorPageListener;
import com.velvera.toolkit.author.ui.listener.GridItemSelectedListener;
import com.velvera.toolkit.content.FlowItem;

public abstract class AuthorViewHolder extends RecyclerView.ViewHolder {

   protected AuthorPageListener mListener;
   protected GridItemSelectedListener mGridItemSelected;

   public abstract void populateFrom(FlowItem flowItem);

   public AuthorViewHolder(View itemView) {
      super(itemView);
   }

   public void setListener(AuthorPageListener listener) {
      mListener = listener;
   }

   /**
    * The int cast applies before halving, so the result rounds down: a 7.5 px dimension gives 7,
    * then 3.
    */
   protected int getCardSpacingHalved(Context context) {
      return (int) context.getResources().getDimension(R.dimen.padding_tiny) / 2;
   }

   /**
    * Sets HTML-parsed text only for a non-empty value and returns whether it did, leaving earlier
    * text in place otherwise; callers hide the view on false.
    */
   protected boolean setText(TextView tv, String value) {
      boolean setText = false;
      if (!TextUtils.isEmpty(value)) {
         tv.setText(Html.fromHtml(value));
         setText = true;
      }
      return setText;
   }

   public void setItemSelectedListener(GridItemSelectedListener gridItemSelectedListener) {
      mGridItemSelected = gridItemSelectedListener;
   }
}
