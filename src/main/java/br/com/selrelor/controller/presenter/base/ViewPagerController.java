/*
 * Adds page-switch forwarding to BaseController. The constructor also requires the context to
 * implement the presenter Base interface and keeps it for onSwitchPage. The superclass
 * constructor, including its onViewCreated call, runs before this extra check.
 */
package br.com.selrelor.controller.presenter.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

public abstract class ViewPagerController<T extends View> extends BaseController<T>
        implements Base {

    // Properties

    private Base base;


    // Constructors

    public ViewPagerController(@NonNull Context context, @NonNull T view) {
        super(context, view);

        if (!(context instanceof Base)) {
            throw new RuntimeException(context.toString() +
                    " must implement package br.com.selrelor.controller.activity.base.Base interface");
        }
        this.base = (Base) context;
    }

    @Override
    public void onSwitchPage(int position) {
        base.onSwitchPage(position);
    }

}
