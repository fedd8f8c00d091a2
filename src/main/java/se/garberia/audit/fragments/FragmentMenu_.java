/*
 * Extends FragmentMenu to inject its colour, application and three services, bind the container
 * and change-workplace button, and attach click listeners. onCreate installs this fragment's
 * notifier around init_, and onViewCreated fires it so that onViewChanged binds the views. Click
 * listeners for change workplace and log out are set when their views exist, and doLogout is moved
 * to a background executor. onDestroyView drops the bound views so the next view creation rebinds
 * them.
 */
package se.garberia.audit.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.ApplicationAudit_;
import se.garberia.audit.R;
import se.garberia.audit.service.CheckingRecordService_;
import se.garberia.audit.service.DeviationService_;
import se.garberia.audit.service.LoginService_;

public final class FragmentMenu_
        extends FragmentMenu
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is installed, so this fragment's own notifier is
        // swapped in and the previous one restored. Injection happens before super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null with no root view, so bindings in onViewChanged would all be null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; fragment_menu is inflated only when the parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the view references so that a detached fragment keeps nothing alive;
        // willBeDisplayed then leaves the button alone.
        super.onDestroyView();
        contentView_ = null;
        fragmentContainer = null;
        changeWorkplaceButton = null;
    }

    /**
     * Needs an attached activity, because every lookup uses getActivity() as its context.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Overwrites colorPrimary with the value resolved from the activity context.
        colorPrimary = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        application = ApplicationAudit_.getInstance();
        checkingRecordService = CheckingRecordService_.getInstance_(getActivity());
        loginService = LoginService_.getInstance_(getActivity());
        deviationService = DeviationService_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after the parent's onViewCreated has completed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentMenu_.FragmentBuilder_ builder() {
        return new FragmentMenu_.FragmentBuilder_();
    }

    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * The logout button is kept only as a local variable, for its listener. Each listener is
     * attached only when its view exists, so a layout without one of the ids silently loses that
     * action.
     */
    public void onViewChanged(HasViews hasViews) {
        fragmentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_container));
        changeWorkplaceButton = ((TextView) hasViews.internalFindViewById(R.id.changeworkplacebutton));
        View view_logoutbutton = hasViews.internalFindViewById(R.id.logoutbutton);
        if (changeWorkplaceButton!= null) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeWorkplace();
                }

            }
            ;
            changeWorkplaceButton.setOnClickListener(listener);
        }
        if (view_logoutbutton!= null) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logout();
                }

            }
            ;
            view_logoutbutton.setOnClickListener(listener);
        }
    }

    @Override
    public void doLogout() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentMenu_.super.doLogout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds FragmentMenu_ instances with the builder's accumulated arguments, so the wiring above
     * is always present.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentMenu_.FragmentBuilder_, FragmentMenu>
    {


        @Override
        public FragmentMenu build() {
            FragmentMenu_ fragment_ = new FragmentMenu_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
