/*
    Stand-in for the design support library's FloatingActionButton, which no registry
    reached here serves: a plain ImageButton with the constructor that layout inflation calls.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
