package com.jalnotia.speakchinese.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.speakchinese.R;
import com.jalnotia.speakchinese.common.UtilLanguage;

/**
 * Lets the user pick the translation language the lists show. The languages are the columns the
 * shipped database carries (R.array.language_codes, named by R.array.language_names).
 */
public class SettingFragment extends Fragment {

    private View fragment;
    ListView listLanguage;
    Toolbar toolbar;
    String[] languageCodes;

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_setting, container, false);
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.home_menu_setting));

        languageCodes = getResources().getStringArray(R.array.language_codes);
        listLanguage = fragment.findViewById(R.id.list_language);
        listLanguage.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.language_names)));

        // Marks the language in use; a code missing from the list marks nothing.
        String current = UtilLanguage.getLanguageCode(getActivity());
        for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].equals(current)) {
                listLanguage.setItemChecked(i, true);
                break;
            }
        }

        listLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is kept, so lists read this translation column from now on.
                if (!languageCodes[position].equals(UtilLanguage.getLanguageCode(getActivity())))
                    UtilLanguage.setLanguageCode(getActivity(), languageCodes[position]);
            }
        });
        return fragment;
    }
}
