/*
 * Subclass of FragmentNyKontroll that wires view lookup and bean storage into the fragment
 * lifecycle. During onCreate it puts its own notifier in place, so that init_ registers this
 * fragment as a listener on that notifier. onCreateView keeps the root view, and onViewCreated
 * fires the notifier, which calls onViewChanged to bind fragmentContainer from that root.
 * onDestroyView clears both references, and builder() creates instances with the builder's
 * argument bundle attached.
 */
package se.garberia.audit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.R;

public final class FragmentNyKontroll_
    extends FragmentNyKontroll
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_= new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_ so that registerOnViewChangedListener attaches to this
        // fragment's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView or after onDestroyView, because contentView_ is null then;
     * the cast is unchecked, so a wrong type only fails where the result is used.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass layout takes precedence, and fragment_ny_kontroll is inflated only when
        // it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ny_kontroll, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing both fields keeps the destroyed view hierarchy from being held until the next
        // onCreateView.
        fragmentContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super, so the base class sees the view before onViewChanged binds
        // fragmentContainer.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentNyKontroll_ .FragmentBuilder_ builder() {
        return new FragmentNyKontroll_ .FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Yields null if the layout has no fragment_container; a view of another type there throws
        // ClassCastException.
        fragmentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_container));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentNyKontroll>
    {


        @Override
        public FragmentNyKontroll build() {
            FragmentNyKontroll_ fragment_ = new FragmentNyKontroll_();
            // args is the bundle collected by the FragmentBuilder base class.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
