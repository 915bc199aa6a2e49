/*
 * Builds a tabbed pager of service lists from the fragment's arguments. The first tab always holds
 * ApplyForServiceFragment under 'All Services'. When the arguments carry selected_state, a second
 * tab with ApplyForAllServiceFragment is added, titled by the state name kept in preferences, and
 * onCreateView selects it. onCreate must run first, since setupViewPager reads the preferences it
 * opens, and setupViewPager must run before onCreateView reads bundle.
 */
package com.org.ep.serviceplusapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    String stateName = null;
    SharedPreferences shref;
    DatabaseHandler db;

    public HomeFragment() {

    }

    Adapter adapter;
    String callingDestination;
    /**
     * bundle holds this fragment's arguments; intentBundle is a single object handed to both child
     * fragments.
     */
    Bundle bundle,intentBundle;

    /**
     * Requires non-null arguments; 'destination' is kept in callingDestination, and default_state
     * is copied for the children.
     */
    public void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages live inside this fragment.
        adapter = new Adapter(getChildFragmentManager());
        String menu="All Services";
        bundle = getArguments();
        intentBundle = new Bundle();
        callingDestination = bundle.getString("destination");
        intentBundle.putString("default_state",
                bundle.getString("default_state"));
        ApplyForServiceFragment applyForServiceFragment = new ApplyForServiceFragment();
        applyForServiceFragment.setArguments(intentBundle);
        adapter.addFragment(applyForServiceFragment, menu);
        // The second tab exists only when selected_state is present; onCreateView relies on the
        // same test to select it.
        if (bundle.getString("selected_state") != null) {
            String selectedState = bundle.getString("selected_state");
            intentBundle.putString("selected_state", selectedState);
            intentBundle.putString("default_state",
                    bundle.getString("default_state"));
            intentBundle.putString("selected_state_name",
                    bundle.getString("selected_state_name"));
            // state_name is stored whenever a name is passed, so it names the passed state. commit
            // writes synchronously, so the read on the next line sees the value.
            if (Utility.isNotEmpty(bundle.getString("selected_state_name"))) {
                shref.edit().putString("state_name",
                        bundle.getString("selected_state_name")).commit();
            }
            ApplyForAllServiceFragment applyForAllServiceFragment = new ApplyForAllServiceFragment();
            applyForAllServiceFragment.setArguments(intentBundle);
            // The title prefers the stored state_name. A passed name 'X' was just stored, so 'X'
            // is used. With no passed name, a name stored by an earlier call is used instead. Only
            // when both are empty does the passed value become the title.
            if (Utility.isNotEmpty(shref.getString("state_name", null))) {
                adapter.addFragment(applyForAllServiceFragment,
                        shref.getString("state_name", ""));
            } else {
                adapter.addFragment(applyForAllServiceFragment,
                        bundle.getString("selected_state_name"));
            }
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so onCreate and its database read run once,
        // while onCreateView still rebuilds the adapter each time.
        setRetainInstance(true);
        shref = getContext().getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
        db = new DatabaseHandler(getContext());
        stateName = db.getStateName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_for_home, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = view.findViewById(R.id.result_tabs);
        tabLayout.setupWithViewPager(viewPager);
       if (bundle.getString("selected_state") != null) {
            // Index 1 is the state tab, added in setupViewPager under the same condition.
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            if (tab != null)
                tab.select();
        }
        return view;
    }

    /**
     * Keeps pages and titles in two parallel lists that addFragment appends to together, so
     * position i indexes both.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in setupViewPager; FragmentPagerAdapter asks for it only
            // when the manager holds no fragment for that position.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle ( int position){
            return mFragmentTitleList.get(position);
        }
    }
}
