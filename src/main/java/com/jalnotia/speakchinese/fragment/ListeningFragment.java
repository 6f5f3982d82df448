/*
 * Shows the listening categories for one level, as fetched from the server. The level comes from
 * the arguments, is overridden by saved state and saved again on exit, and picks the toolbar title
 * for levels 1 to 3. getData sends a WebserviceMess request through ServerDataController on the
 * thread-pool executor. Its Handler callback binds the returned list to one adapter shared by the
 * list view and the grid view.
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
import com.jalnotia.speakchinese.adapter.ListeningCategoryAdapter;
import com.jalnotia.speakchinese.common.AdsUtil;
import com.jalnotia.speakchinese.common.DefMessage;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.common.WebserviceMess;
import com.jalnotia.speakchinese.controller.ServerDataController;
import com.jalnotia.speakchinese.entry.GeneralEntry;

import java.util.ArrayList;

public class ListeningFragment extends Fragment {

    private View fragment;
    ListView listView;
    GridView gridviewCategory;
    ListeningCategoryAdapter adapter;
    Toolbar toolbar;
    /**
     * Stays 1 only when there are no arguments; arguments without the key give 0, since that is
     * getInt's default.
     */
    int level = 1;
    ArrayList<GeneralEntry> lstcategory;
    /**
     * The level goes in as a boxed Integer, which getInt reads back.
     */
    public static ListeningFragment newInstance(int level) {
        ListeningFragment f = new ListeningFragment();
        Bundle b = new Bundle();
        b.putSerializable(DefMessage.EXTRA_CATEGOEY_LEVEL,level);
        f.setArguments(b);
        return f;
    }
    public ListeningFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args !=null){
            level = args.getInt(DefMessage.EXTRA_CATEGOEY_LEVEL);
        }

        // Saved state wins over the arguments, so the level survives the fragment being recreated.
        if(savedInstanceState!=null){
            level = savedInstanceState.getInt(DefMessage.EXTRA_CATEGOEY_LEVEL);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_CATEGOEY_LEVEL,level);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_category, container, false);
        toolbar = getActivity().findViewById(R.id.toolbar);
        // Any level other than 1, 2 or 3 leaves the activity's previous title in place.
        switch (level){
            case 1:
                toolbar.setTitle(getString(R.string.menu_listening_l1));
                break;
            case 2:
                toolbar.setTitle(getString(R.string.menu_listening_l2));
                break;
            case 3:
                toolbar.setTitle(getString(R.string.menu_listening_l3));
                break;
        }
        listView = fragment.findViewById(R.id.listcategory);
        gridviewCategory = fragment.findViewById(R.id.gridview_category);
        getData();
        ViewGroup lnAdmob = fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMob(getActivity(), lnAdmob);
        return fragment;
    }

    private void getData(){
        WebserviceMess mess = new WebserviceMess();
        // This request carries the level as its payload. The reply arrives in the handler below.
        mess.setMessId(Def.MESS_ID_GET_LIST_CATEGORY_LISTENING);
        mess.setData(level);
        // The Handler is created on the calling thread without an explicit Looper, so the reply is
        // handled on that thread's message queue.
        new ServerDataController(getActivity(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The views fade in before the reply is checked, so they appear even when it is
                // null or empty.
                UtilFunction.fadeInView(listView,400);
                UtilFunction.fadeInView(gridviewCategory,400);
                WebserviceMess resMess = (WebserviceMess) msg.obj;
                if(resMess==null)return false;
                lstcategory = (ArrayList<GeneralEntry>)resMess.getData();
                // The reply can arrive after the fragment has left its activity; the getActivity
                // and isAdded checks guard the adapter's context. An empty list leaves both views
                // without an adapter.
                if(lstcategory!=null && lstcategory.size()!=0
                        && getActivity()!=null &&isAdded()) {
                    // The same adapter instance backs both the list and the grid.
                    adapter = new ListeningCategoryAdapter(getActivity(), lstcategory);
                    listView.setAdapter(adapter);
                    gridviewCategory.setAdapter(adapter);
                }
                return false;
            }
        }),mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
