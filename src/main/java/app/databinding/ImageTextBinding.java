/*
 * Base for a generated binding over one layout that holds an image view and a text view, plus a
 * bindable integer position; subclasses decide how setPosition stores it and triggers a rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ImageTextBinding extends ViewDataBinding {
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView label;
    @Bindable
    protected int position;

    protected ImageTextBinding(Object _bindingComponent, View _root,
            int _localFieldCount, ImageView icon, TextView label) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.label = label;
    }

    public abstract void setPosition(int position);
}
