/*
 * Completes FragmentMenu at run time. Before the superclass onCreate runs, it assigns the primary
 * colour, the application and the login, checking-record and deviation services. Once the view
 * exists it inflates fragment_menu, binds both view fields and attaches both click handlers. It
 * also moves doLogout onto a background thread. View lookups go through contentView_, which is set
 * in onCreateView and cleared with the bound fields in onDestroyView.
 */
package se.belsanor.garberia.audit.fragments;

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

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit_;
import se.belsanor.garberia.audit.service.CheckingRecordService_;
import se.belsanor.garberia.audit.service.DeviationService_;
import se.belsanor.garberia.audit.service.LoginService_;

public final class FragmentMenu_
    extends FragmentMenu
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Receives the registration made in init_ and, from onViewCreated, drives onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers, then restores the previous one so
        // later registrations are not captured.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView or after onDestroyView, when there is no root view.
        return ((T)(contentView_ == null?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply the view; fragment_menu is inflated unattached only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing these two fields is what lets FragmentMenu's null checks skip the animation and
        // the button colouring once the view is gone.
        super.onDestroyView();
        contentView_ = null;
        fragmentContainer = null;
        changeWorkplaceButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needs the attached activity, which is why init_ runs from onCreate.
        colorPrimary = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        application = ApplicationAudit_.getInstance();
        checkingRecordService = CheckingRecordService_.getInstance_(getActivity());
        loginService = LoginService_.getInstance_(getActivity());
        deviationService = DeviationService_.getInstance_(getActivity(), this);
    }

    /**
     * A convenience builder for creating {@link FragmentMenu} fragment instances.
     * @see FragmentBuilder
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after contentView_ has been set, so the lookups find the
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fragmentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_container));
        changeWorkplaceButton = ((TextView) hasViews.internalFindViewById(R.id.changeworkplacebutton));
        // The logout button is looked up only to attach its listener; it is not kept in a field.
        View view_logoutbutton = hasViews.internalFindViewById(R.id.logoutbutton);
        // Listeners are attached only to views present in the layout, so a missing id causes no
        // error.
        if (changeWorkplaceButton!= null) {
            changeWorkplaceButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentMenu_.this.changeWorkplace();
                }
            });
        }
        if (view_logoutbutton!= null) {
            view_logoutbutton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentMenu_.this.logout();
                }
            });
        }
    }

    @Override
    public void doLogout() {
        // logout() and the dialog's Yes button call this from the UI thread. The superclass body
        // then runs on a background thread, and any Throwable goes to the default uncaught
        // exception handler.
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

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentMenu>
    {


        @Override
        public FragmentMenu build() {
            // build() always produces FragmentMenu_ carrying the builder's arguments.
            FragmentMenu_ fragment_ = new FragmentMenu_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
