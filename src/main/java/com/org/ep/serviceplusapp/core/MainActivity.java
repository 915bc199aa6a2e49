/*
 * Runs the signed-in main screen: a toolbar, a navigation drawer whose menu is read from the local
 * database, and a content area that shows one fragment at a time. onCreate reads the session from
 * the "serviceplusapp" preferences and the launch extras, and builds one shared argument Bundle.
 * It uses the "destination" extra to pick the first fragment; after that, drawer clicks swap
 * fragments by matching the clicked item's display name. Connectivity changes arrive through the
 * registered listener and produce an offline toast. Options-menu entries are shown or hidden
 * according to the comma-separated role codes saved in preferences.
 */
package com.org.ep.serviceplusapp.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.data.BaseItem;
import com.org.ep.serviceplusapp.data.CustomDataProvider;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.fragments.BarCodeReaderFragment;
import com.org.ep.serviceplusapp.fragments.CitizenChangePassword;
import com.org.ep.serviceplusapp.fragments.CitizenEditProfile;
import com.org.ep.serviceplusapp.fragments.HomeFragment;
import com.org.ep.serviceplusapp.fragments.InboxFragment;
import com.org.ep.serviceplusapp.fragments.ManagePin;
import com.org.ep.serviceplusapp.fragments.RevalidatePaymentFragment;
import com.org.ep.serviceplusapp.fragments.TrackApplicationFragment;
import com.org.ep.serviceplusapp.fragments.UpdateKYCDetail;
import com.org.ep.serviceplusapp.fragments.ViewIncompleteApplicationFragment;
import com.org.ep.serviceplusapp.fragments.ViewPulledFargment;
import com.org.ep.serviceplusapp.model.UserModel;
import com.org.ep.serviceplusapp.utils.ApplicationConstant;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.MyApplication;
import com.org.ep.serviceplusapp.utils.Utility;
import com.org.ep.serviceplusapp.views.LevelBeamView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.melraro.multilevellistview.ItemInfo;
import pl.melraro.multilevellistview.MultiLevelListAdapter;
import pl.melraro.multilevellistview.MultiLevelListView;
import pl.melraro.multilevellistview.OnItemClickListener;

/**
 * MyApplication forwards network changes to onNetworkConnectionChanged only after onResume has
 * registered this activity as the listener.
 */
