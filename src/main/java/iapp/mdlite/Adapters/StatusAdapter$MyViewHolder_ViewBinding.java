/*
 * Binds the five views of a StatusAdapter row into the fields of a StatusAdapter.MyViewHolder and
 * releases them again: the constructor looks each one up by id inside the row view, and unbind
 * clears them along with its own reference to the holder.
 */
package iapp.mdlite.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import iapp.mdlite.R;
import iapp.mdlite.Utils.SquareImage;

public class StatusAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private StatusAdapter.MyViewHolder target;

  public StatusAdapter$MyViewHolder_ViewBinding(StatusAdapter.MyViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing from the row or the
    // view has a different type.
    target.mSquareImage = Utils.findRequiredViewAsType(source, R.id.item_photo, "field 'mSquareImage'", SquareImage.class);
    target.shareImageView = Utils.findRequiredViewAsType(source, R.id.share_image_view, "field 'shareImageView'", ImageView.class);
    target.deleteImageView = Utils.findRequiredViewAsType(source, R.id.delete_image_view, "field 'deleteImageView'", ImageView.class);
    target.play_image_view = Utils.findRequiredViewAsType(source, R.id.play_image_view, "field 'play_image_view'", ImageView.class);
    target.BottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomView, "field 'BottomLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    StatusAdapter.MyViewHolder target = this.target;
    // target doubles as a used-once flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSquareImage = null;
    target.shareImageView = null;
    target.deleteImageView = null;
    target.play_image_view = null;
    target.BottomLayout = null;
  }
}
