/*
 * Assigns FragmentInstaPost's four view fields from the inflated layout by id and sets them back
 * to null on unbind. ButterKnife.bind in onCreateView creates it and returns it as the Unbinder.
 */
package iapp.mdlite.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import iapp.mdlite.R;

public class FragmentInstaPost_ViewBinding implements Unbinder {
  private FragmentInstaPost target;

  public FragmentInstaPost_ViewBinding(FragmentInstaPost target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or its view has another type, so the
    // layout must contain all four.
    target.linkEditText = Utils.findRequiredViewAsType(source, R.id.link_edit_text, "field 'linkEditText'", EditText.class);
    target.downloadButton = Utils.findRequiredViewAsType(source, R.id.buttonDownload, "field 'downloadButton'", Button.class);
    target.mAdView1 = Utils.findRequiredViewAsType(source, R.id.adView2, "field 'mAdView1'", AdView.class);
    target.PostProgressBar = Utils.findRequiredViewAsType(source, R.id.post_scroll_bar, "field 'PostProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FragmentInstaPost target = this.target;
    // A second unbind throws, so it must run once per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linkEditText = null;
    target.downloadButton = null;
    target.mAdView1 = null;
    target.PostProgressBar = null;
  }
}
