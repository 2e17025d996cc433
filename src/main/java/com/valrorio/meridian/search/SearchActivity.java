/*
 * The search screen MapFragment opens to pick a starting point: a text field and the placemarks of
 * the app whose names match the text, as the API's search answers them, less the excluded keys.
 * Picking one ends the screen with it as the result; the extras that started the screen (such as
 * the pending destination) come back in the result data.
 */
package com.valrorio.meridian.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.MeridianJSONRequest;
import com.valrorio.meridian.requests.MeridianRequest;

import java.util.ArrayList;
import java.util.List;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity {
    private static final String APP_KEY_EXTRA = "meridian.SearchAppKey";
    private static final String EXCLUSIONS_EXTRA = "meridian.SearchExclusions";
    private static final String RESULT_EXTRA = "meridian.SearchResult";

    /**
     * results and adapter are kept parallel: adapter row i shows the name of results.get(i), and
     * the click handler depends on that to return the right item.
     */
    private final List<SearchResult> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    /**
     * Holds the latest request so that a new search or onDestroy can cancel it.
     */
    private SearchRequest request;

    /**
     * Exclusions are copied into an ArrayList so that they can travel in the intent as a
     * Serializable. A null list adds no extra, and the filter then excludes nothing.
     */
    public static Intent createIntent(Context context, EditorKey appKey, List<EditorKey> exclusions) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(APP_KEY_EXTRA, appKey);
        if (exclusions != null) intent.putExtra(EXCLUSIONS_EXTRA, new ArrayList<>(exclusions));
        return intent;
    }

    /**
     * Reads the picked result from the data of a RESULT_OK finish, and returns null when the extra
     * is absent.
     */
    public static SearchResult getSearchResult(Intent data) {
        return (SearchResult) data.getSerializableExtra(RESULT_EXTRA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText field = new EditText(this);
        field.setHint(R.string.mr_search);
        emptyView = new TextView(this);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // While the adapter has no rows, the empty view replaces the list and shows the prompt,
        // the searching text or the no-results text.
        list.setEmptyView(emptyView);
        layout.addView(field);
        layout.addView(emptyView);
        layout.addView(list);
        setContentView(layout);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, even one that leaves the trimmed text unchanged, so
                // each keystroke cancels the previous request and starts a new one.
                search(s.toString().trim());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result data copies every extra of the starting intent, so the caller gets
                // back what it passed in, with the picked result added.
                Intent data = new Intent().putExtras(getIntent());
                data.putExtra(RESULT_EXTRA, results.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // The initial empty query shows the enter-text prompt and sends no request.
        search("");
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further pages and drops callbacks already posted, so nothing
        // touches the adapter after the screen is gone.
        if (request != null) request.cancel();
        super.onDestroy();
    }

    private void search(String query) {
        // Cancelling before clearing matters: pages of the old query that are already posted are
        // dropped by the canceled check in post, so stale rows cannot be appended to the new list.
        if (request != null) request.cancel();
        results.clear();
        adapter.clear();
        emptyView.setText(query.isEmpty() ? R.string.mr_search_enter_text : R.string.mr_search_searching);
        // An empty query stops here after clearing, so no request runs until text is entered.
        if (query.isEmpty()) return;
        @SuppressWarnings("unchecked")
        final List<EditorKey> exclusions = (List<EditorKey>) getIntent().getSerializableExtra(EXCLUSIONS_EXTRA);
        request = new SearchRequest((EditorKey) getIntent().getSerializableExtra(APP_KEY_EXTRA), query,
                new MeridianRequest.PageListener<List<SearchResult>>() {
            @Override
            public void onResponse(List<SearchResult> page) {
                for (SearchResult r : page) {
                    // Only placemark results are listed, and any whose placemark key is in the
                    // exclusions is skipped; this relies on EditorKey equality, which compares ids
                    // and parents.
                    if (r.getType() == SearchResult.ResultType.PLACEMARK
                            && (exclusions == null || !exclusions.contains(r.getPlacemark().getKey()))) {
                        results.add(r);
                        adapter.add(r.getPlacemark().getName());
                    }
                }
            }

            @Override
            public void onComplete() {
                // This runs after the last page and also after an error, because sendRequest's
                // catch calls onComplete, so a failed search with nothing added shows the
                // no-results text.
                if (results.isEmpty()) emptyView.setText(R.string.mr_search_no_results);
            }
        });
        request.sendRequest();
    }

    /** The app's search, GET api/locations/APP/search?q=TEXT, paged. */
    private static class SearchRequest extends MeridianJSONRequest<List<SearchResult>> {
        private final EditorKey appKey;
        private final String query;

        /**
         * The inherited listener is set directly and no error listener is set, so a failure
         * reaches this screen only through onComplete.
         */
        SearchRequest(EditorKey appKey, String query, PageListener<List<SearchResult>> listener) {
            this.appKey = appKey;
            this.query = query;
            this.listener = listener;
        }

        @Override
        protected String getPath() {
            // The query is URL-encoded, so "cafe bar" becomes q=cafe%20bar.
            return "api/locations/" + appKey.getId() + "/search?q=" + Uri.encode(query);
        }

        @Override
        protected boolean isPaged() {
            return true;
        }

        @Override
        protected List<SearchResult> parse(JSONObject json) throws Exception {
            List<SearchResult> page = new ArrayList<>();
            JSONArray list = json.getJSONArray("results");
            for (int i = 0; i < list.length(); i++) {
                SearchResult r = SearchResult.fromJSONObject(list.getJSONObject(i), appKey);
                // Results that SearchResult.fromJSONObject maps to null are left out of the page.
                if (r != null) page.add(r);
            }
            return page;
        }
    }
}
