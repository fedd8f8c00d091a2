/*
 * Lets the user browse a customer's organizations, units and objects level by level, search across
 * all of them, and open the main screen for one object. refreshData loads the organizations off
 * the UI thread. makeFlatList flattens every level into flatList for searching and lookups, and
 * setRecyclerView hands the top level to setStartList. The stack in lists holds one title/list
 * pair per level, with the level on screen at its end. setStartList adds the start level at the
 * front, onItemClick and searches push at the end, and back presses, the search close button and
 * two-character queries pop. searchView and searchMenu exist only once onCreateOptionsMenu has
 * run, and the touch listener, the search handlers and onItemClick all use them.
 */
package se.belsanor.garberia.audit.activities;

import android.app.Activity;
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

import se.garberia.audit.R;
import se.belsanor.garberia.audit.ApplicationAudit;
import se.belsanor.garberia.audit.adapters.AdapterRecyclerViewWorkplace;
import se.belsanor.garberia.audit.enums.WorkplaceType;
import se.belsanor.garberia.audit.model.Organization;
import se.belsanor.garberia.audit.model.OrganizationObject;
import se.belsanor.garberia.audit.model.OrganizationUnit;
import se.belsanor.garberia.audit.model.OrganizationalData;
import se.belsanor.garberia.audit.model.SharedPreferenceBean;
import se.belsanor.garberia.audit.model.Workplace;
import se.belsanor.garberia.audit.service.LoginService;

@EActivity(R.layout.activity_workplace)
public class ActivityWorkplace extends AppCompatActivity implements AdapterRecyclerViewWorkplace.OnItemClickListener {

  @App
  public ApplicationAudit application;

  @ViewById(R.id.progress)
  public View mProgressView;

  @Bean
  public LoginService loginService;

  @Bean
  public SharedPreferenceBean sharedPreferencesBean;

  @Bean
  AdapterRecyclerViewWorkplace workplaceAdapter;

  @ViewById(R.id.recyclerview)
  RecyclerView recyclerView;

  /**
   * Optional customer id from the "ID" extra; when it is present and non-empty, refreshData loads
   * only that customer's organization instead of all organizations.
   */
  @Extra("ID")
  String adminCustomerGUID;

  /**
   * Loaded by refreshData; also searched by id for the organizational data handed to the main
   * screen.
   */
  List<Organization> organizations;

  /**
   * Navigation stack of title/list pairs: the last pair is the level on screen, and its size
   * decides whether back pops a level or leaves.
   */
  LinkedList<Pair<String, ArrayList<Workplace>>> lists = new LinkedList<>();

  SearchView searchView;
  /**
   * Every organization, unit and object in one depth-first list, used for searching and to swap a
   * chosen entry for its flat copy.
   */
  ArrayList<Workplace> flatList = new ArrayList<>();
  /**
   * The pair the current search pushed onto lists, kept so the next search or the close button can
   * remove exactly that pair; null while no search result is on the stack.
   */
  Pair<String, ArrayList<Workplace>> searchResult;
  MenuItem searchMenu;

  /**
   * Set by the first back press at the bottom level and cleared 3 seconds later; a second press
   * while it is set finishes the activity.
   */
  private boolean exit = false;

  @AfterViews
  void init() {
    // Needed when onActivityResult runs init again, so the reload does not stack new levels on top
    // of the old ones.
    lists.clear();
    getSupportActionBar().setTitle("");

    // Touching the list while search is open closes the search; returning false lets the
    // RecyclerView still handle the touch as a scroll or tap.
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
    // The list stays hidden behind the progress view until setRecyclerView runs after loading.
    recyclerView.setVisibility(View.GONE);
    mProgressView.setVisibility(View.VISIBLE);
    refreshData();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.search_menu, menu);
    // menuItem is final so the close-button listener below can collapse it.
    final MenuItem menuItem = menu.findItem(R.id.search);
    searchMenu = menuItem;
    if (menuItem != null) {
      tintMenuIcon(ActivityWorkplace.this, menuItem, R.color.colorAccent);
    }

    searchView = (SearchView) menu.findItem(R.id.search).getActionView();

