/*
 * Feeds a list of FlowItems to a RecyclerView, rendering items of type 'buzz' with
 * AuthorBuzzGridCell and every other type with ContactInfoGridCell. Each bind hands the holder the
 * page listener and this adapter as its selection listener. The adapter tracks one selected
 * position, and that position's view is marked selected.
 */
package com.velvera.toolkit.author.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvera.toolkit.R;
import com.velvera.toolkit.author.ui.holder.AuthorBuzzGridCell;
import com.velvera.toolkit.author.ui.holder.AuthorViewHolder;
import com.velvera.toolkit.author.ui.holder.ContactInfoGridCell;
import com.velvera.toolkit.author.ui.listener.AuthorPageListener;
import com.velvera.toolkit.author.ui.listener.GridItemSelectedListener;
import com.velvera.toolkit.content.FlowItem;

import java.util.List;

public class AuthorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GridItemSelectedListener {

   public static final int GRID_TYPE_BUZZ = 0; //buzz
   public static final int GRID_TYPE_DETAIL = 1; //contact info
   private final AuthorPageListener mListener;
   private List<FlowItem> mFlowList;
   /**
    * Position drawn as selected; it starts at 0, so the first item binds as selected until
    * onItemSelected runs.
    */
   private int mSelectedItem;
   private static final String TAG = AuthorRecyclerAdapter.class.getSimpleName();

   public AuthorRecyclerAdapter(AuthorPageListener listener) {
      mListener = listener;
   }

   /**
    * The list is kept by reference; notifyDataSetChanged rebinds everything, so later changes to
    * the list show only after another notify.
    */
   public void setList(List<FlowItem> items) {
      mFlowList = items;
      notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return getFlowList() == null ? 0 : getFlowList().size();
   }

   private List<FlowItem> getFlowList() {
      return mFlowList;
   }

   @Override
   public int getItemViewType(int position) {
      // Maps the item's type string to a view type: 'buzz' gives GRID_TYPE_BUZZ, and any other
      // string gives GRID_TYPE_DETAIL.
      int itemViewType = GRID_TYPE_DETAIL;
      FlowItem flowItem = getFlowList().get(position);

      switch (flowItem.getType()) {
         case "buzz":
            itemViewType = GRID_TYPE_BUZZ;
            break;
         default:
            itemViewType = GRID_TYPE_DETAIL;
            break;
      }

      return itemViewType;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      AuthorViewHolder recycledViewHolder = null;

      // Any view type other than GRID_TYPE_DETAIL falls through to the buzz card layout.
      switch (viewType) {
         case GRID_TYPE_DETAIL:
            View view = LayoutInflater.from(parent.getContext())
                  .inflate(R.layout.author_contact_card, parent, false);

            recycledViewHolder = new ContactInfoGridCell(view);
            break;
         default:
            view = LayoutInflater.from(parent.getContext())
                  .inflate(R.layout.buzzfeed_card, parent, false);

            recycledViewHolder = new AuthorBuzzGridCell(view);
            break;
      }

      return recycledViewHolder;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder != null) {
         ((AuthorViewHolder) holder).populateFrom(getFlowList().get(position));
         ((AuthorViewHolder) holder).setListener(mListener);
         ((AuthorViewHolder) holder).setItemSelectedListener(this);

         // Selected state is reapplied on every bind because a recycled view keeps whatever state
         // its previous position set.
         holder.itemView.setSelected((mSelectedItem == position));
      }
   }

   @Override
   public void onItemSelected(int position) {
      // Both the old and new positions are rebound, so the old one loses its selected state and
      // the new one gains it; moving from 3 to 5 refreshes items 3 and 5.
      notifyItemChanged(mSelectedItem);
      mSelectedItem = position;
      notifyItemChanged(mSelectedItem);
   }
}
