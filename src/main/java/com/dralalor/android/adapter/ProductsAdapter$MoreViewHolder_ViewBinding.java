/*
 * Looks up the card view of a MoreViewHolder in its item view and stores it in the holder. unbind
 * nulls that field, and because it also clears the stored target, a second unbind throws
 * IllegalStateException.
 */
package com.dralalor.android.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralalor.android.R;

public class ProductsAdapter$MoreViewHolder_ViewBinding implements Unbinder {
  private ProductsAdapter.MoreViewHolder target;

  @UiThread
  public ProductsAdapter$MoreViewHolder_ViewBinding(ProductsAdapter.MoreViewHolder target,
      View source) {
    this.target = target;

    // The call throws if the source has no view with this id or the view is not a LinearLayout.
    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductsAdapter.MoreViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.card = null;
  }
}
