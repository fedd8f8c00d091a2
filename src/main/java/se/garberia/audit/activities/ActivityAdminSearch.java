/*
 * Admin screen for finding a customer organisation. The user submits a query of at least three
 * characters in the action bar search view. The search runs on a background thread through
 * LoginService, and the results appear in a RecyclerView. Organisations are copied into Workplace
 * objects tagged ORGANIZATION, so the shared workplace adapter can show them. The shown list and
 * its title are kept in lists, which puts the view back when the search collapses. Tapping an item
 * asks the application to open the workplace screen for its id.
 */
package se.garberia.audit.activities;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;
import se.garberia.audit.adapters.AdapterRecyclerViewWorkplace;
import se.garberia.audit.enums.WorkplaceType;
import se.garberia.audit.model.Organization;
import se.garberia.audit.model.Workplace;
import se.garberia.audit.service.LoginService;

/**
 * Reuses the workplace screen's layout and adapter, and receives item taps as that adapter's
 * listener.
 */
@EActivity(R.layout.activity_workplace)
public class ActivityAdminSearch extends AppCompatActivity implements AdapterRecyclerViewWorkplace.OnItemClickListener {

    @App
    public ApplicationAudit application;

    @Bean
    public LoginService loginService;

    @Bean
    AdapterRecyclerViewWorkplace workplaceAdapter;

    /**
     * History of (title, list) pairs; setStartList keeps at most one entry, and collapsing the
     * search shows the last entry again.
     */
    LinkedList<Pair<String, ArrayList<Workplace>>> lists = new LinkedList<>();

    @ViewById(R.id.recyclerview)
    RecyclerView recyclerView;

    @ViewById(R.id.progress)
    public View mProgressView;

    @ViewById(R.id.noresult)
    TextView noResult;

    /**
     * Both are set when the options menu is created, not when the views are bound.
     */
    SearchView searchView;
    MenuItem searchMenu;

    /**
     * Latest search result, written by search on the background thread and read by setRecyclerView
     * on the UI thread.
     */
    List<Organization> organizations;

    @AfterViews
    void init() {
        lists.clear();
        getSupportActionBar().setTitle(getResources().getString(R.string.search_to_choose_customer));
        // Touching the list while the search view is enabled drops its focus and collapses the
        // search action. Returning false still lets the RecyclerView handle the touch, for example
        // to scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (searchView.isEnabled()) {
                    searchView.clearFocus();
                    searchView.onActionViewCollapsed();
                    searchMenu.collapseActionView();
                }
                return false;
            }
        });

        // List and spinner start hidden; onSearch shows the spinner once a query is submitted.
        recyclerView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        initAdapter();
    }
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        searchMenu = menu.findItem(R.id.search);
        if (searchMenu != null) {
            ActivityWorkplace.tintMenuIcon(this, searchMenu, R.color.colorAccent);
        }

        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // A query shorter than three characters, for example "ab", only shows a
                        // toast, and returning true marks the submit as handled. A longer query
                        // starts the search and returns false, which leaves the SearchView's
                        // default submit behaviour in place.
                        if (query.length() < 3) {
                            alertText(getResources().getString(R.string.at_least_3_characters));
                            return true;
                        }
                        search(query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                }
        );

        searchView.setQueryHint(getResources().getString(R.string.at_least_3_characters_or_customernumber));

        final ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // Reach the search text field inside the SearchView layout to shrink its text size
        LinearLayout searchBar = (LinearLayout) searchView.getChildAt(0);
        // Walks fixed child positions of the SearchView layout: edit frame at index 2 of the bar,
        // search plate at 1, text field at 0. A different layout would make these casts fail.
        LinearLayout searchEditFrame = (LinearLayout) searchBar.getChildAt(2);
        LinearLayout searchPlate = (LinearLayout) searchEditFrame.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchPlate.getChildAt(0);
        autoComplete.setTextSize(14);
        // Clears both the raw text field and the query, then collapses the view and its menu item,
        // which also triggers the collapse listener below.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText searchText = (EditText) findViewById(R.id.search_src_text);
                searchText.setText("");
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                searchMenu.collapseActionView();
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Returning true lets the search action expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                //Reset view
                if (lists.size() > 0) {
                    // Runs only when a result list exists: the last title and workplaces replace
                    // whatever the adapter was showing. Returning true lets the collapse go ahead.
                    getSupportActionBar().setTitle(lists.getLast().first);
                    workplaceAdapter.replaceDataset(lists.getLast().second);
                    workplaceAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        return true;
    }

    public void alertText(String text) {
        Context context = this;
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /**
     * Loading state: list and empty message hidden, spinner shown. It runs on the UI thread
     * because search calls it from a background thread.
     */
    @UiThread
    public void onSearch() {
        recyclerView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        noResult.setVisibility(View.GONE);
    }

    /**
     * Vertical list with nested scrolling off, fed by the shared workplace adapter; the click
     * listener is attached only once results arrive.
     */
    @UiThread
    void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(workplaceAdapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Runs on a background thread. onSearch and setRecyclerView are posted to the UI thread, so
     * the spinner is queued before getOrganizations is called and the results after it returns.
     */
    @Background
    public void search(String value) {
        onSearch();
        organizations = loginService.getOrganizations(value);
        setRecyclerView();
    }

    @UiThread
    void setRecyclerView() {
        mProgressView.setVisibility(View.GONE);
        // An empty result only shows the no-result message and leaves the list hidden. Otherwise
        // every organisation is converted, and the converted list replaces the shown one.
        if (organizations.size() < 1) {
            noResult.setVisibility(View.VISIBLE);
        } else {
            noResult.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            workplaceAdapter.setOnItemClickListener(this);
            recyclerView.setHasFixedSize(true);

            List<Workplace> workplaces = new ArrayList<Workplace>();
            for (Organization o : organizations) {
                Workplace convertedOrg = makeWorkplaceFromOrganization(o);
                workplaces.add(convertedOrg);
            }
            setStartList(getResources().getString(R.string.choose_customer), workplaces);
        }
    }

    /**
     * Copies an organisation into a Workplace by serialising it to JSON and reading it back.
     * Fields with matching names carry over, and the rest are left unset by the copy. The type is
     * then set to ORGANIZATION.
     */
    public Workplace makeWorkplaceFromOrganization(Organization organization) {
        Gson gson = new Gson();
        String organizationJson = gson.toJson(organization);
        Workplace workplace = gson.fromJson(organizationJson, Workplace.class);
        workplace.setWorkplaceType(WorkplaceType.ORGANIZATION);
        return workplace;
    }

    /**
     * Does nothing for an empty list. Otherwise it resets the history to this single titled list
     * and shows the list and its title.
     */
    @UiThread
    void setStartList(String title, List<Workplace> newList) {
        if (newList.size() >= 1) {
            lists.clear();
            lists.addFirst(new Pair(title, newList));
            getSupportActionBar().setTitle(title);
            workplaceAdapter.replaceDataset(newList);
            workplaceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(Workplace workplace) {
        // Hands the tapped item's id to the application, which clears the task and opens the
        // workplace screen.
        application.gotoWorkplace(workplace.getId());
    }
}
