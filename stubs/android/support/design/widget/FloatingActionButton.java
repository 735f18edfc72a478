/*
    Stand-in for the design support library's FloatingActionButton, which no registry
    reached here serves: a plain ImageButton with the constructor that layout inflation calls,
    which writes its content description over its image as its word.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This stub has only the two-argument constructor; the library class also has one- and
     * three-argument ones.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        setMinimumWidth((int) paint.measureText(String.valueOf(getContentDescription())) + getPaddingLeft() + getPaddingRight());
        setMinimumHeight((int) paint.getTextSize() * 2 + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stub draws the content description as text over the image, which the library's
        // FloatingActionButton never does.
        canvas.drawText(String.valueOf(getContentDescription()), getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