    // Both callbacks pass every keystroke to searchFlatList, which only searches once the query
    // has three characters.
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        searchFlatList(query);
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        searchFlatList(newText);
        return false;
      }
    });
    searchView.setQueryHint(getResources().getString(R.string.search));

    View searchCloseButton = searchView.findViewById(R.id.search_close_btn);
    ImageView searchCloseIcon = (ImageView) searchCloseButton;
    // Like the two-character branch of searchFlatList, leaving search takes only the search result
    // off the stack; the collapse then shows the level under it again.
    searchCloseIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        lists.remove(searchResult);
        searchResult = null;
        ((EditText) findViewById(R.id.search_src_text)).setText("");
        searchView.setQuery("", false);
        searchView.onActionViewCollapsed();
        menuItem.collapseActionView();
      }
    });

    // Collapsing with no search result on the stack redraws the top level and its title; returning
    // true lets both expand and collapse proceed.
    MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        if (searchResult == null) {
          if (lists.size() > 0) {
            getSupportActionBar().setTitle(lists.getLast().first);
            workplaceAdapter.replaceDataset(lists.getLast().second);
          }
        }
        return true;
      }

      @Override
      public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
      }
    });
    return true;
  }

  /**
   * Runs on a background thread. makeFlatList must finish before setRecyclerView, because
   * setStartList looks up a lone start object in flatList.
   */
  @Background
  public void refreshData() {
    if (adminCustomerGUID != null && !adminCustomerGUID.isEmpty()) {
      organizations = loginService.getOrganization(adminCustomerGUID);
    } else {
      organizations = loginService.getOrganizations(null);
    }
    makeFlatList(organizations);
    setRecyclerView();
  }

  /**
   * Runs on the UI thread after loading; it wires the adapter and turns each organization into an
   * ORGANIZATION workplace for the start level, titled with the search string.
   */
  @UiThread
  void setRecyclerView() {
    mProgressView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);
    workplaceAdapter.setOnItemClickListener(this);

    recyclerView.setHasFixedSize(true);
    LinearLayoutManager llm = new LinearLayoutManager(this);
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(llm);
    recyclerView.setAdapter(workplaceAdapter);
    recyclerView.setNestedScrollingEnabled(false);
    List<Workplace> workplaceList = new ArrayList<>();
    for (Organization organization : organizations) {
      workplaceList.add(makeWorkplaceFromOrganization(organization));
    }
    setStartList(getResources().getString(R.string.search), workplaceList);
  }

  /**
   * Converts through a Gson round trip, so every field whose JSON name matches a Workplace field
   * is carried over and the rest are dropped; the type is then set by hand. The next two methods
   * work the same way.
   */
  public Workplace makeWorkplaceFromOrganization(Organization organization) {
    Gson gson = new Gson();
    Workplace organizationAsWorkplace = gson.fromJson(gson.toJson(organization), Workplace.class);
    organizationAsWorkplace.setWorkplaceType(WorkplaceType.ORGANIZATION);
    return organizationAsWorkplace;
  }

  public Workplace makeWorkplaceFromOrganizationUnit(OrganizationUnit organizationUnit) {
    Gson gson = new Gson();
    Workplace organizationUnitAsWorkplace =
        gson.fromJson(gson.toJson(organizationUnit), Workplace.class);
    organizationUnitAsWorkplace.setWorkplaceType(WorkplaceType.UNIT);
    return organizationUnitAsWorkplace;
  }

  /**
   * For objects the name is taken from mchName after the copy.
   */
  public Workplace makeWorkplaceFromOrganizationObject(OrganizationObject organizationObject) {
    Gson gson = new Gson();
    Workplace organizationObjectAsWorkplace =
        gson.fromJson(gson.toJson(organizationObject), Workplace.class);
    organizationObjectAsWorkplace.setWorkplaceType(WorkplaceType.OBJECT);
    organizationObjectAsWorkplace.setName(organizationObject.getMchName());
    return organizationObjectAsWorkplace;
  }

  /**
   * An empty list pushes nothing and leaves the adapter as it was. Two or more entries go to the
   * front of lists and are shown. A single entry is drilled into automatically, as described
   * below.
   */
  @UiThread
  void setStartList(String title, List<Workplace> workplaceList) {
    if (workplaceList.size() == 0) {
      return;
    }
    if (workplaceList.size() > 1) {
      lists.addFirst(new Pair(title, workplaceList));
      getSupportActionBar().setTitle(title);
      workplaceAdapter.replaceDataset(workplaceList);
    } else {
      // A single entry is replaced by its units followed by its objects. Example: one organization
      // with one unit gives [unit] with hasUnit true, so the method runs again under the
      // organization's name and then opens that unit the same way.
      Workplace onlyWorkplace = workplaceList.get(0);
      String newTitle = workplaceList.get(0).getName();
      // workplaceList is reused for the children, so the single entry is saved in onlyWorkplace
      // before the list is cleared.
      workplaceList.clear();
      boolean hasUnit = false;
      if (onlyWorkplace.getOrganizationUnits() != null && onlyWorkplace.getOrganizationUnits().size() > 0) {
        hasUnit = true;
        for (OrganizationUnit unit : onlyWorkplace.getOrganizationUnits()) {
          workplaceList.add(makeWorkplaceFromOrganizationUnit(unit));
        }
      }
      if (onlyWorkplace.getOrganizationObjects() != null && onlyWorkplace.getOrganizationObjects().size() > 0) {
        for (OrganizationObject organizationObject : onlyWorkplace.getOrganizationObjects()) {
          workplaceList.add(makeWorkplaceFromOrganizationObject(organizationObject));
        }
      }

      if (workplaceList.size() == 0) {
        // An entry without units or objects is shown as it is.
        workplaceList.add(onlyWorkplace);
        lists.addFirst(new Pair(title, workplaceList));
        getSupportActionBar().setTitle(title);
        workplaceAdapter.replaceDataset(workplaceList);
      } else if (workplaceList.size() > 1 || hasUnit) {
        setStartList(newTitle, workplaceList);
      } else {
        // Exactly one object and no units: main opens straight away and nothing is pushed to
        // lists. onActivityResult checks for this empty stack when the activity comes back.
        if (workplaceList.size() == 1) {
          Workplace workplace = workplaceList.get(0);
          OrganizationalData organizationalData = new OrganizationalData();
          // The flat-list entry whose name and id both match is the original version, which
          // opens main once the customer data below is looked up.
          for (Workplace workplace1 : flatList) {
            // There is no break, so with several matches the last one in flatList is used.
            if (workplace1.getName().equals(workplace.getName()) && workplace1.getId().equals(
                workplace.getId())) {
              workplace = workplace1;
            }
          }
          //retrieving the organization for the respective organizational data
          for (Organization orgc : organizations) {
            // Without a match, the empty OrganizationalData created above is passed on; with
            // several matches the last one wins.
            if (orgc.getId().equals(workplace.getCustomerId())) {
              organizationalData = orgc.getOrganizationalData();
            }
          }
          workplaceAdapter.replaceDataset(workplaceList);
          // The chosen workplace's users are set on the organizational data before it goes to
          // main.
          organizationalData.setUsers(workplace.getUsers());
          application.goToMain(this, workplace, organizationalData);
        }
      }
    }
  }

  /**
   * Units and organizations open one level deeper: their units, then their objects, pushed on top
   * of lists under the entry's name. Null child lists are skipped, so an entry with neither shows
   * an empty level that back can still pop. Objects open main instead, with the flat copy and
   * organizational data found as in setStartList.
   */
  @Override
  public void onItemClick(Workplace workplace) {
    if (workplace.getWorkplaceType() == WorkplaceType.UNIT ||
        workplace.getWorkplaceType() == WorkplaceType.ORGANIZATION) {
      List<OrganizationUnit> organizationUnits = workplace.getOrganizationUnits();
      ArrayList<Workplace> nextLayer = new ArrayList<>();
      if (workplace.getOrganizationUnits() != null) {
        for (OrganizationUnit organizationUnit : organizationUnits) {
          nextLayer.add(makeWorkplaceFromOrganizationUnit(organizationUnit));
        }
      }
      if (workplace.getOrganizationObjects() != null) {
        for (OrganizationObject organizationObject : workplace.getOrganizationObjects()) {
          nextLayer.add(makeWorkplaceFromOrganizationObject(organizationObject));
        }
      }
      getSupportActionBar().setTitle(workplace.getName());
      lists.addLast(new Pair<>(workplace.getName(), nextLayer));
      workplaceAdapter.replaceDataset(nextLayer);
    } else {
      Workplace workplaceObject = workplace;
      // Same name-and-id lookup as in setStartList; without a match the tapped item itself is
      // used.
      for (Workplace workplace1 : flatList) {
        if (workplace1.getName().equals(workplaceObject.getName()) && workplace1.getId().equals(
            workplaceObject.getId())) {
          workplaceObject = workplace1;
        }
      }
      OrganizationalData organizationalData = new OrganizationalData();
      for (Organization orgc : organizations) {
        if (orgc.getId().equals(workplaceObject.getCustomerId())) {
          organizationalData = orgc.getOrganizationalData();
        }
      }
      organizationalData.setUsers(workplaceObject.getUsers());

      application.goToMain(this, workplaceObject, organizationalData);
    }
    // Every tap also clears and closes the search; searchFlatList changes nothing for an empty
    // query.
    searchView.setQuery("", false);
    searchView.onActionViewCollapsed();
    searchMenu.collapseActionView();
  }

  /**
   * Builds into a local list and assigns the field only at the end, so flatList always refers to a
   * finished list. Each organization is followed by its objects, then by its units and their
   * subtrees. Organizations get no customer id here, while units and objects do.
   */
  public void makeFlatList(List<Organization> organizations) {
    ArrayList<Workplace> flatList = new ArrayList<>();
    for (Organization organization : organizations) {
      Workplace organizationAsWorkplace = new Workplace();
      organizationAsWorkplace.setId(organization.getId());
      organizationAsWorkplace.setName(organization.getName());
      organizationAsWorkplace.setAddress1(organization.getAddress1());
      organizationAsWorkplace.setZipCode(organization.getZipCode());
      organizationAsWorkplace.setCity(organization.getCity());
      organizationAsWorkplace.setCountry(organization.getCountry());
      organizationAsWorkplace.setOrganizationObjects(organization.getOrganizationObjects());
      organizationAsWorkplace.setWorkplaceType(WorkplaceType.ORGANIZATION);
      organizationAsWorkplace.setOrganizationUnits(organization.getOrganizationUnits());
      flatList.add(organizationAsWorkplace);
      if (organizationAsWorkplace.getOrganizationObjects() != null) {
        addObjectsToFlatList(flatList, organizationAsWorkplace.getOrganizationObjects());
      }
      if (organizationAsWorkplace.getOrganizationUnits() != null) {
        addUnitsToFlatList(flatList, organizationAsWorkplace.getOrganizationUnits());
      }
    }
    this.flatList = flatList;
  }

  /**
   * Recurses into nested units depth first and skips null units. It returns the list it was given,
   * which the callers here ignore.
   */
  public ArrayList<Workplace> addUnitsToFlatList(ArrayList<Workplace> flatList,
      List<OrganizationUnit> organizationUnits) {
    for (OrganizationUnit organizationUnit : organizationUnits) {
      if (organizationUnit != null) {
        Workplace organizationUnitAsWorkplace = new Workplace();
        organizationUnitAsWorkplace.setId(organizationUnit.getId());
        organizationUnitAsWorkplace.setCustomerId(organizationUnit.getCustomerId());
        organizationUnitAsWorkplace.setName(organizationUnit.getName());
        organizationUnitAsWorkplace.setWorkplaceType(WorkplaceType.UNIT);
        organizationUnitAsWorkplace.setOrganizationObjects(organizationUnit.getOrganizationObjects());
        organizationUnitAsWorkplace.setOrganizationUnits(organizationUnit.getOrganizationUnits());
        flatList.add(organizationUnitAsWorkplace);
        if (organizationUnitAsWorkplace.getOrganizationObjects() != null) {
          addObjectsToFlatList(flatList, organizationUnitAsWorkplace.getOrganizationObjects());
        }
        if (organizationUnitAsWorkplace.getOrganizationUnits() != null) {
          addUnitsToFlatList(flatList, organizationUnitAsWorkplace.getOrganizationUnits());
        }
      }
    }
    return flatList;
  }

  /**
   * Objects have no children here; the name comes from mchName, and the users are carried over so
   * that main can receive them through the organizational data.
   */
  public ArrayList<Workplace> addObjectsToFlatList(ArrayList<Workplace> flatList,
      List<OrganizationObject> organizationObjects) {
    for (OrganizationObject organizationObject : organizationObjects) {
      Workplace organizationAsWorkplace = new Workplace();
      organizationAsWorkplace.setId(organizationObject.getId());
      organizationAsWorkplace.setMchCode(organizationObject.getMchCode());
      organizationAsWorkplace.setCustomerId(organizationObject.getCustomerId());
      organizationAsWorkplace.setName(organizationObject.getMchName());
      organizationAsWorkplace.setAddress1(organizationObject.getAddress1());
      organizationAsWorkplace.setAddress2(organizationObject.getAddress2());
      organizationAsWorkplace.setAddress3(organizationObject.getAddress3());
      organizationAsWorkplace.setAddress4(organizationObject.getAddress4());
      organizationAsWorkplace.setAddress5(organizationObject.getAddress5());
      organizationAsWorkplace.setAddress6(organizationObject.getAddress6());
      organizationAsWorkplace.setWorkplaceType(WorkplaceType.OBJECT);
      organizationAsWorkplace.setUsers(organizationObject.getUsers());
      flatList.add(organizationAsWorkplace);
    }
    return flatList;
  }

  /**
   * The query is trimmed and lower-cased. Three or more characters start a new search, exactly two
   * leave the search, and zero or one change nothing. Example: typing "upp" searches; backspacing
   * to "up" removes the result and shows the level beneath. Clearing "upp" to "" in one step
   * leaves the result in place, and the close button then removes it.
   */
  public void searchFlatList(String text) {
    final String query = text.toLowerCase().trim();
    if (query.length() >= 3) {
      // The previous result is removed first, so repeated keystrokes keep at most one search pair
      // on the stack.
      if (searchResult != null) {
        lists.remove(searchResult);
        searchResult = null;
      }
      ArrayList<Workplace> newList = new ArrayList<>();
      // Case-insensitive substring match on any listed field; the else-if chain adds each entry at
      // most once, even when several of its fields match.
      for (Workplace w : flatList) {
        if (w.getCustomerId() != null && w.getCustomerId().toLowerCase().contains(query)) {
          newList.add(w);
        } else if (w.getName() != null && w.getName().toLowerCase().contains(query)) {
          newList.add(w);
        } else if (w.getMchCode() != null && w.getMchCode().toLowerCase().contains(query)) {
          newList.add(w);
        } else if (w.getAddress1() != null && w.getAddress1().toLowerCase().contains(query)) {
          newList.add(w);
        } else if (w.getAddress2() != null && w.getAddress2().toLowerCase().contains(query)) {
          newList.add(w);
        } else if (w.getAddress3() != null && w.getAddress3().toLowerCase().contains(query)) {
          newList.add(w);
        } else if (w.getAddress4() != null && w.getAddress4().toLowerCase().contains(query)) {
          newList.add(w);
        } else if (w.getAddress5() != null && w.getAddress5().toLowerCase().contains(query)) {
          newList.add(w);
        } else if (w.getAddress6() != null && w.getAddress6().toLowerCase().contains(query)) {
          newList.add(w);
        } else if (w.getZipCode() != null && w.getZipCode().toLowerCase().contains(query)) {
          newList.add(w);
        } else if (w.getCity() != null && w.getCity().toLowerCase().contains(query)) {
          newList.add(w);
        } else if (w.getCountry() != null && w.getCountry().toLowerCase().contains(query)) {
          newList.add(w);
        }
      }
      // An empty result is shown but not pushed, so back and collapse return to the level beneath
      // it.
      if (newList.size() > 0) {
        searchResult = new Pair<>(getResources().getString(R.string.search), newList);
        lists.addLast(searchResult);
      }
      getSupportActionBar().setTitle(getResources().getString(R.string.search));
      workplaceAdapter.replaceDataset(newList);

    } else if (query.length() == 2) {
      if (searchResult != null) {
        lists.remove(searchResult);

        if (lists.size() > 0) {
          getSupportActionBar().setTitle(lists.getLast().first);
          workplaceAdapter.replaceDataset(lists.getLast().second);
        }
        searchResult = null;
      }
    }
  }

  /**
   * Wraps the item's icon so the color resource can be applied as a tint, then sets the wrapped
   * drawable back on the item.
   */
  public static void tintMenuIcon(Context context, MenuItem item, int color) {
    final Drawable normalDrawable = item.getIcon();
    Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
    int tintColor = context.getResources().getColor(color);
    DrawableCompat.setTint(wrapDrawable, tintColor);

    item.setIcon(wrapDrawable);
  }

  /**
   * Called when the main screen returns. With nothing on lists (main was opened straight from
   * setStartList), an admin is sent back; otherwise RESULT_OK reloads everything through init.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (lists.size() < 1 && sharedPreferencesBean.getIsAdmin()) {
      onBackPressed();
    } else {
      if (resultCode == Activity.RESULT_OK) {
        init();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Admins get the admin search on every back press, before the stack is handled below.
    if (sharedPreferencesBean.getIsAdmin()) {
      application.gotoAdminSearch();
    }
    // At the bottom level a non-admin must press back twice within 3000 ms to leave; the activity
    // then finishes with RESULT_OK.
    if (lists.size() <= 1) {
      if (exit || sharedPreferencesBean.getIsAdmin()) {
        Intent result = new Intent("result");
        setResult(Activity.RESULT_OK, result);
        finish();
      } else {
        Toast.makeText(this, getResources().getString(R.string.press_back_to_exit),
            Toast.LENGTH_SHORT).show();
        exit = true;
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            exit = false;
          }
        }, 3000);
      }
    } else {
      // Above the bottom level, the top level is popped and the one beneath is shown with its
      // title.
      lists.removeLast();
      String title = lists.getLast().first;
      getSupportActionBar().setTitle(title);
      workplaceAdapter.replaceDataset(lists.getLast().second);
    }
  }
}
