/*
 * Assigns FragmentStatusImage's grid, empty-state text and banner ad fields from the inflated
 * layout, and sets them back to null on unbind. ButterKnife.bind in onCreateView creates it and
 * returns it as the Unbinder.
 */
package iapp.mdlite.Fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import iapp.mdlite.R;

public class FragmentStatusImage_ViewBinding implements Unbinder {
  private FragmentStatusImage target;

  public FragmentStatusImage_ViewBinding(FragmentStatusImage target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view has another type.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.status_grid_view, "field 'mGridView'", RecyclerView.class);
    target.NoFilesTextView = Utils.findRequiredViewAsType(source, R.id.no_files_textview, "field 'NoFilesTextView'", TextView.class);
    target.mAdViewitem = Utils.findRequiredViewAsType(source, R.id.adViewItems, "field 'mAdViewitem'", AdView.class);
  }

  @Override
  public void unbind() {
    FragmentStatusImage target = this.target;
    // Unbinding twice throws, so onDestroyView must unbind once per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
    target.NoFilesTextView = null;
    target.mAdViewitem = null;
  }
}