public class MainActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Names the SharedPreferences file that holds the session. The same string is also removed as
     * a key from that file on logout.
     */
    final String APP_INFO = "serviceplusapp";
    /**
     * Window in milliseconds: a second back press inside it opens the exit dialog instead of the
     * reminder toast.
     */
    private static final int TIME_INTERVAL = 2000;
    ProgressDialog dialog;
    DrawerLayout drawer;
    /**
     * Reassigned on every navigation, both by the drawer handler and by getFragmentClass, so it
     * only ever holds the most recent target class.
     */
    Class fragmentClass;
    Fragment fragment = null;
    /**
     * Top-level menu entries from db.getMenuList(user). The same list is handed to the adapter, so
     * the click handler can index it with the clicked item's position in its level.
     */
    List<BaseItem> rootMenu;
    DatabaseHandler db;
    private MultiLevelListView multiLevelListView;
    /**
     * Routes drawer clicks to screens. Both the item and group callbacks go through the same
     * handler.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        // Picks the branch by comparing, ignoring case, the name of rootMenu at the clicked item's
        // index in its level, so the menu text stored in the database decides what opens. Most
        // branches first check connectivity and only show the offline toast when there is no
        // network, leaving the drawer open. Scan QR Code, Pulled Application and Manage PIN open
        // without that check. Every navigating branch pushes an unnamed back-stack entry, replaces
        // flContent, sets the title and closes the drawer.
        private void showItemDescription(Object object, ItemInfo itemInfo, View v) {
            // This local shadows the activity's fragment field, so drawer navigation never changes
            // the field set in onCreate.
            Fragment fragment = null;
            // Locks the screen to portrait on every click, before any branch runs, so it also
            // applies when the device is offline or the name is unmatched.
            MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (rootMenu.get(itemInfo.getIdxInLevel()).getName()
                    .equalsIgnoreCase("View Services")) {
                if (ConnectivityReceiver.isConnected()) {
                    fragmentClass = HomeFragment.class;
                    try {
                        // Reflection needs a public no-argument constructor. If construction
                        // fails, the exception is only printed.
                        fragment = (Fragment) fragmentClass.newInstance();
                        // All fragments receive the same intentBundle instance, which carries
                        // "user" and any keys added in onCreate or getFragmentClass.
                        fragment.setArguments(intentBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The transaction replaces whatever is in flContent and records the change on
                    // the back stack with no name.
                    MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment).commit();
                    // The title comes from the clicked object's name, not from the rootMenu entry
                    // used for matching.
                    MainActivity.this.setTitle(((BaseItem) object).getName());
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    // Offline: checkConnection shows the "You are Offline!" toast; nothing is
                    // replaced and the drawer is not closed.
                    checkConnection();
                }
            } else if (rootMenu.get(itemInfo.getIdxInLevel()).getName()
                    .equalsIgnoreCase("Inbox")) {
                if (ConnectivityReceiver.isConnected()) {
                    fragmentClass = InboxFragment.class;
                    try {
                        fragment = (Fragment) fragmentClass.newInstance();
                        fragment.setArguments(intentBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment).commit();
                    MainActivity.this.setTitle(((BaseItem) object).getName());
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    checkConnection();
                }
            } else if (rootMenu.get(itemInfo.getIdxInLevel()).getName()
                    .equalsIgnoreCase("Scan QR Code")) {
                fragmentClass = BarCodeReaderFragment.class;
                try {
                    fragment = (Fragment) fragmentClass.newInstance();
                    fragment.setArguments(intentBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment).commit();
                MainActivity.this.setTitle(((BaseItem) object).getName());
                drawer.closeDrawer(GravityCompat.START);
            } else if (rootMenu.get(itemInfo.getIdxInLevel()).getName()
                    .equalsIgnoreCase("Pulled Application")) {
                fragmentClass = ViewPulledFargment.class;
                // Written into the shared intentBundle and never removed here, so the flag stays
                // in the arguments of every fragment this activity creates afterwards.
                intentBundle.putInt("callFromRootMenu", 1);
                try {
                    fragment = (Fragment) fragmentClass.newInstance();
                    fragment.setArguments(intentBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment).commit();
                MainActivity.this.setTitle(((BaseItem) object).getName());
                drawer.closeDrawer(GravityCompat.START);
            } else if (rootMenu.get(itemInfo.getIdxInLevel()).getName()
                    .equalsIgnoreCase("Manage PIN")) {
                fragmentClass = ManagePin.class;
                try {
                    fragment = (Fragment) fragmentClass.newInstance();
                    fragment.setArguments(intentBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment).commit();
                MainActivity.this.setTitle(((BaseItem) object).getName());
                drawer.closeDrawer(GravityCompat.START);
            } else if (rootMenu.get(itemInfo.getIdxInLevel()).getName()
                    .equalsIgnoreCase("Track Application")) {
                if (ConnectivityReceiver.isConnected()) {
                    fragmentClass = TrackApplicationFragment.class;
                    try {
                        fragment = (Fragment) fragmentClass.newInstance();
                        fragment.setArguments(intentBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment).commit();
                    MainActivity.this.setTitle(((BaseItem) object).getName());
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    checkConnection();
                }
            } else if (rootMenu.get(itemInfo.getIdxInLevel()).getName()
                    .equalsIgnoreCase("Re-Validate Payment")) {
                if (ConnectivityReceiver.isConnected()) {
                    fragmentClass = RevalidatePaymentFragment.class;
                    try {
                        fragment = (Fragment) fragmentClass.newInstance();
                        fragment.setArguments(intentBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment).commit();
                    MainActivity.this.setTitle(((BaseItem) object).getName());
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    checkConnection();
                }
            } else if (rootMenu.get(itemInfo.getIdxInLevel()).getName()
                    .equalsIgnoreCase("View Incomplete Application")) {
                if (ConnectivityReceiver.isConnected()) {
                    fragmentClass = ViewIncompleteApplicationFragment.class;
                    try {
                        fragment = (Fragment) fragmentClass.newInstance();
                        fragment.setArguments(intentBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment).commit();
                    MainActivity.this.setTitle(((BaseItem) object).getName());
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    checkConnection();
                }
            } else if (rootMenu.get(itemInfo.getIdxInLevel()).getName()
                    .equalsIgnoreCase("Logout")) {
                // Logout needs no network. Writing null through putString removes each of these
                // keys, and commit() writes them synchronously, so the session is cleared before
                // UserLogin starts. finish() then drops this activity so Back cannot return to it.
                Intent intent = new Intent(MainActivity.this, UserLogin.class);
                sharedPreferences.edit().putString("device_token", null)
                        .putString("user_token", null)
                        .putString("user", null)
                        .putString("user_role", null)
                        .putString("logged_user_name", null)
                        .remove(APP_INFO).commit();
                MainActivity.this.startActivity(intent);
                MainActivity.this.finish();
            } else if (rootMenu.get(itemInfo.getIdxInLevel()).getName()
                    .equalsIgnoreCase("Change Password")) {
                if (ConnectivityReceiver.isConnected()) {
                    fragmentClass = CitizenChangePassword.class;
                    try {
                        fragment = (Fragment) fragmentClass.newInstance();
                        fragment.setArguments(intentBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment).commit();
                    MainActivity.this.setTitle(((BaseItem) object).getName());
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    checkConnection();
                }
            } else if (rootMenu.get(itemInfo.getIdxInLevel()).getName()
                    .equalsIgnoreCase("Edit Profile")) {
                if (ConnectivityReceiver.isConnected()) {
                    fragmentClass = CitizenEditProfile.class;
                    try {
                        fragment = (Fragment) fragmentClass.newInstance();
                        fragment.setArguments(intentBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment).commit();
                    MainActivity.this.setTitle(((BaseItem) object).getName());
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    checkConnection();
                }
            } else if (rootMenu.get(itemInfo.getIdxInLevel()).getName()
                    .equalsIgnoreCase("Update eKYC")) {
                if (ConnectivityReceiver.isConnected()) {
                    fragmentClass = UpdateKYCDetail.class;
                    try {
                        fragment = (Fragment) fragmentClass.newInstance();
                        fragment.setArguments(intentBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment).commit();
                    MainActivity.this.setTitle(((BaseItem) object).getName());
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    checkConnection();
                }
            } else {
                // Reached when the stored menu name matches none of the branches above. Portrait
                // lock has already been applied.
                Toast.makeText(MainActivity.this, "Please Select Right Menu", Toast.LENGTH_SHORT).show();
            }
        }

        // Leaf clicks and group-header clicks share one handler, so a group whose name matches a
        // branch navigates just like a leaf.
        public void onItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo) {
            showItemDescription(item, itemInfo, view);
        }

        public void onGroupItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo) {
            showItemDescription(item, itemInfo, view);
        }

    };
    /**
     * Opened in onCreate on the APP_INFO file and read again by confMenu, onPrepareOptionsMenu and
     * the logout branch.
     */
    SharedPreferences sharedPreferences;
    String user;
    /**
     * Argument Bundle shared by every fragment created by this activity. It starts with "user" and
     * gains keys depending on the launch destination and menu clicks.
     */
    Bundle intentBundle;
    /**
     * Launch target from the "destination" extra, matched without regard to case.
     */
    String callingDestination;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Time of the last back press; it starts at 0, so the first press always shows the toast.
     */
    private long mBackPressed;
    /**
     * Launch extras, kept so that getFragmentClass and the filter option can read values after
     * onCreate.
     */
    Bundle bundle;
    String message;
    /**
     * Set only by showSnack when offline.
     */
    int color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: preferences, database and intentBundle must exist before confMenu and
        // getFragmentClass, which read or add to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPreferences = getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        db = new DatabaseHandler(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bundle = getIntent().getExtras();
        user = sharedPreferences.getString("user", "");
        Log.d("USerss","SER"+user);
        // The "destination" extra decides both which state keys are copied and which first
        // fragment is shown.
        callingDestination = bundle.getString("destination");
        intentBundle = new Bundle();
        intentBundle.putString("user", user);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Only the apply-for-service launch copies the state keys. The relaunch from the
        // clear-filter option sends default_state and selected_state but not selected_state_name,
        // so that argument arrives as null (getString on a missing key).
        if(callingDestination.equalsIgnoreCase("applyforservice")) {
            intentBundle.putString("default_state", bundle.getString("default_state"));
            intentBundle.putString("selected_state", bundle.getString("selected_state"));
            intentBundle.putString("selected_state_name", bundle.getString("selected_state_name"));
        }
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // Shows the offline toast right away if the app starts without a network; the first screen
        // is still loaded.
        checkConnection();
        drawer = findViewById(R.id.drawer_layout);
        // Ties the toolbar's hamburger icon to the drawer; syncState sets the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Builds the drawer before the first fragment is chosen; getFragmentClass also sets the
        // title.
        confMenu();
        // Besides returning the class, this sets the screen title and may add id, html, source or
        // submitResult to intentBundle.
        fragmentClass = getFragmentClass(callingDestination);
        try {
            fragment = (Fragment) fragmentClass.newInstance();
            fragment.setArguments(intentBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first screen is also pushed onto the back stack, like every later drawer navigation.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.flContent, fragment).commit();
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Fills the drawer header with the user name and role names, then binds the adapter and click
     * listener to the menu list read from the database for the stored user.
     */
    private void confMenu() {
        multiLevelListView = findViewById(R.id.multiLevelMenu);
        TextView userRole = findViewById(R.id.header_user_role);
        TextView headerUser = findViewById(R.id.header_user_name);
        String userRoleName = sharedPreferences.getString("user_role", "");
        String headerRole = null;
        if (Utility.isNotEmpty(userRoleName)) {
            // Role codes are split on commas and each is mapped to a display name, joined in
            // order: a stored value "A,B" with A→X and B→Y gives "X,Y". If user_role is empty,
            // headerRole stays null and the role line shows no text.
            String userRoles[] = userRoleName.split(",");
            for (int i = 0; i < userRoles.length; i++) {
                if (Utility.isNotEmpty(headerRole)) {
                    headerRole = headerRole + "," + ApplicationConstant.ROLE_NAME_MAP.get(userRoles[i]);
                } else {
                    headerRole = ApplicationConstant.ROLE_NAME_MAP.get(userRoles[i]);
                }
            }
        }
        headerUser.setText(sharedPreferences.getString("logged_user_name", ""));
        userRole.setText(headerRole);
        final ListAdapter adapter = new ListAdapter();
        multiLevelListView.setAdapter(adapter);
        multiLevelListView.setOnItemClickListener(mOnItemClickListener);
        // The data is set after the listener, and the listener reads the same rootMenu list, so
        // click indexes and displayed rows come from one list.
        rootMenu = db.getMenuList(user);
        adapter.setDataItems(rootMenu);
    }

    /**
     * Reads the receiver's static connectivity state at call time; no listener is involved.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Only the offline case gives feedback. Regaining a connection shows nothing.
     */
    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            message = "You are Offline!";
            color = Color.RED;
            Toast.makeText(getApplicationContext(), message,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on every resume so connectivity callbacks reach this instance again after
        // another screen has been in front.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Role checks use substring matching on the comma-separated codes. Settings appear only
        // for a WFP role. The two filter items appear only for a CTZN or DEO role when the stored
        // instance state is "99". Example: role "DEO" with state "99" shows both filter items and
        // hides Settings.
        String user_role = sharedPreferences.getString("user_role", "");
        MenuItem filterServiceItem =  menu.findItem(R.id.filter_service);
        MenuItem clearFilterServiceItem =  menu.findItem(R.id.clear_filter_service);
        MenuItem settingItem = menu.findItem(R.id.action_setting);
        if (!(user_role.contains("WFP"))) {
            settingItem.setVisible(false);
        }
        if ((user_role.contains("CTZN") || user_role.contains("DEO"))) {
            if (!new AuthPreferences(this).getInstanceState().equalsIgnoreCase("99")) {
                filterServiceItem.setVisible(false);
                clearFilterServiceItem.setVisible(false);
            }
        } else {
            filterServiceItem.setVisible(false);
            clearFilterServiceItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A separate if rather than part of the chain below. The Settings id matches neither of
        // the later checks, so only this block runs for it.
        if (id == R.id.action_setting) {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        }
        if (id == R.id.filter_service) {
            Intent intent = new Intent(this, FilterService.class);
            // Forwards the state selected when this activity was launched, taken from the kept
            // launch extras.
            intent.putExtra("selected_state", bundle.getString("selected_state"));
            startActivity(intent);
        } else if(id == R.id.clear_filter_service) {
            // Clearing the filter sets selected_state_for_service to null with an empty condition
            // map. The emptied dataToSet is then reused as the query condition for reading the
            // service details back.
            Map<String, String> dataToSet = new HashMap<>();
            HashMap<String, String> cnd = new HashMap<>();
            dataToSet.put("selected_state_for_service", null);
            db.updateServiceDetail(dataToSet, cnd);
            dataToSet.clear();
            List<UserModel> serviceData = db.getServiceDetail(dataToSet);
            if (serviceData != null && serviceData.size() > 0) {
                // A relaunch happens only when the first stored row has a non-empty default state;
                // otherwise the current screen stays as it is.
                if(Utility.isNotEmpty(serviceData.get(0).getDefaultState())) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("destination", "applyforservice");
                    intent.putExtra("default_state", serviceData.get(0).getDefaultState());
                    // An empty selected state is sent as null, so the new instance copies a null
                    // selected_state into its arguments.
                    intent.putExtra("selected_state", Utility.isNotEmpty(serviceData.get(0).getSelectedState()) ? serviceData.get(0).getSelectedState(): null);
                    startActivity(intent);
                    // Finishing here leaves only the relaunched instance, which then opens the
                    // apply-for-service screen.
                    finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the lowercased destination to a fragment class and, as side effects, sets the screen
     * title and copies destination-specific extras into intentBundle. It must therefore run after
     * intentBundle exists. Example: "ActionForm" becomes "actionform", which selects ActionForm,
     * titles it "Action Form", and copies id, actionformhtml and source. An unknown value falls
     * back to ViewPulledFargment without setting a title.
     */
    public Class getFragmentClass(String destination) {
        Class destinationClass = ViewPulledFargment.class;
        destination = destination.toLowerCase();
        if (destination != null) {
            switch (destination) {
                case("inbox"):
                    destinationClass = com.org.ep.serviceplusapp.fragments.InboxFragment.class;
                    setTitle("Inbox");
                    break;
                case("pulledapplication"):
                    destinationClass = com.org.ep.serviceplusapp.fragments.ViewPulledFargment.class;
                    setTitle("Pulled Application");
                    break;
                case("actionform"):
                    destinationClass = com.org.ep.serviceplusapp.fragments.ActionForm.class;
                    setTitle("Action Form");
                    // getInt returns 0 when the launch extras have no "id".
                    intentBundle.putInt("id", bundle.getInt("id"));
                    intentBundle.putString("actionformhtml", bundle.getString("actionformhtml"));
                    intentBundle.putString("source", bundle.getString("source"));
                    break;
                case("partialactionform"):
                    destinationClass = com.org.ep.serviceplusapp.fragments.PartialSubmitActionForm.class;
                    setTitle("Action Form");
                    intentBundle.putInt("id", bundle.getInt("id"));
                    // The partial form receives the earlier submit result instead of the form HTML
                    // and source that the full action form gets.
                    intentBundle.putString("submitResult", bundle.getString("submitResult"));
                    break;
                case("applyforservice"):
                    destinationClass = HomeFragment.class;
                    setTitle("Apply For Service");
                    break;
                case("incompleteapplication"):
                    destinationClass = ViewIncompleteApplicationFragment.class;
                    setTitle("Incomplete Application");
                    break;
                default:
                    destinationClass = ViewPulledFargment.class;
                    break;
            }
            return destinationClass;
        } else {
            return destinationClass;
        }

    }
    @Override
    public void onBackPressed() {
            // Two presses within TIME_INTERVAL open the exit dialog. Example: a press at t=10000
            // stores 10000; a press at 11500 gives 12000 > 11500, so the dialog opens; a press at
            // 12500 instead would show the toast again.
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
                adBuilder.setTitle("Exit Application");
                adBuilder.setMessage("Are you sure you want to close the application?");
                adBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes sends the user to the home screen, finishes this activity, then ends
                        // the process with System.exit and killProcess.
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                        finish();
                        System.exit(0);
                        Process.killProcess(Process.myPid());
                    }
                });
                // No does nothing more; the builder's default handling closes the dialog.
                adBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                adBuilder.show();
            } else {
                Toast.makeText(getBaseContext(), "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
            }
        // Updated on every press, including the one that opened the dialog, so the window always
        // counts from the most recent press.
        mBackPressed = System.currentTimeMillis();
    }

    /**
     * Adapter for the drawer's multi-level list. Expandability comes from CustomDataProvider, and
     * each row shows an icon looked up by the item's name.
     */
    private class ListAdapter extends MultiLevelListAdapter {

        @Override
        public boolean isExpandable(Object item) {
            return CustomDataProvider.isExpandable((BaseItem) item);
        }

        @Override
        public View getViewForObject(Object object, View convertView, ItemInfo itemInfo) {
            ViewHolder holder;

            // Standard row recycling: a new row is inflated and its child views are cached in a
            // ViewHolder tag; a reused row takes its views from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.data_item, null);

                holder.nameView = convertView.findViewById(R.id.dataItemName);
                holder.arrowView = convertView.findViewById(R.id.dataItemArrow);
                holder.sideIcon = convertView.findViewById(R.id.sideIcon);
                holder.levelBeamView = convertView.findViewById(R.id.dataItemLevelBeam);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(((BaseItem) object).getName());
            // The icon is keyed by the same display name that the click handler matches, so a menu
            // name from the database needs an entry in MENU_LIST_ICON.
            holder.sideIcon.setImageResource(ApplicationConstant.MENU_LIST_ICON.get((((BaseItem) object).getName())));
            if (itemInfo.isExpandable()) {
                holder.arrowView.setVisibility(View.VISIBLE);
                // Expanded groups show the "less" arrow and collapsed groups show the "more"
                // arrow; rows that cannot expand hide the arrow entirely.
                final int res = itemInfo.isExpanded() ? R.drawable.ic_expand_less : R.drawable.ic_expand_more;
                holder.arrowView.setImageResource(res);
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }

            holder.levelBeamView.setLevel(itemInfo.getLevel());
            // The level is set before the beam is hidden, so its value is not seen in any row.
            holder.levelBeamView.setVisibility(View.GONE);

            return convertView;
        }

        @Override
        public List<?> getSubObjects(Object object) {
            return null;
        }

        /**
         * Holds each recycled row's child views so they are looked up once per inflated row
         * instead of on every bind.
         */
        private class ViewHolder {
            TextView nameView;
            ImageView arrowView;
            ImageView sideIcon;
            LevelBeamView levelBeamView;
        }
    }
}
