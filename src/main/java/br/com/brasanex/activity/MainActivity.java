package br.com.brasanex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.core.App;
import br.com.brasanex.fragment.AboutFragment;
import br.com.brasanex.fragment.ControlPanelFragment;
import br.com.brasanex.fragment.ControlPanelJokerFragment;
import br.com.brasanex.fragment.ExtractFragment;
import br.com.brasanex.fragment.perfil.PerfilPersonalFragment;
import br.com.brasanex.fragment.trainment.TrainmentListUnitsFragment;
import br.com.brasanex.utility.BaseActivity;

import com.google.android.material.navigation.NavigationView;

/**
 * Main screen with a navigation drawer; the shown fragment comes from the menu, a push payload, or
 * a default.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "teste";
    private static final String USER = "user";
    private static final String PERFIL = "perfil";
    private static final int CONTAINER = R.id.activity_main_frame;
    private DrawerLayout drawer;


    public boolean startedMedia;
    private boolean shouldOpenPerfil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        API.sendStatistic("ControlPanel");

        shouldOpenPerfil = false;

        // Restores the user after the process was recreated; it is only saved when startedMedia is
        // true, so the current user is kept when the bundle holds none.
        if (savedInstanceState != null && savedInstanceState.containsKey(USER)) {
            App.currentUser = savedInstanceState.getParcelable(USER);
            shouldOpenPerfil = savedInstanceState.getBoolean(PERFIL);
        }

        NavigationView nav = findViewById(R.id.activity_main_nav_view);

        Log.d(TAG, "onCreate: " + App.currentUser);

        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {

                    case R.id.menu_control_panel:
                        openFragment(new ControlPanelFragment(), CONTAINER, true);
                        API.sendStatistic("MenuControlPanel");
                        break;
                    case R.id.menu_control_panel_joker:
                        openFragment(new ControlPanelJokerFragment(), CONTAINER, true);
                        API.sendStatistic("MenuControlPanelJoker");
                        break;
                    case R.id.menu_extract:
                        openFragment(new ExtractFragment(), CONTAINER, true);
                        API.sendStatistic("MenuExtract");
                        break;
                    case R.id.menu_perfil:
                        openFragment(new PerfilPersonalFragment(), CONTAINER, true);
                        API.sendStatistic("MenuPerfil");
                        break;
                    case R.id.menu_trainment:
                        openFragment(new TrainmentListUnitsFragment(), CONTAINER, true);
                        API.sendStatistic("MenuTrainment");
                        break;
                    case R.id.menu_support:
                        openFragment(new AboutFragment(), CONTAINER, true);
                        API.sendStatistic("MenuSupport");
                        break;
                    case R.id.menu_logout:
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(MainActivity.this.getApplicationContext().getString(R.string.logout_title))
                                .setMessage(MainActivity.this.getApplicationContext().getString(R.string.logout_message))
                                .setPositiveButton(MainActivity.this.getApplicationContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        API.logOut();
                                        // Clears the user and the logged-in flag before going to
                                        // login, so a restart does not skip the login screen.
                                        App.currentUser = null;
                                        App.getSharedPreferences().edit().putBoolean(getString(R.string.share_is_loged),false).apply();
                                        startActivity(new Intent(MainActivity.this,LoginActivity.class));
                                        finish();
                                    }
                                })
                                .setNegativeButton(MainActivity.this.getApplicationContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();


                        break;
                }

                // drawer is assigned later in onCreate, but this listener only runs after the user
                // interacts, by which point it is set.
                drawer.closeDrawer(GravityCompat.START);

                return true;
            }

        });

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(MainActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Must run after the toolbar and drawer are set up, since it opens the first fragment. A
        // recreated screen has its fragments back already, so the one the user was on stays shown.
        if (savedInstanceState == null)
            pushReceived();

    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // A push tapped while this screen is open comes here, as the notification's intent is SINGLE_TOP.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pushReceived();
    }

    private void pushReceived() {
        try {
            // Any missing extra (no extras, or a null "dialog" or "fragment") throws, and the
            // catch below opens the normal start screen.
            Bundle extra = getIntent().getExtras();
            String fragment = extra.getString("fragment");
            String message = extra.getString("message");
            String dialog = extra.getString("dialog");

            // The string "true" is compared, not a boolean extra.
            if (dialog.equals("true")) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(MainActivity.this.getApplicationContext().getString(R.string.app_name ))
                        .setMessage(message)
                        .setCancelable(false)

                        .setPositiveButton(MainActivity.this.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();

            }

            // Names here are the keys sent in push payloads; an unknown name falls back to the
            // control panel.
            switch (fragment) {

                case "ControlPanel":
                    openFragment(new ControlPanelFragment(), CONTAINER, true);
                    API.sendStatistic("PushMenuControlPanel");
                    break;
                case "MenuPerfil":
                    openFragment(new PerfilPersonalFragment(), CONTAINER, true);
                    API.sendStatistic("PushMenuPerfil");
                    break;
                case "MenuExtract":
                    openFragment(new ExtractFragment(), CONTAINER, true);
                    API.sendStatistic("PushMenuExtract");
                    break;
                case "ControlJokerPanel":
                    openFragment(new ControlPanelJokerFragment(), CONTAINER, true);
                    API.sendStatistic("PushMenuControlJokerPanel");
                    break;
                case "MenuSupport":
                    openFragment(new AboutFragment(), CONTAINER, true);
                    API.sendStatistic("PushMenuSupport");
                    break;
                default:
                    openFragment(new ControlPanelFragment(), CONTAINER, true);
                    API.sendStatistic("PushDefault");
                    break;
            }
        } catch (Exception e) {
            // No push extras: open the default screen
            if (getIntent().hasExtra("isNewUser")) {
                openFragment(new TrainmentListUnitsFragment(), CONTAINER, true);
            } else
                openFragment(new ControlPanelFragment(), CONTAINER, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The user is saved only while media playback was started; PERFIL stores startedMedia, not
        // shouldOpenPerfil.
        if (startedMedia) {
            outState.putParcelable(USER, App.currentUser);
            outState.putBoolean(PERFIL,startedMedia);
        }
        super.onSaveInstanceState(outState);
    }

    public static int getCONTAINER() {
        return CONTAINER;
    }

}
