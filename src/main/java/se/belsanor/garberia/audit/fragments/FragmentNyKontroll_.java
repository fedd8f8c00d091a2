/*
 * Subclass of FragmentNyKontroll that connects the fragment's view and a bean map, keyed by class,
 * through the AndroidAnnotations runtime. onCreate registers this fragment as a listener on its
 * own notifier. onCreateView keeps the root view, and onViewCreated fires the notifier so
 * onViewChanged can find fragmentContainer inside that root. onDestroyView clears both the root
 * and fragmentContainer, so lookups return null until a new view is created. Instances come from
 * builder(), which hands its arguments bundle to the fragment.
 */
package se.belsanor.garberia.audit.fragments;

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

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is current only while init_ and super.onCreate run, so the
        // registration in init_ lands on it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; only a null result falls back to inflating
        // fragment_ny_kontroll without attaching it to the container.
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
        // Clearing the container along with the root leaves neither field pointing into the
        // destroyed view hierarchy.
        fragmentContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated, when contentView_ is already set, so onViewChanged
        // can find the container.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public<T extends Object> T getBean(Class<T> beanClass) {
        // A class that was never put yields null; the unchecked cast relies on putBean storing
        // each bean under its own class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast expects a LinearLayout under this id; if the id is absent from the root,
        // fragmentContainer becomes null.
        fragmentContainer = ((LinearLayout) hasViews.internalFindViewById(se.garberia.audit.R.id.fragment_container));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentNyKontroll>
    {


        @Override
        public FragmentNyKontroll build() {
            // build always returns the subclass, typed as FragmentNyKontroll, with the builder's
            // arguments set on it.
            FragmentNyKontroll_ fragment_ = new FragmentNyKontroll_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
