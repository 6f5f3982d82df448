/*
 * Shows the conversation categories for one level in both a list and a grid. It loads them by
 * running ServerDataController on AsyncTask.THREAD_POOL_EXECUTOR, and marks bookmarked ones
 * through BookMarkDB. The level comes from the arguments set by newInstance or from saved state,
 * and it picks the toolbar title. When the load answers, one CategoryAdapter is set on both views,
 * and onResume reapplies bookmarks to the kept list each time the fragment resumes.
 */
package com.jalnotia.speakchinese.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.adapter.CategoryAdapter;
import com.jalnotia.speakchinese.common.AdsUtil;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.common.WebserviceMess;
import com.jalnotia.speakchinese.controller.ServerDataController;
import com.jalnotia.speakchinese.database.BookMarkDB;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import java.util.ArrayList;

public class ConversationHomeFragment extends Fragment {
    Toolbar toolbar;

    private View fragment;

    ListView listView;
    GridView gridviewCategory;
    CategoryAdapter adapter;
    /**
     * Kept after loading so onResume can refresh bookmark marks without loading again.
     */
    ArrayList<GeneralEntry> lstcategory;
    public static final String EXTRA_CATEGOEY_LEVEL = "EXTRA_CATEGOEY_LEVEL";
    /**
     * Stays 1 only if there are neither arguments nor saved state.
     */
    int level = 1;

    public static ConversationHomeFragment newInstance(int level) {
        ConversationHomeFragment myFragment = new ConversationHomeFragment();

        Bundle args = new Bundle();
        // Stored as a boxed Integer, which getInt in onCreate reads back.
        args.putSerializable(EXTRA_CATEGOEY_LEVEL, level);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            level = bundle.getInt(EXTRA_CATEGOEY_LEVEL);
        }

        // Saved state is read after the arguments, so a restored level overrides them.
        if (savedInstanceState != null) {
            level = savedInstanceState.getInt(EXTRA_CATEGOEY_LEVEL);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_CATEGOEY_LEVEL, level);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_category, container, false);

        // The toolbar is looked up in the host activity, so that activity's layout must contain
        // R.id.toolbar.
        toolbar = getActivity().findViewById(R.id.toolbar);
        // Levels outside 1 to 3 leave the toolbar title unchanged.
        switch (level) {
            case 1:
                toolbar.setTitle(getString(R.string.menu_level1));
                break;
            case 2:

                toolbar.setTitle(getString(R.string.menu_level2));
                break;
            case 3:

                toolbar.setTitle(getString(R.string.menu_level3));
                break;
        }

        listView = fragment.findViewById(R.id.listcategory);
        gridviewCategory = fragment.findViewById(R.id.gridview_category);
        getData();

        //banner google ads

        ViewGroup viewGroup = fragment.findViewById(R.id.lnAdmob);

        AdsUtil.addAdMob(getActivity(), viewGroup);

        return fragment;
    }

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        // This message id together with the level selects the request in ServerDataController.
        mess.setMessId(Def.MESS_ID_GET_LIST_CATEGORY_CONVERSATION);
        mess.setData(level);

        // The Handler is created here in onCreateView, on the main thread, so handleMessage runs
        // where views may be touched.
        ServerDataController serverDataController = new ServerDataController(getActivity(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Both views fade in before the result is checked, so they appear even when no
                // data arrived.
                UtilFunction.fadeInView(listView, 400);
                UtilFunction.fadeInView(gridviewCategory, 400);

                WebserviceMess mess = (WebserviceMess) msg.obj;
                if (mess == null) {
                    return false;
                }

                lstcategory = (ArrayList<GeneralEntry>) mess.getData();
                // Stops without setting an adapter when the list is empty or the fragment is
                // detached, since getActivity() is needed for BookMarkDB and the adapter.
                if (lstcategory == null || lstcategory.size() == 0 || getActivity() == null || !isAdded()) {
                    return false;
                }

                BookMarkDB db = new BookMarkDB(getActivity());
                db.setCategoryBookMark(lstcategory);

                adapter = new CategoryAdapter(getActivity(), lstcategory);

                listView.setAdapter(adapter);
                // One adapter backs both views, so setData with notifyDataSetChanged in onResume
                // refreshes the list and grid together.
                gridviewCategory.setAdapter(adapter);

                return false;
            }
        }), mess);

        serverDataController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped until the first load has set both the adapter and the list.
        if (adapter != null && lstcategory != null) {
            BookMarkDB db = new BookMarkDB(getActivity());
            db.setCategoryBookMark(lstcategory);

            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }
}
