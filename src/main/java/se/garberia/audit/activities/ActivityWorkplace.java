/*
 * Lets the user pick a workplace by stepping down a tree of organizations, units and objects, or
 * by searching all of them at once, and then hands the chosen object to the application's main
 * screen. refreshData loads the organizations off the UI thread. makeFlatList flattens the whole
 * tree for search and lookup. setRecyclerView and setStartList then build the first level. Each
 * shown level is a (title, rows) pair kept in lists, with the last pair on screen: clicks and
 * searches push pairs, and Back and clearing a search pop them. Choosing an object resolves its
 * flat-list entry and its organization's data before navigating.
 */
package se.garberia.audit.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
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
import android.widget.EditText;
import android.widget.ImageView;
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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;
import se.garberia.audit.adapters.AdapterRecyclerViewWorkplace;
import se.garberia.audit.enums.WorkplaceType;
import se.garberia.audit.model.Organization;
import se.garberia.audit.model.OrganizationObject;
import se.garberia.audit.model.OrganizationUnit;
import se.garberia.audit.model.OrganizationalData;
import se.garberia.audit.model.SharedPreferenceBean;
import se.garberia.audit.model.Workplace;
import se.garberia.audit.service.LoginService;

/**
 * Receives row taps from the workplace adapter itself, so onItemClick is the entry point for every
 * selection made in the list.
 */
@EActivity(R.layout.activity_workplace)
public class ActivityWorkplace extends AppCompatActivity implements AdapterRecyclerViewWorkplace.OnItemClickListener {

    @ViewById(R.id.recyclerview)
    RecyclerView recyclerView;
    @App
    public ApplicationAudit application;
    @ViewById(R.id.progress)
    public View mProgressView;
    /**
     * Assigned in onCreateOptionsMenu; the touch listener and onItemClick both use it, so they
     * rely on the menu having been created.
     */
    SearchView searchView;

    @Bean
    public LoginService loginService;
    @Bean
    public SharedPreferenceBean sharedPreferencesBean;
    @Bean
    AdapterRecyclerViewWorkplace workplaceAdapter;

    /**
     * Result of the last load; the org-data lookups in onItemClick and setStartList match a
     * workplace's customer id against these ids.
     */
    List<Organization> organizations;
    /**
     * Every organization, unit and object in depth-first order, built by makeFlatList; searched by
     * searchFlatList and used to find the full entry for a chosen object.
     */
    ArrayList<Workplace> flatList = new ArrayList<>();
    /**
     * The pair a search placed in lists, or null when no search result is on the stack; it is
     * removed by identity before a new search adds its own.
     */
    Pair<String, ArrayList<Workplace>> searchResult;
    MenuItem searchMenu;
    /**
     * Navigation stack: each pair is a level's title and rows, the last element is the level on
     * screen, and the start level is added with addFirst so it stays at the bottom.
     */
    LinkedList<Pair<String, ArrayList<Workplace>>> lists = new LinkedList<>();
    /**
     * Set by the first Back press at the root and reset by a delayed task three seconds later; a
     * second press while it is set finishes the activity.
     */
    private boolean exit = false;
    @Extra("ID")
    String adminCustomerGUID;

