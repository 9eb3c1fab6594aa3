/*
 * Shows compound drawables beside a TextView's text, taken from custom XML attributes or set later
 * from resources. Every drawable gets the same bounds: the stored width and height, pushed down by
 * marginTop. initial reads those sizes from the attributes, and the two setters reuse them. The
 * one-argument constructor skips attributes, so it keeps 20 by 20 with no offset.
 */
package him.hbqianze.school.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import him.hbqianze.school.R;

@SuppressLint("AppCompatCustomView")
public class mDrawTextView extends TextView {

    private Drawable drawableTop;
    private Drawable drawableBottom;
    private Drawable drawableLeft;
    private Drawable drawableRight;
    /**
     * These are pixel sizes. They keep 20 when no attributes are given or an attribute is missing.
     */
    private float height = 20;
    private Context mContext;
    private float width = 20;
    /**
     * Vertical offset for every drawable's bounds. It is 0 unless set from XML.
     */
    private float marginTop;

    public mDrawTextView(Context context) {
        super(context);
        mContext = context;
    }

    public mDrawTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initial(attrs);
    }

    public mDrawTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initial(attrs);
    }

    private void initial(AttributeSet attrs) {
        TypedArray typedArray = mContext.getResources()
                .obtainAttributes(attrs, R.styleable.mDrawTextView);

        if (typedArray == null) {
            return;
        }
        // getDimension turns dp or sp attribute values into pixels, using 20 when the attribute is
        // absent.
        height = typedArray.getDimension(R.styleable.mDrawTextView_dt_b_height, 20);
        marginTop = typedArray.getDimension(R.styleable.mDrawTextView_dt_g_marginTop, 0);
        width = typedArray.getDimension(R.styleable.mDrawTextView_dt_a_width, 20);
        drawableTop = typedArray.getDrawable(R.styleable.mDrawTextView_dt_c_drawableTop);
        drawableBottom = typedArray.getDrawable(R.styleable.mDrawTextView_dt_d_drawableBottom);
        drawableLeft = typedArray.getDrawable(R.styleable.mDrawTextView_dt_e_drawableLeft);
        drawableRight = typedArray.getDrawable(R.styleable.mDrawTextView_dt_f_drawableRight);
        // The drawables have already been taken out, so recycling the array here doesn't affect
        // them.
        typedArray.recycle();
        if (drawableLeft != null) {
            // setCompoundDrawables uses each drawable's existing bounds. With width 40, height 30
            // and marginTop 5, the bounds become (0, 5, 40, 35).
            drawableLeft.setBounds(0, (int) marginTop, (int) width, (int) (height + marginTop));
        }
        if (drawableTop != null) {
            drawableTop.setBounds(0, (int) marginTop, (int) width, (int) (height + marginTop));
        }
        if (drawableBottom != null) {
            drawableBottom.setBounds(0, (int) marginTop, (int) width, (int) (height + marginTop));
        }
        if (drawableRight != null) {
            drawableRight.setBounds(0, (int) marginTop, (int) width, (int) (height + marginTop));
        }
        // A null argument leaves that side with no drawable.
        setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }

    /**
     * Passing null for the other three sides clears any left, right or bottom drawable that was
     * already showing.
     */
    public void setDrawableTop(@DrawableRes int drawable) {
        Drawable drawable1 = getResources().getDrawable(drawable);
        if (drawable1 == null) {
            Log.d("ContentValues", "setDrawableTop: null");
            Toast.makeText(mContext, "Drawble is null", Toast.LENGTH_SHORT).show();
        }
        drawable1.setBounds(0, (int) marginTop, (int) width, (int) (height + marginTop));
        setCompoundDrawables(null, drawable1, null, null);
    }

    /**
     * Uses the same sizing as setDrawableTop but places the drawable left of the text, clearing
     * the other sides.
     */
    public void setDrawableLeft(@DrawableRes int drawable) {
        Drawable drawable1 = getResources().getDrawable(drawable);
        if (drawable1 == null) {
            Log.d("ContentValues", "setDrawableTop: null");
            Toast.makeText(mContext, "Drawble is null", Toast.LENGTH_SHORT).show();
        }
        drawable1.setBounds(0, (int) marginTop, (int) width, (int) (height + marginTop));
        setCompoundDrawables(drawable1, null, null, null);
    }
}
