/*
 * Admin screen for finding a customer organization by name and opening it as a workplace. A
 * submitted query of at least three characters starts search on a background thread, which asks
 * LoginService for organizations. Each result is copied into a Workplace marked ORGANIZATION and
 * shown in the list, and tapping one hands its id to the application's gotoWorkplace. The
 * generated subclass runs onSearch, initAdapter, setRecyclerView and setStartList on the main
 * thread. The lists field keeps the titled list last shown, so it can be restored when the search
 * box collapses.
 */
package se.belsanor.garberia.audit.activities;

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

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit;
import se.belsanor.garberia.audit.adapters.AdapterRecyclerViewWorkplace;
import se.belsanor.garberia.audit.enums.WorkplaceType;
import se.belsanor.garberia.audit.model.Organization;
import se.belsanor.garberia.audit.model.Workplace;
import se.belsanor.garberia.audit.service.LoginService;

@EActivity(R.layout.activity_workplace)
public class ActivityAdminSearch extends AppCompatActivity implements AdapterRecyclerViewWorkplace.OnItemClickListener {
	@Bean
	public LoginService loginService;
	@App
	public ApplicationAudit application;
	@Bean
	AdapterRecyclerViewWorkplace workplaceAdapter;
	@ViewById(R.id.recyclerview)
	RecyclerView recyclerView;
	@ViewById(R.id.noresult)
	TextView noResult;
	@ViewById(R.id.progress)
	public View mProgressView;
	/**
	 * Both are set in onCreateOptionsMenu; the touch, close and collapse listeners rely on them.
	 */
	MenuItem searchMenu;
	SearchView searchView;
	List<Organization> organizations;
	/**
	 * Pairs of a title and a workplace list. In this class only setStartList adds to it, and it
	 * clears it first, so it holds at most one entry.
	 */
	LinkedList<Pair<String, ArrayList<Workplace>>> lists = new LinkedList<>();

	@AfterViews
	void init() {
		// Cleared because init runs again each time the content view is set.
		lists.clear();
		getSupportActionBar().setTitle(getResources().getString(R.string.search_to_choose_customer));
		// Touching the list collapses the search box; returning false lets the list still handle
		// the touch and scroll.
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (searchView.isEnabled()) {
					searchView.clearFocus();
					searchView.onActionViewCollapsed();
					searchMenu.collapseActionView();
				}
				return false;
			}
		});

		recyclerView.setVisibility(View.GONE);
		mProgressView.setVisibility(View.GONE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		initAdapter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);

		searchMenu = menu.findItem(R.id.search);
		if (searchMenu != null) {
			ActivityWorkplace.tintMenuIcon(this, searchMenu, R.color.colorAccent);
		}

		searchView = (SearchView)
				menu.findItem(R.id.search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Short queries only show a toast. For example, "ab" is refused while "abc" starts
				// a search. Returning true consumes the submit, and returning false after a search
				// leaves the SearchView's default submit handling in place.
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
		});
		searchView.setQueryHint(getResources().getString(R.string.at_least_3_characters_or_customernumber));

		// The close button is looked up by the support library's own view id.
		ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

		// Walk the SearchView's inner layouts down to its text field to shrink the text
		LinearLayout searchLayout = (LinearLayout) searchView.getChildAt(0);
		// The fixed child indexes 2, 1 and 0 rely on the order of the support SearchView's
		// internal layouts; a different order would make these casts fail.
		searchLayout = (LinearLayout) searchLayout.getChildAt(2);
		searchLayout = (LinearLayout) searchLayout.getChildAt(1);
		AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchLayout.getChildAt(0);
		autoComplete.setTextSize(14);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is cleared both in the edit field and in the SearchView's query before
				// the box collapses.
				EditText searchText = (EditText) findViewById(R.id.search_src_text);
				searchText.setText("");
				searchView.setQuery("", false);
				searchView.onActionViewCollapsed();
				searchMenu.collapseActionView();
			}
		});

		MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// When the box collapses, the last saved title and list are shown again; if no
				// search has filled lists yet, the current list stays as it is. Returning true
				// allows the collapse.
				if (lists.size() > 0) {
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
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	@UiThread
	public void onSearch() {
		recyclerView.setVisibility(View.GONE);
		mProgressView.setVisibility(View.VISIBLE);
		noResult.setVisibility(View.GONE);;
	}

	@UiThread
	void initAdapter() {
		// A vertical list that does not take part in nested scrolling.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(workplaceAdapter);
		recyclerView.setNestedScrollingEnabled(false);
	}

	@Override
	public void onItemClick(Workplace workplace) {
		// gotoWorkplace clears the task, so this screen is not left on the back stack.
		application.gotoWorkplace(workplace.getId());
	}

	/**
	 * Runs on a background thread. onSearch and setRecyclerView are each passed to the main thread
	 * in that order, so the progress view appears before the results replace it.
	 */
	@Background
	public void search(String name) {
		onSearch();
		organizations = loginService.getOrganizations(name);
		setRecyclerView();
	}

	@UiThread
	void setRecyclerView() {
		mProgressView.setVisibility(View.GONE);
		// An empty result shows the no-result text, and the list stays hidden from onSearch.
		if (organizations.size() < 1) {
			noResult.setVisibility(View.VISIBLE);
		} else {
			noResult.setVisibility(View.GONE);

			recyclerView.setVisibility(View.VISIBLE);
			workplaceAdapter.setOnItemClickListener(this);
			recyclerView.setHasFixedSize(true);
			List<Workplace> workplaces = new ArrayList<>();
			for (Organization organization : organizations) {
				Workplace workplace = makeWorkplaceFromOrganization(organization);
				workplaces.add(workplace);
			}

			String title = getResources().getString(R.string.choose_customer);
			setStartList(title, workplaces);
		}
	}

	/**
	 * The Gson round trip copies each field of the organization whose JSON name matches a
	 * Workplace field; Workplace fields with no match keep their defaults.
	 */
	public Workplace makeWorkplaceFromOrganization(Organization organization) {
		Gson gson = new Gson();
		Workplace workplace = gson.fromJson(gson.toJson(organization), Workplace.class);
		workplace.setWorkplaceType(WorkplaceType.ORGANIZATION);
		return workplace;
	}

	@UiThread
	void setStartList(String title, List<Workplace> workplaces) {
		// An empty list leaves the title and current data unchanged. The cast holds for
		// setRecyclerView, which passes an ArrayList.
		if (workplaces.size() >= 1) {
			lists.clear();
			lists.addFirst(new Pair<>(title, (ArrayList<Workplace>) workplaces));
			getSupportActionBar().setTitle(title);

			workplaceAdapter.replaceDataset(workplaces);
			workplaceAdapter.notifyDataSetChanged();
		}
	}
}
