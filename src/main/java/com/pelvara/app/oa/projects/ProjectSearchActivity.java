/*
 * Reuses the project list in the all-projects mode and loads it only for a typed query. The search
 * box in the menu calls search on submit. search stores the trimmed text in the inherited
 * queryText and calls loadProjects. That override clears the list and shows it empty when the text
 * is blank, and otherwise hands off to the superclass load.
 */
package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvara.app.oa.R;

/**
 * Searches all projects by title (gct://project/search). An empty search shows nothing.
 */
public class ProjectSearchActivity extends ProjectListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.project_search));
    }

    @Override
    protected int readMode() {
        return MODE_ALL;
    }

    @Override
    protected void loadProjects() {
        // A null or blank query clears the inherited list instead of loading, so nothing is listed
        // until text is submitted.
        if (queryText == null || queryText.trim().isEmpty()) {
            projects.clear();
            showProjects();
            return;
        }
        super.loadProjects();
    }

    /** Runs a search for the text, as typed in the search box. */
    public void search(String text) {
        // Null becomes "", which loadProjects then treats as blank.
        queryText = text == null ? "" : text.trim();
        loadProjects();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, R.id.action_search, 0, getString(R.string.project_search));
        SearchView searchView = new SearchView(this);
        // Opened expanded, so the box is ready for typing.
        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.project_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the view's default handling; only a submit
                // starts a search.
                return false;
            }
        });
        item.setActionView(searchView);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
}