    @AfterViews
    void init() {
        // init also runs again from onActivityResult, so the stack is emptied before the reload
        // adds a fresh start level.
        lists.clear();

        getSupportActionBar().setTitle("");

        // Touching the list collapses an open search; returning false lets the RecyclerView still
        // handle the touch for scrolling and clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(searchView.isEnabled()){
                    searchView.clearFocus();
                    searchView.onActionViewCollapsed();
                    searchMenu.collapseActionView();
                }
                return false;
            }
        });

        // The list stays hidden behind the progress view until setRecyclerView runs after the
        // load.
        recyclerView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        refreshData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.search);
        // Kept so onItemClick and the touch listener can collapse the search action view.
        searchMenu = menuItem;
        if (menuItem != null) {
            tintMenuIcon(this, menuItem, R.color.colorAccent);
        }

        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Submit and every text change run the same filter, so the results follow typing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                searchFlatList(text);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                searchFlatList(text);
                return false;
            }
        });

        searchView.setQueryHint(getResources().getString(R.string.search));

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the search result leaves the stack; the collapse below then shows the level
                // under it again.
                lists.remove(searchResult);
                searchResult = null;
                EditText searchText = (EditText) findViewById(R.id.search_src_text);
                searchText.setText("");
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                menuItem.collapseActionView();
            }
        });


        // on collapse without an active search, show the last list again
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // While a search result is set, the shown results stay; only after searchResult is
                // cleared, by the close button or by shortening the query, does a collapse restore
                // the top level.
                if (searchResult == null) {
                    if (lists.size() > 0) {
                        String title = lists.getLast().first;
                        getSupportActionBar().setTitle(title);
                        workplaceAdapter.replaceDataset(lists.getLast().second);
                    }

                }
                return true;
            }
        });

        return true;
    }

    /**
     * A non-empty admin GUID loads only that customer's organizations, otherwise getOrganizations
     * is called with null. makeFlatList must finish before setRecyclerView so that searches and
     * lookups see the new tree.
     */
    @Background
    public void refreshData() {
        if (adminCustomerGUID != null && !adminCustomerGUID.isEmpty()) {
            organizations = loginService.getOrganization(adminCustomerGUID);
        }else{
            organizations = loginService.getOrganizations(null);
        }
        makeFlatList(organizations);
        setRecyclerView();
    }

    @UiThread
    void setRecyclerView() {
        mProgressView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        workplaceAdapter.setOnItemClickListener(this);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(workplaceAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Each organization becomes one top-level row; setStartList decides whether this level is
        // shown or skipped.
        List<Workplace> startList = new ArrayList<>();
        for (Organization org : organizations) {
            startList.add(makeWorkplaceFromOrganization(org));
        }
        setStartList(getResources().getString(R.string.search), startList);

    }

    /**
     * Copies by writing the organization to JSON and reading it back as a Workplace, so only
     * fields with matching JSON names in Workplace carry over; the type is then set explicitly.
     */
    public Workplace makeWorkplaceFromOrganization(Organization org) {
        Gson gson = new Gson();
        Workplace workplace = gson.fromJson(gson.toJson(org), Workplace.class);
        workplace.setWorkplaceType(WorkplaceType.ORGANIZATION);
        return workplace;
    }

    public Workplace makeWorkplaceFromOrganizationUnit(OrganizationUnit orgUnit) {
        Gson gson = new Gson();
        Workplace workplace = gson.fromJson(gson.toJson(orgUnit), Workplace.class);
        workplace.setWorkplaceType(WorkplaceType.UNIT);
        return workplace;
    }

    public Workplace makeWorkplaceFromOrganizationObject(OrganizationObject orgObj) {
        Gson gson = new Gson();
        Workplace workplace = gson.fromJson(gson.toJson(orgObj), Workplace.class);
        workplace.setWorkplaceType(WorkplaceType.OBJECT);
        // The display name is taken from mchName by hand after the JSON copy.
        workplace.setName(orgObj.getMchName());
        return workplace;
    }

    /**
     * Shows a start level and skips levels that hold a single entry. For example, several
     * organizations are shown as they are. One organization with two units shows those units under
     * the organization's name. One organization with a single object and no units opens that
     * object directly. The list is cast to ArrayList, so callers must pass one, and in the
     * single-entry case it is cleared and refilled in place.
     */
    @UiThread
    void setStartList(final String title, final List<Workplace> workplaces) {
        // An empty load adds no level, which leaves lists empty and the list blank.
        if (workplaces.size() == 0) {
            return;
        } else if (workplaces.size() > 1) {
            lists.addFirst(new Pair<>(title, (ArrayList<Workplace>) workplaces));
            getSupportActionBar().setTitle(title);
            workplaceAdapter.replaceDataset(workplaces);
        } else {
            Workplace onlyWorkplace = workplaces.get(0);
            String newTitle = workplaces.get(0).getName();
            // The same list is reused for the next level, so the caller's list no longer holds the
            // organization afterwards.
            workplaces.clear();
            // A unit is a level worth showing even as the only child, while a lone object is
            // opened directly.
            boolean hasUnit = false;
            if (onlyWorkplace.getOrganizationUnits() != null && onlyWorkplace.getOrganizationUnits().size() > 0) {
                for (OrganizationUnit ou : onlyWorkplace.getOrganizationUnits()) {
                    workplaces.add(makeWorkplaceFromOrganizationUnit(ou));
                    hasUnit = true;
                }

            }
            if (onlyWorkplace.getOrganizationObjects() != null && onlyWorkplace.getOrganizationObjects().size() > 0) {
                for (OrganizationObject oo : onlyWorkplace.getOrganizationObjects()) {
                    workplaces.add(makeWorkplaceFromOrganizationObject(oo));
                }
            }
            if (workplaces.size() == 0) {
                // An entry without units or objects is shown as it is.
                workplaces.add(onlyWorkplace);
                lists.addFirst(new Pair<>(title, (ArrayList<Workplace>) workplaces));
                getSupportActionBar().setTitle(title);
                workplaceAdapter.replaceDataset(workplaces);
            } else if (workplaces.size() > 1 || hasUnit) {
                // Recurses with the parent's name as title; when running as the subclass, the call
                // is queued on the UI thread again, so each nested level is handled in a later
                // pass.
                setStartList(newTitle, workplaces);
            } else if (workplaces.size() == 1) {
                Workplace selectedWorkplace = workplaces.get(0);
                OrganizationalData orgData = new OrganizationalData();
                // Resolves the flat-list entry with the same name and id, as onItemClick does for
                // a chosen object; if several match, the last one wins.
                for (Workplace workplace : flatList) {
                    if (workplace.getName().equals(selectedWorkplace.getName()) && workplace.getId().equals(selectedWorkplace.getId())) {
                        selectedWorkplace = workplace;
                    }
                }
                // Finds the organization whose id equals the object's customer id; without a
                // match, an empty OrganizationalData is passed on.
                for (Organization organization : organizations) {
                    if (organization.getId().equals(selectedWorkplace.getCustomerId())) {
                        orgData = organization.getOrganizationalData();
                    }
                }
                workplaceAdapter.replaceDataset(workplaces);
                // The chosen object's users are attached to the organization's data before
                // navigating.
                orgData.setUsers(selectedWorkplace.getUsers());
                application.goToMain(this, selectedWorkplace, orgData);
            }
        }
    }

    @Override
    public void onItemClick(Workplace selected) {
        // Organizations and units open a new level listing their units first and then their
        // objects; objects are resolved and opened in the main screen.
        if (selected.getWorkplaceType() == WorkplaceType.UNIT || selected.getWorkplaceType() == WorkplaceType.ORGANIZATION) {
            List<OrganizationUnit> ous = selected.getOrganizationUnits();
            List<Workplace> newList = new ArrayList<>();
            if (selected.getOrganizationUnits() != null) {
                for (OrganizationUnit ou : ous) {
                    newList.add(makeWorkplaceFromOrganizationUnit(ou));
                }
            }
            if (selected.getOrganizationObjects() != null) {
                for (OrganizationObject oo : selected.getOrganizationObjects()) {
                    newList.add(makeWorkplaceFromOrganizationObject(oo));
                }
            }
            String title = selected.getName();
            getSupportActionBar().setTitle(title);
            // Pushed as the new top, so Back returns to the level the click came from.
            lists.addLast(new Pair<>(title, (ArrayList<Workplace>) newList));
            workplaceAdapter.replaceDataset(newList);
        } else {
            //get the original version
            for (Workplace workplace : flatList) {
                // Every flat-list entry needs a non-null name here; the last entry matching both
                // name and id replaces the clicked row.
                if (workplace.getName().equals(selected.getName()) && workplace.getId().equals(selected.getId())) {
                    selected = workplace;
                }
            }
            OrganizationalData orgData = new OrganizationalData();
            for (Organization organization : organizations) {
                if (organization.getId().equals(selected.getCustomerId())) {
                    orgData = organization.getOrganizationalData();
                }
            }
            orgData.setUsers(selected.getUsers());
            application.goToMain(this, selected, orgData);
        }
        // Clearing the query runs searchFlatList with an empty string, which changes nothing, so a
        // search result already in lists stays below the new level and Back returns to it.
        searchView.setQuery("", false);
        searchView.onActionViewCollapsed();
        searchMenu.collapseActionView();
    }

    /**
     * Builds into a local list and assigns the field only once the list is complete. Order is
     * depth-first with objects before units at each node: organization A holding object O1 and
     * unit U1, which holds object O2, gives [A, O1, U1, O2]. Organization rows get no customer id
     * here.
     */
    public void makeFlatList(List<Organization> newOrganizations) {
        ArrayList<Workplace> flatList = new ArrayList<>();

        for (Organization newOrganization : newOrganizations) {
            Workplace workplace = new Workplace();

            workplace.setId(newOrganization.getId());
            workplace.setName(newOrganization.getName());
            workplace.setAddress1(newOrganization.getAddress1());
            workplace.setZipCode(newOrganization.getZipCode());
            workplace.setCity(newOrganization.getCity());
            workplace.setCountry(newOrganization.getCountry());
            workplace.setOrganizationObjects(newOrganization.getOrganizationObjects());
            workplace.setWorkplaceType(WorkplaceType.ORGANIZATION);
            workplace.setOrganizationUnits(newOrganization.getOrganizationUnits());
            flatList.add(workplace);

            if (workplace.getOrganizationObjects() != null) {
                addObjectsToFlatList(flatList, workplace.getOrganizationObjects());
            }
            if (workplace.getOrganizationUnits() != null) {
                addUnitsToFlatList(flatList, workplace.getOrganizationUnits());
            }
        }

        this.flatList = flatList;
    }

    /**
     * Recurses into each unit's own units, so nesting of any depth is flattened; null units are
     * skipped, and the list passed in is appended to and returned.
     */
    public ArrayList<Workplace> addUnitsToFlatList(ArrayList<Workplace> flatList, List<OrganizationUnit> orgUnits) {
        for (OrganizationUnit newOrgUnit : orgUnits) {
            if (newOrgUnit != null) {
                Workplace orgUnit = new Workplace();
                orgUnit.setId(newOrgUnit.getId());
                orgUnit.setCustomerId(newOrgUnit.getCustomerId());
                orgUnit.setName(newOrgUnit.getName());
                orgUnit.setWorkplaceType(WorkplaceType.UNIT);
                orgUnit.setOrganizationObjects(newOrgUnit.getOrganizationObjects());
                orgUnit.setOrganizationUnits(newOrgUnit.getOrganizationUnits());
                flatList.add(orgUnit);
                if (orgUnit.getOrganizationObjects() != null) {
                    addObjectsToFlatList(flatList, orgUnit.getOrganizationObjects());
                }
                if (orgUnit.getOrganizationUnits() != null) {
                    addUnitsToFlatList(flatList, orgUnit.getOrganizationUnits());
                }
            }
        }
        return flatList;
    }

    /**
     * Each object keeps its mchCode, six address lines and users, which the search and the main
     * screen read; the list passed in is appended to and returned.
     */
    public ArrayList<Workplace> addObjectsToFlatList(ArrayList<Workplace> flatList, List<OrganizationObject> objects) {
        for (OrganizationObject newObject : objects) {
            Workplace object = new Workplace();
            object.setId(newObject.getId());
            object.setMchCode(newObject.getMchCode());
            object.setCustomerId(newObject.getCustomerId());
            object.setName(newObject.getMchName());
            object.setAddress1(newObject.getAddress1());
            object.setAddress2(newObject.getAddress2());
            object.setAddress3(newObject.getAddress3());
            object.setAddress4(newObject.getAddress4());
            object.setAddress5(newObject.getAddress5());
            object.setAddress6(newObject.getAddress6());
            object.setWorkplaceType(WorkplaceType.OBJECT);
            object.setUsers(newObject.getUsers());
            flatList.add(object);
        }
        return flatList;
    }

    /**
     * Lowercases and trims the query. Queries of three or more characters filter the flat list,
     * and a drop to exactly two characters leaves the search. For example, typing abc pushes a
     * result level and typing abcd replaces it. Deleting back to ab removes the result and shows
     * the previous level again. Queries of one character or empty queries change nothing.
     */
    public void searchFlatList(String text) {
        text = text.toLowerCase().trim();
        if (text.length() >= 3) {
            // At most one search result sits in lists at a time.
            if (searchResult != null) {
                lists.remove(searchResult);
                searchResult = null;
            }
            List<Workplace> newList = new ArrayList<>();

            // The first matching field adds the entry, so each workplace appears at most once;
            // matches are case-insensitive substrings, and null fields are skipped.
            for (Workplace newWorkplace : flatList) {
                if (newWorkplace.getCustomerId() != null && newWorkplace.getCustomerId().toLowerCase().contains(text)) {
                    newList.add(newWorkplace);
                } else if (newWorkplace.getName() != null && newWorkplace.getName().toLowerCase().contains(text)) {
                    newList.add(newWorkplace);
                } else if (newWorkplace.getMchCode() != null && newWorkplace.getMchCode().toLowerCase().contains(text)) {
                    newList.add(newWorkplace);
                } else if (newWorkplace.getAddress1() != null && newWorkplace.getAddress1().toLowerCase().contains(text)) {
                    newList.add(newWorkplace);
                } else if (newWorkplace.getAddress2() != null && newWorkplace.getAddress2().toLowerCase().contains(text)) {
                    newList.add(newWorkplace);
                } else if (newWorkplace.getAddress3() != null && newWorkplace.getAddress3().toLowerCase().contains(text)) {
                    newList.add(newWorkplace);
                } else if (newWorkplace.getAddress4() != null && newWorkplace.getAddress4().toLowerCase().contains(text)) {
                    newList.add(newWorkplace);
                } else if (newWorkplace.getAddress5() != null && newWorkplace.getAddress5().toLowerCase().contains(text)) {
                    newList.add(newWorkplace);
                } else if (newWorkplace.getAddress6() != null && newWorkplace.getAddress6().toLowerCase().contains(text)) {
                    newList.add(newWorkplace);
                } else if (newWorkplace.getZipCode() != null && newWorkplace.getZipCode().toLowerCase().contains(text)) {
                    newList.add(newWorkplace);
                } else if (newWorkplace.getCity() != null && newWorkplace.getCity().toLowerCase().contains(text)) {
                    newList.add(newWorkplace);
                } else if (newWorkplace.getCountry() != null && newWorkplace.getCountry().toLowerCase().contains(text)) {
                    newList.add(newWorkplace);
                }
            }
            // An empty result is shown but not pushed, which leaves searchResult null so
            // collapsing the search restores the previous level.
            if (newList.size() > 0) {
                searchResult = new Pair<>(getResources().getString(R.string.search), (ArrayList<Workplace>) newList);
                lists.addLast(searchResult);
            }
            getSupportActionBar().setTitle(getResources().getString(R.string.search));
            workplaceAdapter.replaceDataset(newList);
        } else if (text.length() == 2 && searchResult != null) {
            lists.remove(searchResult);
            if (lists.size() > 0) {
                getSupportActionBar().setTitle(lists.getLast().first);
                workplaceAdapter.replaceDataset(lists.getLast().second);
            }
            searchResult = null;
        }
    }

    /**
     * Wraps the icon with DrawableCompat so the tint can be applied, then sets the wrapped
     * drawable back on the item; color is a color resource id.
     */
    public static void tintMenuIcon(Context context, MenuItem item, final int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(color));
        item.setIcon(wrapDrawable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // With no level loaded, an admin is sent back as if pressing Back; otherwise a successful
        // result reloads everything through init.
        if (lists.size() < 1 && sharedPreferencesBean.getIsAdmin()) {
            onBackPressed();
        } else if (resultCode == RESULT_OK) {
            init();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Admins are sent to the admin search on every Back press, and the stack handling below
        // still runs afterwards.
        if (sharedPreferencesBean.getIsAdmin()) {
            application.gotoAdminSearch();
        }

        // With more than one level, the top is popped and the level beneath it is shown.
        if (lists.size() > 1) {
            lists.removeLast();
            String title = lists.getLast().first;
            getSupportActionBar().setTitle(title);
            workplaceAdapter.replaceDataset(lists.getLast().second);
        } else {
            // At the root, a non-admin must press Back twice within three seconds, while an admin
            // finishes at once.
            if (!exit && !sharedPreferencesBean.getIsAdmin()) {
                Toast.makeText(this, getResources().getString(R.string.press_back_to_exit), Toast.LENGTH_SHORT).show();
                exit = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 3 * 1000);
            } else {
                // Finishing reports RESULT_OK to the caller.
                setResult(RESULT_OK, new Intent("result"));
                finish();
            }
        }
    }
}
