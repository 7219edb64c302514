package iapp.mdlite.Utils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view as tall as it is wide, so the grid's thumbnails are squares.
 */
public class SquareImage extends AppCompatImageView {

    public SquareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the height follows the width: a 200 px
        // wide cell gets a 200 px height spec.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
